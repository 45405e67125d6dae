/*
 * Runtime-retained marker annotation with no values, placed on a field to flag it as the primary
 * key.
 */
package garneRio.EduYunClient.support.db.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface db_primarykey {
}
