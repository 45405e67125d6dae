/*
 * Lists the children passed in by the caller and opens a child's detail screen on tap. The list
 * arrives as a serializable intent extra and goes to an inner BaseAdapter. For each row the
 * adapter shows nickname, real name, thumbnail and a divider, and reuses row views through a
 * holder. A tap sends mark 1 and the tapped child to ChildOprateActivity.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildOprateActivity;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.CircleImageView;

public class ClassSettingMyChildrenActivity extends BaseTitleActivity {
    //    我的儿女列表
    private ListView listView;
    //    适配器
    private LoveAdapter adapter;
    //    儿女列表
    private List<ChildBean> loveList;

    /**
     * Set to 1 on every tap before it is sent as the "mark" extra. Nothing here resets it.
     */
    private int mark=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_setting_my_children);
        getIntentData();
        init();
    }

    @SuppressWarnings("unchecked")
    protected void getIntentData(){
        try {
            // A missing extra leaves the list null, and a failed cast is caught and also leaves it
            // null; in both cases the adapter reports zero rows.
            loveList=(List<ChildBean>) getIntent().getSerializableExtra("loveList");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void init() {
        listView = findViewById(R.id.class_setting_my_children_list);
        adapter = new LoveAdapter(this);
        adapter.setloveList(loveList);
        listView.setAdapter(adapter);
        //儿女列表点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mark=1;
                Intent intent = new Intent(ClassSettingMyChildrenActivity.this, ChildOprateActivity.class);
                intent.putExtra("mark", mark);
                // The cast selects the Parcelable overload of putExtra, so each element must also
                // be Parcelable or this line throws. position indexes the same list the adapter
                // displays.
                intent.putExtra("love", (Parcelable) loveList.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle("我的子女");
        setDefaultBack();
    }

    /*儿女列表适配器*/
    public class LoveAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Holds the same list object as the activity, set through setloveList; no copy is made.
         */
        private List<ChildBean> loveList;

        public LoveAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void setloveList(List<ChildBean> loveList) {
            this.loveList = loveList;
        }

        @Override
        public int getCount() {
            // Null counts as empty, so the adapter works when no list arrived.
            if (loveList == null) {
                return 0;
            }
            return loveList.size();
        }

        @Override
        public ChildBean getItem(int i) {
            return loveList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Kept in each row's tag so that recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            TextView loveName, loveRealname;
            CircleImageView loveImg;
            View divider;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.view_love_list, parent, false);
                holder.loveName = convertView.findViewById(R.id.love_name);
                holder.loveImg = convertView.findViewById(R.id.love_img);
                holder.loveRealname = convertView.findViewById(R.id.love_realname);
                holder.divider = convertView.findViewById(R.id.item_divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the last row hides its divider: with three children, positions 0 and 1 show it
            // and position 2 does not. Both branches set visibility because a recycled row may
            // carry the other state.
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            final ChildBean l = loveList.get(position);
            holder.loveName.setText("昵称：" + l.nick_name);
            holder.loveRealname.setText("真实姓名：" + l.real_name);
            // With no thumbnail, the tag is cleared so that a later URL in this recycled view
            // always triggers a download, and the default head is shown.
            if (TextUtils.isEmpty(l.img_thumbnail)) {
                holder.loveImg.setTag(null);
                holder.loveImg.setImageResource(R.drawable.growth_default_head);
            } else {
                String path = (String) holder.loveImg.getTag();
                // The tag records the URL this image view last requested. A recycled view that
                // already has the same URL skips the download. A different or empty tag starts a
                // new one, with the default head drawable passed as both listener arguments.
                if (TextUtils.isEmpty(path) || !path.equals(l.img_thumbnail)) {
                    holder.loveImg.setTag(l.img_thumbnail);
                    Drawable get_loadfail_pic = getResources().getDrawable(R.drawable.growth_default_head);
                    FileCacheForImage.DownloadImage(l.img_thumbnail, holder.loveImg, new FileCacheForImage.SimpleDownCaCheListener(get_loadfail_pic, get_loadfail_pic));
                }
            }
            return convertView;
        }
    }
}
