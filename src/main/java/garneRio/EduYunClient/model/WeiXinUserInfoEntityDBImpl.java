/*
 * Maps WeiXinUserInfoEntity rows to objects for the generic baseDAOImpl, using a
 * WeiXinUserInfoDBHelper it creates. getInstance keeps one shared instance, although the public
 * constructor still allows separate instances. ClassFromCursor fills an entity from the cursor's
 * current row.
 */
package garneRio.EduYunClient.model;

import android.content.Context;
import android.database.Cursor;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;

public class WeiXinUserInfoEntityDBImpl extends baseDAOImpl<WeiXinUserInfoEntity> {


    /**
     * Created by the first getInstance call and kept for later calls.
     */
    private static WeiXinUserInfoEntityDBImpl weiXinUserInfoEntityDB;
    public WeiXinUserInfoEntityDBImpl(Context context) {
        super(new WeiXinUserInfoDBHelper(context));
    }
    /**
     * Only the first call's context is used, and later contexts are ignored once the instance
     * exists.
     */
    public static WeiXinUserInfoEntityDBImpl getInstance(Context context){
        if(weiXinUserInfoEntityDB == null){
            weiXinUserInfoEntityDB = new WeiXinUserInfoEntityDBImpl(context);
        }
        return weiXinUserInfoEntityDB;
    }
    @Override
    protected void ClassFromCursor(WeiXinUserInfoEntity entity, Cursor curosr) throws IllegalAccessException {
        entity.setUid(curosr.getLong(curosr.getColumnIndex("uid")));
        entity.setOpenid(curosr.getString(curosr.getColumnIndex("openid")));
        entity.setNickname(curosr.getString(curosr.getColumnIndex("nickname")));
        entity.setSex(curosr.getInt(curosr.getColumnIndex("sex")));
        entity.setCity(curosr.getString(curosr.getColumnIndex("city")));
        entity.setCountry(curosr.getString(curosr.getColumnIndex("country")));
        entity.setProvince(curosr.getString(curosr.getColumnIndex("province")));
        entity.setHeadimgurl(curosr.getString(curosr.getColumnIndex("headimgurl")));
        entity.setUnionid(curosr.getString(curosr.getColumnIndex("unionid")));
    }

}
