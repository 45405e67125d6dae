/*
 * Lists the current user's conversations, read from the chat database into an ArrayAdapter. Each
 * row looks up its name and unread count in DBCacheImpl when it is drawn. A conversation is a
 * group when groupName is set and is then keyed by that id. Otherwise it is keyed by senderName,
 * which is a watch id when it contains "t_", the system sender, or a numeric user id. getName and
 * openChat both follow this same classification. A cache-change listener, registered with the view
 * and removed with it, reloads the list when unread counts change.
 */
package garneRio.EduYunClient.ui.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.support.util.intent_data.ActivityWatchChatIntentData;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.util.NotificationUtil;

/**
 * 消息页：本地聊天记录里的会话（单聊对象、班级、家庭圈、群组），显示名称、最后一条消息和未读数，
 * 最新的在前；点击打开聊天。显示时和收到新消息时（未读数变化）重新读取。
 */
public class HomeMessageFragment extends BaseFragment {
    /**
     * This stays null until onCreateView runs, which is why load checks it.
     */
    private ArrayAdapter<ChatMsgInfo> mAdapter;

    private final DBCacheChange.onDBCacheChangeListener mListener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int type, int type2, long type3) {
            // Other change types are ignored; only unread-count changes refill the list.
            if (type == DBCacheChange.DATA_CHANGE_UNREADCOUNT) {
                load();
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_message, container, false);
        ListView list = (ListView) view.findViewById(R.id.message_list);
        list.setEmptyView(view.findViewById(R.id.message_empty));
        mAdapter = new ArrayAdapter<ChatMsgInfo>(inflater.getContext(), R.layout.item_home_message) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Every row uses the same layout, so a recycled convertView can be refilled in
                // place.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_home_message, parent, false);
                ChatMsgInfo info = getItem(position);
                ((TextView) row.findViewById(R.id.message_name)).setText(getName(info));
                ((TextView) row.findViewById(R.id.message_text)).setText(NotificationUtil.getPreviewText(info));
                // The count is read on each bind, so the badge shows the cache as it is when the
                // row is drawn.
                int unread = DBCacheImpl.getUnreadCount(getConversationId(info));
                TextView unreadView = (TextView) row.findViewById(R.id.message_unread);
                unreadView.setText(String.valueOf(unread));
                // The badge is hidden when the count is zero.
                unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
                return row;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openChat(mAdapter.getItem(position));
            }
        });
        // The listener is added here and removed in onDestroyView, so its registration matches the
        // life of the view it reloads.
        DBCacheChange.addDBCacheChangeListener(mListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        DBCacheChange.removeDBCacheChangeListener(mListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    /**
     * Hiding and showing a fragment does not call onResume. Because the tabs are only hidden, this
     * reload is needed when the tab comes back into view.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            load();
        }
    }

    private void load() {
        // Loading is skipped before the view exists and once the fragment has no context.
        if (mAdapter == null || getContext() == null) {
            return;
        }
        long uid = BaseData.getInstance(getContext()).uid;
        // Clearing and then adding replaces the whole list. ArrayAdapter notifies the ListView
        // after each call by default.
        mAdapter.clear();
        // A new ChatDBImpl is made for the current uid on every load, and the query runs on the
        // thread that called load.
        mAdapter.addAll(new ChatDBImpl(getContext(), uid).getConversationList(String.valueOf(uid)));
    }

    private static boolean isGroup(ChatMsgInfo info) {
        return !TextUtils.isEmpty(info.groupName);
    }

    /**
     * The key of the unread counts: the group id, or the other party of a single chat.
     */
    private static String getConversationId(ChatMsgInfo info) {
        return isGroup(info) ? info.groupName : info.senderName;
    }

    /**
     * 0 班级，1 家庭圈，2 群组, looked up in the caches in the order the notification uses.
     */
    private static int getGroupType(int id) {
        // The class caches are checked first. For example, an id found in both the circle and
        // group caches gives 1, and an id found in none falls back to 0.
        if (DBCacheImpl.getClassUserData(id) != null || DBCacheImpl.getClassStudentData(id) != null) {
            return 0;
        }
        if (DBCacheImpl.getCircleUserData(id) != null) {
            return 1;
        }
        return DBCacheImpl.getGroupUserData(id) != null ? 2 : 0;
    }

    private String getName(ChatMsgInfo info) {
        if (isGroup(info)) {
            int id = parseId(info.groupName);
            switch (getGroupType(id)) {
                case 1:
                    return DBCacheImpl.getCircleName(id);
                case 2:
                    return DBCacheImpl.getGroupName(id);
                default:
                    return DBCacheImpl.getClassName(id);
            }
        }
        // The part after the first two characters is upper-cased for the lookup. For example,
        // "t_ab12" looks up "AB12".
        if (info.senderName.contains("t_")) {
            return DBCacheImpl.getWatchUserName(info.senderName.substring(2).toUpperCase(Locale.getDefault()));
        }
        // The system sender's numeric id is compared as text, because senderName is a string.
        if (String.valueOf(NotificationUtil.SYSTEM_SENDER_ID).equals(info.senderName)) {
            return getString(R.string.system_sender);
        }
        // A non-numeric senderName parses to uid 0.
        return DBCacheImpl.getUserName(parseUid(info.senderName));
    }

    /**
     * Opens the conversation as the contact lists and ClassDetailActivity do.
     */
    private void openChat(ChatMsgInfo info) {
        if (isGroup(info)) {
            ActivityChatIntentDataForGroup data = new ActivityChatIntentDataForGroup();
            data.classID = parseId(info.groupName);
            // The group type is looked up again here, so the same cache order decides both the
            // title and where the identity comes from.
            data.groupType = getGroupType(data.classID);
            data.className = getName(info);
            if (data.groupType == 1) {
                // getGroupType returns 1 only when this circle entry exists, and 2 only when the
                // group entry exists, so neither lookup below gives null.
                data.identityType = DBCacheImpl.getCircleUserData(data.classID).user_identity;
            } else if (data.groupType == 2) {
                data.identityType = DBCacheImpl.getGroupUserData(data.classID).user_identity;
            } else {
                data.identityType = DBCacheImpl.getClassIdentity(data.classID);
            }
            ChatActivity.go(getActivity(), data);
        } else if (info.senderName.contains("t_")) {
            ActivityWatchChatIntentData data = new ActivityWatchChatIntentData();
            // The raw senderName, prefix included, is passed as the watch target.
            data.uid_target = info.senderName;
            ChatActivity.go(getActivity(), data);
        } else {
            ActivityChatIntentDataForSingle data = new ActivityChatIntentDataForSingle();
            data.uid_target = parseUid(info.senderName);
            ChatActivity.go(getActivity(), data);
        }
    }

    private static int parseId(String text) {
        // The value is parsed as a long and then cast to int, so unparsable text gives 0 here too.
        return (int) parseUid(text);
    }

    private static long parseUid(String text) {
        try {
            return Long.parseLong(text);
        } catch (Exception e) {
            return 0;
        }
    }
}
