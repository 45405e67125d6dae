/*
 * Lets the user pick which of their identities is active, shown in a two-column grid that can be
 * filtered by typing. Identities come from BaseData: identityBeans holds the full list,
 * identityIndex maps each bean to its position there, and searchBeans holds what the adapter
 * shows. Tapping an item writes that full-list position back to BaseData and closes the screen. A
 * fresh list requested from IdentityBeanDB replaces the stored one and reapplies the current
 * filter. Unread counts from IdentityMsgUtils light a message dot on each item through a partial
 * rebind.
 */
package garneRio.EduYunClient.ui.home;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.account.IdentityBeanDB;
import garneRio.EduYunClient.account.IdentityMsgUtils;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * 切换当前使用的身份
 */
public class UserSwitchIdentityActivity extends BaseTitleActivity implements IdentityMsgUtils.onIdentityUnreadMsgCountListener, IdentityBean.onIdentityBeansListener {
    /**
     * Every identity from BaseData in stored order; positions here are what is passed to
     * BaseData.setIdentity and compared with getIdentityIndex.
     */
    private final List<IdentityBean> identityBeans = new ArrayList<>();
    /**
     * Items the adapter shows; it holds the full list whenever no search key is applied.
     */
    private final List<IdentityBean> searchBeans = new ArrayList<>();
    private IdentityAdapter mIdentityAdapter;
    private Drawable mDividerDrawable;
    /**
     * Full-list position of the active identity, read once in onCreate; the matching item is drawn
     * as selected.
     */
    private int mCurrentIndex;
    /**
     * Maps each bean to its full-list position; if two beans compare equal, the later position
     * overwrites the earlier one.
     */
    private Map<IdentityBean, Integer> identityIndex = new HashMap<>();
    /**
     * Last key applied to the list, or null when the list is unfiltered; a repeated key is skipped
     * unless a refresh is forced.
     */
    private String mSearchKey;
    /**
     * Unread count per bean; a missing or zero entry hides the dot.
     */
    private Map<IdentityBean, Integer> identityMsg = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseData baseData = BaseData.getInstance(this);
        // Fills identityBeans and identityIndex before any layout exists; with zero or one
        // identity there is nothing to switch to, so the screen closes before setContentView.
        int size = setIdentityBeans(baseData);
        if (size <= 1) {
            showMessage("没有更多身份可切换");
            finish();
            return;
        }
        searchBeans.addAll(identityBeans);
        //获取当前身份的序号
        mCurrentIndex = baseData.getIdentityIndex();
        setContentView(R.layout.activity_user_switch_identity);
        initView();
        // The extra selects an identity type for the unread-count query; only 1, 2 and 3 trigger
        // it, and a missing extra reads as 0.
        int msgIntentData = getIntent().getIntExtra("IntentData", 0);
        if (msgIntentData == 1 || msgIntentData == 2 || msgIntentData == 3) {
            updateMsgIcon(msgIntentData);
        }
        // Requests the user's identities again; the answer arrives in onIdentityBeans.
        IdentityBeanDB.getUserIdentity(this, baseData.uid, this);
    }

    /**
     * Rebuilds both the list and the index map from BaseData and returns the count; onCreate and
     * onIdentityBeans both rely on it.
     */
    private int setIdentityBeans(BaseData baseData) {
        identityBeans.clear();
        identityBeans.addAll(baseData.getIdentityList());
        int size = identityBeans.size();
        identityIndex.clear();
        for (int i = 0; i < size; i++) {
            IdentityBean identityBean = identityBeans.get(i);
            identityIndex.put(identityBean, i);
        }
        return size;
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择身份");
    }

    private void initView() {
        //搜索框
        EditText search = findViewById(R.id.search_edit);
        search.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so leading or trailing spaces do not change the filter.
                searchIdentity(s.toString().trim());
            }
        });

        mDividerDrawable = new ColorDrawable(getResources().getColor(R.color.stroke_light));

        RecyclerView identityRecycler = findViewById(R.id.identity_recycler);
        identityRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        identityRecycler.setItemAnimator(new MDefaultItemAnimator());
        identityRecycler.setHasFixedSize(true);

        // Draws 1-pixel dividers in the stroke_light colour between the cells of the two-column
        // grid.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                final int childCount = parent.getChildCount();
                int width = parent.getWidth();
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);
                    // Only left-column items (even layout positions) draw: a vertical line just
                    // right of the item, and a horizontal line below it that spans the parent's
                    // width from the item's left edge, so it also runs under the right-hand
                    // neighbour.
                    if (viewHolder.getLayoutPosition() % 2 == 0) {
                        //column
                        int cLeft = child.getRight();
                        int cTop = child.getTop();
                        int cRight = cLeft + 1;
                        int cBottom = child.getBottom();
                        mDividerDrawable.setBounds(cLeft, cTop, cRight, cBottom);
                        mDividerDrawable.draw(c);
                        //row
                        int rLeft = child.getLeft();
                        int rTop = child.getBottom();
                        int rRight = rLeft + width;
                        int rBottom = rTop + 1;
                        mDividerDrawable.setBounds(rLeft, rTop, rRight, rBottom);
                        mDividerDrawable.draw(c);
                    }
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                int position = layoutParams.getViewLayoutPosition();
                // Reserves the space the dividers take: 1 pixel on the right for even positions
                // and 1 pixel below every item. Position 4 gets (0,0,1,1) and position 5 gets
                // (0,0,0,1).
                outRect.set(0, 0, position % 2 == 0 ? 1 : 0, 1);
            }
        };
        identityRecycler.addItemDecoration(itemDecoration);
        // Keeps up to 20 spare holders of view type 0, the adapter's only type because
        // getItemViewType is not overridden.
        identityRecycler.getRecycledViewPool().setMaxRecycledViews(0, 20);
        mIdentityAdapter = new IdentityAdapter();
        identityRecycler.setAdapter(mIdentityAdapter);
    }

    private void searchIdentity(String key) {
        searchIdentity(key, false);
    }

    /**
     * forceRefresh reapplies the filter even when key equals mSearchKey; it is used after the list
     * has been reloaded.
     */
    private void searchIdentity(String key, boolean forceRefresh) {
        if (TextUtils.isEmpty(key)) {
            // An empty key restores the full list only if a filter was active or a refresh is
            // forced, so typing only spaces into an empty box does nothing.
            if (forceRefresh || !TextUtils.isEmpty(mSearchKey)) {
                mSearchKey = null;
                RecyclerUtil.updateRecycler(mIdentityAdapter, searchBeans, identityBeans);
            }
        } else if (forceRefresh || !key.equals(mSearchKey)) {
            mSearchKey = key;
            List<IdentityBean> newIdentity = new ArrayList<>();
            // Each bean is added at most once, because the first test that matches adds it and
            // continue skips the rest. The school id is matched only for school-level identities
            // (class_id 0); for example, school_id 3012 with class_id 0 matches the key "01".
            for (IdentityBean identityBean : identityBeans) {
                //匹配学校id
                if (identityBean.school_id != 0 && identityBean.class_id == 0 && String.valueOf(identityBean.school_id).contains(key)) {
                    newIdentity.add(identityBean);
                    continue;
                }
                //匹配班级id
                if (identityBean.class_id != 0 && String.valueOf(identityBean.class_id).contains(key)) {
                    newIdentity.add(identityBean);
                    continue;
                }
                //匹配班级名字
                if (!TextUtils.isEmpty(identityBean.class_name) && identityBean.class_name.contains(key)) {
                    newIdentity.add(identityBean);
                    continue;
                }
                //匹配学校名字
                if (!TextUtils.isEmpty(identityBean.school_name) && identityBean.school_name.contains(key)) {
                    newIdentity.add(identityBean);
                    continue;
                }
                //匹配班级备注
                if (!TextUtils.isEmpty(identityBean.class_remark) && identityBean.class_remark.contains(key)) {
                    newIdentity.add(identityBean);
                }
            }
            // The adapter reads searchBeans, so the helper receives that list together with the
            // new matches.
            RecyclerUtil.updateRecycler(mIdentityAdapter, searchBeans, newIdentity);
        }
    }

    private void updateMsgIcon(int identityType) {
        IdentityMsgUtils.getIdentityUnreadMsgCount(this, identityType, this);
    }

    @Override
    public void onIdentityUnreadMsgCount(Map<IdentityBean, Integer> identityUnreadMsg) {
        identityMsg.clear();
        identityMsg.putAll(identityUnreadMsg);
        // Passing a payload sends each bind through the partial path, which only updates the
        // message dot.
        mIdentityAdapter.notifyItemRangeChanged(0, mIdentityAdapter.getItemCount(), 0);
    }

    @Override
    public void onIdentityBeans(final List<IdentityBean> beans, String error) {
        // A null or empty result keeps the current list; the error text is not read.
        if (beans == null || beans.size() == 0) {
            return;
        }
        // Stores the new list in BaseData, rebuilds the index and reapplies mSearchKey with force
        // on the UI thread. When mSearchKey is null, the forced empty-key branch restores the full
        // list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseData baseData = BaseData.getInstance(UserSwitchIdentityActivity.this);
                baseData.setIdentity(beans);
                setIdentityBeans(baseData);
                searchIdentity(mSearchKey, true);
            }
        });
    }

    /**
     * Holds one grid cell's views plus the bean last bound to it.
     */
    private class IdentityHolder extends RecyclerView.ViewHolder {
        private ImageView identity, select;
        private TextView schoolname, classname, classid;
        private View msg;
        private IdentityBean mBean;

        IdentityHolder(View itemView) {
            super(itemView);
            identity = itemView.findViewById(R.id.identity_image_icon);
            select = itemView.findViewById(R.id.identity_image_select);
            schoolname = itemView.findViewById(R.id.identity_school_name);
            schoolname.getPaint().setFakeBoldText(true);
            classname = itemView.findViewById(R.id.identity_class_name);
            classid = itemView.findViewById(R.id.identity_class_id);
            msg = itemView.findViewById(R.id.identity_icon_message);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // mBean is null until the holder is bound. The click looks up the bean's
                    // full-list position instead of using the adapter position, because a filtered
                    // grid shows only a subset.
                    if (mBean != null) {
                        Integer newIndex = identityIndex.get(mBean);
                        if (newIndex != null) {
                            BaseData baseData = BaseData.getInstance(UserSwitchIdentityActivity.this);
                            baseData.setIdentity(newIndex);
                            finish();
                        }
                    }
                }
            });
        }
    }

    private class IdentityAdapter extends RecyclerView.Adapter<IdentityHolder> {

        @NonNull
        @Override
        public IdentityHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new IdentityHolder(LayoutInflater.from(UserSwitchIdentityActivity.this).inflate(R.layout.view_user_switch_identity_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull IdentityHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full bind; any payload, such as the one sent by
            // onIdentityUnreadMsgCount, refreshes only the message dot.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                updateMsg(holder);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull IdentityHolder holder, int position) {
            IdentityBean identityBean = searchBeans.get(position);
            holder.mBean = identityBean;
            //学校数据
            if (identityBean.school_id == 0) {
                holder.schoolname.setVisibility(View.GONE);
                if (TextUtils.isEmpty(identityBean.class_remark)) {
                    //没有班级备注
                    holder.classname.setVisibility(View.GONE);
                } else {
                    holder.classname.setVisibility(View.VISIBLE);
                    holder.classname.setText(identityBean.class_remark);
                }
                if (identityBean.class_id == 0) {
                    holder.classid.setText(null);
                } else {
                    holder.classid.setText(String.valueOf(identityBean.class_id));
                }
            } else {
                holder.schoolname.setVisibility(View.VISIBLE);
                holder.schoolname.setText(identityBean.school_name);
                // A school-only identity shows the school id in the id line.
                if (identityBean.class_id == 0) {
                    //有学校，没有班级
                    holder.classname.setVisibility(View.GONE);
                    holder.classid.setText(String.valueOf(identityBean.school_id));
                } else {
                    holder.classname.setVisibility(View.VISIBLE);
                    holder.classname.setText(identityBean.class_name);
                    holder.classid.setText(String.valueOf(identityBean.class_id));
                }
            }

            // user_type 1 and 2 pick the parent and student selectors; any other value gets the
            // teacher selector.
            switch (identityBean.user_type) {
                case 1:
                    holder.identity.setImageResource(R.drawable.selector_identity_type_parent);
                    break;
                case 2:
                    holder.identity.setImageResource(R.drawable.selector_identity_type_student);
                    break;
                default:
                    holder.identity.setImageResource(R.drawable.selector_identity_type_teacher);
                    break;
            }
            // Unboxes the mapped full-list position to compare it with mCurrentIndex; the cell,
            // its icon and the tick are selected only for the active identity.
            if (identityIndex.get(identityBean) == mCurrentIndex) {
                holder.itemView.setSelected(true);
                holder.identity.setSelected(true);
                holder.select.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setSelected(false);
                holder.identity.setSelected(false);
                holder.select.setVisibility(View.INVISIBLE);
            }

            updateMsg(holder);
        }

        private void updateMsg(IdentityHolder holder) {
            Integer msgCount = identityMsg.get(holder.mBean);
            // A null count means no entry for this bean, so the dot stays hidden, as it does for
            // zero.
            if (msgCount == null || msgCount == 0) {
                holder.msg.setVisibility(View.INVISIBLE);
            } else {
                holder.msg.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return searchBeans.size();
        }
    }
}
