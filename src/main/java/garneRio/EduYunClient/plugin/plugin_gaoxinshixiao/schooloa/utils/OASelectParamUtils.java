/*
 * Tracks a set of picked strings, such as the options of a form field. Clicks toggle items, and
 * MyCollectionUtils converts the set to and from a value string. Being a HashSet, it keeps no
 * order and no duplicates.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.util.MyCollectionUtils;

/**
 * string集合选择工具类，例如：性别、年级
 */
public class OASelectParamUtils {
    private final Set<String> selectSet = new HashSet<>();

    public boolean isSelect(String string){
        return selectSet.contains(string);
    }

    /**
     * @return 是否成功点选，false:点击超过最大值 不成功
     */
    public boolean clickParam(Context context, String string, boolean multiple){
        // A click on a picked item always removes it. In single mode a new pick is refused with a
        // message while one item is already held, so the user must clear that item first.
        if(isSelect(string)){
            selectSet.remove(string);
        }else{
            if(!multiple && selectSet.size()>=1){
                EduYunClientApp.getInstance(context).showMessage("最多只能选择一项！");
                return false;
            }
            selectSet.add(string);
        }
        return true;
    }

    public void parseParam(String param) {
        selectSet.clear();
        List<String> strings = MyCollectionUtils.parseParamToList(param);
        selectSet.addAll(strings);
    }

    public String getStringParam(){
        return MyCollectionUtils.getStringParam(selectSet);
    }
}
