/*
 * Splits one growth record into one detail object per picture, each sharing the record and
 * carrying its own index, full URL and thumbnail URL for a single fragment page.
 */
package garneRio.EduYunClient.plugin.plugin_growth.someone;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.bean.growth.GrowthData;

public class GrowthSomeoneDetailObject {
    public String pic_url;
    public String pic_thumbnail;
    public int index;
    public GrowthData growthData;

    /**
     * Returns null rather than an empty list when the record or its URL list is missing or empty.
     * pic_thumbnail_s is read at the same index, so it must be at least as long as pic_url_s.
     */
    public static List<GrowthSomeoneDetailObject> getObjects(GrowthData growthData) {
        if (growthData == null || growthData.pic_url_s == null)
            return null;
        int size = growthData.pic_url_s.size();
        if (size > 0) {
            List<GrowthSomeoneDetailObject> objects = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                GrowthSomeoneDetailObject object = new GrowthSomeoneDetailObject();
                object.growthData = growthData;
                object.pic_url = growthData.pic_url_s.get(i);
                object.pic_thumbnail = growthData.pic_thumbnail_s.get(i);
                object.index = i;
                objects.add(object);
            }
            return objects;
        } else {
            return null;
        }
    }
}
