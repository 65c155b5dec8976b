// Stand-in for the speech SDK's file helpers, which can't be had here: called members only.
package com.ralrato.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class AiUtil {
    public static File externalFilesDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    public static void writeToFile(File file, InputStream inputStream) throws IOException {
        Files.copy(inputStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
