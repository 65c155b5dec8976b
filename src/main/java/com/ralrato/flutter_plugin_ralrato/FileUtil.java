/*
 * Gives callers a real file for a packaged asset, and null as the sign to look elsewhere.
 */
package com.ralrato.flutter_plugin_ralrato;

import android.content.Context;

import com.ralrato.util.AiUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the engine's data files out of the APK's assets, where the engine can't read them, into
 * files.
 */
public class FileUtil {
  /**
   * This copies the asset assetDir/filename into the external files directory and returns the
   * copy. It returns null when the asset can't be read, so the caller can try another folder.
   */
  public static File copyRes(Context context, String assetDir, String filename) {
    // try-with-resources closes the stream whether the copy succeeds or fails; an IOException from
    // opening or copying gives null.
    try (InputStream inputStream = context.getAssets().open(assetDir + "/" + filename)) {
      // Only filename names the copy, so assets with the same name from different folders land on
      // the same file, and the later copy replaces the earlier one.
      File destFile = new File(AiUtil.externalFilesDir(context), filename);
      AiUtil.writeToFile(destFile, inputStream);
      return destFile;
    } catch (IOException e) {
      return null;
    }
  }
}
