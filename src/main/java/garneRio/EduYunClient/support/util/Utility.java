/*
 * Static helpers for Android UI and device tasks: checking for an installed package and an active
 * network, trimming or length-limiting EditText input through MTextUtil, copying to the clipboard,
 * loading inline HTML images, hiding the keyboard, and deciding whether an EditText can scroll
 * vertically. textHintFormat both caps the input length and attaches a listener that keeps a
 * counter view in step with the text.
 */
package garneRio.EduYunClient.support.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.Html;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.support.inf.MTextWatcher;

/**
 * 工具方法
 */

public class Utility{
    public static boolean CHECK = false;
    public static boolean PAGE_TYPE = false;
    public static boolean PAGE = false;
    /**
     * 判断qq是否可用
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Scans every installed package for an exact package-name match; a null list gives false.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 去除文本尾的换行符
     */
    public static void cancelNewline(EditText mText) {
        MTextUtil.wipe_NewlineSign(mText);
    }

    /**
     * 去除所有的空格，换行符
     */
    public static void wipe_BlankAndReturn(EditText mEditText) {
        MTextUtil.wipe_Space(mEditText);
        MTextUtil.wipe_NewlineSign(mEditText);
    }

    /**
     * 判断网络是否可用
     */
    public static  boolean isNetworkAvailable(Context context) {
        // 获得网络连接服务
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            // Needs an active network that reports connected and whose state is CONNECTED; a null
            // manager or no active network gives false.
            if (info != null && info.isConnected()) {
                // 判断当前网络是否已经连接
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * 设置Html.Text的图片显示
     */
    public static Html.ImageGetter ImageGetter(final Context c){
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // The img source must be a decimal resource id; a non-numeric source makes
                // parseInt throw NumberFormatException.
                int id = Integer.parseInt(source);
                Drawable d = c.getResources().getDrawable(id);
                // Bounds are set to the intrinsic size because a drawable draws only inside its
                // bounds, which start out empty.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        };
        return imgGetter;
    }

    /*
    * 复制内容到粘贴板
    * */
    public static void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the trimmed text, so leading and trailing whitespace never reaches the clipboard.
        cmb.setText(content.trim());
    }

    /**
     * 为 编辑框 添加最大长度处理，和统计
     */
    public static void textHintFormat(final EditText editText, final TextView textView, final int max){
        MTextUtil.ensureInputLength(editText,max);
        editText.addTextChangedListener(new MTextWatcher(){
            public void afterTextChanged(Editable editable) {
                // Shows typed/max after each change, e.g. 12/100 for twelve characters with max
                // 100.
                textView.setText(String.format(Locale.getDefault(),"%d/"+max,editable.length()));
            }
        });
    }

    /**
     * 获得当前年份
     */
    public static String getNowYear(){
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
        Date nowDate=new Date(System.currentTimeMillis());
        String date=dateFormat.format(nowDate);
        // Takes the text before the year character, so only the year digits are returned.
        String year=date.substring(0,date.indexOf("年"));
        return year;
    }

    /**
     * 获取设备可用摄像头数量
     *
     * @return 摄像头数量
     */
    public static int getCameraNum() {
        return Camera.getNumberOfCameras();
    }

    /**
     *  收起软键盘
     */
    public static void RetractKeyBoard(Context context){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null){
            // Toggles the soft input with the HIDE_NOT_ALWAYS flag; a null manager is skipped.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //判断滑动事件是发生在外部还是内部
    public static boolean canVerticalScroll(EditText editText) {
        //scrollview包含edittext的scrollY
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // Content exactly as tall as the visible area cannot scroll.
        if (scrollDifference == 0) {
            return false;
        }

        // Example: content 500 px and visible 300 px give a difference of 200; at scrollY 0 the
        // second test (0 < 199) is true. Content shorter than the view makes the difference
        // negative, so at scrollY 0 both tests fail and false is returned.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

}
