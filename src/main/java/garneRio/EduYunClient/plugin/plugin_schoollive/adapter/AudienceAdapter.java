/*
 * Shows live-room members as round avatar images in a RecyclerView and reports the uid of a tapped
 * member through an optional callback. The adapter keeps the caller's list by reference, so the
 * caller must notify the adapter after changing it. Each bind stores the member in its holder, and
 * the holder's click listener reads that field at tap time. A tap therefore reports the member
 * last bound to that row. Each avatar view's tag holds the URL it last loaded, so rebinding a row
 * with the same URL starts no new download.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LivingMemberEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.onClickUserListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.view.CircleImageView;

public class AudienceAdapter extends RecyclerView.Adapter<AudienceAdapter.ViewHolder> {
    private Context context;
    private final List<LivingMemberEntity> mList;
    private Drawable mDrawable;
    public void setOnClickUserListener(onClickUserListener userListener) {
        this.userListener = userListener;
    }

    private onClickUserListener userListener;

    public AudienceAdapter(Context context, List<LivingMemberEntity> mList) {
        this.context = context;
        this.mList = mList;
        // The default head drawable is loaded once here and shared by every row, both for empty
        // image URLs and as the placeholder while a download runs.
        mDrawable = context.getResources().getDrawable(R.drawable.care_default_head);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_living_member, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LivingMemberEntity entity = mList.get(position);
        holder.mEntity = entity;
        String img = entity.img;
        if (TextUtils.isEmpty(img)) {
            // Clearing the tag means any URL bound to this view later counts as new and is
            // downloaded, rather than matching a stale tag from a recycled row.
            holder.iv_header.setTag(null);
            holder.iv_header.setImageDrawable(mDrawable);
        } else {
            // If the recycled view already holds this URL, no download starts. For example,
            // rebinding row 3 with the same avatar leaves it alone, while a different URL
            // overwrites the tag and starts a download with the default drawable as fallback.
            if (!img.equals(holder.iv_header.getTag())) {
                holder.iv_header.setTag(img);
                FileCacheForImage.DownloadImage(img, holder.iv_header,
                        new FileCacheForImage.SimpleDownCaCheListener(mDrawable));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return mList == null ? 0 : mList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView iv_header;
        private LivingMemberEntity mEntity;

        public ViewHolder(View view) {
            super(view);

            iv_header = (CircleImageView) view.findViewById(R.id.iv_header);
            iv_header.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                   // The callback is optional, and mEntity stays null until the holder's first
                   // bind, so taps before either is set do nothing.
                   if (userListener != null&&mEntity!=null){
                       userListener.onClickUser(mEntity.uid);
                   }
                }
            });
        }
    }
}
