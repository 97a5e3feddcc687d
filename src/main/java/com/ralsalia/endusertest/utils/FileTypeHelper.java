/*
 * Finds a file's MIME type from its extension and opens the file in another app with a view intent
 * of that type. openFile relies on getMIMEType, which falls back to the wildcard type so the
 * intent always has one.
 */
package com.ralsalia.endusertest.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.ralsalia.endusertest.R;

import java.io.File;
import java.util.Locale;

public class FileTypeHelper {

    private static final String TAG = "OTF_FileTypeHelper";

    private static final String MIME_ANY = "*/*";

    /**
     * The MIME type from the file's extension, e.g. "video/mp4"; the wildcard type when it is unknown.
     */
    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // No dot, or a trailing dot as in "log.", leaves no extension.
        if (dot < 0 || dot == name.length() - 1) {
            return MIME_ANY;
        }
        // MimeTypeMap keys are lower case, so "clip.MP4" becomes "mp4" and maps to "video/mp4".
        // Locale.US keeps the case change independent of the device language.
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? MIME_ANY : type;
    }

    /**
     * Opens the file in a viewer chosen by its MIME type; a toast tells the user when none can.
     */
    public static void openFile(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity Context, such as the application, start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), getMIMEType(file));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "openFile failed : " + path, e);
            Toast.makeText(context, R.string.toast_file_cannot_open, Toast.LENGTH_SHORT).show();
        }
    }
}
