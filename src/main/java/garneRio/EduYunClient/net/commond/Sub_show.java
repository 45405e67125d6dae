/*
 * Codes for a showcase space: menu titles, adding, listing, viewing and deleting shows, likes,
 * follows, a filter enum and a share callback.
 */
package garneRio.EduYunClient.net.commond;

public class Sub_show {
    public final static int GET_FUNC_TITLES = 1;//获取两个空间的菜单名
    public final static int ADD_SHOW = 2;//增加擂台中的一个展示
    public final static int GET_SHOWS = 3;//获取擂台列表
    public final static int GET_SHOW_DETAIL = 4;//获取擂台展示的详情
    public final static int WATCH_SHOW = 5;//点击观看展示
    public final static int DELETE_SHOW = 6;//删除展示
    /**
     * Numbering skips 7 and 9, MAZING_DEL takes 10, and GET_MY_SHOWS at 12 is declared ahead of
     * PAY_ATTENTION at 11.
     */
    public final static int AMAZING_ADD = 8;//增加赞
    public final static int MAZING_DEL = 10;//减少赞
    public final static int GET_MY_SHOWS = 12;//获取我的擂台列表
    public final static int PAY_ATTENTION = 11;//"关注空间"
    public final static int CANCEL_ATTENTION = 13;//"取消关注空间"
    public final static int GET_FILTER_ENUM = 14;//筛选功能，获取标签的"付费类型"枚举
    public final static int SHARE_COUNT_ADD = 15;//分享回调

}
