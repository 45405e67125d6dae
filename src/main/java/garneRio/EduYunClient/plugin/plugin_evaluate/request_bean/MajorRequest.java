package garneRio.EduYunClient.plugin.plugin_evaluate.request_bean;

import java.io.Serializable;

/**
 * Major lookup parameters, Serializable so they can be put into a Bundle or Intent.
 */
public class MajorRequest implements Serializable {
   public int school_lib_id;
   public String  major_name;
   public int major_p_id;
   public int major_s_id;
   public int major_id;
}
