/*
 * Searches subject entries by keyword and lets the user pick one or several of them, returning the
 * picks to the calling screen. The earlier picks and the form arrive in the intent; the keyboard's
 * search action sends the keyword to the server and fills list with the returned SDEnum entries.
 * Taps on rows add or remove entries in checked_list according to the form's muti_chose flag, and
 * each row draws its selected state from that list. The label beside the search box either closes
 * the screen or, once text is entered, returns checked_list as the result.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.ListForAddAndClear;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class SchoolOASearchSubjectActivity extends BaseTitleActivity {
    /**
     * Current search results shown by the adapter; cleared before each reply is parsed and by the
     * clear icon.
     */
    private ArrayList<SDEnum> list = new ArrayList<>();
    /**
     * Replaced in onCreate by the list passed in, so earlier picks show as selected when they
     * appear in new results.
     */
    private ArrayList<SDEnum> checked_list = new ArrayList<>();//储存选中项
    private EditText edt_search;
    private TextView tv_cancle;
    private ImageView iv_search;
    private SearchAdapter searchAdapter;
    private OAForm oaForm;

    @Override
    public void initTitle() {
        removeLeft();
        removeMid();
        removeRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.checked_list = (ArrayList<SDEnum>) getIntent().getSerializableExtra("list");
        this.oaForm = (OAForm) getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_search_subject);
        initView();
    }

    private void initView() {
        tv_cancle = (TextView) findViewById(R.id.tv_cancle_search);//取消键
        tv_cancle.setOnClickListener(mUnDoubleClickListener);
        edt_search = (EditText) findViewById(R.id.edt_schooloa_search);//搜索栏
        RecyclerView recycle = (RecyclerView) findViewById(R.id.recy_schooloa_subject);//展示项目
        iv_search = (ImageView) findViewById(R.id.iv_search);//清除键
        edt_search.clearFocus();
        // Set here as well so the icon responds before any text change; afterTextChanged later
        // switches it on or off with the text.
        iv_search.setOnClickListener(mUnDoubleClickListener);//设置清空
        searchAdapter = new SearchAdapter();
        recycle.setAdapter(searchAdapter);
        recycle.setLayoutManager(new LinearLayoutManager(this));//管理器
        // Label and icon follow the text: with text the label reads 确定 and the icon clears the
        // box; when empty the label reads 取消 and the icon shows the search image with no click
        // action.
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    //设置清除图片
                    iv_search.setImageResource(R.drawable.clear_edit);
                    iv_search.setOnClickListener(mUnDoubleClickListener);
                    tv_cancle.setText("确定");
                } else {
                    iv_search.setImageResource(R.drawable.find);
                    iv_search.setOnClickListener(null);
                    tv_cancle.setText("取消");
                }
            }
        });
        //添加搜索键提交
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action starts a request; typing alone sends nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    initData(String.valueOf(edt_search.getText()));
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 获取项目数据
     */
    private void initData(String key) {
        // The loading indicator is shown first and dismissed on every exit path: no network, or
        // when the server reply arrives.
        showLoad();
        if (!Utility.isNetworkAvailable(this)) {
            dismissLoad();
            showMessage("网络异常");
            return;
        }
        JSONObject rqMsg = new JSONObject();
        // The request carries the identity fields plus the keyword under key.
        UserDateBean.updateAlldate(rqMsg, BaseData.getInstance(this).getIdentity());
        try {
            rqMsg.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TcpClient tcpClient = new TcpClient(this, 4, 58, rqMsg.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                // On failure the reply content is shown as the message and the current results
                // stay on screen.
                if (result.isSuccessed()) {
                    JSONObject rpMessage = null;
                    try {
                        // Results are cleared before parsing, so a reply whose content fails to
                        // parse leaves an empty list and the adapter is still notified.
                        ListForAddAndClear.clearList(list);
                        rpMessage = new JSONObject(result.getContent());
                        // A reply without a list array yields no entries and shows the empty
                        // layout.
                        JSONArray jsonArray = rpMessage.optJSONArray("list");
                        if (jsonArray != null) {
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                SDEnum sdEnum = new SDEnum(jsonObject);
                                list.add(sdEnum);
                            }
                        }
                        if (ListUtil.isEmpty(list)) {
                            findViewById(R.id.recy_schooloa_subject).setVisibility(View.GONE);
                            findViewById(R.id.schooloa_nodata_layout).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.recy_schooloa_subject).setVisibility(View.VISIBLE);
                            findViewById(R.id.schooloa_nodata_layout).setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    searchAdapter.notifyDataSetChanged();
                } else
                    showMessage(result.getContent());
            }
        });
        tcpClient.start();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_cancle_search:
                        // The label text decides the action: 取消 closes with no result; 确定 returns
                        // checked_list under IntentData with RESULT_OK, but only when it holds
                        // something, otherwise the screen closes without setting a result.
                        if (tv_cancle.getText().equals("取消")) {
                            finish();
                        } else {
                            //将选择结果返回上一个界面
                            Intent intent = new Intent();
                            if (!ListUtil.isEmpty(checked_list)) {
                                intent.putExtra("IntentData", checked_list);
                                setResult(RESULT_OK, intent);
                            }
                            finish();
                        }
                        break;
                    case R.id.iv_search:
                        // Clearing the text also switches the label back to 取消 and the icon to the
                        // search image through afterTextChanged; the result list is then emptied.
                        edt_search.setText("");
                        list.clear();
                        searchAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    //适配器
    class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SerachViewHolder> {
        @NonNull
        @Override
        public SerachViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_subject, parent, false);
            return new SerachViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SerachViewHolder holder, int position) {
            SDEnum sd = list.get(position);
            holder.setDate(sd);
        }

        @Override
        public int getItemCount() {
            return ListUtil.isEmpty(list) ? 0 : list.size();
        }

        class SerachViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView textView;

            SerachViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.iv_select);
                textView = (TextView) view.findViewById(R.id.tv_subject);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override//给适配器单独设置监听
                    public void onClick(View v) {
                        // Equality of SDEnum decides toggling, so selections carried over from the
                        // caller match only if SDEnum compares by value. A tap while the list
                        // refreshes has no position and is ignored.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        SDEnum sdEnum = list.get(getAdapterPosition());
                        // 多选
                        if (oaForm.muti_chose == 1) {
                            if (checked_list.contains(sdEnum))
                                checked_list.remove(sdEnum);
                            else
                                checked_list.add(sdEnum);
                            notifyDataSetChanged();
                            // 单选
                        } else if (oaForm.muti_chose == 0) {
                            // Example in single mode: checked_list holds [A] and B is tapped, so A
                            // is removed at index 0 and B added, giving [B].
                            if (!(checked_list.contains(sdEnum))) {
                                if (checked_list.size() < 1)
                                    checked_list.add(sdEnum);
                                else {
                                    checked_list.remove(0);
                                    checked_list.add(sdEnum);
                                }
                            }
                            // The whole list is redrawn because the previous pick's row must lose
                            // its mark as well as the tapped row gaining one.
                            notifyDataSetChanged();
                        }
                    }
                });
            }

            /**
             * Null entries are skipped, leaving the row's old content; a picked entry gets the
             * selected icon and dark text, others the unselected icon and grey text.
             */
            private void setDate(SDEnum sd) {
                if (sd == null)
                    return;
                if (checked_list.contains(sd)) {//选中，区别不同项目
                    imageView.setImageResource(R.drawable.invite_selected);
                    textView.setTextColor(getResources().getColor(R.color.blacktext));
                } else {
                    imageView.setImageResource(R.drawable.invite_unselected);
                    textView.setTextColor(getResources().getColor(R.color.gray_content));
                }
                textView.setText(sd.name);
            }
        }
    }

}
