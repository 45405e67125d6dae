/*
 * Shows a fixed list of reasons for reporting one album photo, and sends a report over TCP when a
 * reason is tapped. onCreate reads the photo id and uid extras, fills the reason list, and then
 * builds the adapter over that same list. The item click listener sends the chosen reason and
 * moves the check mark to its row. The TCP listener passes results with subcommand 16 on to
 * onreport, and the right title button opens the success screen.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ReportActivity extends BaseTitleActivity {
    /**
     * Filled by getData before initUI hands it to the adapter, so the adapter and the click
     * listener read one list and their positions match.
     */
    List<String> reportContent;
    ReportAdapter report;
    ListView lv_report;
    private long uid;
    int photoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // photoId is still 0 at this point, so a missing extra leaves it at 0.
        photoId = getIntent().getIntExtra("photoId", photoId);
        uid = getIntent().getLongExtra("uid", 0l);
        // Must run before initUI, which passes reportContent to the adapter; in the other order
        // the adapter would hold null and getCount would throw.
        getData();//数据
        initUI();

    }

    private void initUI() {
        lv_report = (ListView) findViewById(R.id.lv_report);
        report = new ReportAdapter(reportContent);
        lv_report.setAdapter(report);
        lv_report.setOnItemClickListener(listener);
    }

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes reportContent directly, because the adapter shows the list in
            // the same order.
            String content = reportContent.get(position);
            reportphoto(content);
            // A report is sent on every tap, so tapping two reasons sends two reports; the check
            // mark then moves to the tapped row.
            report.setBackgroud(position);
        }
    };

    private void getData() {
        reportContent = new ArrayList<>();
        reportContent.add("情色低俗");
        reportContent.add("挣扎敏感");
        reportContent.add("违法");
        reportContent.add("广告");
        reportContent.add("病毒木马");
        reportContent.add("其他");
    }

    @Override
    public void initTitle() {
        setTitleMiddle("举报");
        setDefaultBack();
        setTitleRight("确定");
    }

    @Override
    public void onClickRight() {
        // Opens the success screen without checking any report result.
        startActivity(new Intent(this, ReportSucceedActivity.class));
    }

    /**
     * The JSON body holds the photo id, the reason text and the current account uid from BaseData
     * rather than the uid extra; a JSON error is only printed.
     */
    private void reportphoto(String content) {
        try {
            JSONObject json = new JSONObject();
            json.put("album_photo_id", photoId);
            json.put("reason", content);
            json.put("uid", BaseData.getInstance(this).uid);
            // The reply arrives in report_photo_listener, which acts only on subcommand 16, the
            // same number passed here.
            HostImpl.getHostInterface(this).startTcp(this, 23, 16, json.toString(), report_photo_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final onTcpListener report_photo_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult tcpResult) {
            // A null or failed result is dropped without any message.
            if (tcpResult == null) {
                return;
            }
            if (!tcpResult.isSuccessed()) {
                return;
            }
            int subcmd = tcpResult.getSubcommond();
            switch (subcmd) {
                case 16:// 举报照片
                    onreport(tcpResult);
                    break;
            }
        }
    };

    /**
     * The content is parsed as an integer: 0 shows a failure message, any other code shows
     * nothing, and non-numeric content throws and is only printed.
     */
    private void onreport(TcpResult tcpResult) {

        try {
            int code = Integer.valueOf(tcpResult.getContent());

            switch (code) {
                case 0: { // 举报失败
                    showMessage("举报失败");
                }
                break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over the reason strings that marks one row, mCurrent, with a visible check image.
     */
    class ReportAdapter extends BaseAdapter {

        List<String> mList;
        /**
         * Starts at 0, so the first reason shows as marked before any tap.
         */
        int mCurrent;

        public ReportAdapter(List<String> list) {
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Stores the marked row and redraws every row, so the old mark is cleared.
         */
        public  void setBackgroud(int position){
            mCurrent=position;
            notifyDataSetChanged();

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is made on every call, but it is replaced by the tagged one when a view
            // is reused.
            Houder holder = new Houder();
            if (convertView == null) {
                convertView = LayoutInflater.from(ReportActivity.this).inflate(R.layout.activity_report_listitem, null);
                holder.report_Content = (TextView) convertView.findViewById(R.id.report_Content);
                holder.if_Selected = (ImageView) convertView.findViewById(R.id.if_Selected);
                convertView.setTag(holder);
            } else {
                holder = (Houder) convertView.getTag();
            }
            holder.report_Content.setText(mList.get(position));
            // Visibility is set both ways on each bind, because a recycled row may still carry the
            // mark from another position.
            if (position == mCurrent) {
                holder.if_Selected.setVisibility(View.VISIBLE);
            } else {
                holder.if_Selected.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    class Houder {
        TextView report_Content;
        ImageView if_Selected;
    }
}
