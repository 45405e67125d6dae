/*
 * Plain record for a search target: an id, display name, id type and a nested SearchData, with
 * copy() building a new object that holds the same field values.
 */
package garneRio.EduYunClient.plugin.plugin_contact.data;

public class SearchData {
    public static final int ID_TYPE_SCHOOL = 0;
    public static final int ID_TYPE_CLASS = 1;
    public static final int ID_TYPE_TEACHERGROUP = 2;
    public static final int ID_TYPE_UID = 3;
    public long id;
    public String name;
    public int idtype;
    public SearchData searchData;

    public SearchData() {
    }

    /**
     * Shallow copy: the nested searchData reference is shared, not duplicated.
     */
    public SearchData(SearchData other) {
        id = other.id;
        name = other.name;
        idtype = other.idtype;
        searchData = other.searchData;
    }

    public SearchData copy() {
        return new SearchData(this);
    }
}
