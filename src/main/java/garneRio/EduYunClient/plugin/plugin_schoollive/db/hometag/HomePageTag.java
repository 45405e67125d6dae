/*
 * Models a home-page tag stored in the live database, with helpers that compare single tags and
 * ordered lists of tags.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.db.hometag;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * 首页标签
 */
@db_table(name = "HomePageTag")
public class HomePageTag {
    @db_column(name = "id")
    @db_primarykey
    public int id;
    @db_column(name = "name")
    public String name;

    public HomePageTag() {
    }

    /**
     * A missing id becomes 0, and a name that is absent or JSON null stays null.
     */
    public HomePageTag(JSONObject jo) {
        id = jo.optInt("id");
        if (!jo.isNull("name")) {
            name = jo.optString("name");
        }
    }


    /**
     * Equality needs a non-empty name, so a tag whose name is null or empty equals nothing, not
     * even itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof HomePageTag) {
            HomePageTag other = (HomePageTag) obj;
            return (!TextUtils.isEmpty(name)) && id == other.id && name.equals(other.name);
        }
        return false;
    }

    /**
     * Returns false if either list is null. Otherwise it compares the elements pairwise in order,
     * so [A, B] against [B, A] gives false.
     */
    public static boolean isListEquals(List<HomePageTag> list, List<HomePageTag> otherList) {
        if (list == null || otherList == null) {
            return false;
        }
        int size = list.size();
        if (size == otherList.size()) {
            for (int i = 0; i < size; i++) {
                if (!list.get(i).equals(otherList.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
