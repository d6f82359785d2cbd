package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//只是打个标记
@Retention(RetentionPolicy.RUNTIME)

@Target(ElementType.FIELD)

public @interface FieldAnnotation{

}
