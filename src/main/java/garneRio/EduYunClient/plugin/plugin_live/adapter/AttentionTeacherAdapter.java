/*
 * Binds a list of followed-teacher records to list rows. Each row shows an avatar fetched through
 * FileCacheForImage, the teacher name, grade names and subject joined by two spaces, and a star
 * rating that allows fractions. Inflated rows are reused through a ViewHolder stored as the view
 * tag. Taps on a row's attention button are not handled here: they go to the AttentOnListener
 * given to the constructor, along with the row position and the button view, so the caller decides
 * what happens.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.MyTeacherEntity;
import garneRio.EduYunClient.plugin.plugin_live.view.StarBar;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.view.CircleImageView;

public class AttentionTeacherAdapter extends BaseAdapter{

	private Context context;
	private final List<MyTeacherEntity> infoList;
	private AttentOnListener attentOnListener;
	
	 /**
	  * Callback for attention-button taps. This adapter always passes true as the flag, and passes
	  * the tapped button so the caller can change its text.
	  */
	 public interface AttentOnListener {
		 void onListenrt(boolean flag, int postion, TextView tv);

	}
	
	public AttentionTeacherAdapter(Context context,AttentOnListener AttentOnListener, List<MyTeacherEntity> infoList) {
		super();
		this.context = context;
		this.infoList = infoList;
		this.attentOnListener=AttentOnListener;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView, which call infoList.get directly,
		// are never reached in that case.
		return infoList == null ? 0 : infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_attention_teacher_listitem, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.user_head = (CircleImageView) convertView
					.findViewById(R.id.user_head);
			viewHolder.tv_attentName = (TextView) convertView.findViewById(R.id.tv_attentName);
			viewHolder.tv_attentContent = (TextView) convertView.findViewById(R.id.tv_attentContent);
			viewHolder.btn_Attention = (TextView) convertView.findViewById(R.id.btn_Attention);
			viewHolder.starBar = (StarBar) convertView.findViewById(R.id.starBar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The tag is reset on every bind, so a recycled avatar view always carries the current
		// row's thumbnail URL before DownloadImage is called for that same URL.
		viewHolder.user_head.setTag(infoList.get(position).img_thumbnail);
		// The default head drawable is loaded again on every bind and handed to the cache listener
		// for this avatar.
		Drawable drawable = context.getResources().getDrawable(R.drawable.care_default_head);
		FileCacheForImage.DownloadImage(infoList.get(position).img_thumbnail, viewHolder.user_head, new  FileCacheForImage.SimpleDownCaCheListener(drawable));
        viewHolder.tv_attentName.setText(infoList.get(position).teacher_name);
		viewHolder.tv_attentContent.setText(infoList.get(position).grade_names+"  "+infoList.get(position).subject_name);
        viewHolder.starBar.setIntegerMark(false);
        viewHolder.starBar.setStarMark((float) infoList.get(position).applause_rate);
        // A new listener is set on every bind so that a recycled button reports the current
        // position rather than the position of the row it was first inflated for.
        viewHolder.btn_Attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attentOnListener.onListenrt(true,position,viewHolder.btn_Attention);
			}
		});
		return convertView;
	}

	 class ViewHolder {
		CircleImageView user_head;
        TextView tv_attentName,tv_attentContent;
        TextView btn_Attention;
        StarBar starBar;
	}
}
