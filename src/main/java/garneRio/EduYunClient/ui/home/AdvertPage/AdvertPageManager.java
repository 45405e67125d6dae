/*
 * Keeps advert pages per school in a singleton that is serialized to a file in the advert cache
 * directory and restored from it on first access. updateData first publishes any list already
 * cached for the school, then sends a TCP request (main command 3, sub command 43). On a
 * successful reply it rebuilds that school's list from the JSON array, starts downloads for images
 * missing on disk, prunes the cache directory and writes the whole singleton back to disk.
 * Downloaded bitmaps are stored as PNG files named "AD_" plus the image file name without its
 * extension, and handler message 983047 is sent when cached data is published or an image finishes
 * loading. The pending-URL list mList stops the same download from being started twice.
 */
package garneRio.EduYunClient.ui.home.AdvertPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.handler.EduHandler;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 描述:广告页管理
 */

public class AdvertPageManager implements Serializable {
    /**
     * Fixed at 1; if it stops matching the saved advert.bat, reading fails in init, which sets
     * mInstance to null, so getInstance falls back to an empty instance.
     */
    private static final long serialVersionUID = 1L;

    private static AdvertPageManager mInstance;

    /**
     * Name of the serialized state file inside the advert cache directory; clearCache always keeps
     * this file.
     */
    private static final String ADVERT_INFO = "advert.bat";

    /**
     * Maps school id to its advert list; on a freshly constructed instance it stays null until
     * updateData stores a successful reply.
     */
    public Map<Integer, List<AdvertPage>> schoolAdvertPagr;

    /**
     * updateData points this at the list of the school last requested, either the cached one or
     * the freshly parsed one; it becomes null if that school has no cached entry.
     */
    public List<AdvertPage> advertPages;

    private AdvertPageManager() {

    }

    /**
     * If the state file is missing, mInstance is left unchanged; any read or cast failure sets it
     * to null. After loading, it drops entries with an empty pic for every school and starts
     * downloads for images whose local file is missing.
     */
    private static void init(Context context, final EduHandler handler) {
        File file = new File(LocalCacheUtil.getAdvertPath(context) + File.separator + ADVERT_INFO);
        if (file.exists() == false) {
            return;
        }
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            ObjectInputStream stream = new ObjectInputStream(fileInputStream);
            mInstance = (AdvertPageManager) stream.readObject();
            stream.close();
            // The restored list holds whatever was pending at save time, so it is replaced;
            // otherwise saveImage would treat those URLs as in flight and never download them.
            mInstance.mList = new ArrayList<String>();

            for (Integer key : mInstance.schoolAdvertPagr.keySet()) {
                List<AdvertPage> advertPages = mInstance.schoolAdvertPagr.get(key);
                for (int i = 0; advertPages != null && i < advertPages.size(); i++) {
                    if (TextUtils.isEmpty(advertPages.get(i).pic)) {
                        // Stepping back after a removal rechecks the element that shifted into
                        // this slot; with pics ["", "a"], removing index 0 moves "a" to 0, and i--
                        // then i++ examines it.
                        advertPages.remove(i);
                        i--;
                    } else if (advertPages.get(i).isLocalPathExists(context) == false) {
                        saveImage(context, i, advertPages.get(i).pic, handler);
                    }
                }
            }
        } catch (Exception e) {
            mInstance = null;
        }
    }

    /**
     * Builds the singleton lazily, first from the saved file and otherwise as an empty instance.
     * The handler only receives messages for downloads started while restoring.
     */
    public static AdvertPageManager getInstance(Context context, final EduHandler handler) {
        if (mInstance == null) {
            init(context, handler);
            if (mInstance == null) {
                mInstance = new AdvertPageManager();
            }
        }
        return mInstance;
    }

    /**
     * Deletes everything in the advert directory that no advert of any school references. A plain
     * file other than advert.bat survives only if it equals an existing local image path, and a
     * directory survives only if an existing local image path contains its path. It reads
     * mInstance rather than this.
     */
    public void clearCache(Context context) {
        File file = new File(LocalCacheUtil.getAdvertPath(context));
        if (file.exists() == false) {
            return;
        }
        // listFiles returns null when the path is not a readable directory, and the loop condition
        // stops at once in that case.
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i] != null) {
                if (files[i].isDirectory()) {
                    boolean keep = false;
                    for (Integer key : mInstance.schoolAdvertPagr.keySet()) {
                        List<AdvertPage> advertPages = mInstance.schoolAdvertPagr.get(key);
                        for (int j = 0; advertPages != null && j < advertPages.size(); j++) {
                            if (advertPages.get(j).isLocalPathExists(context) && advertPages.get(j).getLocalPath(context).contains(files[i].getPath())) {
                                keep = true;
                                // Leaves only the inner list loop; the outer key loop keeps
                                // running, which does not change the result because keep stays
                                // true.
                                break;
                            }
                        }
                    }
                    if (keep == false) {
                        LocalCacheUtil.deleteDir(files[i]);
                    }
                } else {
                    // The serialized state file starts as kept, whatever the adverts reference.
                    String path = LocalCacheUtil.getAdvertPath(context) + File.separator + ADVERT_INFO;
                    boolean keep = files[i].getPath().equals(path);
                    for (Integer key : mInstance.schoolAdvertPagr.keySet()) {
                        List<AdvertPage> advertPages = mInstance.schoolAdvertPagr.get(key);
                        for (int j = 0; advertPages != null && j < advertPages.size(); j++) {
                            if (advertPages.get(j).isLocalPathExists(context) && advertPages.get(j).getLocalPath(context).equals(files[i].getPath())) {
                                keep = true;
                                break;
                            }
                        }
                    }
                    if (keep == false) {
                        files[i].delete();
                    }
                }
            }
        }
    }

    /**
     * URLs whose download has started but not completed. Entries are removed only in
     * onLoadingComplete, so after a failed or cancelled load the URL stays listed and saveImage
     * skips it until init resets the list.
     */
    private List<String> mList = new ArrayList<String>();

    /**
     * Builds the request parameters (uid, school_id, support_not_info). A JSON error while
     * building them is only printed, and the request is still sent.
     */
    public static void updateData(final EduHandler handler, final Context context, final int schoolId) {
        JSONObject param = new JSONObject();
        try {
            param.put("uid", BaseData.getInstance(context).uid);
            param.put("school_id", schoolId);
            param.put("support_not_info", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses the cached list for this school and notifies the handler before any network reply
        // arrives.
        if (mInstance != null && mInstance.schoolAdvertPagr != null) {
            mInstance.advertPages = mInstance.schoolAdvertPagr.get(schoolId);
            if(handler != null){
                handler.sendEmptyMessage(983047);
            }
        }

        // The listener runs when the reply arrives. Null results and commands other than 3/43 are
        // ignored, and an unsuccessful result leaves cached data untouched.
        TcpClient client = new TcpClient(context.getApplicationContext(), 3, 43, param.toString(), new onTcpListener() {
            @Override
            public void onResult(Context mcontext, TcpResult result) {
                if (result == null) {
                    return;
                }
                switch (result.getMaincommond()) {
                    case 3:
                        switch (result.getSubcommond()) {
                            //获取广告页广告信息
                            case 43:
                                if (result.isSuccessed() == false) {
                                    break;
                                }
                                JSONArray array = null;
                                try {
                                    array = new JSONArray(result.getContent());
                                    // If the state file exists, this replaces mInstance with the
                                    // disk copy, or with null if reading fails; in that case a new
                                    // empty instance is created, discarding in-memory state that
                                    // was never saved.
                                    init(mcontext, handler);
                                    if (mInstance == null) {
                                        mInstance = new AdvertPageManager();
                                    }
                                    List<AdvertPage> list = new ArrayList<AdvertPage>();
                                    int length = array.length();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        AdvertPage advertPage = new AdvertPage();
                                        // Entries whose "pic" is absent or JSON null are skipped,
                                        // so every stored advert has a non-null pic. Other missing
                                        // fields become 0 through optInt and "" through optString.
                                        if (object.isNull("pic") == false) {
                                            advertPage.pic = object.optString("pic");
                                            if (object.isNull("website_url") == false) {
                                                advertPage.website_url = object.optString("website_url");
                                            }
                                            advertPage.module = object.optInt("module");
                                            advertPage.original_id = object.optInt("original_id");
                                            advertPage.school_id = object.optInt("school_id");
                                            advertPage.request = object.optString("request");
                                            advertPage.title = object.optString("title");
                                            list.add(advertPage);
                                        }
                                    }
                                    mInstance.advertPages = list;
                                    // Starts downloads only for images not already on disk;
                                    // saveImage does not use the index i that is passed.
                                    for (int i = 0; i < mInstance.advertPages.size(); i++) {
                                        if (mInstance.advertPages.get(i).isLocalPathExists(mcontext) == false) {
                                            saveImage(mcontext, i, mInstance.advertPages.get(i).pic, handler);
                                        }
                                    }

                                    if (mInstance.schoolAdvertPagr == null) {
                                        mInstance.schoolAdvertPagr = new HashMap<Integer, List<AdvertPage>>();
                                    }
                                    // Replaces any earlier list for this school id, then prunes
                                    // the cache and saves the state.
                                    mInstance.schoolAdvertPagr.put(schoolId, mInstance.advertPages);
                                    mInstance.setLocalAdverInfo(mcontext);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }

        });
        client.start();
    }

    /**
     * Prunes the cache first, then serializes mInstance (not necessarily this) over advert.bat,
     * creating missing parent directories. Errors are only printed.
     */
    private void setLocalAdverInfo(Context context) {
        try {
            clearCache(context);
            String filePath=LocalCacheUtil.getAdvertPath(context)+File.separator+ADVERT_INFO;
            File file=new File(filePath);
           if (file.exists()==false){
               file.getParentFile().mkdirs();
               file.createNewFile();
           }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(mInstance);
            objectOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the singleton if needed and returns at once when the URL is already pending.
     * Otherwise it starts an asynchronous ImageLoader load. On completion it clears the URL from
     * mList, writes the bitmap on a background thread and sends 983047, possibly before the file
     * write has finished.
     */
    public static void saveImage(final Context context, int index, final String imageUri, final EduHandler handler) {
        if (mInstance == null) {
            mInstance = new AdvertPageManager();
        }

        if (mInstance.mList == null) {
            mInstance.mList = new ArrayList<String>();
        }

        if (mInstance.mList.contains(imageUri)) {
            return;
        }

        mInstance.mList.add(imageUri);

        ImageLoader.getInstance().loadImage(imageUri, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Removes every occurrence of the URL, stepping back after each removal. The
                // listener's imageUri parameter shadows the method parameter and holds the URI the
                // loader reports.
                for (int i = 0; mInstance != null && mInstance.mList != null && i < mInstance.mList.size(); i++) {
                    if (mInstance.mList.get(i).equals(imageUri)) {
                        mInstance.mList.remove(i);
                        i--;
                    }
                }
                saveBitmap(context, loadedImage, imageUri);
                if(handler != null){
                    handler.sendEmptyMessage(983047);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Writes on a new thread, creating the advert directory if it is missing and deleting any
     * existing file first. It writes nothing when no local path can be derived from the URL.
     */
    private static void saveBitmap(final Context context, final Bitmap bm, final String imageUri) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String path = LocalCacheUtil.getAdvertPath(context) + File.separator;
                // Uses the same naming rule as isLocalPathExists, so a URL ending in
                // "/img/banner.jpg" is written to <advert dir>/AD_banner; a URL ending in "/"
                // gives null.
                final String picPath = AdvertPage.getLocalPath(context, imageUri);
                if (TextUtils.isEmpty(picPath)) {
                    return;
                }
                try {
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File f = new File(picPath);
                    if (f.exists()) {
                        f.delete();
                    }
                    FileOutputStream out = new FileOutputStream(f);
                    bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Serialized together with the school map, so changing its fields or serialVersionUID makes
     * earlier saved state unreadable.
     */
    public static class AdvertPage implements Serializable {
        private static final long serialVersionUID = 1L;
        //图片地址
        public String pic;
        //跳转网址
        public String website_url;
        //模块id
        public int module;
        //模块项目id
        public int original_id;
        //学校id
        public int school_id;
        //回调地址
        public String request;
        //描述
        public String title;

        /**
         * Takes the text after the last "/" and removes the extension from the last "." unless
         * that dot is the first character, then prefixes "AD_". For example, ".../b.c.png" gives
         * AD_b.c and ".../.hidden" keeps ".hidden". It returns null when pic is empty, has no "/",
         * or ends with "/". Two URLs with the same file name share one path.
         */
        public String getLocalPath(Context context) {
            if (StringFormatUtil.isStringEmpty(pic)) {
                return null;
            }
            int index = pic.lastIndexOf("/");
            if (index >= 0) {
                String picName = pic.substring(index + 1);
                if (TextUtils.isEmpty(picName) == false) {
                    int i = picName.lastIndexOf(".");
                    if (i > 0) {
                        picName = picName.substring(0, i);
                    }
                    return LocalCacheUtil.getAdvertPath(context) + File.separator + "AD_" + picName;
                }
            }
            return null;
        }

        /**
         * Same derivation for a bare URL; saveBitmap uses it so the written file matches what
         * isLocalPathExists checks.
         */
        public static String getLocalPath(Context context, String imageUri) {
            if (StringFormatUtil.isStringEmpty(imageUri)) {
                return null;
            }
            int index = imageUri.lastIndexOf("/");
            if (index >= 0) {
                String picName = imageUri.substring(index + 1);
                if (TextUtils.isEmpty(picName) == false) {
                    int i = picName.lastIndexOf(".");
                    if (i > 0) {
                        picName = picName.substring(0, i);
                    }
                    return LocalCacheUtil.getAdvertPath(context) + File.separator + "AD_" + picName;
                }
            }
            return null;
        }

        /**
         * True only when a path can be derived and a file or directory exists there.
         */
        public boolean isLocalPathExists(Context context) {
            String path = getLocalPath(context);
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            return new File(path).exists();
        }
    }
}
