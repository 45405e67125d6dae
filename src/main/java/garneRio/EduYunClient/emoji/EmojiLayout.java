/*
 * Builds a paged emoji picker: for each page list held by FaceConversionUtil it creates a
 * seven-column RecyclerView grid, puts the grids in a ViewPager, and adds a row of dots below
 * whose selected state follows the current page. Tapping a cell either deletes text before the
 * caret in the target EditText or appends an image-span face to it. Pages and dots are built once,
 * during construction, from whatever the shared page lists hold at that moment, so an empty list
 * yields no pages and no dots. Taps do nothing until setTargetEdit has been called.
 */
package garneRio.EduYunClient.emoji;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;

/**
 * Sizes depend on isHorizontal: false takes fractions of the shorter screen side, true takes fixed
 * dimension resources and an alternate item layout.
 */
public class EmojiLayout extends LinearLayout {
    private LinearLayout layout_point;
    private EditText mTargetEdit;
    /**
     * Only the boolean constructor sets this, and field initializers run before its body, so
     * initLayout already sees the chosen value; the two XML constructors always run with false.
     */
    private boolean isHorizontal = false;
    /**
     * Prebuilt grids, one per page, that the pager adapter hands out by position; their count also
     * sets the number of dots.
     */
    private final ArrayList<View> pageViews = new ArrayList<>();

    public EmojiLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public EmojiLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    public EmojiLayout(Context context, boolean horizontal) {
        super(context);
        this.isHorizontal = horizontal;
        initLayout(context);
    }

    public void setTargetEdit(EditText edit) {
        this.mTargetEdit = edit;
    }

    /**
     * The order matters: the pager must be built before initPoint, because the dot count is read
     * from pageViews, and draw_Point(0) marks the first dot only once the dots exist.
     */
    private void initLayout(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(context.getResources().getColor(R.color.app_body_background));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initEmojiPager(context);
        initPoint(context);
        draw_Point(0);
    }

    private void initEmojiPager(Context context) {
        // This is the shared, live list filled on the main thread by FaceConversionUtil, so the
        // pages reflect only what had loaded when this layout was built.
        List<List<EmojiEntity>> emojiLists = FaceConversionUtil.getInstace(context).getEmojiLists();
        pageViews.clear();
        for (int i = 0; i < emojiLists.size(); i++) {
            RecyclerView recyclerView = new RecyclerView(context);
            MDefaultItemAnimator itemAnimator = new MDefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);
            // Seven columns fit one page of 21 entries (20 faces or blanks plus the delete cell)
            // into three rows, which is why getPagerHeight multiplies one cell height by 3.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 7) {
                @Override
                public boolean canScrollVertically() {
                    // Vertical scrolling is turned off so that swipes go to the ViewPager and each
                    // page shows its three rows in full.
                    return false;
                }
            };
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new EmojiAdapter(emojiLists.get(i)));
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            pageViews.add(recyclerView);
        }
        ViewPager vp_faceviews = new ViewPager(context);
        vp_faceviews.setOverScrollMode(View.OVER_SCROLL_NEVER);
        vp_faceviews.setAdapter(new EmojiPageAdapter());
        vp_faceviews.setCurrentItem(0);
        vp_faceviews.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dot row in step with the page that is now showing.
                draw_Point(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        addView(vp_faceviews, new LayoutParams(LayoutParams.MATCH_PARENT, getPagerHeight()));
    }

    /**
     * Dot spacing scales with the dot size: a 22 px dot gets 44 px of padding above and below and
     * a 44 px left margin before every dot except the first.
     */
    private void initPoint(Context context) {
        int pointSize = getPointSize();
        int size = pointSize * 2;
        layout_point = new LinearLayout(context);
        layout_point.setPadding(0, size, 0, size);
        layout_point.setOrientation(HORIZONTAL);
        layout_point.removeAllViews();
        for (int i = 0; i < pageViews.size(); i++) {
            View point = new View(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pointSize, pointSize);
            if (i != 0) {
                lp.setMargins(size, 0, 0, 0);
            }
            // The selector drawable reacts to setSelected, which draw_Point toggles.
            point.setBackgroundResource(R.drawable.selector_emoji_layout_point_background);
            layout_point.addView(point, lp);
        }
        addView(layout_point, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Selects only the dot at index and clears all the others; an index outside the range clears
     * every dot.
     */
    public void draw_Point(int index) {
        if (layout_point != null) {
            int length = layout_point.getChildCount();
            for (int i = 0; i < length; i++) {
                boolean selected = i == index;
                layout_point.getChildAt(i).setSelected(selected);
            }
        }
    }

    /**
     * For example, a shorter screen side of 1080 px gives 1080 / 50 = 21.6, and adding 0.5 before
     * truncation rounds it to 22 px.
     */
    private int getPointSize() {
        Context context = getContext();
        return isHorizontal ? context.getResources().getDimensionPixelOffset(R.dimen.common_dp_7)
                : (int) ((Math.min(ScreenlUtil.getScreenHeight(context), ScreenlUtil.getScreenWidth(context)) / 50.0f) + 0.5f);
    }

    /**
     * One cell is a seventh of the shorter screen side, so the cells come out square; 1080 / 7 ≈
     * 154.29, times 3 rows ≈ 462.86, rounded to 463 px.
     */
    private int getPagerHeight() {
        Context context = getContext();
        float height = isHorizontal ? context.getResources().getDimension(R.dimen.common_dp_50)
                : Math.min(ScreenlUtil.getScreenHeight(context), ScreenlUtil.getScreenWidth(context)) / 7.0f;
        return (int) (height * 3 + 0.5f);
    }

    /**
     * Never creates views; it only attaches and detaches the prebuilt grids in pageViews.
     */
    private class EmojiPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Detaching the grid lets instantiateItem add the same instance back later; without
            // this a view would end up with two parents.
            container.removeView((View) object);
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Position must be below pageViews.size(), which getCount guarantees.
            View view = pageViews.get(position);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    private class EmojiAdapter extends RecyclerView.Adapter<EmojiHolder> {
        private final List<EmojiEntity> emojiList = new ArrayList<>();

        /**
         * Copies the entries, so later changes to the source list do not reach the grid; a null
         * list gives an empty page.
         */
        private EmojiAdapter(List<EmojiEntity>eList) {
            if (eList != null) {
                emojiList.addAll(eList);
            }
        }

        @Override
        @NonNull
        public EmojiHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layout = isHorizontal ? R.layout.view_emojilayout_emoji_item_h
                    : R.layout.view_emojilayout_emoji_item;
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new EmojiHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EmojiHolder holder, int position) {
            EmojiEntity e = emojiList.get(position);
            // The click listener is created once per holder, so the current entity has to be
            // stored on bind for taps to act on the right item.
            holder.mEmoji = e;
            holder.imgFace.setImageResource(e.getId());
        }

        @Override
        public int getItemCount() {
            return emojiList.size();
        }
    }

    private class EmojiHolder extends RecyclerView.ViewHolder {
        private EmojiEntity mEmoji;
        private ImageView imgFace;

        private EmojiHolder(View itemView) {
            super(itemView);
            imgFace = (ImageView) itemView.findViewById(R.id.emoji_item_image);
            // Entries whose character is empty and that are not the delete icon do nothing when
            // tapped.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEmoji != null && mTargetEdit != null) {
                        if (mEmoji.getId() == R.drawable.face_del_icon) {
                            int selectionStart = mTargetEdit.getSelectionStart();
                            String body = mTargetEdit.getText().toString();
                            // With the caret at 0 there is nothing before it, so nothing is
                            // deleted.
                            if (selectionStart > 0) {
                                // The last "[" before the caret is used.
                                int i = body.lastIndexOf("[", selectionStart - 1);
                                // This check matches when the caret sits right after a "]".
                                if ("]".equals(body.substring(selectionStart - 1, selectionStart)) && i >= 0) {
                                    // remove the whole "[...]" face token
                                    mTargetEdit.getText().delete(i, selectionStart);
                                } else {
                                    // For example, "hi[smile]" with the caret at 9 ends in "]"
                                    // before the caret, finds "[" at 2 and deletes 2 to 9, leaving
                                    // "hi"; with no "]" directly before the caret, only the single
                                    // preceding character is removed.
                                    mTargetEdit.getText().delete(selectionStart - 1, selectionStart);
                                }
                            }
                        } else if (!TextUtils.isEmpty(mEmoji.getCharacter())) {
                            // Appends at the end of the text, not at the caret.
                            SpannableString face = FaceConversionUtil.getInstace(getContext()).addFace(mEmoji.getId(), mEmoji.getCharacter(), mTargetEdit);
                            mTargetEdit.append(face);
                        }
                    }
                }
            });
        }
    }
}
