/*
 * Shows a bottom menu for choosing a gender. The constructor builds a titled two-row operate
 * dialog once through the host interface. Each selectGender call stores the callback and shows
 * that same dialog again. The dialog reports the tapped row through OnClick, which converts it
 * into a gender code.
 */
package garneRio.EduYunClient.support.dialog;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.ResourcesUtil;

public class SelectGender implements OperateDialog.OnOperateListener {
    private Activity mActivity;
    private OperateDialog mDialog;

    @Override
    public void OnClick(int i) {
        // Row 0 ("男") reports 1 and row 1 ("女") reports 0. Any other index, or a missing callback,
        // is ignored.
        if (onGender != null) {
            switch (i) {
                case 0:
                    onGender.onSelected(1);
                    break;
                case 1:
                    onGender.onSelected(0);
                    break;
            }
        }
    }

    public interface onSelectGender {
        void onSelected(int gender);
    }

    private onSelectGender onGender;

    public SelectGender(Activity activity) {
        mActivity = activity;
        ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(activity);
        SpannableString ss = new SpannableString("性别选择");
        ss.setSpan(new ForegroundColorSpan(resourcesUtil.getColor("common_text_grey_color")), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Rounds the pixel size to the nearest int: for example, 15.6 + 0.5 = 16.1, which
        // truncates to 16.
        int contentTextsize = (int) (resourcesUtil.getMediumTextSize() + 0.5f);
        SpannableString[] menu_items = new SpannableString[2];
        menu_items[0] = new SpannableString("男");
        menu_items[0].setSpan(new AbsoluteSizeSpan(contentTextsize), 0, menu_items[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        menu_items[1] = new SpannableString("女");
        menu_items[1].setSpan(new AbsoluteSizeSpan(contentTextsize), 0, menu_items[1].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mDialog = HostImpl.getHostInterface(activity).getBottomOperateDialog(activity, (CharSequence) ss, menu_items, true);
        mDialog.setOnClickListener(this);
    }

    public void selectGender(onSelectGender onGender) {
        // The callback is stored before show, so a tap on the dialog reaches the current callback.
        this.onGender = onGender;
        mDialog.show(mActivity);
    }
}
