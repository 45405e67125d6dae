/*
 * Holds a grade label, a number label and an image for one group row.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class GroupViewHolder {
    TextView grade;
    TextView number;
    ImageView imageView;
}
