/*
 * Binds each SchoolLib to a row with a logo, a name and a horizontal nested RecyclerView of tags.
 * On every bind the tag list gets a fresh LinearLayoutManager and a fresh TagAdapter for that
 * school, and the row gets a listener that opens CollegeDetailsActivity. The whole SchoolLib
 * travels as the "college" extra, so the details screen needs no further lookup by id. TagAdapter
 * reads mContext from the outer adapter for its fixed colours.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.CollegeDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolListResult;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 院校库列表：校徽、校名，以及类型、层次和院校属性标签（属性按服务端给的 RGB 着色）。
 * 点击一行进入 CollegeDetailsActivity（extra "college"）。
 */
public class CollegeListAdapter extends RecyclerView.Adapter<CollegeListAdapter.CollegeViewHolder> {

    /**
     * Used for inflation, theme colours, the image placeholder and starting the details screen.
     */
    private final Context mContext;
    private final List<SchoolListResult.SchoolLib> mList;

    public CollegeListAdapter(Context context, List<SchoolListResult.SchoolLib> list) {
        mContext = context;
        mList = list;
    }

    @NonNull
    @Override
    public CollegeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CollegeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_college_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CollegeViewHolder holder, int position) {
        // Final so the click listener opens the school this row was bound with, not a later one
        // after recycling.
        final SchoolListResult.SchoolLib schoolLib = mList.get(position);
        holder.tv_name.setText(schoolLib.name);
        FileCacheForImage.DisplayImage(schoolLib.img, holder.iv_logo, FileCacheForImage.Options.getDefaultPictureListener(mContext));
        // Replaced on every bind, so a recycled row never shows the tags of its previous school.
        holder.rv_tags.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        holder.rv_tags.setAdapter(new TagAdapter(schoolLib));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CollegeDetailsActivity.class);
                // The object itself is passed, so putExtra needs SchoolLib to be Serializable or
                // Parcelable.
                intent.putExtra("college", schoolLib);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ListUtil.isEmpty(mList) ? 0 : mList.size();
    }

    static class CollegeViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_logo;
        TextView tv_name;
        RecyclerView rv_tags;

        CollegeViewHolder(View view) {
            super(view);
            iv_logo = view.findViewById(R.id.iv_logo);
            tv_name = view.findViewById(R.id.tv_name);
            rv_tags = view.findViewById(R.id.rv_tags);
        }
    }

    /**
     * 位置 0 为类型，1 为层次，之后为 ats；空的类型/层次不显示。
     */
    private class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
        private final SchoolListResult.SchoolLib schoolLib;

        TagAdapter(SchoolListResult.SchoolLib schoolLib) {
            this.schoolLib = schoolLib;
        }

        @NonNull
        @Override
        public TagViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new TagViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_college_news, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
            if (position == 0) {
                bindTag(holder, schoolLib.type_name, mContext.getResources().getColor(R.color.orange));
            } else if (position == 1) {
                bindTag(holder, schoolLib.level_name, mContext.getResources().getColor(R.color.app_label_color_green));
            } else {
                // Positions from 2 on map to ats by subtracting the two fixed slots. For example,
                // with 3 attributes the positions 2, 3 and 4 read ats[0], ats[1] and ats[2].
                SchoolListResult.Attribute attribute = schoolLib.ats.get(position - 2);
                // Color.rgb takes each channel as 0 to 255; R=255, G=0, B=0 gives red text and a
                // red border.
                bindTag(holder, attribute.name, Color.rgb(attribute.R, attribute.G, attribute.B));
            }
        }

        private void bindTag(TagViewHolder holder, String text, int color) {
            // Set on every bind because tag holders are recycled. An empty type or level is hidden
            // but still takes its position.
            holder.textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            holder.textView.setText(text);
            holder.textView.setTextColor(color);
            GradientDrawable drawable = new GradientDrawable();
            // A 2dp corner radius turned into pixels; at density 3 it is 6px.
            drawable.setCornerRadius(holder.textView.getResources().getDisplayMetrics().density * 2);
            // The stroke width is 1 pixel, not scaled by density.
            drawable.setStroke(1, color);
            holder.textView.setBackground(drawable);
        }

        @Override
        public int getItemCount() {
            // The type and level slots are always counted, and null ats counts as zero attributes,
            // so the count is at least 2.
            return (schoolLib.ats == null ? 0 : schoolLib.ats.size()) + 2;
        }

        class TagViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            TagViewHolder(View view) {
                super(view);
                textView = view.findViewById(R.id.item_school_news);
            }
        }
    }
}
