/*
 * Builds its three text views in code, then drives them from two asynchronous calls to
 * IdentityMsgUtils: updateMsg fetches the module's counts, and a click on the clear button asks
 * for them to be cleared. Both callbacks post back to the view before touching widgets. setParam
 * must come first, since both calls do nothing while the stored context is null; updateClassName
 * instead reads the current identity from BaseData with the view's own context.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.account.IdentityMsgUtils;

/**
 * Bar above a module screen: the current identity's class, the number of unread messages of the
 * module and a button that marks them all read. Each update passes the module's counts to the
 * listener; a successful clear tells it to drop its badges.
 */
public class IdentityMsgBannerView extends LinearLayout implements View.OnClickListener {

    private final TextView mClassNameText;
    private final TextView mUnreadText;
    private final TextView mClearButton;
    private int mType;
    private Context mContext;
    private onIdentityMsgBannerViewListener mListener;

    public IdentityMsgBannerView(Context context) {
        this(context, null);
    }

    public IdentityMsgBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IdentityMsgBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 10dp converted to pixels with the screen density, e.g. 30 px at density 3; the same
        // value also spaces the unread text from its neighbours.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        mClassNameText = newText(context, 0xFF333333);
        // Width 0 with weight 1 lets the class name take whatever width the other two texts leave,
        // ellipsizing when it is too long.
        addView(mClassNameText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mUnreadText = newText(context, 0xFFFF6A00);
        mUnreadText.setPadding(padding, 0, padding, 0);
        addView(mUnreadText);
        mClearButton = newText(context, 0xFF2A8BF2);
        mClearButton.setText("全部已读");
        mClearButton.setOnClickListener(this);
        addView(mClearButton);
        // Starts with the count text and the clear button hidden until a positive count arrives.
        showUnread(0);
    }

    private static TextView newText(Context context, int color) {
        TextView text = new TextView(context);
        text.setSingleLine();
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setTextColor(color);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return text;
    }

    public interface onIdentityMsgBannerViewListener {
        void onIdentityMsgBannerViewModuleUnreadCount(IdentityMsgUtils.MsgCountResult result);

        void onIdentityMsgBannerViewUnreadClear();
    }

    /**
     * type is the module whose unread messages are counted.
     */
    public void setParam(int type, Context context, onIdentityMsgBannerViewListener listener) {
        mType = type;
        mContext = context;
        mListener = listener;
    }

    /**
     * Shows the class of the current identity, or its school when it has no class.
     */
    public void updateClassName() {
        IdentityBean identity = BaseData.getInstance(getContext()).getIdentity();
        String name = null;
        // An empty class name falls back to the school name; no identity, or a null school name,
        // leaves the text empty.
        if (identity != null) {
            name = !TextUtils.isEmpty(identity.class_name) ? identity.class_name : identity.school_name;
        }
        mClassNameText.setText(name == null ? "" : name);
    }

    /**
     * Fetches the module's unread counts and shows their total.
     */
    public void updateMsg() {
        if (mContext == null) {
            return;
        }
        IdentityMsgUtils.getModuleUnreadMsgCount(mContext, mType, new IdentityMsgUtils.onModuleUnreadMsgCountListener() {
            @Override
            public void onModuleUnreadMsgCount(final IdentityMsgUtils.MsgCountResult result) {
                // post runs the update on the view's UI thread, whatever thread the count callback
                // arrives on.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            return;
                        }
                        // The total is shown and the full result is passed on; a null result keeps
                        // the old count and skips the listener.
                        showUnread(result.total());
                        if (mListener != null) {
                            mListener.onIdentityMsgBannerViewModuleUnreadCount(result);
                        }
                    }
                });
            }
        });
    }

    private void showUnread(int count) {
        // Zero or a negative count hides both the text and the clear button; a total of 5 shows
        // "5条未读".
        mUnreadText.setText(count > 0 ? count + "条未读" : "");
        mUnreadText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        mClearButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the clear button uses this listener; before setParam there is no context, so the
        // click is ignored.
        if (v != mClearButton || mContext == null) {
            return;
        }
        IdentityMsgUtils.clearModuleUnreadMsg(mContext, mType, new IdentityMsgUtils.onClearModuleUnreadMsgListener() {
            @Override
            public void onClearModuleUnreadMsg(final boolean success, final String error) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the shown count stays as it was and a non-empty error is
                        // shown as a message; only success hides the count and calls the listener.
                        if (!success) {
                            if (!TextUtils.isEmpty(error)) {
                                EduYunClientApp.getInstance(getContext()).showMessage(error);
                            }
                            return;
                        }
                        showUnread(0);
                        if (mListener != null) {
                            mListener.onIdentityMsgBannerViewUnreadClear();
                        }
                    }
                });
            }
        });
    }
}
