/*
 * Lets the user pick schools for one of two range lists and returns the chosen school ids to the
 * caller. onCreate reads range_id from the intent and copies into schoolids the keys of
 * GrowthDBImpl.schoolRArray when range_id is 1, or of schoolPArray when it is 2. It then seeds
 * selectedIds from the incoming extra and builds the list. Rows and the select-all header edit the
 * shared selectedIds set, and isAll compares that set with schoolids to drive the header. Back and
 * the left title button both finish with RESULT_OK and the selection.
 */
package garneRio.EduYunClient.plugin.plugin_growth.range;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.GroupAvatar;

public class GrowthRangeSchoolActivity extends BaseTitleActivity {
    /**
     * Intent extra key for integer school id lists, used for both the starting selection and the
     * result.
     */
    public static final String RANGE_SCHOOL_IDS_KEY="schoolids";
    private ImageView allIcon;//全部选择图标
    private TextView allText;//全部选择文本
    private SchoolAdapter mAdapter;
    /**
     * Chooses which school array feeds the list; only 1 and 2 are accepted.
     */
    private int range_id;
    /**
     * School ids in the order they are shown, filled once in onCreate.
     */
    private final List<Integer> schoolids = new ArrayList<>();
    private final Set<Integer> selectedIds = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_range_listview);
        Intent intent = getIntent();
        // A missing range_id reads as 0, which falls to the default branch.
        range_id = intent.getIntExtra("range_id", 0);
        switch (range_id) {
            case 1:
                if (GrowthDBImpl.schoolRArray != null && GrowthDBImpl.schoolRArray.size() > 0) {
                    for (int i=0;i<GrowthDBImpl.schoolRArray.size();i++) {
                        schoolids.add(GrowthDBImpl.schoolRArray.keyAt(i));
                    }
                }
                break;
            case 2:
                if (GrowthDBImpl.schoolPArray != null && GrowthDBImpl.schoolPArray.size() > 0) {
                    for (int i=0;i<GrowthDBImpl.schoolPArray.size();i++) {
                        schoolids.add(GrowthDBImpl.schoolPArray.keyAt(i));
                    }
                }
                break;
            // Any other range shows a message and finishes. Returning here skips initView, so no
            // list is built.
            default:
                showMessage("invalid range");
                finish();
                return;
        }
        // Incoming ids are added as given, without checking that they occur in schoolids.
        List<Integer> schools = intent.getIntegerArrayListExtra(RANGE_SCHOOL_IDS_KEY);
        if (schools != null && schools.size() > 0) {
            selectedIds.addAll(schools);
        }
        initView();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("学校");
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        Intent intent = new Intent();
        // An empty selection leaves the id list out of the result intent.
        if (selectedIds.size() > 0) {
            intent.putIntegerArrayListExtra(RANGE_SCHOOL_IDS_KEY,new ArrayList<>(selectedIds));
        }
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through onClickLeft, so the result is set on this path as well.
        onClickLeft();
    }

    private void initView() {
        ListView listView = (ListView) findViewById(R.id.growth_range_listview);
        LayoutInflater inflater = LayoutInflater.from(this);
        View headerView = inflater.inflate(R.layout.view_growth_range_listview_head, listView, false);
        allIcon = (ImageView) headerView.findViewById(R.id.selected_icon);
        allText = (TextView) headerView.findViewById(R.id.selected_text);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no schools the header does nothing. With 4 schools and 4 selected, isAll is
                // true and the set is cleared. With fewer selected, the set is cleared and
                // refilled with every id in schoolids.
                if (schoolids.size() > 0) {
                    final boolean isAll = isAll();
                    selectedIds.clear();
                    if (!isAll)selectedIds.addAll(schoolids);
                    mAdapter.notifyDataSetChanged();
                    updateAllIcon(!isAll);
                }
            }
        });

        View footerView = inflater.inflate(R.layout.view_growth_range_listview_foot, listView, false);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        mAdapter = new SchoolAdapter();
        listView.setAdapter(mAdapter);

        updateAllIcon(isAll());
    }

    /**
     * Compares counts only, and is false when there are no schools, so an empty list shows the
     * plain select-all label.
     */
    private boolean isAll() {
        return schoolids.size() != 0 && schoolids.size() == selectedIds.size();
    }

    private void updateAllIcon(boolean isAll) {
        // The icon is switched by image resource here rather than by selected state.
        if (isAll) {
            allIcon.setImageResource(R.drawable.invite_selected);
            allText.setText("取消全选");
        } else {
            allIcon.setImageResource(R.drawable.invite_unselected);
            allText.setText("全选");
        }
    }

    private class SchoolAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return schoolids.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VHolder holder;
            View view;
            if (convertView == null) {
                holder = new VHolder();
                view = LayoutInflater.from(GrowthRangeSchoolActivity.this).inflate(R.layout.view_growth_range_listview_item, parent, false);
                holder.name = (TextView) view.findViewById(R.id.name_text);
                holder.icon = (ImageView) view.findViewById(R.id.selected_icon);
                // Rows here show no extra text, so that view is hidden, and the avatar gets a
                // fixed school image once at inflation.
                view.findViewById(R.id.extend_text).setVisibility(View.GONE);
                GroupAvatar avatar = (GroupAvatar) view.findViewById(R.id.view_image);
                avatar.setImageResource(R.drawable.schoolrounded_old);
                view.setTag(holder);
                // The listener is set once per inflated row and reads school_id from the tagged
                // holder at click time. A recycled row therefore toggles the school it currently
                // shows.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final VHolder vh = (VHolder) v.getTag();
                        if (vh != null) {
                            if (selectedIds.contains(vh.school_id)) {
                                selectedIds.remove(vh.school_id);
                            } else {
                                selectedIds.add(vh.school_id);
                            }
                            notifyDataSetChanged();
                            updateAllIcon(isAll());
                        }
                    }
                });
            } else {
                holder = (VHolder) convertView.getTag();
                view = convertView;
            }
            // school_id is refreshed on every bind because the click listener depends on it.
            int id = schoolids.get(position);
            holder.school_id = id;
            holder.name.setText(GrowthDBImpl.getSchoolName(id));
            // Both icon states are set explicitly, so a recycled row never keeps the previous
            // row's check mark.
            if (selectedIds.contains(id)) {
                holder.icon.setImageResource(R.drawable.invite_selected);
            } else {
                holder.icon.setImageResource(R.drawable.invite_unselected);
            }
            return view;
        }

        class VHolder {
            int school_id;
            TextView name;
            ImageView icon;
        }
    }

}
