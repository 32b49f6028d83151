/*
 * Copies the ABI-specific audio and screen native libraries from assets into a libs directory in
 * the app's data folder and records their paths in static fields. screenread loads screenLibPath
 * in its class initializer, so this must run before that class is first used.
 */
package com.hpplay.utils;

import android.content.Context;

import java.io.File;

public class NativeLibLoader {
    public static String audioLibPath;
    public static String screenLibPath;

    public static void copyNativeLibs(Context context) {
        String libPath = context.getFilesDir().getParent() + File.separator + "libs";
        audioLibPath = libPath + File.separator + "libaudioread.so";
        screenLibPath = libPath + File.separator + "libscreenread.so";

        if (FileUtil.ensureDir(libPath)) {
            File audioFile = new File(audioLibPath);
            File screenFile = new File(screenLibPath);
            String cpuAbi = CpuAbiUtil.getCpuAbi();
            // An existing file is kept as is and never recopied.
            if (!audioFile.exists()) {
                FileUtil.createFile(audioLibPath);
                FileUtil.copyAssets(context, "jniLibs" + File.separator + cpuAbi + File.separator + "libaudioread.so", audioLibPath);
            }

            LeLog.i("JNIUtil", "screenFile.exists-->" + screenFile.exists());
            if (!screenFile.exists()) {
                FileUtil.createFile(screenLibPath);
                FileUtil.copyAssets(context, "jniLibs" + File.separator + cpuAbi + File.separator + "libscreenread.so", screenLibPath);
            }
        }
    }

}
