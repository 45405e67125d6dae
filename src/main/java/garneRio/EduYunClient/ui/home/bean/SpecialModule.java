/*
 * Wraps the optional special_module JSON object. info stays null when no object is given.
 */
package garneRio.EduYunClient.ui.home.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 首页模块接口（7/100）返回的特殊模块入口 special_module
 */
public class SpecialModule {

    public SpecialModuleInfo info;

    public SpecialModule(JSONObject jo) {
        if (jo != null) {
            info = new SpecialModuleInfo(jo);
        }
    }

    /**
     * 入口的标题和对应的首页 id，作为 IntentData 传给 CustomModuleActivity
     */
    public static class SpecialModuleInfo implements Serializable {
        public String title;
        public int home_page_id;

        public SpecialModuleInfo(JSONObject jo) {
            // The opt getters give an empty title and an id of 0 for missing keys instead of
            // throwing.
            title = jo.optString("title");
            home_page_id = jo.optInt("home_page_id");
        }
    }
}
