/*
 * Searches the list of modules passed in under the "IntentData" extra by substring of module_name
 * and shows the matches in a vertical list; tapping a row passes that module to
 * ModuleBean.handlerClickModule. A search runs only on the keyboard's search action; emptying the
 * text box or tapping the clear icon empties the results. entityList is shared between the
 * activity and its inner adapter, which reads it directly.
 */
package garneRio.EduYunClient.ui.module;

import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

public class SearchModuleActivity extends BaseTitleActivity {
    /**
     * Last non-blank trimmed query submitted.
     */
    private String key_code = "";
    /**
     * Replaced in onCreate by the list from the intent.
     */
    private ArrayList<ModuleBean> allList = new ArrayList<>();
    /**
     * Current results, read directly by SearchModuleAdapter; a search replaces the reference,
     * while clearData empties it in place.
     */
    private List<ModuleBean> entityList = new ArrayList<>();
    private EditText search_content;
    private SearchModuleAdapter moduleAdapter;

    @Override
    public void initTitle() {
        setTitleVisibility(View.GONE);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView so the list is in place before any search can run.
        allList = (ArrayList<ModuleBean>) getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_search_module);
        initView();
    }

    /**
     * Matching is a case-sensitive contains: the query "Math" matches "Math Quiz" but not "math
     * quiz". Modules with a null or empty name are skipped.
     */
    private List<ModuleBean> getSearchList(String content) {
        ArrayList<ModuleBean> list = new ArrayList<>();
        for (ModuleBean module : allList) {
            if (TextUtils.isEmpty(module.module_name)) {
                continue;
            }
            if (module.module_name.contains(content)) {
                list.add(module);
            }
        }
        return list;
    }

    private void initView() {
        search_content = (EditText) findViewById(R.id.search_content);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.search_recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        moduleAdapter = new SearchModuleAdapter();
        recyclerView.setAdapter(moduleAdapter);
        search_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A blank query after trimming runs no search, yet the action is still
                    // consumed by returning true.
                    String content = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        key_code = content;
                        Utility.RetractKeyBoard(SearchModuleActivity.this);
                        if (entityList.size() != 0) {
                            entityList.clear();
                        }
                        entityList = getSearchList(key_code);
                        // Both branches refresh the adapter; only the visibility of the no_info
                        // view differs.
                        if (entityList.size() != 0) {
                            moduleAdapter.notifyDataSetChanged();
                            findViewById(R.id.no_info).setVisibility(View.GONE);
                        } else {
                            moduleAdapter.notifyDataSetChanged();
                            findViewById(R.id.no_info).setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                }
                // Other editor actions are left to the default handling.
                return false;
            }
        });

        search_content.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // An empty box hides the clear icon and drops the results; otherwise the cursor
                // moves to the end of the text.
                if (TextUtils.isEmpty(s)) {
                    search_content.setSelection(0);
                    findViewById(R.id.iv_search_empty).setVisibility(View.GONE);
                    clearData();
                } else {
                    search_content.setSelection(s.length());
                    findViewById(R.id.iv_search_empty).setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.iv_search_empty).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.exit).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.exit:
                        finish();
                        break;
                    case R.id.iv_search_empty:
                        // Setting empty text also fires afterTextChanged, which calls clearData,
                        // so clearData runs twice here.
                        search_content.setText("");
                        clearData();
                        break;
                }
            }
        };
    }

    private void clearData() {
        // Hides the no-results view so an empty box shows a blank list rather than "no info".
        findViewById(R.id.no_info).setVisibility(View.GONE);
        if (entityList.size() != 0) {
            entityList.clear();
        }
        moduleAdapter.notifyDataSetChanged();
    }

    //搜索的adapter
    class SearchModuleAdapter extends RecyclerView.Adapter<SearchModuleHolder> {

        @Override
        public int getItemCount() {
            // Returns 0 rather than failing if entityList is null.
            return entityList == null ? 0 : entityList.size();
        }

        @Override
        public void onBindViewHolder(SearchModuleHolder holder, int position, List<Object> payloads) {
            // Payloads are ignored, so a partial update rebinds the whole row.
            onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(SearchModuleHolder holder, int position) {
            ModuleBean entity = entityList.get(position);
            holder.setContent(entity);
        }


        @Override
        public SearchModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SearchModuleActivity.this).inflate(R.layout.activity_select_fractionalline_list_item, parent, false);
            return new SearchModuleHolder(view);
        }


    }

    //搜索的holder
    class SearchModuleHolder extends RecyclerView.ViewHolder {
        ImageView iv_school_icon;
        TextView tv_school_name;
        ModuleBean entity;

        SearchModuleHolder(View view) {
            super(view);
            iv_school_icon = (ImageView) view.findViewById(R.id.iv_school_icon);
            tv_school_name = (TextView) view.findViewById(R.id.tv_school_name);
            // One listener per holder reads the entity field at click time, so it acts on the
            // module bound last.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModuleBean.handlerClickModule(SearchModuleActivity.this, entity);
                }
            });
        }

        private void setContent(ModuleBean entity) {
            this.entity = entity;
            tv_school_name.setText(entity.module_name);
            iv_school_icon.setVisibility(View.VISIBLE);
            String icon_url = this.entity.module_icon_url;
            if (TextUtils.isEmpty(icon_url))
                iv_school_icon.setImageResource(R.drawable.growth_default_head);
            else {
                // The tag holds the URL last requested for this ImageView, so rebinding with the
                // same URL does not start a second download.
                if (!icon_url.equals(iv_school_icon.getTag())) {
                    iv_school_icon.setTag(icon_url);
                    FileCacheForImage.DownloadImage(icon_url, iv_school_icon, new FileCacheForImage.SimpleDownCaCheListener(
                            getResources().getDrawable(R.drawable.growth_default_head)));
                }
            }
        }
    }
}
