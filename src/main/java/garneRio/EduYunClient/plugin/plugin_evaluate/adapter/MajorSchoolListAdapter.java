/*
 * Lists schools ordered by rank rather than by list order. For row i it searches the list for the
 * school whose rank is i + 1 and binds that school's name and tags. Ranks 1 to 3 are drawn as
 * medal images and higher ranks as a number. Each row hosts a horizontal RecyclerView whose
 * SchoolTypeAdapter shows the ats tags of the chosen school, read through the outer list by index.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorDetailSchoolListResult;

public class MajorSchoolListAdapter extends RecyclerView.Adapter<MajorSchoolListAdapter.MajorSchoolListViewHolder> {
    /**
     * Used by SchoolTypeAdapter to resolve the tag colour and background.
     */
    private final Context context;
    private final List<MajorDetailSchoolListResult.MajorSchool> list;

    public MajorSchoolListAdapter(Context context, List<MajorDetailSchoolListResult.MajorSchool> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MajorSchoolListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MajorSchoolListViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_majorlist_school, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MajorSchoolListViewHolder viewHolder, int i) {

        // Falls back to index i when no school has rank i + 1, so such a row shows the
        // school at that index.
        int reList = i;
        // stays 0 when no school has the rank of this position
        int rank = 0;
        // A linear search runs on every bind, so binding all n rows costs O(n²) comparisons.
        // Example: with list ranks [3, 1, 2], row 0 looks for rank 1 and finds it at j = 1, so
        // that school is shown first.
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).rank == i + 1) {
                reList = j;
                rank = i + 1;
                viewHolder.tv_num.setText("" + list.get(j).rank);
                break;
            }
        }
        // Ranks 1 to 3 get a medal image and an unranked row (rank 0) also lands here with no
        // image set. Ranks 1 to 3 each set the image, so only an unranked recycled view
        // may keep an older image.
        if (rank < 4) {
            viewHolder.iv_no.setVisibility(View.VISIBLE);
            viewHolder.tv_num.setVisibility(View.INVISIBLE);
            switch (rank){
                case 1:
                    viewHolder.iv_no.setImageResource(R.drawable.one);
                    break;
                case 2:
                    viewHolder.iv_no.setImageResource(R.drawable.two);
                    break;
                case 3:
                    viewHolder.iv_no.setImageResource(R.drawable.three);
                    break;
            }
        } else {
            // Rank 4 and above hide the image and show the number; GONE removes the image from the
            // layout, unlike the INVISIBLE used for the number above.
            viewHolder.iv_no.setVisibility(View.GONE);
            viewHolder.tv_num.setVisibility(View.VISIBLE);
            viewHolder.tv_num.setText("" + rank);
        }
        viewHolder.school_name.setText(list.get(reList).name);
        // A new layout manager and tag adapter are created on every bind, so a recycled row's
        // inner list always shows the current school's tags.
        viewHolder.school_type.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        SchoolTypeAdapter typeAdapter = new SchoolTypeAdapter(reList);
        viewHolder.school_type.setAdapter(typeAdapter);


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MajorSchoolListViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_no;
        RecyclerView school_type;
        TextView tv_num, school_name;

        public MajorSchoolListViewHolder(View view) {
            super(view);
            iv_no = view.findViewById(R.id.iv_no);
            tv_num = view.findViewById(R.id.tv_num);
            school_name = view.findViewById(R.id.school_name);
            school_type = view.findViewById(R.id.school_type);
        }
    }

    /**
     * Shows one tag per entry of ats for the school at index num of the outer list; num is an
     * index into list, not a rank.
     */
    class SchoolTypeAdapter extends RecyclerView.Adapter<SchoolTypeAdapter.SchoolTypeViewHolder> {
        private int num;

        SchoolTypeAdapter(int num) {
            this.num = num;
        }

        @NonNull
        @Override
        public SchoolTypeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            return new SchoolTypeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_college_news, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SchoolTypeViewHolder viewHolder, int i) {
            // Colour and background are set on each bind so every tag chip looks the same
            // regardless of recycling.
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.blue_school_type));
            viewHolder.textView.setBackground(context.getResources().getDrawable(R.drawable.college_blue_round_stroke));
            viewHolder.textView.setText(list.get(num).ats.get(i).name);
        }

        @Override
        public int getItemCount() {
            // A school with zero tags gives an empty inner row.
            return list.get(num).ats.size();
        }

        class SchoolTypeViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public SchoolTypeViewHolder(View view) {
                super(view);
                textView = view.findViewById(R.id.item_school_news);
            }
        }

    }

}
