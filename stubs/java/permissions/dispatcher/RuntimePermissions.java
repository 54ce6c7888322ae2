// Stand-in for PermissionsDispatcher's permissions.dispatcher.RuntimePermissions annotation (no registry serves the
// support-library version): it marks a class whose runtime permissions a generated *PermissionsDispatcher handles. The dispatchers are written out in the tree, so nothing
// reads it.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {}
