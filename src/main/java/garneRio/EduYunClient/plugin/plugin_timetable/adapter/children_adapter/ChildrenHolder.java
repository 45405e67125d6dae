/*
 * Holds one row of the child picker, with its avatar view, its name view and the child bound to
 * it, and moves the adapter's shared selection when the row is tapped. A tap stores the row's
 * child as the adapter's selection and asks every row to rebind with the select payload, so each
 * one runs updateSelect. It then reports the new child to the adapter's listener.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.adapter.children_adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.view.CircleImageView;

public class ChildrenHolder<T extends ChildrenRadiobuttonChild>extends RecyclerView.ViewHolder{
    CircleImageView head;
    TextView name;
    /**
     * Set by the adapter on each full bind. It stays null until the first bind, and while it is
     * null both the click handler and updateSelect do nothing.
     */
    T mChildItem;
    private ChildrenRadiobuttonAdapter<T> mAdapter;

    ChildrenHolder(ChildrenRadiobuttonAdapter<T> adapter, View view) {
        super(view);
        mAdapter = adapter;
        head = view.findViewById(R.id.child_item_header);
        name = view.findViewById(R.id.child_item_name);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止重复点击
                if (mChildItem == null || mChildItem.equals(mAdapter.mSelectChild)) {
                    return;
                }
                // The selection must be stored before the refresh, because each rebound row
                // compares its own child against this field.
                mAdapter.mSelectChild = mChildItem;
                //刷新列表
                mAdapter.notifyItemRangeChanged(0,mAdapter.getItemCount(), ChildrenRadiobuttonAdapter.ADAPTER_UPDATE_SELECT);
                if(mAdapter.mChildListener != null){
                    mAdapter.mChildListener.onChildrenRadiobutton(mAdapter.mSelectChild);
                }
            }
        });
    }

    //选中状态
    void updateSelect(){
        if(mChildItem != null){
            // Equality here follows the child type's equals, so for MoveChild a row counts as
            // selected when its student_uid matches the selection.
            if(mChildItem.equals(mAdapter.mSelectChild)){
                head.setBorderWidth(mAdapter.mBorderW);
                name.setSelected(true);
            }else{
                head.setBorderWidth(0);
                name.setSelected(false);
            }
        }
    }
}
