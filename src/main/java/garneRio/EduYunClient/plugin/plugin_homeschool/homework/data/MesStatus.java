/*
 * Maps a homework status code to its stamp drawable on the given ImageView, and hides the view for
 * any code outside 1 to 5.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.data;

import android.view.View;
import android.widget.ImageView;

import garneRio.EduYunClient.R;

/**
 * 作业状态角标
 */
public class MesStatus {

    /**
     * Shows the stamp for a homework status: 5 marked, 4 submitted, 3 not submitted, 2 not passed,
     * 1 waiting for audit; 0 and unknown values hide it.
     */
    public static void MesStatusShow(int mes_status, ImageView imageView) {
        // Each visible case sets VISIBLE as well as the image, because an earlier call on the same
        // view may have hidden it.
        switch (mes_status) {
            case 5:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.icon_state_homewor_mark);// 已批改
                break;
            case 4:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.icon_state_homewor_submited);// 已提交
                break;
            case 3:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.icon_state_homewor_nosubmit);// 未提交
                break;
            case 2:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.icon_state_homewor_notpass);// 未通过
                break;
            case 1:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.icon_state_homewor_noaudit);// 待审核
                break;
            default:
                // GONE, not INVISIBLE, so a row with no stamp takes up no space for it.
                imageView.setVisibility(View.GONE);
                break;
        }
    }
}
