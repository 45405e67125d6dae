/*
 * Serializable intent payload holding the latitude and longitude that PanoramaActivity passes to
 * setPanorama.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap;

import java.io.Serializable;

public class ActivityPanoramaIntentData implements Serializable{

    private static final long serialVersionUID = 7938324245722032925L;
    
    public Double lat;
	public Double lon;

}
