/*
 * Shows a teacher's raw attendance records in a dialog sized to part of the screen. onCreate wires
 * the list and close button, attaches the scroll listener and requests the first page. Each
 * successful TCP response refills the shared list in place and refreshes the adapter. When
 * scrolling stops with the last row fully visible and the latest scroll step had dy of zero or
 * less, the listener requests a longer first page. Tapping a record's picture area opens a second
 * dialog for that record.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdialog.AttMoveParentDialog;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttOriginalLog;

//点击之后的dialog
public class RecordDialog extends AlertDialog implements View.OnClickListener {
    private DiaLogAdapter diaLogAdapter;
    private RecyclerView recycler;
    private Context context;
    private ImageView imageView;
    /**
     * Sent as teacher_uid in every request this dialog makes.
     */
    private Long teacher_uid;
    private String realname;
    private TextView name;
    /**
     * This is the number of pages requested so far. It starts at 1 and is advanced by the scroll
     * listener.
     */
    private int intPage = 1;
    /**
     * Page size; also the step by which the requested count grows on each reload.
     */
    private int size = 10;
    /**
     * Shared by the adapter, the click handlers and the TCP callback; it is created once and only
     * cleared and refilled, never replaced.
     */
    private List<AttOriginalLog> list = new ArrayList<>();

    public RecordDialog(@NonNull Context context, Long teacher_uid, String realname) {
        super(context, R.style.dialog_parent);
        this.context = context;
        this.teacher_uid = teacher_uid;//老师的uid
        this.realname = realname;//老师的姓名

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_teacher_attendance_nomal);
        recycler = findViewById(R.id.dialog_teacher_recycle);
        imageView = findViewById(R.id.dialog_cancel_1);
        name = findViewById(R.id.teacher_name);
        name.setText(realname);
        imageView.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);
        diaLogAdapter = new DiaLogAdapter();
        recycler.setAdapter(diaLogAdapter);
        putDown(recycler);
        // The first load sends index 1 and count 10.
        getListDate(intPage, size);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel_1:
                dismiss();
                break;
        }
    }

    private void getListDate(int Index, final int Count) {

        JSONObject object = new JSONObject();
        try {
            // The school comes from the logged-in identity, not from the constructor arguments.
            IdentityBean identityBean = BaseData.getInstance(context).getIdentity();
            object.put("index", Index);
            object.put("size", Count);
            object.put("teacher_uid", teacher_uid);
            object.put("school_id", identityBean.school_id);
            // The reply arrives later in onResult, which refreshes the adapter, so nothing after
            // start() can assume the list is filled.
            new TcpClient(context, 21, 51, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    // A failed result leaves the list and the screen as they were.
                    if (tcpResult.isSuccessed()) {

                        try {
                            // Cleared before parsing, so a reply without a "list" array empties
                            // the dialog.
                            list.clear();
                            JSONObject object = new JSONObject(tcpResult.getContent());
                            object.optInt("count");
                            JSONArray jsonArray = object.optJSONArray("list");
                            if (jsonArray != null) {
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    AttOriginalLog attOriginalLog = new AttOriginalLog(jsonObject);
                                    list.add(attOriginalLog);
                                }
                            }
                            diaLogAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void putDown(RecyclerView recyclerView) {

        // A one-element array lets the anonymous listener keep a mutable flag between callbacks;
        // it records whether the latest onScrolled step had dy of zero or less.
        final boolean[] isPutDown = {false};
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                //下拉就刷新
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // True only when the last item is completely visible after scrolling stops;
                    // with 10 items that is position 9.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                        if (isPutDown[0]) {
                            // Each response replaces the list, so the first page is requested
                            // again with a larger count. For example, with intPage 1 this sends
                            // index 1 and count 20, leaving intPage at 2.
                            getListDate(1, size * ++intPage);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy moves toward later items; a stop right after such a step does not
                // reload.
                if (dy > 0) {
                    isPutDown[0] = false;
                } else {
                    isPutDown[0] = true;
                }
            }
        });

    }

    @Override
    public void show() {
        // Attributes are changed after super.show() so they apply to the window that show() has
        // just displayed.
        super.show();
        DisplayMetrics dispalyMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dispalyMetrics);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // On a 1920 by 1080 display this gives a height of 1152 and a width of 1026 pixels.
        layoutParams.height = (int) (dispalyMetrics.heightPixels * 0.6);
        layoutParams.width = (int) (dispalyMetrics.widthPixels * 0.95);
        getWindow().setAttributes(layoutParams);
    }


    private class DialogViewHolder extends RecyclerView.ViewHolder {
        private TextView rubot;
        private TextView io;
        private TextView time;
        private TextView user_name;
        private TextView pic;
        private RelativeLayout relativeLayout;

        public DialogViewHolder(@NonNull View itemView) {
            super(itemView);
            rubot = itemView.findViewById(R.id.number_dialog);
            io = itemView.findViewById(R.id.io_dialog);
            time = itemView.findViewById(R.id.time_dialog);
            relativeLayout = itemView.findViewById(R.id.relative_dialog);
        }

        /**
         * The position is fixed at bind time and looked up in list only when tapped, so it indexes
         * whatever the list holds then.
         */
        private void showPic(final int position) {
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AttMoveParentDialog moveParentDialog = new AttMoveParentDialog(context);
                    moveParentDialog.show();
                    moveParentDialog.setPic(list.get(position));
                }
            });
        }

        private void SetDate(AttOriginalLog attOriginalLog) {
            rubot.setText(attOriginalLog.machine_name);
            io.setText(attOriginalLog.io);
            // The T separator in swing_date becomes a line break, putting the date and time parts
            // on two lines.
            time.setText(attOriginalLog.swing_date.replace("T", "\n"));
            if (TextUtils.isEmpty(attOriginalLog.pic)) {
                // INVISIBLE rather than GONE keeps the area's space, so rows without a picture
                // keep the same layout as rows with one.
                relativeLayout.setVisibility(View.INVISIBLE);
            } else {
                relativeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private class DiaLogAdapter extends RecyclerView.Adapter<DialogViewHolder> {


        @NonNull
        @Override
        public DialogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Inflates with the dialog's context; attachToRoot is false because RecyclerView
            // attaches the row itself.
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_recycle_item, parent, false);


            return new DialogViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DialogViewHolder holder, int position) {
            AttOriginalLog attOriginalLog = list.get(position);
            holder.SetDate(attOriginalLog);

            // Rebinding the click on every bind keeps the captured position in step with the row
            // it now shows.
            holder.showPic(position);


        }


        @Override
        public int getItemCount() {
            // No null guard is needed because list is assigned once at construction and never set
            // to null.
            return list.size();
        }
    }


}
