package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * One sample taken by a method interceptor: the invoked object, the return value and the parameters, in that order.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ExplorationInterceptorResponse implements ITransientOperationResult {
    private static final long serialVersionUID = 1L;

    private TreeNameValuePair[] treeNameValuePairs;

    public TreeNameValuePair[] getTreeNameValuePairs() {
        return treeNameValuePairs;
    }

    public void setTreeNameValuePairs(TreeNameValuePair[] treeNameValuePairs) {
        this.treeNameValuePairs = treeNameValuePairs;
    }
}
