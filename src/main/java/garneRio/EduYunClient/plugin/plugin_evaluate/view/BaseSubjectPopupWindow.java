/*
 * A tall, mostly opaque white popup that lists either students or plain strings with a text. The
 * first constructor supplies students and has_pic, and the second supplies strings and leaves
 * has_pic false. Both assign their fields before initView, which picks the adapter by has_pic.
 * When an item is picked, the adapter's callback goes on to the listener given through
 * setOnClickItemListener, and the popup closes.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.view;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.BaseSubjectPopupWindowAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SubjectAssessmentData;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 说明：弹窗
 */
public class BaseSubjectPopupWindow extends PopupWindow {
    /**
     * Receives item picks and must be set before any item is tapped, since the forwarding methods
     * call it directly.
     */
    private BaseSubjectPopupWindowAdapter.CallBackChildData callBackChildData;
    private List<String> stringList;
    private String text;
    private List<SubjectAssessmentData.Student> list;
    private BaseTitleActivity context;
    public BaseSubjectPopupWindowAdapter baseSubjectPopupWindowAdapter;
    private boolean  has_pic;
    private TextView title;
    private ImageView close;
    private RecyclerView recyclerView;

    public BaseSubjectPopupWindow(BaseTitleActivity context,List<SubjectAssessmentData.Student> list,boolean has_pic) {
        this.list = list;
        this.context = context;
        this.has_pic =has_pic;
        initView();
    }


    public BaseSubjectPopupWindow(BaseTitleActivity context,List<String> stringList,String text){
        this.stringList=stringList;
        this.context=context;
        this.text=text;
        initView();

    }

    /**
     * title is bound in initView, which every constructor runs, so this works on any built
     * instance.
     */
    public void setTitle(String stringTitle) {
        title.setText(stringTitle);
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_base_subject_popupwindow, null);
        this.setContentView(view);
        //关闭
        close =view.findViewById(R.id.close_pop);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
        recyclerView = view.findViewById(R.id.child_list_recycler_pop);
        title = (TextView) view.findViewById(R.id.pop_title);
        //RecyclerView布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // The student adapter is used only when has_pic is true, and the second constructor always
        // gets the string adapter.
        if (has_pic){
            baseSubjectPopupWindowAdapter = new BaseSubjectPopupWindowAdapter(list, context);
        }else{
            baseSubjectPopupWindowAdapter = new BaseSubjectPopupWindowAdapter(context,stringList,text);
        }
        // Each pick goes to the outside listener first and then the popup is dismissed.
        baseSubjectPopupWindowAdapter.setCallBackChildData(new BaseSubjectPopupWindowAdapter.CallBackChildData() {
            @Override
            public void ChildData(SubjectAssessmentData.Student student) {
                 callBackChildData.ChildData(student);
                 dismiss();
            }

            @Override
            public void GetOtherData(String name) {
                callBackChildData.GetOtherData(name);
                dismiss();
            }
        });

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(baseSubjectPopupWindowAdapter);
        this.setOutsideTouchable(true);
        // The height leaves room for the activity title bar and the status bar; for example, a
        // 1920 screen with a 150 title and a 75 status bar gives 1695.
        this.setHeight(ScreenlUtil.getScreenHeight(context) - context.getTitleHeight()-ScreenlUtil.getStatusBarHeight(context));
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // With focus off, key events such as back go to the window underneath rather than the
        // popup.
        this.setFocusable(false);
        // The background drawable, together with outside-touchable, lets a tap outside the popup
        // close it.
        this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F2FFFFFF")));

    }
    @Override
    public void showAsDropDown(View anchor) {
        // On 7.0 and later, a full-height drop-down can overflow the screen. Before it is shown, it
        // is cut to the space below the anchor. For example, a 1920 px screen with the anchor
        // bottom at 300 gives a height of 1620.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0及以上按锚点下方的剩余屏幕高度重设弹窗高度
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);

    }
    /**
     * Plain pass-through to PopupWindow, like setAttachedInDecor and dismiss below.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void setAttachedInDecor(boolean enable) {
        super.setAttachedInDecor(enable);
    }

    public void setOnClickItemListener(BaseSubjectPopupWindowAdapter.CallBackChildData callBackChildData) {
        this.callBackChildData = callBackChildData;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


}
