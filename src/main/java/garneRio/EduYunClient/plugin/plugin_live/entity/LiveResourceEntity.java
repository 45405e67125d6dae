/*
 * Fetches the live-class grade and subject catalogues for the current user over the app's TCP
 * channel and hands them to a caller-supplied listener. getLiveResource builds a request holding
 * the stored uid and sends it as command 25/4. The anonymous onTcpListener then parses the reply
 * into entity lists and passes them to CallBackListener.callBack. The listener is invoked only
 * when a reply arrives with matching commands, reports success and parses without a JSONException;
 * otherwise the caller hears nothing.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;
import garneRio.EduYunClient.support.db.dbdata.live.phase.PhaseEntity;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.impl.HostImpl;

public class LiveResourceEntity {
    /**
     * Receives the parsed lists; either argument is null, not an empty list, when the reply lacks
     * that array or the array has no entries.
     */
    public interface CallBackListener{
        void callBack(List<GradeEntity> grades, List<SubjectEntity> subjects);
    }

    /**
     * The context must be an Activity, since it is cast for startTcp; any other Context throws
     * ClassCastException before the request is sent. The result arrives asynchronously through the
     * listener, not as a return value.
     */
    public static void getLiveResource(Context context, final CallBackListener listener){
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(context).uid);
            HostImpl.getHostInterface(context).startTcp((Activity) context, 25, 4, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if(result == null) return;
                    // Ignores replies for other commands so that only the 25/4 answer is parsed.
                    if(result.getMaincommond() == 25 && result.getSubcommond() == 4) {
                        if(result.isSuccessed()) {
                            try {
                                JSONObject json = new JSONObject(result.getContent());
                                JSONArray gradeList = json.optJSONArray("grade_list");
                                JSONArray phaseArray = json.optJSONArray("phase_list");
                                JSONArray modeArray = json.optJSONArray("fun_list");
                                JSONArray subjectArray = json.optJSONArray("subject_list");

                                List<PhaseEntity> phseList = null;
                                List<GradeEntity> gradelist = null;
                                List<SubjectEntity> subjectList = null;
                                // The list is created only for a non-empty array, so the loop
                                // below never adds to a null list: for an absent or empty array
                                // its body does not run.
                                if(gradeList != null && gradeList.length() > 0){//年级
                                    gradelist = new ArrayList<>();
                                }
                                for(int i = 0; gradeList != null && i < gradeList.length(); i++){
                                    // Each element must be a JSON object; any other type makes
                                    // this cast throw ClassCastException, which the JSONException
                                    // handler does not catch. Missing fields fall back to opt
                                    // defaults, so {"name":"A","id":3} gives grade_id 3 and
                                    // phase_id 0.
                                    JSONObject object = (JSONObject) gradeList.get(i);
                                    GradeEntity entity = new GradeEntity();
                                    entity.name = object.optString("name");
                                    entity.grade_id = object.optInt("id");
                                    entity.phase_id = object.optInt("phase_id");
                                    gradelist.add(entity);
                                }
                                if(phaseArray != null && phaseArray.length() > 0){//学段
                                    phseList = new ArrayList<>();
                                }
                                for(int i = 0; phaseArray != null && i < phaseArray.length(); i++){
                                    JSONObject object = (JSONObject) phaseArray.get(i);
                                    PhaseEntity entity = new PhaseEntity();
                                    entity.name = object.optString("name");
                                    entity.phase_id = object.optInt("id");
                                    phseList.add(entity);
                                }

                                if(subjectArray != null && subjectArray.length() > 0){//科目
                                    subjectList = new ArrayList<>();
                                }
                                for(int i = 0; subjectArray != null && i < subjectArray.length(); i++){
                                    JSONObject object = (JSONObject) subjectArray.get(i);
                                    SubjectEntity entity = new SubjectEntity();
                                    entity.name = object.optString("name");
                                    entity.subject_id = object.optInt("id");
                                    // phase_ids is kept as the raw string from the reply, not
                                    // split into separate ids.
                                    entity.phase_ids = object.optString("phase_ids");
                                    subjectList.add(entity);
                                }

                                if(listener != null)
                                    listener.callBack(gradelist, subjectList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
