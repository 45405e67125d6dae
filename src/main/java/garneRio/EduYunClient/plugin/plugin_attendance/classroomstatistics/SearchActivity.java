/*
 * Searches teachers for classroom attendance and opens a classroom's detail for a chosen result.
 * The ClassCheckHomepageEntity received as "IntentData" serves as the request itself: each search
 * writes the trimmed text into its txt field and hands it to
 * ClassCheckSearchTeacheEntity.getSearchTecher, whose callback fills datas. Tapping a row with
 * has_data 0 shows the message stored from the last non-empty reply. When has_data is 1, the tap
 * writes that row's teacher, date, class hour and name into the same entity and starts
 * ClassroomDetailActivity with it.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckHomepageEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckSearchTeacheEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.view.SearchEdit;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SearchActivity extends BaseTitleActivity implements SearchEdit.OnClickIconListener, TextView.OnEditorActionListener {


    private SearchEdit search_edit;
    private RecyclerView mSearch_recycler;
    private SearchAdapter mAdapter;
    /**
     * Filled only by the request callback in initData, and only with non-empty results.
     */
    private List<ClassCheckSearchTeacheEntity> datas;
    /**
     * Taken from the last reply that had rows, and shown when a tapped row has has_data 0.
     */
    private String message_no_jump;
    /**
     * Read once in onCreate and shared by every search and row tap, both of which write fields
     * into it.
     */
    private ClassCheckHomepageEntity intentData;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("搜索");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_attendance_search);
        initView();
    }

    private void getIntentData() {
        intentData = (ClassCheckHomepageEntity) this.getIntent().getSerializableExtra("IntentData");
    }

    private void initData() {
        // The first search creates the list. Later searches clear it and notify at once, so the
        // old rows disappear while the new request loads.
        if (datas == null) {
            datas = new ArrayList<>();
        } else {
            datas.clear();
            mAdapter.notifyDataSetChanged();
        }

        showLoad();

        ClassCheckSearchTeacheEntity.getSearchTecher(this, intentData, new OnNetRequestListener<List<ClassCheckSearchTeacheEntity>>() {

            @Override
            public void onRequest(List<ClassCheckSearchTeacheEntity> classCheckSearchTecherEntities, String message) {
                dismissLoad();
                // A null list marks a failed request; message then carries the text to show.
                if (classCheckSearchTecherEntities == null) {
                    showMessage(message);
                } else {
                    // An empty result hides the list. The adapter was already notified when the
                    // list was cleared.
                    if (classCheckSearchTecherEntities.size() == 0) {
                        showMessage("没有搜索到相关教师");
                        mSearch_recycler.setVisibility(View.GONE);
                    } else {
                        mSearch_recycler.setVisibility(View.VISIBLE);
                        message_no_jump = message;
                        datas.addAll(classCheckSearchTecherEntities);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    private void initView() {
        search_edit = (SearchEdit) findViewById(R.id.search_edit);
        search_edit.setHint(getResources().getString(R.string.input_teacher_hint));
        search_edit.setOnClickIconListener(this);
        search_edit.setOnEditorActionListener(this);//搜索键监听（输入法）
        search_edit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // The item-count check also means datas is non-null here, since a null list
                // reports zero items.
                if (TextUtils.isEmpty(text) && mAdapter.getItemCount() > 0) {
                    RecyclerUtil.updateRecycler(mAdapter, datas, null);
                }
            }
        });
        mSearch_recycler = (RecyclerView) findViewById(R.id.search_recycler);
        mSearch_recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mSearch_recycler.setHasFixedSize(true);//Item尺寸固定
        mAdapter = new SearchAdapter();
        mSearch_recycler.setAdapter(mAdapter);
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (search()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return true;
        }
        return false;
    }

    private boolean search() {
        // The text is stored on the shared intentData, which is what the request is given; an
        // empty string is not rejected here.
        intentData.txt = search_edit.getText().toString().trim();

        initData();

        // Always true, so the keyboard is hidden on every search key press.
        return true;
    }

    @Override
    public void onClickIcon(SearchEdit v) {
        search();
    }

    class SearchHolder extends RecyclerView.ViewHolder {

        TextView text;
        ClassCheckSearchTeacheEntity mBean;

        SearchHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.search_item_text);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    //根据 has_data 控制跳转
                    switch (mBean.has_data) {
                        // A has_data value other than 0 or 1 matches no case, and the tap does
                        // nothing.
                        case 0:
                            showMessage(message_no_jump);
                            break;
                        case 1:
                            Intent intent = new Intent(SearchActivity.this,
                                    ClassroomDetailActivity.class);

                            // These fields stay set on the shared intentData after the jump, so
                            // they remain in place for later searches and taps.
                            intentData.teacher_uid = mBean.uid;
                            intentData.date = mBean.date;
                            intentData.class_hour = mBean.class_hour;
                            intentData.classroom_name = mBean.name;

                            intent.putExtra("IntentData", intentData);
                            startActivity(intent);
                            break;
                    }
                }
            });
        }

        private void setData(ClassCheckSearchTeacheEntity bean) {
            mBean = bean;
            // Only the entity's name is shown, without a class or other detail.
            text.setText(bean.name);
        }
    }

    private class SearchAdapter extends RecyclerView.Adapter<SearchHolder> {

        @Override
        public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SearchHolder(LayoutInflater.from(SearchActivity.this).inflate(R.layout.view_attendance_search_item, parent, false));
        }

        @Override
        public void onBindViewHolder(SearchHolder holder, int position) {
            holder.setData(datas.get(position));
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null or empty list, so the adapter can be attached before the first
            // search creates datas.
            return ListUtil.isEmpty(datas) ? 0 : datas.size();
        }
    }


}
