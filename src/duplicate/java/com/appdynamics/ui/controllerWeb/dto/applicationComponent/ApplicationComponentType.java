/*
 * String constants that label application components, serverless product and platform identifiers,
 * and agent languages. The values are compared as exact text, so "Web Server" under
 * NATIVE_WEB_SERVER_COMPONENT_TYPE and "Web Server Tier" under WEB_SERVER_COMPONENT_TYPE are
 * distinct labels. The class holds no state and no methods.
 */
package com.appdynamics.ui.controllerWeb.dto.applicationComponent;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationComponentType {

    /**
     * Display-style component labels with spaces and mixed case, unlike the lower-case identifiers
     * further down. Each differs from the others, so a check for one label does not match a
     * similar one.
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
    public static final String NATIVE_WEB_SERVER_COMPONENT_TYPE = "Web Server";
    public static final String WMB_AGENT_COMPONENT_TYPE = "WMB Agent";
    public static final String GOLANG_SDK_COMPONENT_TYPE = "Golang SDK";
    public static final String WEB_SERVER_COMPONENT_TYPE = "Web Server Tier";
    public static final String LOAD_BALANCER_COMPONENT_TYPE = "Load Balancer";
    public static final String MESSAGING_SERVER_COMPONENT_TYPE = "Messaging Server";

    /**
     * Product type marker kept apart from the component labels above; its value is short and lower
     * case.
     */
    public static final String FAAS_PRODUCT_TYPE = "faas";

    /**
     * Lower-case, hyphenated identifiers for the three supported function platforms;
     * DEFAULT_PLATFORM is the fallback entry.
     */
    public static final String AWS_LAMBDA_PLATFORM = "aws-lambda";
    public static final String AZURE_FUNCTIONS_PLATFORM = "azure-functions";
    public static final String GCP_FUNCTIONS_PLATFORM = "gcp-functions";
    public static final String DEFAULT_PLATFORM = "";

    /**
     * Lower-case language identifiers, including punctuation such as "node.js" and "c#", so
     * comparisons must keep those characters; DEFAULT_LANGUAGE is the fallback entry.
     */
    public static final String JAVA_LANGUAGE = "java";
    public static final String NODEJS_LANGUAGE = "node.js";
    public static final String PYTHON_LANGUAGE = "python";
    public static final String CSHARP_LANGUAGE = "c#";
    public static final String GO_LANGUAGE = "golang";
    public static final String DEFAULT_LANGUAGE = "";
}
