/*
 * Builds a bottom dialog of stacked text rows in code: an optional title row, one row for each
 * operate string, and a cancel row, separated by 1-pixel dividers. The style setters must run
 * before onCreate, which replaces any value still at 0 with a resource default. Each clickable row
 * carries its operate index as a tag, or -1 for cancel. onClick dismisses the dialog and passes
 * that tag to the OnClickLis callback. The built rows and dividers are kept in views and dividers
 * so getView and setVisibility can reach them after creation.
 */
package garneRio.EduYunClient.plugin.plugin_album.ui.popupWindow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_album.ui.common.albumBottomDialog;
import garneRio.EduYunClient.view.RoundFrameLayout;

public class AlbumBottomOperateDialog extends albumBottomDialog implements
        View.OnClickListener {
    String title;
    String[] operates;
    /**
     * Holds the operate buttons only, in operates order, so a list index equals the operate index;
     * onCreate fills it.
     */
    final List<TextView> views = new ArrayList<TextView>();
    /**
     * Holds every divider in screen order: first the title divider when there is a title, then one
     * after each operate button except the last.
     */
    final List<View> dividers = new ArrayList<View>();
    boolean cancel;
    OnClickLis clickListener;
    /**
     * 0 means unset, and onCreate swaps it for a resource default, so a literal 0 colour or size
     * cannot be chosen through these setters.
     */
    int titleTextColor = 0, titleTextSize = 0, textColor = 0, textSize = 0;
    int cancelTextColor = 0, cancelTextSize = 0, buttonHeight = 0;

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
    }

    public void setCancelTextSize(int cancelTextSize) {
        this.cancelTextSize = cancelTextSize;
    }

    public void setButtonHeight(int buttonHeight) {
        this.buttonHeight = buttonHeight;
    }

    /**
     * Shortcut for a dialog with no title and with a cancel row.
     */
    public AlbumBottomOperateDialog(Context context, String[] operates) {
        this(context, null, operates, true);
    }

    public AlbumBottomOperateDialog(Context context, String title, String[] operates, boolean cancel) {
        super(context);
        this.title = title;
        this.operates = operates;
        this.cancel = cancel;
    }

    public void setOnClickListener(OnClickLis clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        Resources res = context.getResources();
        // 10dp in pixels, used both as the outer padding and as the gap above the cancel row.
        int widthHight = res.getDimensionPixelSize(R.dimen.common_dp_10);
        if (textColor == 0) textColor = res.getColor(R.color.common_text_black_color);
        if (textSize == 0) textSize = res.getDimensionPixelSize(R.dimen.small_textsize);
        // Title and cancel styles fall back to the item style that was just resolved, so these
        // lines must stay after the textColor and textSize defaults.
        if (titleTextColor == 0) titleTextColor = textColor;
        if (titleTextSize == 0) titleTextSize = textSize;
        if (cancelTextColor == 0) cancelTextColor = textColor;
        if (cancelTextSize == 0) cancelTextSize = textSize;
        if (buttonHeight == 0) buttonHeight = res.getDimensionPixelSize(R.dimen.common_dp_40);
        int dividerColor = res.getColor(R.color.stroke_light);
        LinearLayout layout = new LinearLayout(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(widthHight, widthHight, widthHight, widthHight);
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // The title row gets no click listener or tag, so tapping it does nothing.
        if (!TextUtils.isEmpty(title)) {
            TextView button = getView(context, titleTextColor, buttonHeight, titleTextSize);
            button.setBackgroundColor(Color.WHITE);
            button.setText(title);
            contentLayout.addView(button);
            View view = getDividerView(context, dividerColor);
            dividers.add(view);
            contentLayout.addView(view);
        }
        if (operates != null && operates.length > 0) {
            TextView button;
            View view;
            final int length = operates.length;
            for (int i = 0; i < length; i++) {
                button = getView(context, textColor, buttonHeight, textSize);
                button.setBackgroundResource(R.drawable.selector_white_button_mid);
                button.setText(operates[i]);
                // The tag is the position in operates; onClick reads it back as the key passed to
                // OnClick.
                button.setTag(i);
                button.setOnClickListener(this);
                views.add(button);
                contentLayout.addView(button);
                // For three operates A, B, C, dividers go only after rows 0 and 1, giving A | B |
                // C.
                if (i != length - 1) {
                    view = getDividerView(context, dividerColor);
                    dividers.add(view);
                    contentLayout.addView(view);
                }
            }
            // Rounds the corners of the whole title-plus-operates block rather than of each row.
            RoundFrameLayout buttonLayout = new RoundFrameLayout(context);
            buttonLayout.setRoundRadius(res.getDimension(R.dimen.common_dp_5));
            buttonLayout.addView(contentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.addView(buttonLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (cancel) {
                //取消
                button = getView(context, cancelTextColor, buttonHeight, cancelTextSize);
                button.setBackgroundResource(R.drawable.selector_white_button_corners);
                button.setText("取消");
                // The cast holds because getView always sets LinearLayout.LayoutParams; changing
                // topMargin in place spaces the cancel row 10dp below the block.
                LinearLayout.LayoutParams LParams = (LinearLayout.LayoutParams) button.getLayoutParams();
                LParams.topMargin = widthHight;
                // -1 marks cancel, so listeners can tell it apart from operate index 0.
                button.setTag(-1);
                button.setOnClickListener(this);
                layout.addView(button);
            }
        } else {
            // With no operates, only a cancel row is added, whatever value cancel has.
            TextView button = getView(context, cancelTextColor, buttonHeight, cancelTextSize);
            button.setBackgroundResource(R.drawable.selector_white_button_corners);
            button.setText("取消");
            //不需要改Topmargin
            button.setTag(-1);
            button.setOnClickListener(this);
            layout.addView(button);
        }
        setContentView(layout);
    }

    private TextView getView(Context context, int textColor, int buttonHeight, int textSize) {
        TextView button = new TextView(context);
        button.setTextColor(textColor);
        button.setGravity(Gravity.CENTER);
        button.setSingleLine();
        // Sizes come in as pixel values from resource dimensions or the setters, so
        // COMPLEX_UNIT_PX keeps them from being scaled a second time.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight));
        return button;
    }

    private View getDividerView(Context context, int color) {
        View view = new View(context);
        view.setBackgroundColor(color);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                1));
        return view;
    }

    /**
     * Returns the operate button at index, or null when index is out of range or onCreate has not
     * yet filled views.
     */
    public TextView getView(int index) {
        if (index >= 0 && index < views.size()) {
            return views.get(index);
        }
        return null;
    }

    /**
     * Shows or hides operate row index together with the divider just above it. With a title, the
     * divider index equals the row index, and divider 0 sits under the title. Without a title it
     * is index - 1: for rows A, B, C, index 1 pairs with the divider after A, and index 0 changes
     * nothing because no divider comes before it.
     */
    public void setVisibility(int index, int visible) {
        int dividerIndex = index;
        if (TextUtils.isEmpty(title)) dividerIndex--;
        if (dividerIndex >= 0 && dividerIndex < dividers.size()) {
            View v = dividers.get(dividerIndex);
            if (v.getVisibility() != visible) v.setVisibility(visible);
            TextView t = views.get(index);
            if (t.getVisibility() != visible) t.setVisibility(visible);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismisses before notifying, so the callback runs with the dialog already closing.
        dismiss();
        if (clickListener != null) {
            Integer d = (Integer) v.getTag();
            // The null check skips any clicked view that has no integer tag.
            if (d != null && d >= -1) clickListener.OnClick(d);
        }
    }

    public interface OnClickLis {
        void OnClick(int key);
    }
}
