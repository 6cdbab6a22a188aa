/*
 * Checks FileCleaner's trim on a temporary folder holding four audio files with staggered modified
 * times and one non-audio file, then checks that a second trim changes nothing.
 */
package com.torbedor.iReader.voice.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;

public class FileCleanerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** At the cap the oldest audio files go; other files, and a cache below the cap, stay. */
    @Test
    public void trimsOldestAudioFilesAtTheCap() throws Exception {
        File dir = folder.getRoot();
        for (int i = 1; i <= 4; i++) {
            File audio = new File(dir, "chapter" + i + ".a");
            audio.createNewFile();
            // chapter1 gets 4,000,000 ms and chapter4 gets 1,000,000 ms, so chapter3 and chapter4
            // are the two oldest and the ones removed.
            audio.setLastModified(1_000_000L * (5 - i));
        }
        new File(dir, "book.json").createNewFile();
        FileCleaner cleaner = new FileCleaner(dir, ".a", 4, 2);

        cleaner.trimOldFiles();
        assertArrayEquals(new String[]{"book.json", "chapter1.a", "chapter2.a"}, names(dir));

        cleaner.trimOldFiles();
        assertArrayEquals(new String[]{"book.json", "chapter1.a", "chapter2.a"}, names(dir));
    }

    private static String[] names(File dir) {
        String[] names = dir.list();
        // File.list gives no fixed order, so the names are sorted before comparing.
        Arrays.sort(names);
        return names;
    }
}
