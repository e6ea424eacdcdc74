/*
 * Describes a method to match in two ways. One uses a class match type, class and method names and
 * parameter types. The other uses a module, a file and start and end line numbers. It also carries
 * a gatherer type, a no-args-only flag and a list of invocation data match conditions.
 */
package com.appdynamics.ui.api.apm.config.shared;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class UiPojoMethodDefinition {
    public UiPojoMatchType pojoMatchType;
    public String className;
    public String methodName;
    public String[] methodParameterTypes;
    public List<UiMethodInvocationDataMatchCondition> methodInvocationDataMatchConditions;
    public String moduleName;
    public String fileName;
    public int startLineNo;
    public int endLineNo;
    public boolean isMatchNoArgsOnly;
    public UiPojoGathererType gathererType;
    public long id;
    public int version;
}
