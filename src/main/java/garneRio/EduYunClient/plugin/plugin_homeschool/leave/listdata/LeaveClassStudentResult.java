/*
 * Reads a child id and name from JSON, giving 0 and "" when a key is missing.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata;

import java.io.Serializable;

import org.json.JSONObject;

public class LeaveClassStudentResult implements Serializable{
	public long uid_child;
	public String child_name;

	public LeaveClassStudentResult(JSONObject data) {
		uid_child = data.optLong("uid_child");
		child_name = data.optString("child_name");
	}
}
