/*
 * Marker annotation that can only be placed on other annotations. It is kept in source only, so
 * reflection cannot read it at run time.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.ANNOTATION_TYPE)
public @interface DbOption {
	public boolean enabled() default false;
	public long[] ids() default {};
}
