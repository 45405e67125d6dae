/*
 * CursorLoader that queries the external Files table for video rows, optionally limited to one
 * bucket, with the highest _ID first.
 */
package garneRio.EduYunClient.plugin.plugin_live.cursors.loadercallbacks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

/**
 * 文件查询
 */
public class VideoLoader extends CursorLoader {

    final String[] IMAGE_PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Video.Media.TITLE,
    };


    private VideoLoader(Context context, Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * args must not be null; a missing EXTRA_BUCKET_ID reads as null and selects videos from every
     * bucket.
     */
    public VideoLoader(Context context, Bundle args) {
        super(context);
        String bucketId = args.getString("EXTRA_BUCKET_ID", null);
        args.getInt("EXTRA_FILE_TYPE", 3);
        // A null projection returns all columns, which PhotoDirLoaderCallbacks relies on to read
        // DURATION and TITLE.
        setProjection(null);

        setUri(MediaStore.Files.getContentUri("external"));
        // Sorting on _ID descending puts the rows with the highest IDs first.
        setSortOrder(MediaStore.Files.FileColumns._ID + " DESC");
        String selection;
        if (bucketId != null) {
            // bucket id is bound as an argument, not concatenated into the SQL
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                    + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                    + " AND " + MediaStore.Video.Media.BUCKET_ID
                    + "=?";
            setSelectionArgs(new String[]{bucketId});
        } else {
            // Without a bucket, no selection args are set and the filter is on media type alone.
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                    + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        setSelection(selection);


    }

}
