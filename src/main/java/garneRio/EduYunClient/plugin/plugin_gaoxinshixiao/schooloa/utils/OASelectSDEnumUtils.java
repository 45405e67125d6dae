/*
 * Holds the picked SDEnum entries for a field, built from two parallel value strings, one of ids
 * and one of names, paired by position. resetSelect can replace the list. The selection can be
 * read back as the entries, as a set of ids, as a display string of names or as a value string of
 * ids.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.util.MyCollectionUtils;

/**
 * SDEnum选择工具类   类名无意义
 */
public class OASelectSDEnumUtils {

    private final ArrayList<SDEnum> selectEnums = new ArrayList<>();

    public OASelectSDEnumUtils(String param, String enums) {
        List<String> idList = MyCollectionUtils.parseParamToList(param);
        List<String> nameList = MyCollectionUtils.parseParamToList(enums);
        // Only complete pairs are read: with three ids and two names, the third id is ignored.
        int length = Math.min(idList.size(), nameList.size());
        for (int i = 0; i < length; i++) {
            long id = 0;
            try {
                id = Long.valueOf(idList.get(i));
            } catch (Exception e) {
            }
            // An id that fails to parse stays 0 and is skipped together with its name, as is an id
            // that is literally 0.
            if (id == 0) continue;
            SDEnum sdEnum = new SDEnum();
            sdEnum.id = id;
            sdEnum.name = nameList.get(i);
            selectEnums.add(sdEnum);
        }
    }

    /**
     * Returns the held list itself, so changes made by the caller change this selection.
     */
    public ArrayList<SDEnum> getSelect() {
        return selectEnums;
    }

    public HashSet<Long> getSelectIds() {
        // Gives null rather than an empty set when nothing is picked.
        if (selectEnums.size() > 0) {
            HashSet<Long> set = new HashSet<>();
            for (SDEnum sdEnum : selectEnums) {
                set.add(sdEnum.id);
            }
            return set;
        } else {
            return null;
        }
    }

    public void resetSelect(List<SDEnum> selectEnums) {
        this.selectEnums.clear();
        // Entries are copied into the held list; a null or empty argument just clears it.
        if (selectEnums != null && selectEnums.size() > 0) {
            this.selectEnums.addAll(selectEnums);
        }
    }

    /**
     * Names are joined by full-width commas here and ids by ASCII commas in getValueStr. Both drop
     * the trailing separator and return null when nothing is picked.
     */
    public String getShowStr() {
        if (selectEnums.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (SDEnum sdEnum : selectEnums) {
                stringBuilder.append(sdEnum.name).append('，');
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            return stringBuilder.toString();
        } else {
            return null;
        }
    }

    public String getValueStr() {
        if (selectEnums.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (SDEnum sdEnum : selectEnums) {
                stringBuilder.append(sdEnum.id).append(',');
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            return stringBuilder.toString();
        } else {
            return null;
        }
    }
}
