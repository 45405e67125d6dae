/*
 * A collapsible header row for one grade in a contact picker. The header shows the grade name,
 * selected and total member counts, an arrow icon and an all-select checkbox. Tapping the header
 * slides a content layout open or shut by animating its height and rotating the arrow. Counts walk
 * DBCache.schoolGradeClassLists from grade id to class ids, then read each class's members through
 * DBCacheImpl and check selections in ContactsSelectedUtils. The expand animator exists only after
 * the first pre-draw measurement, so an earlier expand is deferred through isSearchExpand.
 */
package garneRio.EduYunClient.plugin.plugin_contact.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolParentsFragment;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * ValueAnimator, used for the height slide, is only available from API level 11 (Honeycomb).
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ExpandableView extends RelativeLayout {
	
	private RelativeLayout clickableLayout;
	public LinearLayout mContentLayout;
	private RotateAnimation rotateAnimator;
	private ValueAnimator animator;
	/**
	 * Angle the arrow turns to on expand and back from on collapse; fillData sets it to 90 or 180,
	 * and it stays 0 until then.
	 */
	private float DEGREES;
	private ImageView rightIcon;
	private TextView textView;
	private TextView mSelectedCount;
	private TextView mCount;
	/**
	 * Set when expand runs before the animator exists; the pre-draw listener consumes it, starts
	 * the slide and clears it.
	 */
	private boolean isSearchExpand;
	public CheckBox mAllSelectBox;
	/**
	 * Height slide length in milliseconds; the arrow rotation uses its own 100 ms.
	 */
	private static final int DURATION = 400;
	private List<ViewGroup> outsideContentLayoutList;
	/**
	 * Base height for the outside layouts, captured from the first one on the first animation
	 * frame while still 0 and then reused for every outside layout.
	 */
	private int outsideContentHeight = 0;
	private Fragment mParentFragment;
	
	public ExpandableView(Context context) {
		super(context);
		init();
	}

	public ExpandableView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}
	
	public ExpandableView(Context context, AttributeSet attr, int defStyleAttr) {
		super(context, attr, defStyleAttr);
		init();
	}
	
	public void setCheck(boolean flag){
		mAllSelectBox.setChecked(flag);
	}
	
	/**
	 * isShown is also false when any ancestor is hidden, so this can expand content whose own
	 * visibility is already VISIBLE.
	 */
	public void setExpand(){
		if(!mContentLayout.isShown()){
			expand();
		}
	}
	
	private void init(){
		inflate(getContext(), R.layout.expandable_view, this);
		
		outsideContentLayoutList = new ArrayList<ViewGroup>();
		
		textView = (TextView) findViewById(R.id.expandable_view_title);
		mSelectedCount = (TextView) findViewById(R.id.expandable_view_selected_count);
		mCount = (TextView) findViewById(R.id.expandable_view_count);
		clickableLayout = (RelativeLayout) findViewById(R.id.expandable_view_clickable_content);
		mContentLayout = (LinearLayout) findViewById(R.id.expandable_view_content_layout);
		mAllSelectBox = (CheckBox) findViewById(R.id.expandable_view_all_check);
		rightIcon = (ImageView) findViewById(R.id.expandable_view_right_icon);
		
		// In growth mode the grade cannot be bulk-selected, so its checkbox is hidden.
		if(ContactsSelectedUtils.forGrowth()){
			mAllSelectBox.setVisibility(GONE);
		}else{
			mAllSelectBox.setVisibility(VISIBLE);
		}
		
		mAllSelectBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checkbox has already toggled when onClick runs, so isChecked is the new
				// state; only a SchoolParentsFragment parent is told.
				if(mParentFragment instanceof SchoolParentsFragment){
					((SchoolParentsFragment)mParentFragment).setGradeChecked(mGrade, mAllSelectBox.isChecked());
				}
			}
		});
		
		// Starts collapsed; the first header tap therefore expands.
		mContentLayout.setVisibility(View.GONE);
		
		clickableLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mContentLayout.isShown()){
					collapse();
				}else{
					expand();
				}
			}
		});
		// measure the content once to prepare the expand animation
		mContentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removing the listener first makes the measurement run once; returning true lets
				// that frame draw.
				mContentLayout.getViewTreeObserver().removeOnPreDrawListener(this);
				mContentLayout.setVisibility(View.GONE);
				// UNSPECIFIED specs measure the content at its natural size, so the measured
				// height is the full open height.
				final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				mContentLayout.measure(widthSpec, heightSpec);
				
				// Example: content measuring 300 px gives an animator running 0 to 300. It is
				// built once, so views added later do not change this target.
				animator = slideAnimator(0, mContentLayout.getMeasuredHeight());
				
				// Runs an expand that was requested before this animator existed.
				if(isSearchExpand){
					if(!mContentLayout.isShown()){
						expand();
					}
					isSearchExpand = false;
				}
				
				return true;
			}
		});
		
	}
	
	/**
	 * Changes the header's layout params in place; the new height applies on the next layout pass.
	 */
	public void setVisibleLayoutHeight(int height){
		clickableLayout.getLayoutParams().height = height;
	}
	
	/***
	 * 此方法用于另一个在项目内的控件想要随着该控件同时出现和隐藏时使用
	 * 此传入需要与该控件一起显示和隐藏的控件
	 * @param layout
	 */
	public void setOutsideContentLayout(ViewGroup layout){
		// Each registered view group grows and shrinks by the same animated height as the content.
		outsideContentLayoutList.add(layout);
	}
	
	public void setOutsideContentLayout(ViewGroup... conentView){
		for(int i=0;i<conentView.length;i++){
			outsideContentLayoutList.add(conentView[i]);
		}
	}
	
	public TextView getTextView(){
		return textView;
	}
	
	public LinearLayout getContentLayout(){
		return mContentLayout;
	}
	
	
	/**
	 * Views added after the first pre-draw are not part of the height the expand animator targets.
	 */
	public void addContentView(View view){
		mContentLayout.addView(view);
		mContentLayout.invalidate();
	}
	
	private t_grade mGrade;
	
	/**
	 * Must be called before the counts, checkbox or arrow are used, since it stores the grade,
	 * parent fragment and angle. Example: name "G1", 3 of 40 selected shows "G1(", "3", "/40)".
	 * With an empty name the id is shown with no "(".
	 */
	public void fillData(t_grade grade , boolean flag,Fragment parentFragment){
		mGrade = grade;
		mParentFragment = parentFragment;
		
		textView.setText(StringFormatUtil.isStringEmpty(grade.grade_name) ? grade.grade_id + "" : grade.grade_name + "(");
		mSelectedCount.setText("" + getSelectedCount(grade.grade_id));
		mCount.setText("/" + getCount(grade.grade_id) + ")");
		
		
		if(flag){
			DEGREES = 90;
			rightIcon.setImageResource(R.drawable.invite_right_arrow);
		}else{
			DEGREES = 180;
			rightIcon.setImageResource(R.drawable.invite_down_arrow);
		}
	}

	/**
	 * Sums member counts over the grade's classes; returns 0 when the cache is null, the grade has
	 * no entry, or its class list is empty. Example: classes of 25 and 30 members give 55.
	 */
	private int getCount(int gradeId){
		if(DBCache.schoolGradeClassLists == null || null == DBCache.schoolGradeClassLists.get(gradeId) || DBCache.schoolGradeClassLists.get(gradeId).size() == 0) return 0;
		int gradeCount = 0;
		for(int i = 0;i<DBCache.schoolGradeClassLists.get(gradeId).size();i++){
			int class_id = DBCache.schoolGradeClassLists.get(gradeId).get(i);
			List<t_member> classMembers = new ArrayList<>();
			classMembers.addAll(DBCacheImpl.getSchoolClassMembers(class_id));
			for(int j = 0;j<classMembers.size();j++){
				gradeCount++;
			}
		}
		return gradeCount;
	}
	
	/**
	 * Reads mGrade, so fillData must have run first.
	 */
	public void update(int gradeId){
		mSelectedCount.setText("" + getSelectedCount(mGrade.grade_id));
	}
	
	/**
	 * Counts members that have person data, are not the logged-in user, and are selected for their
	 * child in that class. Null person data is skipped.
	 */
	public int getSelectedCount(int gradeId){
		if(DBCache.schoolGradeClassLists == null || null == DBCache.schoolGradeClassLists.get(gradeId) || DBCache.schoolGradeClassLists.get(gradeId).size() == 0) return 0;
		int gradeCount = 0;
		for(int i = 0;i<DBCache.schoolGradeClassLists.get(gradeId).size();i++){
			int class_id = DBCache.schoolGradeClassLists.get(gradeId).get(i);
			List<t_member> classMembers = new ArrayList<>();
			classMembers.addAll(DBCacheImpl.getSchoolClassMembers(class_id));
			for(int j = 0;j<classMembers.size();j++){
				PersonData personData = classMembers.get(j).getPersonData();
				if(personData == null ) continue;
				// Selection is keyed by parent uid, the child uid found for that parent in this
				// class, and the class id.
				if(BaseData.getInstance(getContext()).uid != personData.uid && ContactsSelectedUtils.contains(personData.uid, DBCacheImpl.getOneClassParentChild(class_id, personData.uid), class_id)){
					gradeCount++;
				}
			}
		}
		return gradeCount;
	}
	
	public t_grade getGradeData(){
		return mGrade;
	}
	
	/**
	 * Returns the header's layout height, not the content's.
	 */
	public int getContentHeight(){
		return clickableLayout.getLayoutParams().height;
	}
	
	/**
	 * 展开子列表
	 */
	public void expand(){
		// Made visible first so the layout exists while the animator grows its height from 0.
		mContentLayout.setVisibility(View.VISIBLE);
		
		// Pivot at the icon's centre; before the icon is measured both values are 0 and it turns
		// about its corner.
		float x = rightIcon.getMeasuredWidth()/2;
		float y = rightIcon.getMeasuredHeight()/2;
		rotateAnimator = new RotateAnimation(0, DEGREES,x,y );
		rotateAnimator.setInterpolator(new LinearInterpolator());
		rotateAnimator.setRepeatCount(0);
		// Keeps the arrow at the end angle after the rotation finishes.
		rotateAnimator.setFillAfter(true);
		rotateAnimator.setDuration(100);
		rightIcon.startAnimation(rotateAnimator);
		
		// The animator stays null until the first pre-draw, so the expand is queued for it.
		if(animator == null){
			isSearchExpand = true;
		}else{
			animator.start();
		}
	}
	
	public void searchExpand(){
		expand();
	}
	
	/**
	 * 收起子列表
	 */
	public void collapse(){
		// Collapse starts from the content's current on-screen height, not the measured height.
		int finalHeight = mContentLayout.getHeight();
		
		float x = rightIcon.getMeasuredWidth()/2;
		float y = rightIcon.getMeasuredHeight()/2;
		rotateAnimator = new RotateAnimation(DEGREES, 0,x,y );
		rotateAnimator.setInterpolator(new LinearInterpolator());
		rotateAnimator.setRepeatCount(0);
		rotateAnimator.setFillAfter(true);
		rotateAnimator.setDuration(100);
		
		// A new animator is built for each collapse, while expand reuses the one from pre-draw.
		ValueAnimator contentAnimator = slideAnimator(finalHeight, 0);
		contentAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Hidden at the end so isShown turns false and the next tap expands; the height
				// param stays 0 until expand raises it.
				mContentLayout.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		
		rightIcon.startAnimation(rotateAnimator);
		contentAnimator.start();
	}
	
	private ValueAnimator slideAnimator(int start, int end){
		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// ofInt animators yield boxed Integer values.
				int value = (Integer) valueAnimator.getAnimatedValue();
				ViewGroup.LayoutParams param = mContentLayout.getLayoutParams();
				param.height = value;
				mContentLayout.setLayoutParams(param);
				mContentLayout.invalidate();
				
				if(outsideContentLayoutList != null && !outsideContentLayoutList.isEmpty()){
					for(ViewGroup layout:outsideContentLayoutList){
						ViewGroup.LayoutParams layout_param = layout.getLayoutParams();
						if(outsideContentHeight == 0){
							outsideContentHeight = layout_param.height;
						}
						// Example: outside base 120 and animated value 300 set the outside layout
						// to 420; at value 0 it returns to 120.
						layout_param.height = outsideContentHeight + value;
						layout.setLayoutParams(layout_param);
						layout.invalidate();
					}
				}
			}
		});
		return animator;
	}
	
}
