/*
 * Fetches leave states over TCP and writes them into a list the caller passes in, with no
 * callback. The request body holds only what UserDateBean.updateSchoolId puts in it from the
 * current identity. The list is changed in place after the reply arrives, so the caller must read
 * it later, not right after this call returns.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.util.ListUtil;

public class TeacherLeaveStateEntity {

    public static void getTeacherLeaveState(Context context, List<SDEnum> sdEnums) {
        JSONObject object = new JSONObject();
        UserDateBean.updateSchoolId(object, BaseData.getInstance(context).getIdentity());
        TcpClient tcpClient = new TcpClient(context, 4, 31, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    try {
                        // The list is cleared before the reply is parsed, so a reply that cannot
                        // be parsed leaves it empty; a failed call leaves it untouched.
                        if (!ListUtil.isEmpty(sdEnums)) {
                            sdEnums.clear();
                        }
                        JSONObject json = new JSONObject(result.getContent());
                        JSONArray array = json.optJSONArray("list");
                        if (array != null) {
                            JSONObject js;
                            for (int i = 0, size = array.length(); i < size; i++) {
                                js = array.optJSONObject(i);
                                // Each array entry becomes one SDEnum, appended in reply order.
                                SDEnum sdEnum = new SDEnum(js);
                                sdEnums.add(sdEnum);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        tcpClient.start();
    }
}
