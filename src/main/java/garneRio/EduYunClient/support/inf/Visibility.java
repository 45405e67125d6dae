/*
 * Memberless marker annotation kept only in source, never in class files.
 */
package garneRio.EduYunClient.support.inf;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Visibility {}
