/*
 * Builds and fills the rows of a contact search result list, where each row shows an avatar, a
 * name with the search key coloured, and up to three extra lines, and opens another screen when
 * tapped. inflate creates a row view and stores its ItemHolder in the view's tag. setData then
 * binds that holder to a SearchData and one of the five SEARCH_TYPE constants, and the type picks
 * both what the row shows and where ItemClick goes. The extra lines come from the nested chain
 * data.searchData, data.searchData.searchData and so on, with each level read only while the level
 * above it has a non-empty name.
 */
package garneRio.EduYunClient.plugin.plugin_contact.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchData;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFamilyMemberActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolContactsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SearchSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_contact.utils.SearchUtil;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.view.GroupAvatar;

public class ItemHolder {
    /**
     * These view references are filled once by inflate and reused each time the row is bound again
     * through setData.
     */
    public LinearLayout layout;
    public GroupAvatar head;
    public ImageView icon;
    public TextView name;
    public TextView nameex1;
    public TextView nameex2;
    public TextView nameex3;

    /**
     * These values are the type argument of setData and ItemClick, and each of them selects one
     * switch branch in both methods; any other value sets only the click listener and shows
     * nothing new.
     */
    public static final int SEARCH_TYPE_FRIEND = 0;
    public static final int SEARCH_TYPE_CLASS = 1;
    public static final int SEARCH_TYPE_CIRCLE = 2;
    public static final int SEARCH_TYPE_SCHOOL = 3;
    public static final int SEARCH_TYPE_GROUP = 4;

    public static View inflate(Context context, ViewGroup parent){
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;
        // With no parent the row is inflated without parent layout params. Otherwise the parent
        // supplies the params but the view is not attached, so the caller still adds it.
        if (parent == null){
            view = inflater.inflate(R.layout.view_contact_search_total_item_layout,null);
        }else {
            view = inflater.inflate(R.layout.view_contact_search_total_item_layout,parent,false);
        }
        ItemHolder viewHolder = new ItemHolder();
        viewHolder.layout =  view.findViewById(R.id.search_item_layout);
        viewHolder.head =  view.findViewById(R.id.search_item_avatar);
        viewHolder.icon =  view.findViewById(R.id.search_item_sign);
        viewHolder.name =  view.findViewById(R.id.search_item_name);
        viewHolder.nameex1 =  view.findViewById(R.id.search_item_name_ex_1);
        viewHolder.nameex2 =  view.findViewById(R.id.search_item_name_ex_2);
        viewHolder.nameex3 =  view.findViewById(R.id.search_item_name_ex_3);
        // Default avatar images are set here once per row, so setData only has to change URLs and
        // the group default drawable.
        viewHolder.head.setUserDefaultDrawable(context.getResources().getDrawable(R.drawable.growth_default_head));
        viewHolder.head.setGroupBackDrawable(new ColorDrawable(0xffdddedf));
        // Callers get the holder back with getTag() when they reuse a row, which avoids repeating
        // the findViewById calls.
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Returns at once on a null holder or data. The holder must come from inflate, since every
     * branch dereferences its views.
     */
    public static void setData(final Activity activity, ItemHolder holder, final SearchData data, String key,int type){
        if (holder == null || data == null){
            return;
        }
        // The listener is replaced before any cache lookup. If a class, circle or group record is
        // missing and the branch returns early, taps still follow the new data, but the avatar,
        // name and extra lines keep whatever they showed before.
        holder.layout.setOnClickListener(new ItemClick(activity,data,type));
        switch (type) {
            case SEARCH_TYPE_FRIEND:
                // A friend with no cached relation record gets an empty avatar URL instead of
                // being skipped, so the row still shows its name.
                RelationData relationData = DBCacheImpl.getRelationData(data.id);
                if (relationData == null) {
                    holder.head.setUserUrl("");
                } else {
                    holder.head.setUserUrl(relationData.getPersonData().img);
                }
                holder.icon.setVisibility(View.GONE);
                holder.name.setText(getSpannableStringBuilder(activity,data.name, key));
                holder.nameex1.setVisibility(View.GONE);
                holder.nameex2.setVisibility(View.GONE);
                holder.nameex3.setVisibility(View.GONE);
                break;
            case SEARCH_TYPE_CLASS:
                // The class is looked up first in the user class cache and then in the student
                // class cache. Only if both are empty is the row left unbound.
                ClassData classData = DBCacheImpl.getClassUserData((int) data.id);
                if (classData == null) {
                    classData = DBCacheImpl.getClassStudentData((int) data.id);
                }
                if (classData == null) {
                    return;
                }
                holder.head.setGroupDefaultDrawable(activity.getResources().getDrawable(R.drawable.classiconrounded_old));
                holder.head.setGroupUrls(classData.getBaseClass().getImgs());
                holder.name.setText(getSpannableStringBuilder(activity,data.name, key));
                // The sign icon is shown only when vali_status is exactly 1. Every other status
                // hides it.
                if (classData.vali_status == 1){
                    holder.icon.setVisibility(View.VISIBLE);
                }else {
                    holder.icon.setVisibility(View.GONE);
                }
                // Example: a class matched through a member whose searchData also carries a name
                // shows that member on line one and the nested name on line two. A null or empty
                // first level hides both lines, whatever lies below it.
                if (data.searchData != null && !TextUtils.isEmpty(data.searchData.name)){
                    holder.nameex1.setVisibility(View.VISIBLE);
                    holder.nameex1.setText(getSpannableStringBuilder(activity,data.searchData.name, key));
                    if (data.searchData.searchData != null && !TextUtils.isEmpty(data.searchData.searchData.name)){
                        holder.nameex2.setVisibility(View.VISIBLE);
                        holder.nameex2.setText(getSpannableStringBuilder(activity,data.searchData.searchData.name, key));
                    }else {
                        holder.nameex2.setVisibility(View.GONE);
                    }
                }else {
                    holder.nameex1.setVisibility(View.GONE);
                    holder.nameex2.setVisibility(View.GONE);
                }
                holder.nameex3.setVisibility(View.GONE);
                break;
            case SEARCH_TYPE_CIRCLE:
                CircleData circleData = DBCacheImpl.getCircleUserData((int) data.id);
                if (circleData == null) {
                    return;
                }
                holder.head.setGroupDefaultDrawable(activity.getResources().getDrawable(R.drawable.familyrounded_old));
                holder.head.setGroupUrls(circleData.getBaseClass().getImgs());
                holder.name.setText(getSpannableStringBuilder(activity,data.name, key));
                holder.icon.setVisibility(View.GONE);
                if (data.searchData != null && !TextUtils.isEmpty(data.searchData.name)){
                    holder.nameex1.setVisibility(View.VISIBLE);
                    holder.nameex1.setText(getSpannableStringBuilder(activity,data.searchData.name, key));
                }else {
                    holder.nameex1.setVisibility(View.GONE);
                }
                holder.nameex2.setVisibility(View.GONE);
                holder.nameex3.setVisibility(View.GONE);
                break;
            case SEARCH_TYPE_SCHOOL:
                // School rows use no cache lookup, so they are always bound. The avatar is cleared
                // to the default with a null URL list, and the chain is followed up to three
                // levels, one for each extra line.
                holder.head.setGroupDefaultDrawable(activity.getResources().getDrawable(R.drawable.schoolrounded_old));
                holder.head.setGroupUrls(null);
                holder.name.setText(getSpannableStringBuilder(holder.name.getContext(),data.name, key));
                holder.icon.setVisibility(View.GONE);
                if (data.searchData != null && !TextUtils.isEmpty(data.searchData.name)){
                    holder.nameex1.setVisibility(View.VISIBLE);
                    holder.nameex1.setText(getSpannableStringBuilder(activity,data.searchData.name, key));
                    if (data.searchData.searchData != null && !TextUtils.isEmpty(data.searchData.searchData.name)){
                        holder.nameex2.setVisibility(View.VISIBLE);
                        holder.nameex2.setText(getSpannableStringBuilder(activity,data.searchData.searchData.name, key));
                        if (data.searchData.searchData.searchData != null && !TextUtils.isEmpty(data.searchData.searchData.searchData.name)){
                            holder.nameex3.setVisibility(View.VISIBLE);
                            holder.nameex3.setText(getSpannableStringBuilder(activity,data.searchData.searchData.searchData.name, key));
                        }else {
                            holder.nameex3.setVisibility(View.GONE);
                        }
                    }else {
                        holder.nameex2.setVisibility(View.GONE);
                        holder.nameex3.setVisibility(View.GONE);
                    }
                }else {
                    holder.nameex1.setVisibility(View.GONE);
                    holder.nameex2.setVisibility(View.GONE);
                    holder.nameex3.setVisibility(View.GONE);
                }
                break;
            case SEARCH_TYPE_GROUP:
                GroupData grouptData = DBCacheImpl.getGroupUserData((int) data.id);
                if (grouptData == null){
                    return;
                }
                holder.head.setGroupDefaultDrawable(activity.getResources().getDrawable(R.drawable.groupiconrounded_old));
                // A group record without a base class keeps its previous avatar URLs and only
                // changes the default drawable.
                if (grouptData.getBaseClass() != null) {
                    holder.head.setGroupUrls(grouptData.getBaseClass().getImgs());
                }
                // Only the group name is highlighted without regard to case. Every other call uses
                // the three-argument overload, which matches case exactly.
                holder.name.setText(getSpannableStringBuilder(activity, data.name, key,false));
                holder.icon.setVisibility(View.GONE);
                if (data.searchData != null && !TextUtils.isEmpty(data.searchData.name)){
                    holder.nameex1.setVisibility(View.VISIBLE);
                    holder.nameex1.setText(getSpannableStringBuilder(activity,data.searchData.name, key));
                    if (data.searchData.searchData != null && !TextUtils.isEmpty(data.searchData.searchData.name)){
                        holder.nameex2.setVisibility(View.VISIBLE);
                        holder.nameex2.setText(getSpannableStringBuilder(activity,data.searchData.searchData.name, key));
                    }else {
                        holder.nameex2.setVisibility(View.GONE);
                    }
                }else {
                    holder.nameex1.setVisibility(View.GONE);
                    holder.nameex2.setVisibility(View.GONE);
                }
                holder.nameex3.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Captures the activity, data and type at bind time. A recycled row therefore opens the item
     * it was last bound to.
     */
    static class ItemClick extends UnDoubleClickListener{
        Activity mActivity;
        SearchData sData;
        int searchType;

        ItemClick(Activity mActivity,SearchData sData,int searchType){
            this.mActivity = mActivity;
            this.sData = sData;
            this.searchType = searchType;
        }

        @Override
        public void onUnDoubleClick(View view) {
            switch (searchType) {
                case SEARCH_TYPE_FRIEND:
                    HostImpl.getHostInterface(mActivity).goUserCenterActivity(mActivity,sData.id);
                    break;
                case SEARCH_TYPE_CLASS:
                    // A search key is passed only when the class was reached through a nested
                    // match. A direct name hit passes null.
                    String key = null;
                    if (sData.searchData != null){
                        key = SearchUtil.getSearchKey();
                    }
                    ClassMemberActivity.go(mActivity,(int) sData.id,false,0,key);
                    break;
                case SEARCH_TYPE_CIRCLE:
                    // When ContactsSelectedUtils.forResult() is true, a circle opens the same
                    // member screen as a class, with true as the third argument. Otherwise it
                    // opens the family member screen.
                    if (ContactsSelectedUtils.forResult()) {
                        boolean isSearchResult = false;
                        if (sData.searchData != null) {
                            isSearchResult = true;
                        }
                        ClassMemberActivity.go(mActivity, (int) sData.id, true, 0, isSearchResult ? SearchUtil.getSearchKey() : null);
                    }else {
                        ContactsFamilyMemberActivity.go(mActivity,(int) sData.id);
                    }
                    break;
                case SEARCH_TYPE_SCHOOL:
                    // A school found by its own name opens its contact detail screen. A school
                    // reached through a nested match opens the school search screen instead.
                    if (sData.searchData == null){
                        SchoolContactsDetailActivity.go(mActivity,(int) sData.id,1);
                    }else {
                        SearchSchoolActivity.go(mActivity, (int) sData.id, true);
                    }
                    break;
                case SEARCH_TYPE_GROUP:
                    ActivityChatIntentDataForGroup intentData = new ActivityChatIntentDataForGroup();
                    // The group is read from the cache again at click time. If it is no longer
                    // there, the tap does nothing.
                    GroupData data = DBCacheImpl.getGroupUserData((int) sData.id);
                    if (data == null) {
                        break;
                    }
                    intentData.classID = data.class_id;
                    // groupType is fixed at 2 for every group row, while class id, identity and
                    // name come from the cached record.
                    intentData.groupType = 2;
                    intentData.identityType = data.user_identity;
                    intentData.className = data.getGroupName();
                    Intent intent = new Intent(mActivity, ChatActivity.class);
                    // ChatActivity reads the data under the extra key "IntentData", so this string
                    // and that screen have to stay in step.
                    intent.putExtra("IntentData", intentData);
                    mActivity.startActivity(intent);
                    break;
            }
        }
    }

    public static CharSequence getSpannableStringBuilder(Context mContext,String userName, String key) {
        // The public entry point always uses exact-case matching, so callers outside this class
        // cannot ask for case-insensitive highlighting.
        return getSpannableStringBuilder(mContext,userName,key,true);
  }

    // isIgnore true: exact match; false: match ignoring case
    private static CharSequence getSpannableStringBuilder(Context mContext,String userName, String key,boolean isIgnore) {
        // A null or empty name, or an empty key, gives back the name unchanged as plain text with
        // no span. A null name therefore sets empty text on the view.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(key)) {
            return userName;
        } else {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(userName);
            int position;
            if (isIgnore) {
                position = userName.indexOf(key);
            }else {
                // Example: name "Zhang Wei" with key "wei" finds position 6 in "zhang wei", so
                // characters 6 to 9 are coloured. With the exact-case search, indexOf returns -1
                // and no span is added.
                position = userName.toLowerCase().indexOf(key.toLowerCase());
            }
            // Only the first occurrence is coloured. The exclusive flags keep text typed at either
            // edge of the span from taking on the colour.
            if (position != -1) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.app_common_color)), position, position + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Even when the key is not found, a builder with no spans is returned, so callers
            // always get a CharSequence for non-empty input.
            return spannableStringBuilder;
        }
    }
}
