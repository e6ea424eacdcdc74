package com.fenvetra.ee.controller.api.dto.jmx;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;

/**
 * One condition of an MBean query: an expression type applied to an attribute name and a value.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class QueryExpression extends APersistentObject {
    private static final long serialVersionUID = 1L;

    private String name;
    private String queryExpressionType;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQueryExpressionType() {
        return queryExpressionType;
    }

    public void setQueryExpressionType(String queryExpressionType) {
        this.queryExpressionType = queryExpressionType;
    }


    /**
     * The value compared against; the accessor names are spelled as callers use them.
     */
    public String getVaue() {
        return value;
    }

    public void setVaue(String value) {
        this.value = value;
    }
}
