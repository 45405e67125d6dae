/*
 * Wraps a bottom operation dialog from the host with three entries, forward, save image and a red
 * delete, and passes each tap by index to the onClick callback. show() then hides entries for the
 * post at hand: save for video posts, and delete every time.
 */
package garneRio.EduYunClient.plugin.plugin_growth.someone;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;

class GrowthSomeoneDetailDialog implements OperateDialog.OnOperateListener{
    private OperateDialog dialog;
    private onClick listener;

    GrowthSomeoneDetailDialog(Activity activity,onClick listener){
        SpannableString deleteSpan=new SpannableString("删除");
        // The span covers the whole label, so all of "删除" is drawn red.
        deleteSpan.setSpan(new ForegroundColorSpan(Color.RED),0,deleteSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog= HostImpl.getHostInterface(activity).getBottomOperateDialog(activity,new CharSequence[]{"转发","保存图片",deleteSpan});
        this.listener=listener;
        dialog.setOnClickListener(this);
    }

    /**
     * Visibility is set again after every show because one dialog is reused across posts. Index 1
     * must be shown again after a video post has hidden it.
     */
    public void show(Activity activity,GrowthSomeoneDetailObject entity) {
        dialog.show(activity);
        if (entity.growthData.grow_up_type == 1) {//视频内容不能保存图片
            dialog.setVisibility(1,View.GONE);
        }else{
            dialog.setVisibility(1,View.VISIBLE);
        }
        dialog.setVisibility(2,View.GONE);//隐藏删除按钮
    }

    @Override
    public void OnClick(int position) {
        if (listener!=null){
            switch (position){
                case 0:
                    listener.forward();
                    break;
                case 1:
                    listener.save();
                    break;
                case 2:
                    listener.delete();
                    break;
            }
        }
    }

    public interface onClick{
        void forward();
        void save();
        void delete();
    }
}
