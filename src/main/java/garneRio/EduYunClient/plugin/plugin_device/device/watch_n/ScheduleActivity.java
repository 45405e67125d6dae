/*
 * Shows the reminder schedules of the device passed in the launching intent, and lets the user
 * add, edit, switch on or off and delete them. onCreate calls init, which builds the list and its
 * footer, then getSchedules, which fetches the list over TCP command 7/88 and calls refresh to
 * redraw it. scheduleDatas is the single list behind the adapter, and every network callback and
 * activity result changes it in place. bEdit and selectedId hold the batch-management mode and its
 * checked ids, which getView, the row listeners, the title buttons and delSchedules all read or
 * change. ScheduleData objects travel to ScheduleEditActivity and back as Parcelables.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_n;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.util.WeekUtil;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.dialog.TextPopupWindow;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ScheduleActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener, PopupWindow.OnDismissListener {
    private ListView listView;
    private ScheduleAdapter mAdapter;
    private TextView addText;
    private LinearLayout nodataLayout;
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a newly
     * added schedule from an edited one.
     */
    private final int REQUEST_CODE_ADD = 100;
    private final int REQUEST_CODE_EDIT = 200;
    /**
     * Upper bound checked in add(); it counts every entry in scheduleDatas, both loaded and
     * locally added.
     */
    private final int MAX_NUMBER = 20;
    /**
     * The one list the adapter reads; it is filled by getSchedules and changed by
     * onActivityResult, delSchedules and editSchedule.
     */
    private final List<ScheduleData> scheduleDatas = new ArrayList<>();
    DeviceData deviceData;
    /**
     * True while batch management is on; rows then show check icons instead of switches, and the
     * right title button deletes the checked rows.
     */
    boolean bEdit = false;
    int selectedColor;
    /**
     * Holds the scheduleid of each row checked in batch mode; a set, so tapping the same row twice
     * removes it instead of adding a duplicate.
     */
    final Set<String> selectedId = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        deviceData = getIntent().getParcelableExtra("device");
        // A missing device ends the activity before init runs, so no later code ever reads a null
        // deviceData.
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        init();
        showLoad();
        getSchedules();
    }

    TextPopupWindow growthTextPopOne;
    View operateView;

    /**
     * Scrolls the list when the pressed row sits closer to the list's top edge than the popup's
     * height, so the popup opened above the row stays inside the list. Example: with a popup
     * height of 150 and a row 40 px below the list top, the row is moved to a top offset of about
     * 40 + 150 - 40 = 150.
     */
    private boolean checkPosForMenu(View v, int pos) {
        int[] location2 = new int[2];
        listView.getLocationOnScreen(location2);
        int listY = location2[1];
        v.getLocationOnScreen(location2);
        int listY2 = location2[1] - listY;
        final int height = TextPopupWindow.getWindowHeight(this);
        if (listY2 < height) {
            // The index is relative to the first visible row, because getChildAt only covers views
            // on screen; a row off screen gives null and no scroll.
            View v2 = listView.getChildAt(pos - listView.getFirstVisiblePosition());
            if (v2 != null) {
                listView.setSelectionFromTop(listView.getPositionForView(v2), v2.getTop() + height - listY2);
                return true;
            }
        }
        return false;
    }

    private void showTextPop(View v, Object data) {
        // The popup is built once and reused; its callback takes the row's data from the click, so
        // it never holds a stale schedule.
        if (growthTextPopOne == null) {
            growthTextPopOne = new TextPopupWindow(this, new String[]{"删除", "编辑"}, new TextPopupWindow.onClickText() {
                @Override
                public void click(int pos, Object data) {
                    // Choice 0 deletes that single schedule; choice 1 opens the editor with
                    // REQUEST_CODE_EDIT, and the result is merged in onActivityResult.
                    switch (pos) {
                        case 0:
                            delSchedules((ScheduleData) data);
                            break;
                        case 1:
                            Intent intent = new Intent(ScheduleActivity.this, ScheduleEditActivity.class);
                            intent.putExtra("device", deviceData);
                            intent.putExtra("schedule", (ScheduleData) data);
                            startActivityForResult(intent, REQUEST_CODE_EDIT);
                            break;
                    }
                }
            });
            growthTextPopOne.setOnDismissListener(this);
        }
        // The pressed row is kept so onDismiss can reset its highlight to white when the popup
        // closes.
        operateView = v;
        operateView.setBackgroundColor(selectedColor);
        growthTextPopOne.show(v, data);
    }

    @Override
    public void onDismiss() {
        if (operateView != null) {
            operateView.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Sends the device imei and the account tel as command 7/88 and rebuilds scheduleDatas from
     * the reply's CheduleList array.
     */
    private void getSchedules() {
        try {
            JSONObject json = new JSONObject();
            json.put("imei", deviceData.imei);
            json.put("tel", BaseData.getInstance(this).tel);
            mHostInterface.startTcp(this, 7, 88, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // The list is cleared before parsing, so a reload replaces entries
                            // instead of appending. A reply without the array leaves it empty, and
                            // refresh then shows the no-data panel.
                            scheduleDatas.clear();
                            JSONObject json = new JSONObject(result.getContent());
                            JSONArray array = json.optJSONArray("CheduleList");
                            if (array != null) {
                                for (int i = 0, size = array.length(); i < size; i++) {
                                    scheduleDatas.add(new ScheduleData(array.getJSONObject(i)));
                                }
                            }
                            refresh();
                        } catch (Exception e) {
                            e.printStackTrace();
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
     * Wraps one id in a list so single and batch deletes share the same request path.
     */
    private void delSchedules(ScheduleData data) {
        List<String> list = new ArrayList<>();
        list.add(data.scheduleid);
        delSchedules(list);
    }

    /**
     * Sends all ids in one command 7/90 request as a comma-separated string. Example: ids 3 and 7
     * become "3,7"; the trailing comma is cut after the loop. An empty or null collection sends
     * nothing.
     */
    private void delSchedules(Collection<String> ids) {
        if (ids == null || ids.isEmpty()) return;
        try {
            JSONObject json = new JSONObject();
            json.put("imei", deviceData.imei);
            json.put("tel", BaseData.getInstance(this).tel);
            StringBuilder builder = new StringBuilder();
            for (String i : ids) {
                builder.append(i).append(',');
            }
            if (!TextUtils.isEmpty(builder)) {
                builder.deleteCharAt(builder.length() - 1);
            }
            json.put("scheduleid", builder.toString());
            showLoad();
            // ids rides along with the request, and the callback below casts result.getExtend()
            // back to a Collection to learn which rows to remove.
            mHostInterface.startTcp(this, 7, 90, json.toString(), ids, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // A retcode of 1 means success. Any other value shows retmsg when
                            // present, or a default failure text, and leaves the list unchanged.
                            if (json.optInt("retcode") == 1) {
                                showMessage("删除成功");
                                Collection scheduleids = (Collection) result.getExtend();
                                // Index-based removal; i is stepped back after each remove so the
                                // element that moved into slot i is checked too. Example: in
                                // [a,b,c], removing a at i=0 sets i to -1, and the next pass
                                // checks b at 0.
                                for (int i = 0; i < scheduleDatas.size(); i++) {
                                    if (scheduleids.contains(scheduleDatas.get(i).scheduleid)) {
                                        scheduleDatas.remove(i);
                                        i--;
                                    }
                                }
                                // The selection is cleared only after the removal loop. When the
                                // batch delete passed selectedId itself, clearing first would
                                // empty the id set that the loop relies on, if getExtend hands
                                // back that same object.
                                selectedId.clear();
                                refresh();
                            } else {
                                String str = "删除失败";
                                if (!json.isNull("retmsg")) {
                                    str = json.getString("retmsg");
                                }
                                showMessage(str);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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
     * Redraws the list and syncs the surrounding controls. An empty list hides the footer add
     * text, shows the no-data panel, drops the right title button and leaves edit mode. Otherwise
     * the add text shows only outside edit mode.
     */
    private void refresh() {
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getCount() == 0) {
            addText.setVisibility(View.GONE);
            nodataLayout.setVisibility(View.VISIBLE);
            removeRight();
            bEdit = false;
        } else {
            addText.setVisibility(bEdit ? View.GONE : View.VISIBLE);
            nodataLayout.setVisibility(View.GONE);
            updateRigeht();
        }

    }

    /**
     * The right title button doubles as the mode switch: outside edit mode it enters batch
     * management, inside it deletes the checked rows, as handled in onClickRight.
     */
    private void updateRigeht() {
        if (bEdit) {
            setTitleRight("删除");
        } else {
            setTitleRight("批量管理");
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // The no-data panel button and the list footer text share this listener, and both
                // open the add flow.
                switch (v.getId()) {
                    case R.id.nodata_add:
                    case R.id.schedule_add_text:
                        add();
                        break;
                }
            }
        };
    }


    private void init() {
        selectedColor = getResources().getColor(R.color.device_watch_n_item_selected);
        listView = (ListView) findViewById(R.id.schedule_list);
        // The footer is inflated with the list as parent but not attached, then added as a footer
        // view, so the add text scrolls below the last row.
        View foot = LayoutInflater.from(this).inflate(R.layout.view_schedule_foot, listView, false);
        listView.addFooterView(foot);
        nodataLayout = (LinearLayout) findViewById(R.id.nodata_panner);
        findViewById(R.id.nodata_add).setOnClickListener(mUnDoubleClickListener);
        addText = (TextView) foot.findViewById(R.id.schedule_add_text);
        addText.setOnClickListener(mUnDoubleClickListener);
        mAdapter = new ScheduleAdapter();
        listView.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("定时提醒");
        setDefaultBack();
    }

    /**
     * In edit mode the back arrow only leaves batch management and drops the selection;
     * onBackPressed routes here too, so the system back key behaves the same.
     */
    @Override
    public void onClickLeft() {
        if (bEdit) {
            bEdit = false;
            editupdate();
            selectedId.clear();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    @Override
    public void onClickRight() {
        if (bEdit) {
            // Deleting needs at least one checked row; with none, a message is shown and no
            // request is sent.
            if (selectedId.size() == 0) {
                showMessage("至少选中一个");
            } else {
                delSchedules(selectedId);
            }
        } else {
            bEdit = true;
            editupdate();
        }
    }

    /**
     * Switches the footer and title for the current mode and rebinds every row, so getView can
     * swap switches for check icons.
     */
    private void editupdate() {
        addText.setVisibility(bEdit ? View.GONE : View.VISIBLE);
        updateRigeht();
        mAdapter.notifyDataSetChanged();
    }

    private void add() {
        // Example: with 20 schedules already listed, a further add shows the limit message and the
        // editor is not opened.
        if (scheduleDatas.size() >= MAX_NUMBER) {
            showMessage("最多只能设置" + MAX_NUMBER + "个提醒");
            return;
        }
        Intent intent = new Intent(this, ScheduleEditActivity.class);
        intent.putExtra("device", deviceData);
        startActivityForResult(intent, REQUEST_CODE_ADD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without RESULT_OK or without data are ignored, so cancelling the editor leaves
        // the list as it was.
        if (resultCode == RESULT_OK && data != null) {
            ScheduleData scheduleData = data.getParcelableExtra("schedule");
            switch (requestCode) {
                case REQUEST_CODE_ADD:
                    // The new schedule is appended as returned by the editor, and refresh updates
                    // the empty-state and footer controls.
                    scheduleDatas.add(scheduleData);
                    refresh();
                    break;
                case REQUEST_CODE_EDIT:
                    // An edited result with no scheduleid cannot be matched to a row, so it is
                    // dropped.
                    if (TextUtils.isEmpty(scheduleData.scheduleid)) {
                        return;
                    }
                    for (ScheduleData s : scheduleDatas) {
                        if (scheduleData.scheduleid.equals(s.scheduleid)) {
                            // The matched entry is updated in place with copyParam, which keeps
                            // its scheduleid, and only the first match is changed.
                            s.copyParam(scheduleData);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The tag is the ScheduleData bound to this switch in getView, so the toggle acts on the
        // row the switch currently shows.
        ScheduleData scheduleData = (ScheduleData) button.getTag();
        if (scheduleData != null) {
            editSchedule(scheduleData, isChecked);
        }
    }

    /**
     * Sends the whole schedule as command 7/89 with status replaced by the switch's new state. The
     * scheduleid is passed along and read back from getExtend to find the row.
     */
    private void editSchedule(ScheduleData scheduleData, boolean isChecked) {
        try {
            JSONObject json = scheduleData.getJsonObject(this, deviceData);
            json.put("status", isChecked ? 1 : 0);
            showLoad();
            mHostInterface.startTcp(this, 7, 89, json.toString(), scheduleData.scheduleid, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            if (json.optInt("retcode") == 1) {
                                showMessage("保存成功");
                                String str = (String) result.getExtend();
                                if (!TextUtils.isEmpty(str)) {
                                    for (ScheduleData s : scheduleDatas) {
                                        if (str.equals(s.scheduleid)) {
                                            // On success the stored status is flipped, not set
                                            // from isChecked. The switch already shows the new
                                            // state, so no redraw is needed.
                                            if (s.status == 0) {
                                                s.status = 1;
                                            } else {
                                                s.status = 0;
                                            }
                                            break;
                                        }
                                    }
                                }
                            } else {
                                String str = "保存失败";
                                if (!json.isNull("retmsg")) {
                                    str = json.getString("retmsg");
                                }
                                showMessage(str);
                                // On failure the rows are rebound, and getView resets the switch
                                // from the unchanged status, which undoes the user's visible
                                // toggle.
                                mAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Row views are recycled. Listeners are attached once per view and read holder.position at
     * click time, so they act on whichever item the view currently shows.
     */
    class ScheduleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return scheduleDatas.size();
        }

        @Override
        public ScheduleData getItem(int position) {
            return scheduleDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, since no code here uses adapter item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ScheduleActivity.this).inflate(R.layout.view_schedule_item, parent, false);
                holder.dividertop = convertView.findViewById(R.id.divider_top);
                holder.time = (TextView) convertView.findViewById(R.id.item_time_text);
                holder.week = (TextView) convertView.findViewById(R.id.item_week_text);
                holder.content = (TextView) convertView.findViewById(R.id.item_content_text);
                holder.switchB = (Switch) convertView.findViewById(R.id.item_switch_button);
                holder.icon = (ImageView) convertView.findViewById(R.id.item_select_icon);
                convertView.setTag(holder);
                convertView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        // The holder is read from the view's tag on each click rather than
                        // captured, because the view may have been rebound to another position
                        // since the listener was attached.
                        ViewHolder holder = (ViewHolder) v.getTag();
                        if (holder != null) {
                            ScheduleData data = getItem(holder.position);
                            // In edit mode a tap toggles the row's id in selectedId and updates
                            // its icon and background at once, without a full rebind; outside edit
                            // mode it opens the editor.
                            if (bEdit) {
                                if (selectedId.contains(data.scheduleid)) {
                                    selectedId.remove(data.scheduleid);
                                    holder.icon.setImageResource(R.drawable.invite_unselected);
                                    v.setBackgroundColor(Color.WHITE);
                                } else {
                                    selectedId.add(data.scheduleid);
                                    holder.icon.setImageResource(R.drawable.invite_selected);
                                    v.setBackgroundColor(selectedColor);
                                }
                            } else {
                                Intent intent = new Intent(ScheduleActivity.this, ScheduleEditActivity.class);
                                intent.putExtra("device", deviceData);
                                intent.putExtra("schedule", data);
                                startActivityForResult(intent, REQUEST_CODE_EDIT);
                            }
                        }
                    }
                });
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        // Long press opens the delete/edit popup only outside edit mode. Returning
                        // false in edit mode lets the press fall through.
                        if (!bEdit) {
                            final ViewHolder holder = (ViewHolder) v.getTag();
                            if (holder != null) {
                                final ScheduleData data = getItem(holder.position);
                                // The popup is posted so it opens after the list has laid out any
                                // scroll made by checkPosForMenu, anchored at the row's new place.
                                checkPosForMenu(v, holder.position);
                                v.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTextPop(v, data);
                                    }
                                });
                                return true;
                            }
                        }
                        return false;
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.position = position;
            // Only the first row shows its top divider, which gives the list a single top line.
            if (position == 0) {
                if (holder.dividertop.getVisibility() != View.VISIBLE) {
                    holder.dividertop.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.dividertop.getVisibility() != View.GONE) {
                    holder.dividertop.setVisibility(View.GONE);
                }
            }

            ScheduleData data = getItem(position);

            // Icon, background and selection are restored from selectedId on every bind, so a
            // recycled view never keeps another row's checked look.
            if (bEdit) {
                if (holder.icon.getVisibility() != View.VISIBLE) {
                    holder.icon.setVisibility(View.VISIBLE);
                }
                if (selectedId.contains(data.scheduleid)) {
                    holder.icon.setImageResource(R.drawable.invite_selected);
                    convertView.setBackgroundColor(selectedColor);
                } else {
                    holder.icon.setImageResource(R.drawable.invite_unselected);
                    convertView.setBackgroundColor(Color.WHITE);
                }
            } else {
                if (holder.icon.getVisibility() != View.GONE) {
                    holder.icon.setVisibility(View.GONE);
                }
                convertView.setBackgroundColor(Color.WHITE);
            }
            String wstr = data.getWeekStr();
            // For repeating schedules a weekday text longer than 8 characters is split over two
            // lines. The character at index 8 is dropped. Example: a 12-character text shows
            // characters 0 to 7, a line break, then characters 9 to 11.
            if (data.repeat != 0) {
                if (!TextUtils.isEmpty(wstr) && wstr.length() > 8) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(wstr.substring(0, 8)).append('\n').append(wstr.substring(9, wstr.length()));
                    holder.week.setText(builder);
                } else {
                    holder.week.setText(wstr);
                }
            } else {
                holder.week.setText(wstr);
            }
            // time_HH_mm is a full millisecond instant, and only its hour and minute are shown, in
            // the device's default time zone.
            holder.time.setText(HH_mm.format(new Date(data.time_HH_mm)));
            holder.switchB.setTag(data);
            if (bEdit) {
                if (holder.switchB.getVisibility() != View.GONE) {
                    holder.switchB.setVisibility(View.GONE);
                }
            } else {
                if (holder.switchB.getVisibility() != View.VISIBLE) {
                    holder.switchB.setVisibility(View.VISIBLE);
                }
                // The listener is detached while the checked state is set, so binding a row never
                // fires onCheckedChanged and a save request.
                holder.switchB.setOnCheckedChangeListener(null);
                holder.switchB.setChecked(data.status != 0);
                holder.switchB.setOnCheckedChangeListener(ScheduleActivity.this);
            }
            holder.content.setText(data.content);

            return convertView;
        }
    }

    class ViewHolder {
        int position;
        View dividertop;
        TextView time;
        TextView week;
        TextView content;
        ImageView icon;
        Switch switchB;
    }

    /**
     * One reminder, as sent to the server and passed between this activity and its editor. repeat
     * chooses between a weekly mask (week) and a one-time date (time_yyyy_MM_dd), and time_HH_mm
     * carries the time of day.
     */
    public static class ScheduleData implements Parcelable {
        /**
         * Defaults for a new schedule: both times set to now, repeating, switched on, and the week
         * mask 0b11111110, which getJsonObject sends as 11111110.
         */
        public ScheduleData() {
            time_yyyy_MM_dd = time_HH_mm = System.currentTimeMillis();
            repeat = 1;
            week = 0b11111110;
            status = 1;
        }

        public ScheduleData(JSONObject json) {
            this.repeat = json.optInt("repeat");
            if (!json.isNull("content")) {
                this.content = json.optString("content");
            }
            if (!json.isNull("time")) {
                Date date;
                // Repeating schedules carry only a time of day, while one-time schedules carry a
                // full date. The two forms need different parsers.
                if (repeat != 0) {
                    date = StringFormatUtil.parseTimeString(json.optString("time"));
                } else {
                    date = StringFormatUtil.getDate(json.optString("time"));
                }
                if (date != null) {
                    if (repeat == 0) {
                        this.time_yyyy_MM_dd = date.getTime();
                    } else {
                        // A repeating schedule has no date of its own, so its date part is set to
                        // now; a one-time schedule takes it from the parsed date.
                        this.time_yyyy_MM_dd = System.currentTimeMillis();
                    }
                    this.time_HH_mm = date.getTime();
                } else {
                    // A time that is missing or cannot be parsed falls back to now for both
                    // fields, so the row always has a time to show.
                    this.time_yyyy_MM_dd = time_HH_mm = System.currentTimeMillis();
                }
            } else {
                this.time_yyyy_MM_dd = time_HH_mm = System.currentTimeMillis();
            }
            if (!json.isNull("week")) {
                try {
                    // week arrives as a binary digit string. Example: "01111100" parses to 124. A
                    // malformed string gives 0, and a missing key leaves the default 0.
                    this.week = Integer.parseInt(json.optString("week"), 2);
                } catch (Exception e) {
                    this.week = 0;
                }
            }
            if (!json.isNull("scheduleid")) {
                this.scheduleid = json.optString("scheduleid");
            }
            // optInt yields 0 when status is absent, so such schedules load as switched off.
            status = json.optInt("status");
        }

        /**
         * Builds the request body for saving. scheduleid and status are sent only for an existing
         * schedule, so a new one goes without them.
         */
        public JSONObject getJsonObject(Context context, DeviceData data) throws JSONException {
            JSONObject json = new JSONObject();
            if (!TextUtils.isEmpty(scheduleid)) {
                json.put("scheduleid", scheduleid);
                json.put("status", status);
            }
            json.put("imei", data.imei);
            json.put("repeat", repeat);
            json.put("content", content);
            // Repeating schedules send only the time of day. One-time schedules send the date and
            // time joined by a space.
            if (repeat != 0) {
                json.put("time", StringFormatUtil.getTimeString(new Date(time_HH_mm)));
            } else {
                json.put("time", StringFormatUtil.getDateString(new Date(time_yyyy_MM_dd))
                        + " "
                        + StringFormatUtil.getTimeString(new Date(time_HH_mm)));
            }
            // week is sent as a binary mask padded to 8 digits
            String weekStr = Integer.toBinaryString(week);
            // Example: a week value of 6 gives "110", which is padded to "00000110". Values above
            // 255 already give more than 8 digits and are sent unpadded.
            while (weekStr.length() < 8) {
                weekStr = '0' + weekStr;
            }
            json.put("week", weekStr);
            json.put("tel", BaseData.getInstance(context).tel);
            return json;
        }

        /**
         * Gives the text for the week column: weekday names from the mask for repeating schedules,
         * or the one-time date otherwise.
         */
        public String getWeekStr() {
            if (repeat != 0) {
                return WeekUtil.getWeekStr(week);
            }
            return StringFormatUtil.getDateString(new Date(time_yyyy_MM_dd));
        }

        public static final Creator<ScheduleData> CREATOR = new Creator<ScheduleData>() {
            @Override
            public ScheduleData createFromParcel(Parcel in) {
                return new ScheduleData(in);
            }

            @Override
            public ScheduleData[] newArray(int size) {
                return new ScheduleData[size];
            }
        };

        /**
         * Copies every field except scheduleid, so an edited entry keeps its identity inside
         * scheduleDatas.
         */
        public void copyParam(ScheduleData data) {
            repeat = data.repeat;
            content = data.content;
            time_yyyy_MM_dd = data.time_yyyy_MM_dd;
            time_HH_mm = data.time_HH_mm;
            week = data.week;
            status = data.status;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. Any change to one order
         * must be made to the other, or fields would be read into the wrong members.
         */
        private ScheduleData(Parcel in) {
            repeat = in.readInt();
            content = in.readString();
            time_yyyy_MM_dd = in.readLong();
            time_HH_mm = in.readLong();
            week = in.readInt();
            scheduleid = in.readString();
            status = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(repeat);
            dest.writeString(content);
            dest.writeLong(time_yyyy_MM_dd);
            dest.writeLong(time_HH_mm);
            dest.writeInt(week);
            dest.writeString(scheduleid);
            dest.writeInt(status);
        }

        public int repeat;
        public String content;
        public long time_yyyy_MM_dd;
        public long time_HH_mm;
        public int week;
        public String scheduleid;
        public int status;
    }

    /**
     * One formatter per activity, used only from getView on the UI thread. SimpleDateFormat is not
     * thread-safe, so that single-thread use matters.
     */
    final SimpleDateFormat HH_mm = new SimpleDateFormat("HH:mm", Locale.getDefault());
}
