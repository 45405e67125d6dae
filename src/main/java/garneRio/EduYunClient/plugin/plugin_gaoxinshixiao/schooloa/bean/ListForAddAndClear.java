/*
 * Static list helpers that do nothing unless ListUtil reports the given source list non-empty.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import java.util.List;

import garneRio.EduYunClient.util.ListUtil;

/**
 * 给集合数组添加或删除
 */
public class ListForAddAndClear {

    //集合数组清除
    public static<V> void clearList(List<V> strings) {
        if (!ListUtil.isEmpty(strings)) {
            strings.clear();
        }
    }

    //集合数组之间互相添加
    public static<V> void addList(List<V> source, List<V> target) {
        if (!ListUtil.isEmpty(source)) {
            target.addAll(source);
        }
    }

    //集合数组添加对象
    public static<V> void addObjectForList(List<V> source,List<V> target) {
        // Adds nothing when target already holds every source element; otherwise appends all of
        // them, so [a,b] into [a] gives [a,a,b].
        if (!ListUtil.isEmpty(source)){
            if (!target.containsAll(source)){
                target.addAll(source);
            }
        }
    }

}
