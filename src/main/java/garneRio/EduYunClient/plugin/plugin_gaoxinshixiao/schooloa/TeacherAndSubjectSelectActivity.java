/*
 * Shows a server-fetched teacher list so the user can pick one teacher or several, depending on
 * the OAForm passed in, and returns the picks to the caller. The list is sorted by pinyin, grouped
 * under sticky first-letter headers, and can be jumped through with a side letter bar. Each row's
 * isChecked flag is kept in step with selectedList, which holds one SDEnum per selected teacher
 * id. Changes made on the search screen come back through onActivityResult and replace the
 * selection. The finish button fills in the names, sorts the picks and returns them under
 * "IntentData" with RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_contact.adapter.BaseAdapter;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.DividerDecoration;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.SideBar;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersAdapter;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersDecoration;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OATecherListResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.selectutils.TeacherListSearchActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.PinYinUtil;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class TeacherAndSubjectSelectActivity extends BaseTitleActivity {
    /**
     * True only when form.muti_chose is 1. When false, the select-all row is hidden, and tapping
     * an unchecked row clears every other selection first.
     */
    private boolean canChose;
    private TextView contact_dialog;
    public Map<Integer,Boolean> isCheck;
    private TextView rightTitle;
    private EditText tas_search_et;
    private TeacherListAdapter mAdapter;
    private RecyclerView memberRecyclerView;
    /**
     * Teachers shown by the adapter, sorted by pinyin with the '#' group moved to the end. Each
     * item's isChecked flag decides its row's checkbox state.
     */
    private List<OATecherListResult.OATecher> resultList = new ArrayList<>();
    /**
     * Selected teachers as SDEnum entries whose id is a teacher uid. Entries created on this
     * screen carry only the id; onClickRight fills in the names. The caller's "selectList" extra
     * and the search screen's result replace this list outright.
     */
    private List<SDEnum> selectedList = new ArrayList<>();
    private CheckBox mAllCheck;
    private SideBar contact_sidebar;
    private RelativeLayout member_all_select;
    /**
     * Form from the caller. is_ness equal to 1 makes at least one teacher mandatory before
     * finishing, and muti_chose equal to 1 enables multiple choice.
     */
    private OAForm form;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择教师");
    }

    @Override
    public void onClickLeft() {
        super.onClickLeft();
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // An empty selection is refused only for a mandatory form. Otherwise an empty list is
        // returned.
        if (selectedList.isEmpty() && form.is_ness == 1) {
            showMessage("请选择教师");
            return;
        }
        Intent intent = new Intent();
        // Copies each selected id's name from the loaded teachers, because entries added by
        // tapping or select-all hold only an id. An id with no matching uid keeps the name it
        // already had.
        for (OATecherListResult.OATecher techer : resultList) {
            for (int i = 0; i < selectedList.size(); i++) {
                if (techer.uid == selectedList.get(i).id) {
                    selectedList.get(i).name = techer.name;
                }
            }
        }
        // Orders the picks by upper-cased pinyin of their names, so a teacher whose pinyin is "li"
        // ("LI") comes before one whose pinyin is "zhang" ("ZHANG").
        Collections.sort(selectedList, new Comparator<SDEnum>() {
            @Override
            public int compare(SDEnum o1, SDEnum o2) {
                String s1 = PinYinUtil.getPinYin(o1.name).toUpperCase();
                String s2 = PinYinUtil.getPinYin(o2.name).toUpperCase();
                return s1.compareTo(s2);
            }
        });
        // Builds new SDEnum objects with just the id and name for the result, rather than handing
        // back the entries this screen keeps mutating.
        List<SDEnum> peoples = new ArrayList<>();
        for(SDEnum sde : selectedList){
            SDEnum sdEnum = new SDEnum();
            sdEnum.id = sde.id;
            sdEnum.name = sde.name;
            peoples.add(sdEnum);
        }
        intent.putExtra("IntentData", (Serializable) peoples);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reads the form and the preselected list from the launching intent. The caller must supply
     * both extras, and this must run before initView, which reads canChose.
     */
    private void getIntentData(){
        form = (OAForm) getIntent().getSerializableExtra("IntentData");
        selectedList = (List<SDEnum>) getIntent().getSerializableExtra("selectList");
        if (form.muti_chose == 1){
            canChose = true;
        }else {
            canChose = false;
        }
    }
    /**
     * The intent data is read first so that initView can read canChose. Passing a null search to
     * getTeacherSelectListData requests the list without a search term.
     */
    @SuppressLint("UseSparseArrays")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_tas_select);
        initView();
        isCheck = new HashMap<>();
        getTeacherSelectListData(null);
    }

    private void initView() {
        tas_search_et = findViewById(R.id.search);
        // The field is made non-focusable so tapping it does not start typing here. Instead, the
        // click opens TeacherListSearchActivity with the current selection and canChose, using
        // request code 0, which onActivityResult handles.
        tas_search_et.setFocusable(false);
        tas_search_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(TeacherAndSubjectSelectActivity.this, TeacherListSearchActivity.class)
                        .putExtra("selectList", (Serializable) selectedList)
                        .putExtra("IntentData", canChose), 0);
            }
        });
        // Builds the finish label placed in the title bar's right slot.
        rightTitle = new TextView(this);
        rightTitle.setText("完成");
        rightTitle.setPadding(0,0,getResources().getDimensionPixelSize(R.dimen.common_dp_8),0);
        rightTitle.setTextColor(getResources().getColor(R.color.black));
        rightTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.medium_textsize));
        rightTitle.setGravity(Gravity.CENTER);
        rightTitle.setDuplicateParentStateEnabled(true);
        rightTitle.setMaxLines(1);
        rightTitle.setVisibility(View.VISIBLE);
        setTitleRight(rightTitle);
        member_all_select = findViewById(R.id.member_all_select);
        // Select-all makes sense only with multiple choice, so its row is hidden in single mode.
        if (!canChose){
            member_all_select.setVisibility(View.GONE);
        }
        mAllCheck = findViewById(R.id.all_check);
        mAllCheck.setChecked(false);
        // When select-all is unchecked, this marks every teacher checked and rebuilds selectedList
        // with one id-only SDEnum per teacher. When it is checked, it clears every flag and the
        // list. The label is then set from the new checked state.
        member_all_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mAllCheck.isChecked()) {
                    for (int i = 0; i < resultList.size(); i++) {
                        resultList.get(i).isChecked = true;
                    }
                    selectedList.clear();
                    for (OATecherListResult.OATecher techer : resultList){
                        SDEnum sdEnum = new SDEnum();
                        sdEnum.id = techer.uid;
                        selectedList.add(sdEnum);
                    }
                    mAllCheck.setChecked(true);
                } else {
                    for (int i = 0; i < resultList.size(); i++) {
                        resultList.get(i).isChecked = false;
                    }
                    selectedList.clear();
                    mAllCheck.setChecked(false);
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mAllCheck.setText(mAllCheck.isChecked() ? "取消全选" : "全选");
            }
        });
        memberRecyclerView = findViewById(R.id.memberRecyclerView);
        contact_dialog = findViewById(R.id.contact_dialog);
        contact_sidebar = findViewById(R.id.contact_sidebar);

        contact_sidebar = (SideBar) findViewById(R.id.contact_sidebar);
        // Scrolls to the first row whose first letter matches the touched letter. The position is
        // -1, and no scroll happens, when the adapter does not exist yet or no row matches.
        contact_sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                {
                    int position = mAdapter == null ? -1 : mAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        memberRecyclerView.scrollToPosition(position);
                    }
                }
            }
        });
        contact_sidebar.setTextView(contact_dialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with request code 0 from the search screen is handled. Any other
        // result leaves the selection untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    selectedList.clear();
                    selectedList = (List<SDEnum>) data.getSerializableExtra("IntentData");
                    // Resets every row before checking the rows whose uid appears in the returned
                    // list, so teachers deselected on the search screen show as unchecked here.
                    for (int i =0 ; i < resultList.size();i++){
                        resultList.get(i).setChecked(false);
                    }
                    for (SDEnum sdEnum : selectedList){
                        for (int i = 0; i< resultList.size();i++){
                            if (resultList.get(i).uid == sdEnum.id){
                                resultList.get(i).setChecked(true);
                            }
                        }
                    }
                    // Select-all counts as checked whenever the selection is not smaller than the
                    // list. For example, 3 picks out of 5 teachers show the unchecked select-all
                    // label.
                    if (selectedList.size() < resultList.size()){
                        mAllCheck.setChecked(false);
                        mAllCheck.setText("全选");
                    }else {
                        mAllCheck.setChecked(true);
                        mAllCheck.setText("取消全选");
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void getTeacherSelectListData(String search) {
        // Without a network, only a message is shown and no request is made. When a request is
        // made, the loading indicator is dismissed in the callback whatever the outcome.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        OATecherListResult.getOATecherListResult(this, search, new OnResultListener<OATecherListResult>() {
            @Override
            public void onResult(final OATecherListResult result, String error) {
                dismissLoad();
                // A null result or an empty list leaves the current rows and selection unchanged.
                if (result == null || result.list.size() <= 0) {
                } else {
                    // The first successful load creates the adapter and attaches the layout
                    // manager and decorations. Later loads reuse them and only refill resultList.
                    if (mAdapter == null) {
                        resultList.addAll(result.list);
                        Collections.sort(resultList, new Comparator<OATecherListResult.OATecher>() {
                            @Override
                            public int compare(OATecherListResult.OATecher o1, OATecherListResult.OATecher o2) {
                                return o1.getPinyin().compareTo(o2.getPinyin());
                            }
                        });
                        // Moves rows whose first letter is '#' behind the alphabetical rows, so
                        // that group sits last under its header.
                        for (int i = 0; i < resultList.size(); i++) {
                            if ((resultList.get(i)).getFirst() == '#') {
                                OATecherListResult.OATecher localContactObject = resultList.get(i);
                                resultList.remove(i);
                                resultList.add(localContactObject);
                            }
                        }
                        // Marks the rows preselected by the caller, matched by uid.
                        if (selectedList.size() != 0){
                            for (SDEnum sdEnum : selectedList){
                                for (int i = 0; i< resultList.size();i++){
                                    if (resultList.get(i).uid == sdEnum.id){
                                        resultList.get(i).isChecked = true;
                                    }
                                }
                            }
                        }
                        mAdapter = new TeacherListAdapter();
                        LinearLayoutManager layoutManager = new LinearLayoutManager(TeacherAndSubjectSelectActivity.this);
                        memberRecyclerView.setLayoutManager(layoutManager);
                        memberRecyclerView.setHasFixedSize(true);
                        // The sticky header decoration groups consecutive rows by the adapter's
                        // getHeaderId, which is each row's first letter.
                        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
                        memberRecyclerView.addItemDecoration(headersDecor);
                        memberRecyclerView.addItemDecoration(new DividerDecoration(TeacherAndSubjectSelectActivity.this));
                        memberRecyclerView.setAdapter(mAdapter);
                        // Select-all starts checked only when the counts are equal. For example, 4
                        // preselected ids out of 4 teachers give the cancel label and a checked
                        // box.
                        mAllCheck.setText(resultList.size() == selectedList.size() ? "取消全选" : "全选");
                        mAllCheck.setChecked(  (resultList.size() == selectedList.size()) ? true:false);
                    } else {
                        // On a reload the selection is kept: matching rows are flagged before
                        // sorting, and the flags move with the objects during the sort and the '#'
                        // move.
                        resultList.clear();
                        resultList.addAll(result.list);
                        for (SDEnum sdEnum : selectedList) {
                            for (int i = 0; i < resultList.size(); i++) {
                                if (resultList.get(i).uid == sdEnum.id) {
                                    resultList.get(i).isChecked = true;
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
                            if ((resultList.get(i)).getFirst() == '#') {
                                OATecherListResult.OATecher localContactObject = resultList.get(i);
                                resultList.remove(i);
                                resultList.add(localContactObject);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Binds rows straight from the activity's resultList and selectedList, so any change to those
     * lists must be followed by a notify call. Header ids are first-letter char values, so rows
     * sharing a letter share a header.
     */
    public class TeacherListAdapter extends BaseAdapter<TeacherListAdapter.TeacherListViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public long getHeaderId(int position) {
            // The char is widened to its code as the id, so every row starting with 'A' gets
            // header id 65.
            return resultList.get(position).getFirst();
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(TeacherAndSubjectSelectActivity.this);
            View headerView = layoutInflater.inflate(R.layout.contact_header, parent, false);
            return new RecyclerView.ViewHolder(headerView) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView textView = (TextView) holder.itemView;
            textView.setText(String.valueOf(resultList.get(position).getFirst()));
        }

        /**
         * Scans the rows in order and returns the index of the first one whose first letter equals
         * c, or -1 if none matches.
         */
        public int getPositionForSection(char c) {
            String str = String.valueOf(c);
            for (int i = 0; i < getItemCount() - 1; i++) {
                char mfirst = resultList.get(i).getFirst();
                if (mfirst == c)
                    return i;
            }
            return -1;
        }


        @NonNull
        @Override
        public TeacherListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(TeacherAndSubjectSelectActivity.this).inflate(R.layout.item_teacher_select,parent,false);
            return new TeacherListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final TeacherListViewHolder holder, final int position) {
            holder.teacher_name.setText(resultList.get(position).name);
            // Row state comes from the item's isChecked flag. Checked rows use black text and
            // unchecked rows use gray, so recycled views are fully reset on every bind.
            if (resultList.get(position).isChecked ) {
                holder.mCheckBox.setChecked(true);
                holder.mCheckBox.setTextColor(getResources().getColorStateList(R.color.black));
            } else {
                holder.mCheckBox.setChecked(false);
                holder.mCheckBox.setTextColor(getResources().getColorStateList(R.color.gray));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a checked row unchecks it, removes its uid from selectedList and
                    // unchecks select-all, because the list can no longer be complete.
                    if (holder.mCheckBox.isChecked()) {
                        resultList.get(position).setChecked(false);
                        holder.mCheckBox.setChecked(false);
                        mAllCheck.setChecked(false);
                        holder.mCheckBox.setTextColor(getResources().getColorStateList(R.color.gray));
                        for (int i =0; i < selectedList.size(); i++){
                            if ( selectedList.get(i).id == resultList.get(position).uid){
                                selectedList.remove(i);
                            }
                        }
                    } else {
                        // In single mode, the earlier pick and every flag are cleared before this
                        // row is added. The full notifyDataSetChanged further down redraws the
                        // previously checked row as unchecked.
                        if (!canChose){
                            selectedList.clear();
                            for (int i = 0 ; i< resultList.size();i++){
                                resultList.get(i).isChecked = false;
                            }
                        }
                        SDEnum sdEnum = new SDEnum();
                        sdEnum.id = resultList.get(position).uid;
                        selectedList.add(sdEnum);
                        resultList.get(position).setChecked(true);
                        holder.mCheckBox.setChecked(true);
                        holder.mCheckBox.setTextColor(getResources().getColorStateList(R.color.black));
                        if (!canChose){
                            notifyDataSetChanged();
                        }
                        // Select-all becomes checked once the selection count reaches the number
                        // of teachers, for example the fifth pick out of 5.
                        if (selectedList.size() == resultList.size()) {
                            mAllCheck.setChecked(true);
                        }
                    }
                    // The label is recomputed from the counts after either branch, so it matches
                    // the state even after a single-mode replacement.
                    mAllCheck.setText(resultList.size() == selectedList.size() ? "取消全选" : "全选");

                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return resultList.size();
        }

        public class TeacherListViewHolder extends RecyclerView.ViewHolder {
            private TextView teacher_name;
            private CheckBox mCheckBox;
            public TeacherListViewHolder(View itemView) {
                super(itemView);
                teacher_name = itemView.findViewById(R.id.teacher_name);
                mCheckBox = itemView.findViewById(R.id.contact_checkbox);
            }
        }

        public void onItemChecked() {
            // Flips the select-all checkbox without touching the row flags or selectedList.
            mAllCheck.setChecked(!mAllCheck.isChecked());
        }

        public void search(String s) {
            // Reloads the list from the server with the given search text. Because the adapter
            // already exists, this takes the refill branch, which keeps the current selection.
            getTeacherSelectListData(s);
        }
    }
}
