/*
 * Shows a list of majors, each row with its name and numeric id, and opens the major details
 * screen when a row is tapped. The parent and secondary ids given at construction are the same for
 * every row. They travel in the intent together with the tapped major's id and name.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.MarjorDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorLibResult;

public class MajorLibraryAdapter extends RecyclerView.Adapter<MajorLibraryAdapter.ViewHolder> {
   private List<MajorLibResult.MajorLib> majorList;
   /**
    * Held as an Activity because the row click starts the next screen from it.
    */
   private Activity context;
   private final int major_p_id;
   private final int major_s_id;

   @NonNull
   @Override
   public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
      View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_major_library_group,viewGroup,false);
      return new ViewHolder(view);
   }

   @Override
   public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
      final MajorLibResult.MajorLib majorDetail=majorList.get(i);
      viewHolder.tv_marjor_name.setText(majorDetail.name);
      // The id is shown as plain decimal text, e.g. an id of 80101 reads "80101".
      String major_id=String.valueOf(majorDetail.id);
      viewHolder.major_num.setText(major_id);
      viewHolder.rl_marjor.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Extras use the keys marjor_id, marjor_name, major_p_id and major_s_id, and the id is
            // narrowed to int; the receiving screen must read the same keys and types.
            Intent intent = new Intent(context,MarjorDetailsActivity.class);
            intent.putExtra("marjor_id",(int) majorDetail.id);
            intent.putExtra("marjor_name",majorDetail.name);
            intent.putExtra("major_p_id", major_p_id);
            intent.putExtra("major_s_id", major_s_id);
            context.startActivity(intent);
         }
      });
   }

   @Override
   public int getItemCount() {
      return majorList.size();
   }

   public MajorLibraryAdapter(Activity context, List<MajorLibResult.MajorLib> majorList, int major_p_id, int major_s_id) {

      this.majorList = majorList;
      this.context = context;
      this.major_p_id = major_p_id;
      this.major_s_id = major_s_id;
   }

   /**
    * Caches the name, id and clickable container views found in the inflated row.
    */
   static class ViewHolder extends RecyclerView.ViewHolder {
      TextView tv_marjor_name,major_num;
      RelativeLayout rl_marjor;
      public ViewHolder(View view) {
         super(view);
         tv_marjor_name = view.findViewById(R.id.tv_marjor_name);
         major_num = view.findViewById(R.id.major_num);
         rl_marjor = view.findViewById(R.id.rl_marjor);
      }
   }
}
