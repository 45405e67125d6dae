/*
 * Shows a classroom timetable picker with three radio buttons for term, building and room. Each
 * button opens a FloatPopWindow anchored below the title bar. A click, filtered through
 * UnDoubleClickListenerEx, calls the matching show method. That method highlights the button,
 * builds a new popup from the shared strings list with the button's default label and a prompt
 * title, and writes the picked text back onto the button. A room pick sets isChooseRoom and
 * defaultRoom, and the building popup reads isChooseRoom when it is dismissed to restyle the room
 * button.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.class_table;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_timetable.adapter.ChoseClassRoomAdapter;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.FloatPopWindow;

public class ClassRoomChoseActivity extends BaseTitleActivity{
    private RadioButton term_rb;
    private RadioButton building_rb;
    private RadioButton room_rb;
    private RecyclerView rv_classromm;
    private ChoseClassRoomAdapter listAdapterLeft, listAdapterMiddle, listAdapterRight;
    /**
     * One option list is handed to every popup. Each show method clears it first, so one popup's
     * entries are not carried into the next.
     */
    private List<String> strings = new ArrayList<>();
    /**
     * Initial labels passed to the popups. defaultRoom is overwritten with the last picked room,
     * while the building and term labels never change here.
     */
    private String defaultBuilding = "教学楼";
    private String defaultTerm = "学期";
    private String defaultRoom = "教室";
    private FloatPopWindow buildingPopWindow;
    private FloatPopWindow roomPopWindow;
    private FloatPopWindow termPopWindow;
    /**
     * Becomes true after the first room pick and is not reset in this class. updateRoom uses it to
     * choose the room button's arrow and colour.
     */
    private boolean isChooseRoom = false;


    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("教室课表");
        setTitleRightImage(R.drawable.search_icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timetable_classroomchose);
        // Must follow setContentView, because initView looks up the buttons in that layout.
        initView();
    }

    private void initView() {
        term_rb = findViewById(R.id.term_rb);
        building_rb = findViewById(R.id.building_rb);
        room_rb = findViewById(R.id.room_rb);
        rv_classromm = findViewById(R.id.rv_classromm);

        term_rb.setOnClickListener(mUnDoubleClickListener);
        building_rb.setOnClickListener(mUnDoubleClickListener);
        room_rb.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Dispatches by view id; any other id falls through the switch and does nothing.
                switch (v.getId()){
                    case R.id.term_rb:
                        showTerm();
                        break;
                    case R.id.building_rb:
                        showBuilding();
                        break;
                    case R.id.room_rb:
                        showRoom();
                        break;
                }
            }
        };
    }

    /**
     * Each call builds a new popup and overwrites termPopWindow, so the callback's dismiss call
     * targets the most recent one.
     */
    private void showTerm() {
        strings.clear();
        term_rb.setChecked(true);
        // The choice_top drawable on the right marks the button as open while its popup is
        // showing.
        term_rb.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.choice_top),null);
        term_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        termPopWindow = new FloatPopWindow(ClassRoomChoseActivity.this,strings,defaultTerm,"选择学期");
        termPopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String text) {
                // The picked text replaces the button label, and the popup is then dismissed from
                // inside its own callback.
                term_rb.setText(text);
                term_rb.setChecked(false);
                term_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                termPopWindow.dismiss();
            }
        });
        termPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        termPopWindow.showDownPopupWindow(getTitleBar());
    }

    private void showBuilding() {
        strings.clear();
        building_rb.setChecked(true);
        building_rb.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.choice_top),null);
        building_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        buildingPopWindow = new FloatPopWindow(ClassRoomChoseActivity.this,strings,defaultBuilding,"选择教学楼");
        buildingPopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String text) {
                building_rb.setText(text);
                building_rb.setChecked(false);
                building_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                buildingPopWindow.dismiss();
            }
        });
        buildingPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing the building popup, by a pick or any other way, restyles the room
                // button to show whether a room has been chosen yet.
                updateRoom();
            }
        });
        buildingPopWindow.showDownPopupWindow(getTitleBar());
    }

    /**
     * Before any room pick the room button gets the assessment_chose arrow and the plain text
     * colour. After one it gets the choice_down arrow and the highlight colour.
     */
    private void updateRoom() {
        if (!isChooseRoom){
            room_rb.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.assessment_chose),null);
            room_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        }else {
            room_rb.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.choice_down),null);
            room_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        }
    }

    private void showRoom() {
        strings.clear();
        room_rb.setChecked(true);
        room_rb.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.choice_top),null);
        room_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        roomPopWindow = new FloatPopWindow(ClassRoomChoseActivity.this,strings,defaultRoom,"选择教室");
        roomPopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String text) {
                room_rb.setText(text);
                room_rb.setChecked(false);
                // Storing the pick as defaultRoom makes the next room popup open with it as its
                // default label.
                defaultRoom = text;
                isChooseRoom = true;
                room_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                roomPopWindow.dismiss();
            }
        });
        roomPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        roomPopWindow.showDownPopupWindow(getTitleBar());
    }
}
