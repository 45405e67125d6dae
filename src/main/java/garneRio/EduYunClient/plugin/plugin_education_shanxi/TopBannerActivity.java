/*
 * Shows a vertical list of banner images whose URLs arrive as a string list in the launching
 * intent. If that list is missing or empty, the activity closes at once. Each row's image view
 * stores its URL as a tag. The adapter uses the tag to skip reloading a recycled row bound again
 * to the same URL, and the download listener uses it to drop callbacks meant for a row that now
 * shows a different URL. Rows show a flat colour at a 10:1 ratio while loading, after a failure or
 * for an empty URL, and switch to the bitmap's own proportions once it arrives.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;

/**
 * 山西平台的配置显示页
 */

public class TopBannerActivity extends BaseTitleActivity {
    /**
     * Filled once in onCreate from the intent; the adapter reads it by position and takes its size
     * as the item count.
     */
    private List<String> imageurls = new ArrayList<>();
    /**
     * Placeholder colour for empty, loading and failed rows.
     */
    private int appColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> data = getIntent().getStringArrayListExtra("IntentData");
        // With no URLs there is nothing to show, so the activity finishes before any content view
        // is set.
        if (data == null || data.isEmpty()) {
            finish();
            return;
        }
        imageurls.addAll(data);
        RecyclerView listView = new RecyclerView(this);
        setContentView(listView);
        appColor = getResources().getColor(R.color.app_body_background);
        ImageAdapter adapter = new ImageAdapter();
        listView.setItemAnimator(new MDefaultItemAnimator());
        listView.setLayoutManager(new LinearLayoutManager(this));//纵向排列
        listView.setAdapter(adapter);

        // Only onCompleted dismisses this indicator, once an image has arrived for a row still
        // showing that URL.
        showLoad();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {
        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_shanxi_top_banner_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
            String url = imageurls.get(position);
            // An empty URL clears the tag, so a late callback for the row's previous URL no longer
            // matches and cannot overwrite the placeholder.
            if (TextUtils.isEmpty(url)) {
                holder.resetImageSize();
                if (holder.imageView.getTag() != null) {
                    holder.imageView.setTag(null);
                }
                holder.imageView.setImageDrawable(new ColorDrawable(appColor));
            } else if (!url.equals(holder.imageView.getTag())) {
                // The tag is set before the download so the listener's checks compare against this
                // URL.
                holder.imageView.setTag(url);
                FileCacheForImage.DownloadImage(url, holder.imageView, new MyImageCacheListener(holder));
            }
        }

        @Override
        public int getItemCount() {
            return imageurls.size();
        }
    }

    private class ImageHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout layout;
        private ImageView imageView;
        private ConstraintSet constraintSet;

        ImageHolder(View itemView) {
            super(itemView);
            layout = (ConstraintLayout) itemView.findViewById(R.id.shanxi_top_banner_layout);
            imageView = (ImageView) itemView.findViewById(R.id.shanxi_top_banner_image);
        }

        private void resetImageSize() {
            constraintSet = new ConstraintSet();
            constraintSet.clone(layout);
            constraintSet.setDimensionRatio(imageView.getId(), "10:1");
            constraintSet.applyTo(layout);
        }

        private void setImageSize(int width, int height) {
            constraintSet = new ConstraintSet();
            constraintSet.clone(layout);
            // A 1200 by 300 bitmap gives "1200:300", so the row keeps a 4:1 shape.
            constraintSet.setDimensionRatio(imageView.getId(), String.format(Locale.getDefault(), "%d:%d", width, height));
            constraintSet.applyTo(layout);
        }
    }

    public class MyImageCacheListener implements FileCacheForImage.ImageCacheListener {
        private ImageHolder holder;

        private MyImageCacheListener(ImageHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onStarted(View showView, String imageurl) {
            // The tag check skips callbacks for a holder that was recycled to another URL.
            if (imageurl.equals(showView.getTag())) {
                holder.resetImageSize();
                holder.imageView.setImageDrawable(new ColorDrawable(appColor));
            }
        }

        @Override
        public void onFailed(View showView, String imageurl) {
            if (imageurl.equals(showView.getTag())) {
                // Clearing the tag lets a later bind to the same URL retry, since onBindViewHolder
                // downloads only when the URL differs from the tag.
                showView.setTag(null);
                holder.resetImageSize();
                holder.imageView.setImageDrawable(new ColorDrawable(appColor));
            }
        }

        @Override
        public void onCompleted(View showView, Bitmap bitmap, String imageurl, String filepath) {
            if (imageurl.equals(showView.getTag())) {
                dismissLoad();
                holder.setImageSize(bitmap.getWidth(), bitmap.getHeight());
                holder.imageView.setImageBitmap(bitmap);
            }
        }
    }
}
