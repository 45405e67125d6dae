/*
 * In test builds only, overlays a red scrolling text banner on top of an activity's content.
 */
package garneRio.EduYunClient.util;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.view.MarqueeTextView;

public class WaterMarkUtil {

    public static void showTestWater(Activity activity){
        if(EduYunClientApp.isTest()) {
            // android.R.id.content is the frame that holds the activity's own layout, and a view
            // added there after that layout draws over it.
            ViewGroup contentParent = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            // The view is inflated against the frame for its layout params but not attached yet;
            // it is added below, and each call adds another banner.
            View waterView = LayoutInflater.from(activity).inflate(R.layout.view_activity_test_water,contentParent,false);
            MarqueeTextView textView = (MarqueeTextView) waterView.findViewById(R.id.water_text);
            textView.setTextColor(Color.RED);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20f);
            textView.setText("测试版：更新于2019-04-19 17:12");
            contentParent.addView(waterView);
        }
    }
}
