/*
 * Builds a pressed/unpressed StateListDrawable for a module icon from two downloaded images, and
 * provides built-in fallback icons by module id. createSelector resets the completion flags and
 * context fields, and shows a local icon when either URL is empty. Otherwise it starts two
 * downloads whose callbacks each add one state to the same selector. The listener gets the
 * selector only after both downloads complete; until then, or if either fails, the view shows the
 * local icon from setLocalBitmap. setStudentLocalImg is a separate static mapping for student
 * module icons.
 */
package garneRio.EduYunClient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class StateListDrawableUtil {
    /**
     * Set by createSelector and read by setLocalBitmap for the identity check, so setLocalBitmap
     * relies on createSelector having run on this instance first.
     */
    private Context mContext;

    public void createSelector(final Context context, final ModuleEntity module, final ImageView iv, final OnStateListAbleListener listener) {
        final StateListDrawable selector = new StateListDrawable();
        imageView = iv;
        // The flags and fields belong to the instance and are reset on each call, so one instance
        // handles one createSelector at a time.
        isCompleted = false;
        isDownCompleted = false;
        mContext = context;
        // A selector needs both URLs. If either is empty, only the local icon is set and the
        // listener is never called.
        if (StringFormatUtil.isStringEmpty(module.module_icon_url) || StringFormatUtil.isStringEmpty(module.module_icon_down_url))//使用本地图片
            setLocalBitmap(module, iv);
        else {
            //未按下的状态
            FileCacheForImage.DownloadImage(module.module_icon_url, iv, new FileCacheForImage.ImageCacheListener() {
                @Override
                public void onStarted(View view, String url) {
                    // The local icon is shown while the download runs and stays if it fails. Both
                    // downloads target the same view, so either one may set it.
                    setLocalBitmap(module, (ImageView) view);
                }

                @Override
                public void onFailed(View view, String url) {
                    setLocalBitmap(module, (ImageView) view);
                }

                @Override
                public void onCompleted(View view, Bitmap loadedImage, String imagePath, String url) {
                    // Completion order does not matter. Whichever download finishes second sees
                    // both flags true and hands over the selector; for example, if the pressed
                    // image finishes first and the unpressed second, setSelector is called from
                    // this callback.
                    isCompleted = true;
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), loadedImage);
                    // A negative attribute id means "not pressed", so this drawable is shown
                    // whenever the view is not pressed.
                    selector.addState(new int[]{-android.R.attr.state_pressed}, drawable);
                    if (isCompleted && isDownCompleted) {
                        listener.setSelector(selector, iv);
                    }
                }
            });

            //按下的状态
            FileCacheForImage.DownloadImage(module.module_icon_down_url, iv, new FileCacheForImage.ImageCacheListener() {
                @Override
                public void onStarted(View view, String url) {
                    setLocalBitmap(module, (ImageView) view);
                }

                @Override
                public void onFailed(View view, String url) {
                    setLocalBitmap(module, (ImageView) view);
                }

                @Override
                public void onCompleted(View view, Bitmap loadedImage, String imagePath, String url) {
                    isDownCompleted = true;
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), loadedImage);
                    // This state matches only while the view is pressed. StateListDrawable uses
                    // the first matching state, and the two specs here never both match, so the
                    // order they are added in does not matter.
                    selector.addState(new int[]{android.R.attr.state_pressed}, drawable);
                    if (isCompleted && isDownCompleted) {
                        listener.setSelector(selector, iv);
                    }
                }
            });
        }
    }

    /**
     * 网络图片未返回或不可用时显示本地图片
     */
    private void setLocalBitmap(ModuleEntity ml, ImageView iv) {
        // Module ids 23 and 31 share one icon, ids 1 and 26 depend on the identity check, and any
        // id not listed leaves the view's image unchanged.
        switch (ml.module_id) {
            case 1:
                //家校通讯
                if (BaseData.getInstance(mContext).getIdentity().isShanxi())
                    iv.setImageResource(R.drawable.home_icon_homeschoolcommunication);
                else
                    iv.setImageResource(R.drawable.selector_home_btn_schoolhome);
                break;
            case 2:
                //校内通知
                iv.setImageResource(R.drawable.selector_home_btn_schoolnotice);
                break;
            case 3:
                //校内短信
                iv.setImageResource(R.drawable.selector_home_btn_schooltext);
                break;
            case 4:
                //课程短信
                iv.setImageResource(R.drawable.selector_home_btn_coursetext);
                break;
            case 5:
                //在线教学
                iv.setImageResource(R.drawable.selector_home_btn_onlineteach);
                break;
            case 6:
                iv.setImageResource(R.drawable.selector_home_btn_growfooter);
                break;
            case 7:
                iv.setImageResource(R.drawable.selector_home_btn_safelocation);
                break;
            case 8:
                //同步课堂
                iv.setImageResource(R.drawable.selector_home_btn_synchronousclassroom);
                break;
            case 9:
                //练习册
                iv.setImageResource(R.drawable.selector_home_btn_daypractice);
                break;
            case 10:
                //快捷考勤
                iv.setImageResource(R.drawable.selector_home_btn_handlyattendence);
                break;
            case 11:
                //作业
                iv.setImageResource(R.drawable.selector_home_btn_homework);
                break;
            case 12:
                iv.setImageResource(R.drawable.selector_home_btn_hometeaching);
                break;
            case 13:
                //每日考勤
                iv.setImageResource(R.drawable.selector_home_btn_dailyattendence);
                break;
            case 14:
                //课程安排
                iv.setImageResource(R.drawable.selector_home_btn_schedule);
                break;
            case 15:
                //教育资讯
                iv.setImageResource(R.drawable.selector_home_btn_educationnews);
                break;
            case 16:
                //商城
                iv.setImageResource(R.drawable.selector_home_btn_mall);
                break;
            case 17:
                //相册
                iv.setImageResource(R.drawable.selector_home_btn_gallery);
                break;
            case 23:
                iv.setImageResource(R.drawable.selector_home_btn_board);
                break;
            case 26:
                //益智乐园
                if (BaseData.getInstance(mContext).getIdentity().isShanxi())
                    iv.setImageResource(R.drawable.home_icon_puzzleparadise);
                else
                    iv.setImageResource(R.drawable.selector_yizhileyuan);
                break;
            case 31:
                iv.setImageResource(R.drawable.selector_home_btn_board);
                break;
            case 34:
                //影视教育
                iv.setImageResource(R.drawable.home_icon_filmandtveducation);
                break;
            case 35:
                //安全教育
                iv.setImageResource(R.drawable.home_icon_safetyeducation);
                break;
            case 0://更多
                iv.setImageResource(R.drawable.selector_home_btn_more);
                break;
        }
    }

    /**
     * Static and independent of the instance fields. It uses a separate student icon set, and ids
     * not listed leave the image unchanged.
     */
    public static void setStudentLocalImg(int moduleId, ImageView iv) {
        switch (moduleId) {
            case 2:
                //通知
                iv.setImageResource(R.drawable.stu_notice);
                break;
            case 3:
                //考勤
                iv.setImageResource(R.drawable.stu_attendence);
                break;
            case 11:
                //作业
                iv.setImageResource(R.drawable.stu_homework);
                break;
            case 9:
                //练习册
                iv.setImageResource(R.drawable.stu_practise);
                break;
            case 8:
                //同步课堂
                iv.setImageResource(R.drawable.stu_syn_class);
                break;
            case 18:
                //考试成绩
                iv.setImageResource(R.drawable.stu_examscore);
                break;
            case 19:
                //活动
                iv.setImageResource(R.drawable.stu_activity);
                break;
            case 20:
                //习作
                iv.setImageResource(R.drawable.stu_writing);
                break;
            case 21:
                //成语
                iv.setImageResource(R.drawable.stu_idiom);
                break;
            case 22:
                //字典
                iv.setImageResource(R.drawable.stu_dictionary);
                break;
        }
    }

    /**
     * 样式集合回调接口
     */
    public interface OnStateListAbleListener {
        /**
         * Called from whichever download callback finds both flags set, with the selector and the
         * ImageView given to createSelector.
         */
        void setSelector(StateListDrawable states, View view);
    }

    /**
     * Set by the unpressed and pressed download callbacks respectively, and false until those
     * callbacks run.
     */
    boolean isCompleted;
    boolean isDownCompleted;
    ImageView imageView;
}
