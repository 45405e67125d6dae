/*
 * RecyclerView adapter that keeps the given context and list of strings, and creates each row
 * holder by inflating item_classtable_list.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;

public class ClassRoomListAdapter extends RecyclerView.Adapter<ClassRoomListAdapter.ClassRoomViewHolder> {
    private final Context context;
    private List<String> list=new ArrayList<>();

    public ClassRoomListAdapter(Context context, List<String> list) {
        this.context=context;
       this. list = list;
    }

    @Override
    public int getItemCount() {
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull ClassRoomViewHolder holder, int position) {

    }

    @NonNull
    @Override
    public ClassRoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, and passing the parent
        // still lets the layout's root attributes become proper layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_classtable_list, parent, false);
        return new ClassRoomViewHolder(v);
    }


    /**
     * Holds only the row view and keeps no child references.
     */
    class ClassRoomViewHolder extends RecyclerView.ViewHolder{

        public ClassRoomViewHolder(View v) {
            super(v);
        }


    }
}
