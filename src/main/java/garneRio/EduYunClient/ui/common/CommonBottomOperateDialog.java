/*
 * Bottom action sheet built in code when doSetContentView runs. It shows an optional title row and
 * one row per entry in operates, each with a divider above it, inside a rounded box, plus an
 * optional separate cancel row. Each action row carries a viewHoldler tag pairing its index with
 * its divider. views keeps the rows in index order, so the show, hide and text methods address
 * rows by that index. The divider helpers hide the first visible row's divider unless a title is
 * showing. A click dismisses the dialog and reports the row index, or -1 for cancel, to the
 * listener.
 */
package garneRio.EduYunClient.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.view.RoundFrameLayout;

public class CommonBottomOperateDialog extends OperateDialog implements View.OnClickListener {
    /**
     * Action rows in the order of operates. Index i here is the position passed to the listener.
     */
    private final List<TextView> views = new ArrayList<>();
    /**
     * Column inside the rounded box that holds the title and action rows. It stays null until
     * doSetContentView runs, and setTitle checks for that.
     */
    private LinearLayout layout;
    private OnOperateListener lis;
    private CharSequence[] operates;
    private CharSequence title;
    /**
     * Whether a cancel row is added below the actions. When there are no actions, a cancel row is
     * added regardless.
     */
    private boolean cancel;
    private TextView titleView;
    //high of button
    private int buttonHeight = 0;
    private TextView cancelView;

    public CommonBottomOperateDialog(Activity activity, CharSequence title, CharSequence[] operates, boolean cancel) {
        super(activity);
        this.title = title;
        this.operates = operates;
        this.cancel = cancel;
    }

    /**
     * Takes effect only if called before the content is built.
     */
    public void setButtonHeight(int buttonHeight) {
        this.buttonHeight = buttonHeight;
    }

    public CommonBottomOperateDialog(Activity activity, CharSequence[] operates) {
        // No title, and a cancel row is added.
        this(activity, null, operates, true);
    }

    @Override
    public void setOnClickListener(OnOperateListener lis) {
        this.lis = lis;
    }

    @Override
    protected void doSetContentView() {
        Context context = getContext().getApplicationContext();
        Resources res = context.getResources();
        int padding = res.getDimensionPixelSize(R.dimen.common_dp_10);
        int textColor = res.getColor(R.color.common_text_black_color);
        int textSize = res.getDimensionPixelSize(R.dimen.small_textsize);
        // A height of 0 means none was set, so the default dimension is used.
        if (this.buttonHeight == 0) {
            this.buttonHeight = res.getDimensionPixelSize(R.dimen.common_dp_40);
        }
        int diverColor = res.getColor(R.color.stroke_light);

        LinearLayout content = new LinearLayout(context);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The title row is created only for non-empty text. setTitle can add it later.
        if (!TextUtils.isEmpty(this.title)) {
            titleView = getView(context, textColor, buttonHeight, textSize);
            titleView.setBackgroundColor(Color.WHITE);
            titleView.setText(this.title);
            layout.addView(titleView);
        }

        if (operates != null && operates.length > 0) {
            View view;
            int count = operates.length;
            for (int i = 0; i < count; i++) {
                // Each row gets a divider above it, so the divider can be shown or hidden together
                // with its row.
                view = getDividerView(context, diverColor);
                layout.addView(view);
                TextView textView = getView(context, textColor, buttonHeight, textSize);
                textView.setBackgroundResource(R.drawable.selector_white_button_mid);
                textView.setText(operates[i]);
                textView.setOnClickListener(this);
                views.add(textView);
                // The tag holds the divider and the index that onClick and the visibility methods
                // read.
                textView.setTag(new viewHoldler(view, i));
                layout.addView(textView);
            }
            RoundFrameLayout rl = new RoundFrameLayout(context);
            rl.setRoundRadius(res.getDimension(R.dimen.common_dp_5));
            rl.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            content.addView(rl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (cancel) {
                cancelView = getView(context, textColor, buttonHeight, textSize);
                cancelView.setBackgroundResource(R.drawable.selector_white_button_corners);
                cancelView.setText("取消");
                // getView already gave the row LinearLayout params, so the cast holds, and the top
                // margin separates cancel from the rounded box.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cancelView.getLayoutParams();
                lp.topMargin = padding;
                // Index -1 tells the listener that cancel was chosen.
                cancelView.setTag(new viewHoldler(null, -1));
                cancelView.setOnClickListener(this);
                content.addView(cancelView);
            }
        } else {
            // With no actions, only the cancel row is added to the content.
            cancelView = getView(context, textColor, buttonHeight, textSize);
            cancelView.setBackgroundResource(R.drawable.selector_white_button_corners);
            cancelView.setText("取消");
            cancelView.setTag(new viewHoldler(null, -1));
            cancelView.setOnClickListener(this);
            content.addView(cancelView);
        }
        // With a title, the first row's divider stays and separates it from the title. Without
        // one, the divider is hidden so no line sits at the top edge.
        setFirstDiverVisible();
        setContentView(content);
    }

    @Override
    public void setTitle(final CharSequence title) {
        this.title = title;
        // Before the content is built, only the field is stored. Afterwards, the title row is
        // created, updated, shown or hidden here.
        if (this.layout != null) {
            if (!TextUtils.isEmpty(this.title)) {
                if (this.titleView == null) {
                    Context context = getContext().getApplicationContext();
                    Resources res = context.getResources();
                    int textColor = res.getColor(R.color.common_text_black_color);
                    int textSize = res.getDimensionPixelSize(R.dimen.small_textsize);
                    this.titleView = getView(getContext(), textColor, buttonHeight, textSize);
                    this.titleView.setBackgroundColor(Color.WHITE);
                    this.titleView.setText(title);
                    // Inserted at index 0 so it sits above the action rows.
                    layout.addView(titleView, 0);
                    setFirstDiverVisible();
                } else {
                    this.titleView.setText(this.title);
                    if (this.titleView.getVisibility() != View.VISIBLE) {
                        this.titleView.setVisibility(View.VISIBLE);
                        setFirstDiverVisible();
                    }
                }
            } else {
                // Empty text hides the row with GONE instead of removing it, so a later non-empty
                // title reuses it.
                if (this.titleView != null) {
                    this.titleView.setText(this.title);
                    if (this.titleView.getVisibility() != View.GONE) {
                        this.titleView.setVisibility(View.GONE);
                        setFirstDiverVisible();
                    }
                }
            }
        }
    }

    /**
     * Builds a centered single-line row of the given pixel height with LinearLayout params, which
     * the cancel branch relies on when setting its margin.
     */
    private TextView getView(Context context, int textColor, int height, int textSize) {
        TextView tv = new TextView(context);
        tv.setTextColor(textColor);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        tv.setLayoutParams(lp);
        return tv;
    }

    private View getDividerView(Context context, int color) {
        View v = new View(context);
        v.setBackgroundColor(color);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        v.setLayoutParams(lp);
        return v;
    }

    @Override
    public void setText(final int which, final CharSequence text) {
        // Out-of-range indexes are ignored.
        if (which >= 0 && which < this.views.size()) {
            this.views.get(which).setText(text);
        }
    }

    @Override
    public void showOperate() {
        // Shows every row and its divider, then hides the first row's divider unless a title is
        // showing.
        if (views.size() > 0) {
            Object tag;
            for (TextView view : views) {
                view.setVisibility(View.VISIBLE);
                tag = view.getTag();
                if (tag != null && tag instanceof viewHoldler) {
                    ((viewHoldler) tag).diver.setVisibility(View.VISIBLE);
                }
            }
            tag = views.get(0).getTag();
            if (tag != null && tag instanceof viewHoldler) {
                if (titleView != null && titleView.getVisibility() == View.VISIBLE) {
                    ((viewHoldler) tag).diver.setVisibility(View.VISIBLE);
                } else {
                    ((viewHoldler) tag).diver.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void showOperate(final int which) {
        // The single index goes through the array form, so only that row remains visible.
        int[] w = new int[1];
        w[0] = which;
        showOperate(w);
    }

    @Override
    public void showOperate(final int[] which) {
        if (which == null || which.length == 0 || this.views.isEmpty()) return;
        // Rows listed in which are shown and all others are hidden. Out-of-range indexes are
        // dropped, and if none remain nothing changes. For example, which = {2, 7} with 4 rows
        // shows only row 2.
        Set<Integer> s = new HashSet<>();
        for (int i : which) {
            if (i >= 0 && i < views.size()) {
                s.add(i);
            }
        }
        if (s.size() == 0) return;
        TextView t;
        Object tag;
        for (int i = 0; i < views.size(); i++) {
            t = views.get(i);
            if (s.contains(i)) {
                t.setVisibility(View.VISIBLE);
                tag = t.getTag();
                if (tag != null && tag instanceof viewHoldler) {
                    ((viewHoldler) tag).diver.setVisibility(View.VISIBLE);
                }
            } else {
                t.setVisibility(View.GONE);
                tag = t.getTag();
                if (tag != null && tag instanceof viewHoldler) {
                    ((viewHoldler) tag).diver.setVisibility(View.GONE);
                }
            }
        }
        // The first visible row may have changed, so its divider is checked again.
        setFirstDiverVisible();
    }

    /**
     * Sets view's visibility.
     *
     * @param which      The item which the visibility will be set to
     * @param visibility {@link View#VISIBLE} or {@link View#GONE}; other values are ignored.
     */
    @Override
    public void setVisibility(int which, int visibility) {
        // Out-of-range indexes are ignored. VISIBLE and GONE are the only values that change
        // anything.
        if (which < 0 || which >= views.size()) return;
        switch (visibility) {
            case View.VISIBLE:
                //显示
                TextView tv = this.views.get(which);
                if (tv.getVisibility() != View.VISIBLE) {
                    tv.setVisibility(View.VISIBLE);
                    setDiverVisible();
                }
                break;
            case View.GONE:
                tv = this.views.get(which);
                if (tv.getVisibility() != View.GONE) {
                    // A row is not hidden if that would empty the rounded box. With no visible
                    // title, the last visible row stays.
                    if (!canGone(which)) return;
                    tv.setVisibility(View.GONE);
                    setDiverVisible();
                }
                break;
            default:
                break;
        }
    }

    /**
     * True when a visible title or another visible row remains. For example, with no title and
     * rows 0 and 1 visible, hiding row 0 is allowed but hiding row 1 afterwards is refused.
     */
    private boolean canGone(int which) {
        if (titleView != null) {
            if (titleView.getVisibility() == View.VISIBLE) {//存在title
                return true;
            }
        }
        for (int i = 0; i < views.size(); i++) {//查找有没有可见子View（除自己外）
            if (i != which && views.get(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the visible rows in order. The first one's divider follows the title's visibility and
     * every later one's divider is shown. Hidden rows are not touched.
     */
    private void setDiverVisible() {
        boolean setNoVisible = false;
        Object tag;
        for (TextView view : views) {
            if (view.getVisibility() == View.VISIBLE) {
                tag = view.getTag();
                if (tag != null && tag instanceof viewHoldler) {
                    if (!setNoVisible) {
                        setNoVisible = true;
                        if (titleView != null && titleView.getVisibility() == View.VISIBLE) {
                            ((viewHoldler) tag).diver.setVisibility(View.VISIBLE);
                        } else {
                            ((viewHoldler) tag).diver.setVisibility(View.GONE);
                        }
                    } else {
                        ((viewHoldler) tag).diver.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Only the first visible row's divider is adjusted. If no row is visible, nothing changes.
     */
    private void setFirstDiverVisible() {
        TextView first = null;
        for (TextView view : views) {
            if (view.getVisibility() == View.VISIBLE) {
                first = view;
                break;
            }
        }
        if (first != null) {
            Object tag = first.getTag();
            if (tag != null && tag instanceof viewHoldler) {
                if (titleView != null && titleView.getVisibility() == View.VISIBLE) {
                    ((viewHoldler) tag).diver.setVisibility(View.VISIBLE);
                } else {
                    ((viewHoldler) tag).diver.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the listener runs, for action and cancel rows alike.
        dismiss();
        if (lis != null) {
            Object tag = view.getTag();
            if (tag != null && tag instanceof viewHoldler) {
                // Reports the row index, or -1 for the cancel row.
                lis.OnClick(((viewHoldler) tag).position);
            }
        }
    }

    /**
     * Tag payload of a row: its index and the divider above it. The divider is null for the cancel
     * row.
     */
    private static final class viewHoldler {
        int position;
        View diver;

        viewHoldler(View diver, int position) {
            this.diver = diver;
            this.position = position;
        }
    }
}
