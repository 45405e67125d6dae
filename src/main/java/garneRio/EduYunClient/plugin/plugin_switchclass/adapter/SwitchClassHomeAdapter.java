/*
 * Fills a ListView with change-request entries and reuses rows through a holder kept in each row
 * view's tag. setData supplies both a list and a mode. Mode 0 shows the name and labels the remark
 * as a request remark. Any other mode adds a colored status badge and labels the remark as a
 * review remark. Avatars load through FileCacheForImage with a default drawable, and part of the
 * request time is colored when the signed-in user made the request.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyListBean;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * 调课申请列表
 */
public class SwitchClassHomeAdapter extends BaseAdapter {

    /**
     * Set only through setData and null until then, which getCount treats as an empty list.
     */
    private List<LessonChangeApplyListBean.LessonChangeApply> listBeans;
    private LayoutInflater mInflater;
    private final Drawable header_drawable;
    private final BaseData baseData;
    private Context context;

    /**
     * The mode from setData: 0 hides the status badge and any other value shows it.
     */
    private int mType;

    @Override
    public int getCount() {
        // A null list and an empty list both give 0, so no rows are drawn before setData is
        // called.
        return ListUtil.isEmpty(listBeans) ? 0 : listBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return listBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public SwitchClassHomeAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        Resources res = context.getResources();
        // Loaded once and shared by every row, both as the placeholder and as the fallback passed
        // to the download listener.
        header_drawable = res.getDrawable(R.drawable.care_default_head);
        baseData = BaseData.getInstance(context);
    }

    /**
     * Replaces the list reference and the mode together, then redraws all rows.
     */
    public void setData(List<LessonChangeApplyListBean.LessonChangeApply> listBeans, int type) {
        this.listBeans = listBeans;
        mType = type;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SwitchClassHomeViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_switch_class_home, viewGroup, false);
            holder = new SwitchClassHomeViewHolder();
            holder.civ_header =  view.findViewById(R.id.civ_header);
            holder.tv_remark = view.findViewById(R.id.tv_remark);
            holder.tv_content =  view.findViewById(R.id.tv_content);
            holder.tv_title = view.findViewById(R.id.tv_title);
            holder.tv_time = view.findViewById(R.id.tv_time);
            holder.tv_status_name = view.findViewById(R.id.tv_status_name);
            view.setTag(holder);
        } else {
            holder = (SwitchClassHomeViewHolder) view.getTag();
        }
        LessonChangeApplyListBean.LessonChangeApply item = listBeans.get(i);
        // The avatar view's tag holds the URL last requested for it. An empty URL clears the tag
        // and shows the placeholder. A URL equal to the tag starts no new download, so a recycled
        // row bound again to the same entry does not fetch the image again.
        if (TextUtils.isEmpty(item.img_thumbnail)) {
            holder.civ_header.setTag(null);
            holder.civ_header.setImageDrawable(header_drawable);
        } else if (!item.img_thumbnail.equals(holder.civ_header.getTag())) {
            holder.civ_header.setTag(item.img_thumbnail);
            FileCacheForImage.DownloadImage(item.img_thumbnail, holder.civ_header, new FileCacheForImage.SimpleDownCaCheListener(header_drawable));
        }
        if (mType == 0) {
            holder.tv_title.setText(item.real_name);
            holder.tv_status_name.setVisibility(View.GONE);
        } else {
            // Status 2 gives a red badge and any other status a green one; an empty status_name
            // falls back to a fixed text for each color.
            if (item.status == 2) {
                holder.tv_status_name.setTextColor(context.getResources().getColor(R.color.app_label_color_red));
                holder.tv_status_name.setBackground(context.getResources().getDrawable(R.drawable.shape_red_class_apply));
                if (TextUtils.isEmpty(item.status_name)) {
                    holder.tv_status_name.setText("审核未通过");
                } else {
                    holder.tv_status_name.setText(item.status_name);
                }
            } else {
                if (TextUtils.isEmpty(item.status_name)) {
                    holder.tv_status_name.setText("审核通过");
                } else {
                    holder.tv_status_name.setText(item.status_name);
                }
                holder.tv_status_name.setTextColor(context.getResources().getColor(R.color.app_label_color_green));
                holder.tv_status_name.setBackground(context.getResources().getDrawable(R.drawable.shape_green_class_apply));
            }
            holder.tv_title.setText(item.real_name);
            holder.tv_status_name.setVisibility(View.VISIBLE);
        }
        holder.tv_content.setText(item.request_type_name);

        // When the ids are equal, the time is placed into the apply_time string resource and its
        // first 4 characters are colored. The formatted text must be at least 4 characters long,
        // or setSpan throws.
        if (baseData.uid == item.request_uid) {
            SpannableString builder = new SpannableString(context.getResources().getString(R.string.apply_time, item.request_time));
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_common_color)), 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.tv_time.setText(builder);
        } else {
            holder.tv_time.setText(item.request_time);
        }
        // Uses the same mode split as the title: mode 0 labels reason as a change remark, and
        // other modes label it as a review remark.
        if (mType == 0) {
            holder.tv_remark.setText(String.format("调课备注：%1$s", item.reason));
        } else {
            holder.tv_remark.setText(String.format("审核备注：%1$s", item.reason));
        }
        return view;
    }

    static class SwitchClassHomeViewHolder {
        private CircleImageView civ_header;
        private TextView tv_remark;
        private TextView tv_content;
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_status_name;
    }
}
