/*
 * Opens the gift or mall web page for a show and shares a show. jumpGift picks the viewer's own
 * gift page or the mall page for sending a gift to the show's owner, launches WebViewActivity and
 * then passes the show id to ShowUtil. The ShareUtil given to shareShow should come from
 * getShareUtil. shareShow stores the show id as the finish callback object, and the listener that
 * getShareUtil installs receives it as a Long and reports the share through
 * ShowUtil.requestAddShare.
 */
package garneRio.EduYunClient.plugin.plugin_show.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.bean.show.ShowPic;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.impl.NetWorkUtilsImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class JumpUtil {
    /**
     * 跳转礼物
     */
    public static void jumpGift(Activity activity, ShowDataReference showDataReference) {
        // A missing reference, a missing show or a show_id of 0 each ends the call without opening
        // anything.
        if (showDataReference == null)
            return;
        ShowData showData = showDataReference.getShowData();
        if (showData == null || showData.show_id == 0)
            return;

        long uid = BaseData.getInstance(activity).uid;

        ActivityWebIntentData webIntentData = new ActivityWebIntentData();
        // Compares the show owner with the logged-in uid. The owner gets their own gift page with
        // a mall button, and anyone else lands on the mall with the owner set as the receiver and
        // a my-orders button.
        if (showData.uid == uid) {
            webIntentData.url = "file:///android_asset/customer/mygift.html?uid=" + uid + "&from_type=6&original_id=" + showData.show_id + "&type=0";
            webIntentData.title = "我的礼物";
            //跳转至商城
            RightOper rightOper = new RightOper();
            rightOper.rightTitle = "商城";
            rightOper.nextTitle = "商城";
            String url = "/mall/productlist.html?uid=" + uid + "&defaultsel=0&type=0";
            rightOper.rightUrl = url;
            rightOper.rightOperType = 1;
            webIntentData.rights.add(rightOper);
        } else {
            //跳转商城
            webIntentData.url = "file:///android_asset/mall/productlist.html?uid=" + uid + "&from_type=6&original_id=" + showData.show_id + "&receive_uids=" + showData.uid + "&receive_names=" + showData.nick_name + "&type=0";
            webIntentData.title = "商城";
            //跳转至我的订单
            RightOper rightOper = new RightOper();
            rightOper.rightTitle = "我的订单";
            rightOper.nextTitle = "我的订单";
            String url = "/mall/orderlist.html?uid=" + uid + "&type=0";
            rightOper.rightUrl = url;
            rightOper.rightOperType = 1;
            webIntentData.rights.add(rightOper);

        }
        WebViewActivity.webActivity(activity, webIntentData);

        // Runs only after the web page has been launched, and only for a valid show id.
        ShowUtil.updateAddShowId(showData.show_id);
    }


    /**
     * 分享
     */
    public static void shareShow(ShareUtil shareUtil, ShowDataReference showDataReference) {
        if (showDataReference == null)
            return;
        ShowData showData = showDataReference.getShowData();
        if (showData == null || showData.show_id == 0)
            return;

        ShareUtil.ShareEntity entity = new ShareUtil.ShareEntity();
        entity.title = "才艺秀";
        entity.content = "分享了" + showData.nick_name + "的才艺秀精彩内容";
        // The share URL is the network interface's share address followed directly by the current
        // uid and then the show id parameter; for uid 42 and show 7 it ends in "42&show_id=7".
        entity.url = NetWorkUtilsImpl.getNetWorkInterface(shareUtil.getContext()).getShareShowUrl() + BaseData.getInstance(shareUtil.getContext()).uid + "&show_id=" + showData.show_id;
        shareUtil.setShare(entity);
        //分享图片：视频取首帧，图片取缩略图
        List<ShowPic> showPics = ShowPic.getList(showData.pics);
        Bitmap bitmap = null;
        if (showPics != null && showPics.size() > 0) {
            ShowPic showPic = showPics.get(0);
            // pic_type 1 loads the first frame of the first picture's video, and 0 loads that
            // picture's thumbnail; any other type, or an empty picture list, leaves bitmap null,
            // which is still passed to setBitmap.
            switch (showData.pic_type) {
                case 1:
                    String url = OSSUtil.getVideoFirstFrameUrl(showPic.img);
                    bitmap = FileCacheForImage.getInstance(shareUtil.getContext()).getBitmap(url);
                    break;
                case 0:
                    bitmap = FileCacheForImage.getInstance(shareUtil.getContext()).getBitmap(showPic.img_thumbnail);
                    break;
            }
        }
        shareUtil.setBitmap(bitmap);
        // show_id is autoboxed to Long, which is what the getShareUtil listener checks with
        // instanceof before it reports the share.
        shareUtil.setFinishCallBack(showData.show_id);
        shareUtil.openShare();
    }

    public static ShareUtil getShareUtil(Activity activity) {
        ShareUtil shareUtil = HostImpl.getHostInterface(activity).getShareUtil(activity);
        shareUtil.setOnFinishListener(new ShareUtil.onFinishListener() {
            @Override
            public void onFinish(Context context, Object callbackObj) {
                // Any callback object that is not a Long is ignored, so nothing is reported for
                // it.
                if (callbackObj instanceof Long) {
                    Long show_id = (Long) callbackObj;
                    ShowUtil.requestAddShare(context, show_id);
                }
            }
        });
        return shareUtil;
    }

}
