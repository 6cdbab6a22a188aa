package com.torbedor.iReader.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Patch;

/**
 * Builds a new package from the installed one and a bsdiff patch (the app's update diffs).
 */
public class PatchUtil {

    /** Writes oldPath patched by patchPath to newPath; false when that fails. */
    public static boolean patch(String oldPath, String newPath, String patchPath) {
        FILE.createDirWithFile(newPath);
        try (OutputStream out = new FileOutputStream(newPath)) {
            Patch.patch(Files.readAllBytes(new File(oldPath).toPath()), Files.readAllBytes(new File(patchPath).toPath()), out);
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }
}
