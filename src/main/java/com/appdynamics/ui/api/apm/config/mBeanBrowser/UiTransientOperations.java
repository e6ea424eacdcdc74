/*
 * Lists four JMX operations as constants: listing domains, listing MBeans, running an operation
 * and setting an attribute.
 */
package com.appdynamics.ui.api.apm.config.mBeanBrowser;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum UiTransientOperations {
    JMX_GET_DOMAINS,
    JMX_GET_MBEANS,
    JMX_EXECUTE_OPERATION,
	JMX_SET_ATTRIBUTE
}
