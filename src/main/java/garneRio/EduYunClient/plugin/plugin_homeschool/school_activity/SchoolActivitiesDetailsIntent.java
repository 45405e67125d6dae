/*
 * Serializable payload passed under the "IntentData" extra to open the details screen, carrying
 * the activity id, the message type name and the publish-power flag.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity;

import java.io.Serializable;

import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.ActivityQueryRows;

public class SchoolActivitiesDetailsIntent implements Serializable {
    public String message_type_name;
    public long id;
    public int has_publish_power;
    public SchoolActivitiesDetailsIntent(){}

    /**
     * Copies the three fields from a list row; a nonzero has_publish_power enables the more menu.
     */
    public SchoolActivitiesDetailsIntent(ActivityQueryRows data){
        this.message_type_name = data.message_type_name;
        this.id = data.id;
        this.has_publish_power = data.has_publish_power;
    }
}
