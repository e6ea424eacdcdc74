/*
 * Holds the search parameters for DB2 objects. It adds no fields, and both constructors only
 * forward to the parent, so every parameter and accessor comes from the name-based parent class.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.searchobjects;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.SearchObjectsWithNameParameters;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DB2SearchObjectsParameters extends SearchObjectsWithNameParameters {

    private static final long serialVersionUID = 1L;

    public DB2SearchObjectsParameters(){
        super();
    }

    public DB2SearchObjectsParameters(String objectName){
        super(objectName);
    }
}
