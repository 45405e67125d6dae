/*
 * Serializable holder for a select_type and id pair.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean;

import java.io.Serializable;

public class IntentBean implements Serializable{
    public int select_type;
    public int id;
}
