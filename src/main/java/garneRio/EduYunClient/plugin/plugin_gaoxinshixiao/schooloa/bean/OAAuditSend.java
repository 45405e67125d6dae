/*
 * Serializes a group_id with its uids string, comma-separated per the sample; a null uids leaves
 * the key out.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class OAAuditSend {
	
	// {"group_id":123,-id
	// "uids":"100000029,100000031"}
	
	public int		group_id;
	public String	uids;
	public JSONObject toJSON() throws JSONException{
		JSONObject object = new JSONObject();
		object.put("group_id",group_id);
		object.put("uids",uids);
		return object;
	}
}
