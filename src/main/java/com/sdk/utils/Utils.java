package com.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Utils {

    /**
     * Reverses the server's compression: base64 text of gzip'd UTF-8 JSON.
     */
    public static String decompress(String data) throws IOException {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    public static String getDeviceInfo(Context context) {
        return String.format(Locale.US, "Device: %s %s, Android %s (API %d), package %s",
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, context.getPackageName());
    }

    /**
     * Zips the files of srcDir whose names contain nameFilter into outZipPath.
     *
     * @return the zip's bytes, or null when the folder can't be read or zipped
     */
    public static byte[] zipFolder(String srcDir, String outZipPath, String nameFilter) {
        File[] files = new File(srcDir).listFiles();
        if (files == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zos = new ZipOutputStream(bytes);
            for (File file : files) {
                if (file.isFile() && file.getName().contains(nameFilter)) {
                    zos.putNextEntry(new ZipEntry(file.getName()));
                    FileInputStream fis = new FileInputStream(file);
                    copy(fis, zos);
                    fis.close();
                    zos.closeEntry();
                }
            }
            zos.close();
            OutputStream fos = new FileOutputStream(outZipPath);
            fos.write(bytes.toByteArray());
            fos.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Zips every file of srcDir into srcDir + zipExtension.
     *
     * @return the zip file, or null when the folder can't be read or zipped
     */
    public static File zipFolder(String srcDir, String zipExtension) {
        String zipPath = srcDir + zipExtension;
        return zipFolder(srcDir, zipPath, "") == null ? null : new File(zipPath);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
    }
}
