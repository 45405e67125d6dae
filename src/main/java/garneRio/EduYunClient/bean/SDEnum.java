package garneRio.EduYunClient.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Equality is decided by id alone, so two instances with the same id but different names are
 * equal. hashCode is likewise derived from id alone, so equal instances share a hash bucket.
 */
public class SDEnum implements Serializable {
          public long id;
          public String name;

          @Override
          public boolean equals(Object obj) {
                    if (this == obj)
                              return true;
                    if (obj instanceof SDEnum) {
                              SDEnum s = (SDEnum) obj;
                              return this.id == s.id;
                    }
                    return false;
          }

          @Override
          public int hashCode() {
                    return (int) (id ^ (id >>> 32));
          }

          public SDEnum() {
          }

          public SDEnum(SDEnum e) {
                    this.id = e.id;
                    this.name = e.name;
          }

          public SDEnum(JSONObject obj) {
                    // optInt yields 0 when "id" is absent or not numeric.
                    this.id = obj.optInt("id");
                    // A JSON null leaves name as Java null instead of the text "null".
                    if (!obj.isNull("name"))
                              this.name = obj.optString("name");
          }
}
