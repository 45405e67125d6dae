/*
 * Fills a list- or grid-style view with module entries, each an icon, a name and an unread marker,
 * in one of three layouts chosen by type: 2, 1 or anything else. Icon size is computed from
 * pagerwidth on each bind. Type 1 loads its icon from a URL with a local fallback, while the other
 * types use a pressed-state selector. Taps route by module_id, with 8 and 0 handled specially; 0
 * is labelled "更多" and opens ModuleActivity with full_list and module_string from the
 * three-argument setData.
 */
package garneRio.EduYunClient.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.module.ModuleActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.util.StateListDrawableUtil;

public class HomeModuleAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater inflater;
	int pagerwidth;
	int type;
	List<ModuleEntity> entity;//引导模块的集合     main 的模块集合   full 全部模块集合 
	List<ModuleEntity> full_list;
	String module_string;
	public HomeModuleAdapter(Activity context,int pagerwidth,int type) {
		this.context = context;
		this.pagerwidth=pagerwidth;
		this.type=type;
		inflater = LayoutInflater.from(this.context);
	}

	public void setData(List<ModuleEntity> entity,List<ModuleEntity> full_list,String module_string) {
		this.entity = entity;
		this.module_string=module_string;
		this.full_list=full_list;
		notifyDataSetChanged();
	}
	/**
	 * Replaces only entity; full_list and module_string keep whatever the three-argument overload
	 * last set, or stay null if it was never called.
	 */
	public void setData(List<ModuleEntity> entity) {
		this.entity = entity;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so setting null shows no rows.
		return entity==null?0:entity.size();
	}

	@Override
	public Object getItem(int position) {
		return entity.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The layout is picked only when a new view is inflated, and recycled views keep theirs;
		// this matches because type is only set in the constructor.
		if (convertView == null) {
			if (type == 2){//学生的个人中心
				convertView = inflater.inflate(R.layout.item_home_student_module, parent, false);
			}else if (type == 1){//学生模块中的更多
				convertView = inflater.inflate(R.layout.item_home_student_extra_module, parent,
                        false);
			}else{
				convertView = inflater.inflate(R.layout.item_home_module, parent, false);
			}
			holder = new ViewHolder();
			holder.moduleImg = (ImageView) convertView.findViewById(R.id.home_item_module_img);  
			holder.moduleName = (TextView) convertView.findViewById(R.id.home_item_module_name); 
			holder.moduleInfo=(TextView) convertView.findViewById(R.id.home_item_module_unread_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Icon size is a fraction of pagerwidth, set on every bind: type 2 uses a sixth, type 1 a
		// twelfth and the others an eighth; e.g. a pagerwidth of 720 gives 120, 60 or 90 pixels
		// square.
		if (type == 2){
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(pagerwidth/6,pagerwidth/6);
			holder.moduleImg.setLayoutParams(params);
		}else if (type == 1){
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(pagerwidth/12,pagerwidth/12);
			holder.moduleImg.setLayoutParams(params);
		}else {
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(pagerwidth/8,pagerwidth/8);
			holder.moduleImg.setLayoutParams(params);	
		}
		holder.moduleImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
		final ModuleEntity item = entity.get(position);
		// Only an isExistMsg of exactly 1 shows the marker; 0, 2 or any other value hides it with
		// GONE.
		if (item.isExistMsg == 1) {
			holder.moduleInfo.setVisibility(View.VISIBLE);
		} else {
			holder.moduleInfo.setVisibility(View.GONE);
		}
		if (type == 1){//读取网络图片模块 优化
			// Without an icon URL, the local image for module_id is shown. With a URL, the same
			// local image is shown while the download starts and if it fails, and the bitmap
			// replaces it on completion.
			if (StringFormatUtil.isStringEmpty(item.module_icon_url)){
				StateListDrawableUtil.setStudentLocalImg(item.module_id,holder.moduleImg);
			}else{//1是学生模块中的更多
				FileCacheForImage.DownloadImage(item.module_icon_url, holder.moduleImg,new FileCacheForImage.ImageCacheListener() {
					
					@Override
					public void onStarted(View v, String url) {
						StateListDrawableUtil.setStudentLocalImg(item.module_id,(ImageView)v);
					}
					
					@Override
					public void onFailed(View v, String url) {
						StateListDrawableUtil.setStudentLocalImg(item.module_id,(ImageView)v);
					}
					
					@Override
					public void onCompleted(View v, Bitmap bitmap, String url,String filePath) {
						((ImageView)v).setImageBitmap(bitmap);
					}
				});
			}
		}else {//动态设置图片  自动适配点击变色
			new StateListDrawableUtil().createSelector(context, item, holder.moduleImg, new StateListDrawableUtil.OnStateListAbleListener() {
                @Override
                public void setSelector(StateListDrawable selector, View normalView) {
                    ((ImageView) normalView).setImageDrawable(selector);
                }
            });
		}
		// module_id 0 labels the entry "更多" instead of using its module_name.
		if(item.module_id==0){
			holder.moduleName.setText("更多");
		}else{
			holder.moduleName.setText(item.module_name);
		}
		// A new listener is set on every bind, so it captures this position's item even when the
		// view is recycled.
		convertView.setOnClickListener(new UnDoubleClickListener() {
			
			@Override
			public void onUnDoubleClick(View v) {
                // module_id 8 opens through startModuleEntity with a null extra, 0 opens
                // ModuleActivity, and every other id goes through startModuleWithEntity.
                if (item.module_id == 8) {
                    SkipActivityUtil.startModuleEntity(context, 8, null);
                } else {
					if(item.module_id==0){
						Intent intent=new Intent(context,ModuleActivity.class);
						// full_list is cast to ArrayList for the extra, so when an id 0 entry is
						// tapped it must be an ArrayList or null.
						intent.putExtra("module_list", (ArrayList<ModuleEntity>)full_list);
						intent.putExtra("module_string", module_string);
						context.startActivity(intent);
					}else{
						SkipActivityUtil.startModuleWithEntity(context, item);
					}
                }
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView moduleImg;  
		TextView moduleName;
		TextView moduleInfo;
	}

}
