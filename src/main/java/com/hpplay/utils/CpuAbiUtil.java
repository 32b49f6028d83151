/*
 * Picks one ABI name for choosing native-library assets. On API 21 and later it searches the
 * supported ABI lists in a fixed preference order; before that it returns Build.CPU_ABI.
 */
package com.hpplay.utils;

import android.os.Build;

import java.util.Arrays;
import java.util.List;

public class CpuAbiUtil {

    public static String getCpuAbi() {
        if (Build.VERSION.SDK_INT >= 21) {
            // A non-empty 64-bit list decides alone: if it holds neither arm64-v8a nor x86_64, the
            // result is null and the 32-bit list is not consulted.
            if (Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0) {
                for (String cpu : Build.SUPPORTED_64_BIT_ABIS) {
                    if (cpu.equals("arm64-v8a")) {
                        return "arm64-v8a";
                    }
                    if (cpu.equals("x86_64")) {
                        return "x86_64";
                    }
                }
            } else if (Build.SUPPORTED_32_BIT_ABIS != null && Build.SUPPORTED_32_BIT_ABIS.length > 0) {
                List<String> list = Arrays.asList(Build.SUPPORTED_32_BIT_ABIS);
                if (list.contains("arm64-v8a")) {
                    return "arm64-v8a";
                }
                if (list.contains("armeabi")) {
                    return "armeabi";
                }
                if (list.contains("x86")) {
                    return "x86";
                }
            }
            return null;
        } else {
            return Build.CPU_ABI;
        }
    }
}
