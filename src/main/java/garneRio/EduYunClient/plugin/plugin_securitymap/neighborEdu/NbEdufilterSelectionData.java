/*
 * Fetches the filter options for the neighbourhood-education screen by sending two TCP requests
 * with an empty JSON body: main command 7 with sub-commands 93 and 94. Each callback parses its
 * reply into the three lists that the getters expose. The callbacks share `resCount`, and the
 * listener gets success only when both replies have been handled. A failed reply is reported to
 * the listener right away with the server content. Call `requestGetfilterSelectionData` with an
 * Activity as context, and read the lists only after a success callback.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.util.HostInterfaceImpl;

/**
 * 邻里教育数据请求
 */
public class NbEdufilterSelectionData {
    /**
     * Rows from the sub-command 93 reply, each with id, type, par_id and name; null until that
     * reply first arrives.
     */
    private List<TypeEnum> T_List;
    /**
     * Categories (type and name) taken from the "C_List" array of the sub-command 94 reply.
     */
    private List<Category> C_List;
    /**
     * Items (type, name and enum_value) taken from the "I_List" array of the same sub-command 94
     * reply.
     */
    private List<Item> I_List;

    /**
     * All three getters return the live lists, which the callbacks clear and refill on every
     * request, so their contents change when a new request completes.
     */
    public List<TypeEnum> getT_List() {
        return T_List;
    }

    public List<Category> getC_List() {
        return C_List;
    }

    public List<Item> getI_List() {
        return I_List;
    }

    /**
     * 请求服务器、获取过滤的类别、子项目、类别项目
     *
     * @param context  上下文
     * @param listener 回调
     */
    public void requestGetfilterSelectionData(final Context context, final OnfilterDataResultListener listener) {
        // Resets the shared counter so that only this call's two replies count toward the success
        // callback.
        resCount = 0;
        JSONObject object = new JSONObject();

        HostInterfaceImpl host = HostImpl.getHostInterface(context);
        // The cast means a non-Activity context throws ClassCastException here, before either
        // request is sent.
        host.startTcp((Activity) context, 7, 93, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // A null result is dropped without a callback, so this reply never counts toward
                // the two needed.
                if (result == null) {
                    return;
                }
                if (result.isSuccessed()) {
                    // A successful reply with a different command pair is ignored and not counted.
                    if (result.getMaincommond() == 7 && result.getSubcommond() == 93) {
                        try {
                            // The list is reused and cleared, so a repeated request replaces the
                            // rows instead of appending to them.
                            if (T_List == null) {
                                T_List = new ArrayList<TypeEnum>();
                            } else {
                                T_List.clear();
                            }
                            // The content is expected to be a JSON array of objects, where a
                            // missing key gives 0 for ints and an empty string for name.
                            JSONArray array = new JSONArray(result.getContent());
                            int len = array.length();
                            JSONObject o;
                            TypeEnum t;
                            for (int i = 0; i < len; i++) {
                                t = new TypeEnum();
                                o = array.getJSONObject(i);
                                t.id = o.optInt("id");
                                t.type = o.optInt("type");
                                t.par_id = o.optInt("par_id");
                                t.name = o.optString("name");
                                T_List.add(t);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Either callback may finish second: if 94 arrives first, the count goes
                        // 0→1, then 93 makes it 2 and fires success.
                        resCount++;
                        if (resCount == 2) {
                            listener.onResult(true, null);
                        }
                    }
                } else {
                    // A failure is reported at once, and the other request can still complete and
                    // bump the counter afterward.
                    if (listener != null) {
                        listener.onResult(false, result.getContent());
                    }
                }
            }
        });

        HostImpl.getHostInterface(context).startTcp((Activity) context, 7, 94, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result == null) {
                    return;
                }
                if (result.isSuccessed()) {
                    if (result.getMaincommond() == 7 && result.getSubcommond() == 94) {
                        try {
                            if (C_List == null) {
                                C_List = new ArrayList<Category>();
                            } else {
                                C_List.clear();
                            }
                            // Both lists are cleared before parsing, so one sub-command 94 reply
                            // replaces categories and items together.
                            if (I_List == null) {
                                I_List = new ArrayList<Item>();
                            } else {
                                I_List.clear();
                            }
                            // The content is expected to be a JSON object holding the "C_List" and
                            // "I_List" arrays.
                            JSONObject o = new JSONObject(result.getContent());
                            // optJSONArray returns null when the key is missing; a missing array
                            // is read as empty.
                            JSONArray cArray = o.optJSONArray("C_List");
                            JSONArray iArray = o.optJSONArray("I_List");
                            int cLen = cArray == null ? 0 : cArray.length();
                            Category category;
                            for (int i = 0; i < cLen; i++) {
                                category = new Category();
                                o = cArray.getJSONObject(i);
                                category.type = o.optInt("type");
                                category.name = o.optString("name");
                                C_List.add(category);
                            }

                            int iLen = iArray == null ? 0 : iArray.length();
                            Item item;
                            for (int i = 0; i < iLen; i++) {
                                item = new Item();
                                o = iArray.getJSONObject(i);
                                item.type = o.optInt("type");
                                item.name = o.optString("name");
                                item.enum_value = o.optInt("enum_value");
                                I_List.add(item);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        resCount++;
                        if (resCount == 2) {
                            listener.onResult(true, null);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(false, result.getContent());
                    }
                }
            }
        });
    }

    /**
     * Number of handled replies for the current request, shared by both callbacks; reaching 2
     * means all three lists are filled.
     */
    private int resCount;

    /**
     * 过滤数据请求回调
     */
    interface OnfilterDataResultListener {
        /**
         * When `successed` is true, `result` is null; when it is false, `result` carries the
         * failed reply's content.
         */
        void onResult(boolean successed, String result);
    }

    /**
     * One row of the sub-command 93 reply; par_id is stored as sent by the server.
     */
    class TypeEnum {
        public int id;
        public int type, par_id;
        public String name;
    }

    class Category {
        public int type;
        public String name;
    }

    /**
     * enum_value is read as an int alongside the item's type and name.
     */
    class Item {
        public int type, enum_value;
        public String name;
    }
}
