/*
 * LoaderManager callbacks that create a VideoLoader and turn its cursor into a list of VideoBean
 * entries. Each row is read into a bean, rows whose file no longer exists or that equal an earlier
 * bean are dropped, and the list is posted to the Handler as the message object. The context is
 * held weakly, so these callbacks do not keep it alive.
 */
package garneRio.EduYunClient.plugin.plugin_live.cursors.loadercallbacks;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.entity.VideoBean;

public class PhotoDirLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    private WeakReference<Context> context;
    private Handler mHandler;
    private FileResultCallback<VideoBean> resultCallback;

    public PhotoDirLoaderCallbacks(Context context, Handler handler) {
        this.context = new WeakReference<>(context);
        this.mHandler = handler;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // If the context has already been collected, get() returns null and the loader is built
        // with that null.
        return new VideoLoader(context.get(), args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        List<VideoBean> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // These columns exist only because VideoLoader asks for a null projection, which
                // returns every column; getColumnIndexOrThrow throws IllegalArgumentException if
                // one is missing.
                int photoIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int albumNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int photoPathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int fileName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
                int Duration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);

                String photoId = cursor.getString(photoIdIndex);
                String name = cursor.getString(albumNameIndex);
                String path = cursor.getString(photoPathIndex);
                String file_name = cursor.getString(fileName);
                long duration = cursor.getLong(Duration);

                VideoBean photoDirectory = new VideoBean();
                photoDirectory.setBucketId(photoId);
                photoDirectory.setName(name);
                photoDirectory.setPath(path);
                photoDirectory.setFileName(file_name);
                photoDirectory.setDuration(duration);

                // The duplicate check relies on VideoBean's equals and is a linear scan, so the
                // loop grows quadratically with the row count. DATE_ADDED is read only for rows
                // that are kept.
                if (!list.contains(photoDirectory) && new File(path).exists()) {
                    photoDirectory.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(
                            MediaStore.Images.Media.DATE_ADDED)));
                    list.add(photoDirectory);
                }
            }
        }
        // A list is sent even when the cursor was null, as an empty list, so the receiver can
        // always cast msg.obj to a List of VideoBean; the message's what field keeps its default
        // of 0.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.obj = list;
            mHandler.sendMessage(msg);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

}
