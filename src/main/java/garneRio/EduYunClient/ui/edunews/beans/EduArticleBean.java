/*
 * Parses one article record from a JSON object into public fields. Text fields are set only when
 * the key is present and non-null, so otherwise they stay null. Numeric fields use optInt or
 * optLong and default to 0. The nested image array becomes a list of EduArticleImgBean objects.
 */
package garneRio.EduYunClient.ui.edunews.beans;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

public class EduArticleBean {

    public int id;//integer(11),// 主键id,
    public String title;//varchar(255),// 标题,
    public String request;//varchar(255),// 标题链接,
    public int article_type_id;//integer(11),// 类型id,
    public String context;//longtext,// 内容,
    public long uid;//integer(11),// 发布人id,
    public String real_name;//varchar(50),// 发布人姓名,
    public String puber_detail;//varchar(50),// 发布人详细信息,
    public int school_id;//integer(11),// 学校id,
    public String school_name;//varchar(255),// 学校名,
    public Date publish_time;//datetime,// 发布时间,
    public int browse_count;//integer(11),// 浏览数,
    public int recommend;//tinyint(1),// 是否是头条,
    public int top;//tinyint(1),// 是否置顶,
    public int pic;//tinyint(1),// 是否显示大图,
    public int status;//tinyint(1),// 是否已发布0-没有，1-已发布,
    public int good;//integer(11),// 有用数,
    public int bad;//integer(11),// 无用数,
    public int comment_count;//integer(11),// 评论数,
    public int favorite_count;//integer(11),// 收藏数,
    public int share_count;//integer(11),// 分享数,
    public int qus_type;//integer(11),// 调查类型0-频道资讯，1-规范问题, 2-需求问题,
    public int is_anonymous;//tinyint(1),// 是否匿名显示0-不是，1-是,
    public int comment;//tinyint(1),// 是否能评论0-不可以评论，1-能评论,
    public String article_type_name;//varchar(20),// 栏目类名,
    public int row_index;
    public int comment_count_no;//评论总数（包过审核中未显示的）
    public List<EduArticleImgBean> imgs;//列表图片

    public EduArticleBean(JSONObject json) {
        id = json.optInt("id");
        if (!json.isNull("title")) {
            title = json.optString("title");
        }
        if (!json.isNull("request")) {
            request = json.optString("request");
        }
        article_type_id = json.optInt("article_type_id");
        if (!json.isNull("context")) {
            context = json.optString("context");
        }
        // Read as a long, unlike the other ids, which are ints.
        uid = json.optLong("uid");
        if (!json.isNull("real_name")) {
            real_name = json.optString("real_name");
        }
        if (!json.isNull("puber_detail")) {
            puber_detail = json.optString("puber_detail");
        }
        school_id = json.optInt("school_id");
        if (!json.isNull("school_name")) {
            school_name = json.optString("school_name");
        }
        if (!json.isNull("publish_time")) {
            // Parsing is delegated to StringFormatUtil.getDate; when the key is missing or null,
            // publish_time stays null.
            publish_time = StringFormatUtil.getDate(json.optString("publish_time"));
        }
        browse_count = json.optInt("browse_count");
        recommend = json.optInt("recommend");
        top = json.optInt("top");
        pic = json.optInt("pic");
        status = json.optInt("status");
        good = json.optInt("good");
        bad = json.optInt("bad");
        comment_count = json.optInt("comment_count");
        favorite_count = json.optInt("favorite_count");
        share_count = json.optInt("share_count");
        qus_type = json.optInt("qus_type");
        is_anonymous = json.optInt("is_anonymous");
        comment = json.optInt("comment");
        if (!json.isNull("article_type_name")) {
            article_type_name = json.optString("article_type_name");
        }
        row_index = json.optInt("row_index");
        comment_count_no = json.optInt("comment_count_no");
        // imgs stays null, not empty, when the array is missing or has zero entries, so readers
        // must check for null before iterating.
        JSONArray arrImgs = json.optJSONArray("imgs");
        if (arrImgs != null) {
            int imgNum = arrImgs.length();
            if (imgNum > 0) {
                imgs = new ArrayList<>();
                for (int i = 0; i < imgNum; i++) {
                    JSONObject objImg = arrImgs.optJSONObject(i);
                    imgs.add(new EduArticleImgBean(objImg));
                }
            }
        }
    }

    /**
     * Holds an image and its thumbnail; each field stays null when its key is absent or null.
     */
    public static class EduArticleImgBean {
        public String img;//图片
        public String thumbnail_img;//缩略图

        EduArticleImgBean(JSONObject json) {
            if (!json.isNull("img")) {
                img = json.optString("img");
            }
            if (!json.isNull("thumbnail_img")) {
                thumbnail_img = json.optString("thumbnail_img");
            }
        }
    }

}
