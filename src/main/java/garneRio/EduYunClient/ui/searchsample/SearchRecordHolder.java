/*
 * Binds one search-history item to a RecyclerView row and forwards a click on the row's main view
 * to the owning SearchSampleActivity, with the row's current layout position.
 */
package garneRio.EduYunClient.ui.searchsample;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class SearchRecordHolder extends RecyclerView.ViewHolder {
    public SearchKeyBean mBean;
    public SearchSampleActivity mActivity;

    public SearchRecordHolder(SearchSampleActivity activity, View itemView) {
        super(itemView);
        mActivity = activity;
        // getMainView runs from this constructor, so an override runs before the subclass's own
        // fields are assigned.
        getMainView().setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // A holder that has not been bound yet has no bean, so its clicks are ignored.
                if(null!=mBean){
                    mActivity.clickSearchRecord(mBean, getLayoutPosition());
                }
            }
        });
    }

    public void setSearchKeyBean(SearchKeyBean bean) {
        mBean = bean;
    }

    public View getMainView() {
        return itemView;
    }
}
