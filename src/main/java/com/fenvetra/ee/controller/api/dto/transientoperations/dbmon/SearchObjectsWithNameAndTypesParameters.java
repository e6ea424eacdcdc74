/*
 * Extends the name search parameters with an array of object types. The name itself lives in the
 * parent class and is passed up through super.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Searches database objects by name, limited to the given object types.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class SearchObjectsWithNameAndTypesParameters extends SearchObjectsWithNameParameters {
    private static final long serialVersionUID = 1L;

    /**
     * Stored by reference; nothing here removes duplicate types or checks for an empty array.
     */
    private DBObjectType[] objectTypes;

    public DBObjectType[] getObjectTypes() {
        return objectTypes;
    }

    public void setObjectTypes(DBObjectType[] objectTypes) {
        this.objectTypes = objectTypes;
    }

    public SearchObjectsWithNameAndTypesParameters() {
    }

    /**
     * Because the types parameter is varargs, a call with only a name stores an empty array rather
     * than null, while passing an explicit null array stores null.
     */
    public SearchObjectsWithNameAndTypesParameters(String objectName, DBObjectType... objectTypes) {
        super(objectName);
        this.objectTypes = objectTypes;
    }
}
