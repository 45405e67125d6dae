/*
 * Pops up a small dialog at the top end of the screen, just below the title bar, listing one row
 * of icon and text per menu item. Callers supply the items either as a list or through
 * MenuItems.add, whose returned MenuItem is filled in by chained setters. onCreate turns each item
 * into a row in list order; tapping a row runs its listener, if any, and closes the dialog. show
 * also hides the soft keyboard once the dialog appears.
 */
package garneRio.EduYunClient.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;

public class TitleRightMenu extends AppCompatDialog{
	private List<MenuItem> list;
	private Activity mActivity;
	public TitleRightMenu(Activity context, MenuItems items) {
        this(context,items.list);
	}

    public TitleRightMenu(Activity context, List<MenuItem> menuItems) {
        super(context);
        this.mActivity = context;
        // A null or empty list stops construction with an Error, so onCreate always has at least
        // one item to add.
        if (menuItems != null && !menuItems.isEmpty()) {
            this.list = menuItems;
        }else {
            throw new Error("list can not null");
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_layout_title_right_menu);
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.windowAnimations = R.style.load_anim;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			// Offsets the window down by the title height and in from the end edge by 5dp, so it
			// opens just under the end of the title bar.
			lp.y = mActivity.getResources().getDimensionPixelSize(R.dimen.defauleTitleHeight);
			lp.x = mActivity.getResources().getDimensionPixelSize(R.dimen.common_dp_5);
			lp.gravity = Gravity.TOP  | Gravity.END;
			window.setAttributes(lp);
			window.setBackgroundDrawable(new ColorDrawable(0));
			// Dims the activity behind while the menu is open.
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		setCanceledOnTouchOutside(true);
		LinearLayout layout = (LinearLayout) findViewById(R.id.menu_main_layout);
		// If the layout has no menu container, no rows are added.
		if(layout==null)
			return;
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		for(int i = 0; i < list.size(); i++){
            View itemView = getItem(list.get(i), inflater,layout);
            layout.addView(itemView);
        }
	}
    public View getItem(final MenuItem item, LayoutInflater inflater,ViewGroup layout) {
        View v = inflater.inflate(R.layout.view_layout_title_right_menu_item,layout,false);//这样写就不会出现layout_width不生效的问题
        ImageView icon = v.findViewById(R.id.icon_menu);
		icon.setImageResource(item.mImageRes);//设置图片的时候不要 setBackgroundResource，否则，tintcolor无效
        TextView text = v.findViewById(R.id.text_menu);
        text.setText(item.mItemStr);
        v.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
				// The dialog closes after every tap, whether or not the item has a listener.
				if(item.mClick!=null)
        			item.mClick.onClick(v);
        		dismiss();
        	}
        });
        return v;
    }
    public static class MenuItems {
        private final List<MenuItem> list = new ArrayList<>();
        /**
         * Returns the new item so the caller can chain setIcon and setOnClickListener onto it.
         */
        public MenuItem add(CharSequence str){
        	MenuItem item = new MenuItem();
			item.setCharSequence(str);
        	list.add(item);
        	return item;
		}
	}
    public static class MenuItem {
		public int mImageRes;
		public CharSequence mItemStr;
        public View.OnClickListener mClick;
        /**
         * Each setter returns this so calls can be chained.
         */
        public MenuItem setIcon(int resId){
        	this.mImageRes = resId;
        	return this;
		}
		public MenuItem setCharSequence(CharSequence title){
        	this.mItemStr = title;
        	return this;
		}
		public MenuItem setOnClickListener(View.OnClickListener click){
        	this.mClick = click;
        	return this;
		}
	}
	@Override
	public void show() {
        super.show();
		//如果输入法显示在点击坐标位置，需要先隐藏输入法，不然会出现点击坐标位置的view，和弹出layout的view重叠
		View v = mActivity.getWindow().peekDecorView();
		if (null != v && v.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm!=null)
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
