/*
 * Holds a purchase summary: a money total, a buyer count and the list of buying students.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;
import java.util.List;

public class BuyDetailResultEntity implements Serializable {
    public double total_money;
    public int buy_num;
    public List<BuyStudent> buy_list;
}
