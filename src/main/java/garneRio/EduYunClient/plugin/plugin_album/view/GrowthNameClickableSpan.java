/*
 * Clickable text span for a user's name: it paints the text in a colour from resources and, on
 * tap, asks the host interface to open the user centre for the stored uid.
 */
package garneRio.EduYunClient.plugin.plugin_album.view;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;

public class GrowthNameClickableSpan extends ClickableSpan {


    Activity context;
    int textColor;

    public GrowthNameClickableSpan(Activity context, long uid) {
        this.context = context;
        this.uid = uid;
        // The colour is resolved once, when the span is built.
        textColor = context.getResources().getColor(R.color.growth_item_comment_name);
    }

    long uid;

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so the span only changes the text colour and adds no link
        // underline.
        ds.setColor(textColor);
    }

    @Override
    public void onClick(View widget) {
        HostImpl.getHostInterface(context).goUserCenterActivity(context, uid);
    }

}
