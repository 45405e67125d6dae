/*
 * Shows the details of one looked-up device and, unless opened only for viewing, offers the next
 * step of binding it. onCreate reads the DeviceInfo extra "info" and the boolean "show". It then
 * runs init, which wires the views and the next button and calls showInfo. showInfo rebuilds the
 * info list from text rows made in code, separated by one-pixel lines. The next button routes by
 * product_type_id: two ids go straight to ChildrenActivity, and every other id goes to
 * DeviceTelActivity first to collect a phone number. Both targets receive the same DeviceInfo
 * under "info".
 */
package garneRio.EduYunClient.plugin.plugin_device.device.bind;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.support.bean.DeviceInfo;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class DeviceInfoActivity extends BaseTitleActivity {
    ImageView deviceImage;
    LinearLayout infoLayout;
    DeviceInfo info;
    /**
     * True when the caller passed "show" as true; it hides the next layout so the screen only
     * displays the device.
     */
    boolean justShow = false;//仅显示,不继续
    RelativeLayout nextLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        info = getIntent().getParcelableExtra("info");
        if (info == null) {
            showMessage("未传入数据");
            // finish() does not end this method, so init still runs; showInfo and the next button
            // each return early when info is null.
            finish();
        }
        // Defaults to false, so a caller that leaves out "show" gets the next button.
        justShow = getIntent().getBooleanExtra("show", false);
        init();
    }


    private void init() {
        deviceImage = findViewById(R.id.device_image);
        infoLayout = findViewById(R.id.device_info_layout);
        nextLayout = findViewById(R.id.next_layout);
        if (justShow)
            nextLayout.setVisibility(View.GONE);
        else
            nextLayout.setVisibility(View.VISIBLE);

        findViewById(R.id.next_button).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Reads info at click time and does nothing when it is null.
                if (info == null)
                    return;
                int product_type_id = info.product_type_id;
                // Types 5 and 99999 skip the phone step. ChildrenActivity gets tab=true and the
                // info but no "tel" extra, while other types reach it through DeviceTelActivity,
                // which adds "tel".
                if (product_type_id == 5 || product_type_id == 99999) {
                    //子女页面用于绑定设备
                    Intent intent = new Intent(DeviceInfoActivity.this, ChildrenActivity.class);
                    intent.putExtra("tab", true);
                    intent.putExtra("info", info);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(DeviceInfoActivity.this, DeviceTelActivity.class);
                intent.putExtra("info", info);
                startActivity(intent);

            }
        });

        showInfo();
    }

    private void showInfo() {
        // Clears earlier rows first so repeated calls do not duplicate them; with a null info the
        // list stays empty.
        infoLayout.removeAllViews();
        if (info == null)
            return;
        Drawable defaultD = getResources().getDrawable(R.drawable.device_img_default);
        // The image is loaded from product_img by FileCacheForImage, with the default device
        // drawable handed in through Options.
        FileCacheForImage.DisplayImage(info.product_img, deviceImage, new FileCacheForImage.Options(defaultD));

        TextView textView1 = getTextView();
        textView1.setText(String.format("产品名称：%s", info.product_name));
        infoLayout.addView(textView1);
        infoLayout.addView(getLineView());

        TextView textView2 = getTextView();
        textView2.setText(String.format("产品ID：%s", info.product_id));
        infoLayout.addView(textView2);
        infoLayout.addView(getLineView());

        TextView textView3 = getTextView();
        textView3.setText(String.format("产品编号：%s", info.product_num));
        infoLayout.addView(textView3);
        infoLayout.addView(getLineView());

        // Each optional key/value pair adds one row plus a line, between the fixed rows and the
        // factory row; a null or empty list adds nothing. With two pairs the list holds six text
        // rows and five lines.
        if (info.product_desc != null && !info.product_desc.isEmpty()) {
            for (DeviceInfo.ProductDesc desc : info.product_desc) {
                TextView textView = getTextView();
                textView.setText(String.format("%s：%s", desc.key, desc.value));
                infoLayout.addView(textView);
                infoLayout.addView(getLineView());
            }
        }

        TextView textView4 = getTextView();
        textView4.setText(String.format("生产厂家：%s", info.product_factory));
        // The factory row is last and gets no separator after it.
        infoLayout.addView(textView4);

    }

    private View getLineView() {
        View view = new View(this);
        // Full width and exactly one pixel tall, used as the separator between rows.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        view.setBackgroundColor(getResources().getColor(R.color.stroke_light));
        return view;
    }

    private TextView getTextView() {
        TextView textView = new TextView(this);
        // Row height comes from the common_dp_40 dimension, converted to pixels.
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.common_dp_40)));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // getDimensionPixelOffset already returns pixels, so the size is set in COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.small_textsize));
        textView.setTextColor(getResources().getColor(R.color.common_text_black_color));
        return textView;
    }

    @Override
    public void initTitle() {
        setTitleMiddle("设备信息");
        setDefaultBack();
    }
}
