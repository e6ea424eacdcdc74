/*
 * Serializable wrapper around one array of interceptor responses. It keeps the array reference as
 * given and adds no ordering, limit or copy of its own.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * The newest samples of an intercepted method.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class UninstrumentedClassEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; the samples keep whatever order the caller stored them in.
     */
    private ExplorationInterceptorResponse[] interceptorSamples;

    public ExplorationInterceptorResponse[] getInterceptorSamples() {
        return interceptorSamples;
    }

    public void setInterceptorSamples(ExplorationInterceptorResponse[] interceptorSamples) {
        this.interceptorSamples = interceptorSamples;
    }
}
