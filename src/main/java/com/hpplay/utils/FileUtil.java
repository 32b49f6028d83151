/*
 * Copies asset trees to the file system and creates files and directories from path strings,
 * returning booleans instead of throwing. copyAssets recurses through asset directories.
 * createFile ensures the parent directory first. The string overloads go through getFile, which
 * maps blank names to null so that they fail as false.
 */
package com.hpplay.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File tools
 */
public class FileUtil {
    private static int bufferSize = 1024 * 8;

    public static void copyAssets(Context context, String pSrcPath, String pDestPath) {
        InputStream in = null;
        FileOutputStream out = null;
        LeLog.i("FileUtil", "srcPath-->" + pSrcPath);
        LeLog.i("FileUtil", "pDestPath-->" + pDestPath);
        try {
            String[] fileNames = context.getAssets().list(pSrcPath);
            // AssetManager.list returns an empty array for a plain file, which selects the copy
            // branch. An empty asset directory lands there too, and its open fails and is only
            // logged.
            if (fileNames.length > 0) {//If it is a file directory
                File dirFile = new File(pDestPath);
                dirFile.mkdirs();//If it does not exist, create
                for (String fileName : fileNames) {
                    copyAssets(context, pSrcPath + "/" + fileName, pDestPath + "/" + fileName);
                }
            } else {//If it is a file
                in = context.getAssets().open(pSrcPath);
                // Any existing destination file is overwritten.
                out = new FileOutputStream(new File(pDestPath));
                byte[] buffer = new byte[1024];
                int length = -1;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                out.flush();
            }
        } catch (IOException e) {
            LeLog.w("FileUtil", e);
        } finally {
            StreamUtil.closeQuietly(in, out);
        }
    }

    public static boolean ensureDir(File dirName) {
        if (dirName != null) {
            // An existing path counts only if it is a directory; a regular file with that name
            // gives false.
            if (dirName.exists()) {
                return dirName.isDirectory();
            } else {
                return dirName.mkdirs();
            }
        }
        return false;
    }

    public static boolean ensureDir(String dirName) {
        return ensureDir(getFile(dirName));
    }

    public static boolean createFile(File f) {
        if (f == null) {
            return false;
        }
        if (f.exists()) {
            return f.isFile();
        }
        // A bare name has no parent, so ensureDir receives null and creation returns false.
        if (!ensureDir(f.getParentFile())) {
            return false;
        }
        try {
            return f.createNewFile();
        } catch (IOException e) {
            LeLog.w("FileUtil", e);
        }
        return false;
    }

    public static boolean createFile(String fileName) {
        return createFile(getFile(fileName));
    }

    public static File getFile(String fileName) {
        // Null, empty and whitespace-only names all count as blank.
        if (isBlank(fileName))
            return null;
        return new File(fileName);
    }

    private static boolean isBlank(String s) {
        if (s == null)
            return true;
        int len = s.length();
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(s.charAt(i)))
                return false;
        }
        return true;
    }
}
