#!/bin/bash
# Unpacks each AAR in target/aar-files: classes.jar into target/classes (the androidx jar), or
# into target/test-classes for androidx.test's monitor; res/ and the manifest into target/aars/<name>/.
set -e
t="$1"
for aar in "$t"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  d="$t/aars/$name"
  [ "$aar" -nt "$d/.done" ] || continue
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && unzip -qo "$aar" 'classes.jar' 'AndroidManifest.xml' 'res/*' 2>/dev/null || true)
  # this aapt reads an id only as <item type="id">
  find "$d" -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  out="$t/classes"; [ "$name" = monitor ] && out="$t/test-classes"
  mkdir -p "$out"
  [ -f "$d/classes.jar" ] && (cd "$out" && unzip -qo "$d/classes.jar" -x "META-INF/*" 2>/dev/null || true)
  # Kotlin finds an AAR's top-level functions (viewModelScope...) through its module file
  [ -f "$d/classes.jar" ] && (cd "$out" && unzip -qo "$d/classes.jar" 'META-INF/*.kotlin_module' 2>/dev/null || true)
  touch "$d/.done"
done
