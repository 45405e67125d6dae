/*
 * A serializable student record used by the edit and preview screens. It is built from a JSON
 * object or copied field by field from another instance.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.edit;

import java.io.Serializable;

import org.json.JSONObject;

public class ManualStudent implements Serializable {
	public long uid;//": "35",
	public String name;
	public String class_name;//": "幼儿园小1班",
	public String img;

	/**
	 * A missing uid becomes 0; the isNull checks keep absent or JSON-null text fields as Java null
	 * instead of a string.
	 */
	public ManualStudent(JSONObject object) {
		uid = object.optLong("uid");
		if (!object.isNull("name")) {
			name = object.optString("name");
		}
		if (!object.isNull("class_name")) {
			class_name = object.optString("class_name");
		}
		if (!object.isNull("img")) {
			img = object.optString("img");
		}
	}

	//复制一份姓名和ID的简单信息
	public ManualStudent(ManualStudent copy) {
		uid = copy.uid;
		name = copy.name;
		class_name = copy.class_name;
		img = copy.img;
	}

}
