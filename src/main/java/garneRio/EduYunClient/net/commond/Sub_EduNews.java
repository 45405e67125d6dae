/*
 * Defines three sub command codes for news articles, numbered 4 to 6: the pinned list, the paged
 * list and the type enum.
 */
package garneRio.EduYunClient.net.commond;

public class Sub_EduNews {

    /** 获得资讯置顶列表 */
    public final static int GET_ARTICLE_TOP_LIST= 4;
    /** 分页查找新闻list */
    public final static int GET_ARTICLE_PAGER= 5;
    /** 获得资讯类型枚举 */
    public final static int GET_ENUM_ARTICLE_TYPE= 6;
}
