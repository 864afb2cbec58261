package com.sdk.managers.BLE;

import com.sdk.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UpdateUtils {

    /**
     * Copies a firmware image (an asset) into a file of that name in the temporary folder.
     */
    public static File createFileFromInputStream(InputStream in, String fileName) throws IOException {
        File file = new File(System.getProperty("java.io.tmpdir"), fileName);
        OutputStream out = new FileOutputStream(file);
        Utils.copy(in, out);
        out.close();
        in.close();
        return file;
    }
}
