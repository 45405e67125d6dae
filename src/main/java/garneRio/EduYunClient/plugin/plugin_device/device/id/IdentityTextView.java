/*
 * A TextView that shows a relation label with its picture on the left and draws the pair centred
 * horizontally. setIdentity sets the text, the background and a left compound drawable from
 * GetIdentityImage. clearIdentity removes them so the hint shows. onDraw shifts the canvas right
 * by half the unused width before normal TextView drawing.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.id;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import garneRio.EduYunClient.R;

public class IdentityTextView extends TextView {

    public IdentityTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public IdentityTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IdentityTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setHint("设置身份");
        setHintTextColor(getResources().getColor(R.color.app_common_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] compoundDrawables = getCompoundDrawables();
        Drawable drawableLeft = compoundDrawables[0];
        if (drawableLeft != null) {
            Rect bounds = drawableLeft.getBounds();
            Paint paint = getPaint();
            float length = paint.measureText(getText().toString());
            int drawablePadding = getCompoundDrawablePadding();
            // Content width is text plus icon plus padding. For example, width 200, text 40, icon
            // 20 and padding 10 give length 70 and offset 65. Content wider than the view gets
            // offset 0, so it is never shifted left.
            length = length + bounds.width() + drawablePadding;
            float offset = (getWidth() - length) / 2f;
            offset = Math.max(0, offset);
            canvas.translate(offset, 0);
        } else {
            // Without an icon only the text is centred, or the hint when the text is empty, since
            // TextView draws the hint then.
            if (!TextUtils.isEmpty(getText())) {
                float length = getPaint().measureText(getText().toString());
                float offset = (getWidth() - length) / 2f;
                offset = Math.max(0, offset);
                canvas.translate(offset, 0);
            } else if (!TextUtils.isEmpty(getHint())) {
                float length = getPaint().measureText(getHint().toString());
                float offset = (getWidth() - length) / 2f;
                offset = Math.max(0, offset);
                canvas.translate(offset, 0);
            }
        }
        super.onDraw(canvas);
    }

    public void setIdentity(String identity) {
        // Uses the shared 20dp dimension as the icon height.
        setIdentity(identity, getResources().getDimensionPixelSize(R.dimen.common_dp_20));
    }

    /**
     * 设置身份图标及文字，居中显示
     *
     * @param identity
     * @param imageSize 图标尺寸
     */
    public void setIdentity(String identity, int imageSize) {
        setText(identity);
        setBackgroundResource(R.drawable.shape_tel_identity_text_bg_set);
        Bitmap identityImage = GetIdentityImage.getIdentityImage(getContext(), identity, imageSize);
        Drawable drawable = new BitmapDrawable(identityImage);
        // setCompoundDrawables draws with whatever bounds are already set, so they must be set
        // here. onDraw also reads their width for centring.
        drawable.setBounds(0, 0, identityImage.getWidth(), identityImage.getHeight());
        setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 清除身份设置，显示hint文字
     */
    public void clearIdentity() {
        setText("");
        setBackgroundResource(R.drawable.shape_tel_identity_text_bg_clean);
        setCompoundDrawables(null, null, null, null);
    }
}
