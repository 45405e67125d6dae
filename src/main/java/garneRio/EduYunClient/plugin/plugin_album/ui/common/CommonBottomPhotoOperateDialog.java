/*
 * Builds in code a bottom action sheet for album operations. Callers queue items with addItemView
 * and may set colors, sizes and row height. They must then call init before the dialog is created,
 * because onCreate only installs the layout that init built. init stacks an optional title and one
 * row per queued item inside a rounded frame, with one-pixel dividers between them, and adds a
 * cancel row below. Each row carries its OperateItemType as a tag, which onClick hands to the
 * OnClickLis. views and dividers keep the built rows so that getView and setVisibility can reach
 * them by index.
 */
package garneRio.EduYunClient.plugin.plugin_album.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.view.RoundFrameLayout;

public class CommonBottomPhotoOperateDialog extends albumBottomDialog implements View.OnClickListener{

    private Context context;//上下文
    /**
     * 对话框内容栏
     */
    private LinearLayout mainLayout;
    /**
     * 对话框标题
     */
    String title;
    /**
     * 添加取消按钮
     */
    boolean cancel;
    /**
     * 待操作的项目
     */
    ArrayList<OperateItem> operates;
    /**
     * 项目关联的view，为设置可见性而准备
     */
    final List<TextView> views = new ArrayList<>();
    /**
     * With a title, this holds the title's divider first, then one divider after every item except
     * the last. setVisibility depends on this order.
     */
    final List<View> dividers = new ArrayList<>();//分隔线
    /**
     * 相簿类型
     */
    int album_type;
    public CommonBottomPhotoOperateDialog(Context context, String title, boolean cancel, int album_type) {
        super(context);

        this.context = context;
        this.title = title;
        this.cancel = cancel;
        this.album_type = album_type;
    }

    /**
     * Each style field below uses 0 to mean unset, and init swaps 0 for a default. So a color of 0
     * (fully transparent) cannot be chosen through these setters. Setters only take effect if they
     * are called before init.
     */
    int titleTextColor = 0;
    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }
    int titleTextSize = 0;
    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }
    int textColor = 0;
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
    int textSize = 0;
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
    int cancelTextColor = 0;
    public void setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
    }
    int cancelTextSize = 0;
    public void setCancelTextSize(int cancelTextSize) {
        this.cancelTextSize = cancelTextSize;
    }
    /**
     * 按钮高度
     */
    int buttonHeight = 0;
    /**
     * Height in pixels for every row, including the title and cancel rows.
     */
    public void setButtonHeight(int buttonHeight){
        this.buttonHeight = buttonHeight;
    }
    /**
     * 回调接口
     */
    OnClickLis lis;
    public void setOnClickListener(OnClickLis lis) {
        this.lis = lis;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If init has not run yet, no content view is set here.
        if(mainLayout != null){
            setContentView(mainLayout);
        }
    }
    /**
     * 不要传cancel
     * @param name
     */
    public void addItemView(OperateItemType name){
        // Each call appends, so rows appear in call order, and a type added twice gives two rows.
        OperateItem item = new OperateItem();
        item.operateItemType = name;
        switch (name) {
            case EDIT:
                item.operateName = "编辑相册";
                break;
            case DELETE:
                item.operateName = "批量删除";
                break;
            case REPRODUCE:
                item.operateName = "批量转载";
                break;
            // CANCEL leaves operateName null, so its row would have no text. The real cancel row
            // is built by init instead.
            case CANCEL:
                break;
        }
        if(operates == null)operates = new ArrayList<>();
        operates.add(item);
    }

    private class OperateItem{
        private OperateItemType operateItemType;
        private String operateName;
    }

    public enum OperateItemType{
        DELETE,//批量刪除
        REPRODUCE,//批量转载
        EDIT,//编辑
        CANCEL,//取消
    }

    /**
     * 自定义回调接口
     */
    public interface OnClickLis{
        void OnClick(OperateItemType name);
    }

    private TextView getView(Context context, int text_color,int height,int text_size){
        TextView textView = new TextView(context);
        textView.setTextColor(text_color);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        // Size is taken as raw pixels, which matches the getDimensionPixelSize defaults used in
        // init.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,text_size);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
        return textView;
    }
    private View getDividerView(Context context,int divider_color){
        View dividerView = new View(context);
        dividerView.setBackgroundColor(divider_color);
        // One pixel tall, in raw pixels rather than dp.
        dividerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
        return dividerView;
    }

    /**
     * 取得指定位置的操作项view，越界时返回null
     * @param position
     * @return
     */
    public TextView getView(int position){
        if(position >=0 && position < views.size()){
            return views.get(position);
        }else {
            return null;
        }
    }

    /**
     * 根据view的位置设置隐藏。
     * @param position
     * @param visibility
     */
    public void setVisibility(int position, int visibility){
        // Maps an item index to the divider just above it. With a title, dividers are [title line,
        // after item 0, after item 1, …], so position 1 gives index 1, the line between items 0
        // and 1. Without a title the list starts at the line after item 0, so the index shifts
        // down by one; position 0 then gives -1 and nothing changes.
        int dividerPosition = position;
        if(TextUtils.isEmpty(title)){
            dividerPosition = position - 1;
        }
        if(dividerPosition >=0 && dividerPosition < dividers.size()){
            View dividerView = dividers.get(dividerPosition);
            if(dividerView.getVisibility() != visibility) {
                dividerView.setVisibility(visibility);
            }
            // An in-range divider index means position is also a valid index into views. dividers
            // holds as many entries as items with a title, and one fewer without.
            TextView textView = views.get(position);
            if(textView.getVisibility() != visibility) {
                textView.setVisibility(visibility);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the callback runs. The cancel row also reaches the
        // listener, with CANCEL.
        dismiss();
        if(lis != null){
            OperateItemType dataBuff = (OperateItemType) v.getTag();//点击对象的tag值，即操作类型
            // Clicks from views that have no OperateItemType tag are dropped.
            if(dataBuff != null){
                lis.OnClick(dataBuff);
            }
        }
    }
    /*
     * 显示对话框
     */
    @Override
    public void show(Activity activity) {
        super.show(activity);
    }
    /*
    * 初始化view
    * */
    public void init(){
        // Item color and size fall back to resources. Title and cancel rows take on the item
        // values unless they were set explicitly.
        if(textColor == 0){
            textColor = context.getResources().getColor(R.color.common_text_black_color);
        }
        if(textSize == 0){
            textSize = context.getResources().getDimensionPixelSize(R.dimen.small_textsize);
        }
        if(titleTextColor == 0){
            titleTextColor = textColor;
        }
        if(titleTextSize == 0){
            titleTextSize = textSize;
        }
        if(cancelTextColor ==0){
            cancelTextColor = textColor;
        }
        if(cancelTextSize == 0){
            cancelTextSize = textSize;
        }
        if(buttonHeight == 0){
            buttonHeight = context.getResources().getDimensionPixelSize(R.dimen.common_dp_40);
        }
        int divider_color = context.getResources().getColor(R.color.stroke_light);
        // views and dividers are appended to, never cleared, so init should be called once. A
        // second call doubles both lists, and index lookups keep returning the first set of views.
        mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.common_dp_10);
        mainLayout.setPadding(padding,padding,padding,padding);
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);//垂直方向
        if(!TextUtils.isEmpty(title)){//有标题
            TextView textView = getView(context,titleTextColor,buttonHeight,titleTextSize);
            textView.setBackgroundColor(Color.WHITE);
            textView.setText(title);
            buttonLayout.addView(textView);//添加标题于按钮
            View dividerView = getDividerView(context,divider_color);//标题下方加分隔线
            dividers.add(dividerView);
            buttonLayout.addView(dividerView);//添加线
        }
        // With no queued items, only a bare cancel row is added, even when cancel is false. The
        // title is then not shown either, because buttonLayout is never attached to mainLayout.
        if(operates != null && operates.size() > 0){//有按钮内容
            int item_count = operates.size();//按钮数量
            for(int i=0;i<item_count;i++){
                TextView textView = getView(context,textColor,buttonHeight,textSize);
                textView.setBackgroundResource(R.drawable.selector_white_button_mid);
                textView.setText(operates.get(i).operateName);
                textView.setTag(operates.get(i).operateItemType);
                textView.setOnClickListener(this);
                views.add(textView);
                buttonLayout.addView(textView);
                if(i != item_count - 1){//不是最后一个则添加线
                    View dividerView = getDividerView(context,divider_color);
                    dividers.add(dividerView);
                    buttonLayout.addView(dividerView);
                }
            }
            RoundFrameLayout buttonRoundLayout = new RoundFrameLayout(context);
            buttonRoundLayout.setRoundRadius(context.getResources().getDimension(R.dimen.common_dp_5));
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height for the item group.
            buttonRoundLayout.addView(buttonLayout,-1,-2);
            mainLayout.addView(buttonRoundLayout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            if(cancel){//加取消按钮
                // The cancel row sits outside the rounded group. Its top margin is set by casting
                // its params, which works only because getView created LinearLayout.LayoutParams.
                // The margin reuses the sheet padding as the gap.
                TextView textView = getView(context,cancelTextColor,buttonHeight,cancelTextSize);
                textView.setBackgroundResource(R.drawable.selector_white_button_corners);
                textView.setText("取消");
                ((LinearLayout.LayoutParams)textView.getLayoutParams()).topMargin = padding;
                textView.setTag(OperateItemType.CANCEL);
                textView.setOnClickListener(this);
                mainLayout.addView(textView);
            }
        }else {//没有按钮内容只有取消
            TextView textView = getView(context,cancelTextColor,buttonHeight,cancelTextSize);
            textView.setBackgroundResource(R.drawable.selector_white_button_corners);
            textView.setText("取消");
            textView.setTag(OperateItemType.CANCEL);
            textView.setOnClickListener(this);
            mainLayout.addView(textView);
        }
    }
}
