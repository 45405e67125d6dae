/*
 * Shows a list of followed or following users, each with nickname, signature, avatar, gender icon
 * and a follow-state icon. Each bind passes one Concern to its holder's setContent, which keeps it
 * for the follow-icon click handler. A tap sends a concern request through SchoolLiveNetUtils for
 * that user. getLastOrderid reads the order_id of the final list entry. The list is the caller's
 * own, held by reference, so appends must be followed by an adapter notification.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.Concern;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveNetUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.view.CircleImageView;

public class ConcernAdpater extends RecyclerView.Adapter<ConcernAdpater.ConcernHolder> {
    private Context mContext;
    private Drawable mDrawable;
    private final List<Concern> concernsList;

    @Override
    public int getItemCount() {
        return concernsList == null ? 0 : concernsList.size();
    }

    @Override
    public void onBindViewHolder(ConcernHolder holder, int position) {
        holder.setContent(concernsList.get(position));
    }

    @Override
    public ConcernHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_my_fans_listitem, parent, false);
        return new ConcernHolder(view);
    }

    public ConcernAdpater(Context context, List<Concern> concerns) {
        this.mContext = context;
        concernsList = concerns;
        // One default head drawable is shared by all rows as the empty-avatar image and the
        // download fallback.
        mDrawable = mContext.getResources().getDrawable(R.drawable.care_default_head);
    }

    class ConcernHolder extends RecyclerView.ViewHolder {
        private TextView tv_nick_name;//用户昵称
        private ImageView iv_sex;
        private TextView tv_remark;//个性签名
        private Concern mConcern;
        private CircleImageView fans_img;
        private ImageView iv_concerned_type;

        ConcernHolder(View view) {
            super(view);
            tv_nick_name = view.findViewById(R.id.tv_nick_name);

            iv_sex = view.findViewById(R.id.iv_sex);
            tv_remark = view.findViewById(R.id.tv_remark);
            iv_concerned_type = view.findViewById(R.id.is_concerned_type);
            fans_img = view.findViewById(R.id.fans_img);
            // The handler reads mConcern at tap time, so it always acts on the user the row
            // currently shows.
            iv_concerned_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mConcern!=null){
                        // Sends the request for this row's uid with the fixed arguments 1 and 0.
                        // Nothing in this handler changes the icon, so the row only looks
                        // different after it is rebound with new data.
                        SchoolLiveNetUtils.setConcern(mContext, mConcern.uid, 1,0);
                    }
                }
            });
        }

        /**
         * Called on every bind, so each view must be set on every path here; otherwise a recycled
         * row would keep the previous user's image or icons.
         */
        private void setContent(Concern concern) {
            this.mConcern = concern;
            tv_nick_name.setText(concern.nick_name);
            tv_remark.setText(concern.remark);
            // An empty thumbnail clears the tag and shows the default head, so a later real URL is
            // never mistaken for the one already loaded.
            if (TextUtils.isEmpty(concern.img_thumbnail)) {
                fans_img.setTag(null);
                fans_img.setImageDrawable(mDrawable);
            } else {
                // Downloads only when the URL differs from the one tagged on this view, which
                // avoids reloading the same avatar whenever the row scrolls back into view.
                if (!concern.img_thumbnail.equals(fans_img.getTag())) {
                    fans_img.setTag(concern.img_thumbnail);
                    FileCacheForImage.DownloadImage(concern.img_thumbnail, fans_img,
                            new FileCacheForImage.SimpleDownCaCheListener(mDrawable));
                }
            }
            // Gender 1 shows the men icon and 0 shows the woman icon. Any other value, such as 2,
            // hides the icon with INVISIBLE, which keeps its space in the layout so the row does
            // not shift.
            switch (concern.gender) {
                case 1:
                    iv_sex.setVisibility(View.VISIBLE);
                    iv_sex.setImageResource(R.drawable.men_big);
                    break;
                case 0:
                    iv_sex.setVisibility(View.VISIBLE);
                    iv_sex.setImageResource(R.drawable.woman_big);
                    break;
                default:
                    iv_sex.setVisibility(View.INVISIBLE);
            }
            // Only 0 selects the focused icon; any other value, such as 1, selects focus_each.
            if (concern.is_concerned == 0) {
                iv_concerned_type.setImageResource(R.drawable.focused);
            } else {
                iv_concerned_type.setImageResource(R.drawable.focus_each);
            }
        }
    }


    /**
     * Returns the order_id of the last entry, or 0 when the list is empty. For example, with
     * order_ids 30, 20, 10 it returns 10.
     */
    public int getLastOrderid() {
        int lastOrderId = 0;
        int length = concernsList.size();
        if (length > 0) {
            lastOrderId = concernsList.get(length - 1).order_id;
        }
        return lastOrderId;
    }


}
