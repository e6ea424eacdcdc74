/*
 * Annotation placed on types and kept at runtime, carrying module imports for the generated UI
 * service.
 */
package com.appdynamics.ui.codegen.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Optional parameters for the generated ui services.
 */
@Target ({ElementType.TYPE})
@Retention (RetentionPolicy.RUNTIME)
public @interface UiServiceOptions {

    // Has no default value, so every use of UiServiceOptions must set moduleImports explicitly,
    // even if only to an empty array.
    ModuleImport[] moduleImports();


}
