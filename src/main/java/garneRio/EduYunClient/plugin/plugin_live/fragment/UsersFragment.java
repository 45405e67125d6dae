/*
 * Shows the online members of a chat room as a list of avatars and nicknames. update replaces the
 * contents of the model list in place and notifies the adapter. Because the adapter reads model
 * directly, data passed before the view exists is shown once initView creates and binds the
 * adapter. initView reuses an adapter kept from an earlier view, so the same list survives view
 * recreation.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.ChatRoomMemberEntity;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.view.CircleImageView;

/*
 *在线成员
 */
public class UsersFragment extends Fragment {
    /**
     * Created once and never reassigned, so update changes its contents rather than its identity
     * and the adapter keeps seeing the current data.
     */
    private List<ChatRoomMemberEntity> model = new ArrayList<>();
    private UserFragmentAdapter adapter;
    private Drawable drawable;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.chatroom_online_member, null);
        initView(inflate);
        return inflate;
    }

    //刷新
    public void update(List<ChatRoomMemberEntity> model) {
        if (this.model != null) {
            this.model.clear();
            this.model.addAll(model);
            // The adapter is null until initView runs; in that case the new data is only stored,
            // and it appears when the adapter is first bound.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initView(View inflate) {
        // This default head drawable is shown for members without an image and is also the
        // drawable handed to the download listener.
        drawable = inflate.getContext().getResources().getDrawable(R.drawable.care_default_head);
        ListView recyclerView = (ListView) inflate.findViewById(R.id.list_chatRoom_member);
        if (adapter == null) {
            adapter = new UserFragmentAdapter();
        } else {
            adapter.notifyDataSetChanged();
        }
        recyclerView.setAdapter(adapter);

    }

    private static class MyHolder {
        private CircleImageView header;
        private TextView nickName;
    }

    private class UserFragmentAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return model.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Ids are the position times 1024, so position 3 gives 3072; they follow the row
            // position, not the member.
            return position * 1024;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyHolder holder;
            if (convertView == null) {
                holder = new MyHolder();
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.chatroom_recycler_item, parent, false);
                holder.header = (CircleImageView) inflate.findViewById(R.id.chat_member_head);
                holder.nickName = (TextView) inflate.findViewById(R.id.chat_member_nickname);
                inflate.setTag(holder);
                convertView = inflate;
            }else{
                holder=(MyHolder)convertView.getTag();
            }
            ChatRoomMemberEntity memberEntity = model.get(position);
            String img = memberEntity.getImg_thumbnail();
            // The header's tag records the image address it is showing: an empty address clears
            // the tag and shows the default head, so any later address always triggers a download.
            if (TextUtils.isEmpty(img)) {
                holder.header.setTag(null);
                holder.header.setImageDrawable(drawable);
            } else {
                if (!img.equals(holder.header.getTag())) {
                    //如果和之前显示图片的tag不一样，才需要加载图片
                    holder.header.setTag(img);
                    FileCacheForImage.DownloadImage(img, holder.header,
                            new FileCacheForImage.SimpleDownCaCheListener(drawable));
                }
            }
            holder.nickName.setText(memberEntity.getNick_name());
            return convertView;
        }
    }
}
