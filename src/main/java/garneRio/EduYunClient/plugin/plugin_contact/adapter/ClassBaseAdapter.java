/*
 * Holds the MemberData rows of a class member list for a RecyclerView, with one extra trailing
 * position after them, and can select or clear every member at once in the shared
 * ContactsSelectedUtils store. Subclasses create and bind the row views, and addAll replaces the
 * rows. isAllChecked and setAllCheck get the current uid from BaseData through mMainActivity. Both
 * skip the uid 111111 entry and that uid, and both key each member the same way, so their results
 * agree.
 */
package garneRio.EduYunClient.plugin.plugin_contact.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;

/**
 * Base of the class member lists over MemberData, laid out like BaseAdapter: the items, followed
 * by one extra trailing footer position. Selection keys follow the rows of ClassContactAdapter:
 * for mall or growth picking a member is keyed by uid alone, otherwise by uid, the child's uid
 * (parents only, 0 for everybody else) and the class id.
 */
public abstract class ClassBaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Activity mMainActivity;
    protected ArrayList<MemberData> items = new ArrayList<>();

    public ClassBaseAdapter() {
        // Stable ids let RecyclerView keep row views across notifyDataSetChanged; the ids come
        // from getItemId below.
        setHasStableIds(true);
    }

    public void addAll(Collection<? extends MemberData> collection) {
        // A null collection is ignored and the old rows stay; any other collection replaces them
        // all, so an empty one clears the list.
        if (collection != null) {
            items.clear();
            items.addAll(collection);
            notifyDataSetChanged();
        }
    }

    /**
     * The position just past the items is the footer and gives null.
     */
    public MemberData getItem(int position) {
        if (position == items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the footer position, so an empty list still reports a count of 1.
        return items.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // The footer gets id -1; each row's id is the hash code of its MemberData.
        if (position == items.size()) {
            return -1;
        } else {
            return getItem(position).hashCode();
        }
    }

    private boolean byUidOnly() {
        // Read again for each member, so the key form follows the picking mode in force at that
        // moment.
        return ContactsSelectedUtils.forMall() || ContactsSelectedUtils.forGrowth();
    }

    /**
     * For user_identity 3 the child uid is looked up in the DB cache by class id and uid, so there
     * is one lookup per such member on every pass.
     */
    private long childUid(MemberData member) {
        //非家长成员的孩子id记为0
        return member.user_identity == 3 ? DBCacheImpl.getOneClassParentChild(member.class_id, member.uid) : 0;
    }

    /**
     * 检查是不是全选状态：除去家长标签项(111111)和自己，其余都已选中才算全选；没有可选的人时为false
     */
    public boolean isAllChecked() {
        if (items == null || items.size() == 0)
            return false;
        // Example: rows [111111, own uid, A selected, B not selected] count 2 and return false at
        // B; rows holding only 111111 and the own uid leave count at 0, so the result is false.
        int count = 0;
        long myUid = BaseData.getInstance(mMainActivity).uid;
        for (int i = 0; i < items.size(); i++) {
            MemberData member = items.get(i);
            if (member.uid == 111111 || member.uid == myUid) {
                continue;
            }
            count++;
            boolean checked = byUidOnly() ? ContactsSelectedUtils.contains(member.uid)
                    : ContactsSelectedUtils.contains(member.uid, childUid(member), member.class_id);
            if (!checked) {
                return false;
            }
        }
        return count != 0;
    }

    /**
     * 手动设置全选或是全不选（除去家长标签项和自己）
     */
    public void setAllCheck(boolean isSelected) {
        long myUid = BaseData.getInstance(mMainActivity).uid;
        for (int i = 0; items != null && i < items.size(); i++) {
            MemberData member = items.get(i);
            if (member.uid == 111111 || member.uid == myUid) {
                continue;
            }
            if (byUidOnly()) {
                if (isSelected) {
                    ContactsSelectedUtils.addSelected(member.uid, member.getPersonData());
                } else {
                    ContactsSelectedUtils.removeSelected(member.uid);
                }
            } else {
                // The child uid is computed once and used for both adding and removing, so the key
                // matches the one isAllChecked tests.
                long child_uid = childUid(member);
                if (isSelected) {
                    ContactsSelectedUtils.addSelected(member.uid, child_uid, member.class_id, member.getPersonData());
                } else {
                    ContactsSelectedUtils.removeSelected(member.uid, child_uid, member.class_id);
                }
            }
        }
        // Rebinds the rows so their check marks show the new state of the store.
        notifyDataSetChanged();
    }
}
