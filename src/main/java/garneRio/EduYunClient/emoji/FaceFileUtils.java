/*
 * Reads the "emoji" asset as UTF-8 text and returns its lines in order, one face definition per
 * line, for FaceConversionUtil to parse.
 */
package garneRio.EduYunClient.emoji;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FaceFileUtils {
    public static List<String> getEmojiFile(Context context) {
        try {
            List<String> list = new ArrayList<>();
            InputStream in = context.getResources().getAssets().open("emoji");
            BufferedReader br = new BufferedReader(new InputStreamReader(in,
                    "UTF-8"));
            String str = null;
            while ((str = br.readLine()) != null) {
                list.add(str);
            }
            return list;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Callers get null, not an empty list, when the asset cannot be read.
        return null;
    }
}
