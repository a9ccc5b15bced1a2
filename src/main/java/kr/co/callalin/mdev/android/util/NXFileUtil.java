/*
 * Turns a uri into a local File and a File into base64 text, both through the shared copy loop. A
 * file: uri maps straight to its path. A content: uri is streamed into the app's cache directory
 * under the provider's display name, so the result can be read as an ordinary file. Read and write
 * errors are logged through the core log instead of being thrown.
 */
package kr.co.callalin.mdev.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.callalin.core.log.NXLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NXFileUtil {
    /** The file behind a file: uri, or a content: uri copied into the cache under its display name. */
    public static File uriToFile(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // No copy is made here; the returned File points at the uri's own path.
            return new File(uri.getPath());
        }
        ContentResolver resolver = context.getContentResolver();
        // Fallback name, used when the provider gives no cursor, no row or a null display name.
        String name = uri.getLastPathSegment();
        Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // getName keeps only the last path part, so a display name "docs/a.png" lands in the cache
        // as "a.png". A null name becomes the file "null". A later uri with the same name
        // overwrites the earlier copy.
        File file = new File(context.getCacheDir(), new File(String.valueOf(name)).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        }
        catch (IOException e) {
            // The File is still returned after this, so it may be missing, empty or shorter than
            // the source.
            NXLog.error("uriToFile " + e.getMessage());
        }
        return file;
    }

    /** The file's bytes as one line of base64, or "" when it cannot be read. */
    public static String fileToString(File file) {
        try (InputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copy(in, out);
            // NO_WRAP leaves out line breaks. Every 3 bytes become 4 characters, so a 3000-byte
            // file gives 4000 characters, all built in memory at once.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
        catch (IOException e) {
            NXLog.error("fileToString " + e.getMessage());
            return "";
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Each pass writes just the n bytes read; the loop ends when read returns -1 at the end of
        // the stream.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    }
}
