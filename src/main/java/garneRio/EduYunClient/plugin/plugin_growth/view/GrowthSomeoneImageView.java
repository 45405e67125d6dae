/*
 * Image view for one growth item that reloads its thumbnail only when it is handed an item with a
 * different id than the one it shows.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import garneRio.EduYunClient.support.bean.growth.GrowthData;

public class GrowthSomeoneImageView extends ImageView4 {
    GrowthData growthData;
    public GrowthSomeoneImageView(Context context) {
        super(context);
    }

    public GrowthSomeoneImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GrowthSomeoneImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GrowthSomeoneImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    public void setGrowthData(GrowthData growthData){
        if (growthData == null){
            return;
        }
        // A null item is ignored and the old one kept; a positive id loads pic_thumbnail_s as a
        // URL, while zero or a negative id treats the same field as a local path.
        if (this.growthData == null || this.growthData.id != growthData.id) {//如果id不一样，才改变
            this.growthData = growthData;
            if (this.growthData.id > 0) {
                setImageUrl(this.growthData.pic_thumbnail_s);//显示缩略图图片即可
            }
            else{
                setImagePath(this.growthData.pic_thumbnail_s);
            }
        }
    }

    public GrowthData getGrowthData() {
        return growthData;
    }
}
