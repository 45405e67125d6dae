/*
 * Shows the image paths in form.enums as a grid of thumbnails followed by one add cell, and routes
 * clicks back to the adapter. It replaces the parent's option list by overriding the adapter and
 * layout-manager factories. Because of that, the parent's updateForm skips its own list refresh,
 * and this class refreshes the grid in updateFormData instead. A click on the add cell asks the
 * adapter to pick a picture for this form row; a click on a thumbnail reports both the form row
 * and the thumbnail's position.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * 参数多选类型(显示图片)的表单
 */

public class OAFormHolder7 extends OAFormHolder6 {

    public final List<String> ctl_type_7_recycler_data = new ArrayList<>();
    /**
     * Placeholder shown for empty paths, and passed to the image loader as its fallback.
     */
    private Drawable ctl_type_7_default_drawable;

    public OAFormHolder7(View itemView, int oaStyle, OAFormAdapter adapter) {
        super(itemView, oaStyle, adapter);

        Resources resources = mActivity.getResources();
        ctl_type_7_default_drawable = resources.getDrawable(R.drawable.defaultimg);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ctl_type_6_recycler_view.getLayoutParams();
        // A negative right margin of common_dp_10 lets the grid extend that far past the right
        // edge of its parent.
        layoutParams.setMargins(0, 0, -resources.getDimensionPixelOffset(R.dimen.common_dp_10), 0);
        ctl_type_6_recycler_view.setLayoutParams(layoutParams);
    }

    @Override
    public void updateForm(OAForm form) {
        super.updateForm(form);
        updateFormData();
    }

    @Override
    public void updateFormData() {
        // The item count is read before the data changes so RecyclerUtil gets both counts; with 2
        // paths before and 4 after, it receives 3 and 5.
        int oldItem = ctl_type_6_recyclerAdapter.getItemCount();
        ctl_type_7_recycler_data.clear();
        ctl_type_7_recycler_data.addAll(mForm.enums);
        RecyclerUtil.notifyItemChanged(ctl_type_6_recyclerAdapter, oldItem, ctl_type_6_recyclerAdapter.getItemCount());
    }

    @Override
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> getRecyclerAdapter() {
        return new OAForm7ItemAdapter();
    }

    @Override
    public RecyclerView.LayoutManager getRecyclerLayoutManager() {
        return new GridLayoutManager(mActivity, FORM_PICTURE_SPAN_COUNT) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
    }

    /**
     * 是否是添加图片
     */
    private boolean isAdd(int position) {
        // With 3 paths the count is 4, so position 3 is the add cell. Once the paths reach
        // FORM_PICTURE_MAX_SIZE, the count stops growing, the size is no longer below it, and no
        // add cell is shown.
        int totalNumbers = ctl_type_6_recyclerAdapter.getItemCount();
        /*
        如果是最后一张 &&  图片总数没有超过9张 (数组数量小于数组长度9就可以显示添加了)
         */
        return position == totalNumbers - 1 && ctl_type_7_recycler_data.size() < totalNumbers;
    }

    private class OAForm7ItemAdapter extends RecyclerView.Adapter<OAForm7ItemHolder> {

        @NonNull
        @Override
        public OAForm7ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OAForm7ItemHolder(LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_7_emum_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull OAForm7ItemHolder holder, int position) {
            if (isAdd(position)) {
                //是添加图片
                holder.image.setTag(null);
                holder.image.setImageResource(R.drawable.addpicture);
            } else {
                String imagePath = ctl_type_7_recycler_data.get(position);
                if (TextUtils.isEmpty(imagePath)) {
                    // The tag holds the path last loaded into this ImageView; clearing it makes a
                    // later bind with a real path load again.
                    holder.image.setTag(null);
                    holder.image.setImageDrawable(ctl_type_7_default_drawable);
                } else if (!imagePath.equals(holder.image.getTag())) {
                    // Rebinding the same path skips decoding; the tag is set before loading
                    // starts.
                    holder.image.setTag(imagePath);
                    FileCacheForImage.DecodeBitmap(holder.image, imagePath, new FileCacheForImage.SimpleDownCaCheListener(ctl_type_7_default_drawable));
                }
            }
        }

        /**
         * Adds one extra cell for adding a picture, but never shows more than
         * FORM_PICTURE_MAX_SIZE cells, so paths past that limit are not shown.
         */
        @Override
        public int getItemCount() {
            /*
            让数组数量+1,最多为9
             */
            return Math.min(FORM_PICTURE_MAX_SIZE, ctl_type_7_recycler_data.size() + 1);
        }
    }

    private class OAForm7ItemHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        private OAForm7ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.school_oa_form_item_ctl_type_7_emum_item_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    boolean isAdd = isAdd(position);
                    if (isAdd) {
                        // The outer getLayoutPosition gives this form's row in the form list,
                        // while the plain call gives the cell's position in the grid.
                        mOAFormAdapter.onOAFormSelectPicture(mForm, OAFormHolder7.this.getLayoutPosition());
                    } else {
                        //点击了图片
                        mOAFormAdapter.onOAFormClickPicture(mForm, OAFormHolder7.this.getLayoutPosition(), getLayoutPosition());
                    }
                }
            });
        }
    }
}
