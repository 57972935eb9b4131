/*
 * Reads a text file from the app's assets in the given encoding and returns its content as one
 * string.
 */
package org.garrivel.android.tvlab.framework.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    private static final String TAG = "FileUtils";

    public static String loadTextAsset(Context context, String fileName, String encoding) {
        InputStreamReader isr = null;

        try {
            isr = new InputStreamReader(context.getAssets().open(fileName), encoding);
            BufferedReader in = new BufferedReader(isr);
            List<String> lines = new ArrayList<>();
            String line;

            // readLine strips each line terminator, so joining with "\n" turns CRLF into LF and
            // drops any trailing newline; an empty asset gives "".
            while((line = in.readLine()) != null){
                lines.add(line);
            }

            return  TextUtils.join("\n", lines);
        } catch (Exception e) {
            Log.e(TAG, "Cannot load asset \"" + fileName + "\"!", e);
            return null;
        } finally {
            try {
                // Closing the reader also closes the asset stream it wraps; isr stays null if
                // opening failed.
                if (isr != null) isr.close();
            } catch (IOException e) {
                Log.e(TAG, "Cannot close stream reader!", e);
            }
        }
    }

}
