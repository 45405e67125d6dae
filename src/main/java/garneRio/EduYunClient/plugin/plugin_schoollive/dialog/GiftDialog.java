/*
 * Shows the gifts in a paged grid with a radio-button page indicator, the points balance, and a
 * send button. setGiftEntity must be called before the dialog is first shown, because onCreate
 * reads the entity. The first gift is preselected; tapping a gift highlights its view and makes it
 * current, and send passes the current gift to the listener. Tapping the balance area calls the
 * recharge listener.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.adapter.GiftAdapter;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.GiftEntity;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 送礼物对话框
 */
public class GiftDialog extends LiveBaseDialog implements ViewPager.OnPageChangeListener {
    private ViewPager mVp_gift;//礼物列表
    private RadioGroup rg_indicator;//指示器
    private LayoutInflater inflater;
    private TextView tv_integration, tv_send;
    private GiftEntity giftEntity;
    private OnSendGiftListener listener;
    private GiftEntity.Gift mGift;

    /**
     * Must be set before onCreate runs, which dereferences giftEntity and its list.
     */
    public void setGiftEntity(GiftEntity giftEntity) {
        this.giftEntity = giftEntity;
    }

    public GiftDialog(Context context) {
        super(context);
    }

    public GiftDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public GiftDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mVp_gift = findViewById(R.id.vp_gift);
        rg_indicator = findViewById(R.id.rg_indicator);
        tv_integration = findViewById(R.id.tv_integration);
        tv_send = findViewById(R.id.tv_send);
        // The first gift is preselected so that send works without a tap, but its view gets no
        // highlight until it is tapped.
        if (!ListUtil.isEmpty(giftEntity.giftList)) {
            mGift = giftEntity.giftList.get(0);
        }
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If either the listener or a selected gift is missing, the user sees the "please
                // select a gift" message.
                if (listener != null && mGift != null) {
                    listener.sendGift(mGift);
                } else {
                    showMessage(getContext().getResources().getString(R.string.please_select_gift));
                }
            }
        });
        findViewById(R.id.tv_integration_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRechargeListener != null) {
                    onRechargeListener.recharge();
                }
            }
        });
        initRg();
        // Shows the remaining points from the entity when the dialog is created.
        setIntegration(giftEntity.remain_socre);
        GiftAdapter mAdapter = new GiftAdapter(getContext(), giftEntity.giftList);
        mAdapter.setOnItemClickListener(new GiftAdapter.OnItemClickListener() {
            @Override
            public void onClick(GiftEntity.Gift gift, View view) {
                // Only a tap on a different view moves the highlight; the old view gets the normal
                // background again.
                if (view != lastView) {
                    view.setBackgroundResource(R.drawable.shape_gift_selected);
                    if (lastView != null) {
                        lastView.setBackgroundResource(R.drawable.shape_gift_nomal);
                    }
                    lastView = view;
                }
                // A null gift leaves the earlier selection unchanged, even though the highlight
                // has moved.
                if (gift != null) {
                    mGift = gift;
                }
            }
        });
        mVp_gift.addOnPageChangeListener(this);
        mVp_gift.setAdapter(mAdapter);
    }

    /**
     * Works only after onCreate, because tv_integration is null before then.
     */
    public void setIntegration(int integration) {
        tv_integration.setText(getContext().getResources().getString(R.string.pay_integration, integration));
    }

    private void initRg() {
        // Page count is the ceiling of size divided by 8: 16 gifts give 2 pages and 17 give 2 + 1
        // = 3. A null list gives 0.
        int cout = giftEntity.giftList == null ? 0 : giftEntity.giftList.size() % 8 == 0 ? giftEntity.giftList.size() / 8 : giftEntity.giftList.size() / 8 + 1;
        for (int i = 0; i < cout; i++) {
            // The button is inflated without attaching, then added, so it takes the group's layout
            // params.
            RadioButton rb = (RadioButton) inflater.inflate(R.layout.item_vp_rb, rg_indicator, false);
            // The first indicator starts checked, to match the pager's starting page 0.
            if (i == 0)
                rb.setChecked(true);
            rg_indicator.addView(rb);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Index of the indicator button that is checked now.
     */
    private int lastRb = 0;
    /**
     * The gift view that carries the selected background now.
     */
    private View lastView;

    /**
     * Unchecks the previous indicator and checks the new page's indicator; this relies on one
     * radio button per page, in page order, as initRg builds them.
     */
    @Override
    public void onPageSelected(int i) {
        ((RadioButton) rg_indicator.getChildAt(lastRb)).setChecked(false);
        ((RadioButton) rg_indicator.getChildAt(i)).setChecked(true);
        lastRb = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public void setOnSendGiftListener(OnSendGiftListener listener) {
        this.listener = listener;
    }

    /**
     * Called when the points area is tapped; null means the tap is ignored.
     */
    public OnRechargeListener onRechargeListener;

    public void setOnRechargeListener(OnRechargeListener onRechargeListener) {
        this.onRechargeListener = onRechargeListener;
    }

    public interface OnRechargeListener {
        void recharge();
    }

    public interface OnSendGiftListener {
        void sendGift(GiftEntity.Gift gift);
    }
}
