/*
 * Shows a single show in a FuncItem view. The show comes either as a parcelable "data" extra or as
 * a "show_id" from which a reference is built. If the reference has no cached ShowData, the detail
 * is requested from ShowDBImpl and the loading view stays until onResult. ShowDBImpl change events
 * redraw the item when they match this show by id or key. A matching delete closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_show;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_show.fragment.FuncItem;
import garneRio.EduYunClient.plugin.plugin_show.util.JumpUtil;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.bean.show.ShowPic;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ShowDetailActivity extends BaseTitleActivity implements onRequestListener, ShowDBImpl.onShowChangeListener{

    private FuncItem mFuncItem;
    private ShareUtil mShare;
    private ShowDataReference mData;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_detail);
        // initView runs first so update() can fill mFuncItem as soon as the data is read.
        initView();
        Intent intent = getIntent();
        mData = intent.getParcelableExtra("data");
        if(mData == null) {
            long show_id = intent.getLongExtra("show_id",0);
            // A missing or 0 show_id cannot be looked up, so the screen closes at once.
            if(show_id == 0){
                showMessage("show_id 0");
                finish();
                return;
            }
            mData = new ShowDataReference(show_id);
            showLoad();
            ShowDBImpl.requestShowDetail(this,show_id,this);
        }else{
            // update() returns false when the reference has no cached ShowData yet, which leads to
            // a network request.
            if(!update()){
                if(mData.show_id == 0) {
                    showMessage("data show_id 0");
                    finish();
                    return;
                }
                showLoad();
                ShowDBImpl.requestShowDetail(this, mData.show_id, this);
            }
        }
        // The listener is registered only if onCreate did not return early.
        ShowDBImpl.addOnShowChangeListener(this);
        mShare = JumpUtil.getShareUtil(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ShowUtil.updateShows(this);
    }

    @Override
    public void onDestroy() {
        ShowDBImpl.removeOnShowChangeListener(this);
        super.onDestroy();
    }

    private void initView() {
        mFuncItem = findViewById(R.id.show_detial_item);
        mFuncItem.setHeadDrawable(ResourcesUtil.getInstance(this).getDefaultHeadDrawable());
        mFuncItem.setPluginActivity(this);
        mFuncItem.setOnRequestListener(this);
        mFuncItem.setOnClickItemListener(new FuncItem.onClickItemListener() {
            @Override
            public void onClickVideo(ShowDataReference dataRef, int position) {
                // Only the first picture is used as the video source.
                ShowData data = dataRef.getShowData();
                if(data != null){
                    List<ShowPic> pics = ShowPic.getList(data.pics);
                    if(pics != null && pics.size() > 0){
                        ShowPic pic = pics.get(0);
                        if(data.show_id == 0){//没上传成功的，视频采用本地播放方式
                            ShowVideoActivity.playPath(ShowDetailActivity.this, pic.img);
                        }else{
                            ShowVideoActivity.playUrl(ShowDetailActivity.this,pic.img);
                        }
                    }
                }
            }

            @Override
            public void onClickShare(ShowDataReference data, int position) {
                JumpUtil.shareShow(mShare,data);
            }
        });
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("详情");
    }

    @Override
    public void onResult(boolean showAdd, String error) {
        // Ends the loading view started in onCreate; the item itself is redrawn later through the
        // change callbacks.
        dismissLoad();
        if(!TextUtils.isEmpty(error)){
            showMessage(error);
        }
    }

    /**
     * Shows the item and returns true when the reference holds ShowData. Otherwise it returns
     * false and leaves the view as it was.
     */
    private boolean update(){
        ShowData data = mData.getShowData();
        if(data != null) {
            mFuncItem.setVisibility(View.VISIBLE);
            mFuncItem.setData(mData);
            return true;
        }
        return false;
    }

    @Override
    public void showAll() {
        update();
    }

    @Override
    public void showFuncChange(int func_id) {
        update();
    }

    @Override
    public void showChange(long show_id, String show_key) {
        // A match needs a nonzero id equal to this show's, or a non-empty key equal to its
        // show_key, so an unsaved show with id 0 can still match by key.
        if((mData.show_id != 0 && mData.show_id == show_id) || (!TextUtils.isEmpty(show_key) && show_key.equals(mData.show_key))){
            update();
        }
    }

    @Override
    public void showDelete(long show_id, String show_key) {
        // Same matching rule as showChange: a nonzero equal id or a non-empty equal key closes the
        // screen.
        if(mData.show_id != 0 && mData.show_id == show_id){
            showMessage("才艺秀已被删除");
            finish();
        }else if(!TextUtils.isEmpty(show_key) && show_key.equals(mData.show_key)){
            showMessage("才艺秀已被删除");
            finish();
        }
    }
}
