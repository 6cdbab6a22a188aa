#!/bin/bash
# Compiles the app's res/ with the AARs' res/ by Debian's aapt: R.java under the app's package,
# each other name the code uses for it, and each AAR's package; and the resource apk Robolectric loads.
set -e
app="$1"; aars="$2"; rdir="$3"; apk="$4"; fw="$5"
args=(); pkgs="com.dj.chamei:com.dj.guaman:com.dj.muxiang:com.vellelor.iReaderFree"
for d in "$aars"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  case "$d" in */monitor/) continue;; esac
  args+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  pkgs="$pkgs:$p"
done
rm -rf "$rdir"; mkdir -p "$rdir" "$(dirname "$apk")"
assets=(); [ -d "$app/src/main/assets" ] && assets=(-A "$app/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$app/src/main/AndroidManifest.xml" -S "$app/src/main/res" "${args[@]}" "${assets[@]}" \
  -I "$fw" -J "$rdir" -F "$apk" --extra-packages "$pkgs"
