// Stand-in for PermissionsDispatcher's permissions.dispatcher.NeedsPermission annotation (no registry serves the
// support-library version): it marks the method run once the permissions are granted. The dispatchers are written out in the tree, so nothing
// reads it.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {
    /** The permissions concerned (the dispatchers in the tree name them themselves). */
    String[] value() default {};
}
