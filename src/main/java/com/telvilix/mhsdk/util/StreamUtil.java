package com.telvilix.mhsdk.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    /**
     * Reads the stream to its end; the caller closes it.
     */
    @NonNull
    public static byte[] readAllBytes(@NonNull InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Reads 8192 bytes at a time; the output grows as needed, so the whole stream is held in
        // memory.
        byte[] buffer = new byte[8192];
        int count;
        // -1 marks the end of the stream.
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        return output.toByteArray();
    }

    /**
     * Like readAllBytes, but a read error is logged and gives null.
     */
    @Nullable
    public static byte[] readBytes(@NonNull InputStream input) {
        try {
            return readAllBytes(input);
        } catch (IOException e) {
            // Null means a read failed; an empty stream gives an empty array instead.
            MxLog.error(null, e);
            return null;
        }
    }
}
