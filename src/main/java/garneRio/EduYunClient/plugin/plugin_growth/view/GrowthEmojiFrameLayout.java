/*
 * Hosts a publish panel whose face button switches between an emoji grid and the soft keyboard for
 * one edit field. init inflates the panel, wires the touch and click handlers, inserts the host's
 * emoji layout built for the edit field, and sets the parent window to resize for the keyboard.
 * Each switch also calls GrowthpublishActivity.setKeyMode: true when the keyboard is in use, false
 * when the emoji grid is.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthpublishActivity;
import garneRio.EduYunClient.support.impl.HostImpl;

public class GrowthEmojiFrameLayout extends FrameLayout implements View.OnClickListener {
    private View mainview;
    private ImageView imageView;
    private EditText editText, inVisiEdit;
    private RelativeLayout relative;
    /**
     * context is this view's activity and is passed to the host interface; mParentActivity
     * supplies the window and the input method service.
     */
    private Activity context;
    private Activity mParentActivity;

    /**
     * Starts true, so init adds the emoji layout into relative once and then clears the flag.
     */
    private boolean showRelative = true;
    LinearLayout emojiRelative;

    public GrowthEmojiFrameLayout(Activity context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.mParentActivity = context;
        init();
    }

    public GrowthEmojiFrameLayout(Activity context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.mParentActivity = context;
        init();
    }

    public GrowthEmojiFrameLayout(Activity context, Activity mParentActivity, EditText editText) {
        super(context);
        this.context = context;
        this.mParentActivity = mParentActivity;
        this.editText = editText;
        init();
    }

    private void init() {

        mainview = View.inflate(getContext(), R.layout.view_growth_publish_face, null);
        imageView = (ImageView) mainview.findViewById(R.id.growth_emoji_face);
        imageView.setOnClickListener(this);
        relative = (RelativeLayout) mainview.findViewById(R.id.growth_emoji_content);
        inVisiEdit = (EditText) mainview.findViewById(R.id.comment_edittext);
        // Only the three-argument constructor passes an edit field; the attribute-set constructors
        // use the panel's own comment field.
        if (editText == null) {
            editText = inVisiEdit;
        }

        // Touching the field hides the emoji grid and switches to keyboard mode. Returning false
        // lets the field still handle the touch itself.
        editText.setOnTouchListener(new OnTouchListener() {
            @Override

            public boolean onTouch(View v, MotionEvent event) {
                relative.setVisibility(View.GONE);
                editText.requestFocus();
                GrowthpublishActivity.setKeyMode(true);
                return false;
            }
        });

        if (showRelative) {
            // The host's emoji layout is built around editText, the field the panel works on.
            relative.addView(HostImpl.getHostInterface(context).getEmojiLayout(editText));
            showRelative = false;
        }

        LayoutParams lParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP);
        addView(mainview, lParams);
        // mParentActivity is the given parent, or the view's own activity for the attribute-set
        // constructors. Adjust-resize lets the keyboard shrink the window instead of covering the
        // panel.
        mParentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    @Override
    public void onClick(View v) {
        // Only the face button is handled; other ids do nothing.
        switch (v.getId()) {
            case R.id.growth_emoji_face:
                GrowthpublishActivity.setKeyMode(false);
                if (relative.getVisibility() == View.GONE) { //无表情时，弹出
                    InputMethodManager imm = (InputMethodManager) mParentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏虚拟键盘
                    // The keyboard hide is requested first, and the grid is made visible in a task
                    // posted 100 ms later rather than in the same pass.
                    imm.hideSoftInputFromWindow(inVisiEdit.getWindowToken(), 0);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            relative.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                } else { //有表情时，
                    // Reverse direction: the grid is hidden at once and the keyboard is requested
                    // 100 ms later. SHOW_FORCED asks the input method to stay open until it is
                    // hidden explicitly.
                    relative.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) mParentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);// 显示软键盘
                            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                        }
                    }, 100);
                    GrowthpublishActivity.setKeyMode(true);
                }
                break;

            default:
                break;
        }

    }
}
