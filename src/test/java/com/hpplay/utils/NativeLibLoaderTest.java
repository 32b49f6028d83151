/*
 * Checks that NativeLibLoader.copyNativeLibs copies the library for the device ABI from the APK
 * assets into a libs folder beside the files directory. A second call must leave an existing copy
 * untouched.
 */
package com.hpplay.utils;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NativeLibLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void stagesLibraryForAbiOnce() throws Exception {
        // The static ABI list is forced to x86_64 and restored in finally, so other tests in the
        // same JVM still see the real value.
        String[] abis = Build.SUPPORTED_64_BIT_ABIS;
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", new String[]{"x86_64"});
        try {
            stage();
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", abis);
        }
    }

    private void stage() throws Exception {
        byte[] lib = "\177ELF audio".getBytes();
        File apk = tmp.newFile("libs.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The library sits under assets/jniLibs/<abi>/, matching the forced ABI, so the loader
            // has to pick this folder.
            zip.putNextEntry(new ZipEntry("assets/jniLibs/x86_64/libaudioread.so"));
            zip.write(lib);
            zip.closeEntry();
        }
        Context context = RuntimeEnvironment.getApplication();
        AssetManager assets = context.getAssets();
        // The hidden addAssetPath adds the zip to the application's AssetManager, so
        // copyNativeLibs can read its assets.
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath",
                ReflectionHelpers.ClassParameter.from(String.class, apk.getPath()));

        NativeLibLoader.copyNativeLibs(context);
        // The copy lands in libs/ under the parent of the files directory, not inside the files
        // directory itself.
        File staged = new File(context.getFilesDir().getParent(), "libs/libaudioread.so");
        assertArrayEquals(lib, Files.readAllBytes(staged.toPath()));

        // an existing library is kept as it is
        Files.write(staged.toPath(), new byte[]{1});
        NativeLibLoader.copyNativeLibs(context);
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(staged.toPath()));
    }
}
