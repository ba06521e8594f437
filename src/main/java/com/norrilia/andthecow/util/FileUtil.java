/*
 * Resolves the app's working directories, preferring a folder on mounted external storage and
 * falling back to the app cache directory. Uses a cache directory for small text files whose first
 * line is an expiry time in milliseconds: saveDataToLocal writes that line plus the data, and both
 * getDataFromLocal overloads read it back. Also sizes or empties a directory tree and copies a
 * bundled asset to a file path.
 */
package com.norrilia.andthecow.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

public class FileUtil {

    public static final String CACHE = "cache";
    public static final String ROOT = "sendTask";
    public static final String ICON = "header";

    public static File getIconDir() {
        return getDir(ICON);
    }

    public static File getCacheDir() {
        return getDir(CACHE);
    }

    public static File getRootDir() {
        return getDir("");
    }

    /**
     * Builds the path as the external root plus sendTask plus dirName, or as the app cache
     * directory plus dirName. An empty dirName selects the bare sendTask folder.
     */
    public static File getDir(String dirName) {
        StringBuilder sb = new StringBuilder();
        if (isSDAvailable()) {
            sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            sb.append(File.separator);
            sb.append(ROOT);
            if (!"".equals(dirName)) {
                sb.append(File.separator);
                sb.append(dirName);
            }

        } else {
            // Without mounted external storage the sendTask level is skipped, and dirName is
            // appended even when empty, leaving a trailing separator.
            Context context = UIUtil.getContext();
            File file = context.getCacheDir();
            sb.append(file.getAbsolutePath());
            sb.append(File.separator);
            sb.append(dirName);
        }

        File result = new File(sb.toString());
        // The directory chain is created when missing. The File is returned whether or not mkdirs
        // succeeded, so callers cannot tell from the result that it exists.
        if (!result.exists() || result.isFile()) {
            result.mkdirs();
        }

        return result;
    }

    public static boolean isSDAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Overwrites any earlier file with the same name in the cache directory. An IOException is
     * printed, not thrown, so the caller learns nothing of a failed write.
     */
    public static void saveDataToLocal(String json, String name) {
        File file = new File(getCacheDir(), name);
        if (file.exists() && file.isFile()) {
            file.delete();
        }

        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(file));
            long now = System.currentTimeMillis();
            // first line holds the expiry time, one day from now
            long out = 24 * 60 * 60 * 1000L + now;
            bw.write(out + "");
            bw.newLine();
            bw.write(json);
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the file is missing, its first line is empty or absent, or the stored
     * expiry has passed. Otherwise it returns every remaining line joined together.
     */
    public static String getDataFromLocal(String name) {
        String result = null;
        File file = new File(getCacheDir(), name);
        if (file.exists() && file.isFile()) {
            BufferedReader br = null;
            StringWriter sw = null;
            try {
                br = new BufferedReader(new FileReader(file));
                String time = br.readLine();
                if (time == null || "".equals(time)) {
                    return null;
                }
                // A first line that is not a number throws NumberFormatException, which this catch
                // does not handle.
                Long out = Long.parseLong(time);
                long now = System.currentTimeMillis();
                // Strictly greater, so data read at exactly the expiry millisecond is still
                // returned.
                if (now > out) {
                    return null;
                }

                sw = new StringWriter();
                String line = "";
                while ((line = br.readLine()) != null) {
                    // Lines are concatenated without their line breaks, so multi-line data comes
                    // back on a single line.
                    sw.write(line);
                }
                result = sw.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (sw != null) {
                    try {
                        sw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }



    /**
     * Same as the one-argument form, except that isOutTime false returns the data even after it
     * has expired.
     */
    public static String getDataFromLocal(String name, boolean isOutTime) {
        String result = null;
        File file = new File(getCacheDir(), name);
        if (file.exists() && file.isFile()) {
            BufferedReader br = null;
            StringWriter sw = null;
            try {
                br = new BufferedReader(new FileReader(file));
                String time = br.readLine();
                if (time == null || "".equals(time)) {
                    return null;
                }
                Long out = Long.parseLong(time);
                long now = System.currentTimeMillis();
                if (isOutTime) {
                    if(now > out) {
                        return null;
                    }
                }

                sw = new StringWriter();
                String line = "";
                while ((line = br.readLine()) != null) {
                    sw.write(line);
                }
                result = sw.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (sw != null) {
                    try {
                        sw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Adds the sizes of all files under dir, recursing into subdirectories, to the starting total
     * len. For example, len 0 with files of 10 and 20 bytes plus a subdirectory holding 5 bytes
     * gives 35. dir must be a listable directory, since the listFiles result is used without a
     * null check.
     */
    public static long calculateLength(File dir, long len) {
        File[] files = dir.listFiles();
        for (int i=0; i<files.length; i++) {
            File file = files[i];
            if (file != null && file.exists() && file.isDirectory()) {
                len += calculateLength(file, 0);
            } else if (file != null && file.exists() && file.isFile()) {
                len += file.length();
            }
        }

        return len;
    }

    /**
     * Deletes only files, recursing through subdirectories; the directories themselves are left in
     * place, empty.
     */
    public static void deteteFiles(File dir) {
        File[] files = dir.listFiles();
        for (int i=0; i<files.length; i++) {
            File file = files[i];
            if (file != null && file.exists() && file.isDirectory()) {
                deteteFiles(file);
            } else if (file != null && file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Copies the asset named fileName to path in 1 KB chunks. The output file is opened first, so
     * a missing asset still leaves an empty file at path.
     */
    public static void readAssertFile2SD(Context context,String path, String fileName) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            is = context.getAssets().open(fileName);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            is.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
