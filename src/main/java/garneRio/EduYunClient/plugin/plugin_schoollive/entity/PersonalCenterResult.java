/*
 * Fetches the personal-center figures: fan and follow counts, number of recordings, anchor room
 * id, application status, monthly gain, mall address and protocol address. getPersonalCenter sends
 * an empty JSON body with PERSONAL_CENTER. It stores the parsed result in the host through
 * setSchoolLivePersonal instead of passing it to the listener. The listener only learns that the
 * call finished and gets an error text, so the figures must be read back from the host afterwards.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;

public class PersonalCenterResult {
    public int fans_count;
    public int concern_count;
    //我点播的数量
    public int audio_count;
    //我的直播房间id
    public int anchor_room_id;
    //申请状态
    public int apply_status;
    //当月获收益
    public int my_gain;
    //商城地址
    public String mall_web;
    //申请协议地址
    public String protocol;

    /**
     * Private, so instances come only from getPersonalCenter. A null object leaves the numbers at
     * 0 and the two address strings null, as does a key holding JSON null.
     */
    private PersonalCenterResult(JSONObject jo) {
        if(jo == null){
            return;
        }
        fans_count = jo.optInt("fans_count");
        concern_count = jo.optInt("concern_count");
        audio_count = jo.optInt("audio_count");
        anchor_room_id = jo.optInt("anchor_room_id");
        apply_status = jo.optInt("apply_status");
        my_gain = jo.optInt("my_gain");
        if (!jo.isNull("mall_web")) {
            mall_web = jo.optString("mall_web");
        }
        if (!jo.isNull("protocol")) {
            protocol = jo.optString("protocol");
        }
    }
    /**
     * 获取个人中心的数据
     */
    public static void getPersonalCenter(final Activity activity,final onRequestListener listener) {
        // Unlike the other requests here, there is no early return for a null listener. The
        // request is always sent and a successful result is always stored, while the listener is
        // checked separately in each branch.
        HostImpl.getHostInterface(activity).startTcp(activity, 27, Sub_SchoolLive.PERSONAL_CENTER, new JSONObject().toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    try {
                        PersonalCenterResult result1 = new PersonalCenterResult(new JSONObject(result.getContent()));
                        //保存当期用户个人信息 资料
                        HostImpl.getHostInterface(context).setSchoolLivePersonal(result1);
                        if(listener != null){
                            // The first argument is true in every branch, including failures, so
                            // success has to be recognised by a null second argument. A parse
                            // failure passes "json", and a transport failure passes the server
                            // content.
                            listener.onResult(true,null);
                        }
                    } catch (JSONException e) {
                        if(listener != null){
                            listener.onResult(true,"json");
                        }
                    }
                } else {
                    if(listener != null){
                        listener.onResult(true,result.getContent());
                    }
                }
            }
        });
    }
}
