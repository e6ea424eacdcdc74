/*
 * Extends SystemAgentOperation with one more array of name/value pairs, held as given with no
 * copying or checks. toString builds a single brace-wrapped line from the inherited id, names and
 * GUIDs, then each inherited name/value array as CSV. serialVersionUID is fixed at 1L so
 * serialized forms keep matching while the fields stay compatible.
 */
package com.fenvetra.ee.controller.api.dto.runbook;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.SystemAgentOperation;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class RunLocalScriptOperation extends SystemAgentOperation
{
    private static final long serialVersionUID = 1L;
    /**
     * May be null; the getter and setter pass the same array reference in and out.
     */
    private NameValuePair[] customEnvironmentProperties;

    public NameValuePair[] getCustomEnvironmentProperties() {
        return customEnvironmentProperties;
    }

    public void setCustomEnvironmentProperties(NameValuePair[] customEnvironmentProperties) {
        this.customEnvironmentProperties = customEnvironmentProperties;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("RunLocalScriptOperation");
        sb.append("{id=").append(getId()).append(",");
        sb.append("operationName=").append(getOperationName()).append(",");
        sb.append("actionGuid=").append(getActionGUID()).append(",");
        sb.append("violationGuid=").append(getViolationGUID()).append(",");
        sb.append("properties={").append(NameValuePair.convertNVPToCSV(getProperties())).append("}");
        sb.append("environment={").append(NameValuePair.convertNVPToCSV(getEnvironment())).append("}");
        sb.append("systemProperties={").append(NameValuePair.convertNVPToCSV(getSystemProperties())).append("}");
        sb.append("startupOptions={").append(NameValuePair.convertNVPToCSV(getStartupOptions())).append("}");
        sb.append("metaInfo={").append(NameValuePair.convertNVPToCSV(getMetaInfo())).append("}");
        sb.append('}');

        return sb.toString();
    }

}
