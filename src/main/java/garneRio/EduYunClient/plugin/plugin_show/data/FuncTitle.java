/*
 * Models one function title (an id, a name and r/g/b values) and caches a list of them as a JSON
 * array in a file under the app's files directory. getFuncTitles runs on the
 * ShowDBImpl.SHOW_DB_THREAD executor. It first reads the cached file and, if that yields titles,
 * posts them to the main thread; it then always calls requestFuncTitles to fetch a fresh list over
 * the host's TCP channel. A successful reply is written back to the cache and then parsed and
 * posted. On both paths the main-thread callback sets ShowDBImpl.NEWEST_FUNC_ID and
 * ShowUtil.ATTENTION_FUNC_ID before the listener is called.
 */
package garneRio.EduYunClient.plugin.plugin_show.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.impl.HostImpl;

public class FuncTitle {
    /**
     * Appended to Context.getFilesDir(), so the cache sits in the app's private storage.
     */
    private static final String FUNC_FILE_PATH = "/func/functitle";
    public int func_id;
    public String func_name;
    public int r;
    public int g;
    public int b;

    public FuncTitle() {
    }

    /**
     * A null object leaves every field at its default of 0 or null, and missing numeric keys
     * become 0 through optInt.
     */
    public FuncTitle(JSONObject o) {
        if (o == null)
            return;
        func_id = o.optInt("func_id");
        // The isNull guard keeps func_name null for a missing key or a JSON null, instead of
        // letting optString turn JSON null into the text "null".
        if (!o.isNull("func_name")) {
            func_name = o.optString("func_name");
        }
        r = o.optInt("r");
        g = o.optInt("g");
        b = o.optInt("b");
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof FuncTitle)) {
            return false;
        }
        FuncTitle title = (FuncTitle) o;
        // A title with an empty or null name equals nothing, not even itself; otherwise both the
        // id and the name must match.
        return !TextUtils.isEmpty(func_name) && func_id == title.func_id && func_name.equals(title.func_name);
    }

    /**
     * Reads the whole file in 1 KB chunks and parses it as a JSON array. Returns null when the
     * file is absent, when reading or parsing throws, or when the array is empty.
     */
    private static List<FuncTitle> getDate(Context context) {
        File file = new File(getFuncFile(context));
        if (file.exists()) {
            try {
                FileInputStream in = new FileInputStream(file);
                byte bs[] = new byte[1024];
                int len;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                while ((len = in.read(bs)) > 0) {
                    stream.write(bs, 0, len);
                }
                stream.close();
                in.close();
                return getlist(new JSONArray(stream.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null for a null or empty array, so callers treat "no titles" and "no data" alike.
     * Elements that are not objects still produce a title with default fields.
     */
    private static List<FuncTitle> getlist(JSONArray jsonArray) {
        if (jsonArray == null)
            return null;
        int len = jsonArray.length();
        if (len <= 0)
            return null;
        List<FuncTitle> funcTitles = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            funcTitles.add(new FuncTitle(object));
        }
        return funcTitles;
    }

    /**
     * A null or empty string leaves the existing cache untouched. An existing file is deleted
     * first; otherwise the parent directories and the file are created before writing. The bytes
     * use the platform default charset, the same one stream.toString() uses when getDate reads
     * them back.
     */
    private static void saveDate(Context context, String s) {
        if (TextUtils.isEmpty(s))
            return;
        try {
            File file = new File(getFuncFile(context));
            if (file.exists()) {
                file.delete();
            } else {
                File parent = file.getParentFile();
                parent.mkdirs();
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            out.write(s.getBytes());
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String getFuncFile(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(context.getFilesDir());
        builder.append(FUNC_FILE_PATH);
        return builder.toString();
    }

    /***
     * 获取功能标签
     */
    public static void getFuncTitles(final Context context, final onFuncTitlesListener listener) {
        // Only the application context is captured, so the background task does not keep the
        // caller's context, such as an Activity.
        final Context mContext = context.getApplicationContext();
        ShowDBImpl.SHOW_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                final List<FuncTitle> list = getDate(mContext);
                // Cached titles reach the listener through onFuncList on the main thread. With no
                // cache file or an empty list, nothing is posted.
                if (listener != null && list != null && list.size() > 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for (FuncTitle func : list) {
                                // getlist can create titles with no name; those are skipped here
                                // before the string switch.
                                if (func.func_name == null)
                                    continue;
                                // A title whose name matches one of the two literals sets the
                                // matching static id, so these ids reflect the last list
                                // delivered.
                                switch (func.func_name) {
                                    case "最新":
                                        ShowDBImpl.NEWEST_FUNC_ID = func.func_id;
                                        break;
                                    case "关注":
                                        ShowUtil.ATTENTION_FUNC_ID = func.func_id;
                                        break;
                                }
                            }
                            listener.onFuncList(list);
                        }
                    });
                }
                // Runs after the cache branch on the same background thread, so any cached list is
                // queued on the main thread before the request starts, and onFuncResult comes
                // after onFuncList.
                requestFuncTitles(mContext, listener);
            }
        });
    }


    /***
     * 请求新功能标签
     */
    public static void requestFuncTitles(final Context context, final onFuncTitlesListener listener) {
        try {
            JSONObject o = new JSONObject();
            // The request body carries only the current user's uid from BaseData.
            o.put("uid", BaseData.getInstance(context).uid);
            HostImpl.getHostInterface(context).startTcp(24, 1, o.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context context, TcpResult result) {
                    // A failed result is dropped: neither listener method is called and the cache
                    // stays as it was.
                    if (result.isSuccessed()) {
                        final String content = result.getContent();
                        ShowDBImpl.SHOW_DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject o = new JSONObject(content);
                                    JSONArray jsonArray = o.optJSONArray("list");
                                    if (jsonArray != null) {
                                        // The raw list is cached before parsing, so even an empty
                                        // array replaces the old cache; getlist then returns null
                                        // and no callback fires.
                                        saveDate(context, jsonArray.toString());
                                        final List<FuncTitle> list = getlist(jsonArray);
                                        if (listener != null && list != null && list.size() > 0) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    for (FuncTitle func : list) {
                                                        if (func.func_name == null)
                                                            continue;
                                                        switch (func.func_name) {
                                                            case "最新":
                                                                ShowDBImpl.NEWEST_FUNC_ID = func.func_id;
                                                                break;
                                                            case "关注":
                                                                ShowUtil.ATTENTION_FUNC_ID = func.func_id;
                                                                break;
                                                        }
                                                    }
                                                    // Network titles go out through onFuncResult, after
                                                    // the same static-id update as the cache path.
                                                    listener.onFuncResult(list);
                                                }
                                            });
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface onFuncTitlesListener {
        /***
         * 网络请求结果
         */
        void onFuncResult(List<FuncTitle> titles);

        /***
         * 本地文件缓存数据
         */
        void onFuncList(List<FuncTitle> titles);
    }
}
