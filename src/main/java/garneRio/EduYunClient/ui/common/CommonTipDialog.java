/*
 * One-time overlay tip that dims the screen and places a hint image next to a target view. Whether
 * a tip has been shown is stored as a boolean in SharedPreferences under a per-screen key.
 * checkTip is the usual entry point: it can wait TIP_DELAY_TIME milliseconds on the main thread,
 * skips finishing activities, and shows the dialog only if the key is not yet recorded. show(View)
 * records the key as soon as the dialog appears. A posted task then sizes and positions the image
 * from the target's screen location and the ratios in CommonTipParam.
 */
package garneRio.EduYunClient.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.ScreenlUtil;

public class CommonTipDialog extends AlertDialog {
    /**
     * Delay in milliseconds before a delayed checkTip shows the tip.
     */
    public static final int TIP_DELAY_TIME = 100;
    /**
     * Set once the image has been positioned, so later show calls on the same instance keep the
     * first layout.
     */
    private boolean initPos = false;
    private ImageView imageView;
    private String tipKey;
    private CommonTipParam param;

    private CommonTipDialog(@NonNull Context context, String tipKey,CommonTipParam param) {
        super(context);
        this.tipKey = tipKey;
        this.param = param;
    }

    public static String getTipKey(Activity activity){
        return getTipKey(activity,0);
    }
    public static String getTipKey(Activity activity,int index){//支持每个页面显示多个提示
        // The key is the activity class name plus a four-digit zero-padded index; index 3 gives
        // the class name followed by "-0003", so one screen can hold several independent tips.
        return String.format(Locale.getDefault(),"%s-%04d",activity.getClass().getName(),index);
    }

    public static boolean hasShowTip(Context context,String key){
        // An empty key counts as already shown, so neither showTip nor show displays a tip that
        // could not be recorded.
        if(TextUtils.isEmpty(key)){//无key视同以显示
            return true;
        }
        SharedPreferences sharedPreferences = getSp(context);
        // Keys never written default to false, meaning not yet shown.
        return sharedPreferences.getBoolean(key,false);
    }

    /**
     * 记录已显示提示
     */
    private static SharedPreferences getSp(Context context){
        return context.getSharedPreferences("EduYunClientApp",Context.MODE_PRIVATE);
    }

    public static void checkTip(final Context context,final String tipKey, final CommonTipParam param,final View view){
        checkTip(context, tipKey, param, view,true);
    }

    /**
     * A null target view ends the call. With delay true, the check runs TIP_DELAY_TIME ms later on
     * the main looper and is dropped if the context is an Activity that is finishing by then;
     * other contexts always go ahead.
     */
    public static void checkTip(final Context context,final String tipKey, final CommonTipParam param,final View dstView,boolean delay){
        if(dstView==null)
            return;
        if(delay)
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!(context instanceof Activity) || !((Activity)context).isFinishing()) {//activity已finish则不显示
                        showTip(context, tipKey, param, dstView);
                    }
                }
            },TIP_DELAY_TIME);
        else
            showTip(context,tipKey,param,dstView);
    }

    private static void showTip(Context context, String tipKey, CommonTipParam param,View view){
        if(hasShowTip(context,tipKey))
            return;//已显示不显示
        CommonTipDialog tipDialog = newInstance(context,tipKey,param);
        tipDialog.show(view);
    }

    public static CommonTipDialog newInstance(Context context, String tipKey,CommonTipParam param){
        // An empty key or null param is rejected by throwing Error rather than an Exception.
        if(TextUtils.isEmpty(tipKey) || param==null)
            throw new Error("param error");
        return new CommonTipDialog(context,tipKey,param);
    }

    /**
     * 记录已显示提示
     */
    private void setTipHasShow(){
        SharedPreferences sharedPreferences = getSp(getContext());
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(tipKey,true);
        // apply() updates the in-memory preferences at once, so hasShowTip reads the key as shown
        // straight away.
        edit.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window!=null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);

            // Full-screen, transparent window with dimming behind. From KitKat on it also draws
            // under a translucent status bar, so the window starts at the top of the screen.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(0));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        setContentView(R.layout.view_common_tip_dialog);
        // Tapping anywhere on the root layout dismisses the tip.
        findViewById(R.id.common_tip_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        imageView = (ImageView) findViewById(R.id.common_center_tip_image);
        imageView.setImageResource(param.resId);
    }

    public void show(View view) {
        // Checked again here because show can also be called directly on an instance from
        // newInstance.
        if(hasShowTip(view.getContext(),tipKey))
            return;//已显示则不显示
        super.show();
        // Recorded when displayed, so the tip counts as shown even if the user dismisses it at
        // once.
        setTipHasShow();
        if(initPos)
            return;
        //获取坐标
        final int[] location =new int[2];
        // The target's screen position and width are captured now, before the posted task runs.
        view.getLocationOnScreen(location);
        //获取宽度
        final int viewWidth = view.getWidth();

        // Deferred to a later message on this thread so the image size is read after show()
        // returns; initPos is checked again because a second show may have posted another task.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if(initPos)
                    return;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();

                int x_adjust = 0;
                // Below KitKat the status bar is not translucent, so the window starts under it
                // and the bar's height is subtracted from the screen y coordinate.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                    x_adjust = ScreenlUtil.getStatusBarHeight(getContext());
                }

                //计算提示图片的缩放比例；
                float miniSize = param.tip_size/param.size;
                float locMini = param.tip_pos/param.size;//提示点在缩放空间位置系数
                float scale = 1;
                if(param.scale){
                    scale = viewWidth/(miniSize*imageView.getWidth());
                }
                float timesWidth = imageView.getWidth()*scale;
                // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel.
                params.width = (int) (timesWidth+0.5f);
                float marginStart = timesWidth*locMini-viewWidth/2.0f;
                int tip_margin = (int) (marginStart+0.5f);
                params.height = (int) (imageView.getHeight()*scale+0.5f);

                params.topMargin = location[1]-x_adjust-tip_margin;
                // With start_end the image is placed from the left at the target's x plus
                // tip_margin. Otherwise it is aligned to the parent's end, and its right margin is
                // the gap from the target's right edge to the screen edge minus tip_margin.
                if(param.start_end) {
                    params.leftMargin = location[0] + tip_margin;
                }else {//尾端
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    params.rightMargin = ScreenlUtil.getScreenWidth(getContext())-viewWidth-location[0]-tip_margin;
                }

                imageView.setLayoutParams(params);
                initPos = true;
            }
        });

    }

    /**
     * Layout inputs for one tip: size, tip_size and tip_pos share one unit, so only their ratios
     * matter; resId is the image to show.
     */
    public static final class CommonTipParam{
        public boolean start_end = false;//开始结束
        public boolean scale = true;//是否强制缩放
        public int resId;//提示图片
        public float size;//提示图片适应控件大小
        public float tip_size;//提示图对适应控件的缩放比例
        public float tip_pos;//提示图缩放后的位置
    }
}
