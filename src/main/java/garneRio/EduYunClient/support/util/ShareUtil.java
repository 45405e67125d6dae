/*
 * Share helper whose factory build returns a ShareImpl bound to the given activity, typed as this
 * class. The fluent setters store an app-share listener, a finish listener and an untyped finish
 * callback in protected fields and return this, so a caller can chain configuration before
 * invoking a share method. The two nested interfaces are the callbacks a caller supplies: one
 * method per in-app share target, and one completion call that receives a context and a callback
 * object.
 */
package garneRio.EduYunClient.support.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import garneRio.EduYunClient.share.ShareImpl;

public class ShareUtil {

    protected Activity mActivity;
    protected onAppShareListener listener;
    protected onFinishListener finishListener;
    protected Object mFinishCallBack;

    public static ShareUtil build(Activity activity){
        return new ShareImpl(activity);
    }

    public ShareUtil(Activity _mActivity){
        mActivity = _mActivity;
    }

    /**
     * Returns the activity given at construction, typed as a plain Context.
     */
    public Context getContext(){
        return mActivity;
    }

    public ShareUtil setAppShareListener(onAppShareListener _listener){
        this.listener = _listener;
        return this;
    }

    public ShareUtil setOnFinishListener(onFinishListener _finishListener){
        this.finishListener = _finishListener;
        return this;
    }

    public ShareUtil setFinishCallBack(Object mFinishCallBack) {
        this.mFinishCallBack = mFinishCallBack;
        return this;
    }

    public void shareWechat(){

    }

    public void shareWXcircle(){

    }

    public void shareQQ(){

    }

    public void shareQQZone(){

    }

    public void shareSina(){

    }

    public void openShare(){

    }

    public Bitmap getShareBitmap() {
        return null;
    }

    public static class ShareEntity{
        public String title;
        public String url;
        public String content;
    }

    public ShareUtil setShare(ShareEntity shareEntity){
        return this;
    }

    public ShareUtil setBitmap(Bitmap bitmap){
        return this;
    }

    public void openAppShare(Object tag){

    }

    public interface onAppShareListener{
        void shareFriend(Object tag);
        void shareClass(Object tag);
        void shareGrowth(Object tag);
    }

    public interface onFinishListener{
        void onFinish(Context context, Object callBack);
    }
}
