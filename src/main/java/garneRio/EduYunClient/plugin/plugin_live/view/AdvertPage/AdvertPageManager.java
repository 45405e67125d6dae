/*
 * Keeps one process-wide store of banner adverts per school. The store is saved with Java
 * serialization to advert.bat in the live-advert cache directory, and each advert's picture is
 * cached beside it as a PNG. getInstance loads that file lazily through init. updateData first
 * publishes the cached list for a school, then asks the server over TCP (command 25/63) for fresh
 * entries, fetches missing pictures through saveImage and saveBitmap, prunes stale files and
 * rewrites the store. All methods share the static mInstance, and init may replace it with a
 * freshly deserialized copy.
 */
package garneRio.EduYunClient.plugin.plugin_live.view.AdvertPage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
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
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * Serializable so the whole instance, including the school map, the current list and the in-flight
 * URI list, can be written to advert.bat and read back. If serialVersionUID changes, existing
 * files fail to load and init falls back to an empty manager.
 */
public class AdvertPageManager implements Serializable {
    private static final long serialVersionUID = 1L;
    private static AdvertPageManager mInstance;

    /**
     * Instances are created only through deserialization or by getInstance, updateData and
     * saveImage when mInstance is still null.
     */
    private AdvertPageManager(){

    }
    /**
     * Replaces mInstance with the copy stored in advert.bat. If the file is absent, mInstance is
     * left untouched. If reading or casting fails, mInstance becomes null so callers build an
     * empty one.
     */
    private static void init(final Context activity, final Handler eduHandler){
        File file= new File(LocalCacheUtil.getLiveAdvertPath(activity)+File.separator+ ADVERT_INFO);
        if (!file.exists()){
            return;
        }
        try {
            FileInputStream fis=new FileInputStream(file);
            ObjectInputStream ois=new ObjectInputStream(fis);
            mInstance=(AdvertPageManager) ois.readObject();
            ois.close();
            // The deserialized in-flight URI list is discarded, so downloads recorded before the
            // store was written do not block new saveImage calls.
            mInstance.mList=new ArrayList<>();
            // A stored manager without a school map throws here and is treated like an unreadable
            // file.
            for (Integer key :mInstance.schoolAdvertPagr.keySet()){
                List<AdvertPageManager.AdvertEntity>page = mInstance.schoolAdvertPagr.get(key);
                // Entries without a picture URL are removed in place; i steps back after each
                // removal so the entry shifted into slot i is still checked.
                for(int i=0;page!=null && i<page.size();i++){
                    if(TextUtils.isEmpty(page.get(i).show_pic)){
                        page.remove(i);i--;
                    }else if(!page.get(i).isLocalPathExists(activity)){
                        // Pictures whose AD_ cache file is gone are fetched again; the download
                        // runs asynchronously and posts to eduHandler when it completes.
                        saveImage(activity,i,page.get(i).show_pic,eduHandler);
                    }
                }
            }
        } catch (Exception e) {
            mInstance=null;
        }
    }
    public static final int MSG_FOR_GET_LIVE_ADVERT_PAGE=18808839;
    /**
     * Never returns null. advertPages holds whatever list was last stored, or null for a new
     * manager, until updateData changes it.
     */
    public static AdvertPageManager getInstance(Context activity, final Handler eduHandler) {
        if(mInstance==null) {
            init(activity, eduHandler);
            if (mInstance==null)
                mInstance = new AdvertPageManager();
        }
        return mInstance;
    }
    /**
     * Deletes what no stored entry refers to. advert.bat is always kept. A plain file survives
     * only if it equals some entry's AD_ path, and a subdirectory survives only if some entry's
     * path contains the directory path. It reads the static mInstance rather than this.
     */
    public void clearCache(Context context){
        File file=new File(LocalCacheUtil.getLiveAdvertPath(context));
        if(file.exists()){
            File []files = file.listFiles();
            for (int i=0;files!=null && i<files.length;i++){
                File fChild = files[i];
                if(fChild!=null){
                    if(fChild.isDirectory()){
                        //判断该文件夹是否在缓存中
                        boolean cache = false;
                        Set<Integer> keysAdvert = mInstance.schoolAdvertPagr.keySet();
                        for(Integer uid : keysAdvert){
                            List<AdvertEntity> entiys = mInstance.schoolAdvertPagr.get(uid);
                            for (int j=0;entiys!=null && j<entiys.size();j++){
                                // The break ends only the scan of the current school's list; the
                                // outer loop over schools keeps running.
                                if(entiys.get(j).isLocalPathExists(context) && entiys.get(j).getLocalPath(context).contains(fChild.getPath())){
                                    cache = true;
                                    break;
                                }
                            }
                        }
                        if(!cache){
                            //如果缓存中没有，删除该文件夹
                            LocalCacheUtil.deleteDir(fChild);
                        }
                    } else {
                        boolean cache=false;
                        //判断是否为广告信息文件
                        cache = fChild.getPath().equals(LocalCacheUtil.getLiveAdvertPath(context)+File.separator+ ADVERT_INFO);
                        Set<Integer> keysAdvert = mInstance.schoolAdvertPagr.keySet();
                        for(Integer uid : keysAdvert){
                            List<AdvertEntity> entiys = mInstance.schoolAdvertPagr.get(uid);
                            for (int j=0;entiys!=null && j<entiys.size();j++){
                                if(entiys.get(j).isLocalPathExists(context) && entiys.get(j).getLocalPath(context).equals(fChild.getPath())){
                                    cache=true;
                                    break;
                                }
                            }
                        }
                        //如果缓存中不包含，则删除该文件
                        if(!cache){
                            fChild.delete();
                        }
                    }
                }
            }

        }
    }

    /**
     * activity must be an Activity, since it is cast for the TCP call. Cached adverts for
     * school_uid are shown first, and the server reply is merged later in the onTcpListener
     * callback.
     */
    public static void updateData(final Handler eduHandler, final Context activity, final int course_type, final int school_uid){
        JSONObject json=new JSONObject();
        try{
            json.put("course_type",course_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(mInstance!=null) {
            Map<Integer, List<AdvertEntity>> schoolAdvertPagr = mInstance.schoolAdvertPagr;
            if(schoolAdvertPagr!=null) {
                // Becomes null when this school has no stored list; the handler is still notified
                // so views fall back to their default image.
                mInstance.advertPages = schoolAdvertPagr.get(school_uid);
                if (eduHandler != null) {
                    eduHandler.sendEmptyMessage(MSG_FOR_GET_LIVE_ADVERT_PAGE);
                }
            }
        }
        HostImpl.getHostInterface(activity).startTcp((Activity) activity, 25, 63, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // Replies to other commands and unsuccessful replies are ignored, leaving the
                // cached list in place.
                if(result==null) return;
                if(result.getMaincommond()==25 && result.getSubcommond()==63) {
                    if(result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            // A reply without a "list" array leaves ja null; the loop below then
                            // throws, the exception is caught, and the previous data stays.
                            JSONArray ja = jsonObject.optJSONArray("list");
                            // When advert.bat exists, the store is reloaded before merging, so
                            // mInstance may become a new object here and other schools' lists come
                            // from the file.
                            init(context, eduHandler);
                            if (mInstance == null)
                                mInstance = new AdvertPageManager();

                            List<AdvertEntity> dataAdveEntities = new ArrayList<>();
                            for (int i = 0, j = ja.length(); i < j; i++) {
                                JSONObject item = ja.getJSONObject(i);
                                AdvertEntity entity = new AdvertEntity();
                                // Items without show_pic are skipped, so the resulting list can be
                                // shorter than the server array and its positions need not match
                                // it.
                                if(item.isNull("show_pic")){
                                    continue;
                                }
                                entity.show_pic=item.optString("show_pic");
                                if(!item.isNull("url "))
                                    entity.url =item.optString("url ");
                                entity.teacher_id=item.optInt("teacher_id");
                                entity.teacher_uid=item.optLong("teacher_uid");
                                entity.course_type=item.optInt("course_type");
                                entity.course_id=item.optInt("course_id");
                                entity.show_pic=item.optString("show_pic");
                                entity.url =item.optString("url");
                                entity.url_type=item.optInt("url_type");
                                entity.title =item.optString("title");
                                dataAdveEntities.add(entity);
                            }
                            // The new list replaces the current one even when it is empty.
                            mInstance.advertPages = dataAdveEntities;
                            for (int i = 0; i < mInstance.advertPages.size(); i++) {
                                if (!mInstance.advertPages.get(i).isLocalPathExists(context)) {
                                    // Only pictures without a cache file are fetched; the
                                    // destination is derived from the URL alone.
                                    saveImage(context, i, mInstance.advertPages.get(i).show_pic, eduHandler);
                                }
                            }
                            if(mInstance.schoolAdvertPagr==null)
                                mInstance.schoolAdvertPagr = new HashMap<>();
                            mInstance.schoolAdvertPagr.put(school_uid,mInstance.advertPages);
                            // Saving first prunes cache files that no school's list references,
                            // then rewrites advert.bat with the whole manager.
                            mInstance.setLocalAdverInfo(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
    /**
     * Runs clearCache before writing, so the picture files of adverts dropped from every list are
     * removed. Any failure is only printed.
     */
    private void setLocalAdverInfo(Context activity){
        try {
            clearCache(activity);
            File temfile= new File(LocalCacheUtil.getLiveAdvertPath(activity)+File.separator+ ADVERT_INFO);
            if(!temfile.exists()){
                // Creates the cache directory on the first save.
                temfile.getParentFile().mkdirs();
                temfile.createNewFile();
            }
            FileOutputStream fos=new FileOutputStream(temfile);
            ObjectOutputStream oos=new ObjectOutputStream(fos);
            oos.writeObject(mInstance);
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The store file's name inside the live-advert directory; clearCache spares it by comparing
     * full paths.
     */
    private static final String ADVERT_INFO="advert.bat";
    /**
     * URIs whose download has started but not completed. The list is serialized with the manager,
     * but init resets it on load.
     */
    private List<String>mList=new ArrayList<>();
    /**
     * Starts at most one download per URI at a time: a URI already in mList returns at once. A URI
     * whose load fails or is cancelled stays in mList, so later calls for it return early until
     * init replaces the list.
     */
    public static void saveImage(final Context context, final int index, final String imageUri, final Handler eduHandler){
        if(mInstance==null)mInstance=new AdvertPageManager();
        if(mInstance.mList==null)mInstance.mList=new ArrayList<>();
        if(mInstance.mList.contains(imageUri)) return;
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
                // Removes every copy of the URI, stepping i back after each removal, so a later
                // saveImage call for it can start a new download.
                for(int i=0;mInstance!=null && mInstance.mList!=null && i<mInstance.mList.size();i++){
                    if(mInstance.mList.get(i).equals(imageUri)) {
                        mInstance.mList.remove(i);
                        i--;
                    }
                }
                saveBitmap(context, loadedImage, imageUri);
                // Tells views that a picture arrived, so they can rebuild their pages from cached
                // files.
                if(eduHandler!=null)
                    eduHandler.sendEmptyMessage(MSG_FOR_GET_LIVE_ADVERT_PAGE);
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }
    /**
     * On a new thread, writes the bitmap as PNG to the AD_ path derived from the URI, replacing
     * any older file. A URI from which no path can be derived produces no file, and IO errors are
     * only printed.
     */
    private static void saveBitmap(final Context context, final Bitmap bm, final String imageUri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String dirPath = LocalCacheUtil.getLiveAdvertPath(context) + File.separator;
                    String picPath = AdvertEntity.getLocalPath(context, imageUri);
                    if (TextUtils.isEmpty(picPath))
                        return;
                    File dirFile = new File(dirPath);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    File myCaptureFile = new File(picPath);
                    if (myCaptureFile.exists()) {
                        myCaptureFile.delete();
                    }
                    FileOutputStream fos = new FileOutputStream(myCaptureFile);
                    // PNG is lossless, so the quality value has no effect; the cache file carries
                    // no extension.
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The list currently offered to views; updateData swaps it per school.
     */
    public List<AdvertEntity> advertPages;
    /**
     * Adverts keyed by school uid; this map is what persists between runs and what clearCache
     * checks files against.
     */
    public Map<Integer, List<AdvertEntity>> schoolAdvertPagr;

    /**
     * One banner advert as received from the server: url_type picks in-app navigation or an
     * external link, and course_type chooses the in-app target.
     */
    public static class AdvertEntity implements Serializable{
        private static final long serialVersionUID = 1L;
        public String show_pic;
        public String url;
        public int teacher_id;
        public long teacher_uid;
        public int course_type;
        public int course_id;
        public int url_type;//url_type - 1 是网页；0是本地
        public String title;

        /**
         * 本地缓存图片路径：文件名去掉扩展名，加前缀 AD_
         */
        public String getLocalPath(Context context){
            // Example: show_pic a/b/banner.jpg gives <advert dir>/AD_banner. A URL with no '/' or
            // ending in '/' gives null, and a name like .jpg keeps its dot because the test needs
            // i>0. Two URLs ending in the same file name share one cache file.
            if(StringFormatUtil.isStringEmpty(show_pic)) return null;
            int length = show_pic.lastIndexOf("/");
            if(length<0) return null;
            String pictureName = show_pic.substring(length+1);
            if(TextUtils.isEmpty(pictureName)) return null;
            int i = pictureName.lastIndexOf(".");
            if(i>0)
                pictureName = pictureName.substring(0,i);
            return LocalCacheUtil.getLiveAdvertPath(context)+File.separator+"AD_"+pictureName;
        }
        /**
         * Same derivation as the instance method, for callers that have only the URL, such as
         * saveBitmap.
         */
        public static String getLocalPath(Context context,String show_pic){
            if(StringFormatUtil.isStringEmpty(show_pic)) return null;
            int length = show_pic.lastIndexOf("/");
            if(length<0) return null;
            String pictureName = show_pic.substring(length+1);
            if(TextUtils.isEmpty(pictureName)) return null;
            int i = pictureName.lastIndexOf(".");
            if(i>0)
                pictureName = pictureName.substring(0,i);
            return LocalCacheUtil.getLiveAdvertPath(context)+File.separator+"AD_"+pictureName;
        }
        /**
         * Returns false whenever no path can be derived, so such entries always count as not
         * cached.
         */
        public boolean isLocalPathExists(Context context){
            String path=getLocalPath(context);
            if(TextUtils.isEmpty(path))
                return false;
            File file=new File(path);
            return file.exists();
        }
    }
}
