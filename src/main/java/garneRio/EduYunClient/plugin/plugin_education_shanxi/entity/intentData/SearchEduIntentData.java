/*
 * Serializable pair of plain int fields, func_id and movies_type.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData;

import java.io.Serializable;

public class SearchEduIntentData implements Serializable {
    public int func_id;
    public int movies_type;


}
