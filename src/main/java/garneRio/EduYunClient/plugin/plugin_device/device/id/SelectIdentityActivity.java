/*
 * Lets the user pick one of six preset relation labels from a grid or type a custom one, then
 * returns it or first sends it to the server. The caller must supply a device and a list index,
 * and may pass a phone number and a current label to preselect. The grid selection and the text
 * field exclude each other. Saving with no phone finishes at once with label and index; with a
 * phone it waits for a TCP reply first.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.id;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.tel.watch_g.TelSetGActivity;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollGridView;

public class SelectIdentityActivity extends BaseTitleActivity implements TextWatcher {
    final String[] identities = {"爸爸", "妈妈", "爷爷", "奶奶", "儿子", "女儿"};
    NoScrollGridView identityView;
    EditText edit;
    /**
     * -1 means no grid cell is selected; otherwise it is a position in identities.
     */
    int index = -1;//选中的索引值
    /**
     * Position of the edited entry in the caller's list, sent back in the result so the caller
     * knows which entry to update.
     */
    int listIndex;

    IdentityAdapter identityAdapter;

    DeviceData deviceData;
    String selectTel;//电话列表中点击的电话号码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_identity);
        Intent intent = getIntent();
        deviceData = intent.getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        selectTel = intent.getStringExtra("phone");
        listIndex = intent.getIntExtra("index", -1);
        // -1 is the default when the extra is missing, so the screen closes instead of returning
        // an index the caller can't use.
        if (listIndex == -1) {
            showMessage("list索引错误");
            finish();
            return;
        }
        // init must run before preselection because it creates the adapter and the edit field used
        // below.
        init();
        String selected = intent.getStringExtra("identity");
        if (!TextUtils.isEmpty(selected)) {
            int i = 0;
            for (String identity : identities) {
                if (selected.equals(identity)) {
                    index = i;
                    identityAdapter.notifyDataSetChanged();
                    break;
                }
                i++;
            }
            // The loop ends with i equal to the array length only when no preset matched. In that
            // case the custom label goes into the text field.
            if (i == identities.length) {//输入身份
                edit.setText(selected);
            }
        }
    }

    private void init() {
        identityView = findViewById(R.id.identity_view);
        identityAdapter = new IdentityAdapter();
        identityView.setAdapter(identityAdapter);
        identityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (SelectIdentityActivity.this.index != position) {
                    SelectIdentityActivity.this.index = position;
                    identityAdapter.notifyDataSetChanged();
                }
                // Clearing the text after setting index keeps the tap: afterTextChanged sees empty
                // text and leaves the new selection alone.
                edit.setText(null);
            }
        });
        edit = findViewById(R.id.identity_edit);
        edit.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {//文字输入时，数据交互
        // Typing drops any grid selection, while empty text, as when a tap clears the field, keeps
        // it.
        if (s.length() > 0 && index >= 0) {
            index = -1;
            identityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("选择身份");
        setDefaultBack();
        setTitleRight("保存");
    }

    @Override
    public void onClickRight() {
        // Typed text wins over the grid. The preset is used only when the field is empty, and a
        // missing or out-of-range index stops with a prompt.
        String identity = edit.getText().toString();
        if (TextUtils.isEmpty(identity)) {
            if (index < 0 || index >= identities.length) {
                showMessage("请选择或输入身份");
                return;
            }
            identity = identities[index];
        }
        if(TextUtils.isEmpty(selectTel)){//设置设备用户身份
            returnIdentity(identity);
        }else {
            setIdentity(identity);
        }
    }

    private void returnIdentity(String identity){
        Intent intent = new Intent();
        intent.putExtra("identity", identity);
        intent.putExtra("index", listIndex);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Sends username, imei and relation as JSON. The reply content is parsed as an integer, and 0
     * means success. On success TelSetGActivity.clearcarelist is called and the result's extend
     * value is returned as the identity. A failed request shows the reply content as the message.
     */
    private void setIdentity(final String identity) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", selectTel);
            jsonObject.put("imei", deviceData.imei);
            jsonObject.put("relation", identity);
            showLoad();
            mHostInterface.startTcp(this, 7, 58, jsonObject.toString(), identity, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        int state = Integer.parseInt(result.getContent());
                        if (state == 0) {
                            showMessage( "设置成功");
                            TelSetGActivity.clearcarelist();
                            returnIdentity(result.getExtend().toString());
                        } else {
                            showMessage("设置失败");
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders one cell per preset label. Selection is tracked by position through index, not
     * through getItem or getItemId.
     */
    final class IdentityAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return identities.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            IdentityHolder holder;
            if (view == null) {
                holder = new IdentityHolder();
                view = LayoutInflater.from(SelectIdentityActivity.this).inflate(R.layout.item_identity, viewGroup, false);
                holder.identity = view.findViewById(R.id.identity_text);
                holder.image = view.findViewById(R.id.identity_image);
                holder.bg = view.findViewById(R.id.identity_bg);
                view.setTag(holder);
            } else {
                holder = (IdentityHolder) view.getTag();
            }
            // The Boolean tag records the background state last applied, so a recycled cell only
            // resets its background when its selected state changes. notifyDataSetChanged after
            // each index change makes the grid call getView again.
            Boolean cur = (Boolean) holder.bg.getTag();
            boolean selected = i == index;
            if (cur == null || cur != selected) {
                holder.bg.setTag(selected);
                if (selected) {
                    holder.bg.setBackgroundResource(R.drawable.shape_device_watch_identity_bg_selected);
                } else {
                    holder.bg.setBackgroundResource(R.drawable.shape_device_watch_identity_bg_normal);
                }
            }

            // The Integer tag records which position the cell shows, so text and picture reload
            // only when a recycled view moves to a different position.
            Integer curIndex = (Integer) holder.identity.getTag();
            if (curIndex == null || curIndex != i) {
                holder.identity.setText(identities[i]);
                holder.image.setImageDrawable(GetIdentityImage.getIdentityImage(SelectIdentityActivity.this, identities[i]));
                holder.identity.setTag(i);
            }
            return view;
        }

        final class IdentityHolder {
            TextView identity;
            ImageView image;
            RelativeLayout bg;
        }
    }

}
