/*
 * Shows a two-level picker as a drop-down: the left ListView lists first-level entries from
 * firstList, and the right ListView lists the major_s children of whichever left row is expanded.
 * The constructor stores its arguments and runs initPop, which inflates the layout, builds both
 * adapters and wires their click handlers. A left tap on a row with no children, or any right tap,
 * dismisses the popup and reports the pick through the CallbackData set by setCallBackStr. Every
 * right adapter is built over the single secondList, which is cleared and refilled in place on
 * each left switch.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.view;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.FirstClassAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.SecondClassAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorLibFilterResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.interfaces.CallbackData;

/**
 * 备注：专业两级选择弹出的 popwindow
 */
public class FloatDoublePopupWindow extends PopupWindow {
    private Activity context;
    private List<MajorLibFilterResult.MajorEnum> firstList;
    private List<SDEnum> secondList;
    /**
     * Receiver of every pick; both item click handlers call it, so setCallBackStr must be called
     * before the user can tap a row.
     */
    private CallbackData selected;
    private int position1;// 左边选择位置
    private int position2;// 右边选择位置
    /**
     * Left index given by the caller; a left tap on this same index sets selectedLeft true, and a
     * tap on any other index sets it false.
     */
    private int position1ed;// 传入的左边集合索引
    private boolean selectedLeft = true;//左边是否选中
    private Long selectId1;//左边id
    private Long selectId2;//右边id
    private String mTitle;//标题
    private TextView tv_title;
    private RelativeLayout rl_close;
    private ListView leftLV;
    private ListView rightLV;

    /**
     * When position is 0, firstList must hold at least two entries, since initPop then expands
     * index 1; selectId2 is handed to the right adapter as the preselected child id.
     */
    public FloatDoublePopupWindow(final Activity context, List<MajorLibFilterResult.MajorEnum> firstList, int position, long selectId2, String title) {
        this.context = context;
        this.firstList = firstList;
        this.mTitle = title;
        this.position1ed = position;
        this.selectId2 = selectId2;
        initPop();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_double_pop_float, null);
        tv_title = view.findViewById(R.id.tv_title);
        rl_close = view.findViewById(R.id.rl_close);
        leftLV = view.findViewById(R.id.pop_listview_left);
        rightLV = view.findViewById(R.id.pop_listview_right);
        rl_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_title.setText(mTitle);
        setContentView(view);
    }


    private void initPop() {
        initView();
        // Focusable so the open popup receives key input such as Back.
        setFocusable(true);// 这个很重要
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                leftLV.setSelection(0);//退出pop时 初始化第一个位置
                rightLV.setSelection(0);//退出pop时 初始化第一个位置
            }
        });
        final FirstClassAdapter adapter = new FirstClassAdapter(context, firstList);
        // setSelectedPosition keeps the caller's index, while setSelectPosition below marks the
        // row that feeds the right list, so the two can differ.
        adapter.setSelectedPosition(position1ed);

        secondList = new ArrayList<SDEnum>();

        // An incoming index of 0 expands row 1 instead: position 0 opens the children of
        // firstList.get(1), with selectedLeft false.
        if (position1ed == 0) {//从上面选择的第一个进来
            position1 = 1;
            selectedLeft = false;
        } else {
            position1 = position1ed;
        }
        adapter.setSelectPosition(position1);//展开的位置：右侧列表所取的一级分类
        selectId1 = firstList.get(position1).id;
        secondList.addAll(firstList.get(position1).major_s);
        final SecondClassAdapter adapter1 = new SecondClassAdapter(context, secondList, selectedLeft,selectId2);

        leftLV.setDivider(null);


        leftLV.setAdapter(adapter);
        rightLV.setAdapter(adapter1);

        leftLV.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (position == position1ed) {
                    selectedLeft = true;
                } else {
                    selectedLeft = false;
                }
                List<SDEnum> secondList1 = firstList.get(position).major_s;//获取某一个一级分类的集合
                if (secondList1 == null || secondList1.size() == 0) {//没有作为分类，直接回调
                    dismiss();
                    long id = firstList.get(position).id;
                    String firstClass = firstList.get(position).name;
                    selected.callBack(firstClass, position, id);
                } else {//有作为分类，继续弹窗
                    FirstClassAdapter adapter = (FirstClassAdapter) arg0.getAdapter();//获取一级分类适配器
                    // position1 and the adapter's select position are set together, so the right
                    // handler, which reads the adapter, and its callback, which sends position1,
                    // name the same row.
                    position1 = position;
                    selectId1 = firstList.get(position).id;
                    adapter.setSelectPosition(position1);//更新一级分类位置
                    adapter.notifyDataSetChanged();//刷新一级分类
                    // The new adapter wraps the same secondList, so it gets the new children when
                    // updateSecondListView refills that list.
                    SecondClassAdapter adapter1 = new SecondClassAdapter(context, secondList, selectedLeft,selectId2);//重新new一个对象
                    adapter1.setSelectId1(selectedLeft);
                    updateSecondListView(secondList1, adapter1);//存放二级分类集合
                    rightLV.setAdapter(adapter1);//显示二级分类
                }
            }
        });

        rightLV.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                dismiss();
                // The first-level row comes from the left adapter, so the child is looked up under
                // the row that was last expanded.
                int firstPosition = adapter.getSelectPosition();
                long id = firstList.get(firstPosition).major_s.get(position).id;
                position2 = position;//右边选择位置
                selectId2 = id;
                String secondClass = firstList.get(firstPosition).major_s.get(position).name;
                SecondClassAdapter adapter1 = (SecondClassAdapter) arg0.getAdapter();//获取二级分类适配器
                adapter1.setSelecteId(selectId2);
                adapter.setSelectedPosition(firstPosition);//不在更新一级分类，记录选择的位置1
                // A child whose id is 0 is reported as a first-level pick with the expanded row's
                // name, position1 and selectId1; any other id reports both levels.
                if (!selectId2.equals(0l)){
                    selected.callBack(secondClass, position1, position2,selectId1,selectId2);//回调二级信息
                }else {
                    String firstClass = firstList.get(position1).name;
                    selected.callBack(firstClass, position1, selectId1);//回调一级信息
                }
                adapter1.notifyDataSetChanged();
            }
        });

        // Translucent black fill with alpha 0xb0, which darkens the area below the anchor.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));  //设置背景色
    }

    /**
     * Replaces the shared list's contents in place rather than swapping the reference, so every
     * adapter built over secondList sees the change.
     */
    private void updateSecondListView(List<SDEnum> secondList1, SecondClassAdapter adapter1) {
        secondList.clear();//切换前一列后清空下表
        secondList.addAll(secondList1);
        adapter1.notifyDataSetChanged();
    }

    public void setCallBackStr(CallbackData cd) {
        selected = cd;
    }

    /**
     * 显示在下方
     */
    public void showDownPopupWindow(View v) {
        showAsDropDown(v);
    }


    //全屏 黑色遮罩 因为位置都是在父布局下面，从黑色屏幕出开始
    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect outRect = new Rect();
            anchor.getGlobalVisibleRect(outRect);
            // On API 24 and later, the height is the screen height minus the anchor's visible
            // bottom edge, e.g. 1920 - 300 = 1620 pixels, so the mask reaches the bottom of the
            // screen.
            this.setHeight(anchor.getResources().getDisplayMetrics().heightPixels - outRect.bottom);
        }
        super.showAsDropDown(anchor);
    }
}
