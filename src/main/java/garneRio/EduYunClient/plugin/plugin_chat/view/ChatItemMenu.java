/*
 * Shows a small popup menu with forward, delete and copy, centred above a chat message, and hands
 * the chosen action to an OnMenuListener. show() picks which items are visible from isSelf, stores
 * the message, measures the content and positions it over the anchor. onClick routes the tapped
 * item to the listener together with the stored message and then dismisses. A message must have
 * been stored by show() before any click has an effect.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;

/**
 * 对话框中的消息弹出操作框，用于复制和删除消息，逻辑操作通过接口交由对话框处理
 */
public class ChatItemMenu extends PopupWindow implements View.OnClickListener {
    /**
     * Each callback receives the message stored by the most recent show() call.
     */
    public interface OnMenuListener {
        void copy(ChatMsgInfo messageInfo);
        void delete(ChatMsgInfo messageInfo);
        void forward(ChatMsgInfo messageInfo);
    }

    OnMenuListener listener;

    private TextView mForwardView;
    private TextView mDeleteView;
    private TextView mCopyView;
    private View mDividerView;
    private View mCopyDividerView;
    private ChatMsgInfo mMessageInfo;

    /**
     * This array is reused for the anchor's on-screen x and y coordinates on every show().
     */
    private final int mLocation[] = new int[2];

    private LinearLayout rootView;

    public ChatItemMenu(Context context, OnMenuListener listener) {
        super(context);
        this.listener = listener;
        // The layout is inflated into a LinearLayout that this class creates, which gives show() a
        // root it can measure before the popup is displayed.
        rootView = new LinearLayout(context);
        LayoutInflater.from(context).inflate(R.layout.view_chat_item_menu, rootView, true);

        this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(rootView);
        this.setFocusable(true);  //没这个获取不到键盘事件
        this.setAnimationStyle(R.style.anim_slide_begin_bottom);

        mForwardView = (TextView) rootView.findViewById(R.id.chat_item_menu_forward);
        mForwardView.setOnClickListener(this);
        mDeleteView = (TextView) rootView.findViewById(R.id.chat_item_menu_delete);
        mDeleteView.setOnClickListener(this);
        mCopyView = (TextView) rootView.findViewById(R.id.chat_item_menu_copy);
        mCopyView.setOnClickListener(this);
        mDividerView = rootView.findViewById(R.id.menu_line);
        mCopyDividerView = rootView.findViewById(R.id.menu_line_copy);
    }

    @Override
    public void onClick(View v) {
        // Until show() has stored a message, a click is ignored and the popup stays open.
        if (mMessageInfo == null) {
            return;
        }
        if (listener != null) {
            switch (v.getId()) {
                case R.id.chat_item_menu_forward:
                    listener.forward(mMessageInfo);
                    break;
                case R.id.chat_item_menu_delete:
                    listener.delete(mMessageInfo);
                    break;
                case R.id.chat_item_menu_copy:
                    listener.copy(mMessageInfo);
                    break;
                default:
                    break;
            }
        }
        // The popup is dismissed even when there is no listener or the view id matches no item.
        dismiss();
    }

    public void show(View anchor, ChatMsgInfo messageInfo, boolean isSelf) {
        // Visibility is set both ways on every call because one instance may be shown for
        // different messages, and without this a hidden state from an earlier call would persist.
        if(!isSelf){
            //别人的消息只显示删除菜单
            mDividerView.setVisibility(View.GONE);
            mForwardView.setVisibility(View.GONE);
            mCopyView.setVisibility(View.GONE);
            mCopyDividerView.setVisibility(View.GONE);
        }else{
            mDividerView.setVisibility(View.VISIBLE);
            mForwardView.setVisibility(View.VISIBLE);
            mCopyView.setVisibility(View.VISIBLE);
            mCopyDividerView.setVisibility(View.VISIBLE);
        }
        mMessageInfo = messageInfo;
        anchor.getLocationOnScreen(mLocation);
        // The popup is WRAP_CONTENT and not yet shown, so the root is measured unconstrained here
        // to get its natural size for positioning.
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Centres the menu over the anchor with its bottom edge touching the anchor's top. For an
        // anchor at (100, 500) that is 200 wide, with a menu 120 by 60, x = 100 + 100 - 60 = 140
        // and y = 500 - 60 = 440.
        showAtLocation(anchor, Gravity.NO_GRAVITY,
                mLocation[0] + anchor.getWidth() / 2 - rootView.getMeasuredWidth() / 2,
                mLocation[1] - rootView.getMeasuredHeight());
    }

    /**
     * Returns the pixel size of the common_dp_60 dimension and does not measure the menu itself.
     */
    public static int getWindowHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.common_dp_60);
    }
}
