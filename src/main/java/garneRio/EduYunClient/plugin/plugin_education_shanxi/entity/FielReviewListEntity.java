/*
 * Holds the paging and filter settings for one page of competition articles; page_size starts at
 * 20.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

import java.io.Serializable;

public class FielReviewListEntity implements Serializable {

    public boolean isIssue;
    public int megagame_id;
    public int competed_type;
    public int last_order_id;
    public int page_size = 20;
    public int type = 0;
    public int id = 0;
    public String search_condition;
    public String megagame_name;



}
