/*
 * Holds one attachment's name and url read from JSON; each stays null when its key is missing or
 * JSON null.
 */
package garneRio.EduYunClient.plugin.plugin_notice.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class Attachment implements Serializable {
	public String name;
	public String url;
	public Attachment(JSONObject jobj){
		if(!jobj.isNull("name")){
			this.name =jobj.optString("name");
		}
		if(!jobj.isNull("url")){
			this.url =jobj.optString("url");
		}
	}
}
