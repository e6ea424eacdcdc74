/*
 * One-step conversion from F to T that may fail with any exception.
 */
package com.fenvetra.ee.controller.importexport.model.util;

public interface TransformationFunction<F, T>  {
    T apply(F from)
            throws Exception;
}
