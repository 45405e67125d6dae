/*
 * Builds InputFilter chains for text fields. Each restriction is appended after the view's
 * existing filters by addInputFilter, except the length limit: replaceLengthFilter removes every
 * LengthFilter and then adds at most one new one. The emoji, space and newline rules share
 * CharRemoveFilter, which drops matching code points from each edit and keeps the rest. The
 * decimal rule instead rebuilds the text the edit would produce and rejects the whole edit. Two
 * small formatters give counter labels for selection screens.
 */
package garneRio.EduYunClient.support.util;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 输入框的过滤（表情、空格、换行、长度、小数位）和选择计数文字
 */
public class MTextUtil {

    /**
     * 在已有的过滤器之后追加一个过滤器
     */
    public static void addInputFilter(TextView textView, InputFilter filter) {
        // Copying the old array one slot longer keeps the earlier filters first, so the new filter
        // receives the text after they have changed it.
        InputFilter[] old = textView.getFilters();
        InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
        filters[old.length] = filter;
        textView.setFilters(filters);
    }

    /**
     * 禁止输入表情符号
     */
    public static void wipe_Emoji(EditText editText) {
        addInputFilter(editText, new CharRemoveFilter() {
            @Override
            boolean remove(int codePoint) {
                // isEmoji also matches the joiner, variation selectors and keycap mark, so a
                // joined emoji sequence loses every piece, not only the pictographs.
                return isEmoji(codePoint);
            }
        });
    }

    /**
     * 禁止输入空格（含全角空格和制表符）
     */
    public static void wipe_Space(EditText editText) {
        addInputFilter(editText, new CharRemoveFilter() {
            @Override
            boolean remove(int codePoint) {
                return codePoint == ' ' || codePoint == '\u3000' || codePoint == '\t';
            }
        });
    }

    /**
     * 禁止输入换行符
     */
    public static void wipe_NewlineSign(EditText editText) {
        addInputFilter(editText, new CharRemoveFilter() {
            @Override
            boolean remove(int codePoint) {
                // Both LF and CR are dropped, so pasted text with CRLF line endings becomes a
                // single line.
                return codePoint == '\n' || codePoint == '\r';
            }
        });
    }

    /**
     * 设置最大输入长度，替换已有的长度限制；max 不大于 0 时取消长度限制
     */
    public static void setInputLength(EditText editText, int max) {
        replaceLengthFilter(editText, max);
    }

    /**
     * 保证输入长度不超过 max：没有限制或已有限制更宽时改为 max，已有更严的限制则保留
     */
    public static void ensureInputLength(EditText editText, int max) {
        // getInputLength gives -1 when there is no limit, so the current > 0 test sends an
        // unlimited field on to get a limit. With current 20 and max 10 the limit becomes 10; with
        // current 5 and max 10 the limit stays 5. A max of 0 or less removes any limit.
        int current = getInputLength(editText);
        if (current > 0 && current <= max) {
            return;
        }
        replaceLengthFilter(editText, max);
    }

    /**
     * 当前的最大输入长度，没有长度限制时为 -1
     */
    public static int getInputLength(TextView textView) {
        for (InputFilter filter : textView.getFilters()) {
            // Only the first LengthFilter found is reported.
            if (filter instanceof InputFilter.LengthFilter) {
                return ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        return -1;
    }

    /**
     * 限制小数点后最多 count 位；count 为 0 时不能输入小数点
     */
    public static void setDecimalCount(EditText editText, final int count) {
        addInputFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Rebuilds the text as it would read after the edit: dest before dstart, then the
                // inserted source range, then dest from dend on. For dest "1.2" with the cursor at
                // the end, typing "3" gives "1.23".
                String result = new StringBuilder()
                        .append(dest, 0, dstart)
                        .append(source, start, end)
                        .append(dest, dend, dest.length())
                        .toString();
                int dot = result.indexOf('.');
                if (dot < 0) {
                    // Without a dot every edit passes; returning null accepts the source
                    // unchanged.
                    return null;
                }
                // Rejects the edit when no decimals are allowed, when a second dot appears, or
                // when more digits follow the first dot than count allows. With count 2, "1.234"
                // has length 5 and its dot at 1, so 5 - 1 - 1 = 3 > 2 and the edit is refused.
                if (count <= 0 || result.indexOf('.', dot + 1) >= 0 || result.length() - dot - 1 > count) {
                    // 拒绝这次输入，保留原有文字
                    return dest.subSequence(dstart, dend);
                }
                return null;
            }
        });
    }

    /**
     * 选择联系人时标题右侧按钮的文字，如 "确定(3)"
     */
    public static String getContactSelectPersonText(int count) {
        return "确定(" + count + ")";
    }

    /**
     * 已选数量/总数，如 "2/5"
     */
    public static String getSelectSizeText(int selectSize, int totalSize) {
        return selectSize + "/" + totalSize;
    }

    /**
     * Keeps every non-length filter in its order and appends a single new LengthFilter at the end,
     * only when max is positive.
     */
    private static void replaceLengthFilter(TextView textView, int max) {
        List<InputFilter> filters = new ArrayList<>();
        for (InputFilter filter : textView.getFilters()) {
            if (!(filter instanceof InputFilter.LengthFilter)) {
                filters.add(filter);
            }
        }
        if (max > 0) {
            filters.add(new InputFilter.LengthFilter(max));
        }
        textView.setFilters(filters.toArray(new InputFilter[filters.size()]));
    }

    /**
     * 表情符号：补充平面的表情区、BMP 中的杂项符号/装饰符号/杂项技术符号/箭头与星形，
     * 以及组合表情用的变体选择符、零宽连接符和键帽符
     */
    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0xE0020 && codePoint <= 0xE007F)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || codePoint == 0x200D || codePoint == 0x20E3
                || codePoint == 0x3030 || codePoint == 0x303D;
    }

    /**
     * 删去输入中符合条件的字符，其余文字（含样式）保留
     */
    private abstract static class CharRemoveFilter implements InputFilter {

        /**
         * A true result drops that code point from the edit.
         */
        abstract boolean remove(int codePoint);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The builder stays null while nothing matches, and a null return accepts the source
            // as typed, so edits with no matches make no copy.
            SpannableStringBuilder builder = null;
            int i = start;
            while (i < end) {
                int codePoint = Character.codePointAt(source, i);
                // A surrogate pair spans two chars; the min keeps the step from passing end when a
                // pair is cut off by it.
                int len = Math.min(Character.charCount(codePoint), end - i);
                if (remove(codePoint)) {
                    if (builder == null) {
                        // Building from source keeps its spans, so styling on the kept text
                        // survives.
                        builder = new SpannableStringBuilder(source, start, end);
                    }
                    // end - start - builder.length() counts the chars already deleted. For start 0
                    // and end 5, after a 2-char emoji is removed the builder length is 3, so i = 4
                    // maps to 4 - 0 - 2 = 2.
                    int from = i - start - (end - start - builder.length());
                    builder.delete(from, from + len);
                }
                i += len;
            }
            // An empty builder means every character was removed, and the edit then inserts
            // nothing.
            return builder;
        }
    }
}
