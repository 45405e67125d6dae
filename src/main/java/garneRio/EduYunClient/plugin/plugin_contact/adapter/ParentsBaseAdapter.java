/*
 * Keeps a list of t_member for a RecyclerView, adds one position after the members for a footer,
 * and lets callers check or set the selection of all members in the shared ContactsSelectedUtils
 * store. Every list change redraws the whole view. The footer position gives a null item and the
 * id -1, while members get ids from hashCode with stable ids turned on. The selection helpers skip
 * your own uid, and isAllChecked and setAllCheck also skip uid 111111. They read BaseData through
 * mMainActivity, which this class never assigns, so a subclass must set it first.
 */
package garneRio.EduYunClient.plugin.plugin_contact.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;

public abstract class ParentsBaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Activity mMainActivity;
    /**
     * Members shown; the footer position equals items.size() and has no entry.
     */
    protected ArrayList<t_member> items = new ArrayList<>();


    public ParentsBaseAdapter() {
        // Needed because getItemId returns an id per member, which RecyclerView uses to keep views
        // across notifyDataSetChanged.
        setHasStableIds(true);
    }

    public void add(t_member object) {
        items.add(object);
        notifyDataSetChanged();
    }

    public void add(int index, t_member object) {
        items.add(index, object);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list rather than appending; a null collection leaves it untouched.
     */
    public void addAll(Collection<t_member> collection) {
        if (collection != null) {
            items.clear();
            items.addAll(collection);
            notifyDataSetChanged();
        }
    }
    public void addAll(t_member... items) {
        addAll(Arrays.asList(items));
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void remove(t_member object) {
        items.remove(object);
        notifyDataSetChanged();
    }

    public t_member getItem(int position) {
        // Position items.size() is the footer: 3 members give 4 positions and getItem(3) is null.
        if (position == items.size()) {
            return null;
        }else {
            return items.get(position);
        }
    }
    @Override
    public int getItemCount() {
        // One more than the members, for the footer.
        return items.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        if (position == items.size()) {
            return -1;
        }else {
            // Ids come from hashCode, so a member keeps its id only while its hash stays the same.
            return getItem(position).hashCode();
        }
    }


    /**
     * 检查是不是全选状态
     */
    public boolean isAllChecked() {
        // An empty list is never all-checked. Otherwise every eligible member must be selected and
        // at least one must be eligible: a list holding only yourself and uid 111111 gives count 0
        // and false.
        if (items == null || items.size() == 0)
            return false;
        int count = 0;
        //原则上除去自己全选才算全选
        for (int i = 0; i < items.size(); i++) {
            t_member member = items.get(i);
            long uid = items.get(i).uid;
            //除去特殊账号和自己uid
            if (uid == 111111 || uid == BaseData.getInstance(mMainActivity).uid) {
                continue;
            }
            // Each member is matched together with its group id and the child's group id for that
            // class, so the same uid in another class counts as a separate selection; growth and
            // mall picking key by uid alone, as the rows do.
            long there_group_id = DBCacheImpl.getOneClassParentChild(member.class_group_id, member.uid);
            // Counted before the check, so true needs at least one eligible member and all of them
            // selected.
            count++;
            if (ContactsSelectedUtils.forGrowth() || ContactsSelectedUtils.forMall() ? !ContactsSelectedUtils.contains(uid)
                    : !ContactsSelectedUtils.contains(uid, there_group_id,member.class_group_id)) {
                return false;
            }
        }
        if (count != 0) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * 检查老师是不是全选状态
     */
    public boolean isAllTeacherChecked() {
        // Same rule as isAllChecked, but only your own uid is skipped, uid 111111 counts, and
        // selection is checked by uid alone.
        if (items == null || items.size() == 0)
            return false;
        int count = 0;
        //原则上除去自己全选才算全选
        for (int i = 0; i < items.size(); i++) {
            t_member member = items.get(i);
            long uid = items.get(i).uid;
            //除去选择自己uid
            if (uid == BaseData.getInstance(mMainActivity).uid) {
                continue;
            }
            long there_group_id = DBCacheImpl.getOneClassParentChild(member.class_group_id, member.uid);
            count++;
            if (!ContactsSelectedUtils.contains(uid)) {
                return false;
            }
        }
        if (count != 0) {
            return true;
        }else {
            return false;
        }

    }

    /**
     * 手动设置全选或是全不选
     */
    public void setAllCheck(boolean isSelected) {
        // Adds or removes every member except uid 111111 and yourself, each keyed by its uid and
        // both group ids, or by its uid alone in growth and mall picking.
        for (int i = 0; items != null && i < items.size(); i++) {
            t_member member = items.get(i);
            //除去特殊账号
            if (member.uid != 111111) {
                long there_group_id = DBCacheImpl.getOneClassParentChild(member.class_group_id, member.uid);
                //除去自己
                if (member.uid != BaseData.getInstance(mMainActivity).uid) {
                    if (ContactsSelectedUtils.forGrowth() || ContactsSelectedUtils.forMall()) {
                        if (isSelected) {
                            ContactsSelectedUtils.addSelected(member.uid, member.getPersonData());
                        } else {
                            ContactsSelectedUtils.removeSelected(member.uid);
                        }
                    } else if (isSelected) {
                        ContactsSelectedUtils.addSelected(member.uid, there_group_id, member.class_group_id, member.getPersonData());
                    } else {
                        ContactsSelectedUtils.removeSelected(member.uid, there_group_id, member.class_group_id);
                    }
                }
            }
        }
        // Redraws every row so the checkboxes pick up the new selection.
        notifyDataSetChanged();
    }

    /**
     * Keys by uid alone in every mode and skips only your own uid, so uid 111111 is included; this
     * matches what isAllTeacherChecked tests.
     */
    public void setAllCheckForTeacher(boolean isSelected) {
        for (int i = 0; items != null && i < items.size(); i++) {
            t_member member = items.get(i);
            //除去自己
            if (member.uid != BaseData.getInstance(mMainActivity).uid) {
                if (isSelected) {
                    ContactsSelectedUtils.addSelected(member.uid, member.getPersonData());
                } else {
                    ContactsSelectedUtils.removeSelected(member.uid);
                }
            }
        }
        notifyDataSetChanged();
    }


}
