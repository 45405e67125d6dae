/*
 * Wraps a RecyclerView item view and sets its text only when that view is a TextView.
 */
package garneRio.EduYunClient.plugin.plugin_show.label;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class LabelHolder extends RecyclerView.ViewHolder {
    TextView mText;

    public LabelHolder(View itemView) {
        super(itemView);
        // For any other view mText stays null, and setText then does nothing.
        if (itemView instanceof TextView)
            mText = (TextView) itemView;
    }

    public void setText(CharSequence text) {
        if (mText != null)
            mText.setText(text);
    }
}
