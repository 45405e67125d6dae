/*
 * Shows a list of contact search results passed in through the launching Intent and lets the user
 * act on each row. onCreate copies the serialized list into searchList, which is filled once and
 * afterwards only read by the adapter. Each row is bound by the item's type (0 for a class, 1 for
 * a group, 2 for a user), and its is_related flag picks the button caption. Taps on a row's avatar
 * or button read the item stored in the holder at bind time and route to jumpClass, jumpGroup or
 * mHostInterface.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchResultItem;
import garneRio.EduYunClient.plugin.plugin_contact.view.ItemHolder;
import garneRio.EduYunClient.support.db.dbdata.group.base.Imgs;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.view.GroupAvatar;

public class ContactSearchResultActivity extends BaseTitleActivity {
    /**
     * Filled once in onCreate before the adapter is created and not changed afterwards, so the
     * adapter's positions and item count stay consistent for the activity's lifetime.
     */
    private final List<SearchResultItem> searchList = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The extra is read under the key "IntentData" and cast unchecked to a list of
        // SearchResultItem, which is why the method suppresses the unchecked warning.
        ArrayList<SearchResultItem> searchResultItems = (ArrayList<SearchResultItem>) getIntent().getSerializableExtra("IntentData");
        // A missing or empty list shows a "search failed" message and closes the activity.
        // Returning here skips setContentView and initView, so no empty result screen is built.
        if (searchResultItems == null || searchResultItems.isEmpty()) {
            showMessage("搜索失败");
            finish();
            return;
        }
        searchList.addAll(searchResultItems);

        setContentView(R.layout.activity_search_result);

        initView();
    }

    /**
     * Opens the class join screen when is_related is 0 and the class settings screen for any other
     * value. The id is passed as an int extra named classId, with pageIdentify 1.
     */
    private void jumpClass(SearchResultItem item) {
        Intent it = null;
        if (item.is_related == 0) {
            it = new Intent(this, ClassUserEnterSearchResultActivity.class);
        } else {
            it = new Intent(this, ClassSettingNoticeActivity.class);
        }
        it.putExtra("classId", (int) item.original_id);
        it.putExtra("pageIdentify", 1);
        this.startActivity(it);
    }

    /**
     * Uses the same routing and the same two target screens as jumpClass. The only difference is
     * pageIdentify 2, which lets those screens tell a group apart from a class.
     */
    private void jumpGroup(SearchResultItem item) {
        Intent it = null;
        if (item.is_related == 0) {
            it = new Intent(this, ClassUserEnterSearchResultActivity.class);
        } else {
            it = new Intent(this, ClassSettingNoticeActivity.class);
        }
        it.putExtra("classId", (int) item.original_id);
        it.putExtra("pageIdentify", 2);
        this.startActivity(it);
    }

    private void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.search_hasResult_panel);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // A fixed size is acceptable here because searchList does not change once the adapter is
        // attached.
        recyclerView.setHasFixedSize(true);

        ResultAdapter mAdapter = new ResultAdapter();
        recyclerView.setAdapter(mAdapter);
        MDefaultItemAnimator defaultItemAnimator = new MDefaultItemAnimator();
        recyclerView.setItemAnimator(defaultItemAnimator);
    }

    @Override
    public void initTitle() {
        this.setDefaultBack();
        this.setTitleMiddle("搜索结果");
    }

    class ResultHolder extends RecyclerView.ViewHolder {
        private TextView searchItemName, searchItemRealName, searchItemId;
        private GroupAvatar searchItemAvatar;
        private Button searchBtn;

        /**
         * Set in onBindViewHolder to the item last bound to this row. It stays null until the
         * first bind, and both click listeners ignore taps while it is null.
         */
        private SearchResultItem mItem;

        ResultHolder(View itemView) {
            super(itemView);

            searchItemAvatar = (GroupAvatar) itemView.findViewById(R.id.search_item_avatar);
            searchItemAvatar.setUserDefaultDrawable(getResources().getDrawable(R.drawable.growth_default_head));
            // Avatar taps route by type. For a user (type 2), the avatar always opens the user
            // center whatever is_related holds. Unknown types do nothing.
            searchItemAvatar.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (mItem != null) {
                        switch (mItem.type) {
                            case 0:
                                jumpClass(mItem);
                                break;
                            case 1:
                                jumpGroup(mItem);
                                break;
                            case 2:
                                mHostInterface.goUserCenterActivity(ContactSearchResultActivity.this, mItem.original_id);
                                break;

                            default:
                                break;
                        }
                    }

                }
            });
            searchItemName = (TextView) itemView.findViewById(R.id.search_item_name);
            searchItemRealName = (TextView) itemView.findViewById(R.id.search_item_realName);
            searchItemId = (TextView) itemView.findViewById(R.id.search_item_id);
            searchBtn = (Button) itemView.findViewById(R.id.search_btn_join);
            // The button follows the same class and group routing as the avatar. It differs only
            // for users, where it chooses between the user center and a friend application.
            searchBtn.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (mItem != null) {
                        switch (mItem.type) {
                            case 0://班级
                                jumpClass(mItem);
                                break;
                            case 1://群组
                                jumpGroup(mItem);
                                break;
                            case 2://用户
                                // Only an is_related value of exactly 1 opens the user center. A
                                // value of 0, or any other value, opens the friend application
                                // screen.
                                if (mItem.is_related == 1) {//已是好友
                                    mHostInterface.goUserCenterActivity(ContactSearchResultActivity.this, mItem.original_id);
                                } else {
                                    mHostInterface.goApplyFriendActivity(ContactSearchResultActivity.this, mItem.original_id);
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }
            });
        }
    }

    private class ResultAdapter extends RecyclerView.Adapter<ResultHolder> {

        @Override
        public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated from item_search_result with the parent passed but not
            // attached, so RecyclerView can add the view itself.
            return new ResultHolder(LayoutInflater.from(ContactSearchResultActivity.this).inflate(R.layout.item_search_result, parent, false));
        }

        @Override
        public void onBindViewHolder(ResultHolder holder, int position) {
            SearchResultItem mItem = searchList.get(position);
            holder.mItem = mItem;
            // Collects only non-empty image URLs, and a null imgs list yields an empty list. For
            // example, imgs holding "", "a.png" and "b.png" gives urls ["a.png", "b.png"].
            List<String> urls = new ArrayList<>();
            if (mItem.imgs != null) {
                for (Imgs imgs : mItem.imgs) {
                    if (!TextUtils.isEmpty(imgs.img)) {
                        urls.add(imgs.img);
                    }
                }
            }
            // The class, group and user cases each set the realName visibility themselves, because
            // recycled holders keep whatever visibility the previous row left. The default case
            // leaves the row's views as they were.
            switch (mItem.type) {
                case 0://班级
                    holder.searchItemRealName.setVisibility(View.GONE);
                    holder.searchItemAvatar.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.classiconrounded_old), new ColorDrawable(0xffdddedf));
                    holder.searchItemName.setText(mItem.name);
                    // The full label, "班级号:" plus the id, is passed to
                    // ItemHolder.getSpannableStringBuilder together with the id text alone. The
                    // group and user id lines below follow the same pattern.
                    holder.searchItemId.setText(ItemHolder.getSpannableStringBuilder(ContactSearchResultActivity.this, "班级号:" + mItem.original_id, String.valueOf(mItem.original_id)));
                    if (mItem.is_related == 0) {
                        holder.searchBtn.setText("加入班级");
                    } else {
                        holder.searchBtn.setText("查看班级");
                    }
                    holder.searchItemAvatar.setGroupUrls(urls);
                    break;
                case 1://群组
                    holder.searchItemRealName.setVisibility(View.GONE);
                    holder.searchItemAvatar.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.groupiconrounded_old), new ColorDrawable(0xffdddedf));
                    holder.searchItemAvatar.setGroupUrls(urls);
                    holder.searchItemName.setText(mItem.name);
                    holder.searchItemId.setText(ItemHolder.getSpannableStringBuilder(ContactSearchResultActivity.this, "群组号:" + mItem.original_id, String.valueOf(mItem.original_id)));
                    if (mItem.is_related == 0) {
                        holder.searchBtn.setText("加入群组");
                    } else {
                        holder.searchBtn.setText("查看群组");
                    }
                    break;
                case 2://用户
                    // A user shows a single avatar: the first non-empty URL, or null when urls is
                    // empty. With the example above this gives "a.png".
                    String url = null;
                    if (urls.size() >= 1)
                        url = urls.get(0);
                    holder.searchItemAvatar.setUserUrl(url);
                    holder.searchItemName.setText(mItem.name);
                    // The real name is shown in parentheses, as "(Li)" for a real_name of "Li",
                    // only when it is non-empty. Otherwise the view is hidden, so a recycled row
                    // does not keep a previous user's name.
                    if (!TextUtils.isEmpty(mItem.real_name)) {
                        holder.searchItemRealName.setVisibility(View.VISIBLE);
                        holder.searchItemRealName.setText("(" + mItem.real_name + ")");
                    } else {
                        holder.searchItemRealName.setVisibility(View.GONE);
                    }
                    holder.searchItemId.setText(ItemHolder.getSpannableStringBuilder(ContactSearchResultActivity.this, "守护号:" + mItem.original_id, String.valueOf(mItem.original_id)));
                    if (mItem.is_related == 0) {
                        holder.searchBtn.setText("添加好友");
                    } else {
                        holder.searchBtn.setText("查看好友");
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The row count is the size of searchList, which is at least one because onCreate
            // finishes the activity on an empty list.
            return searchList.size();
        }

    }

}
