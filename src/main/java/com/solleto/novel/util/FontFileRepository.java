/*
 * Checks, locates and deletes files by name in the app's internal files directory. exists and
 * getPath build the same directory-plus-name path.
 */
package com.solleto.novel.util;

import android.content.Context;

import java.io.File;

public class FontFileRepository {
    Context context;

    public FontFileRepository(Context context) {
        this.context = context;
    }

    public boolean delete(String filename) {
        // Returns true only when a file was actually removed.
        return context.deleteFile(filename);
    }

    public boolean exists(String filename) {
        String fullPath = context.getFilesDir() + "/" + filename;
        File file = new File(fullPath);
        return file.exists();
    }

    public String getPath(String filename) {
        return String.format("%s/%s", context.getFilesDir().getPath(), filename);
    }
}
