/*
 * Popup action menu for a growth item with like, comment and gift entries, shown to the left of an
 * anchor view. show stores the item, refreshes labels through init and positions the popup; clicks
 * forward the item to the listener and close the menu. The like entry instead plays a short scale
 * animation. Its start notifies the listener, its end dismisses the popup, and bAnimation blocks
 * repeated taps while it runs.
 */
package garneRio.EduYunClient.plugin.plugin_growth.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.view.RoundFrameLayout;

public class GrowthItemMenu extends PopupWindow implements View.OnClickListener{
	
	public interface OnMenuListener{
		void zan(GrowthData growthData);
		void comment(GrowthData growthData);
		void gift(GrowthData growthData);
	}
	
	private LinearLayout layout,giftlayout;
	private OnMenuListener listener;
	private GrowthData growthData;
	private Context mContext;
	private final int[] mLocation = new int[2];
	private ScaleAnimation zanAnimation;
	private boolean bAnimation = false;
	private TextView zanText;
	private ImageView zanImage;
	
	/**
	 * Runs on every show. clearAnimation undoes the scale kept by setFillAfter from the last like,
	 * and the like label flips to "取消" (cancel) when the item is already liked. The gift entry is
	 * hidden for the current user's own items.
	 */
	private void init(){
		zanImage.clearAnimation();
		if(growthData != null){
			if(growthData.is_amaze){
				zanText.setText("取消");
			}else{
				zanText.setText("赞");
			}
			if(growthData.uid_send == BaseData.getInstance(mContext).uid){
				giftlayout.setVisibility(View.GONE);
			}else{
				giftlayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public GrowthItemMenu(Context context,OnMenuListener listener) {
		super(context);
		mContext = context;
		this.listener = listener;
		ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(mContext);
		View contentView = LayoutInflater.from(context).inflate(R.layout.view_growth_item_menu, null);
		RoundFrameLayout roundFrameLayout = (RoundFrameLayout)contentView.findViewById(R.id.menu_round_layout);
		int dp_two = resourcesUtil.get_dimen_dp_int(2);
		roundFrameLayout.setRoundRadius(dp_two);
		this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setContentView(contentView);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.anim_slide_begin_right);
		layout = (LinearLayout) contentView.findViewById(R.id.menu_main_layout);
		giftlayout = (LinearLayout) contentView.findViewById(R.id.menu_gift_layout);
		zanText = (TextView) contentView.findViewById(R.id.menu_zan_text);
		zanImage = (ImageView) contentView.findViewById(R.id.menu_zan_image);
		contentView.findViewById(R.id.menu_zan).setOnClickListener(this);
		contentView.findViewById(R.id.menu_comment).setOnClickListener(this);
		contentView.findViewById(R.id.menu_gift).setOnClickListener(this);
		
		// Scales from 1x to 1.5x about the image centre over 200 ms and holds the end size until
		// init clears it.
		zanAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
		zanAnimation.setDuration(200);
		zanAnimation.setFillAfter(true);
		zanAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				bAnimation = true;
				// Items with id 0 or below are not passed to the listener, matching the comment
				// and gift checks. The animation still runs and the menu still closes.
				if(growthData.id > 0){
					listener.zan(growthData);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				bAnimation = false;
				dismiss();
			}
		});
	}

	@Override
	public void onClick(View view){
		if(growthData != null && listener != null){
			switch(view.getId()){
			case R.id.menu_zan:
				// A tap during a running animation falls through to the dismiss below.
				if(!bAnimation){
					zanImage.startAnimation(zanAnimation);
					// the animation listener dismisses the menu when it ends
					return;
				}
				break;
			case R.id.menu_comment:
				if(growthData.id>0){
					listener.comment(growthData);
				}
				break;
			case R.id.menu_gift:
				if(growthData.id>0){
					listener.gift(growthData);
				}
				break;
			default:break;
			}
		}
		dismiss();
	}
	
	public void show(View anchor,GrowthData people){
		this.growthData = people;
		init();
		anchor.getLocationOnScreen(mLocation);
		// Measuring with UNSPECIFIED before the popup is shown supplies the size used for
		// placement.
		layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// x puts the menu's right edge at the anchor's left edge, and y centres the menu
		// vertically on the anchor. For example, an anchor at (600, 400) that is 40 high, with a
		// 300 by 60 menu, gives x = 300 and y = 400 - (60 - 40) / 2 = 390.
		this.showAtLocation(anchor, Gravity.NO_GRAVITY, mLocation[0] - layout.getMeasuredWidth() , mLocation[1] - (layout.getMeasuredHeight()-anchor.getHeight())/2);
	}
	
}
