// Stand-in for org.kymjs.kjframe.utils.FileUtils: file helpers.
package org.kymjs.kjframe.utils;

import java.io.File;

public class FileUtils {

    /** The folder at path, made if missing. */
    public static File getSaveFolder(String path) {
        File folder = new File(path);
        folder.mkdirs();
        return folder;
    }
}
