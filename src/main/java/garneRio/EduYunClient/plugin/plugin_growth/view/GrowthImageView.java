/*
 * Image view bound to one growth record, showing its small thumbnail and loading it again only
 * when the record id changes.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.view.image.ImageView9;

public class GrowthImageView extends ImageView9 {
    GrowthData growthData;

    public GrowthImageView(Context context) {
        super(context);
    }

    public GrowthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GrowthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public GrowthImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Null is ignored, and a record with the same id as the current one is neither stored nor
     * reloaded. A positive id loads pic_thumbnail_s as a URL; zero or negative loads it as a local
     * path.
     */
    public void setGrowthData(GrowthData growthData) {
        if (growthData == null)
            return;
        if (this.growthData == null || this.growthData.id != growthData.id) {
            this.growthData = growthData;
            if (this.growthData.id > 0)
                setImageUrl(this.growthData.pic_thumbnail_s);
            else
                setImagePath(this.growthData.pic_thumbnail_s);
        }
    }

    public GrowthData getGrowthData() {
        return growthData;
    }
}
