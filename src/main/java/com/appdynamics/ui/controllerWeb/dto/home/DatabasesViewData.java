/*
 * Holds one flag for the databases home view: whether a new database configuration may be created.
 * It is a plain bean with one getter and setter, and the flag defaults to false.
 */
package com.appdynamics.ui.controllerWeb.dto.home;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DatabasesViewData {
    private boolean newDBConfigAllowed;


    public boolean isNewDBConfigAllowed() {
        return newDBConfigAllowed;
    }

    public void setNewDBConfigAllowed(boolean newDBConfigAllowed) {
        this.newDBConfigAllowed = newDBConfigAllowed;
    }
}
