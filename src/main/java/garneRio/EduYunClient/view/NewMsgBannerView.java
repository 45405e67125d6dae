/*
 * Counts come in through updateMsg, which asks IdentityMsgUtils for the module's unread counts and
 * hands the total to showUnread. showUnread sets the text, the read-all button and the bar's own
 * visibility together. setParam must run first: without a context, updateMsg and the read-all
 * button do nothing. The publish button's visibility changes only through setPublishOpen, and
 * updateVisibility combines it with the last count.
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
import garneRio.EduYunClient.account.IdentityMsgUtils;

/**
 * Bar above a message list: the number of new messages of the module with a "read all" button,
 * and a "publish" button while publishing is open. The bar hides itself when it has nothing to
 * show. Read all tells the listener at once (onNewMsgBannerViewReadAll) and again once the server
 * has cleared the unread messages (onNewMsgBannerViewUnreadClear).
 */
public class NewMsgBannerView extends LinearLayout implements View.OnClickListener {

    private final TextView mUnreadText;
    private final TextView mReadAllButton;
    private final TextView mPublishButton;
    /**
     * Module id passed to both IdentityMsgUtils calls; 0 until setParam is called.
     */
    private int mType;
    private Context mContext;
    private onNewMsgBannerViewListener mListener;
    /**
     * Last count shown; together with the publish button's visibility it decides whether the bar
     * is shown.
     */
    private int mUnreadCount;

    public NewMsgBannerView(Context context) {
        this(context, null);
    }

    public NewMsgBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewMsgBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Ten dp in pixels, e.g. 20 px at density 2; it is also reused as the buttons' side
        // padding.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        mUnreadText = newText(context, 0xFFFF6A00);
        // Zero width with weight 1 lets the count text take all the space the buttons leave,
        // ellipsizing at the end when it is too long.
        addView(mUnreadText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mReadAllButton = newText(context, 0xFF2A8BF2);
        mReadAllButton.setText("全部已读");
        mReadAllButton.setPadding(padding, 0, padding, 0);
        mReadAllButton.setOnClickListener(this);
        addView(mReadAllButton);
        mPublishButton = newText(context, 0xFF2A8BF2);
        mPublishButton.setText("发布");
        mPublishButton.setPadding(padding, 0, 0, 0);
        mPublishButton.setOnClickListener(this);
        mPublishButton.setVisibility(View.GONE);
        addView(mPublishButton);
        // Starting at zero with publish gone, the bar begins hidden until updateMsg or
        // setPublishOpen gives it something to show.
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

    public interface onNewMsgBannerViewListener {
        void onNewMsgBannerViewUnreadClear();

        /**
         * Receives the whole result after its total has been shown; a null result never reaches
         * it.
         */
        void onNewMsgBannerViewModuleUnreadCount(IdentityMsgUtils.MsgCountResult result);
    }

    /**
     * A listener that also handles the publish and read-all buttons.
     */
    public interface onNewMsgBannerViewListenerEx extends onNewMsgBannerViewListener {
        void onNewMsgBannerViewPublish();

        void onNewMsgBannerViewReadAll();
    }

    /**
     * type is the module whose unread messages are counted.
     */
    public void setParam(int type, Context context, onNewMsgBannerViewListener listener) {
        mType = type;
        mContext = context;
        mListener = listener;
    }

    public void setPublishOpen(boolean open) {
        mPublishButton.setVisibility(open ? View.VISIBLE : View.GONE);
        updateVisibility();
    }

    /**
     * Fetches the module's unread counts and shows their total.
     */
    public void updateMsg() {
        if (mContext == null) {
            return;
        }
        // post runs the view updates on the view's UI thread, whichever thread delivers the
        // callback.
        IdentityMsgUtils.getModuleUnreadMsgCount(mContext, mType, new IdentityMsgUtils.onModuleUnreadMsgCountListener() {
            @Override
            public void onModuleUnreadMsgCount(final IdentityMsgUtils.MsgCountResult result) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result keeps the previous count and skips the listener.
                        if (result == null) {
                            return;
                        }
                        showUnread(result.total());
                        if (mListener != null) {
                            mListener.onNewMsgBannerViewModuleUnreadCount(result);
                        }
                    }
                });
            }
        });
    }

    private void showUnread(int count) {
        mUnreadCount = count;
        // A count of 3 shows the sentence with 3 and the read-all button; zero or a negative count
        // clears the text and hides the button.
        mUnreadText.setText(count > 0 ? "您有" + count + "条新消息" : "");
        mReadAllButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        updateVisibility();
    }

    private void updateVisibility() {
        // The bar goes GONE only when there is no unread count and no publish button.
        setVisibility(mUnreadCount > 0 || mPublishButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == mPublishButton) {
            // A plain onNewMsgBannerViewListener gets no publish or read-all calls, only the count
            // and clear callbacks.
            if (mListener instanceof onNewMsgBannerViewListenerEx) {
                ((onNewMsgBannerViewListenerEx) mListener).onNewMsgBannerViewPublish();
            }
        } else if (v == mReadAllButton && mContext != null) {
            // This call comes before the server request, so the listener hears it even when
            // clearing fails.
            if (mListener instanceof onNewMsgBannerViewListenerEx) {
                ((onNewMsgBannerViewListenerEx) mListener).onNewMsgBannerViewReadAll();
            }
            IdentityMsgUtils.clearModuleUnreadMsg(mContext, mType, new IdentityMsgUtils.onClearModuleUnreadMsgListener() {
                @Override
                public void onClearModuleUnreadMsg(final boolean success, final String error) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the count stays as it was and the listener is not told;
                            // an empty or null error shows no message.
                            if (!success) {
                                if (!TextUtils.isEmpty(error)) {
                                    EduYunClientApp.getInstance(getContext()).showMessage(error);
                                }
                                return;
                            }
                            // Only a successful clear zeroes the count, hiding read-all and
                            // possibly the whole bar, before the listener is told.
                            showUnread(0);
                            if (mListener != null) {
                                mListener.onNewMsgBannerViewUnreadClear();
                            }
                        }
                    });
                }
            });
        }
    }
}
