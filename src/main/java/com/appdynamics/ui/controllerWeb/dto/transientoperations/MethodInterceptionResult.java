/*
 * Holds one intercepted method call as name-value trees: the object it ran on, its return value,
 * and its parameters in an array.
 */
package com.appdynamics.ui.controllerWeb.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.TreeNameValuePair;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MethodInterceptionResult {

    public TreeNameValuePair invokedObject;
    public TreeNameValuePair returnValue;
    public TreeNameValuePair[] parameters;
}
