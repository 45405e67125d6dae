/*
 * Looks up a device by imei over the host's TCP channel and delivers the parsed product
 * description on the main thread. getDeviceInfo_ and getDeviceInfo send the same request, built
 * from the imei and the current user's uid. They differ only in the shape of their callback and in
 * how they report an empty imei. When the reply has res equal to 1, the private JSON constructor
 * parses its scan_terminal_result object and builds the ProductDesc list. DeviceInfo and
 * ProductDesc are Parcelable, so a result can be passed between Android components.
 */
package garneRio.EduYunClient.support.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

public class DeviceInfo implements Parcelable {
    /**
     * In both lookups this is set from the TCP result's getExtend() value, not from the JSON body.
     */
    public String imei;
    public String product_name;//产品名称
    public String product_id;//产品编号
    public String product_num;//产品型号名
    public String product_factory;//产品厂家
    public int isbind;                    //是否被绑定，等于1表示有人绑定,0表示没人绑定
    public int product_type_id;    //设备类型主编号
    public String product_img;//设备图片名
    /**
     * Null when the reply has no product_desc array or an empty one; otherwise it holds only the
     * entries whose key and value are both non-empty.
     */
    public List<ProductDesc> product_desc;

    /**
     * Strings stay null when their keys are absent or JSON null, and the ints default to 0.
     */
    private DeviceInfo(String imei, JSONObject object) {
        this.imei = imei;
        if (!object.isNull("product_name")) {
            product_name = object.optString("product_name");
        }
        if (!object.isNull("product_id")) {
            product_id = object.optString("product_id");
        }
        if (!object.isNull("product_num")) {
            product_num = object.optString("product_num");
        }
        if (!object.isNull("product_factory")) {
            product_factory = object.optString("product_factory");
        }
        isbind = object.optInt("isbind");
        product_type_id = object.optInt("product_type_id");
        if (!object.isNull("product_img")) {
            product_img = object.optString("product_img");
        }
        JSONArray productDescList = object.optJSONArray("product_desc");
        if (productDescList != null) {
            int length = productDescList.length();
            if (length > 0) {
                product_desc = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    // optJSONObject returns null for an element that is not an object, and the
                    // ProductDesc constructor then throws. In both lookups that exception is
                    // caught and reported as "decode json error".
                    ProductDesc desc = new ProductDesc(productDescList.optJSONObject(i));
                    // Pairs missing either part are skipped, so the list can end up shorter than
                    // the array, or empty but not null.
                    if (!TextUtils.isEmpty(desc.key) && !TextUtils.isEmpty(desc.value)) {
                        product_desc.add(desc);
                    }
                }
            }
        }
    }

    /**
     * Returns without any callback when listener is null or imei is empty. Otherwise the listener
     * gets success=false on transport, JSON-building or parse failures, and success=true with a
     * null info and a reason when the server answers but res is not 1.
     */
    public static void getDeviceInfo_(final Context context, final String imei, final onDeviceInfoListener_ listener) {
        if (listener == null || TextUtils.isEmpty(imei)) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("imei", imei);
            json.put("uid", BaseData.getInstance(context).uid);
            // The JSON text is the payload and imei is passed as the fifth argument. In the reply,
            // result.getExtend() is what becomes the DeviceInfo's imei.
            HostImpl.getHostInterface(context).startTcp(7, 70, json.toString(), imei, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            if (object.optInt("res") == 1) {
                                // getJSONObject throws when scan_terminal_result is missing, which
                                // sends control to the decode-error branch.
                                JSONObject resDevice = object.getJSONObject("scan_terminal_result");
                                onDeviceResult(true, new DeviceInfo(result.getExtend().toString(), resDevice), null, listener);
                            } else {
                                onDeviceResult(true, null, "无法识别的设备", listener);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onDeviceResult(false, null, "decode json error", listener);
                        }
                    } else {
                        // On a transport failure the result's content is passed on as the reason.
                        onDeviceResult(false, null, result.getContent(), listener);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onDeviceResult(false, null, "json error", listener);
        }
    }

    /**
     * product_desc has no initializer, so it is always null at this point and a fresh list is
     * made. readTypedList then fills that list, so product_desc is never null after unparcelling.
     */
    private DeviceInfo(Parcel parcel) {
        imei = parcel.readString();
        product_name = parcel.readString();
        product_id = parcel.readString();
        product_num = parcel.readString();
        product_factory = parcel.readString();
        isbind = parcel.readInt();
        product_type_id = parcel.readInt();
        product_img = parcel.readString();
        if (product_desc == null) {
            product_desc = new ArrayList<>();
        }
        parcel.readTypedList(product_desc, ProductDesc.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imei);
        dest.writeString(product_name);
        dest.writeString(product_id);
        dest.writeString(product_num);
        dest.writeString(product_factory);
        dest.writeInt(isbind);
        dest.writeInt(product_type_id);
        dest.writeString(product_img);
        // writeTypedList accepts a null list. Combined with readTypedList in the Parcel
        // constructor, a null product_desc comes back as an empty list.
        dest.writeTypedList(product_desc);
    }

    public static final Parcelable.Creator<DeviceInfo> CREATOR
            = new Parcelable.Creator<DeviceInfo>() {
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    /**
     * Posts to the main looper, so the listener runs on the UI thread whichever thread delivers
     * the TCP result. The delivery is asynchronous even on the error path taken inside the outer
     * catch. listener must be non-null, which the public caller checks first.
     */
    private static void onDeviceResult(final boolean success, final DeviceInfo info,
                                       final String reason, final onDeviceInfoListener_ listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDeviceInfo(success, info, reason);
            }
        });
    }

    /**
     * One key/value line of a product description. Its JSON constructor is private, so only
     * DeviceInfo's parsing creates instances from JSON, and that constructor needs a non-null
     * object.
     */
    public static class ProductDesc implements Parcelable {
        public String key;//产品描述名
        public String value;//产品描述值

        private ProductDesc(JSONObject object) {
            if (!object.isNull("key")) {
                key = object.optString("key");
            }
            if (!object.isNull("value")) {
                value = object.optString("value");
            }
        }

        ProductDesc(Parcel parcel) {
            key = parcel.readString();
            value = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(value);
        }

        public static final Parcelable.Creator<ProductDesc> CREATOR
                = new Parcelable.Creator<ProductDesc>() {
            public ProductDesc createFromParcel(Parcel in) {
                return new ProductDesc(in);
            }

            public ProductDesc[] newArray(int size) {
                return new ProductDesc[size];
            }
        };
    }

    public interface onDeviceInfoListener_ {
        void onDeviceInfo(boolean success, DeviceInfo info, String reason);
    }

    /**
     * Unlike getDeviceInfo_, an empty imei still reaches the listener, with a null info and the
     * reason "imei null". A null info always marks a failure and reason describes it; on success
     * reason is null.
     */
    public static void getDeviceInfo(final Context context, final String imei, final onDeviceInfoListener listener) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(imei)) {
            getResult(null, "imei null", listener);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("imei", imei);
            json.put("uid", BaseData.getInstance(context).uid);
            HostImpl.getHostInterface(context).startTcp(7, 70, json.toString(), imei, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            if (object.optInt("res") == 1) {
                                JSONObject resDevice = object.getJSONObject("scan_terminal_result");
                                getResult(new DeviceInfo(result.getExtend().toString(), resDevice), null, listener);
                            } else {
                                // The server answered but did not recognise the device. This
                                // method reports that as a failure, while getDeviceInfo_ reports
                                // it with success=true.
                                getResult(null, "no this device", listener);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            getResult(null, "decode json error", listener);
                        }
                    } else {
                        getResult(null, result.getContent(), listener);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            getResult(null, "json error", listener);
        }
    }

    /**
     * Uses the same main-thread hand-off as onDeviceResult, but for the two-argument listener.
     */
    private static void getResult(final DeviceInfo info, final String reason, final onDeviceInfoListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.result(info, reason);
            }
        });
    }

    public interface onDeviceInfoListener {
        void result(DeviceInfo info, String reason);
    }
}
