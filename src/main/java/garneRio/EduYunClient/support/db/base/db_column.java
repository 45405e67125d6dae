/*
 * Runtime-retained field annotation that names the database column a field maps to, so reflection
 * can read it.
 */
package garneRio.EduYunClient.support.db.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface db_column {
    String name();
}
