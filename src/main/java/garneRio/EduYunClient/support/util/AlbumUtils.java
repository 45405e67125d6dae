/*
 * Decides what the signed-in user may do with album photos, and stores an album notify setting.
 * The permission methods read flags from IntentData_album_photoBrowseActivity and branch on
 * albumType 0, 1 or 2. They compare targetUid or a passed user id against the uid from
 * BaseData.getInstance(context). An identity below 3 grants extra rights in several branches.
 */
package garneRio.EduYunClient.support.util;

import android.content.Context;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_photoBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.ClassAlbumChatDBImpl;

/**
 * 相册用户相关的工具类
 */

public class AlbumUtils {
    /**
     * Updates DBCacheImpl synchronously, so readers see the new type at once; the database write
     * is queued to DB_THREAD and finishes later.
     */
    public static void updateNotifyType(final Context context, final int classid, final int notifyType){
        DBCacheImpl.setClassAlbumNotifyType(classid,notifyType);
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // The uid is read when the task runs on the worker thread, not when it was queued.
                long uid = BaseData.getInstance(context).uid;
                ClassAlbumChatDBImpl chatDB = new ClassAlbumChatDBImpl(context,uid);
                chatDB.updateNotifyType(classid,notifyType);
            }
        });
    }

    /** if the user can upload photos in the photo*/
    public static boolean getCanUploadPicture(Context context, IntentData_album_photoBrowseActivity inData){
        // Trace: if canUploadPicture is true, the result is true. For albumType 0 or 2, only the
        // album owner gets true; anyone else falls through to false. Any other albumType gives
        // false when identity is 3 or more and true below that, so albumType 1 with identity 2 is
        // true.
        if(inData.canUploadPicture){
            return true;
        }else if((inData.albumType == 0 || inData.albumType == 2)){
            //查看个人相册不一样 userid可能是他
            if(inData.targetUid == BaseData.getInstance(context).uid){
                return true;
            }
        }else if(!inData.canUploadPicture && inData.identity >=3){
            return false;
        }else{
            return true;
        }
        return false;
    }
    /** 来判断是否可以编辑相片，主要是长按出现编辑功能 */
    public static boolean getEditPicture(Context context, IntentData_album_photoBrowseActivity inData) {
        // Types 2 and 0 allow only the album owner; every other type allows an identity below 3.
        if (inData.albumType == 2) {
            return BaseData.getInstance(context).uid == inData.targetUid;
        } else if (inData.albumType == 0) {
            //查看个人相册不一样 userid可能是他
            if(inData.targetUid == BaseData.getInstance(context).uid){
                return true;
            }
        } else {
            if (inData.identity < 3) {
                return true;
            }
        }
        return false;
    }

    /** 来判断是否可以编辑相片，主要是长按出现编辑功能 */
    public static boolean canEditPicture(Context context, IntentData_album_photoBrowseActivity inData,long userid) {
        // Unlike getEditPicture, the other types also let an identity of 3 or more edit, provided
        // canUploadPicture is set and the passed userid equals the current uid.
        if (inData.albumType == 0 || inData.albumType == 2) {
                //查看个人相册不一样 userid可能是他
            return inData.targetUid == BaseData.getInstance(context).uid;
        } else {
            if (inData.identity < 3) {
                return true;
            } else {
                //其他情况下只能编辑自己上传的相片
                return inData.canUploadPicture && BaseData.getInstance(context).uid == userid;
            }
        }
    }

    /**
     * 是否在相册查看时能够转载相片
     */
    public static boolean getCanReproduce(Context context, IntentData_album_photoBrowseActivity inData) {
        // Type 2 is always refused. Types 0 and 1 allow the album owner, or anyone when
        // canProducePicture is set. Any other type returns false even when canProducePicture is
        // set.
        if (inData.albumType == 2) {
            return false;
        }else if(inData.albumType == 0 || inData.albumType == 1){
            //自己的相册可以转载
            if(inData.targetUid == BaseData.getInstance(context).uid){
                return true;
            }else{
                //在其它别人相册能转载就能转载
                if(inData.canProducePicture){
                    return true;
                }
            }
        }
        return false;
    }

    /** 查看相片能否上传相片 */
    public static boolean getCanUploadPhoto(Context context, IntentData_album_photoBrowseActivity inData, long uid) {
        // A passed uid equal to the current uid returns true before albumType is checked.
        if (uid == BaseData.getInstance(context).uid) {
            return true;
        }
        // Types 0 and 2 need album ownership and type 1 needs an identity below 3; other types
        // give false.
        if (inData.albumType == 0 || inData.albumType == 2) {
            //查看个人相册不一样 userid可能是他
            if(inData.targetUid == BaseData.getInstance(context).uid){
                return true;
            }
        } else if (inData.albumType == 1) {
            if (uid == BaseData.getInstance(context).uid || inData.identity < 3) {
                return true;
            }
        }
        return false;
    }

    /** 相册查看相片的判断是否可以举报 */
    public static boolean getReportPicture(Context context, IntentData_album_photoBrowseActivity inData, long uid) {
        // Starts as false, so any albumType outside 0 to 2 cannot report.
        boolean canReport = false;
        // Type 0 allows anyone but the album owner. Type 1 allows anyone whose uid differs from
        // the passed uid, or anyone with an identity below 3. Type 2 allows anyone whose uid
        // differs from the passed uid.
        if (inData.albumType == 0) {
                //查看个人相册不一样 userid可能是他
            if (inData.targetUid != BaseData.getInstance(context).uid) { //只能举报别人的相片
                canReport = true;
            }
        } else if (inData.albumType == 1) {
            if (uid != BaseData.getInstance(context).uid || inData.identity < 3) {
                canReport = true;
            }
        } else if (inData.albumType == 2) {
            if(uid != BaseData.getInstance(context).uid){
                canReport = true;
            }
        }
        return canReport;
    }

    /** 相册查看相片的时候，是否可以转载相片 */
    public static boolean getCanReproducePhoto(Context context, IntentData_album_photoBrowseActivity inData) {
        // Differs from getCanReproduce because canProducePicture is checked before the type:
        // albumType 3 with the flag set returns true here but false there.
        if (inData.albumType == 2) {
            return false;
        }
        //只要是在别人的相册能转载就能转载
        if(inData.canProducePicture){
            return true;
        }
        if(inData.albumType == 0 || inData.albumType == 1){
            //自己的相册可以转载
            if(inData.targetUid == BaseData.getInstance(context).uid){
                return true;
            }
        }
        return false;
    }

    /** 是否可以在相册浏览中删除相片
     * @param uploadUserid 相片的上传人 */
    public static boolean getCanDeletePicture(Context context, IntentData_album_photoBrowseActivity inData, long uploadUserid) {
        //自己的相片随时能删除
        if (uploadUserid == BaseData.getInstance(context).uid) {
            return true;
        }

        // Besides the uploader, types 0 and 2 let the album owner delete, and other types let any
        // identity below 3 delete.
        if (inData.albumType == 0) {
            //查看个人相册不一样 userid可能是他
            return inData.targetUid == BaseData.getInstance(context).uid;
        } else if (inData.albumType == 2) {
            //自己的相册里面上传的相片能删除
            return inData.targetUid == BaseData.getInstance(context).uid;
        } else {
            return inData.identity < 3;
        }
    }
}
