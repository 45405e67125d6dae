/*
 * Serializable tab label built from JSON; the news activity caches it and compares lists of it to
 * decide whether tabs need rebuilding. Identity rests on id and name only, and sort is ignored.
 */
package garneRio.EduYunClient.ui.edunews.beans;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class EduNewsLabelBean implements Serializable {
    public String name;//标签名
    public int id;//标签id
    public int sort;//排序

    public EduNewsLabelBean(JSONObject json) {
        if (!json.isNull("name")) {
            name = json.optString("name");
        }
        id = json.optInt("id");
        sort = json.optInt("sort");
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null && obj instanceof EduNewsLabelBean) {
            EduNewsLabelBean bean = (EduNewsLabelBean) obj;
            // Two labels with id 3 and name a are equal. A label with a null or empty name never
            // equals anything, even itself, so a list holding one always counts as changed.
            if (!TextUtils.isEmpty(this.name) && this.id == bean.id && this.name.equals(bean.name)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns false when either list is null or the sizes differ. Order matters, so the same
     * labels in a new order count as different.
     */
    public static boolean isListEquals(List<EduNewsLabelBean> list1, List<EduNewsLabelBean> list2) {
        boolean result = false;
        if (list1 != null && list2 != null) {
            int size = list1.size();
            if (size == list2.size()) {
                for (int i = 0; i < size; i++) {
                    EduNewsLabelBean bean1 = list1.get(i);
                    EduNewsLabelBean bean2 = list2.get(i);
                    if (!bean1.equals(bean2)) {
                        return result;
                    }
                }
                result = true;
            }
        }
        return result;
    }
}
