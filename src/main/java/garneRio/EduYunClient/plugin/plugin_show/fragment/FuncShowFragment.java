/*
 * Shows the list of show entries for one function id in the inherited ListView, with each row
 * drawn by a FuncItem view. The base class calls attachView when the view is attached to the
 * window and then onRefresh, which binds the adapter and switches the empty-text view.
 * Pull-to-refresh reaches startRequest and startLoadmore, which ask ShowUtil for the first page or
 * for the page after the last loaded show id. The adapter reads rows lazily from
 * ShowDBImpl.funcShowDatas keyed by func_id and caches them in the shared showDatas field, which
 * the base class clears whenever func_id changes.
 */
package garneRio.EduYunClient.plugin.plugin_show.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import garneRio.EduYunClient.plugin.plugin_show.util.JumpUtil;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.plugin.plugin_show.video.ShowVideoListActivity;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.util.ResourcesUtil;

/**
 * 功能列表
 */
public class FuncShowFragment extends ShowFragment {

    /**
     * Created on the first refresh and reused afterwards; detachView clears the ListView's
     * adapter, so onRefresh binds this same instance again.
     */
    private ShowAdapter mAdapter = null;
    /**
     * Default head image, handed to every FuncItem created after the first attach.
     */
    private Drawable mDrawable = null;
    public FuncShowFragment(Context context) {
        super(context);
    }

    public FuncShowFragment(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FuncShowFragment(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FuncShowFragment(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void attachView() {
        super.attachView();
        // Loaded once; later attach cycles reuse the drawable held here.
        if(mDrawable == null){
            mDrawable = ResourcesUtil.getInstance(mActivity).getDefaultHeadDrawable();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        if(mAdapter == null){
            mAdapter = new ShowAdapter();
        }
        // Restores the adapter that detachView removed, so a view that was detached and attached
        // again shows rows again.
        if(listView.getAdapter() == null){
            listView.setAdapter(mAdapter);
        }

        // getCount also fills showDatas from the shared cache, so this check is what first loads
        // the data for the current func_id.
        if(mAdapter.getCount() == 0){
            nodate.setVisibility(VISIBLE);
        }else{
            nodate.setVisibility(GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void startRequest() {
        super.startRequest();
        // 0L requests the first page.
        ShowUtil.requestFuncShowList(mActivity,func_id, 0L);
    }

    @Override
    public void startLoadmore() {
        super.startLoadmore();
        // Passes the id of the last loaded show so the next page continues after it.
        ShowUtil.requestFuncShowList(mActivity,func_id, ShowUtil.getLastShowId(showDatas));
    }

    private class ShowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list means nothing has been looked up for this func_id yet; an invalid id or
            // a missing cache entry gives 0 rows and leaves showDatas null, so the lookup is
            // retried on the next call.
            if (showDatas == null) {
                if (func_id == INVALID_FUNC_ID) {
                    return 0;
                }
                if (ShowDBImpl.funcShowDatas != null) {
                    showDatas = ShowDBImpl.funcShowDatas.get(func_id, null);
                }
                if (showDatas == null) {
                    return 0;
                }
            }
            return showDatas.size();
        }

        @Override
        public ShowDataReference getItem(int position) {
            return showDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FuncItem item;
            // Listeners and the drawable are set only when a row view is first created; recycled
            // views keep them, and only the data is bound again below.
            if (convertView == null) {
                item = new FuncItem(mActivity);
                item.setHeadDrawable(mDrawable);
                item.setPluginActivity(showActivity);
                item.setOnRequestListener(FuncShowFragment.this);
                item.setOnClickItemListener(new FuncItem.onClickItemListener() {
                    @Override
                    public void onClickVideo(ShowDataReference show, int position) {
                        ShowVideoListActivity.showVideoList(mActivity,func_id,position);
                    }

                    @Override
                    public void onClickShare(ShowDataReference show, int position) {
                        JumpUtil.shareShow(showActivity.mShare,show);
                    }
                });
                convertView = item;
            } else {
                item = (FuncItem) convertView;
            }
            item.setData(getItem(position), position);
            return convertView;
        }
    }
}
