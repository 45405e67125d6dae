/*
 * Shows a list of album messages for the album given in the launching intent, fetched over the
 * host's TCP channel and rendered by an inner adapter. onCreate reads the intent data, registers
 * this activity as a FileCacheUtil download listener, builds the list and sends the request; the
 * response is parsed into AlbumMessage objects that MessageAdapter binds row by row. Gift images
 * go through a second path: getView starts a download, result records the local file path and
 * refreshes the list, and a DecocdeThread turns the file into a drawable that is posted back to
 * the row on the UI thread. The sets and maps downloadUrl, downloadUrlpath and drawables are the
 * state shared between these steps.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_editalbum;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoDetailActivity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.FileTypeUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Implements onDownloadListener so FileCacheUtil reports back on gift files that getView asked it
 * to fetch; the registration lasts from onCreate to onDestroy.
 */
public class AlbumMessageActivity extends BaseTitleActivity implements FileCacheUtil.onDownloadListener {

    IntentData_album_editalbum intentData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_message);
        // getIntentData must run before getMessage and getDetail, which read intentData; a missing
        // extra fails the instanceof check and throws an Error, so creation stops.
        getIntentData();
        // Registered before any row is bound, so result is already in place for the first download
        // that getView starts.
        FileCacheUtil.addDownloadListener(this);
        init();
        getMessage();
    }

    public void getIntentData() {
        // A null extra passes the cast and then fails the instanceof test; an extra that is not an
        // EduYunIntentData throws ClassCastException at the cast itself.
        EduYunIntentData temp = (EduYunIntentData) getIntent().getSerializableExtra("IntentData");
        if (temp instanceof IntentData_album_editalbum) {
            intentData = (IntentData_album_editalbum) temp;
        } else {
            throw new Error("未传入指定数据！");
        }
    }

    @Override
    public void onDestroy() {
        // FileCacheUtil's listeners are added through a static call, so without this removal
        // result could keep being called on this activity after it is destroyed.
        FileCacheUtil.removeDownloadListener(this);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("我的消息");
        setDefaultBack();
    }

    private final List<AlbumMessage> albumMessages = new ArrayList<>();
    MessageAdapter mAdapter;
    /**
     * Pixel size from a dimension resource; used both as the square layout size of each row's
     * GifImageView and as the decode bounds for non-GIF gift images.
     */
    int gifSize;

    private void init() {
        gifSize = getResources().getDimensionPixelSize(R.dimen.common_dp_20);
        ListView listView = findViewById(R.id.message_listview);
        // One-pixel footer line drawn under the last row, which hides its own divider in getView.
        View view = new View(this);
        view.setBackgroundColor(getResources().getColor(R.color.stroke_dark));
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
        listView.addFooterView(view);
        mAdapter = new MessageAdapter();
        listView.setAdapter(mAdapter);
    }

    /**
     * Gift URLs with a download in progress, so repeated getView calls for the same row don't
     * start the same download twice.
     */
    final Set<String> downloadUrl = new HashSet<>();
    /**
     * Gift URL to local file path, filled by result; once an entry exists, getView decodes the
     * file instead of showing the placeholder.
     */
    final HashMap<String, String> downloadUrlpath = new HashMap<>();

    /**
     * Decoded non-GIF gift drawables keyed by URL, shared by every DecocdeThread; GIF files are
     * not cached here and are decoded again on each new bind.
     */
    final HashMap<String, Drawable> drawables = new HashMap<>();
    final int DEFAULT_IMG_RES = R.drawable.defaultimg;

    @Override
    public void progress(String s,float v, long l, long l1) {

    }

    /**
     * The listener is shared, so only URLs this activity requested are handled. On success s holds
     * the local path, which is stored, and the refresh makes getView start a decode. With an empty
     * s nothing is stored, and the URL is dropped from downloadUrl 2 seconds later so a later bind
     * can start the download again.
     */
    @Override
    public void result(final String removeUrl, String s) {
        if (downloadUrl.contains(removeUrl)) {
            // new Handler() binds to the calling thread's Looper, so this callback has to arrive
            // on a thread that has one, such as the main thread.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadUrl.remove(removeUrl);
                }
            }, 2000);
            if (!TextUtils.isEmpty(s)) {
                downloadUrlpath.put(removeUrl, s);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    final class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return albumMessages.size();
        }

        @Override
        public AlbumMessage getItem(int position) {
            return albumMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Listeners are attached only once per inflated row and read the current item from
            // tags, because a recycled row is later bound to other positions.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(AlbumMessageActivity.this).inflate(R.layout.view_growth_message_item, parent, false);
                holder.imgHead = (ImageView) convertView.findViewById(R.id.imgView);
                // Reads the AlbumMessage that the last bind stored in the avatar's tag and opens
                // the user center for its uid.
                holder.imgHead.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        AlbumMessage temp = (AlbumMessage) v.getTag();
                        if (temp != null) {
                            HostImpl.getHostInterface(AlbumMessageActivity.this).goUserCenterActivity(AlbumMessageActivity.this, temp.uid);
                        }
                    }
                });
                holder.nameText = (TextView) convertView.findViewById(R.id.item_name);
                holder.context = (TextView) convertView.findViewById(R.id.item_context);
                holder.img = (ImageView) convertView.findViewById(R.id.item_image);
                holder.img.setVisibility(View.VISIBLE);
                holder.divider = convertView.findViewById(R.id.item_divider);
                LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.item_context_layout);
                holder.gifeImage = new GifImageView(AlbumMessageActivity.this);
                // The gift image is created in code and inserted at index 0 of the content layout
                // as a gifSize by gifSize square.
                layout.addView(holder.gifeImage, 0, new LinearLayout.LayoutParams(gifSize, gifSize));
                holder.imagelayout = (RelativeLayout) convertView.findViewById(R.id.item_growth_context_layout);
                holder.imagelayout.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        AlbumMessage albumMessage = (AlbumMessage) v.getTag();
                        if (albumMessage != null) {
                            getDetail(albumMessage);
                        }
                    }
                });
                convertView.setTag(holder);
                // Uses holder.index, which is updated on every bind, so the click follows the
                // row's current position. A nonzero gift_id opens the bundled gift page with the
                // current user's uid and that id in the query; otherwise the photo detail opens.
                convertView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        ViewHolder v1 = (ViewHolder) v.getTag();
                        if (v1 != null) {
                            AlbumMessage albumMessage = getItem(v1.index);
                            if (albumMessage.gift_id != 0) {
                                ActivityWebIntentData intentData = new ActivityWebIntentData();
                                intentData.url = "file:///android_asset/customer/giftdetail.html?uid=" + BaseData.getInstance(AlbumMessageActivity.this.getApplicationContext()).uid + "&type=0&id=" + albumMessage.gift_id;
                                intentData.title = "礼物";
                                WebViewActivity.webActivity(AlbumMessageActivity.this, intentData);
                            } else {
                                getDetail(albumMessage);
                            }
                        }
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AlbumMessage temp = getItem(position);
            holder.index = position;
            holder.imagelayout.setTag(temp);
            // The avatar's tag holds the last bound AlbumMessage and is compared by reference, so
            // the head image is requested again only when the row receives a different object;
            // after the list is reloaded, every row gets new objects.
            if (temp != holder.imgHead.getTag()) {
                FileCacheForImage.DownloadImage(temp.head_url, holder.imgHead, new HeadImageListener(temp));
            }
            holder.imgHead.setTag(temp);
            // The last row hides its divider because the footer line takes its place.
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            // The gift image has three states: no gift_url means hidden with its tag cleared; a
            // URL with no local path shows the placeholder and starts one download; a known path
            // starts a decode.
            if (TextUtils.isEmpty(temp.gift_url)) {
                holder.gifeImage.setVisibility(View.GONE);
                holder.gifeImage.setTag(null);
            } else {
                holder.gifeImage.setVisibility(View.VISIBLE);
                // Example: on the first bind of URL U, no path is found, so U joins downloadUrl
                // and is downloaded. Then result(U, path) stores the path and refreshes, and the
                // next bind finds a null tag, sets it to U and starts a DecocdeThread. Later binds
                // with U match the tag and start no new thread.
                String gifPath = downloadUrlpath.get(temp.gift_url);
                if (gifPath == null) {
                    holder.gifeImage.setImageResource(DEFAULT_IMG_RES);
                    holder.gifeImage.setTag(null);
                    if (!TextUtils.isEmpty(temp.gift_url) && !downloadUrl.contains(temp.gift_url)) {
                        downloadUrl.add(temp.gift_url);
                        FileCacheUtil.DownloadFile(AlbumMessageActivity.this, temp.gift_url);
                    }
                } else {
                    String oldUrl = (String) holder.gifeImage.getTag();
                    if (!temp.gift_url.equals(oldUrl)) {
                        // The tag is set before the thread starts, so the check on the UI thread
                        // can tell whether this row still wants this URL.
                        holder.gifeImage.setTag(temp.gift_url);
                        DecocdeThread decocdeThread = new DecocdeThread(gifPath, holder.gifeImage, temp.gift_url);
                        decocdeThread.start();
                    }
                }
            }
            holder.nameText.setText(temp.from_name);
            CharSequence temp2 = CommonUtilsManager.getExpressionString(AlbumMessageActivity.this, temp.context, holder.context);
            holder.context.setText(temp2);
            // The photo's tag remembers the last requested photo_url, so rebinding the same
            // message does not request the image again.
            String imgUrl = (String) holder.img.getTag();
            if (TextUtils.isEmpty(imgUrl) || !imgUrl.equals(temp.photo_url)) {
                holder.img.setTag(temp.photo_url);
                FileCacheForImage.DownloadImage(temp.photo_url, holder.img, new FileCacheForImage.SimpleDownCaCheListener());
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView imgHead;
            TextView nameText;
            TextView context;
            ImageView img;
            View divider;
            GifImageView gifeImage;
            /**
             * Position of the most recent bind, read by the row click listener.
             */
            int index;
            RelativeLayout imagelayout;
        }
    }

    //解码线程
    final class DecocdeThread extends Thread {
        String url, path;
        WeakReference<GifImageView> mV;

        public DecocdeThread(String path, GifImageView imview, String url) {
            this.url = url;
            this.path = path;
            mV = new WeakReference<>(imview);
        }

        @Override
        public void run() {
            Drawable bitmap = null;
            if (FileTypeUtil.isGifFile(path)) {
                try {
                    // If GifDrawable throws IOException, bitmap stays null, nothing is posted, and
                    // the placeholder remains.
                    bitmap = new GifDrawable(new File(path));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // The lookup, decode and put run as one unit under the lock, so two threads
                // decoding the same URL produce a single cached drawable; the cost is that non-GIF
                // decodes run one at a time.
                synchronized (drawables) {
                    bitmap = drawables.get(url);
                    if (bitmap == null) {
                        bitmap = new BitmapDrawable(getResources(), FileCacheForImage.decodeStream(path, gifSize, gifSize));
                        drawables.put(url, bitmap);
                    }
                }
            }

            if (bitmap != null) {
                final GifImageView imageView = mV.get();
                // Checked here to skip posting at all, and checked again on the UI thread because
                // the view may be collected in between.
                if (imageView == null) {
                    return;
                }
                final Drawable finalBitmap = bitmap;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GifImageView imageView = mV.get();
                        if (imageView != null) {
                            String oldtag = (String) imageView.getTag();
                            // If the row has since been rebound to another gift or cleared (tag
                            // null), this result is stale and dropped.
                            if (url.equals(oldtag)) {
                                imageView.setImageDrawable(finalBitmap);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Ties image callbacks to one message. The placeholder is applied on start and on failure only
     * when the callback's url equals msg.head_url, and the bitmap is set only when the path
     * argument equals msg.head_url.
     */
    class HeadImageListener implements FileCacheForImage.ImageCacheListener {
        AlbumMessage msg;

        public HeadImageListener(AlbumMessage msg) {
            this.msg = msg;
        }

        @Override
        public void onStarted(View view, String url) {
            if (msg != null && TextUtils.equals(url, msg.head_url)) {
                ((ImageView) view).setImageResource(R.drawable.growth_default_head);
            }
        }

        @Override
        public void onFailed(View view, String url) {
            if (msg != null && TextUtils.equals(url, msg.head_url)) {
                ((ImageView) view).setImageResource(R.drawable.growth_default_head);
            }
        }

        @Override
        public void onCompleted(View view, Bitmap bitmap, String path, String url) {
            if (msg != null && path.equals(msg.head_url)) {
                ((ImageView) view).setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Sends the message's photo id and the album_type from the intent data under the same
     * "IntentData" extra key that this activity reads.
     */
    private void getDetail(AlbumMessage albumMessage) {
        IntentData_album_photoDetailActivity temp = new IntentData_album_photoDetailActivity();
        temp.photoId = albumMessage.album_photo_id;
        temp.albumType = intentData.album_type;
        Intent intent = new Intent(AlbumMessageActivity.this, Album_activity_photoDetail.class);
        intent.putExtra("IntentData", temp);
        startActivity(intent);
    }

    /**
     * class_id carries album_id, and album_type comes from album_id rather than
     * intentData.album_type: album_id 0 sends 0 and any other id, such as 42, sends 1. The loading
     * indicator is shown before the request and dismissed first thing in the callback, whether or
     * not the request succeeded.
     */
    private void getMessage() {
        try {
            JSONObject job = new JSONObject();
            job.put("class_id", intentData.album_id);
            job.put("uid", BaseData.getInstance(this).uid);
            job.put("album_type", intentData.album_id == 0 ? 0 : 1);
            showLoad();
            HostImpl.getHostInterface(this).startTcp(AlbumMessageActivity.this, 23, 17, job.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    if (tcpResult.isSuccessed()) {
                        try {
                            // The list is cleared only after a successful result; on failure the
                            // previous entries stay and the server content is shown as a message.
                            albumMessages.clear();
                            JSONArray jar = new JSONArray(tcpResult.getContent());
                            int size = jar.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject json = jar.getJSONObject(i);
                                albumMessages.add(new AlbumMessage(json));
                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One message parsed from a JSON object. String fields stay null when a key is absent or JSON
     * null, since isNull is true for both. Numeric fields default to 0, so a message without
     * gift_id opens the photo detail on click, and one without gift_url hides the gift image.
     */
    public static class AlbumMessage {
        public long uid;
        public String head_url;
        public String from_name;
        public String context;
        public String photo_url;
        public int album_photo_id;
        public String gift_url;
        public int gift_id;

        public AlbumMessage(JSONObject json) {
            uid = json.optLong("uid");
            if (!json.isNull("head_url")) {
                head_url = json.optString("head_url");
            }
            if (!json.isNull("from_name")) {
                from_name = json.optString("from_name");
            }
            if (!json.isNull("context")) {
                context = json.optString("context");
            }
            if (!json.isNull("photo_url")) {
                photo_url = json.optString("photo_url");
            }
            album_photo_id = json.optInt("album_photo_id");
            if (!json.isNull("gift_url")) {
                gift_url = json.optString("gift_url");
            }
            gift_id = json.optInt("gift_id");
        }
    }
}
