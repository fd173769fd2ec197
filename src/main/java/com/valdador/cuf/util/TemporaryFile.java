/*
 * Creates temporary files in a configured working directory, creating that directory first if it
 * is missing. Each overload narrows to the three-argument form, which falls back to the working
 * directory when no directory is given.
 */
package com.valdador.cuf.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.enhydra.shark.Shark;

public class TemporaryFile {

    /**
     * Read once when the class loads, from the Shark property WorkingDirectory, or java.io.tmpdir
     * if that property is absent; later property changes are not seen.
     */
    private static String workingDirectory = Shark.getInstance()
            .getProperties()
            .getProperty("WorkingDirectory", System.getProperty("java.io.tmpdir"));

    public static File create() throws IOException {
        // A null suffix makes File.createTempFile use ".tmp".
        return create("temp_", null);
    }

    public static File create(String prefix, String suffix) throws IOException {
        return create(prefix, suffix, workingDirectory);
    }

    public static File create(String prefix, String suffix, String dirPath) throws IOException {
        // A null, empty or whitespace-only dirPath falls back to the working directory.
        final File dir = new File(get(dirPath, workingDirectory));
        // Creates missing parent directories too, and throws IOException if a plain file already
        // sits at that path.
        FileUtils.forceMkdir(dir);
        return File.createTempFile(prefix, suffix, dir);
    }

    private static String get(String value, String defaultValue) {
        return StringUtils.isNotBlank(value) ? value : defaultValue;
    }

}
