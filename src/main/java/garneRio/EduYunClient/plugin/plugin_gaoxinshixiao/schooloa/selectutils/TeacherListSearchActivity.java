/*
 * Lets the user search teachers by typed text and tick them in an alphabetical list with sticky
 * letter headers and a letter side bar. Every non-empty edit of the search box fetches results
 * over the network with the text as argument. The results are sorted by pinyin, '#' rows are moved
 * to the end, and each row's check state is restored from the selection passed in through the
 * intent. After each load a snapshot of check states is kept and compared on every tap, which
 * switches the exit button between cancel and save. On save, the edited selection goes back to the
 * caller under "IntentData".
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.selectutils;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_contact.adapter.BaseAdapter;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.DividerDecoration;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.SideBar;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersAdapter;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersDecoration;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.IsChangeList;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OATecherListResult;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Hosts the search box, the list and its adapter, and the selection state that the adapter's click
 * handler changes directly.
 */
public class TeacherListSearchActivity extends BaseTitleActivity {

    private EditText search;
    private ImageView iv_search_empty;
    private TextView exit,rightTitle;

    private RecyclerView memberRecyclerView;
    private RelativeLayout member_all_select;
    private CheckBox mAllCheck;
    /**
     * Read from the "IntentData" extra and defaulting to true; when false, ticking a row first
     * clears every other selection, so a single teacher ends up selected.
     */
    private boolean canChose;

    private SideBar contact_sidebar;
    private TextView contact_dialog;
    private TeacherListAdapter mAdapter;
    
    /**
     * Entries carry only an id matched against row uid; reloaded from the intent's "selectList"
     * extra on create and again before every search.
     */
    private List<SDEnum> selectedList = new ArrayList<>();//选择列表
    /**
     * Backs the adapter: rows, headers and side bar lookups all index into this list, which is
     * refilled in place rather than replaced.
     */
    private List<OATecherListResult.OATecher> resultList = new ArrayList<>();

    /**
     * Snapshot of uid and checked state per row, built after each load in the same order as
     * resultList so index i matches row i.
     */
    private List<IsChangeList> selectList;
    /**
     * True when some row's checked state differs from the snapshot; decides the exit button label
     * and whether a result is returned.
     */
    private boolean isChange = false;

    @Override
    public void initTitle() {
        // The screen draws its own search header, so the base title bar is hidden and the status
        // bar is set to white with the light flag.
        setTitleVisibility(View.GONE);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE,true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data is read before the layout and views so that selectedList and canChose are
        // set before any search can start.
        getIntentData();
        setContentView(R.layout.activity_teacherlist_search);
        initView();
    }

    private void getIntentData() {
        selectedList = (List) getIntent().getSerializableExtra("selectList");
        canChose = getIntent().getBooleanExtra("IntentData", true);
    }

    private void initView() {
        search = (EditText) findViewById(R.id.search);
        iv_search_empty = (ImageView) findViewById(R.id.iv_search_empty);
        exit = (TextView) findViewById(R.id.exit);

        search.addTextChangedListener(new MyTextWatcher());
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no change the screen closes without a result, so the caller keeps its prior
                // selection; otherwise selectedList is returned with RESULT_OK under the same
                // "IntentData" key used for the incoming boolean.
                if (!isChange) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("IntentData", (Serializable) selectedList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        mAllCheck = findViewById(R.id.all_check);
        mAllCheck.setChecked(false);
        member_all_select = findViewById(R.id.member_all_select);
        // The select-all row stays hidden; mAllCheck is only updated from code as rows are ticked.
        member_all_select.setVisibility(View.GONE);
        memberRecyclerView = findViewById(R.id.memberRecyclerView);

        contact_dialog = (TextView) findViewById(R.id.contact_dialog);
        contact_sidebar = (SideBar) findViewById(R.id.contact_sidebar);
        contact_sidebar
                .setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                    public void onTouchingLetterChanged(String s) {
                        // Only the first character of the touched label is used;
                        // getPositionForSection returns the first row with that header or -1, so
                        // touching a letter with no teachers leaves the list where it is.
                        char first = s.charAt(0);
                        int index = mAdapter.getPositionForSection(first);
                        if (index != -1) {
                            memberRecyclerView.scrollToPosition(index);
                        }
                    }
                });
        contact_sidebar.setTextView(contact_dialog);
    }

    private void getTeacherSelectListData(String deptcode) {
        // With no network a message is shown and the current list and snapshot stay as they are.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        OATecherListResult.getOATecherListResult(this, deptcode, new OnResultListener<OATecherListResult>() {
            @Override
            public void onResult(OATecherListResult data, String msg) {
                dismissLoad();
                // A null or empty result returns early, so the previous list, adapter and snapshot
                // are kept.
                if (data == null || data.list.size() <= 0) {
                    return;
                }
                // The first non-empty result builds the adapter, layout manager and decorations
                // once; later results reuse them and only notify, so decorations are not stacked.
                if (null == mAdapter) {
                    resultList.addAll(data.list);
                    // Sorts ascending by pinyin string, so for example "li" comes before "wang".
                    Collections.sort(resultList, new Comparator<OATecherListResult.OATecher>() {
                        @Override
                        public int compare(OATecherListResult.OATecher o1, OATecherListResult.OATecher o2) {
                            return o1.getPinyin().compareTo(o2.getPinyin());
                        }
                    });
                    // Rows whose first character is '#' are moved to the end so the '#' group
                    // follows the letter groups.
                    for (int i = 0; i < resultList.size(); i++) {
                        if (resultList.get(i).getFirst() == '#') {
                            OATecherListResult.OATecher obj = resultList.get(i);
                            resultList.remove(i);
                            resultList.add(obj);
                        }

                    }
                    // A row is marked checked when its uid equals the id of any entry passed in,
                    // so earlier choices reappear in new results.
                    if (selectedList.size() != 0) {
                        for (SDEnum sdEnum : selectedList) {
                            for (int i = 0; i < resultList.size(); i++) {
                                if (resultList.get(i).uid == sdEnum.id) {
                                    resultList.get(i).isChecked = true;
                                }
                            }
                        }
                    }

                    mAdapter = new TeacherListAdapter();
                    LinearLayoutManager manager = new LinearLayoutManager(TeacherListSearchActivity.this);
                    memberRecyclerView.setLayoutManager(manager);
                    memberRecyclerView.setHasFixedSize(true);
                    // Add the sticky headers decoration
                    final StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(mAdapter);
                    memberRecyclerView.addItemDecoration(decoration);
                    // Add decoration for dividers between list items
                    memberRecyclerView.addItemDecoration(new DividerDecoration(TeacherListSearchActivity.this));
                    memberRecyclerView.setAdapter(mAdapter);

                    contact_sidebar.setVisibility(View.VISIBLE);
                } else {
                    // The adapter reads resultList directly, so this branch clears and refills it
                    // in place before notifying.
                    resultList.clear();
                    resultList.addAll(data.list);
                    if (selectedList.size() != 0) {
                        for (SDEnum sdEnum : selectedList) {
                            for (int i = 0; i < resultList.size(); i++) {
                                if (resultList.get(i).uid == sdEnum.id) {
                                    resultList.get(i).isChecked = true;
                                }
                            }
                        }
                    }
                    Collections.sort(resultList, new Comparator<OATecherListResult.OATecher>() {
                        @Override
                        public int compare(OATecherListResult.OATecher o1, OATecherListResult.OATecher o2) {
                            return o1.getPinyin().compareTo(o2.getPinyin());
                        }
                    });
                    for (int i = 0; i < resultList.size(); i++) {
                        if (resultList.get(i).getFirst() == '#') {
                            OATecherListResult.OATecher obj = resultList.get(i);
                            resultList.remove(i);
                            resultList.add(obj);
                        }
                    }
                    mAdapter.notifyDataSetChanged();

                }

                // Rebuilt after every successful load from the final sorted order; taps are then
                // judged against this baseline.
                selectList=new ArrayList<>();
                for(OATecherListResult.OATecher techer:resultList){
                    IsChangeList isChangeList=new IsChangeList();
                    isChangeList.id=techer.uid;
                    isChangeList.isChecked=techer.isChecked;
                    selectList.add(isChangeList);
                }
            }
        });
    }

    public class TeacherListAdapter extends BaseAdapter<TeacherListAdapter.TeacherListViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {


        /**
         * The id is the character code of the first letter, for example 'A' gives 65, so rows with
         * equal letters share one header.
         */
        @Override
        public long getHeaderId(int position) {
            return resultList.get(position).getFirst();
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View v = LayoutInflater.from(TeacherListSearchActivity.this).inflate(R.layout.contact_header, parent, false);
            return new RecyclerView.ViewHolder(v) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView textView = (TextView) holder.itemView;
            // The header text is that same first character shown as a string.
            textView.setText(String.valueOf(resultList.get(position).getFirst()));
        }

        /**
         * Linear scan from the top, returning the first matching position or -1 when no row has
         * that letter.
         */
        public int getPositionForSection(char section) {
            String first = String.valueOf(section);
            for (int i = 0; i < getItemCount(); i++) {
                if (resultList.get(i).getFirst() == section) {
                    return i;
                }
            }
            return -1;
        }

        public void onItemChecked() {
            mAllCheck.setChecked(!mAllCheck.isChecked());
        }

        @NonNull
        @Override
        public TeacherListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(TeacherListSearchActivity.this).inflate(R.layout.item_teacher_select, parent, false);
            return new TeacherListViewHolder(view);
        }

        /**
         * Checked rows show a black label and unchecked rows a gray one; both come from the row's
         * isChecked field, not from the view.
         */
        @Override
        public void onBindViewHolder(@NonNull final TeacherListViewHolder holder, final int position) {

            //判断是否已选该用户

            holder.teacher_name.setText(resultList.get(position).name);
            if (resultList.get(position).isChecked) {
                holder.mCheckBox.setChecked(true);
                holder.mCheckBox.setTextColor(getResources().getColorStateList(R.color.black));
            } else {
                holder.mCheckBox.setChecked(false);
                holder.mCheckBox.setTextColor(getResources().getColorStateList(R.color.gray));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a checked row unchecks it, clears the all-check box and removes
                    // entries whose id equals this row's uid from selectedList.
                    if (holder.mCheckBox.isChecked()) {
                        resultList.get(position).setChecked(false);
                        holder.mCheckBox.setChecked(false);
                        mAllCheck.setChecked(false);
                        holder.mCheckBox.setTextColor(getResources().getColorStateList(R.color.gray));
                        for (int i = 0; i < selectedList.size(); i++) {
                            if (selectedList.get(i).id == resultList.get(position).uid) {
                                selectedList.remove(i);
                            }
                        }
                    } else {
                        // Single-choice mode: the selection list and every row's flag are cleared
                        // before the tapped row is added.
                        if (!canChose) {
                            selectedList.clear();
                            for (int i = 0; i < resultList.size(); i++) {
                                resultList.get(i).isChecked = false;
                            }
                        }
                        SDEnum sd = new SDEnum();
                        sd.id = resultList.get(position).uid;
                        selectedList.add(sd);
                        resultList.get(position).setChecked(true);
                        holder.mCheckBox.setChecked(true);
                        holder.mCheckBox.setTextColor(getResources().getColorStateList(R.color.black));
                        // The all-check box is set once the selection count equals the row count,
                        // for example 3 selected out of 3 rows.
                        if (selectedList.size() == resultList.size()) {
                            mAllCheck.setChecked(true);
                        }
                    }
                    // Recomputed from scratch on every tap: ticking and then unticking the same
                    // teacher matches the snapshot again, so the label goes back to "取消".
                    isChange=false;
                    for(int i=0;i<resultList.size();i++){
                        boolean result=selectList.get(i).isChecked!=resultList.get(i).isChecked;
                        if(result){
                            isChange=true;
                        }
                    }
                    if(isChange){
                        exit.setText("保存");
                    }else {
                        exit.setText("取消");
                    }
                    // A full refresh is needed because single-choice mode unchecks other rows in
                    // the model that are not bound to this holder.
                    notifyDataSetChanged();
                }
            });

        }


        @Override
        public int getItemCount() {
            return resultList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        /**
         * Same fetch path as the first search; results replace the list through the adapter
         * branch.
         */
        public void search(String searchtext) {
            getTeacherSelectListData(searchtext);
        }


        @Override
        public long getItemId(int position) {
            // The item id is simply the row position.
            return position;
        }


        /**
         * Caches the name and checkbox views of a row so binding does not look them up again.
         */
        public class TeacherListViewHolder extends RecyclerView.ViewHolder {
            private TextView teacher_name;
            private CheckBox mCheckBox;

            public TeacherListViewHolder(View view) {
                super(view);
                teacher_name = view.findViewById(R.id.teacher_name);
                mCheckBox = view.findViewById(R.id.contact_checkbox);

            }

        }

    }


    class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the text does nothing, so the last results stay on screen.
            if (s.toString().isEmpty()) {
                return;
            }
            // Each new search resets the selection to the intent's list and clears isChange, so
            // unsaved ticks from the previous results are discarded.
            selectedList = (List) getIntent().getSerializableExtra("selectList");
            isChange=false;
            if(mAdapter!=null){
                mAdapter.search(s.toString());
            }else{
                getTeacherSelectListData(s.toString());
            }

        }
    }

}
