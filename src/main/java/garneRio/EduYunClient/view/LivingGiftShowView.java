/*
 * Keeps a first-in-first-out queue of gift entities and a vertical stack of at most MAX_SHOWING
 * rows. addImGiftEntity enqueues and calls showNext, which moves gifts from the queue into new
 * rows while there is room, marks them isShowing, looks up their picture and schedules each row's
 * removal SHOW_TIME later on a main-looper Handler. Every removal calls showNext again, so waiting
 * gifts fill the freed slots.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import garneRio.EduYunClient.plugin.plugin_schoollive.entity.IMGiftEntity;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import pl.droidsonroids.gif.GifDrawable;

/**
 * Column of gift notices in a live room. Each gift gets a row (sender's avatar, name and message)
 * for a few seconds, at most two rows at a time, later gifts waiting their turn. While a gift is
 * shown its picture, from the gift image cache, is handed to the listener (animated gifs as a
 * GifDrawable) to show large; the listener hides it again once no gift is left.
 */
public class LivingGiftShowView extends LinearLayout {

    /**
     * Milliseconds each row stays before it is removed.
     */
    private static final long SHOW_TIME = 3000;
    private static final int MAX_SHOWING = 2;

    private final LinkedList<IMGiftEntity> mWaiting = new LinkedList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGiftViewListener mListener;

    public LivingGiftShowView(Context context) {
        this(context, null);
    }

    public LivingGiftShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivingGiftShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public interface OnGiftViewListener {
        void resultBitmap(Bitmap bitmap);

        void resultDrawable(GifDrawable gifDrawable);

        void resultVisibility(int visibility);
    }

    public void setOnGiftViewListener(OnGiftViewListener listener) {
        mListener = listener;
    }

    public void addImGiftEntity(IMGiftEntity entity) {
        if (entity == null) {
            return;
        }
        mWaiting.add(entity);
        showNext();
    }

    private void showNext() {
        // Three gifts arriving together show the first two at once; the third waits until one of
        // their removals frees a slot 3 s later.
        while (getChildCount() < MAX_SHOWING && !mWaiting.isEmpty()) {
            final IMGiftEntity entity = mWaiting.removeFirst();
            entity.isShowing = true;
            final View row = createRow(entity);
            addView(row);
            showGiftPicture(entity);
            // Each row has its own removal runnable, so rows leave in the order they were added,
            // SHOW_TIME after each was shown.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeView(row);
                    entity.isShowing = false;
                    // The large picture is hidden only when no row is left and nothing waits;
                    // otherwise it stays until a later gift's picture replaces it.
                    if (getChildCount() == 0 && mWaiting.isEmpty() && mListener != null) {
                        mListener.resultVisibility(View.GONE);
                    }
                    showNext();
                }
            }, SHOW_TIME);
        }
    }

    private View createRow(IMGiftEntity entity) {
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (4 * density);
        int avatarSize = (int) (36 * density);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Four times the padding on the right leaves room after the text before the rounded end.
        row.setPadding(padding, padding, padding * 4, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x66000000);
        // A corner radius as large as the avatar rounds the row's ends around the avatar and the
        // text.
        background.setCornerRadius(avatarSize);
        row.setBackground(background);

        CircleImageView avatar = new CircleImageView(context);
        row.addView(avatar, new LayoutParams(avatarSize, avatarSize));
        // Without a thumbnail the avatar has no drawable, and CircleImageView then draws nothing
        // for it.
        if (!TextUtils.isEmpty(entity.img_thumbnail)) {
            FileCacheForImage.DisplayImage(entity.img_thumbnail, avatar, new FileCacheForImage.Options());
        }

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding * 2, 0, 0, 0);
        TextView name = new TextView(context);
        name.setSingleLine();
        name.setTextColor(Color.WHITE);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        name.setText(entity.nick_name);
        texts.addView(name);
        TextView message = new TextView(context);
        message.setSingleLine();
        message.setTextColor(0xFFFFD24D);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        message.setText(entity.message);
        texts.addView(message);
        row.addView(texts);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = padding;
        row.setLayoutParams(lp);
        return row;
    }

    /**
     * Gift pictures are cached under the gift image folder by their file name without the
     * extension, as the gift list downloads them.
     */
    private void showGiftPicture(IMGiftEntity entity) {
        // Needs a listener and a URL containing a dot; otherwise no picture is handed over and the
        // visibility is left unchanged.
        if (mListener == null || TextUtils.isEmpty(entity.url) || entity.url.lastIndexOf('.') < 0) {
            return;
        }
        // start is the last slash (0 if none) and end the last dot, so the cut keeps the slash:
        // for a/b/rose.gif the name part is "/rose", appended to the gift folder path. A dot only
        // before the last slash gives end <= start and is skipped.
        int start = Math.max(entity.url.lastIndexOf('/'), 0);
        int end = entity.url.lastIndexOf('.');
        if (end <= start) {
            return;
        }
        String path = LocalCacheUtil.getGiftImagePath(getContext()) + entity.url.substring(start, end);
        // A picture not yet in the cache is skipped; the text row is still shown.
        if (!new File(path).exists()) {
            return;
        }
        // Gifs are recognised by the URL ending in gif and handed over as an animated GifDrawable;
        // other files are decoded to a Bitmap, and an unreadable file hands over nothing.
        if (entity.url.endsWith("gif")) {
            try {
                mListener.resultDrawable(new GifDrawable(path));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return;
            }
            mListener.resultBitmap(bitmap);
        }
        // Reached only after a picture was handed over, so a failed load does not by itself make
        // the picture area visible.
        mListener.resultVisibility(View.VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every pending removal, so no scheduled runnable touches this view after it leaves
        // the window.
        mHandler.removeCallbacksAndMessages(null);
    }
}
