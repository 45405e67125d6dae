/*
 * Converts between comma-separated strings and string or integer collections. Parsing goes through
 * parseStirngParam, which the list and integer variants call, and getStringParam joins values back
 * the other way.
 */
package garneRio.EduYunClient.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyCollectionUtils {

    /**
     * Scratch list that parseParamToIntCollection refills on every call before converting its
     * tokens.
     */
    private static final List<String> TEMP_STRING_LIST = new ArrayList<>();

    public static void parseStirngParam(@NonNull Collection<String> collection, String params) {
        // The target is cleared even for empty input; empty tokens are dropped, so "a,,b," gives
        // [a, b].
        collection.clear();
        if (!TextUtils.isEmpty(params)) {
            for (String s : params.split(",")) {
                if (!TextUtils.isEmpty(s)) {
                    collection.add(s);
                }
            }
        }
    }

    @NonNull
    public static List<String> parseParamToList(String params) {
        List<String> result = new ArrayList<>();
        parseStirngParam(result, params);
        return result;
    }

    public static void parseParamToIntCollection(String params, @NonNull Collection<Integer> collection) {
        collection.clear();
        parseStirngParam(TEMP_STRING_LIST, params);
        for (String s : TEMP_STRING_LIST) {
            try {
                // Tokens that are not integers are logged and skipped, so "1,x,3" gives [1, 3];
                // values beyond int range are skipped the same way.
                collection.add(Integer.parseInt(s));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    public static List<Integer> parseParamToIntList(String params) {
        List<Integer> result = new ArrayList<>();
        parseParamToIntCollection(params, result);
        return result;
    }

    public static String getStringParam(Collection<String> collection) {
        // The collection must not be null, since size is called on it directly.
        if (collection.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : collection) {
                stringBuilder.append(s).append(',');
            }
            // Drops the trailing comma, so [a, b] gives "a,b".
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            return stringBuilder.toString();
        } else {
            return "";
        }
    }

}
