package garneRio.EduYunClient.plugin.plugin_contact.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;

/**
 * Base of the contact lists over PersonData: the items, followed by one extra trailing footer
 * position (the member count). Selection is kept in ContactsSelectedUtils, keyed by uid alone.
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Activity mMainActivity;
    protected ArrayList<PersonData> items = new ArrayList<>();

    public BaseAdapter() {
        // Stable ids let RecyclerView match rows across notifyDataSetChanged through getItemId.
        setHasStableIds(true);
    }

    /**
     * Despite its name this replaces the contents. A null collection is ignored, while an empty
     * one clears the list.
     */
    public void addAll(Collection<? extends PersonData> collection) {
        if (collection != null) {
            items.clear();
            items.addAll(collection);
            notifyDataSetChanged();
        }
    }

    /**
     * The position just past the items is the footer and gives null.
     */
    public PersonData getItem(int position) {
        // Valid positions run from 0 to items.size(); the last one is the footer.
        if (position == items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    /**
     * Number of people shown, without the footer.
     */
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        // One extra for the footer, so an empty list still has one row.
        return items.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        if (position == items.size()) {
            // The footer id is -1; items use their hashCode as id.
            return -1;
        } else {
            return getItem(position).hashCode();
        }
    }

    /**
     * 检查是不是全选状态：除去特殊账号(111111)和自己，其余都已选中才算全选；没有可选的人时为false
     */
    public boolean isAllChecked() {
        if (items == null || items.size() == 0)
            return false;
        int count = 0;
        // mMainActivity must be set by the subclass before the selection methods run.
        long myUid = BaseData.getInstance(mMainActivity).uid;
        for (int i = 0; i < items.size(); i++) {
            long uid = items.get(i).uid;
            // Entries with uid 111111 and the current user are neither counted nor selected.
            if (uid == 111111 || uid == myUid) {
                continue;
            }
            count++;
            if (!ContactsSelectedUtils.contains(uid)) {
                return false;
            }
        }
        // A list holding only excluded entries is not "all checked".
        return count != 0;
    }

    /**
     * 检查老师是不是全选状态：只除去自己
     */
    public boolean isAllTeacherChecked() {
        if (items == null || items.size() == 0)
            return false;
        int count = 0;
        long myUid = BaseData.getInstance(mMainActivity).uid;
        for (int i = 0; i < items.size(); i++) {
            long uid = items.get(i).uid;
            // The teacher variant skips only the current user.
            if (uid == myUid) {
                continue;
            }
            count++;
            if (!ContactsSelectedUtils.contains(uid)) {
                return false;
            }
        }
        return count != 0;
    }

    /**
     * 手动设置全选或是全不选（除去特殊账号和自己）
     */
    public void setAllCheck(boolean isSelected) {
        long myUid = BaseData.getInstance(mMainActivity).uid;
        for (int i = 0; items != null && i < items.size(); i++) {
            PersonData person = items.get(i);
            if (person.uid == 111111 || person.uid == myUid) {
                continue;
            }
            if (isSelected) {
                // Selection lives in ContactsSelectedUtils, so the change is seen by every list
                // that reads it.
                ContactsSelectedUtils.addSelected(person.uid, person);
            } else {
                ContactsSelectedUtils.removeSelected(person.uid);
            }
        }
        // Refresh so the check marks show the new state.
        notifyDataSetChanged();
    }

    /**
     * 老师全选或全不选（只除去自己）
     */
    public void setAllCheckForTeacher(boolean isSelected) {
        long myUid = BaseData.getInstance(mMainActivity).uid;
        for (int i = 0; items != null && i < items.size(); i++) {
            PersonData person = items.get(i);
            if (person.uid == myUid) {
                continue;
            }
            if (isSelected) {
                ContactsSelectedUtils.addSelected(person.uid, person);
            } else {
                ContactsSelectedUtils.removeSelected(person.uid);
            }
        }
        notifyDataSetChanged();
    }
}
