/*
 * Resolves a picker Uri to a readable file path in three tiers. File and scheme-less Uris give
 * their path directly. Documents-provider and content Uris are looked up in the _data column, with
 * document ids first mapped to storage, downloads or MediaStore Uris. When that yields no readable
 * path, the content stream is copied to a temp file whose suffix comes from the display name. Any
 * exception in the lookup only sends the call on to the copy step.
 */
package garneRio.EduYunClient.support.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Turns a Uri from a picker (file, MediaStore or documents provider) into a file path. When the
 * provider gives no path, the content is copied into the temp folder and that copy's path is
 * returned.
 */
public class UriUtil {

    public static String getImageAbsolutePath(Context context, Uri uri) {
        return getAbsolutePathFromUri(context, uri);
    }

    /**
     * @return a readable file path for the Uri, or null
     */
    public static String getAbsolutePathFromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated as a bare path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        String path = null;
        try {
            // DocumentsContract needs API 19, so older systems go straight to the plain content
            // query.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                path = getDocumentPath(context, uri);
            } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
                path = getDataColumn(context, uri, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A path is used only if this process can read the file. A _data path pointing to missing
        // or inaccessible storage falls back to copying.
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return copyToTemp(context, uri);
    }

    private static String getDocumentPath(Context context, Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);
        String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)) {
            // Ids look like "primary:DCIM/a.jpg". Only the primary volume is mapped to a path
            // here; other volumes fall through to the generic query at the end.
            String[] split = docId.split(":");
            if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
            // raw: ids carry the full path after the four-character prefix.
            if (docId.startsWith("raw:")) {
                return docId.substring(4);
            }
            try {
                // A numeric id is appended to the public downloads Uri; a non-numeric id throws
                // and gives null, which leads the caller to the copy step.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if ("com.android.providers.media.documents".equals(authority)) {
            String[] split = docId.split(":");
            // Ids are "type:id", such as "image:42". The type picks the MediaStore table and the
            // id is matched against _id.
            if (split.length < 2) {
                return null;
            }
            Uri contentUri;
            if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                // Types other than image, video and audio use the external Files table.
                contentUri = MediaStore.Files.getContentUri("external");
            }
            return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
        }
        // Unknown authorities are queried directly for _data.
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the provider returned no _data column.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Providers without a _data column end up here.
        } finally {
            if (cursor != null) {
                // Closing in finally releases the cursor on the return path and the exception path
                // alike.
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToTemp(Context context, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            // Only DISPLAY_NAME is requested, so column 0 is the name; it is used only for its
            // file suffix.
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // With no display name, the copy has no extension.
        String suffix = name == null ? "" : FileTypeUtil.getFileDotSuffix(name);
        File target = new File(FilePathUtil.getTempPath(context), "URI_" + System.currentTimeMillis() + suffix);
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // A null stream means there is nothing to copy, so no path is given.
            if (in == null) {
                return null;
            }
            FileCacheUtil.copy(in, new FileOutputStream(target), null, -1);
            return target.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            // The partial file is deleted so a failed copy leaves nothing in the temp folder.
            target.delete();
            return null;
        }
    }
}
