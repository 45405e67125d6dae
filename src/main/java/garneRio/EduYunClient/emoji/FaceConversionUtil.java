/*
 * Loads emoji definitions on a worker thread, reading the asset lines, resolving and decoding
 * drawables, then publishes the bitmap maps and paged entity lists on the main thread. Callers
 * then turn face tokens in text into image spans, or build a span for a single tapped face. The
 * instance is read from a field of the application object. Until the main-thread post has run,
 * both maps are null and the page list is empty, so conversions fall back to plain text or null.
 */
package garneRio.EduYunClient.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;

public class FaceConversionUtil {

    /**
     * Faces per page; getData adds a delete entry, giving 21 cells per page.
     */
    public static final int PAGE_SIZE = 20;
    private Context context;
    /**
     * Keyed by a quoted pattern for each token, so text can be scanned for every token.
     */
    private HashMap<Pattern, Bitmap> emojiBitmapMap;
    /**
     * Keyed by drawable resource id, for faces picked from the grid.
     */
    private HashMap<Integer, Bitmap> emojiBitmapIMap;
    private final List<EmojiEntity> emojis = new ArrayList<>();
    private final List<List<EmojiEntity>> emojiLists = new ArrayList<>();

    public FaceConversionUtil(Context context) {
        this.context = context;
    }

    public static FaceConversionUtil getInstace(Context context) {
        return ((EduYunClientApp) context.getApplicationContext()).mFaceConversionUtil;
    }

    /**
     * 根据content 比如"今天心情好" "去死吧
     * [大哭]" 获取要转化的表情字符串
     *
     * @param content
     * @return 内容为空时返回null，没有表情时返回原content
     */
    public CharSequence getExpressionString(String content, TextView editText) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        SpannableString spannableString = new SpannableString(content);
        // The span height is taken from the text size of the view that will show the text.
        int fontHeight = getFontHeight(editText.getTextSize());
        return addSmiles(spannableString, fontHeight) ? spannableString : content;
    }

    /**
     * Concatenates whichever parts are non-empty and converts the result; the result is null only
     * when both are empty.
     */
    public CharSequence getExpressionString(String welcomeStart, String welcomeEnd, TextView editText) {
        if (TextUtils.isEmpty(welcomeStart) && TextUtils.isEmpty(welcomeEnd)) {
            return null;
        }
        String content = "";
        if (!TextUtils.isEmpty(welcomeStart)) {
            content += welcomeStart;
        }
        if (!TextUtils.isEmpty(welcomeEnd)) {
            content += welcomeEnd;
        }
        return getExpressionString(content, editText);
    }

    /**
     * 获取字符串的高度，根据字体的大小
     *
     * @return int
     */
    private int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // For example, an ascent of -30.5 and a descent of 8.0 give 38.5, and adding 0.5 rounds it
        // to 39.
        return (int) (fm.descent - fm.ascent + 0.5f);
    }

    /**
     * 在spannableString中匹配出表情
     *
     * @param spannableString
     * @param fontHeight
     * @return false表示没有匹配到表情
     */
    private boolean addSmiles(Spannable spannableString, int fontHeight) {
        boolean hasChange = false;
        if (emojiBitmapMap == null || TextUtils.isEmpty(spannableString)) {
            return hasChange;
        }
        // Every pattern is scanned over the whole text, and each occurrence gets its own span.
        for (Map.Entry<Pattern, Bitmap> entry : emojiBitmapMap
                .entrySet()) {
            Pattern pattern = entry.getKey();
            Matcher matcher = pattern.matcher(spannableString);
            while (matcher.find()) {
                if (!hasChange) {
                    hasChange = true;
                }
                EmojiSpan span = new EmojiSpan(context, entry.getValue(), fontHeight);
                spannableString.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return hasChange;
    }

    /**
     * Returns null when the name is empty, the maps are not loaded yet, or the id has no decoded
     * bitmap; otherwise the whole name is covered by one span.
     */
    public SpannableString addFace(int id, String name, EditText editText) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (emojiBitmapIMap == null) {
            return null;
        }
        Bitmap bitmap = emojiBitmapIMap.get(id);
        if (bitmap == null) {
            return null;
        }
        int fontHeight = getFontHeight(editText.getTextSize());
        SpannableString spannableString = new SpannableString(name);
        EmojiSpan span = new EmojiSpan(context, bitmap, fontHeight);
        spannableString.setSpan(span, 0, name.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public void initEmoji() {
        // Resources are fetched here and handed to the worker, which then decodes every drawable
        // off the main thread.
        final Resources res = context.getResources();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> list = FaceFileUtils.getEmojiFile(context);
                ParseData(res, list);
            }
        }).start();
    }

    /**
     * Each line is read as "file.ext,token": "smile.png,[smile]" gives the drawable name "smile"
     * and the token "[smile]". Lines with fewer than two comma fields are skipped, and so are
     * names with no matching drawable.
     */
    private void ParseData(Resources res, List<String> list) {
        if (list == null) {
            return;
        }
        final HashMap<Pattern, Bitmap> emMap = new HashMap<>();
        final HashMap<Integer, Bitmap> emiMap = new HashMap<>();
        List<EmojiEntity> entities = new ArrayList<>();
        String pkg = context.getPackageName();
        for (String key : list) {
            String[] v = key.split(",");
            if (v.length < 2) {
                continue;
            }
            // The name is the text before the last dot of the first field, so that field needs a
            // dot.
            String faceName = v[0].substring(0, v[0].lastIndexOf("."));
            int resId = res.getIdentifier(faceName,
                    "drawable", pkg);
            if (resId != 0) {
                Bitmap value = BitmapFactory.decodeResource(res, resId);
                emiMap.put(resId, value);
                // Quoting makes bracket and other regex characters in the token match literally.
                Pattern pattern = Pattern.compile(Pattern.quote(v[1]));
                emMap.put(pattern, value);
                EmojiEntity e = new EmojiEntity();
                e.setId(resId);
                e.setCharacter(v[1]);
                e.setFaceName(faceName);
                entities.add(e);
            }
        }
        Looper mainLooper = Looper.getMainLooper();
        Handler handler = new Handler(mainLooper);
        // The fields are swapped in on the main thread, so readers there see either the old state
        // or the complete new maps and lists.
        handler.post(new Runnable() {
            @Override
            public void run() {
                emojiBitmapMap = emMap;
                emojiBitmapIMap = emiMap;
                emojis.clear();
                emojis.addAll(entities);
                emojiLists.clear();
                // For example, 45 entities give ceil(45 / 20) = 3 pages.
                int page = (int) Math.ceil(emojis.size() / (double) PAGE_SIZE);
                for (int i = 0; i < page; i++) {
                    List<EmojiEntity> list = getData(i);
                    emojiLists.add(list);
                }
            }
        });
    }

    /**
     * Page must be within the loaded page count, or subList fails. For page 2 of 45 entries: start
     * 40, end 60 clamped to 45, so 5 faces plus 15 blanks plus the delete entry make 21.
     */
    public List<EmojiEntity> getData(int page) {
        int st = page * PAGE_SIZE;
        int ed = (page + 1) * PAGE_SIZE;
        if (ed > emojis.size()) {
            ed = emojis.size();
        }
        List<EmojiEntity> itemList = new ArrayList<>();
        itemList.addAll(emojis.subList(st, ed));
        if (itemList.size() < PAGE_SIZE) {
            for (int i = itemList.size(); i < PAGE_SIZE; i++) {
                EmojiEntity object = new EmojiEntity();
                itemList.add(object);
            }
        }
        // Padding always brings the list to exactly PAGE_SIZE first, so every page ends with the
        // delete entry.
        if (itemList.size() == PAGE_SIZE) {
            EmojiEntity object = new EmojiEntity();
            object.setId(R.drawable.face_del_icon);
            itemList.add(object);
        }
        return itemList;
    }

    /**
     * Returns the live list, which is cleared and refilled when loading finishes, not a copy.
     */
    public List<List<EmojiEntity>> getEmojiLists() {
        return emojiLists;
    }
}
