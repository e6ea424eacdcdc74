package com.appdynamics.ui.api.dbmon.dto.query;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Database monitoring related constants used for TS/AS3 generation
 *
 */
@TypeScriptConstantClass
@UiCodeGen
@TSCodeGen(exclude=true)
public class QueryConstants {

    /**
     * Query id 0 is reserved for all other queries for the time range
     * and filter combination.
     */
    public static final String OTHER_QUERY_ID = "0";

    /**
     * Query text for all other queries for the time range and filter combination.
     */
    public static final String OTHER_QUERY_TEXT = "Other";

    /**
     * This is the hash code value, separate from OTHER_QUERY_TEXT. The two strings differ, so
     * swapping them changes what callers compare against.
     */
    public static final String OTHER_QUERY_HASHCODE = "Other SQL";

}
