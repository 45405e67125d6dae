/*
 * Feeds a list view with one row per ClassData, showing its avatar, certification badge, school
 * name, class name, number and creation date. The owning ClassListActivity passes in the list
 * through setInfoList, together with whether these classes were created by the current user, and
 * that call refreshes the view. getView recycles rows through a ViewHolder stored as the view tag.
 * Taps on a row's icon area and on its main panel go back to the activity with that row's class
 * id.
 */
package garneRio.EduYunClient.plugin.plugin_class.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassListActivity;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.view.GroupAvatar;

public class ClassListAdapter extends BaseAdapter {
    private ClassListActivity classListActivity;
    private LayoutInflater inflater;
    private Context context;
    private List<ClassData> list;
    private boolean createByMe;
    /**
     * The activity serves both as the inflation context and as the target of row clicks.
     */
    public ClassListAdapter(ClassListActivity classListActivity)
    {
        this.classListActivity = classListActivity;
        context = classListActivity;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Replaces the backing list and the ownership flag, then notifies so visible rows rebind. A
     * null list shows no rows because getCount returns 0.
     */
    public void setInfoList(List<ClassData> list, boolean createByMe) {
        this.list = list;
        this.createByMe = createByMe;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return list==null?0:list.size();
    }

    @Override
    public ClassData getItem(int position)
    {
        return list.get(position);
    }

    /**
     * Uses the class id as the row id, so the id follows the class rather than its position.
     */
    @Override
    public long getItemId(int position) {
        return list.get(position).class_id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        ViewHolder viewholder;

        // Only a freshly inflated row looks up its child views and sets the avatar's default
        // drawables. A recycled row reuses the holder from its tag, so those defaults are still in
        // place.
        if (convertView == null)
        {
            viewholder = new ViewHolder();
            view = inflater.inflate(R.layout.item_class_list, parent,false);

            viewholder.classavatar = (GroupAvatar)view.findViewById(R.id.item_class_avatar);
            viewholder.classavatar.setUserDefaultDrawable(context.getResources().getDrawable(R.drawable.growth_default_head));
            viewholder.classavatar.setGroupDefaultDrawable(context.getResources().getDrawable(R.drawable.classiconrounded_old), new ColorDrawable(0xffdddedf));
            viewholder.schoolName = (TextView) view.findViewById(R.id.item_class_list_schoolname);
            viewholder.clickPanel = (LinearLayout) view.findViewById(R.id.item_class_list_click_panel);
            viewholder.classID = (TextView) view.findViewById(R.id.item_class_list_classid);
            viewholder.checkBySchool = (ImageView) view.findViewById(R.id.item_class_list_check_sign);
            viewholder.className = (TextView) view.findViewById(R.id.item_class_list_classname);
            viewholder.createTime = (TextView) view.findViewById(R.id.item_class_list_create_time);
            viewholder.iconpanel = (RelativeLayout) view.findViewById(R.id.class_icon_panel);
            view.setTag(viewholder);
        }
        else
        {
            view = convertView;
            viewholder = (ViewHolder) convertView.getTag();
        }

        // Every field below is rebound on each call, because a recycled row still shows the
        // previous class's values.
        final ClassData info = getItem(position);
        viewholder.classavatar.setGroupUrls(info.getBaseClass().getImgs());
        if (info.vali_status == 1) {//认证
            viewholder.checkBySchool.setVisibility(View.VISIBLE);
            viewholder.checkBySchool.setImageResource(R.drawable.certification);
            viewholder.schoolName.setVisibility(View.VISIBLE);
            viewholder.schoolName.setText(info.school_name);//显示学校名称
            viewholder.className.setVisibility(View.VISIBLE);
            viewholder.className.setText(info.getClassName());
        } else {//不认证
            // With vali_status -1 the badge appears only for classes the user created. In every
            // other case the badge is hidden.
            if (info.vali_status == -1 && createByMe) {//未认证
                viewholder.checkBySchool.setVisibility(View.VISIBLE);
                viewholder.checkBySchool.setImageResource(R.drawable.notcertification);//不认证
            } else {
                // Reached for example by vali_status 0, or by -1 when the list is not the user's
                // own classes.
                viewholder.checkBySchool.setVisibility(View.GONE);
            }
            viewholder.schoolName.setVisibility(View.GONE);
            viewholder.className.setText(info.getClassName());
        }
        // Prefixes the id with "No.", so class 1024 reads "No.1024".
        viewholder.classID.setText("No."+info.class_id);
        viewholder.createTime.setText(StringFormatUtil.getDateString(info.getBaseClass().getCreate_date()));//显示创建日期
        // The listeners are recreated on each bind so each one captures the current row's
        // ClassData. A listener kept from an earlier bind would report the previous class id.
        viewholder.iconpanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classListActivity.goIconPanel(info.class_id);
            }
        });
        viewholder.clickPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classListActivity.goClickPanel(info.class_id);
            }
        });
        return view;
    }
    class ViewHolder
    {
        TextView schoolName;
        GroupAvatar classavatar;
        LinearLayout clickPanel;
        TextView classID;
        ImageView checkBySchool;
        TextView className;
        TextView createTime;
        RelativeLayout iconpanel;
    }
}
