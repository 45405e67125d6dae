package garneRio.EduYunClient.net.commond;

/**
 * Sub-command codes for video requests, numbered 1 to 19 without gaps; values are fixed by the
 * server.
 */
public class Sub_Movies {
    public final static int GET_MOVIES_ENUM = 1;//获取视频 功能 页面(通用)
    public final static int GET_MOVIES_LIST = 2;//获取视频列表(通用)
    public final static int GET_MOVIES_DTL = 3;//获取视频 点击播放的推送内容 跳转去非学生页的内容(通用)
    public final static int MOVIES_PLAY = 4;//视频播放
    public final static int QUERY_KEY_MATCHING = 5;//查询 关键字匹配
    public final static int MOVIES_VOTE = 6;//视频点赞
    public final static int MOVIES_VOTE_ENUM = 7;//视频点赞查询
    public final static int MOVIES_AMAZING_ADD = 8;//作品 点赞 增加
    public final static int MOVIES_RANKING_LIST = 9; //个人战  作品 排行列表
    /**
     * Codes 10 to 19 share the FIEL_REVIEW prefix and cover contest and feature-article actions.
     */
    public final static int FIEL_REVIEW_COMPETED = 10;//个人战报名参赛
    public final static int FIEL_REVIEW_GET_COMPETED = 11;//查询个人战选手参赛基本信息
    public final static int FIEL_REVIEW_GET_TYPE_AND_ADDRESS_LIST = 12;//获取专题头条"类型/地点" 列表
    public final static int FIEL_REVIEW_LIST = 13;//专题头条列表
    public final static int FIEL_REVIEW_ARTICLE_DETAILS = 14;//专题头条详情
    public final static int FIEL_REVIEW_VOTE = 15;//个人投票
    public final static int FIEL_REVIEW_MEGAGAME_LIST = 16;//大赛轮展
    public final static int FIEL_REVIEW_SHARE_CALLBACK = 17;//分享时统计数量回调
    public final static int FIEL_REVIEW_RECALL = 18;//点开分享链接回调
    public final static int FIEL_REVIEW_MY_COMPETED_LIST = 19;//我的参赛列表
}
