/*
 * Same code-built bottom sheet as the album operation dialog, but with photo actions such as
 * editing the description, reprinting, setting covers, deleting and reporting. Items are queued
 * with addItemView, styled through the setters, and turned into views by init, which has to run
 * before onCreate because onCreate only installs an existing layout. A click dismisses the dialog
 * and sends the row's OperateItemType tag to OnClickLis. views and dividers keep the built rows so
 * that getView and setVisibility can address them by item index.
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
import garneRio.EduYunClient.ui.common.CommonBottomDialog;
import garneRio.EduYunClient.view.RoundFrameLayout;

public class CommonBottonPhotoPreviewDialog extends CommonBottomDialog implements View.OnClickListener{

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
     * With a title, the first entry is the divider under it. After that comes one divider
     * following each item except the last, an order that setVisibility depends on.
     */
    final List<View> dividers = new ArrayList<>();//分隔线
    /**
     * 相簿类型
     */
    int album_type;
    public CommonBottonPhotoPreviewDialog(Context context, String title, boolean cancel, int album_type) {
        super(context);

        this.context = context;
        this.title = title;
        this.cancel = cancel;
        this.album_type = album_type;
    }

    /**
     * A value of 0 in any style field means "use the default" during init. So 0, which is a fully
     * transparent color, cannot be chosen explicitly, and setters called after init change nothing
     * on screen.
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
     * Pixel height shared by the title, the item rows and the cancel row.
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
        // Without a prior init call, no content view is installed here.
        if(mainLayout != null){
            setContentView(mainLayout);
        }
    }
    /**
     * 不要传cancel
     * @param title
     */
    public void addItemView(OperateItemType title){
        // Items are appended in call order, and duplicates each get their own row.
        OperateItem item = new OperateItem();
        item.operateItemType = title;
        switch (title) {
            case EDIT:
                item.operateName = "编辑描述";
                break;
            case REPRINT:
                item.operateName = "转载照片";
                break;
            case ALBUMCOVER:
                item.operateName = "设为封面";
                break;
            case FAMILYCOVER:
                item.operateName = "设为家教展示图片";
                break;
            case DELETE:
                item.operateName = "删除";
                break;
            case REPORT:
                item.operateName = "举报";
                // CANCEL has no case, so it would leave operateName null. init adds its own cancel
                // row.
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
        EDIT,//编辑描述
        REPRINT,//转载照片
        ALBUMCOVER,//设为封面
        FAMILYCOVER,//设为家教展示图片
        DELETE,//删除
        REPORT,//举报
        CANCEL,//取消
    }

    /**
     * 自定义回调接口
     */
    public interface OnClickLis{
        void OnClick(OperateItemType title);
    }

    private TextView getView(Context context, int text_color,int height,int text_size){
        TextView textView = new TextView(context);
        textView.setTextColor(text_color);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        // Text size is in raw pixels, matching the pixel dimensions read in init.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,text_size);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
        return textView;
    }
    private View getDividerView(Context context,int divider_color){
        View dividerView = new View(context);
        dividerView.setBackgroundColor(divider_color);
        // Divider thickness is one raw pixel.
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
        // Picks the divider directly above the item. With a title and items A, B, C, dividers are
        // [under title, A|B, B|C], and position 2 (C) uses index 2. Without a title they are [A|B,
        // B|C], and position 2 uses index 1. Position 0 without a title yields -1, so neither view
        // changes.
        int dividerPosition = position;
        if(TextUtils.isEmpty(title)){
            dividerPosition = position - 1;
        }
        if(dividerPosition >=0 && dividerPosition < dividers.size()){
            View dividerView = dividers.get(dividerPosition);
            if(dividerView.getVisibility() != visibility) {
                dividerView.setVisibility(visibility);
            }
            // When the divider index is in range, position is also in range for views, because
            // dividers never holds more entries than there are items.
            TextView textView = views.get(position);
            if(textView.getVisibility() != visibility) {
                textView.setVisibility(visibility);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Closes the dialog first, then reports the tapped type. Tapping cancel reports CANCEL.
        dismiss();
        if(lis != null){
            OperateItemType dataBuff = (OperateItemType) v.getTag();//点击对象的tag值，即操作类型
            // Views with no OperateItemType tag produce no callback.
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
        // Item defaults come from resources. Title and cancel then copy the item color and size
        // unless they were set.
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
        // Each call builds a fresh layout but keeps appending to views and dividers. A repeated
        // init leaves the earlier views at the front of those lists, where getView and
        // setVisibility will still find them.
        mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.common_dp_10);
        mainLayout.setPadding(padding,padding,padding,padding);
        // 横向的是0，纵向的是1
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);

        if(!TextUtils.isEmpty(title)){//有标题
            TextView textView = getView(context,titleTextColor,buttonHeight,titleTextSize);
            textView.setBackgroundColor(Color.WHITE);
            textView.setText(title);
            buttonLayout.addView(textView);//添加标题于按钮
            View dividerView = getDividerView(context,divider_color);
            dividers.add(dividerView);
            buttonLayout.addView(dividerView);//添加线
        }
        // With no items, only a cancel row is shown, regardless of the cancel flag. buttonLayout,
        // including any title, is not attached in that case.
        if(operates != null && operates.size() > 0){//有按钮内容
            int item_count = operates.size();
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
            // -1 and -2 mean MATCH_PARENT width and WRAP_CONTENT height for the stacked rows.
            buttonRoundLayout.addView(buttonLayout,-1,-2);

            mainLayout.addView(buttonRoundLayout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            if(cancel){//加取消按钮
                // The separate cancel row is pushed down from the group by the sheet padding. The
                // topMargin cast relies on getView having created LinearLayout.LayoutParams.
                TextView textView = getView(context,cancelTextColor,buttonHeight,cancelTextSize);
                textView.setBackgroundResource(R.drawable.selector_white_button_corners);
                textView.setText("取消");

                ((LinearLayout.LayoutParams)textView.getLayoutParams()).topMargin = padding;
                textView.setTag(OperateItemType.CANCEL);
                textView.setOnClickListener(this);
                mainLayout.addView(textView);

            }
        }else {
            TextView textView = getView(context,cancelTextColor,buttonHeight,cancelTextSize);
            textView.setBackgroundResource(R.drawable.selector_white_button_corners);
            textView.setText("取消");
            textView.setTag(OperateItemType.CANCEL);
            textView.setOnClickListener(this);
            mainLayout.addView(textView);

        }
    }
}
