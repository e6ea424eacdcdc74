package com.appdynamics.ui.codegen.annotations;

/**
 * Any module imports that you would like to make in the resulting module declaration in typescript
 */
public @interface ModuleImport {

    /**
     * @return the typescript class name
     */
    String importName();

    /**
     * @return the root of the filename for this typescript import
     */
    String file();

}
