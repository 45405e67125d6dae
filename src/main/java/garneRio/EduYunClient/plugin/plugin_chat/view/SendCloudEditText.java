/*
 * Shows a batch message's recipients as read-only chips inside an EditText: each recipient name is
 * text covered by an ImageSpan whose bitmap is rendered from a small view, and edit-state chips
 * also carry a ClickableSpan that removes that recipient. setContacts stores the recipient map,
 * resets mIndex to 0 and invalidates, and the next onDraw calls initData, which appends the label
 * chip through initTip and then calls addAllSpan. addAllSpan builds the chips on a worker thread
 * into the shared mSpannableStringBuilder and posts setText back to the main looper. After that it
 * appends a more chip when collapsed with over ten selected, and an add chip in edit state.
 * setParentActivity must be called before the first build, since loading, removals and more/add
 * clicks all call the parent.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.utils.UIUtils;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.ScreenlUtil;

public class SendCloudEditText extends EditText {

    /**
     * Paint and bounds reused by drawImageSpan to measure and draw chip text.
     */
    private Paint textPaint = new Paint();
    private Rect textRect = new Rect();
    /**
     * 0 means a chip build is pending for the next onDraw; -1 means one has started, so later
     * draws don't rebuild.
     */
    private int mIndex = 0;
    /**
     * When true, chips come from ContactsSelectedUtils.selectedData, show a cancel icon and remove
     * their contact on tap, and an add chip is appended.
     */
    private boolean mIsEditState;
    /**
     * Recipient map used for chips outside edit state; its size also decides in initData whether
     * the list starts collapsed.
     */
    private Map<String, PersonData> mContactEntities;
    private BatchSendingActivity mParentActivity;
    /**
     * A nonzero class id lets a chip title include the child's name looked up in DBCacheImpl; 0
     * leaves the name alone.
     */
    private int mClassId;

    /**
     * Cancel icon drawn to the right of each edit-state chip name.
     */
    private Drawable rightDrawable;
    private int drawablePadding;
    /**
     * Padding around every chip's frame, label and more chips included.
     */
    private int itemPadding;
    private Drawable addDrawable;
    /**
     * Image and click spans of the trailing add chip; both are replaced on each
     * drawAddContactDrawable.
     */
    private MyImageSpan mAddImgSpan;
    private ClickableSpan mAddTouchSpan;


    /**
     * Long clicks are consumed so no selection menu opens, LinkMovementMethod lets taps reach the
     * chips' ClickableSpans, and the null key listener keeps the keyboard from editing chip text.
     */
    private void init() {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                //禁止长按事件
                return true;
            }
        });
        setMovementMethod(LinkMovementMethod.getInstance());

        rightDrawable = getResources().getDrawable(R.drawable.yellowcancel);
        addDrawable = getResources().getDrawable(R.drawable.addmore);
        addDrawable.setBounds(0,0,addDrawable.getMinimumWidth(),addDrawable.getMinimumHeight());
        drawablePadding = getResources().getDimensionPixelOffset(R.dimen.common_dp_10);
        itemPadding = getResources().getDimensionPixelOffset(R.dimen.common_dp_3);
        setKeyListener(null);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        Editable text = getText();
        int len = getText().length();
        MyImageSpan[] spans = text.getSpans(0, len, MyImageSpan.class);
        // Keeps the cursor out of a chip's last character: if selStart equals a span's end minus
        // one it moves one place right, so a chip over 4..8 with the cursor at 7 sends it to 8.
        // setSelection runs this check again on the new position; selEnd is passed on unchanged.
        for (MyImageSpan span : spans) {//When the cursor sits on the last character of a span, move it past the span
            int end = getText().getSpanEnd(span);
            if (end - 1 == selStart) {
                selStart++;
                setSelection(selStart);
                break;
            }
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    /**
     * Returns the shown text of each chip in the order getSpans yields them, then each run of
     * plain text between chips from getAllTexts; label, more and add chips are chips too, so their
     * texts are included when present.
     */
    public List<String> getAllReturnStringList() {
        MyImageSpan[] spans = getText().getSpans(0, getText().length(), MyImageSpan.class);
        List<String> idStList = new ArrayList<String>();
        for (MyImageSpan span : spans) {
            String showText = span.getShowText();
            idStList.add(showText);
        }
        List<UnSpanText> allTexts = getAllTexts(spans, getText());
        for (UnSpanText unSpanText : allTexts) {
            String st = unSpanText.showText.toString();
            idStList.add(st);
        }
        return idStList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint mPaintTips = new Paint();
        float textSize = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.small_textsize);
        mPaintTips.setTextSize(textSize);
        mPaintTips.setColor(Color.GRAY);

        // The build waits for a draw, so getMeasuredWidth and getMeasuredHeight used when
        // rendering chip views already hold the laid-out size.
        if (mIndex == 0 && mContactEntities != null) {
            initData();
            mIndex = -1;
        }
        super.onDraw(canvas);
    }

    /**
     * More than ten contacts starts collapsed, for example 12 gives isAll false and at most ten
     * chips; ten or fewer shows them all.
     */
    private void initData() {
        initTip();
        if (mContactEntities.size() > 10) {
            addAllSpan(getContext(), false);
        } else {
            addAllSpan(getContext(), true);
        }
    }

    /**
     * Appends the four-character label and covers exactly those last four characters with a grey
     * chip; it must run before addAllSpan, which copies the current text, so the label stays in
     * front.
     */
    private void initTip() {
        getText().append("收信人：");
        SpannableString ss = new SpannableString(getText());
        UnSpanText unSpanText = new UnSpanText(ss.length() - 4, ss.length(), "收信人：");
        int start = unSpanText.start;
        int end = unSpanText.end;
        int padding = itemPadding;

        TextView tv = new TextView(getContext());
        tv.setMaxWidth(getMeasuredWidth());
        tv.setMaxHeight(getMeasuredHeight());
        tv.setText(unSpanText.showText.toString());
        tv.setSingleLine(true);
        tv.setTextSize(getContext().getResources().getDimensionPixelOffset(R.dimen.small_textsize));
        tv.setTextColor(getContext().getResources().getColor(R.color.common_text_grey_color));
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setPadding(padding, padding, padding, padding);
        frameLayout.addView(tv);

        BitmapDrawable bitmapDrawable = (BitmapDrawable) UIUtils.convertViewToDrawable(frameLayout);

        // Bounds divide the bitmap's intrinsic size by screen density: on a density-2 screen a
        // 200×60 bitmap is shown as 100×30.
        bitmapDrawable.setBounds(0, 0, (int) (bitmapDrawable.getIntrinsicWidth() / ScreenlUtil.getDensity(getContext())), (int) (bitmapDrawable.getIntrinsicHeight() / ScreenlUtil.getDensity(getContext())));
        MyImageSpan myImageSpan = new MyImageSpan(bitmapDrawable, unSpanText.showText.toString());
        ss.setSpan(myImageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span is set on a copy, so the copy is put back whole and the cursor moved to its
        // end.
        setText(ss);
        setSelection(ss.length());
    }

    /**
     * Holds one contact's chip range and spans, collected on the worker thread and applied to the
     * builder only after the loop.
     */
    private class SpanData {
        public int start;
        public int end;
        public MyImageSpan myImageSpan;
        public ClickableSpan clickableSpan;
    }

    public void setClassId(int classId) {
        mClassId = classId;
    }

    /**
     * Shared between the worker thread, which appends titles and sets spans, and the main-thread
     * post that displays it; each addAllSpan call replaces it.
     */
    private SpannableStringBuilder mSpannableStringBuilder;

    /**
     * The builder starts as a copy of the current text, so anything appended earlier, such as the
     * label, keeps its place; isAll false caps the chips at ten.
     */
    private void addAllSpan(Context context, boolean isAll) {
        mSpannableStringBuilder = new SpannableStringBuilder(getText());
        mParentActivity.showLoad();
        final Context applicationContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<SpanData> mDataList = new ArrayList<>();
                // Edit state reads the shared selection map, so contacts removed by chip taps are
                // gone on rebuild; otherwise the map given to setContacts is used.
                if (mIsEditState) {
                    Iterator<Map.Entry<String, PersonData>> iterator = ContactsSelectedUtils.selectedData.entrySet()
                            .iterator();
                    while (iterator.hasNext()) {
                        // The cap is checked before taking the next entry, so exactly ten chips
                        // are made when more exist.
                        if (!isAll) {
                            if (mDataList.size() == 10) {
                                break;
                            }
                        }
                        Map.Entry<String, PersonData> next = iterator.next();
                        final String key = next.getKey();
                        PersonData value = next.getValue();
                        SpanData spanData = new SpanData();
                        String title;
                        long childUid = ContactsSelectedUtils.getChildUid(key);
                        // A title reads as the real name with the child's name in parentheses only
                        // when both the child uid and the class id are nonzero; an empty title
                        // falls back to the show name.
                        if (childUid != 0 && mClassId != 0) {
                            title = value.getRealName() + "(" + DBCacheImpl.getClassChildName(mClassId, value.uid, childUid, false) + ")";
                        } else {
                            title = value.getRealName();
                        }
                        if (TextUtils.isEmpty(title)) {
                            title = value.getShowName();

                        }
                        mSpannableStringBuilder.append(title);
                        // The chip covers the characters just appended: with the builder at length
                        // 4 after the label, a 3-character title gives range 4..7.
                        UnSpanText unSpanText = new UnSpanText(mSpannableStringBuilder.length() - title.length(), mSpannableStringBuilder.length(), title);
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) UIUtils.convertViewToDrawable(getSpanView(applicationContext, unSpanText.showText.toString(), getMeasuredWidth(), getMeasuredHeight()));
                        bitmapDrawable.setBounds(0, 0, (int) (bitmapDrawable.getIntrinsicWidth() / ScreenlUtil.getDensity(getContext())), (int) (bitmapDrawable.getIntrinsicHeight() / ScreenlUtil.getDensity(getContext())));
                        final MyImageSpan imageSpan = new MyImageSpan(bitmapDrawable, unSpanText.showText.toString());
                        spanData.start = unSpanText.start;
                        spanData.end = unSpanText.end;
                        spanData.myImageSpan = imageSpan;
                        // A tap drops the contact from the shared selection, deletes its
                        // characters and tells the parent; in collapsed mode the whole list is
                        // rebuilt so up to ten remaining contacts show again.
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ContactsSelectedUtils.selectedData.remove(key);
                                // The range is looked up at tap time because earlier removals
                                // shift this chip's position.
                                getText().replace(getText().getSpanStart(imageSpan), getText().getSpanEnd(imageSpan), "");
                                getText().removeSpan(imageSpan);
                                getText().removeSpan(this);
                                mParentActivity.updateSelectData();
                                if (!isAll) {
                                    clearSpans();
                                    initTip();
                                    addAllSpan(applicationContext, isAll);
                                }
                            }
                        };
                        SendCloudEditText.Clickable clickable = new SendCloudEditText.Clickable(listener);
                        spanData.clickableSpan = clickable;
                        mDataList.add(spanData);
                    }
                } else {
                    // Chips built here get no click span, so outside edit state they can't be
                    // removed.
                    for (Map.Entry<String, PersonData> next : mContactEntities.entrySet()) {
                        if (!isAll) {
                            if (mDataList.size() == 10) {
                                break;
                            }
                        }
                        final String key = next.getKey();
                        PersonData value = next.getValue();
                        SpanData spanData = new SpanData();
                        String title;
                        long childUid = ContactsSelectedUtils.getChildUid(key);
                        if (childUid != 0 && mClassId != 0) {
                            title = value.getRealName() + "(" + DBCacheImpl.getClassChildName(mClassId, value.uid, childUid, false) + ")";
                        } else {
                            title = value.getRealName();
                        }
                        if (TextUtils.isEmpty(title)) {
                            title = value.getShowName();

                        }
                        mSpannableStringBuilder.append(title);
                        UnSpanText unSpanText = new UnSpanText(mSpannableStringBuilder.length() - title.length(), mSpannableStringBuilder.length(), title);
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) UIUtils.convertViewToDrawable(getSpanView(applicationContext, unSpanText.showText.toString(), getMeasuredWidth(), getMeasuredHeight()));
                        bitmapDrawable.setBounds(0, 0, (int) (bitmapDrawable.getIntrinsicWidth() / ScreenlUtil.getDensity(getContext())), (int) (bitmapDrawable.getIntrinsicHeight() / ScreenlUtil.getDensity(getContext())));
                        final MyImageSpan imageSpan = new MyImageSpan(bitmapDrawable, unSpanText.showText.toString());
                        spanData.start = unSpanText.start;
                        spanData.end = unSpanText.end;
                        spanData.myImageSpan = imageSpan;
                        mDataList.add(spanData);
                    }
                }
                // Every click span is set on the same range as its image span, so a tap on the
                // chip image reaches the listener.
                for (int i = 0; i < mDataList.size(); i++) {
                    SpanData spanData = mDataList.get(i);
                    if (spanData.clickableSpan != null) {
                        mSpannableStringBuilder.setSpan(spanData.clickableSpan, spanData.start, spanData.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    mSpannableStringBuilder.setSpan(spanData.myImageSpan, spanData.start, spanData.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Text and spans are applied on the main looper because views must change on the
                // UI thread; the more chip test uses the shared selection size, and the add chip
                // is appended last.
                new Handler(applicationContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setText(mSpannableStringBuilder);
                        if (!isAll) {
                            if (ContactsSelectedUtils.selectedData.size() > 10) {
                                drawMoreDrawable();
                            }
                        }
                        if (mIsEditState) {
                            drawAddContactDrawable();
                        }
                        mParentActivity.dismissLoad();
                    }
                });
            }
        }).start();
        // Set before the worker finishes, so draws in the meantime don't start a second build.
        mIndex = -1;
    }

    /**
     * Existing chips are cleared only when a map was set before; resetting mIndex and invalidating
     * defers the build to the next onDraw.
     */
    public void setContacts(Map<String, PersonData> contactEntities, boolean isEditState) {
        mIsEditState = isEditState;
        if (mContactEntities != null) {
            clearSpans();
        }
        mContactEntities = contactEntities;
        mIndex = 0;
        invalidate();
    }


    public void setParentActivity(BatchSendingActivity parentActivity) {
        mParentActivity = parentActivity;
    }

    /**
     * Rebuilds the collapsed view: label first, then at most ten chips, plus a more chip when the
     * selection exceeds ten.
     */
    public void showBack() {
        clearSpans();
        initTip();
        addAllSpan(getContext(), false);
    }

    /**
     * A text range with its content: a chip's title while building, or a plain run between chips
     * from getAllTexts.
     */
    private class UnSpanText {
        public int start;
        public int end;
        public CharSequence showText;

        public UnSpanText(int start, int end, CharSequence showText) {
            super();
            this.start = start;
            this.end = end;
            this.showText = showText;
        }
    }

    /**
     * Collects the boundaries 0, each span's start and end, and the text length, sorts them, and
     * reads pairs at even indices as gaps between chips. Example: length 10 with one chip at 2..5
     * gives 0,2,5,10, so runs 0..2 and 5..10; empty gaps are skipped. The count is always even, so
     * i + 1 stays in range; the pairing assumes chips don't overlap.
     */
    private List<UnSpanText> getAllTexts(MyImageSpan[] spans, Editable editable) {
        List<UnSpanText> list = new ArrayList<SendCloudEditText.UnSpanText>();
        List<Integer> list2 = new ArrayList<Integer>();
        list2.add(0);
        for (MyImageSpan span : spans) {
            list2.add(editable.getSpanStart(span));
            list2.add(editable.getSpanEnd(span));
        }
        list2.add(editable.length());
        Collections.sort(list2);
        for (int i = 0; i < list2.size(); i++) {
            if (i % 2 == 1) {
                continue;
            }
            int intValue = list2.get(i);
            int intValue2 = list2.get(i + 1);
            CharSequence subSequence = editable.subSequence(intValue, intValue2);
            if (TextUtils.isEmpty(subSequence)) {
                continue;
            }
            UnSpanText unSpanText = new UnSpanText(intValue, intValue2,
                    subSequence);
            list.add(unSpanText);
        }
        return list;
    }

    /**
     * Draws the given text and the mentions background into a BitmapDrawable
     *
     * @param spanContent Text to draw
     * @return The drawn picture
     */

    private BitmapDrawable drawImageSpan(int i, String spanContent) {
        textPaint.setColor(getCurrentTextColor());
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getContext().getResources().getDimensionPixelOffset(R.dimen.small_textsize));
        textPaint.getTextBounds(spanContent, 0, spanContent.length(), textRect);
        Bitmap mBitmap;
        int padding = getResources()
                .getDimensionPixelOffset(R.dimen.common_dp_6);
        // The bitmap is the text bounds plus padding on each side: text bounds of 80×20 with
        // padding 12 give 104×44, and the text baseline sits at text height plus padding.
        mBitmap = Bitmap.createBitmap(((textRect.right - textRect.left)
                        + padding + padding),
                ((textRect.bottom - textRect.top)
                        + padding + padding), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        canvas.drawText(spanContent,
                padding,
                ((textRect.bottom - textRect.top) + padding),
                textPaint);
        // The background is drawn after the text, on the same bitmap with the same size.
        Drawable d = getResources().getDrawable(R.drawable.cloud_edittext_common_mentions_background);
        d.setBounds(0, 0, (textRect.right - textRect.left) + padding + padding,
                (textRect.bottom - textRect.top) + padding + padding);
        d.draw(canvas);
        return new BitmapDrawable(mBitmap);
    }

    /**
     * Returns the total length of the spans' shown texts
     */
    private int getSpansStringLength(MyImageSpan[] spans) {
        int spanLength = 0;
        for (MyImageSpan span : spans) {
            String showText = span.getShowText();
            spanLength += showText.toString().length();
        }
        return spanLength;
    }

    public View getSpanView(Context context, String resName, int measuredWidth, int measuredHeight) {
        // Builds a contact chip, with a cancel icon in edit state
        int padding = itemPadding;

        TextView textView = new TextView(context);
        textView.setMaxHeight(measuredHeight);


        if (mIsEditState) {
            // The cancel icon is scaled up by density here, while the finished chip bitmap is
            // scaled down by density in addAllSpan.
            rightDrawable.setBounds(0, 0, (int) (rightDrawable.getIntrinsicWidth() * ScreenlUtil.getDensity(getContext())), (int) (rightDrawable.getIntrinsicHeight() * ScreenlUtil.getDensity(getContext())));
            textView.setCompoundDrawables(null, null, rightDrawable, null);
            textView.setCompoundDrawablePadding(drawablePadding);

        }
        textView.setText(resName);
        textView.setSingleLine(true);
        textView.setTextSize(getContext().getResources().getDimensionPixelOffset(R.dimen.small_textsize));
        textView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.cloud_edittext_common_mentions_background));
        textView.setTextColor(getContext().getResources().getColor(R.color.common_text_black_color));
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setPadding(padding, padding, padding, padding);
        frameLayout.addView(textView);
        return frameLayout;
    }

    public View getAddSpanView(Context context) {
        // Builds the add-contact button
        int padding = itemPadding;
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(addDrawable);
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setPadding(padding, padding, padding, padding);
        frameLayout.addView(imageView);
        return frameLayout;
    }


    public SendCloudEditText(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SendCloudEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SendCloudEditText(Context context) {
        super(context);
        init();
    }

    /**
     * True for any non-null string, the empty string included; false only for null.
     */
    public boolean checkInputSpan(String st) {
        if (st == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Keeps the text a chip stands for, so getAllReturnStringList and getSpansStringLength can
     * read chips back from their spans.
     */
    private class MyImageSpan extends ImageSpan {
        private String showText;

        public String getShowText() {
            return showText;
        }

        public MyImageSpan(Drawable b, String showText) {
            super(b);
            this.showText = showText;
        }
    }

    /**
     * One onClick serves both ClickableSpan's abstract method and OnClickListener, forwarding to
     * the wrapped listener; LinkMovementMethod calls it with this view when a chip is tapped.
     */
    class Clickable extends ClickableSpan implements OnClickListener {
        private final OnClickListener mListener;

        public Clickable(OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }
    }

    /**
     * Replacing the text with an empty SpannableString drops every chip, label and span at once.
     */
    private void clearSpans() {
        setText(new SpannableString(""));
    }

    /**
     * Appends six dot characters covered by a chip whose tap rebuilds the list with every chip and
     * notifies the parent; unlike showBack, that rebuild does not re-add the label. It runs from
     * the main-thread post after setText, so the dots follow the last chip.
     */
    private void drawMoreDrawable() {
        getText().append("······");
        SpannableString ss = new SpannableString(getText());
        // The range is the last six characters, exactly the dots just appended.
        UnSpanText unSpanText = new UnSpanText(ss.length() - 6, ss.length(), "······");
        int start = unSpanText.start;
        int end = unSpanText.end;
        int padding = itemPadding;


        TextView tv = new TextView(getContext());
        tv.setMaxWidth(getMeasuredWidth());
        tv.setMaxHeight(getMeasuredHeight());
        tv.setText(unSpanText.showText.toString());
        tv.setSingleLine(true);
        tv.setTextSize(getContext().getResources().getDimensionPixelOffset(R.dimen.small_textsize));
        tv.setTextColor(getContext().getResources().getColor(R.color.common_text_black_color));
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setPadding(padding, padding, padding, padding);
        frameLayout.addView(tv);

        BitmapDrawable bitmapDrawable = (BitmapDrawable) UIUtils.convertViewToDrawable(frameLayout);

        bitmapDrawable.setBounds(0, 0, (int) (bitmapDrawable.getIntrinsicWidth() / ScreenlUtil.getDensity(getContext())), (int) (bitmapDrawable.getIntrinsicHeight() / ScreenlUtil.getDensity(getContext())));
        MyImageSpan myImageSpan = new MyImageSpan(bitmapDrawable, unSpanText.showText.toString());
        ss.setSpan(myImageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSpans();
                addAllSpan(getContext(), true);
                mParentActivity.showUpOnClick();
            }
        };
        SendCloudEditText.Clickable clickable = new SendCloudEditText.Clickable(listener);
        ss.setSpan(clickable, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(ss);
        setSelection(ss.length());
    }

    /**
     * Appends one space covered by the add-icon chip; its bounds use the intrinsic size without
     * the density division other chips get, and a tap asks the parent to pick more contacts.
     */
    private void drawAddContactDrawable() {
        getText().append(" ");
        SpannableString ss = new SpannableString(getText());
        UnSpanText unSpanText = new UnSpanText(ss.length() - 1, ss.length(), " ");

        BitmapDrawable bitmapDrawable = (BitmapDrawable) UIUtils.convertViewToDrawable(getAddSpanView(getContext()));
        bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
        mAddImgSpan = new MyImageSpan(bitmapDrawable, unSpanText.showText.toString());
        int start = unSpanText.start;
        int end = unSpanText.end;

        ss.setSpan(mAddImgSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no parent set, a tap on the add chip does nothing.
                if (mParentActivity != null) {
                    mParentActivity.selectMoreContact();
                }
            }
        };
        mAddTouchSpan = new SendCloudEditText.Clickable(listener);
        ss.setSpan(mAddTouchSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(ss);
        setSelection(ss.length());
    }
}
