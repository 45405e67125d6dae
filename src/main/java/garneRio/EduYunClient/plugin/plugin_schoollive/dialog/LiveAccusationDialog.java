/*
 * Lets the user report someone in a live room. doAccusation records the target; on first use it
 * loads the report types through AccusationType with this object as the listener, and after that
 * it shows the dialog again. onAccusationType builds a bottom operate dialog from the type names.
 * Picking an entry sends the ACCUSATION TCP request with the target, type and live id, then shows
 * the server's verdict as a host message.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.accusation.AccusationType;
import garneRio.EduYunClient.support.dialog.Loading;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;

public class LiveAccusationDialog implements OperateDialog.OnOperateListener, AccusationType.onAccusationTypeListener {
    private long uid;
    private int is_anchor;
    private int live_id;
    private Activity mActivity;
    private Loading.LoadUtil mLoading;
    private OperateDialog mDialog;
    private List<AccusationType> mTypeList;

    public LiveAccusationDialog(Activity activity, Loading.LoadUtil load, int live_id) {
        mActivity = activity;
        mLoading = load;
        this.live_id = live_id;
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * The target is stored before the dialog shows, so a reused dialog always reports the latest
     * target.
     */
    public void doAccusation(int is_anchor, long uid) {
        this.is_anchor = is_anchor;
        this.uid = uid;
        // The dialog exists only after the types arrive; if loading fails, mDialog stays null and
        // the next call tries again.
        if (mDialog == null) {
            AccusationType.getAccusationTypes(mActivity, this, mLoading);
        } else {
            mDialog.show(mActivity);
        }
    }

    @Override
    public void OnClick(int index) {
        // Out-of-range or negative indexes, or a missing type list, are ignored.
        if (mTypeList != null && index >= 0 && index < mTypeList.size()) {
            accusation(mTypeList.get(index));
        }
    }

    private void accusation(AccusationType type) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("is_anchor", is_anchor);
            jo.put("uid", uid);
            jo.put("type_id", type.type_id);
            jo.put("live_id", live_id);
            // The loader is tagged with the same task id that the callback checks before it
            // dismisses the loader.
            if (mLoading != null)
                mLoading.showLoad(1044992);
            HostImpl.getHostInterface(mActivity).startTcp(mActivity, 27, Sub_SchoolLive.ACCUSATION, jo.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The loader is dismissed only if it still shows this request's task.
                    if (mLoading != null && mLoading.getloadingTaskId() == 1044992)
                        mLoading.dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jo = new JSONObject(result.getContent());
                            // A "res" of 1 means success; any other value shows the server's
                            // reason, or the default failure text when the reason is empty or
                            // absent.
                            if (jo.optInt("res", 0) == 1) {
                                HostImpl.getHostInterface(mActivity).showMessage("举报成功");
                            } else {
                                String reason = null;
                                if (!jo.isNull("reason")) {
                                    reason = jo.optString("reason");
                                }
                                if (TextUtils.isEmpty(reason)) {
                                    reason = "举报失败";
                                }
                                HostImpl.getHostInterface(mActivity).showMessage(reason);
                            }
                        } catch (JSONException e) {
                            // A reply that cannot be parsed is only logged, so the user sees no
                            // message.
                            e.printStackTrace();
                        }
                    } else {
                        // On a transport failure the result content is shown.
                        HostImpl.getHostInterface(mActivity).showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccusationType(List<AccusationType> list, String info) {
        if (list != null) {
            int size = list.size();
            String[] items = new String[size];
            for (int i = 0; i < size; i++) {
                // Item i holds the name of mTypeList entry i; OnClick depends on this index match.
                items[i] = list.get(i).name;
            }
            mTypeList = list;
            // The dialog is built once from the names, and its clicks come back to OnClick.
            mDialog = HostImpl.getHostInterface(mActivity).getBottomOperateDialog(mActivity, "请选择举报类型",items,true);
            mDialog.setOnClickListener(this);
            mDialog.show(mActivity);
        } else {
            // On failure the info text from AccusationType is shown and no dialog is created.
            HostImpl.getHostInterface(mActivity).showMessage(info);
        }
    }
}
