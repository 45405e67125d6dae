/*
 * Parses one approval flow step: SDEnum's constructor reads the same JSON, then each entry of its
 * list becomes an OAAudit sharing this step's flowId.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.bean.SDEnum;

public class OAAuditTG extends SDEnum {
	
	// {"flowID":2,-id
	// "flowName":"部门经理审核人",
	// "count":2,
	// "list":[
	// {"flowID":2,-id
	// "uid":100000029,-id
	// "name":...},
	// {"flowID":2,
	// "uid":100000031,
	// "name":...}]},
	
	public final ArrayList<OAAudit> list = new ArrayList<OAAudit>();
	public int flowId;
	
	OAAuditTG(int flowId, JSONObject audit) {
		super(audit);
		this.flowId = flowId;
		JSONArray userList = audit.optJSONArray("list");
		// A missing list leaves the step with no approvers rather than failing.
		if (userList != null) {
			int len = userList.length();
			for (int i = 0; i < len; i++) {
				this.list.add(new OAAudit(flowId, userList.optJSONObject(i)));
			}
		}
	}
}
