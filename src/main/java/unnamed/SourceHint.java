/*
 * Annotation for other annotation types, discarded after compilation, with a false flag and empty
 * id list by default.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Source-only meta-annotation.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.ANNOTATION_TYPE)
public @interface SourceHint {

	boolean enabled() default false;

	int[] ids() default {};
}
