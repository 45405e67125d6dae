/*
 * A RecyclerView adapter that keeps the Context and the list of raw ArrayList rows given to its
 * constructor, and builds each row by inflating item_choseclass; the view holder looks up the
 * item_chose_class TextView once, when it is created.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;

public class ChoseClassRoomAdapter extends RecyclerView.Adapter<ChoseClassRoomAdapter.ChoseClassRoomViewHolder> {
    private Context context;
    private List<ArrayList> list = new ArrayList<>();

    /**
     * Replaces the empty list made at the field's declaration with the caller's list reference, so
     * any later change the caller makes to that list is seen here too.
     */
    public ChoseClassRoomAdapter(Context con, List<ArrayList> list) {
        context = con;
        this.list = list;
    }

    @NonNull
    @Override
    public ChoseClassRoomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing false keeps inflate from attaching the row to viewGroup, because RecyclerView
        // adds the view itself.
        ChoseClassRoomViewHolder holder = new ChoseClassRoomViewHolder
                (LayoutInflater.from(viewGroup.getContext()).inflate
                        (R.layout.item_choseclass, viewGroup, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ChoseClassRoomViewHolder holder, int i) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    class ChoseClassRoomViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public ChoseClassRoomViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.item_chose_class);
        }

        public void setDate() {
        }
    }
}
