/*
 * MongoDB variant of the explain-query parameters, adding one namespace string to the inherited
 * query and credential fields.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.explainquery;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public final class ExplainMongoDBQueryParameters extends ExplainQueryParameters {
    private static final long serialVersionUID = 1L;

    private String namespace;

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    @Override
    public String toString() {
        // Puts the namespace part in front of the parent's text. For example, namespace "db.users"
        // gives ExplainMongoDBQueryParameters{namespace='db.users'} ExplainQueryParameters{...}.
        return "ExplainMongoDBQueryParameters" +
                "{namespace='" + namespace + '\'' +
                "} " + super.toString();
    }
}
