/*
 * Holds a device's ring mode (none, bell, vibrate, or the value 3) as a Parcelable so it can be
 * passed between components, and fetches the current mode over TCP. getModel sends the imei, reads
 * "pattern" from the reply and defaults to MODEL_NONE when the key is missing. The result is then
 * posted to the main thread. Unlike the guardian and whitelist loaders, success checks no "res"
 * field; any reply that parses as a JSON object counts.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 模式
 */

public class ModelData_watch_C implements Parcelable {
    //模式 0:无，1：响铃，2：震动
    public final static int MODEL_NONE = 0;
    public final static int MODEL_BELL = 1;
    public final static int MODEL_VIBRA = 2;
    public final static int MODEL_TWO = 3;

    public int model = MODEL_NONE;

    public ModelData_watch_C() {
    }

    public ModelData_watch_C(int model) {
        this.model = model;
    }

    /**
     * createFromParcel reads exactly the one int that writeToParcel writes, so any field added
     * later must be written and read in the same order.
     */
    public static final Creator<ModelData_watch_C> CREATOR = new Creator<ModelData_watch_C>() {
        @Override
        public ModelData_watch_C createFromParcel(Parcel in) {
            ModelData_watch_C model = new ModelData_watch_C();
            model.model = in.readInt();
            return model;
        }

        @Override
        public ModelData_watch_C[] newArray(int size) {
            return new ModelData_watch_C[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(model);
    }

    public interface ModelListener{
        void result(ModelData_watch_C model, String reason);
    }

    public static void getModel(Context context, String imei, final ModelListener listener){
        // Returning early here matters because result calls the listener without a null check.
        if(listener == null){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei",imei);
            HostImpl.getHostInterface(context).startTcp(7, 68, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if(tcpResult.isSuccessed()){
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(tcpResult.getContent());
                        }catch (Exception e){
                        }
                        if(jsonObject == null){
                            result(null, "数据解析失败", listener);
                        }else{
                            // For example {"pattern":2} yields MODEL_VIBRA, and {} yields
                            // MODEL_NONE.
                            result(new ModelData_watch_C(jsonObject.optInt("pattern",0)), null, listener);
                        }
                    }else{
                        result(null, tcpResult.getContent(), listener);
                    }
                }
            });
        }catch (Exception e){
            // Covers put or startTcp throwing before any request is sent; the listener still gets
            // a failure reason.
            e.printStackTrace();
            result(null, "json异常", listener);
        }
    }

    private static void result(final ModelData_watch_C model, final String reason, final ModelListener listener){
        //切换到主线程，返回结果，在主线程中更新界面
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {listener.result(model,reason);
            }
        });
    }
}
