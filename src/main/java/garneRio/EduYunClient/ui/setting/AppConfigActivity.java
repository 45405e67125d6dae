/*
 * Lists the default display's metrics as text and offers two buttons that open a remote page with
 * an encrypted account payload. postWeb builds a JSON object with the user's uid and an offRampWay
 * of H5. It encrypts the object's UTF-8 bytes with the embedded RSA public key through RSAUtils,
 * Base64-encodes the result and hands it, URL-encoded, as form data to WebTestActivity.postWeb.
 * doPost encrypts the same way but sends the form itself on a worker thread, then shows the
 * response in btnText1 on the main thread.
 */
package garneRio.EduYunClient.ui.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.RSAUtils;

/**
 * 屏幕适配信息及链接测试
 */
public class AppConfigActivity extends BaseTitleActivity {

    @Override
    public void initTitle() {
        setTitleMiddle("屏幕适配信息");
        setDefaultBack();
    }

    /**
     * Each button posts to one of these two endpoints through postWeb.
     */
    private static final String URL_1 = "http://health.example/health-assistant/ground/index";
    private static final String URL_2 = "http://auth.example/xxt/xxt-auth/loginByTrd/trajectory";
    /**
     * Base64 text of the RSA public key; every encryption decodes it again with NO_WRAP, and no
     * decoded copy is kept.
     */
    private static final String RSA_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuZ0UVO3sJyaMbxyqcoJ6mrtm5EhslTTdQOxhIwcDr3O7XHFX2opZRkPsJKBYZKQhHHY/LqoXVouDGbx3VwrWCRvxrp5HweKZSzLLIvFOnaVZ/S1y4eGcIiipLs0qW7w0TnOhui7NA2SH++j+kk0MCKQP3/Y51fO3kw6YNL+1IBrMtxPUYDdATrwBACkMUdSmbUX3duIotl96k8LWL6BPZVY0GAS6I6ywPwlma+y2950fKdQAApS/V9Zk6OTgikEGvJ2RWNne40jHmGPT2TfgKltiWGAlesvHyh9cSKbdNQw6WFHuLxFTAdR+X7DLKltaD3WtJvVj+bo6gvoNnOptRQIDAQAB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_app_config);
        Display display = getWindowManager().getDefaultDisplay();
        TextView textView = (TextView) findViewById(R.id.tv_appconfig);
        // MDisplayMetrics only overrides toString, so getMetrics fills it like a plain
        // DisplayMetrics and the text view receives the readable listing.
        MDisplayMetrics dm = new MDisplayMetrics();
        display.getMetrics(dm);
        textView.setText(dm.toString());
        findViewById(R.id.appconfig_btn_1).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.appconfig_btn_2).setOnClickListener(mUnDoubleClickListener);
        // btnText1 must be bound here before doPost can post a result to it.
        btnText1 = (TextView) findViewById(R.id.appconfig_btn_result_1);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.appconfig_btn_1: {
                        postWeb(URL_1);
                        break;
                    }
                    case R.id.appconfig_btn_2: {
                        postWeb(URL_2);
                        break;
                    }
                }
            }
        };
    }

    /**
     * Exceptions from building the JSON, encrypting or encoding are caught and only printed, so a
     * failed click opens no page and shows no message.
     */
    private void postWeb(String url){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accountId", BaseData.getInstance(AppConfigActivity.this).uid);
            jsonObject.put("offRampWay", "H5");
            byte[] publicKey = Base64.decode(RSA_KEY, Base64.NO_WRAP);
            //加密后的内容Base64编码

            byte[] resultBytes = RSAUtils.encryptByPublicKeyForSpilt(jsonObject.toString().getBytes("UTF-8"), publicKey);
            String str = new String(Base64.encode(resultBytes, Base64.NO_WRAP));
            // The Base64 text is URL-encoded because +, / and = would otherwise be misread in form
            // data; the body carries the channelId and keyValue fields.
            WebTestActivity.postWeb(this,url,"channelId=CHANNEL_ID_PLACEHOLDER&keyValue=" + URLEncoder.encode(str, "UTF-8"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private TextView btnText1;

    /**
     * Builds the JSON on the calling thread, then connects, encrypts, writes the form body and
     * reads the reply on a new thread.
     */
    private void doPost(String url) {
        showLoad();
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accountId", BaseData.getInstance(AppConfigActivity.this).uid);
            jsonObject.put("offRampWay", "H5");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String r;
                try {
                    String requestUrl = url;
                    HttpURLConnection connection;
                    connection = (HttpURLConnection) (new URL(requestUrl).openConnection());
                    // 10 * 2000 gives 20000 ms, that is 20 seconds each for connecting and
                    // reading.
                    connection.setConnectTimeout(10 * 2000);
                    connection.setReadTimeout(10 * 2000);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);

                    // 请求方法为POST
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.connect();
                    // 获取URLConnection对象对应的输出流
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());

                    // Encryption runs inside the worker, so a key or cipher failure lands in the
                    // catch below and its text is shown as the result.
                    byte[] publicKey = Base64.decode(RSA_KEY, Base64.NO_WRAP);
                    byte[] resultBytes = RSAUtils.encryptByPublicKeyForSpilt(jsonObject.toString().getBytes("UTF-8"), publicKey);
                    String str = new String(Base64.encode(resultBytes, Base64.NO_WRAP));

                    // 发送请求参数
                    out.writeBytes("channelId=CHANNEL_ID_PLACEHOLDER&keyValue=" + str);
                    // flush输出流的缓冲
                    out.flush();
                    out.close();
                    //取得返回数据
                    int responseCode = connection.getResponseCode();
                    StringBuilder resultBuffer = new StringBuilder();
                    // Only HTTP 200 reads the body; any other status gives text such as http=500
                    // as the result.
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        InputStream is = connection.getInputStream();
                        int len = 0;
                        byte[] bytes = new byte[1024 * 8];
                        // Reads in 8 KB chunks until read returns -1 or 0, collecting all bytes
                        // before turning them into a String with the platform default charset.
                        while ((len = is.read(bytes, 0, bytes.length)) > 0) {
                            bos.write(bytes, 0, len);
                        }
                        is.close();
                        byte[] data = bos.toByteArray();
                        resultBuffer.append(new String(data));
                        bos.close();
                    } else {
                        resultBuffer.append("http=");
                        resultBuffer.append(responseCode);
                    }
                    r = resultBuffer.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure becomes the exception's toString, so the text view always
                    // receives some message.
                    r = e.toString();
                }
                final String message = r;
                // Views may only be changed on the main thread, so dismissLoad and the text update
                // are posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoad();
                        // The reply is parsed as HTML, so tags in it are rendered rather than
                        // shown literally.
                        btnText1.setText(Html.fromHtml(message));
                    }
                });
            }
        }).start();
    }

    /**
     * Formats density, densityDpi, pixel width and height, scaled density and x/y dpi on separate
     * lines for the on-screen listing.
     */
    private static class MDisplayMetrics extends DisplayMetrics{
        @Override
        public String toString() {
            return "DisplayMetrics:\n" +
                    "density=" + this.density +
                    "\n" + "densityDpi=" + this.densityDpi +
                    "\n" + "width=" + this.widthPixels +
                    "\n" + "height=" + this.heightPixels +
                    "\n" + "scaledDensity=" + this.scaledDensity +
                    "\n" + "xdpi=" + this.xdpi +
                    "\n" + "ydpi=" + this.ydpi;
        }
    }
}
