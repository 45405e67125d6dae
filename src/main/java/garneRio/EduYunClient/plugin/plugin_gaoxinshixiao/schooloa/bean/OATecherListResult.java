/*
 * Parses a server reply holding a result code, a reason text and a list of teacher entries, and
 * fetches such a list over a TCP request. getOATecherListResult builds a JSON request from the
 * current user's uid, school, user type and class plus a search key, and sends it with TcpClient.
 * The reply comes back in onResult. A reply with res above zero becomes an OATecherListResult,
 * which goes to the listener with the raw content; otherwise the listener gets null and an error
 * text. Each OATecher derives an upper-cased pinyin string, used for ordering, and a leading
 * letter, used for grouping.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.PinYinUtil;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;

public class OATecherListResult implements Serializable {
    /**
     * Read with optLong, so a missing key gives 0. The fetch path only builds this object when res
     * is above zero.
     */
    public long res;
    public String reason;
    public List<OATecher> list=new ArrayList<>();

    public OATecherListResult(JSONObject result) {
        res=result.optLong("res");
        reason=result.optString("reason");
        // optJSONArray gives null when "list" is absent or not an array, and the list then stays
        // empty.
        JSONArray array=result.optJSONArray("list");
        if(array!=null){
            int count=array.length();
            JSONObject object;
            OATecher techer;
            for (int i = 0; i < count; i++) {
                object=array.optJSONObject(i);
                techer=new OATecher(object);
                list.add(techer);
            }
        }

    }

    public static void getOATecherListResult(Context context, String key, final OnResultListener<OATecherListResult> onResultListener){
        JSONObject object=new JSONObject();
        try {
            object.put("uid",BaseData.getInstance(context).uid);
            object.put("school_id",BaseData.getInstance(context).getIdentity().school_id);
            object.put("user_type",BaseData.getInstance(context).getIdentity().user_type);
            object.put("class_id",BaseData.getInstance(context).getIdentity().class_id);
            object.put("key",key);
            // The JSON text of the request is the payload. The reply is handled in the listener
            // below, and the request only goes out when start() is called.
            TcpClient client=new TcpClient(context, 4, 57, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()){
                        try {
                            JSONObject object1=new JSONObject(result.getContent());
                            // A res of zero or below counts as failure. The listener then gets a
                            // null result and the server's reason text in place of the content.
                            if (object1.optInt("res")>0){
                                OATecherListResult result1=new OATecherListResult(object1);
                                onResultListener.onResult(result1,result.getContent());
                            }else{
                                onResultListener.onResult(null,object1.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }else{
                        // On transport failure, the listener gets a null result and whatever
                        // content the TcpResult carries.
                        onResultListener.onResult(null,result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * This is a non-static inner class, so every OATecher is created with, and refers to, an
     * enclosing OATecherListResult.
     */
    public class OATecher implements Serializable,Comparable{

        public long uid;
        public String name;
        public String pinyin;
        public char[] headChar;
        /**
         * Selection flag for list UIs. It starts false and is only changed through setChecked or
         * direct field access.
         */
        public boolean isChecked=false;
        public OATecher(JSONObject object){
            uid=object.optLong("uid");
            name=object.optString("name");
            // Upper-casing the pinyin makes compareTo ignore letter case when sorting.
            pinyin=PinYinUtil.getPinYin(name).toUpperCase();
            PinYinUtil.getPinYinFirstLetter(name);
            // Upper-cased so getFirst can bucket by 'A'..'Z'; an empty name leaves this array
            // empty, which getFirst groups under '#'.
            headChar=PinYinUtil.getPinYinFirstLetter(name).toUpperCase().toCharArray();
        }

        public boolean getChecked(){
            return isChecked;
        }
        public void setChecked(boolean isChecked){
            this.isChecked=isChecked;
        }
        public String getPinyin() {
            return pinyin;
        }

        // 获取汉字的首字母
        public char getFirst() {
            // For example, headChar {'Z','S'} gives 'Z'. A leading digit, a lowercase letter or an
            // empty array gives '#'.
            if (headChar.length == 0 || headChar[0] < 'A' || headChar[0] > 'Z') {
                return '#';
            } else {
                return headChar[0];
            }
        }

        @Override
        public int compareTo(@NonNull Object o) {
            // Ordering is plain String order of the upper-cased pinyin. The raw Comparable cast
            // throws ClassCastException if the argument is not an OATecher.
            return getPinyin().compareTo(((OATecher) o).getPinyin());
        }
    }
}
