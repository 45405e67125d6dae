/*
 * One approver entry; flowId comes from the caller, not from the JSON, while uid and name default
 * to 0 and empty.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class OAAudit implements Serializable {
	
	// {"flowID":2,-id
	// "uid":100000029,-id
	// "name":...},
	
	public int	flowId;
	public long	uid;
	public String name;
	
	OAAudit(int flowId, JSONObject audit) {
		this.flowId = flowId;
		this.uid = audit.optLong("uid");
		this.name = audit.optString("name");
		
	}
}
