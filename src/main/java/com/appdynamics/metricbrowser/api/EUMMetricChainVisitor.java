package com.appdynamics.metricbrowser.api;

import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;

/**
 * Receives the parts of an end user monitoring chain metric name from
 * {@link EUMMetricChainParser}. Every callback does nothing unless overridden.
 */
public abstract class EUMMetricChainVisitor {

    protected void visitBT(long btId) {
    }

    protected void visitADD(ApplicationDiagnosticDataType addType, long addId) {
    }

    protected void visitPhase(String phase) {
    }

    protected void visitMetricName(String metricName) {
    }
}
