/*
 * Shows, read-only, who can see one growth record. showRange starts the screen with the GrowthData
 * as a parcelable extra; onCreate finishes early if it is missing, otherwise it builds the list
 * and calls getRange. getRange sends the user id and record id over the host's TCP interface and,
 * on success, parses the reply's list into RangeEntity rows for RangeAdapter. Each row shows the
 * show text and, when present, qout in brackets, with show trimmed to fit the width left beside
 * it.
 */
package garneRio.EduYunClient.plugin.plugin_growth.range;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class GrowthShowRangeActivity extends BaseTitleActivity {

    /**
     * A null growthD is not added, which makes the started screen close at once with a message.
     */
    public static void showRange(Activity activity, GrowthData growthD) {
        Intent intent = new Intent(activity, GrowthShowRangeActivity.class);
        if (growthD != null) {
            intent.putExtra("growth", growthD);
        }
        activity.startActivity(intent);
    }

    GrowthData growthData;
    RangeAdapter mAdapter;
    final List<RangeEntity> rangeEntities=new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_show_range);
        growthData = getIntent().getParcelableExtra("growth");
        if (growthData == null) {
            showMessage("data null");
            GrowthShowRangeActivity.this.finish();
            return;
        }
        InitView();
        getRange();
    }

    private void InitView() {
        ListView listView = (ListView) findViewById(R.id.growth_range_listview);
        mAdapter = new RangeAdapter();
        listView.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("可见范围");
        setDefaultBack();
    }

    /**
     * The request body is {uid, grow_up_id}. The loading indicator is dismissed first in the
     * callback, so it closes on both success and failure.
     */
    private void getRange() {
        JSONObject j = new JSONObject();
        try {
            j.put("uid", BaseData.getInstance(this).uid);
            j.put("grow_up_id", growthData.id);
            showLoad();
            mHostInterface.startTcp(this, 18, 28, j.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // Old rows are cleared before parsing, so a null or empty list array
                        // leaves the screen empty after notifyDataSetChanged.
                        rangeEntities.clear();
                        try {
                            JSONArray array=new JSONObject(result.getContent()).optJSONArray("list");
                            if(array!=null){
                                int len=array.length();
                                if(len>0){
                                    for(int i=0;i<len;i++){
                                        // An element that is not an object yields a RangeEntity
                                        // with both fields null.
                                        rangeEntities.add(new RangeEntity(array.optJSONObject(i)));
                                    }
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the reply content is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One row of the range reply. show is the main text and qout is the bracketed part.
     */
    static class RangeEntity {
        String show;
        String qout;


        RangeEntity(JSONObject j) {
            if(j==null)return;
            // The isNull guards leave a field null when the key is missing or JSON null, so the
            // adapter's isEmpty checks treat both as absent.
            if(!j.isNull("show")){
                show=j.optString("show");
            }
            if(!j.isNull("qout")){
                qout=j.optString("qout");
            }
        }
    }

    private class RangeAdapter extends BaseAdapter {
        /**
         * Width available for a row's text: the screen width minus twice get_dimen_dp_int(10),
         * computed once when the adapter is built.
         */
        int mWidth=ScreenlUtil.getScreenWidth(GrowthShowRangeActivity.this)-ResourcesUtil.getInstance(GrowthShowRangeActivity.this).get_dimen_dp_int(10)*2;

        @Override
        public int getCount() {
            return rangeEntities.size();
        }

        @Override
        public RangeEntity getItem(int position) {
            return rangeEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RangeHolder holder;
            View view;
            if (convertView == null) {
                holder = new RangeHolder();
                view = LayoutInflater.from(GrowthShowRangeActivity.this).inflate(R.layout.view_growth_show_range_item, parent, false);
                holder.text = (TextView) view.findViewById(R.id.range_item_text);
                holder.range=(TextView)view.findViewById(R.id.range_item_text_range);
                holder.divider=view.findViewById(R.id.range_item_divider);
                view.setTag(holder);
            } else {
                holder = (RangeHolder) convertView.getTag();
                view = convertView;
            }
            // Only the first row hides its divider; the else branch resets recycled rows.
            if(position==0){
                holder.divider.setVisibility(View.GONE);
            }else{
                holder.divider.setVisibility(View.VISIBLE);
            }
            RangeEntity entity = getItem(position);
            // Without qout, show is set in full and the range text is cleared for recycled rows.
            if(TextUtils.isEmpty(entity.qout)){
                holder.text.setText(entity.show);
                holder.range.setText("");
            }else{
                String rangeName="("+entity.qout+")";
                holder.range.setText(rangeName);
                if(TextUtils.isEmpty(entity.show)){
                    holder.text.setText("");
                }else{
                    // The space left for show after the bracketed qout is measured with the range
                    // view's own paint.
                    float textWidth=mWidth- holder.range.getPaint().measureText(rangeName);
                    String text=String.valueOf(entity.show.charAt(0));
                    int index=1;
                    int length=entity.show.length();
                    TextPaint textPaint=holder.text.getPaint();
                    // Grows text one character at a time and stops at the first prefix wider than
                    // textWidth. The check is made before appending, so the stopping prefix is the
                    // one already too wide.
                    while(index<length){
                        if(textPaint.measureText(text)>textWidth){
                            break;
                        }else{
                            text=text+entity.show.charAt(index);
                        }
                        index++;
                    }
                    // An index below length means show was cut. For example, with show "ABCDEFGH"
                    // and "ABCDE" the first prefix too wide, index is 5 and len is 5 > 3. Two
                    // characters are dropped and the row reads "ABC...". Prefixes of three or
                    // fewer characters keep all their characters and just get the ellipsis.
                    if(index<length){//超出来
                        int len=text.length();
                        if(len>3){
                            len-=2;
                            text=text.substring(0,len);
                        }
                        text=text+"...";
                    }
                    holder.text.setText(text);
                }

            }
            return view;
        }
    }

    /**
     * Views of one range row, kept in the row's tag for reuse.
     */
    class RangeHolder {
        TextView text;
        TextView range;
        View divider;
    }
}
