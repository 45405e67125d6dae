/*
 * Holds a ShowDataReference and shows its pictures through the inherited ImageView9 loaders.
 * setShowData collects each picture's thumbnail into a list and passes it to setImagePath or
 * setImageUrl. It does nothing when called again for a show with the same show_id. getShowDataR
 * returns the reference last accepted.
 */
package garneRio.EduYunClient.plugin.plugin_show.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.bean.show.ShowPic;
import garneRio.EduYunClient.view.image.ImageView9;

public class ShowImageView extends ImageView9 {

    ShowDataReference showData;
    public ShowImageView(Context context) {
        super(context);
    }

    public ShowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShowImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setShowData(ShowDataReference showData) {
        // A null argument is ignored, leaving the current images and reference in place.
        if(showData == null)
            return;
        // The view rebuilds only when nothing is held yet or the show_id differs; the same id with
        // changed pictures keeps the old images.
        if (this.showData == null || this.showData.show_id != showData.show_id) {
            this.showData = showData;
            ShowData showData1 = this.showData.getShowData();
            List<String> picItems = new ArrayList<>();
            // A null ShowData or a null picture list still reaches the setter below, with an empty
            // list.
            if(showData1 != null) {
                //有show_key时按本地图片路径显示，否则按网络图片显示
                List<ShowPic> pics = ShowPic.getList(showData1.pics);
                if(pics != null) {
                    for(ShowPic pic:pics) {
                        picItems.add(pic.img_thumbnail);
                    }
                }
            }
            if (!TextUtils.isEmpty(this.showData.show_key)) {
                setImagePath(picItems);
            }else{
                setImageUrl(picItems);
            }
        }
    }
    public ShowDataReference getShowDataR(){
        return this.showData;
    }
}
