/*
 * Edits and reads the visibility filter held in a FilterData: the range (1 whole school, 2
 * partial, 3 self), a family on/off flag and an identity bit mask. The toggle methods change the
 * passed object in place, and getRangeStr turns it into the comma-separated range id list sent
 * with requests. The selection helpers compare or fill caller-owned id sets against the static
 * arrays in GrowthDBImpl, which must be loaded for them to report or add anything. The last helper
 * finds the paging id for the next request.
 */
package garneRio.EduYunClient.plugin.plugin_growth.util;

import android.text.TextUtils;

import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.plugin.plugin_growth.data.GrowthRangeEnum;
import garneRio.EduYunClient.plugin.plugin_growth.db.FilterData;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.support.bean.growth.GrowthData;

public class FilterDataUtil {
    /**
     * 选择范围，用于修改博客，发布时的可见范围
     * @param filterData
     * @param range 博客可见范围 1全校可见 2 部分可见  3自己可见
     * @return 是否改变, if false 不需要刷新
     */
    public static boolean selectRange(FilterData filterData, int range){
        // Returns false when nothing changes: a null filter, a range outside 1 to 3, or the same
        // range as before. Callers can then skip refreshing.
        if(filterData == null) return false;
        if(range!=1&&range!=2&&range!=3) return false;
        if(filterData.range == range) return false;
        filterData.range = range;
        //全校可见和自己可见为默认设置
        if(filterData.range == 2){
            filterData.flag_identity = GrowthRangeEnum.IdentityAll();
            filterData.flag_family = 1;
        }
        return true;
    }
    /**
     * 点击家长，修改家庭范围
     */
    public static void clickFamily(FilterData filterData){
        if(filterData == null) return;
        // Any non-zero value counts as on and becomes 0, and 0 becomes 1.
        if(filterData.flag_family==0){
            filterData.flag_family = 1;
        }else{
            filterData.flag_family = 0;
        }
    }

    /**
     * 点击身份，修改身份范围（按位切换）
     */
    public static void clickIdentity(FilterData filterData, int identity) {
        if(filterData == null) return;
        // Only identity values 1, 2 and 4 toggle their matching bit, and any other value leaves
        // the mask unchanged. For example, mask 3 with identity 2 has bit 2 set, so it is cleared
        // and the mask becomes 1.
        switch (identity){
            case 1:
                if((filterData.flag_identity&1)==0){
                    filterData.flag_identity|=1;
                }else{
                    filterData.flag_identity&= ~1;
                }
                break;
            case 2:
                if((filterData.flag_identity&2)==0){
                    filterData.flag_identity|=2;
                }else{
                    filterData.flag_identity&= ~2;
                }
                break;
            case 4:
                if((filterData.flag_identity&4)==0){
                    filterData.flag_identity|=4;
                }else{
                    filterData.flag_identity&= ~4;
                }
                break;
        }
    }

    public static String getRangeStr(FilterData filterData){
        // With no class or school ids, a partial filter yields at most "0".
        return getRangeStr(filterData,null,null);
    }


    /**
     *  根据range获取展示策略
     */
    public static String getRangeStr(FilterData filterData, String class_ids, String school_ids){
        // A null filter or a range other than 1, 2 or 3 gives an empty string.
        StringBuilder range_ids = new StringBuilder();
        if(filterData!=null){
            switch (filterData.range){
                case 1:
                    range_ids.append("0,1,2");
                    break;
                case 2:
                    // For partial visibility, 0 is added when family is on, 1 when class ids are
                    // given and 2 when school ids are given. For example, family on, class ids
                    // "5,6" and no school ids give "0,1".
                    if(filterData.flag_family!=0){
                        range_ids.append(0);
                        range_ids.append(',');
                    }
                    if(!TextUtils.isEmpty(class_ids)){
                        range_ids.append(1);
                        range_ids.append(',');
                    }
                    if(!TextUtils.isEmpty(school_ids)){
                        range_ids.append(2);
                        range_ids.append(',');
                    }
                    // Drops the trailing comma. An empty builder is left alone, so nothing is
                    // removed when no part applies.
                    if(range_ids.length()>0)range_ids.deleteCharAt(range_ids.length()-1);
                    break;
                case 3:
                    // Self-only yields "3" only when range_id is 2, and the empty string
                    // otherwise.
                    if(filterData.range_id==2){
                        range_ids.append(3);
                    }
                    break;
            }
        }
        return range_ids.toString();
    }

    public static String getPublishRangeText(){
        FilterData myFilter = null;
        if(GrowthDBImpl.filterArray!=null){
            // Reads the filter stored under key 2. A missing array, a missing entry or an unknown
            // range all fall back to the all-visible label.
            myFilter = GrowthDBImpl.filterArray.get(2,null);
        }
        if(myFilter == null||myFilter.range==1){
            return "全部可见";
        }else if(myFilter.range==2){
            return  "部分可见";
        }else if(myFilter.range==3){
            return  "仅自己可见";
        }
        return "全部可见";
    }

    /**
     * 选中的班级长度 和 本地班级长度一致时可以认为选择了所有班级
     * @return
     */
    public static boolean allClassesSelected(Set<Integer> selectedClass_ids) {
        if(GrowthDBImpl.classArray !=null&&selectedClass_ids !=null){
            int arraysize = GrowthDBImpl.classArray.size();
            // Only counts are compared, not ids, so any set the same size as classArray counts as
            // all selected. An empty class array never does.
            if(arraysize!=0&&arraysize==selectedClass_ids.size()){
                return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }

    /**
     * 选中所有班级
     */
    public static void selectedAllClass(Set<Integer> selectedClass_ids){
        if(selectedClass_ids ==null|| GrowthDBImpl.classArray ==null) return ;
        // Adds every key of classArray without clearing the set first, so ids already present
        // stay.
        for(int i=0;i< GrowthDBImpl.classArray.size();i++){
            int key = GrowthDBImpl.classArray.keyAt(i);
            selectedClass_ids.add(key);
        }
    }

    /**
     * 选择了所有的子女
     * @return
     */
    public static boolean allSchoolSelected(FilterData filterData, Set<Integer> selectedStudent_ids) {
        if(selectedStudent_ids ==null||filterData==null) return false;
        // range_id picks the student array to compare against: 1 uses schoolRArray, 2 uses
        // schoolPArray, and anything else reports false. As with classes, only the sizes are
        // compared.
        switch (filterData.range_id){
            case 1:
                if(GrowthDBImpl.schoolRArray==null)return false;
                int size = GrowthDBImpl.schoolRArray.size();
                if(size>0&&size == selectedStudent_ids.size()){
                    return true;
                }else {
                    return false;
                }
            case 2:
                if(GrowthDBImpl.schoolPArray==null) return false;
                int size2 = GrowthDBImpl.schoolPArray.size();
                if(size2>0&&size2 == selectedStudent_ids.size()){
                    return true;
                }else {
                    return false;
                }
            default:
                return false;
        }

    }

    /**
     * 选中所有子女
     * @param filterData
     * @param selectedStudent_ids
     */
    public static void selectedAllSchool(FilterData filterData, Set<Integer> selectedStudent_ids) {
        if (selectedStudent_ids == null||filterData==null) return;
        // Chooses the array by range_id in the same way as allSchoolSelected, and adds its keys to
        // the existing set.
        switch (filterData.range_id) {
            case 1:
                if(GrowthDBImpl.schoolRArray==null)return;
                for (int i = 0; i < GrowthDBImpl.schoolRArray.size(); i++) {
                    int key = GrowthDBImpl.schoolRArray.keyAt(i);
                    selectedStudent_ids.add(key);
                }
                break;
            case 2:
                if(GrowthDBImpl.schoolPArray==null) return ;
                for (int i = 0; i < GrowthDBImpl.schoolPArray.size(); i++) {
                    int key = GrowthDBImpl.schoolPArray.keyAt(i);
                    selectedStudent_ids.add(key);
                }
                break;
        }
    }
    public static int getGrowthDatasLastId(List<GrowthData> growthDatas) {
        if(growthDatas != null){
            int size = growthDatas.size();
            if(size > 0) {
                // Walks backwards from the last item and returns the first positive id, skipping
                // items whose id is 0 or negative. For example, ids [9, 7, 0] give 7, and a null,
                // empty or all-non-positive list gives 0.
                do {
                    size--;
                    GrowthData growthData = growthDatas.get(size);
                    if(growthData.id > 0){
                        return growthData.id;
                    }
                }while (size>0) ;
            }
        }
        return 0;
    }
}
