/*
 * Shows a list of contacts as chip images inside a read-only edit text, twenty contacts per batch.
 * setContacts stores the list, the owning activity and a flag, then builds the first batch on a
 * Timer thread after 50 ms; showMore appends each later batch on a new thread. Every batch appends
 * each real_name to the shared mSpannableStringBuilder, renders getSpanView into a bitmap, covers
 * that name's character range with an image span, then posts setText to the main looper. The
 * activity's showLoad and dismissLoad bracket each batch, and mDataIndex counts loaded batches, so
 * setContacts must run before showMore.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingStateDetailActivity;
import garneRio.EduYunClient.plugin.plugin_chat.utils.UIUtils;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.util.ScreenlUtil;

/**
 * 需要进行Span的时候，一次性只进行20个联系人Span
 */

public class CloudTextView extends EditText {

    /**
     * Number of 20-contact batches loaded so far; initSpan sets it to 1 and each finished showMore
     * batch adds one.
     */
    private int mDataIndex;
    private List<PersonData> mContactEntities;
    private SpannableStringBuilder mSpannableStringBuilder;
    private int itemPadding;
    private BatchSendingStateDetailActivity mParentActivity;
    /**
     * Passed back unchanged to the activity's setShowMoreVIsible once every batch is loaded.
     */
    private int mShowFlag;

    public CloudTextView(Context context) {
        super(context);
        init();
    }

    public CloudTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CloudTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint =new Paint();
        paint.setTextSize(getContext().getResources().getDimension(R.dimen.message_text_size));//设置文字大小
        paint.setColor(Color.GRAY);//设置文字颜色
        super.onDraw(canvas);
    }



    private void initData(){
        // An empty list leaves the text as it is and mDataIndex unchanged; a null list throws
        // here, so setContacts needs a non-null list.
        if (mContactEntities.size() > 0){
            initSpan(getContext());
        }
    }

    private void initSpan(final Context context){
        // The loading indicator is shown on the UI thread before the background work starts and is
        // dismissed in the posted runnable below.
        mParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mParentActivity.showLoad();
            }
        });

        // A fresh builder, so any earlier chips are dropped and the first batch replaces the whole
        // text.
        mSpannableStringBuilder = new SpannableStringBuilder();
        final Context appContext = context.getApplicationContext();
        // The batch is built on the Timer's own background thread after a 50 ms delay, not on the
        // UI thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                List<SpanData> spanDatas = new ArrayList<>();
                // Bound is min(size, 20): with 35 contacts, indices 0 to 19 are built here and the
                // rest wait for showMore.
                for (int i = 0; i < (mContactEntities.size() <= 20 ? mContactEntities.size() : 20); i++) {
                    PersonData personData = mContactEntities.get(i);
                    SpanData spanData = new SpanData();

                    String name = personData.real_name;
                    mSpannableStringBuilder.append(name);
                    // The range covers only the name just appended: if the builder held 10 chars
                    // and the name has 2, length becomes 12, giving start 10 and end 12.
                    int start = mSpannableStringBuilder.length() -
                            name.length();
                    int end = mSpannableStringBuilder.length();

                    UnSpanText unSpanText = new UnSpanText(start, end, name);

                    // This view's measured width and height cap the chip's TextView, so a long
                    // name cannot render wider than the view itself.
                    BitmapDrawable drawDrawable = (BitmapDrawable) UIUtils
                            .convertViewToDrawable(getSpanView(appContext,
                                    unSpanText.showText.toString(), getMeasuredWidth(), getMeasuredHeight()));
                    // The drawable bounds are its intrinsic size divided by the value from
                    // ScreenlUtil.getDensity, which sets how large each chip is drawn.
                    drawDrawable.setBounds(0, 0, (int) (drawDrawable.getIntrinsicWidth() / ScreenlUtil.getDensity(getContext())),
                            (int) (drawDrawable.getIntrinsicHeight() / ScreenlUtil.getDensity(getContext())));
                    MyImageSpan myImageSpan = new MyImageSpan(drawDrawable, unSpanText.showText.toString());

                    spanData.start = unSpanText.start;
                    spanData.end = unSpanText.end;
                    spanData.myImageSpan = myImageSpan;

                    spanDatas.add(spanData);
                }

                // Spans are set in a second pass after all names are appended; appending only adds
                // at the end, so each saved range still points at its name.
                for (int i = 0; i < spanDatas.size(); i++) {
                    SpanData spanData = spanDatas.get(i);
                    mSpannableStringBuilder.setSpan(spanData.myImageSpan, spanData.start, spanData.end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // setText and dismissLoad touch views and the activity, so they are posted to the
                // main looper instead of running on the Timer thread.
                Looper looper = appContext.getMainLooper();
                Handler handler = new Handler(looper);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setText(mSpannableStringBuilder);

                        invalidate();

                        mParentActivity.dismissLoad();
                    }
                });

            }
        },50);

        // Set right after scheduling, before the delayed batch has run, so showMore treats batch 0
        // (items 0 to 19) as loaded from this point.
        mDataIndex = 1;//已加载0～19项
    }

    //每次加载20个
    public void showMore(){
        // ceil of size/20 is the total batch count: 45 contacts give 2.25, so 3 batches, and
        // loading continues only while fewer than that are loaded.
        final double index = (double) mContactEntities.size() / 20;
        if (Math.ceil(index) > mDataIndex){

            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mParentActivity.showLoad();
                }
            });

            // Starting from the current text keeps the chips already shown, with their spans, so
            // new names are appended after them.
            mSpannableStringBuilder = new SpannableStringBuilder(getText());

            final Context context = getContext().getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<SpanData> spanDatas = new ArrayList<>();
                    // Runs from mDataIndex*20 to min(mDataIndex*20+20, size): with 45 contacts and
                    // mDataIndex 2, 45-40=5 is not over 20, so i goes 40 to 44.
                    for (int i = mDataIndex * 20; i
                            < (mContactEntities.size() - mDataIndex * 20 > 20 ?
                            mDataIndex * 20 + 20 : mContactEntities.size()); i++) {
                        PersonData personData = mContactEntities.get(i);
                        SpanData spanData = new SpanData();

                        String name = personData.real_name;
                        mSpannableStringBuilder.append(name);
                        int start = mSpannableStringBuilder.length() -
                                name.length();
                        int end = mSpannableStringBuilder.length();

                        UnSpanText unSpanText = new UnSpanText(start, end, name);

                        BitmapDrawable drawDrawable = (BitmapDrawable) UIUtils
                                .convertViewToDrawable(getSpanView(context,
                                        unSpanText.showText.toString(), getMeasuredWidth(), getMeasuredHeight()));
                        drawDrawable.setBounds(0, 0, (int) (drawDrawable.getIntrinsicWidth() / ScreenlUtil.getDensity(getContext())),
                                (int) (drawDrawable.getIntrinsicHeight() / ScreenlUtil.getDensity(getContext())));
                        MyImageSpan myImageSpan = new MyImageSpan(drawDrawable, unSpanText.showText.toString());

                        spanData.start = unSpanText.start;
                        spanData.end = unSpanText.end;
                        spanData.myImageSpan = myImageSpan;

                        spanDatas.add(spanData);
                    }

                    for (int i = 0; i < spanDatas.size(); i++) {
                        SpanData spanData = spanDatas.get(i);
                        mSpannableStringBuilder.setSpan(spanData.myImageSpan, spanData.start, spanData.end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    Looper looper = context.getMainLooper();
                    Handler handler = new Handler(looper);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setText(mSpannableStringBuilder);

                            mParentActivity.dismissLoad();
                            // mDataIndex is raised only on the main thread after the text is set;
                            // with 45 contacts it reaches 3 after the third batch.
                            mDataIndex++;

                            // Once every batch is loaded, the activity is told to hide its
                            // show-more control for this view's flag.
                            if (Math.ceil(index) == mDataIndex){
                                mParentActivity.setShowMoreVIsible(mShowFlag, false);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Entry point: stores the list, activity and flag, then starts the first batch if the list has
     * any contacts.
     */
    public void setContacts(List<PersonData> contacts,
                            BatchSendingStateDetailActivity parentActivity,
                            int showFlag){
        mContactEntities = contacts;
        mParentActivity = parentActivity;
        mShowFlag = showFlag;
        initData();
    }

    private void init(){
        Resources resources = getResources();
        itemPadding = resources.getDimensionPixelSize(R.dimen.common_dp_3);
        // A null key listener stops keyboard input, so the text changes only through the span
        // code.
        setKeyListener(null);
    }

    /**
     * Clears all chips and rebuilds the first batch from the stored list, which also resets
     * mDataIndex to 1 when the list is non-empty.
     */
    public void clearSpans(){
        mSpannableStringBuilder = new SpannableStringBuilder();
        setText(mSpannableStringBuilder);
        initData();
    }

    /**
     * Builds one chip: a single-line TextView with this view's text size and color on the mentions
     * background, wrapped in a FrameLayout padded by itemPadding on every side.
     */
    public View getSpanView(Context context, String orgText, int measuredWidth, int measuredHeight) {
        TextView textView = new TextView(context);
        textView.setMaxWidth(measuredWidth);
        textView.setMaxHeight(measuredHeight);
        textView.setText(orgText);
        textView.setSingleLine(true);
        textView.setTextSize(getTextSize());

        Drawable memberBackgroundRes = getContext().getResources()
                .getDrawable(R.drawable.cloud_edittext_common_mentions_background);

        textView.setBackgroundDrawable(memberBackgroundRes);

        textView.setTextColor(getCurrentTextColor());

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        frameLayout.addView(textView);

        return frameLayout;
    }

    /**
     * Returns false only for null; any other string, empty included, gives true.
     */
    public boolean checkInputSpan(String input){
        if (input == null) return false;

        return true;
    }

    /**
     * Holds the character range and text of one appended name before it becomes a span.
     */
    private class UnSpanText{
        public int start;
        public int end;
        public CharSequence showText;

        public UnSpanText(int start, int end, CharSequence showText){
            this.start = start;
            this.end = end;
            this.showText = showText;
        }
    }

    /**
     * Pairs a name's range with its span so every span can be set after the whole batch is
     * appended.
     */
    private class SpanData{
        public int start;
        public int end;
        public MyImageSpan myImageSpan;
    }

    /**
     * An ImageSpan that also keeps the name it draws, readable through getShowText.
     */
    private class MyImageSpan extends ImageSpan{
        private String showText;

        public MyImageSpan(Drawable drawable, String showText) {
            super(drawable);
            this.showText = showText;
        }

        public String getShowText() {
            return showText;
        }
    }
}
