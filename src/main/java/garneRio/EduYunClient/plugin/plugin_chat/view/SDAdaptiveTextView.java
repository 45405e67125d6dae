/*
 * Rewraps text by inserting explicit line breaks wherever a line would overflow the view's usable
 * width, measuring character by character with the view's own Paint. setAdaptiveText first sets
 * the raw text, then replaces it with the copy returned by adaptiveText, which reads back the
 * view's text and width.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class SDAdaptiveTextView extends TextView {
    public SDAdaptiveTextView(Context context) {
        super(context);
    }

    public SDAdaptiveTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SDAdaptiveTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdaptiveText(String text){
        this.setText(text);
        // The wrap width comes from getWidth, so the view must already be laid out; at width 0
        // every non-empty line is broken after each character.
        this.setText(adaptiveText(this));
    }

    private String adaptiveText(TextView textView) {
        int index = 0;
        String resultString = textView.getText().toString();

        // 单行文本
        StringBuilder oneLineString = new StringBuilder();
        Paint paint = textView.getPaint();

        // Removing carriage returns lets "\r\n" endings split the same way as "\n".
        String sourceString = resultString.replaceAll("\r", "");
        String[] lines = sourceString.split("\n");

        // 控件可用宽度
        float textViewWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

        boolean firstLine = true;
        for (String line : lines) {
            if (!firstLine) {
                oneLineString.append("\n");
            }
            firstLine = false;
            float lineWidth = paint.measureText(line);
            // Lines that fit are appended as they are. A "\n" is put back between the original
            // lines, so the line breaks in the source text are kept.
            if (lineWidth <= textViewWidth) {
                oneLineString.append(line);
            } else {
                float rowWidth = 0;
                // index stays 0, so each overlong line is scanned from its start. With a width of
                // 100 and 40-wide chars, "abc" gives a (40), b (80), then c would reach 120, so a
                // newline is added and c is retried on a fresh row: "ab\nc".
                for (int i = index; i != line.length(); i++) {
                    char charString = line.charAt(i);
                    float charWidth = paint.measureText(String.valueOf(charString));
                    // 行首字符即使放不下也保留，避免重复换行
                    if (rowWidth == 0 || charWidth + rowWidth <= textViewWidth) {
                        // 叠加当前字符宽度
                        rowWidth = charWidth + rowWidth;
                        oneLineString.append(charString);
                    } else {
                        rowWidth = 0;
                        oneLineString.append("\n");
                        // 不能漏字符,重新赋值
                        i--;
                    }
                }
            }
        }

        return oneLineString.toString();
    }
}
