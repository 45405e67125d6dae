/*
 * Runtime-retained annotation on a class that gives its database table name, so reflection can
 * read it.
 */
package garneRio.EduYunClient.support.db.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface db_table {
    String name();
}
