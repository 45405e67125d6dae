/*
 * Serializable advert or activity entry, filled from one server JSON object.
 */
package garneRio.EduYunClient.ui.home.advert;

import java.io.Serializable;

import org.json.JSONObject;

public class AdverBean implements Serializable {//广告+活动
	public String pic;
	public String website_url;
	public int module;
	public int original_id;
	public int school_id;
	public String request;
	public String title;

	public AdverBean() {

	}

	public AdverBean(JSONObject jsonObject) {
		// When their key is missing or null, pic and website_url stay null, while the other
		// strings become optString's empty default and the ints become 0.
		if (!jsonObject.isNull("pic")) {
			pic = jsonObject.optString("pic");
		}
		if (!jsonObject.isNull("website_url")) {
			website_url = jsonObject.optString("website_url");
		}
		module = jsonObject.optInt("module");
		original_id = jsonObject.optInt("original_id");
		school_id = jsonObject.optInt("school_id");
		request = jsonObject.optString("request");
		title = jsonObject.optString("title");
	}
}
