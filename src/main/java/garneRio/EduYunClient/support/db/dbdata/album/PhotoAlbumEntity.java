/*
 * A row type for one photo album in the PhotoAlbumEntity table of the album database, keyed by id.
 * Its fields map one-to-one onto columns of the same name through db_column, and
 * PhotoAlbumEntityDBImpl reads them back by those names.
 */
package garneRio.EduYunClient.support.db.dbdata.album;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "PhotoAlbumEntity")
public class PhotoAlbumEntity {
    /**
     * Keyed by an int id, whereas LocalPhotoEntity is keyed by a string localId.
     */
    @db_primarykey
    @db_column(name = "id")
    public int id;
    @db_column(name = "classId")
    public int classId;
    @db_column(name = "optSum")
    public int optSum;
    @db_column(name = "giftSum")
    public int giftSum;
    @db_column(name = "photoSum")
    public int photoSum;
    @db_column(name = "failurePhotoSum")
    public int failurePhotoSum;
    /**
     * Stored as a long, as coverUploaderId is, so the DAO reads both with getLong.
     */
    @db_column(name = "creatorId")
    public long creatorId;
    @db_column(name = "albumName")
    public String albumName;
    /**
     * This column name must stay identical to the string the DAO passes to getColumnIndex; the
     * same holds for every other field.
     */
    @db_column(name = "describe")
    public String describe;
    @db_column(name = "reprintAuthority")
    public int reprintAuthority;
    @db_column(name = "visualRange")
    public int visualRange;
    @db_column(name = "uploadAuthority")
    public int uploadAuthority;
    @db_column(name = "endOperator")
    public String endOperator;
    @db_column(name = "operationTime")
    public String operationTime;
    @db_column(name = "albumType")
    public int albumType;//相册类型：1-普通相册，2-园级学校相册
    @db_column(name = "creatorName")
    public String creatorName;
    @db_column(name = "createTime")
    public String createTime;//相册建立时间
    @db_column(name = "coverUploaderId")
    public long coverUploaderId;//相册封面上传者ID
    @db_column(name = "coverUrl")
    public String coverUrl;//相册封面的照片地址
    @db_column(name = "isCoverIllegal")
    public int isCoverIllegal;//是否涉及违法图片 0:不违法 1：违法
    @db_column(name = "isIllegal")
    public int isIllegal;//相册名是否违法 0：不违法 1：违法
    @db_column(name = "illegalDescription")
    public String illegalDescription;//相册名违法描述说明
}
