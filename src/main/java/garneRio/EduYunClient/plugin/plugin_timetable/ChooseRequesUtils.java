/*
 * Fetches, over the app's TCP client, the children and choose-course modules for a given identity
 * and reports them through onRequestChildrenListener. requestChildren builds a JSON body from the
 * identity's uid, school, user type and class, starts the request, and on reply parses two arrays
 * into model lists. Once a reply arrives, the listener gets either both lists with a null error or
 * null lists with an error string.
 */
package garneRio.EduYunClient.plugin.plugin_timetable;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.ChooseCourseOnlineModel;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.MoveChild;

public class ChooseRequesUtils {

    public static void requestChildren(final Activity mactivity, final IdentityBean identityBean, final onRequestChildrenListener onRequestChildrenListener) {
        // With no listener the results would have nowhere to go, so no request is sent at all.
        if(onRequestChildrenListener == null){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", identityBean.uid);
            jsonObject.put("school_id", identityBean.school_id);
            jsonObject.put("user_type", identityBean.user_type);
            jsonObject.put("class_id", identityBean.class_id);
            // Results arrive later through onResult rather than as a return value, and nothing is
            // sent until client.start() below.
            TcpClient client = new TcpClient(mactivity, 29, Sub_Evaluation.SUB_CHOOSE_COURSE_ONLINE, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        JSONObject resultObj = null;
                        try {
                            resultObj = new JSONObject(result.getContent());
                            List<MoveChild> childList = new ArrayList<>();
                            // A missing "childe_list" or "mod_list" array leaves that list empty
                            // rather than null, so the success path always passes two non-null
                            // lists.
                            JSONArray childe_list = resultObj.optJSONArray("childe_list");
                            if (childe_list != null) {
                                for (int i = 0, size = childe_list.length(); i < size; ++i) {
                                    JSONObject child = childe_list.optJSONObject(i);
                                    childList.add(new MoveChild(child));
                                }
                            }
                            List<ChooseCourseOnlineModel> mList = new ArrayList<>();
                            JSONArray mod_list = resultObj.optJSONArray("mod_list");
                            if (mod_list != null) {
                                for (int i = 0, size = mod_list.length(); i < size; ++i) {
                                    JSONObject mod = mod_list.optJSONObject(i);
                                    mList.add(new ChooseCourseOnlineModel(mod));
                                }
                            }
                            onRequestChildrenListener.onRequestChildren(childList, mList,null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unparseable reply content reports the fixed error "json" with both
                            // lists null.
                            onRequestChildrenListener.onRequestChildren(null, null,"json");
                        }
                    } else {
                        // On a failed request the reply content itself becomes the error text.
                        onRequestChildrenListener.onRequestChildren(null, null,result.getContent());
                    }
                }
            });
            client.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback contract: error is null exactly when both lists are supplied.
     */
    public interface onRequestChildrenListener {
        void onRequestChildren(List<MoveChild> childList, List<ChooseCourseOnlineModel> mList,String error);
    }
}
