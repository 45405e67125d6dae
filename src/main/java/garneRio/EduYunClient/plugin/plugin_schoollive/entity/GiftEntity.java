/*
 * Fetches the gift catalogue together with the user's remaining score and a charge_web value, and
 * returns them as one GiftEntity. getGift sends an empty JSON body through a TcpClient it starts
 * itself. The callback checks that the reply belongs to GIFT_LIST, then builds a Gift for each
 * element of the list array, in array order. A reply with no list array still succeeds, with an
 * empty giftList.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class GiftEntity {
    public int remain_socre;
    public String charge_web;
    public List<Gift> giftList;

    public static void getGift(Context context,final OnNetRequestListener<GiftEntity> listenerGift) {
        final JSONObject json = new JSONObject();
        TcpClient getGift = new TcpClient(context,27, Sub_SchoolLive.GIFT_LIST,json.toString(), new onTcpListener() {

            @Override
            public void onResult(Context context,TcpResult tcpResult) {
                if(tcpResult==null) return;
                // Replies for other commands, and a null result, are ignored without calling the
                // listener.
                if(tcpResult.getMaincommond()==27&& tcpResult.getSubcommond()== Sub_SchoolLive.GIFT_LIST){
                    // When the request fails the listener gets null with the raw content.
                    if(tcpResult.isSuccessed()) {
                        try {
                            JSONObject data = new JSONObject(tcpResult.getContent());
                            JSONArray array = data.optJSONArray("list");
                            GiftEntity giftEntities = new GiftEntity();
                            giftEntities.remain_socre = data.optInt("remain_socre");
                            giftEntities.charge_web = data.optString("charge_web");
                            List<Gift> giftList = new ArrayList<>();
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    // Gift is an inner class, so each instance is created through,
                                    // and tied to, the enclosing GiftEntity.
                                    Gift gift = giftEntities.new Gift();
                                    JSONObject object = array.optJSONObject(i);
                                    gift.gift_id = object.optInt("gift_id");
                                    gift.pic = object.optString("pic");
                                    gift.name = object.optString("name");
                                    gift.cost = object.optString("cost");
                                    gift.cost_number = object.optInt("cost_number");
                                    giftList.add(gift);
                                }
                            }
                            giftEntities.giftList = giftList;
                            if (null != listenerGift) {
                                listenerGift.onRequest(giftEntities, null);
                            }

                        } catch (JSONException e) {
                            // On a parse error the listener hears of it only when StringFormatUtil
                            // reports the content as non-empty; with empty content nothing is
                            // reported.
                            e.printStackTrace();
                            if (null != listenerGift) {
                                if (!StringFormatUtil.isStringEmpty(tcpResult.getContent())) {
                                    listenerGift.onRequest(null, tcpResult.getContent());
                                }
                            }
                        }


                    } else if (null != listenerGift) {
                        listenerGift.onRequest(null, tcpResult.getContent());
                    }
                }
            }
        });
        getGift.start();

    }
    /**
     * One catalogue item; cost is kept as text, while cost_number holds the integer read from its
     * own key.
     */
    public class Gift{
        public int gift_id;
        public String pic;
        public String name;
        public String cost;
        public int cost_number;
    }


}
