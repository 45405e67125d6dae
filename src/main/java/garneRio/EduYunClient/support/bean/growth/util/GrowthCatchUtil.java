/*
 * Keeps a per-user file cache of growth entries and merges entries still being sent into lists
 * fetched from the network. getInstance holds one instance for the current BaseData uid and
 * rebuilds it when the uid changes, so all files live under a directory derived from that uid. The
 * main list, per-person lists, a range file and one file per client_sign of a pending entry are
 * each stored as whole-file JSON through saveFile and readFile. Content writes are queued on the
 * single-thread executor and run in submission order. Reads, and the deletions in catchSomeoneList
 * and getSendList, run at once on the caller's thread, so a read may see a file before a queued
 * write has run. mixLocalData, addLocalData and sortGrowthDatas work only on the lists passed in.
 */
package garneRio.EduYunClient.support.bean.growth.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.util.HostInterfaceImpl;

public class GrowthCatchUtil {
    /**
     * One worker means queued cache tasks never overlap, and a task that reads then rewrites a
     * file, as UpdateGrowthState does, sees the result of every task queued before it.
     */
    public static final ExecutorService GROWTH_CACHE_THREAD = Executors.newSingleThreadExecutor();//单线程串行读写缓存文件
    public static final int GROWTH_PAGE_SIZE = 10; //用于记录分页大小
    private static final String GROWTH_CATCH_DIR = "growth";
    /**
     * Replaced rather than cleared on an account switch; tasks already queued by an older instance
     * still use that instance's directory.
     */
    private static GrowthCatchUtil mInstance;

    private String mDir;
    private final String GROWTH_CATCH_FIEL;
    private final String GROWTH_SEND_CATCH_DIR;
    private final String GROWTH_CATCH_RANGE;//记录可视范围
    private final String GROWTH_SOMEONE_DIR;//记录某人的成长日志

    private long uid;

    GrowthCatchUtil(Context c, long uid){
        this.uid = uid;
        HostInterfaceImpl hostInterface = HostImpl.getHostInterface(c);
        // The folder name is hostInterface.MD5 applied to "growth" plus the uid, giving each
        // account its own folder under the local path; the file and folder names below are built
        // the same way from fixed strings.
        mDir = FilePathUtil.getLocalPath(c) + File.separator + hostInterface.MD5(GROWTH_CATCH_DIR + uid) + File.separator;
        GROWTH_CATCH_FIEL = hostInterface.MD5("growth_list");
        GROWTH_SEND_CATCH_DIR = hostInterface.MD5("growth_send_list");
        GROWTH_CATCH_RANGE = hostInterface.MD5("growth_range");
        GROWTH_SOMEONE_DIR = hostInterface.MD5("growth_someone");
    }

    public static GrowthCatchUtil getInstance(Context c){
        long uid = BaseData.getInstance(c).uid;
        // The uid is compared on every call, so an account change picks the new directory on the
        // next access.
        if (mInstance == null || mInstance.uid != uid){
            mInstance = new GrowthCatchUtil(c,uid);
        }
        return mInstance;
    }

    /**获取缓存文件*/
    private File getCatchFile(){
        return new File(mDir+GROWTH_CATCH_FIEL);
    }

    /**获取发送缓存文件*/
    private File getSendFile(int client_sign){
        // Each pending entry has its own file named by its client_sign, so a later save with the
        // same sign replaces the earlier one.
        return new File(mDir+GROWTH_SEND_CATCH_DIR + File.separator + client_sign);
    }
    /**获取发送缓存目录*/
    private File getSendDir(){
        return new File(mDir+GROWTH_SEND_CATCH_DIR);
    }
    /**获取范围缓存文件*/
    public static File getRangeFile(Context c){
        return getInstance(c)._getRangeFile();
    }
    private File _getRangeFile(){
        return new File(mDir+GROWTH_CATCH_RANGE);
    }

    /**获取某人成长日志列表的缓存文件*/
    private File getSomeoneFile(long someoneId){
        return new File(mDir+GROWTH_SOMEONE_DIR + File.separator + someoneId);
    }

    /**
     * 更新某人成长日志列表的缓存，在线程池中写入本地文件
     */
    public void catchSomeoneList(final long someoneId, final List<GrowthData> list){
        final File file = getSomeoneFile(someoneId);
        // An empty or null list deletes the file at once on the calling thread instead of on the
        // executor, so a later read gets null.
        if (list == null || list.isEmpty()){
            if (file.exists()){
                file.delete();
            }
            return;
        }
        GROWTH_CACHE_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = new JSONArray();
                    for (GrowthData g : list){
                        // Only entries with a positive id are stored; local entries, which
                        // mixLocalData identifies by a negative id, are left out.
                        if (g.id > 0){
                            array.put(g.toJSON());
                        }
                    }
                    saveFile(file, array.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取某人的成长日志列表的缓存
     */
    public List<GrowthData> getSomeoneCatchList(long someoneId){
        // Returns null for a missing file, empty content, an empty array or any read or parse
        // error, never an empty list.
        File file = getSomeoneFile(someoneId);
        if (!file.exists()){
            return null;
        }
        try {
            String content = readFile(file);
            if (!TextUtils.isEmpty(content)){
                JSONArray array = new JSONArray(content);
                int size = array.length();
                if (size > 0){
                    List<GrowthData> list = new ArrayList<>();
                    for (int i=0;i<size;i++){
                        list.add(new GrowthData(array.getJSONObject(i)));
                    }
                    return list;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 更新发送中的成长日志缓存
     */
    public static void UpdateGrowth_p(Context c,GrowthData_p _g){
        if (_g == null){
            return;
        }
        getInstance(c)._updateGrowth_p(_g);
    }
    private void _updateGrowth_p(@NonNull final GrowthData_p _g){
        GROWTH_CACHE_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                File file = getSendFile(_g.client_sign);
                try {
                    saveFile(file, _g.toJSON().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除发送中的成长日志缓存
     */
    public static void deleteGrowth_p(Context c,GrowthData_p _g){
        if (_g == null){
            return;
        }
        getInstance(c)._deleteGrowth_p(_g);
    }
    private void _deleteGrowth_p(@NonNull final GrowthData_p _g){
        GROWTH_CACHE_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // Queued behind any pending write of the same entry, so the final version is what
                // gets removed.
                File file = getSendFile(_g.client_sign);
                if (file.exists()){
                    file.delete();
                }
            }
        });
    }

    /**
     * Read synchronously; a write queued just before may not have run yet, in which case older
     * content or null comes back.
     */
    public GrowthData_p getGrowthData_p(int client_sign) {
        File file = getSendFile(client_sign);
        if (file.exists()){
            try {
                String content = readFile(file);
                if (!TextUtils.isEmpty(content)){
                    return new GrowthData_p(new JSONObject(content));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 更新指定日志
     */
    public void UpdateGrowthState(final int client_sign, final int state){
        GROWTH_CACHE_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // Reading and rewriting inside one task keeps the state change ordered after
                // earlier queued writes of the same file; a missing or empty file is left as it
                // is.
                File file = getSendFile(client_sign);
                if (file.exists()){
                    try {
                        String content = readFile(file);
                        if (!TextUtils.isEmpty(content)){
                            GrowthData_p _g = new GrowthData_p(new JSONObject(content));
                            _g.state = state;
                            saveFile(file,_g.toJSON().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 获取发送中列表的缓存
     * @return      返回前删除发送成功的列表文件
     */
    public List<GrowthData_p> getSendList(){
        File dir = getSendDir();
        if (dir.exists()){
            File[] files = dir.listFiles();
            if (files != null && files.length>0){
                List<GrowthData_p> sendList = new ArrayList<>();
                GrowthData_p _g;
                for (File f:files){
                    if (f.isFile()){
                        _g = null;
                        try {
                            String content = readFile(f);
                            if (TextUtils.isEmpty(content)){
                                //删除空缓存文件
                                f.delete();
                            }else{
                                _g = new GrowthData_p(new JSONObject(content));
                                // Files with state 6 and empty files are deleted while listing, so
                                // each call also prunes the directory; a file that fails to parse
                                // is skipped but kept.
                                if (_g.state == 6){//删除发送成功的缓存
                                    f.delete();
                                    _g = null;
                                }
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if (_g != null){
                            sendList.add(_g);
                        }
                    }
                }
                // An empty list comes back when every file was pruned or skipped; null only when
                // the directory is missing or has no entries.
                return sendList;
            }
        }
        return null;
    }

    public void CatchList(final List<GrowthData> list){
        GROWTH_CACHE_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                File file = getCatchFile();
                // The null check runs on the executor, so here an empty list deletes the file in
                // queue order behind earlier writes.
                if (list == null || list.isEmpty()){
                    if (file.exists()){
                        file.delete();
                    }
                    return;
                }
                try {
                    JSONArray array = new JSONArray();
                    for (GrowthData g : list){
                        array.put(g.toJSON());
                    }
                    saveFile(file, array.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    public List<GrowthData> getCatchList(){
        File file = getCatchFile();
        if (file.exists()){
            try {
                String content = readFile(file);
                if (!TextUtils.isEmpty(content)){
                    JSONArray array = new JSONArray(content);
                    int size = array.length();
                    if (size > 0){
                        List<GrowthData> list = new ArrayList<>();
                        for (int i=0;i<size;i++){
                            list.add(new GrowthData(array.getJSONObject(i)));
                        }
                        return list;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    public int getNewestId(){
        File file = getCatchFile();
        if (file.exists()){
            try {
                String content = readFile(file);
                if (!TextUtils.isEmpty(content)){
                    JSONArray array = new JSONArray(content);
                    if (array.length()>0){
                        // The first stored entry is taken as newest, which matches the order
                        // sortGrowthDatas produces; 0 means there is no usable cache.
                        return new GrowthData(array.getJSONObject(0)).id;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return 0;
    }

    private static void saveFile(File file, String content) throws IOException{
        // An existing file is deleted and a new one gets its parent folders; either way
        // FileOutputStream then creates the file and the content replaces it whole.
        if (file.exists()){
            file.delete();
        }else{
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(file);
        // getBytes here and baos.toString in readFile both use the platform default charset, so
        // stored text reads back the same on one device.
        fos.write(content.getBytes());
        fos.flush();
        fos.close();
    }

    public static String readFile(File file) throws IOException{
        FileInputStream fis = new FileInputStream(file);
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // read returns -1 at end of file and never 0 with a 1024-byte buffer, so the loop stops
        // exactly at the end.
        while ((len = fis.read(buffer))>0){
            baos.write(buffer,0,len);
        }
        baos.close();
        fis.close();
        return baos.toString();
    }

    /**
     * 从网络第一页返回的数据判断是混合列表，需要注意发送成功的
     * @param growthList       网络第一页获取的数据列表
     * @param sendList      发送缓存列表
     * @param isSort       是否进行重新排序
     * @param client_signs  临时成长日志的签名列表用于控制重复（在外部清空备用）
     */
    public static void mixLocalData(List<GrowthData> growthList, List<GrowthData_p> sendList, boolean isSort, HashSet<Integer> client_signs) {
        // client_signs carries the signs already merged across calls; a null set, a null list, or
        // an empty or null send list leaves growthList untouched.
        if (sendList == null || sendList.isEmpty() || growthList == null || client_signs == null){
            return;
        }
        //将缓存中未保存在集合中的数据添加到列表中（isAdded，标记是否是有新数据添加）
        boolean isAdded = false;
        for (GrowthData_p _g:sendList){
            // Entries in state 6 or 7 are not added, and a sign already in the set is skipped so
            // repeated calls do not add an entry twice.
            if (_g.state != 7 && _g.state != 6 &&
                    !client_signs.contains(_g.client_sign)){
                client_signs.add(_g.client_sign);
                growthList.add(_g.growthData);
                isAdded = true;
            }
        }

        GrowthData g;
        boolean isHave;
        //查找是否有临时日志发布失败了，则删除
        for (int i=0;i<growthList.size();i++){
            g = growthList.get(i);
            // A negative id marks a local entry, kept only while some send cache item has a
            // client_sign equal to it, whatever that item's state. With a send list holding only
            // sign -7, an entry with id -3 is removed and -3 is dropped from client_signs.
            if (g.id < 0){
                isHave = false;
                Iterator<GrowthData_p> it = sendList.iterator();
                while (it.hasNext()){
                    if (it.next().client_sign == g.id){
                        isHave = true;
                        break;
                    }
                }
                if (!isHave){//删除取消的或发送失败的日志
                    client_signs.remove(g.id);
                    growthList.remove(i);
                    // Stepping back after removal keeps the element that slid into slot i from
                    // being skipped.
                    i--;
                }
            }
        }

        // Appended entries sit at the end, so any addition forces a re-sort.
        if (isSort || isAdded){//重新排序
            sortGrowthDatas(growthList);
        }

    }

    /**
     * 添加发送中的缓存数据到列表
     * @param growthList           添加目标列表
     * @param sendList      接收缓存列表
     * @return              是否进行过插入操作
     */
    public static boolean addLocalData(List<GrowthData> growthList, List<GrowthData_p> sendList) {
        if (sendList == null || sendList.isEmpty()){
            return false;
        }
        if (growthList == null){
            return false;
        }
        // Unlike mixLocalData there is no client_sign check, so two calls with the same send list
        // add its entries twice.
        for (GrowthData_p _g:sendList){
            if (_g.state != 7 && _g.state != 6){
                growthList.add(_g.growthData);
            }
        }
        //重新排序
        sortGrowthDatas(growthList);
        // True whenever both lists were usable, even if every entry was in state 6 or 7 and
        // nothing was added.
        return true;
    }

    /**
     * 按创建时间倒序排序
     */
    public static void sortGrowthDatas(List<GrowthData> growthList) {
        if (growthList == null || growthList.size()<2){
            return;
        }
        Collections.sort(growthList, new Comparator<GrowthData>() {
            @Override
            public int compare(GrowthData o1, GrowthData o2) {
                // Larger create_time sorts first, putting the newest at index 0; Collections.sort
                // is stable, so equal times keep their earlier order.
                if (o1.create_time<o2.create_time){
                    return 1;
                }else if (o1.create_time>o2.create_time){
                    return -1;
                }
                return 0;
            }
        });
    }
}
