/*
 * Identifies a method by a match type, class name, method name and optional parameter types, with
 * a source file, a line range and extra match conditions on the invocation. copy builds a separate
 * definition with the same persistent id and version, and toAuditMap flattens the descriptive
 * fields into an ordered map for change auditing.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Identifies a method by class match, method name and parameter types.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class POJOMethodDefinition extends APersistentObject {
    private static final long serialVersionUID = 1L;

    private POJOMatchType matchType;
    /**
     * Preset, so a definition made by any constructor has CLASS_METHOD unless a caller changes it.
     */
    private POJOGathererType gathererType = POJOGathererType.CLASS_METHOD;
    private String className;
    private String methodName;
    /**
     * Null when the three-argument constructor is used; copy and toAuditMap both handle null.
     */
    private String[] methodParameterTypes;
    private String fileName;
    /**
     * Both line numbers default to 0 and are not checked against each other.
     */
    private int startLineNo;
    private int endLineNo;
    private MethodInvocationDataMatchCondition[] matchConditions;

    public POJOMethodDefinition() {
    }

    public POJOMatchType getMatchType() {
        return matchType;
    }

    public void setMatchType(POJOMatchType matchType) {
        this.matchType = matchType;
    }

    public POJOGathererType getGathererType() {
        return gathererType;
    }

    public void setGathererType(POJOGathererType gathererType) {
        this.gathererType = gathererType;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String[] getMethodParameterTypes() {
        return methodParameterTypes;
    }

    public void setMethodParameterTypes(String[] methodParameterTypes) {
        this.methodParameterTypes = methodParameterTypes;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getStartLineNo() {
        return startLineNo;
    }

    public void setStartLineNo(int startLineNo) {
        this.startLineNo = startLineNo;
    }

    public int getEndLineNo() {
        return endLineNo;
    }

    public void setEndLineNo(int endLineNo) {
        this.endLineNo = endLineNo;
    }

    public MethodInvocationDataMatchCondition[] getMatchConditions() {
        return matchConditions;
    }

    public void setMatchConditions(MethodInvocationDataMatchCondition[] matchConditions) {
        this.matchConditions = matchConditions;
    }

    /**
     * Leaves parameter types, file, line range and match conditions unset.
     */
    public POJOMethodDefinition(POJOMatchType matchType, String className, String methodName) {
        this.matchType = matchType;
        this.className = className;
        this.methodName = methodName;
    }

    public POJOMethodDefinition(POJOMatchType matchType, String className, String methodName, String[] methodParameterTypes) {
        this(matchType, className, methodName);
        this.methodParameterTypes = methodParameterTypes;
    }

    /**
     * A copy of this definition; arrays are copied, match conditions are shared.
     */
    @Override
    public POJOMethodDefinition copy() {
        // The parameter type array is cloned, so replacing a type in the copy leaves the original
        // intact.
        POJOMethodDefinition copy = new POJOMethodDefinition(matchType, className, methodName,
                methodParameterTypes == null ? null : methodParameterTypes.clone());
        // Id and version come from the persistent base class and are carried over, so the copy has
        // the same identity values as this definition.
        copy.setId(getId());
        copy.setVersion(getVersion());
        copy.setGathererType(gathererType);
        copy.setFileName(fileName);
        copy.setStartLineNo(startLineNo);
        copy.setEndLineNo(endLineNo);
        // The copy gets its own array, so adding or replacing an entry does not touch this
        // definition, while edits to a condition's own fields show in both.
        copy.setMatchConditions(matchConditions == null ? null : matchConditions.clone());
        return copy;
    }

    /**
     * The values of this definition by name, for auditing changes.
     */
    public Map<String, Object> toAuditMap() {
        // LinkedHashMap keeps insertion order; id, version and match conditions are left out, so
        // changes to those do not show in the audit map.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("matchType", matchType);
        map.put("gathererType", gathererType);
        map.put("className", className);
        map.put("methodName", methodName);
        // For example {"java.lang.String", "int"} becomes "[java.lang.String, int]".
        map.put("methodParameterTypes", methodParameterTypes == null ? null : Arrays.toString(methodParameterTypes));
        map.put("fileName", fileName);
        // Line numbers are autoboxed to Integer; an unset range shows as 0.
        map.put("startLineNo", startLineNo);
        map.put("endLineNo", endLineNo);
        return map;
    }
}
