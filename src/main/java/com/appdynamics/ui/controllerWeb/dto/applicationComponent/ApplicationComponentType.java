/*
 * Holds shared string constants used to compare and display application components, in three
 * groups: component type display names, function-as-a-service product and platform identifiers,
 * and language identifiers.
 */
package com.appdynamics.ui.controllerWeb.dto.applicationComponent;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Constants naming application component types, platforms and languages.
 *
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationComponentType {

    /**
     * Component type values are human-readable display strings with spaces and capitals, unlike
     * the lowercase identifiers further down.
     */
    public static final String OTHER_COMPONENT_TYPE = "Other";

    public static final String DB_COMPONENT_TYPE = "Database Server";

    public static final String APP_SERVER_COMPONENT_TYPE = "Application Server";

    public static final String DOT_NET_APP_SERVER_COMPONENT_TYPE = ".NET Application Server";

    public static final String PHP_APP_SERVER_COMPONENT_TYPE = "PHP Application Server";

    public static final String NODEJS_SERVER_COMPONENT_TYPE = "Node.JS Server";

    public static final String PYTHON_SERVER_COMPONENT_TYPE = "Python Server";

    public static final String NATIVE_SERVER_COMPONENT_TYPE = "Native Server";

    public static final String NATIVE_SDK_COMPONENT_TYPE = "C/C++ SDK";

    public static final String NATIVE_DYNAMIC_SERVER_COMPONENT_TYPE = "C/C++ Dynamic";

    /**
     * Its value is "Web Server", which differs from `WEB_SERVER_COMPONENT_TYPE` ("Web Server
     * Tier"); the two must not be used interchangeably.
     */
    public static final String NATIVE_WEB_SERVER_COMPONENT_TYPE = "Web Server";

    public static final String WMB_AGENT_COMPONENT_TYPE = "WMB Agent";

    public static final String GOLANG_SDK_COMPONENT_TYPE = "Golang SDK";

    public static final String WEB_SERVER_COMPONENT_TYPE = "Web Server Tier";

    public static final String LOAD_BALANCER_COMPONENT_TYPE = "Load Balancer";

    public static final String MESSAGING_SERVER_COMPONENT_TYPE = "Messaging Server";

    /**
     * platform/cloud provider constants.
     */
    public static final String FAAS_PRODUCT_TYPE = "faas";

    /**
     * Platform values are lowercase, hyphenated identifiers, so comparisons against them are exact
     * and case-sensitive.
     */
    public static final String AWS_LAMBDA_PLATFORM = "aws-lambda";

    public static final String AZURE_FUNCTIONS_PLATFORM = "azure-functions";

    public static final String GCP_FUNCTIONS_PLATFORM = "gcp-functions";

    /**
     * Fallback used where a component has no specific platform.
     */
    public static final String DEFAULT_PLATFORM = "";


    /**
     * Language identifiers are lowercase strings; note that Node.js is "node.js" here but "Node.JS
     * Server" in the component type names.
     */
    public static final String JAVA_LANGUAGE = "java";

    public static final String NODEJS_LANGUAGE = "node.js";

    public static final String PYTHON_LANGUAGE = "python";

    public static final String CSHARP_LANGUAGE = "csharp";

    public static final String GO_LANGUAGE = "golang";

    /**
     * Fallback used where a component has no specific language.
     */
    public static final String DEFAULT_LANGUAGE = "";
}
