/*
 * Builds toasts whose content is inflated from one of two custom layouts, each holding a TextView
 * with id message that shows the text. Both factories create a HeaderToast, inflate their layout
 * with no parent, set the text, then attach the view and duration. setText is overridden to write
 * into that same message view, so it keeps working after the toast is built.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import garneRio.EduYunClient.R;

public class HeaderToast extends Toast {
    public HeaderToast(Context context) {
        super(context);
    }

    public static Toast makeVoiceTimeText(Context context, CharSequence text,
                                          int duration) {
        Toast result = new HeaderToast(context);

        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.layout_voice_time_notice_toast, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(text);

        result.setView(v);
        result.setDuration(duration);
        return result;
    }

    public static Toast makeTransparentText(Context context, CharSequence text,
                                          int duration){
        Toast result = new HeaderToast(context);

        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.layout_transparent_notice_toast, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(text);

        result.setView(v);
        result.setDuration(duration);
        return result;
    }

    @Override
    public void setText(CharSequence s) {
        // Both checks throw for a HeaderToast made with the plain constructor and no setView, or
        // for an attached view that has no message TextView.
        if (getView() == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        TextView tv = (TextView) getView().findViewById(R.id.message);
        if (tv == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        tv.setText(s);
    }
}
