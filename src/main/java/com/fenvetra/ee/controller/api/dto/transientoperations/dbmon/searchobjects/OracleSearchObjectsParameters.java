/*
 * Holds the search parameters for Oracle objects and adds no fields. Both constructors forward to
 * a parent that takes a name and an object type, so unlike the name-only DB2 variant an Oracle
 * search also carries a DBObjectType.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.searchobjects;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.DBObjectType;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.SearchObjectsWithNameAndTypesParameters;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class OracleSearchObjectsParameters extends SearchObjectsWithNameAndTypesParameters {

    private static final long serialVersionUID = 1L;

    public OracleSearchObjectsParameters(){
        super();
    }

    /**
     * Both arguments go to the parent unchanged, and this class checks neither for null.
     */
    public OracleSearchObjectsParameters(String objectName, DBObjectType objectType){
        super(objectName, objectType);
    }
}
