package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks an enum whose constants are stored by ordinal or name, so they must not be renamed. */
@Retention(RetentionPolicy.CLASS)
public @interface KeepEnumValues {
}
