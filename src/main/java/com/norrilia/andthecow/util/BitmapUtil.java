/*
 * Writes a bitmap as a PNG file into FileUtil's icon folder under the given name and returns that
 * File.
 */
package com.norrilia.andthecow.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /** Writes the bitmap as PNG into the icon folder under the given name. */
    public static File saveBitmap(Bitmap bitmap, String name) {
        File file = new File(FileUtil.getIconDir(), name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The same File is returned on every path, including after a write error.
        return file;
    }
}
