/*
 * Shows a list of children, one row per ChildBean: the nickname with an optional real name, a line
 * with gender and birth date, an ID line built from uid_child, and an avatar. Rows reuse views
 * through a ViewHolder stored in the view's tag, so each bind resets visibility, text and images
 * for the current position instead of trusting what the recycled view still shows. The isTab flag
 * is fixed at construction. When set, rows show a checkbox that setSelectedChild and
 * getSelectedLove work with; otherwise they show an arrow. Avatars load through FileCacheForImage
 * with one shared listener that falls back to the default head drawable.
 */
package garneRio.EduYunClient.plugin.plugin_device.child;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.view.CircleImageView;

class ChildrenAdapter extends BaseAdapter {

    private ChildrenActivity mActivity;
    private final List<ChildBean> childBeens;
    /**
     * Scale for the real-name suffix and the secondary lines, so they draw at 85% of the text
     * view's size.
     */
    private final float RELATIVE_SIZE = 0.85f;
    /**
     * One formatter reused for each row's birth date, giving year-month-day text.
     */
    private final SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private Drawable avatarD;
    private FileCacheForImage.SimpleDownCaCheListener simpleDownCaCheListener;
    private boolean isTab = false;

    ChildrenAdapter(ChildrenActivity activity, List<ChildBean> list, boolean isTab) {
        this.mActivity = activity;
        this.isTab = isTab;
        this.childBeens = list;
        // Loaded once so every row without a thumbnail shares the same default head drawable; it
        // is also handed to the download listener below.
        avatarD = mActivity.getResources().getDrawable(R.drawable.care_default_head);
        simpleDownCaCheListener = new FileCacheForImage.SimpleDownCaCheListener(avatarD);
    }

    @Override
    public int getCount() {
        return childBeens.size();
    }

    @Override
    public ChildBean getItem(int i) {
        return childBeens.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Views are inflated only when none is recycled; the checkbox-or-arrow choice is made once
        // here because isTab cannot change after construction.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_love_list_device, viewGroup, false);
            viewHolder.nameText = convertView.findViewById(R.id.love_name);
            viewHolder.tabImg = convertView.findViewById(R.id.love_tab_image);
            viewHolder.arrow = convertView.findViewById(R.id.love_arrow);
            viewHolder.loveImg = convertView.findViewById(R.id.love_img);
            viewHolder.birthText = convertView.findViewById(R.id.love_gender_birth);
            viewHolder.idText = convertView.findViewById(R.id.love_id);
            viewHolder.divider = convertView.findViewById(R.id.item_divider);
            viewHolder.line_top = convertView.findViewById(R.id.item_line_top);
            if (isTab) {
                viewHolder.tabImg.setVisibility(View.VISIBLE);
                viewHolder.arrow.setVisibility(View.GONE);
            } else {
                viewHolder.tabImg.setVisibility(View.GONE);
                viewHolder.arrow.setVisibility(View.VISIBLE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.index = i;
        // The top line shows only on the first row and the divider hides only on the last, so the
        // list is framed once at each end; both are set on every bind because a recycled view
        // keeps the visibility of the row it showed before.
        if (i == 0) {
            if (viewHolder.line_top.getVisibility() != View.VISIBLE) {
                viewHolder.line_top.setVisibility(View.VISIBLE);
            }
        } else {
            if (viewHolder.line_top.getVisibility() != View.GONE) {
                viewHolder.line_top.setVisibility(View.GONE);
            }
        }
        if (i == getCount() - 1) {
            //最后一条数据
            if (viewHolder.divider.getVisibility() != View.GONE) {
                viewHolder.divider.setVisibility(View.GONE);
            }
        } else {
            if (viewHolder.divider.getVisibility() != View.VISIBLE) {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        }

        ChildBean love = getItem(i);
        SpannableStringBuilder builder = new SpannableStringBuilder(love.nick_name);
        if (!TextUtils.isEmpty(love.real_name)) {
            builder.append("  ").append('(').append(love.real_name).append(')');
            // The span covers the parentheses plus the real name but not the two spaces. Example:
            // nick "Tom" and real "Ann" give "Tom  (Ann)", length 10; length is 3+2=5, so the span
            // runs from 5 to 10.
            int length = love.real_name.length() + 2;
            int length1 = builder.length();
            builder.setSpan(new RelativeSizeSpan(RELATIVE_SIZE), length1 - length, length1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        viewHolder.nameText.setText(builder);

        // The builder is reused for the second line.
        builder.clear();
        // Gender 0 adds the female character and 1 the male one, each followed by two spaces; any
        // other value adds no gender text.
        switch (love.gender) {
            case 0:
                builder.append('女').append("  ");
                break;
            case 1:
                builder.append('男').append("  ");
                break;
        }
        Date date = love.getBirth();
        if (date != null) {
            builder.append(sd.format(date));
        }
        // If neither gender nor birth produced text, the line is hidden rather than shown empty.
        if (builder.length() > 0) {
            builder.setSpan(new RelativeSizeSpan(RELATIVE_SIZE), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.birthText.setText(builder);
            viewHolder.birthText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.birthText.setVisibility(View.GONE);
        }

        // Example: uid_child 12345 becomes the label followed by 12345, all of it scaled by
        // RELATIVE_SIZE.
        SpannableString spannableString = new SpannableString(String.format(Locale.getDefault(), "守护号：%d", love.uid_child));
        spannableString.setSpan(new RelativeSizeSpan(RELATIVE_SIZE), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.idText.setText(spannableString);
        if (isTab) {
            // Only in tab mode does the checkbox follow selectIndex; with the default -1 every row
            // shows unchecked.
            if (selectIndex == i) {
                viewHolder.tabImg.setImageResource(R.drawable.checkbox_1_on);
            } else {
                viewHolder.tabImg.setImageResource(R.drawable.checkbox_1_off);
            }
        }
        // An empty thumbnail clears the tag, so a later row with a URL on this recycled view is
        // never mistaken for one already loaded.
        if (TextUtils.isEmpty(love.img_thumbnail)) {
            viewHolder.loveImg.setTag(null);
            viewHolder.loveImg.setImageDrawable(avatarD);
        } else {
            // The tag records the URL last requested for this ImageView, so rebinding the same row
            // skips a second download, while a recycled view whose tag differs starts a new one.
            String oldImg = (String) viewHolder.loveImg.getTag();
            if (TextUtils.isEmpty(oldImg) || !oldImg.equals(love.img_thumbnail)) {
                viewHolder.loveImg.setTag(love.img_thumbnail);
                FileCacheForImage.DownloadImage(love.img_thumbnail, viewHolder.loveImg, simpleDownCaCheListener);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        TextView nameText;
        ImageView tabImg, arrow;
        CircleImageView loveImg;
        TextView birthText;
        TextView idText;
        int index;
        View divider, line_top;
    }

    /**
     * Position of the checked row, with -1 meaning none; setSelectedChild stores it and redraws
     * every row through notifyDataSetChanged.
     */
    private int selectIndex = -1;

    void setSelectedChild(int position) {
        this.selectIndex = position;
        notifyDataSetChanged();
    }

    ChildBean getSelectedLove() {
        // Returns null when nothing is selected or the stored position no longer fits the list,
        // e.g. selectIndex 3 after the list shrank to 2 items.
        if (selectIndex < 0 || selectIndex >= childBeens.size()) {
            return null;
        } else {
            return childBeens.get(selectIndex);
        }
    }
}
