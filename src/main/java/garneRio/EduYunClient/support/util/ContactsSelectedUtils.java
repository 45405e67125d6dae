/*
 * Keeps the contact-picker selection in static state shared by all callers. selectedData maps a
 * key "uid,child_uid,class_id" to its PersonData, and the overloads that take only a uid use
 * "uid,0,0". tempSelectedData is compared against selectedData by hasSelectedChanged, and clear
 * empties both. The add and clear methods recreate a null map before writing, while remove and
 * contains treat a null map as empty; the boolean flags and sSendType are plain static settings.
 */
package garneRio.EduYunClient.support.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.support.db.dbdata.person.PersonData;

public class ContactsSelectedUtils implements Serializable {

    private static final long serialVersionUID = 1L;

    public static Map<String, PersonData> selectedData = new HashMap<String, PersonData>();

    public static Map<String, PersonData> tempSelectedData = new HashMap<String, PersonData>();

    private static boolean forResult = false;

    private static boolean forGrowth = false;

    private static boolean forMall = false;

    private static boolean completeChosed = false;

    public static int sSendType;

    public static void addSelected(long uid, long child_uid, int class_id, PersonData data){
        // Example: addSelected(42, 7, 3, d) stores d under "42,7,3", and adding the same key again
        // replaces the earlier PersonData.
        String key = "" + uid + "," + child_uid + "," + class_id;
        if (selectedData == null)
            selectedData = new HashMap<String, PersonData>();
        selectedData.put(key, data);
    }

    public static void addSelected(long uid, PersonData data) {
        // Uses zeros for child and class, so addSelected(42, d) and addSelected(42, 0, 0, d) share
        // the key "42,0,0".
        String key = "" + uid + ",0,0";
        if (selectedData == null)
            selectedData = new HashMap<String, PersonData>();
        selectedData.put(key, data);
    }

    public static boolean forResult() {
        return forResult;
    }

    public static void setForResult(boolean for_result) {
        forResult = for_result;
    }

    public static boolean forGrowth() {
        return forGrowth;
    }

    public static void setForGrowth(boolean for_growth) {
        forGrowth = for_growth;
    }

    public static boolean forMall() {
        return forMall;
    }

    public static void setForMall(boolean for_mall) {
        forMall = for_mall;
    }

    public static boolean completeChosed() {
        return completeChosed;
    }

    public static void completeChosed(boolean complete) {
        completeChosed = complete;
    }

    /**
     * The key must have the comma form built above: getUid("42,7,3") is 42, getChildUid gives 7
     * and getClassId gives 3. A key with too few parts throws ArrayIndexOutOfBoundsException, and
     * a non-numeric part throws NumberFormatException.
     */
    public static long getUid(String key) {
        return Long.parseLong(key.split(",")[0]);
    }

    public static long getChildUid(String key) {
        return Long.parseLong(key.split(",")[1]);
    }

    public static int getClassId(String key) {
        return Integer.parseInt(key.split(",")[2]);
    }

    public static void removeSelected(long uid, long child_uid, int class_id){
        String key = ""+uid+","+child_uid+","+class_id;
        if (selectedData != null && selectedData.containsKey(key))
            selectedData.remove(key);
    }

    public static void removeSelected(long uid) {
        String key = ""+uid+",0,0";
        if (selectedData != null && selectedData.containsKey(key))
            selectedData.remove(key);
    }

    public static boolean contains(long uid, long child_uid, int class_id) {
        String key = ""+uid+","+child_uid+","+class_id;
        if (selectedData != null)
            return selectedData.containsKey(key);
        return false;
    }

    public static boolean contains(long uid) {
        String key = ""+uid+",0,0";
        if (selectedData != null)
            return selectedData.containsKey(key);
        return false;
    }

    /**
     * Toggles the key: if present it is removed, if absent it is added, so two calls with the same
     * arguments restore the prior state.
     */
    public static void addOrRemoveTarget (long uid, long child_uid, int class_id, PersonData data) {
        String key = ""+uid+","+child_uid+","+class_id;
        if (selectedData != null && selectedData.containsKey(key))
            selectedData.remove(key);
        else {
            if (selectedData == null)
                selectedData = new HashMap<String, PersonData>();
            selectedData.put(key, data);
        }

    }

    public static void addOrRemoveTarget (long uid, PersonData data) {
        String key = ""+uid+",0,0";
        if (selectedData != null && selectedData.containsKey(key))
            selectedData.remove(key);
        else {
            if (selectedData == null)
                selectedData = new HashMap<String, PersonData>();
            selectedData.put(key, data);
        }
    }

    /**
     * Unlike the remove methods, this also replaces a null map with an empty one, so both maps are
     * non-null afterward.
     */
    public static void clear() {
        if (selectedData == null)
            selectedData = new HashMap<String, PersonData>();
        selectedData.clear();
        if (tempSelectedData == null)
            tempSelectedData = new HashMap<String, PersonData>();
        tempSelectedData.clear();
    }

    /**
     * Returns true when the sizes differ or when some selected key is missing from
     * tempSelectedData. Only keys are compared, so replacing the PersonData under an existing key
     * does not count as a change. With equal sizes, matching keys in one direction is enough,
     * since map keys are unique.
     */
    public static boolean hasSelectedChanged() {
        if (selectedData.size() != tempSelectedData.size())
            return true;
        Iterator<Map.Entry<String, PersonData>> selectedIterator = selectedData.entrySet().iterator();
        while (selectedIterator.hasNext()) {
            Map.Entry<String, PersonData> entry = selectedIterator.next();
            boolean exist = false;
            Iterator<Map.Entry<String, PersonData>> tempSelectedIterator = tempSelectedData.entrySet().iterator();
            while (tempSelectedIterator.hasNext()) {
                Map.Entry<String, PersonData> tempEntry = tempSelectedIterator.next();
                if (entry.getKey().equals(tempEntry.getKey())) {
                    exist = true;
                    break;
                }
            }
            if (!exist)
                return true;
        }
        return false;
    }

    public static void checkChosed(List<String> personIds){
        // A null or empty list clears the map, so the loop below then has nothing to visit and
        // never reads personIds.
        if (personIds == null || personIds.size() == 0)
            selectedData.clear();
        Iterator<Map.Entry<String, PersonData>> iterator = selectedData.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PersonData> entry = iterator.next();
            // Only the uid part of the key is matched. Example: personIds ["42"] keeps "42,7,3"
            // and "42,0,0" but removes "9,0,0".
            String uid = entry.getKey().split(",")[0];
            boolean contained = false;
            for (int i = 0; i < personIds.size(); i++) {
                if (uid.equals(personIds.get(i))) {
                    contained = true;
                    break;
                }
            }
            // Iterator.remove drops the entry during iteration without a
            // ConcurrentModificationException.
            if (!contained)
                iterator.remove();
        }
    }
}
