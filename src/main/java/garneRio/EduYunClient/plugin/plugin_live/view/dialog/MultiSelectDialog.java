/*
 * Builds a grade multi-select dialog that lays out three checkboxes per inflated row, tags each
 * box with its GradeEntity and collects the checked grades in lists. Checking a grade greys out
 * every option from another phase and makes it unclickable. Clearing the last checked grade
 * restores them all, which keeps the selection within one phase. Confirm passes the collected
 * grades to the CallBackListTypeListener with code 2 and closes, or shows a message if nothing is
 * picked. judgeType must run before the rows are built, because only grade data (type 2) gets
 * labels, tags and listeners.
 */
package garneRio.EduYunClient.plugin.plugin_live.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackListTypeListener;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;
import garneRio.EduYunClient.support.db.dbdata.live.phase.PhaseEntity;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.util.ListUtil;

public class MultiSelectDialog<T> extends AlertDialog implements View.OnClickListener {
    /**
     * Set from the first element by judgeType; it stays 0 when the list is empty or holds another
     * class.
     */
    private int type;//1:学段 2:年级  3:科目 4:String
    /**
     * Used for the colour lookups and for the message shown on an empty confirm.
     */
    private Context mContext;
    /**
     * Options in display order; row r holds elements 3r, 3r+1 and 3r+2.
     */
    private List<T> list;
    //已选中的年级
    private List<GradeEntity> lists;
    private T object;
    private TextView tv_title;
    private ImageView iv_close;
    private LinearLayout ll_parent;
    private Button comfirm_button;
    /**
     * Obtained in the first constructor; initView inflates every row with it.
     */
    private LayoutInflater mInflater;
    private CallBackListTypeListener listener;
    private String title;

    /**
     * The list reference is stored as given, and the selection list starts empty.
     */
    public MultiSelectDialog(@NonNull Context context, List<T> list, String title) {
        super(context, R.style.dialog_default_style);
        this.list = list;
        this.title = title;
        this.lists = new ArrayList<>();
        this.mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public MultiSelectDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_multiselect);
        Window window= this.getWindow();
        WindowManager.LayoutParams lp= window.getAttributes();
        // Full-width, content-height window with a transparent background, dimming the screen
        // behind it.
        lp.windowAnimations = R.style.load_anim;
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width= WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        initView();
    }

    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        iv_close = findViewById(R.id.iv_close);
        ll_parent = findViewById(R.id.ll_parent);
        comfirm_button = findViewById(R.id.comfirm_button);
        tv_title.setText(title);
        //判断数据类型初始化数据
        judgeType();
        //list.size()%3==0   list.size()%3==1  list.size()%3==2
        if (!ListUtil.isEmpty(list)) {
            //list.size()%3==0
            if (list.size() % 3 == 0) {
                // Exact multiple of three gives size/3 full rows; for example, 9 grades give rows
                // 0 to 2 covering indices 0 to 8.
                for (int i = 0; i < list.size() / 3; i++) {
                    // Inflating against ll_parent with attachToRoot false gives the row proper
                    // layout params, and addView attaches it later. Each row must hold three
                    // wrappers with one CheckBox each, because initSelectState and setEnable read
                    // the boxes by child index.
                    View convertView = mInflater.inflate(R.layout.layout_checkbox_oto, ll_parent, false);
                    CheckBox cb_first = convertView.findViewById(R.id.cb_first);
                    CheckBox cb_second = convertView.findViewById(R.id.cb_second);
                    CheckBox cb_third = convertView.findViewById(R.id.cb_third);
                    // With non-grade data the row's boxes stay unlabeled and untagged, but the row
                    // is still added.
                    if (type==2){
                        GradeEntity tFirst = (GradeEntity) list.get(i * 3);
                        GradeEntity tSecond = (GradeEntity)list.get(i * 3 + 1);
                        GradeEntity tThird = (GradeEntity) list.get(i * 3 + 2);
                        // The text shows the grade name, and the tag carries the whole entity for
                        // initSelectState.
                        cb_first.setText(tFirst.name);
                        cb_second.setText(tSecond.name);
                        cb_third.setText(tThird.name);
                        cb_first.setTag(tFirst);
                        cb_second.setTag(tSecond);
                        cb_third.setTag(tThird);
                        setOnCheckListener(cb_first, cb_second, cb_third, tFirst, tSecond, tThird);
                    }
                    ll_parent.addView(convertView);
                }
            } else {
                //list.size()%3==1  list.size()%3==2
                for (int i = 0; i < (list.size() / 3 + 1); i++) {
                    // Remainder case: there is one extra partial row, so the loop runs size/3+1
                    // times; 7 or 8 grades both give 3 rows.
                    View convertView = mInflater.inflate(R.layout.layout_checkbox_oto, ll_parent, false);
                    CheckBox cb_first = convertView.findViewById(R.id.cb_first);
                    CheckBox cb_second = convertView.findViewById(R.id.cb_second);
                    CheckBox cb_third = convertView.findViewById(R.id.cb_third);
                    if (list.size() % 3 == 1) {
                        if (type==2){
                            // Only the last row (i == size/3) is partial. With 7 grades, i = 2
                            // shows index 6 alone and hides the other two boxes, which still keep
                            // their space.
                            if (list.size() / 3 == i) {
                                GradeEntity tFirst = (GradeEntity) list.get(i * 3);
                                cb_first.setText(tFirst.name);
                                cb_second.setVisibility(View.INVISIBLE);
                                cb_third.setVisibility(View.INVISIBLE);
                                cb_first.setTag(tFirst);
                                // Same toggle logic as setOnCheckListener, written inline for the
                                // single remaining box.
                                cb_first.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        if (isChecked) {
                                            if (!lists.contains(tFirst)) {
                                                lists.add(tFirst);
                                            }
                                            initSelectState(buttonView);
                                        }else {
                                            if (lists.contains(tFirst)) {
                                                lists.remove(tFirst);
                                            }
                                            if (lists.size()==0){
                                                setEnable();
                                            }
                                        }
                                    }
                                });
                            } else {
                                // Rows before the last one are full, so indices i*3 to i*3+2 all
                                // exist.
                                GradeEntity tFirst = (GradeEntity) list.get(i * 3);
                                GradeEntity tSecond = (GradeEntity)list.get(i * 3 + 1);
                                GradeEntity tThird = (GradeEntity) list.get(i * 3 + 2);
                                cb_first.setText(tFirst.name);
                                cb_second.setText(tSecond.name);
                                cb_third.setText(tThird.name);
                                cb_first.setTag(tFirst);
                                cb_second.setTag(tSecond);
                                cb_third.setTag(tThird);
                                setOnCheckListener(cb_first, cb_second, cb_third, tFirst, tSecond, tThird);
                            }
                        }
                    } else {
                        if (list.size() % 3 == 2) {
                            if (type==2){
                                // Remainder 2: with 8 grades the last row, i = 2, shows indices 6
                                // and 7 and hides the third box.
                                if (list.size() / 3 == i) {
                                    GradeEntity tFirst = (GradeEntity) list.get(i * 3);
                                    GradeEntity tSecond = (GradeEntity) list.get(i * 3 + 1);
                                    cb_first.setText(tFirst.name);
                                    cb_second.setText(tSecond.name);
                                    cb_third.setVisibility(View.INVISIBLE);
                                    cb_first.setTag(tFirst);
                                    cb_second.setTag(tSecond);
                                    // Inline listeners for the two remaining boxes, matching
                                    // setOnCheckListener.
                                    cb_first.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked) {
                                                if (!lists.contains(tFirst)) {
                                                    lists.add(tFirst);
                                                }
                                                initSelectState(buttonView);
                                            }else {
                                                if (lists.contains(tFirst)) {
                                                    lists.remove(tFirst);
                                                }
                                                if (lists.size()==0){
                                                    setEnable();
                                                }
                                            }
                                        }
                                    });
                                    cb_second.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked) {
                                                if (!lists.contains(tSecond)) {
                                                    lists.add(tSecond);
                                                }
                                                initSelectState(buttonView);
                                            }else {
                                                if (lists.contains(tSecond)) {
                                                    lists.remove(tSecond);
                                                }
                                                if (lists.size()==0){
                                                    setEnable();
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    GradeEntity tFirst = (GradeEntity) list.get(i * 3);
                                    GradeEntity tSecond = (GradeEntity) list.get(i * 3 + 1);
                                    GradeEntity tThird = (GradeEntity)list.get(i * 3 + 2);
                                    cb_first.setText(tFirst.name);
                                    cb_second.setText(tSecond.name);
                                    cb_third.setText(tThird.name);
                                    cb_first.setTag(tFirst);
                                    cb_second.setTag(tSecond);
                                    cb_third.setTag(tThird);
                                    setOnCheckListener(cb_first, cb_second, cb_third, tFirst, tSecond, tThird);
                                }
                            }
                        }
                    }
                    ll_parent.addView(convertView);
                }
            }
        }
        iv_close.setOnClickListener(this);
        comfirm_button.setOnClickListener(this);
    }

    /**
     * Wires the three boxes of a full row, each listener capturing its own grade. Checking adds
     * the grade once, because contains guards against duplicates, and then greys out other phases.
     * Unchecking removes the grade and re-enables every box only when no grade remains checked.
     */
    private void setOnCheckListener(CheckBox cb_first, CheckBox cb_second, CheckBox cb_third, GradeEntity tFirst, GradeEntity tSecond, GradeEntity tThird) {
        cb_first.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!lists.contains(tFirst)) {
                        lists.add(tFirst);
                    }
                    // Runs on every check, not just the first; later checks share the phase and
                    // re-apply the same filter.
                    initSelectState(buttonView);
                }else {
                    if (lists.contains(tFirst)) {
                        lists.remove(tFirst);
                    }
                    // Unchecking one grade while others stay checked keeps the filter. For
                    // example, with grades A and B of one phase checked, clearing A leaves other
                    // phases disabled.
                    if (lists.size()==0){
                        setEnable();
                    }
                }
            }
        });
        cb_second.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!lists.contains(tSecond)) {
                        lists.add(tSecond);
                    }
                    initSelectState(buttonView);
                }else {
                    if (lists.contains(tSecond)) {
                        lists.remove(tSecond);
                    }
                    if (lists.size()==0){
                        setEnable();
                    }
                }
            }
        });
        cb_third.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!lists.contains(tThird)) {
                        lists.add(tThird);
                    }
                    initSelectState(buttonView);
                }else {
                    if (lists.contains(tThird)) {
                        lists.remove(tThird);
                    }
                    if (lists.size()==0){
                        setEnable();
                    }

                }
            }
        });
    }


    //禁用与所选年级学段不同的选项
    private void initSelectState(CompoundButton buttonView) {
        // Walks every row and, for each tagged box whose phase_id differs from the just-checked
        // grade, turns off clicking and applies the hint colour; boxes of the same phase are left
        // as they are.
        int count = ll_parent.getChildCount();
        // The tag is the GradeEntity set when the row was built, so this relies on type 2 data.
        GradeEntity entity = (GradeEntity) buttonView.getTag();
        for (int i = 0; i < count; i++) {
            LinearLayout ll_content = (LinearLayout) ll_parent.getChildAt(i);
            // These casts assume the row layout of three LinearLayout children, each with its
            // CheckBox at index 0.
            LinearLayout ll_first = (LinearLayout) ll_content.getChildAt(0);
            LinearLayout ll_second = (LinearLayout) ll_content.getChildAt(1);
            LinearLayout ll_third = (LinearLayout) ll_content.getChildAt(2);
            CheckBox cb_first = (CheckBox) ll_first.getChildAt(0);
            CheckBox cb_second = (CheckBox) ll_second.getChildAt(0);
            CheckBox cb_third = (CheckBox) ll_third.getChildAt(0);
            GradeEntity tFirst = (GradeEntity) cb_first.getTag();
            GradeEntity tSecond = (GradeEntity) cb_second.getTag();
            GradeEntity tThird = (GradeEntity) cb_third.getTag();
            //最后一行隐藏的选项没有数据
            if (tFirst!=null && tFirst.phase_id!=entity.phase_id){
                cb_first.setClickable(false);
                cb_first.setTextColor( mContext.getResources().getColor(R.color.edit_hint));
            }
            if (tSecond!=null && tSecond.phase_id!=entity.phase_id){
                cb_second.setClickable(false);
                cb_second.setTextColor(mContext.getResources().getColor(R.color.edit_hint));
            }
            if (tThird!=null && tThird.phase_id!=entity.phase_id){
                cb_third.setClickable(false);
                cb_third.setTextColor(mContext.getResources().getColor(R.color.edit_hint));
            }
        }
    }

    //恢复可选状态
    private void setEnable(){
        // Resets every box in every row, hidden ones included, to clickable with the normal text
        // colour; it is called only when the selection becomes empty.
        int count = ll_parent.getChildCount();
        for (int i = 0; i < count; i++) {
            LinearLayout ll_content = (LinearLayout) ll_parent.getChildAt(i);
            LinearLayout ll_first = (LinearLayout) ll_content.getChildAt(0);
            LinearLayout ll_second = (LinearLayout) ll_content.getChildAt(1);
            LinearLayout ll_third = (LinearLayout) ll_content.getChildAt(2);
            CheckBox cb_first = (CheckBox) ll_first.getChildAt(0);
            CheckBox cb_second = (CheckBox) ll_second.getChildAt(0);
            CheckBox cb_third = (CheckBox) ll_third.getChildAt(0);
            cb_first.setClickable(true);
            cb_second.setClickable(true);
            cb_third.setClickable(true);
            cb_first.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
            cb_second.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
            cb_third.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
        }
    }

    /**
     * Detects the data kind from the first element only, so a mixed list is classed by its head;
     * an empty list leaves type unchanged.
     */
    private void judgeType() {
        if (!ListUtil.isEmpty(list)) {
            Object data = list.get(0);
            if (data instanceof PhaseEntity) {
                type = 1;
            } else if (data instanceof GradeEntity) {
                type = 2;
            } else if (data instanceof SubjectEntity) {
                type = 3;
            } else if (data instanceof String) {
                type = 4;
            }
        }
    }

    /**
     * Must be set before confirm is tapped, since onClick ignores confirm when there is no
     * listener.
     */
    public void setCallBackListTypeListener(CallBackListTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comfirm_button:
                if (listener!=null){
                    // An empty selection keeps the dialog open and shows an app message asking for
                    // at least one choice.
                    if (!ListUtil.isEmpty(lists)){
                        //多选返回
                        listener.callBack(lists, 2);
                        // The dialog is dismissed only after a successful callback.
                        dismiss();
                    }else {
                        EduYunClientApp.getInstance(mContext).showMessage("至少选择一个学段哟!");
                    }

                }
            // Without a listener, confirm neither reports nor dismisses.
            break;
            case R.id.iv_close:
                dismiss();
                break;
            default:
                break;
        }
    }
}
