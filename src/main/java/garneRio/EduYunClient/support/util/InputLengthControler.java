/*
 * Limits an EditText's length and shows a live character count, with the work delegated to
 * Utility.textHintFormat.
 */
package garneRio.EduYunClient.support.util;

import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

/**
 * 输入框的最大长度和字数统计
 */
public class InputLengthControler {

    /**
     * 限制 editText 最多输入 max 个字符，并在 counter 中显示 "已输入数/max"
     */
    public static void config(EditText editText, int max, TextView counter) {
        Utility.textHintFormat(editText, counter, max);
        // Shows the count for text already present, e.g. "3/50" for three characters with max 50.
        counter.setText(String.format(Locale.getDefault(), "%d/%d", editText.length(), max));
    }
}
