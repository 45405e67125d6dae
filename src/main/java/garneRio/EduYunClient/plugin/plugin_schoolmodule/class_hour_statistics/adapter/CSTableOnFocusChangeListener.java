/*
 * Uploads a holder's current table through CSUtils when an input loses focus and CSUtils reports
 * that the value for this listener's type code has changed; gaining focus does nothing.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.adapter;

import android.view.View;

import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.CSUtils;

/**
 * 输入框焦点改变监听
 */
public class CSTableOnFocusChangeListener implements View.OnFocusChangeListener {

    private CSTableHolder holder;
    /**
     * Field code, such as 10 to 15 in CSTableHolderOther.
     */
    private int type;
    CSTableOnFocusChangeListener(int type,CSTableHolder holder){
        this.type=type;
        this.holder=holder;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        //失去焦点且数据有改变时上传当前课表
        if(!hasFocus){
            if(holder.table!=null&&CSUtils.isTableValueChange(holder.table,type)){
                CSUtils.csUpload(holder.mContext,type,holder.table,holder);
            }
        }
    }
}
