/*
 * Builds a fixed 375 by 375 QR code bitmap for url, passing imgUrl through to QRCodeUtils.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils;

import android.graphics.Bitmap;

import garneRio.EduYunClient.plugin.plugin_commonutils.utils.QRCodeUtils;

/**
 * 获取二维码
 */

public class CommonUtils_GetQRCodeImp {

    public static Bitmap getQRCode(String url, String imgUrl){
        return QRCodeUtils.getQRCode(url,375,375,imgUrl);
    }
}
