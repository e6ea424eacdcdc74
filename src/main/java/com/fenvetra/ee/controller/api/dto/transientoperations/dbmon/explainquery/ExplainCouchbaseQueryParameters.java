/*
 * Couchbase variant of the explain-query parameters that adds nothing, so it carries exactly the
 * inherited query, hash, cache-flag and credential fields.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.explainquery;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ExplainCouchbaseQueryParameters extends ExplainQueryParameters {

}
