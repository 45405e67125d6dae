/*
 * One parsed row of the detail sheet: phase, subject and three values m, c and n, each with an _e
 * working copy; type records the source group.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics;

import org.json.JSONObject;

public class CSDetailTable {

    public static final int TABLE_TYPE_1=1,TABLE_TYPE_2=2,TABLE_TYPE_3=3,TABLE_TYPE_O=4;

    public int id;
    public int type;

    public int phase_id;
    public String phase_name,subject_name,n,c,m;
    public String m_e,c_e,n_e;

    /**
     * Header rows are built with this and set only type, so their other fields stay at defaults.
     */
    public CSDetailTable(){}

    public CSDetailTable(JSONObject table,int id,int type){
        this.id=id;
        this.type=type;
        phase_id=table.optInt("phase_id");
        phase_name=table.optString("phase_name");
        subject_name=table.optString("subject_name");
        m=table.optString("m");
        c=table.optString("c");
        n=table.optString("n");
        m_e=m;
        c_e=c;
        n_e=n;
    }
}
