/*
 * Serializable holder for web alert settings, kept as an integer-to-integer map that starts empty.
 */
package garneRio.EduYunClient.webView.WebSet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * h5网页提醒设置
 */
public class WebAlertSetEntity implements Serializable {

    private static final long serialVersionUID = -4023649912832858579L;
    public Map<Integer,Integer> webAlert = new HashMap<>();

}
