/*
 * Integer codes for three album kinds: personal (parent or teacher), class, and family education.
 */
package garneRio.EduYunClient.support.db.dbdata.album.Constant;

public class Constant_AlbumSkipStatus {
    public static final int ALBUM_PERSON = 0;//个人相册（家长相册，老师相册）
    public static final int ALBUM_CLASS = 1;//班级相册
    public static final int ALBUM_FAMILY_EDUCATION = 2;//家庭教育相册
}
