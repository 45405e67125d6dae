/*
 * Lists a parent's children as selectable rows on a class-joining screen, showing avatar,
 * nickname, optional real name and a checkbox tied to each ChildBean's bChosed flag.
 * ClassUserEnterBindChildActivity supplies the list through setChildListInfo. A selection lives in
 * the ChildBean objects themselves, because taps on the select panel flip bChosed in place and
 * then refresh the list. Tapping a row's detail area calls the activity's goBindChild with 1 and
 * that child. Rows are recycled through a ViewHolder kept in the view tag.
 */
package garneRio.EduYunClient.plugin.plugin_class.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterBindChildActivity;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.view.CircleImageView;

public class ClassUserEnterBindChildAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<ChildBean> list;
    private Context context;
    ClassUserEnterBindChildActivity mActivity;

    public ClassUserEnterBindChildAdapter(ClassUserEnterBindChildActivity context)
    {
        this.context = context;
        mActivity = context;
        inflater = LayoutInflater.from(this.context);
    }
    /**
     * Only stores the list and does not notify, so the caller must trigger a refresh before the
     * new rows appear.
     */
    public void setChildListInfo(List<ChildBean> list)
    {
        this.list = list;
    }
    @Override
    public int getCount()
    {
        return list==null?0:list.size();
    }

    @Override
    public ChildBean getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2)
    {
        ViewHolder viewholder;
        if(view==null)
        {
            view = inflater.inflate(R.layout.item_class_bind_child, arg2,false);
            viewholder = new ViewHolder();
            viewholder.childName = (TextView)view.findViewById(R.id.item_class_bind_child_name);
            viewholder.childAvatar = (CircleImageView)view.findViewById(R.id.item_class_bind_child_avatar);
            viewholder.notChildAvatar = (CircleImageView)view.findViewById(R.id.not_item_class_bind_child_avatar);
            viewholder.selectedSign = (CheckBox) view.findViewById(R.id.item_class_bind_child_selected_sign);
            viewholder.selectPanel = (LinearLayout) view.findViewById(R.id.item_class_bind_child_select_panel);
            viewholder.detail = (RelativeLayout) view.findViewById(R.id.item_class_bind_child_detail);
            viewholder.padding = view.findViewById(R.id.class_child_divider_padding);
            viewholder.divider = view.findViewById(R.id.class_child_divider_nopadding);
            viewholder.realName = (TextView) view.findViewById(R.id.item_class_bind_child_real_name);
            view.setTag(viewholder);
        }
        else
        {
            viewholder = (ViewHolder) view.getTag();
        }
        // On the last row, where position plus one equals the count (for example position 4 of 5),
        // the padded divider is hidden and the full-width one is shown.
        if(getCount() == position+1){
            viewholder.padding.setVisibility(View.GONE);
            viewholder.divider.setVisibility(View.VISIBLE);
        }
        final ChildBean entity = getItem(position);
        //头像
        if(StringFormatUtil.isStringEmpty(entity.img_thumbnail) || entity.img_thumbnail.length()<=0)
        {
            // An empty thumbnail shows the placeholder avatar view instead of loading an image.
            viewholder.notChildAvatar.setVisibility(View.VISIBLE);
            viewholder.childAvatar.setVisibility(View.GONE);
        }
        else
        {
            viewholder.notChildAvatar.setVisibility(View.GONE);
            viewholder.childAvatar.setVisibility(View.VISIBLE);

            // The avatar view's tag holds the thumbnail URL it last requested. A recycled row
            // already asking for the same URL skips a repeat download. A new or different URL is
            // stored in the tag first and then fetched.
            String tag = (String) viewholder.childAvatar.getTag();
            if (TextUtils.isEmpty(tag)||(!tag.equals(entity.img_thumbnail)))
            {
                viewholder.childAvatar.setTag(entity.img_thumbnail);
                // The default head drawable is passed as both of the download listener's
                // drawables.
                Drawable drawableredhost = context.getResources().getDrawable(R.drawable.defaulthead);
                FileCacheForImage.DownloadImage(entity.img_thumbnail, viewholder.childAvatar, new FileCacheForImage.SimpleDownCaCheListener(drawableredhost, drawableredhost));
            }

        }
        //昵称姓名
        viewholder.childName.setText("昵称: "+entity.nick_name);

        // Without a real name the label is made INVISIBLE rather than GONE, so it keeps its space
        // in the row layout.
        if(!StringFormatUtil.isStringEmpty(entity.real_name)){
            viewholder.realName.setVisibility(View.VISIBLE);
            viewholder.realName.setText("真实姓名: "+entity.real_name);
        }else{
            viewholder.realName.setVisibility(View.INVISIBLE);
        }
        // Reads the child through the captured position and flips its choice. If the child has no
        // real name, it shows the warning that the name cannot be changed after joining the class,
        // on both selecting and deselecting. notifyDataSetChanged then rebinds the checkbox from
        // bChosed.
        viewholder.selectPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChildBean cbb = getItem(position);
                cbb.bChosed = !cbb.bChosed;
                if(StringFormatUtil.isStringEmpty(cbb.real_name)){
                    HostImpl.getHostInterface(context).showMessage("该子女未设置真实姓名,加入班级后无法修改！");
                }
                notifyDataSetChanged();
            }
        });
        // The checkbox only mirrors bChosed. The value itself changes in the select panel's
        // listener.
        viewholder.selectedSign.setChecked(entity.bChosed);
        viewholder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.goBindChild(1,entity);
            }
        });
        return view;
    }
    class ViewHolder
    {
        CheckBox selectedSign;
        LinearLayout selectPanel;
        TextView childName;
        TextView realName;
        CircleImageView childAvatar;
        CircleImageView notChildAvatar;
        RelativeLayout detail;
        View padding;
        View divider;
    }

}
