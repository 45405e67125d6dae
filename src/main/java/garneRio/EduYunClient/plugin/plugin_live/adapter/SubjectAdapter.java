/*
 * Supplies a RecyclerView with a fixed count of ten rows, each inflated from item_subject with its
 * subject_tv view looked up in the holder; binding leaves the rows as inflated.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garneRio.EduYunClient.R;

public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;

    public SubjectAdapter(Context context){
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public SubjectAdapter.SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the row is not attached here; the RecyclerView attaches it
        // later.
        View subjectView = mInflater.inflate(R.layout.item_subject, null);
        return new SubjectViewHolder(subjectView);
    }

    @Override
    public void onBindViewHolder(SubjectViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 10;
    }

    public class SubjectViewHolder extends RecyclerView.ViewHolder {
        private TextView mSubject_tv;
        public SubjectViewHolder(View itemView) {
            super(itemView);
            // The TextView is found once per holder so later binds can reuse it without another
            // lookup.
            mSubject_tv = (TextView) itemView.findViewById(R.id.subject_tv);
        }
    }
}
