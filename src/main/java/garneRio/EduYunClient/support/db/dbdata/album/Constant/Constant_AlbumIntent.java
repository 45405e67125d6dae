/*
 * Request codes and Intent extra keys for album screens, so the sender and the reader of an Intent
 * or result use matching values.
 */
package garneRio.EduYunClient.support.db.dbdata.album.Constant;

public class Constant_AlbumIntent {

    public static final int INPUT_IMAGE_DETAIL_REQUEST_CODE = 0x01;//输入界面表示相片详情
    public static final String INPUT_IMAGE_SELECT_EXTRA = "input_image_select_extra";//输入界面获取输入的内容 intent标记
    public static final String INPUT_PICTURE_TYPE_EXTRA = "input_picture_type_extra";//传递INPUT_TYPE_ALBUM_PHOTO
    public static final String INPUT_IMAGE_IS_SEND_FLAG = "input_image_is_send_flag";//输入界面点击了会返回时的图片detail是否为发送接口
    public static final String EXTRA_IMAGE_URL_LIST = "extra_image_url_list";
    public static final String EXTRA_IMAGE_INDEX = "extra_image_index";
    public static final String EXTRA_POSITION_VISIBLE = "extra_position_visible";//用于家校圈圈子中图片详情滑动图片，结束滑动后圈子中图集滚动至最新的位置标志位
    /**
     * Must differ from INPUT_IMAGE_DETAIL_REQUEST_CODE so a result handler can tell which request
     * returned.
     */
    public static final int ADD_PICTURE_CODE = 0x00c8;//相片添加请求吗
}
