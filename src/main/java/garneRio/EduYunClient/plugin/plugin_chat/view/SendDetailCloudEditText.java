/*
 * Renders a read-only recipient list as rounded chips inside an EditText. Each name becomes text
 * covered by an ImageSpan drawn from a rendered view. setContacts stores the contact map and
 * resets mIndex, so the next onDraw builds the chips once: a grey label chip, then the names.
 * addAllSpan builds the name chips on a worker thread and posts the finished text back to the main
 * thread. With more than ten contacts only ten chips appear, followed by a dotted chip that
 * expands the full list. In edit state the names come from the shared ContactsSelectedUtils
 * selection, each chip removes its contact when tapped, and a trailing add chip finishes the
 * parent activity.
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
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingChatDetailActivity;
import garneRio.EduYunClient.plugin.plugin_chat.utils.UIUtils;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.ScreenlUtil;

/**
 * 用于显示收信人列表
 */
public class SendDetailCloudEditText extends EditText {
    //右侧删除图资源
    private Drawable rightDrawable;
    //添加 图资源
    private Drawable addDrawable;
    //图与text之间间隔
    private int drawablePadding;
    //与 圆角矩形 四个边的间隔
    private int itemPadding;

    /**
     * Text assembled in addAllSpan; it is filled on the worker thread and handed to setText on the
     * main thread.
     */
    private SpannableStringBuilder mSpannableStringBuilder;
    /**
     * 0 means the chips still need building on the next onDraw; -1 means they are built.
     * setContacts resets it to 0.
     */
    private int mIndex = 0;
    //用于测量字符显示高度和长度
    private Paint textPaint = new Paint();
    /**
     * Receives the text bounds measured in drawImageSpan.
     */
    private Rect textRect = new Rect();
    /**
     * The add-contact chip and its click span, both created in drawAddContactDrawable over the
     * trailing space.
     */
    private MyImageSpan mAddImgSpan;
    private ClickableSpan mAddTouchSpan;
    /**
     * Must be set before contacts are drawn, because addAllSpan calls showLoad and dismissLoad on
     * it without a null check.
     */
    private BatchSendingChatDetailActivity mParentActivity;
    /**
     * Zero means no class; only a nonzero value lets names include the child's name.
     */
    private int mClassId;
    /**
     * Contacts to display, keyed by contact id. It is null until setContacts, and onDraw builds
     * nothing while it is null. Its size decides whether the list is cut to ten.
     */
    private Map<String, PersonData> mContactEntities;
    /**
     * When true, chips come from the shared selection, carry a delete icon and remove their
     * contact on tap, and an add chip is appended.
     */
    private boolean mIsEditState;

    /**
     * Each constructor ends in init, which blocks typing and enables clickable spans.
     */
    public SendDetailCloudEditText(Context context) {
        super(context);
        init();
    }

    public SendDetailCloudEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SendDetailCloudEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint p = new Paint();
        p.setTextSize(this.getContext().getResources().getDimensionPixelOffset(R.dimen.small_textsize)); // in pixels
        p.setColor(Color.GRAY);
        // Chips are built only on the first draw after setContacts; setting mIndex to -1 stops
        // later redraws from appending them again. With no contacts yet, mIndex stays 0 and the
        // next draw tries again.
        if (mIndex == 0) {
            if (mContactEntities != null) {
                initData();
                mIndex = -1;
            }
        }

        super.onDraw(canvas);

    }

    private void initData() {
        initTip();
        // More than ten contacts gives ten chips plus a dotted expand chip; otherwise every
        // contact is shown. For example, 12 contacts give 10 chips plus the dots.
        if (mContactEntities.size() > 10) {
            addAllSpan(getContext(), false);
        } else {
            addAllSpan(getContext(), true);
        }

    }

    private void initTip() {
        // The label is appended to the current text, and its last 4 characters are then covered by
        // one image span, so it draws as a grey chip instead of plain text.
        getText().append("收信人：");
        SpannableString ss = new SpannableString(getText());
        UnSpanText ust = new UnSpanText(ss.length() - 4, ss.length(), "收信人：");
        int start = ust.start,
                end = ust.end;
        TextView textView = new TextView(getContext());
        textView.setMaxWidth(getMeasuredWidth());
        textView.setMaxHeight(getMeasuredHeight());
        textView.setText(ust.showText.toString());
        textView.setSingleLine(true);

        textView.setTextSize(getContext().getResources().getDimensionPixelOffset(R.dimen.small_textsize));

        textView.setTextColor(getContext().getResources().getColor(R.color.common_text_grey_color));
        FrameLayout fr = new FrameLayout(getContext());
        fr.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        fr.addView(textView);

        BitmapDrawable moreBitmapDrawable = (BitmapDrawable) UIUtils.convertViewToDrawable(fr);
        // Bounds are the bitmap's intrinsic size divided by the screen density, so at density 2.0
        // a 200 by 60 bitmap is drawn at 100 by 30.
        moreBitmapDrawable.setBounds(0, 0, (int) (moreBitmapDrawable.getIntrinsicWidth() / ScreenlUtil.getDensity(getContext())),
                (int) (moreBitmapDrawable.getIntrinsicHeight() / ScreenlUtil.getDensity(getContext())));
        MyImageSpan moreImageSpan = new MyImageSpan(moreBitmapDrawable, ust.showText.toString());
        ss.setSpan(moreImageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setText swaps in the spanned copy, and the cursor moves to the end so that name chips
        // follow the label.
        setText(ss);

        setSelection(ss.length());

    }

    //传入班级id
    public void setClassId(int mClassId) {
        this.mClassId = mClassId;

    }

    private void addAllSpan(Context context, final boolean isAllShow) {
        // Starts from the current text so the label chip, if present, stays in front of the names.
        mSpannableStringBuilder = new SpannableStringBuilder(getText());
        // The loading indicator stays up until the posted main-thread runnable dismisses it.
        mParentActivity.showLoad();
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {

            @Override
            public void run() {
                final List<SpanData> spanDatas = new ArrayList<SpanData>();
                // Edit state reads the shared selection instead of mContactEntities, so changes to
                // that selection show up here.
                if (mIsEditState) {
                    for (final Map.Entry<String, PersonData> entity : ContactsSelectedUtils.selectedData.entrySet()) {
                        // In truncated mode the loop stops once ten chips are collected.
                        if (!isAllShow && spanDatas.size() == 10)
                            break;
                        final String contactiId = entity.getKey();
                        final PersonData personData = entity.getValue();
                        final SpanData spanData = new SpanData();
                        String showName = null;
                        String strStudentName = null;
                        //加入 班级、家长、孩子信息
                        long userid = ContactsSelectedUtils.getChildUid(contactiId);
                        if (userid != 0 && mClassId != 0) {
                            strStudentName = DBCacheImpl.getClassChildName(mClassId, personData.uid, userid, false);
                            showName = personData.getRealName() + "(" + strStudentName + ")";

                        } else {
                            showName = personData.getRealName();
                        }
                        // Falls back to the show name when the real name is empty. A combined
                        // name(child) string always contains the parentheses, so only the
                        // plain-name branch can reach this fallback.
                        if (TextUtils.isEmpty(showName)) {
                            showName = personData.getShowName();
                        }
                        mSpannableStringBuilder.append(showName);
                        // The name occupies the last showName.length() characters. After the
                        // 4-character label, appending a 2-character name gives the range 4 to 6.
                        int translate = mSpannableStringBuilder.length();
                        final UnSpanText ust = new UnSpanText(translate - showName.length(), mSpannableStringBuilder.length(), showName);
                        // The chip is a padded TextView rendered to a bitmap; in edit state it
                        // carries the delete icon on its right.
                        View v = getSpanView(appContext, ust.showText.toString(), getMeasuredWidth(), getMeasuredHeight());
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) UIUtils.convertViewToDrawable(v);
                        bitmapDrawable.setBounds(0, 0, (int) (bitmapDrawable.getIntrinsicWidth() / ScreenlUtil.getDensity(getContext())),
                                (int) (bitmapDrawable.getIntrinsicHeight() / ScreenlUtil.getDensity(getContext())));
                        final MyImageSpan myImageSpan = new MyImageSpan(bitmapDrawable, ust.showText.toString());
                        spanData.start = ust.start;
                        spanData.end = ust.end;
                        spanData.myImageSpan = myImageSpan;
                        // Tapping the chip drops the contact from the shared selection and deletes
                        // its text. In truncated mode the whole list is rebuilt, label included,
                        // so the next hidden contact moves into the first ten.
                        ClickableSpan clickableSpan = new Clickable(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ContactsSelectedUtils.selectedData.remove(contactiId);
                                getText().replace(getText().getSpanStart(myImageSpan), getText().getSpanEnd(myImageSpan), "");
                                getText().removeSpan(myImageSpan);
                                getText().removeSpan(this);
                                if (!isAllShow) {
                                    clearSpans();
                                    initTip();
                                    addAllSpan(appContext, isAllShow);
                                }
                            }
                        });
                        spanData.clickableSpan = (Clickable) clickableSpan;
                        spanDatas.add(spanData);
                    }
                } else {
                    // Display mode: chips get no click span, so they cannot be removed, and names
                    // come straight from the real_name and nick_name fields.
                    Iterator<Map.Entry<String, PersonData>> it = mContactEntities.entrySet().iterator();
                    while (it.hasNext()) {
                        if (!isAllShow && spanDatas.size() == 10)
                            break;
                        Map.Entry<String, PersonData> entry = it.next();
                        final String contactiId = entry.getKey();
                        PersonData personData = entry.getValue();
                        final SpanData spanData = new SpanData();
                        String showName = null;
                        String strStudentName = null;
                        long userid = ContactsSelectedUtils.getChildUid(contactiId);
                        //加入受信人、家长、孩子名
                        if (userid != 0 && mClassId != 0) {
                            strStudentName = DBCacheImpl.getClassChildName(mClassId, personData.uid, userid, false);
                            showName = personData.real_name + "(" + strStudentName + ")";
                        } else {
                            showName = personData.real_name;
                        }
                        if (TextUtils.isEmpty(showName)) {
                            showName = personData.nick_name;
                        }
                        mSpannableStringBuilder.append(showName);
                        int translate = mSpannableStringBuilder.length();
                        final UnSpanText ust = new UnSpanText(translate - showName.length(), mSpannableStringBuilder.length(), showName);
                        View v = getSpanView(appContext, ust.showText.toString(), getMeasuredWidth(), getMeasuredHeight());
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) UIUtils.convertViewToDrawable(v);
                        bitmapDrawable.setBounds(0, 0, (int) (bitmapDrawable.getIntrinsicWidth() / ScreenlUtil.getDensity(getContext())),
                                (int) (bitmapDrawable.getIntrinsicHeight() / ScreenlUtil.getDensity(getContext())));
                        final MyImageSpan myImageSpan = new MyImageSpan(bitmapDrawable, ust.showText.toString());
                        spanData.start = ust.start;
                        spanData.end = ust.end;
                        spanData.myImageSpan = myImageSpan;
                        spanDatas.add(spanData);
                    }
                }

                {
                    // Spans are attached in a second pass. The click span, when present, and the
                    // image span cover the same range, so a tap on the chip reaches the click span
                    // through LinkMovementMethod.
                    for (int j = 0; j < spanDatas.size(); j++) {
                        SpanData spanData = spanDatas.get(j);
                        if (spanData.clickableSpan != null) {
                            mSpannableStringBuilder.setSpan(spanData.clickableSpan,
                                    spanData.start, spanData.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        mSpannableStringBuilder.setSpan(spanData.myImageSpan, spanData.start, spanData.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // setText and the follow-up chips run on the main looper, since the text is handed
                // over there.
                Handler mHandler = new Handler(appContext.getMainLooper());
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        setText(mSpannableStringBuilder);
                        // The dots chip is added only when the list was cut, judged by the size of
                        // mContactEntities.
                        if (!isAllShow && mContactEntities.size() > 10) {
                            drawMoreDrawable();
                        }
                        // The add chip is appended after the dots, so it ends up as the last chip.
                        if (mIsEditState) {
                            drawAddContactDrawable();
                        }
                        mParentActivity.dismissLoad();
                    }
                });
            }
        }).start();
        // Marks the chips as built; the worker thread may still be running when this returns.
        mIndex = -1;
    }

    /**
     * Old chips are cleared first; the new ones are built on the next onDraw, which invalidate
     * requests.
     */
    public void setContacts(Map<String, PersonData> contactEntities, boolean isEditState) {
        this.mIsEditState = isEditState;
        //先删除原来的所有span
        if (mContactEntities != null)
            clearSpans();
        mContactEntities = contactEntities;
        mIndex = 0;
        invalidate();

    }

    public void setParentActivity(BatchSendingChatDetailActivity parentActivity) {
        this.mParentActivity = parentActivity;
    }

    /**
     * Rebuilds the list cut to ten chips from the current contacts; the label chip is not added
     * again here.
     */
    public void showBack() {
        clearSpans();
        addAllSpan(getContext(), false);
    }

    private void init() {
        // Consuming long clicks suppresses the text selection menu.
        setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // LinkMovementMethod sends taps to the ClickableSpans, and the null key listener keeps the
        // keyboard from editing the text.
        setMovementMethod(LinkMovementMethod.getInstance());
        rightDrawable = getResources().getDrawable(R.drawable.yellowcancel);
        addDrawable = getResources().getDrawable(R.drawable.addmore);
        addDrawable.setBounds(0, 0, addDrawable.getMinimumWidth(), addDrawable.getMinimumHeight());
        // Spacing between a chip's text and its delete icon, and padding around every chip.
        drawablePadding = getResources().getDimensionPixelOffset(R.dimen.common_dp_10);
        itemPadding = getResources().getDimensionPixelOffset(R.dimen.common_dp_3);
        setKeyListener(null);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        Editable text = getText();
        int textLength = getText().length();
        MyImageSpan[] viewSpans = text.getSpans(0, textLength, MyImageSpan.class);
        cursorOut:
        for (MyImageSpan viewSpan : viewSpans) {
            int end = getText().getSpanEnd(viewSpan);
            // When the cursor lands just before the last character of a chip, it is pushed one
            // place on to the chip's end, so the caret never sits inside a chip. Only the first
            // matching chip is handled, and setSelection re-enters this method with the new
            // position.
            if (end - 1 == selStart) {
                selStart++;
                setSelection(selStart);
                break cursorOut;
            }
        }

        super.onSelectionChanged(selStart, selEnd);
    }

    public List<String> getAllReturnStringList() {
        // Returns the show text of every image span, including the label, dots and add chips,
        // followed by any plain text that no span covers.
        MyImageSpan[] viewSpans = getText().getSpans(0, getText().length(), MyImageSpan.class);
        List<String> contactList = new ArrayList<String>();
        for (MyImageSpan viewSpan : viewSpans) {
            contactList.add(viewSpan.getShowText());
        }
        List<UnSpanText> unSpanList = getAllTexts(viewSpans, getText());
        for (UnSpanText unSpanText : unSpanList) {
            contactList.add(unSpanText.showText.toString());
        }
        return contactList;
    }

    private void clearSpans() {
        // Setting empty text drops every span along with it.
        setText(new SpannableString(""));
    }

    private void drawMoreDrawable() {
        // Six dots are covered by a chip; tapping it rebuilds the list untruncated and tells the
        // parent through showMore.
        getText().append("······");
        SpannableString ss = new SpannableString(getText());
        UnSpanText ust = new UnSpanText(ss.length() - 6, ss.length(), "······");
        int start = ust.start,
                end = ust.end;
        TextView textView = new TextView(getContext());
        textView.setMaxWidth(getMeasuredWidth());
        textView.setMaxHeight(getMeasuredHeight());
        textView.setText(ust.showText.toString());
        textView.setSingleLine(true);

        textView.setTextSize(getContext().getResources().getDimensionPixelOffset(R.dimen.small_textsize));

        textView.setTextColor(getContext().getResources().getColor(R.color.common_text_black_color));
        FrameLayout fr = new FrameLayout(getContext());
        fr.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        fr.addView(textView);

        BitmapDrawable moreBitmapDrawable = (BitmapDrawable) UIUtils.convertViewToDrawable(fr);
        moreBitmapDrawable.setBounds(0, 0, (int) (moreBitmapDrawable.getIntrinsicWidth() / ScreenlUtil.getDensity(getContext())),
                (int) (moreBitmapDrawable.getIntrinsicHeight() / ScreenlUtil.getDensity(getContext())));
        MyImageSpan moreImageSpan = new MyImageSpan(moreBitmapDrawable, ust.showText.toString());
        ss.setSpan(moreImageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new Clickable(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // clearSpans also removes the label chip, and addAllSpan with true rebuilds every
                // contact into the emptied text.
                clearSpans();
                addAllSpan(getContext(), true);
                mParentActivity.showMore();
            }
        });
        ss.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(ss);
        setSelection(ss.length());
    }

    private void drawAddContactDrawable() {
        // A single space anchors the add icon chip. Its bounds use the bitmap's intrinsic size,
        // without the density division applied to other chips.
        getText().append(" ");
        SpannableString ss = new SpannableString(getText());
        UnSpanText ust = new UnSpanText(ss.length() - 1, ss.length(), " ");
        View v = getAddSpanView(getContext());
        BitmapDrawable bitmapDrawable = (BitmapDrawable) UIUtils.convertViewToDrawable(v);
        bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
        mAddImgSpan = new MyImageSpan(bitmapDrawable, ust.showText.toString());
        int start = ust.start, end = ust.end;
        ss.setSpan(mAddImgSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Tapping the add chip closes the parent activity.
        mAddTouchSpan = new Clickable(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mParentActivity != null) {
                    mParentActivity.finish();
                }
            }
        });
        ss.setSpan(mAddTouchSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(ss);
        setSelection(ss.length());
    }

    //获取spanable中的unSpanText
    private List<UnSpanText> getAllTexts(MyImageSpan[] viewSpans, Editable text) {
        // Span boundaries plus 0 and the text length are sorted and paired into gaps. With length
        // 10 and spans over 0–4 and 4–7, positions [0,0,4,4,7,10] pair as (0,0), (4,4), (7,10),
        // and only 7–10 is kept. The pairing assumes spans do not overlap.
        List<UnSpanText> unSpanTexts = new ArrayList<UnSpanText>();
        List<Integer> positions = new ArrayList<Integer>();
        positions.add(0);
        for (MyImageSpan viewSpan : viewSpans) {
            int start = text.getSpanStart(viewSpan);
            positions.add(start);
            positions.add(text.getSpanEnd(viewSpan));
        }
        positions.add(text.length());
        Collections.sort(positions);
        for (int i = 0; i < positions.size(); i += 2) {
            int start = positions.get(i);
            int end = positions.get(i + 1);
            // Empty gaps between adjacent spans are skipped.
            CharSequence showText = text.subSequence(start, end);
            if (!TextUtils.isEmpty(showText))
                unSpanTexts.add(new UnSpanText(start, end, showText));
        }

        return unSpanTexts;
    }

    /**
     * 在editText上面绘制文字图片
     *
     * @param name        姓名
     * @return 返回图片
     */
    private BitmapDrawable drawImageSpan(int screenWidth, String name) {
        // Renders the name straight into a bitmap sized to its text bounds plus 6dp padding on
        // each side, then draws the mention background across the whole bitmap after the text.
        textPaint.setColor(getCurrentTextColor());
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getContext().getResources().getDimensionPixelOffset(R.dimen.small_textsize));

        // 获取字符宽高
        textPaint.getTextBounds(name, 0, name.length(), textRect);

        int padding = getResources().getDimensionPixelOffset(R.dimen.common_dp_6);
        Bitmap bitmap = Bitmap.createBitmap(textRect.right - textRect.left + padding * 2, textRect.bottom - textRect.top + padding * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The baseline y is the text height plus the padding.
        canvas.drawText(name, padding, textRect.bottom - textRect.top + padding, textPaint);
        Drawable drawable = getResources().getDrawable(R.drawable.cloud_edittext_common_mentions_background);
        drawable.setBounds(0, 0, textRect.right - textRect.left + padding * 2, textRect.bottom - textRect.top + padding * 2);
        drawable.draw(canvas);

        return new BitmapDrawable(bitmap);
    }

    /**
     * Sums the lengths of the chips' show texts.
     */
    private int getSpansStringLength(MyImageSpan[] viewSpans) {
        int allLength = 0;
        for (MyImageSpan myImageSpan : viewSpans
                ) {
            allLength += myImageSpan.getShowText().toString().length();
        }
        return allLength;
    }

    /**
     * @param content 需要显示的文字
     * @param maxH    最大高
     * @return spanView
     */
    public View getSpanView(Context context, String content, int maxW, int maxH) {

        TextView textView = new TextView(context);
        textView.setMaxHeight(maxH);

        if (mIsEditState) {
            // The delete icon's bounds multiply its intrinsic size by the density, while chip
            // bitmaps divide by it; at density 2.0 a 20-pixel icon is laid out at 40.
            rightDrawable.setBounds(0, 0, (int) (rightDrawable.getIntrinsicWidth() * ScreenlUtil.getDensity(getContext())), (int) (rightDrawable.getIntrinsicHeight() * ScreenlUtil.getDensity(getContext())));
            textView.setCompoundDrawables(null, null, rightDrawable, null);
            textView.setCompoundDrawablePadding(drawablePadding);
        }
        textView.setText(content);
        textView.setSingleLine(true);

        textView.setTextSize(getContext().getResources().getDimensionPixelOffset(R.dimen.small_textsize));
        textView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.cloud_edittext_common_mentions_background));
        textView.setTextColor(getContext().getResources().getColor(R.color.common_text_black_color));
        FrameLayout fr = new FrameLayout(context);
        fr.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        fr.addView(textView);

        // The returned frame is attached to no window; callers render it to a bitmap with
        // UIUtils.convertViewToDrawable.
        return fr;
    }

    public View getAddSpanView(Context context) {
        // The add icon gets the same item padding as the name chips.
        ImageView img = new ImageView(getContext());
        img.setImageDrawable(addDrawable);
        FrameLayout fr = new FrameLayout(getContext());
        fr.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        fr.addView(img);

        return fr;
    }

    public boolean checkInputSpan(String showString) {
        // Accepts any non-null string, including an empty one.
        return showString != null;
    }

    /**
     * Wraps a plain listener so anonymous OnClickListeners can act as spans; LinkMovementMethod
     * calls onClick with this view.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        /**
         * <p>Performs the click action associated with this span.</p>
         */
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }
    }

    private class MyImageSpan extends ImageSpan {
        /**
         * The text covered by this span, returned for this chip by getAllReturnStringList.
         */
        private String showText;

        public MyImageSpan(Drawable bitmapDrawable, String showText) {
            super(bitmapDrawable);
            this.showText = showText;
        }

        public String getShowText() {
            return showText;
        }
    }

    private class SpanData {
        /**
         * The name's range in the builder, recorded during the loop and used to attach the spans
         * afterwards.
         */
        public int end, start;
        public MyImageSpan myImageSpan;
        public ClickableSpan clickableSpan;

    }

    /**
     * A text range together with its characters, used both for chip positions and for uncovered
     * text.
     */
    private class UnSpanText {
        public UnSpanText(int start, int end, CharSequence showText) {
            this.start = start;
            this.end = end;
            this.showText = showText;
        }

        public int end, start;
        public CharSequence showText;
    }
}
