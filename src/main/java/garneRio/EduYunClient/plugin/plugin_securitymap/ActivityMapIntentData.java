/*
 * Serializable intent payload carrying a device imei string and a selected child's uid.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap;

import java.io.Serializable;

public class ActivityMapIntentData implements Serializable {

    private static final long serialVersionUID = 2997413700659048725L;
    
    public String imei;
	public long selectChild_uid;

}
