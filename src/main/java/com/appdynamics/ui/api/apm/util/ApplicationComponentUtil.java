/*
 * Classifies tiers and nodes for the UI. Tier checks compare the component type's name against the
 * string constants declared here, except isAppServer, which asks SimplifiedAgentType about the
 * component's agent type. Node checks compare the node's app agent type against AgentType values,
 * and the composite node checks OR an app-agent check with a machine-agent check. The checks
 * return false, rather than throwing, when the component or node, or its type or app agent, is
 * null.
 */
package com.appdynamics.ui.api.apm.util;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.SimplifiedAgentType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;

@TSCodeGen(exclude = true)
public class ApplicationComponentUtil {

    /**
     * Where these names are tested, the test is an exact, case-sensitive equals, so a type named
     * "database server" does not count as DB_COMPONENT_TYPE.
     */
    public static final String OTHER_COMPONENT_TYPE = "Other";
    public static final String DB_COMPONENT_TYPE = "Database Server";
    public static final String APP_SERVER_COMPONENT_TYPE = "Application Server"; // Java
    public static final String DOT_NET_APP_SERVER_COMPONENT_TYPE = ".NET Application Server"; // .NET
    public static final String PHP_APP_SERVER_COMPONENT_TYPE = "PHP Application Server"; // PHP

    /**
     * Node-level checks for these kinds go by AgentType, not by these names, and among them only
     * NODEJS_SERVER_COMPONENT_TYPE has a tier-level name check here.
     */
    public static final String NODEJS_SERVER_COMPONENT_TYPE = "Node.JS Server";
    public static final String PYTHON_SERVER_COMPONENT_TYPE = "Python Server";
    public static final String NATIVE_SERVER_COMPONENT_TYPE = "Native Server";
    public static final String NATIVE_SDK_COMPONENT_TYPE = "C/C++ SDK";
    public static final String GOLANG_SDK_COMPONENT_TYPE = "Golang SDK";
    public static final String WMB_AGENT_COMPONENT_TYPE = "WMB Agent";

    public static final String NATIVE_DYNAMIC_SERVER_COMPONENT_TYPE = "C/C++ Dynamic";
    /**
     * "Web Server" is distinct from WEB_SERVER_COMPONENT_TYPE's "Web Server Tier", so a tier whose
     * type is named "Web Server" fails isWebServerComponenent.
     */
    public static final String NATIVE_WEB_SERVER_COMPONENT_TYPE = "Web Server";

    public static final String WEB_SERVER_COMPONENT_TYPE = "Web Server Tier";
    public static final String LOAD_BALANCER_COMPONENT_TYPE = "Load Balancer";
    public static final String MESSAGING_SERVER_COMPONENT_TYPE = "Messaging Server";
    public static final String RUBY_SERVER_COMPONENT_TYPE = "Ruby Server";




    /**
     * Returns true as soon as one non-null entry equals the component type's name. Null entries
     * are skipped, an empty array gives false, and the array itself must not be null. For a type
     * named "Database Server" and {OTHER_COMPONENT_TYPE, null, DB_COMPONENT_TYPE}, the first entry
     * fails, the null is skipped, and the third returns true.
     */
    public static boolean componentTypeIsOneOf(
            ApplicationComponent applicationComponent, String[] componentTypeNameStrings) {
        if (applicationComponent == null || applicationComponent.getComponentType() == null) {
            return false;
        }

        for (String typeName : componentTypeNameStrings) {
            if (typeName != null
                    && typeName.equals(applicationComponent.getComponentType().getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Goes by agent type, not type name, so a tier can count as an app server here without
     * matching any of the name constants. A missing component, type or agent type gives false.
     */
    public static boolean isAppServer(ApplicationComponent applicationComponent) {
        if (applicationComponent == null || applicationComponent.getComponentType() == null ||
                applicationComponent.getComponentType().getAgentType() == null) {
            return false;
        }

        return SimplifiedAgentType
                .isAppAgent(applicationComponent.getComponentType().getAgentType());
    }

    /**
     * The null checks short-circuit before getName is called. Only the exact name "Application
     * Server" matches, so the .NET and PHP names do not, even though both end in "Application
     * Server".
     */
    public static boolean isJavaAppServerType(ApplicationComponent applicationComponent) {
        return (applicationComponent != null && applicationComponent.getComponentType() != null &&
                applicationComponent.getComponentType().getName()
                        .equals(APP_SERVER_COMPONENT_TYPE));
    }

    /**
     * Same pattern as isJavaAppServerType, with the .NET name.
     */
    public static boolean isDotNetAppServerType(ApplicationComponent applicationComponent) {
        return (applicationComponent != null && applicationComponent.getComponentType() != null &&
                applicationComponent.getComponentType().getName()
                        .equals(DOT_NET_APP_SERVER_COMPONENT_TYPE));
    }

    /**
     * Same pattern, with the PHP name.
     */
    public static boolean isPHPAppServerType(ApplicationComponent applicationComponent) {
        return (applicationComponent != null && applicationComponent.getComponentType() != null &&
                applicationComponent.getComponentType().getName()
                        .equals(PHP_APP_SERVER_COMPONENT_TYPE));
    }

    /**
     * Matches the exact name "Node.JS Server", so a differently cased spelling such as "Node.js
     * Server" gives false.
     */
    public static boolean isNodeJSServerType(ApplicationComponent applicationComponent) {
        return (applicationComponent != null && applicationComponent.getComponentType() != null &&
                applicationComponent.getComponentType().getName()
                        .equals(NODEJS_SERVER_COMPONENT_TYPE));
    }

    public static boolean isOtherComponenent(ApplicationComponent applicationComponent) {
        return (applicationComponent != null && applicationComponent.getComponentType() != null &&
                applicationComponent.getComponentType().getName()
                        .equals(OTHER_COMPONENT_TYPE));
    }

    /**
     * Matches "Web Server Tier", the WEB_SERVER_COMPONENT_TYPE value, and not the shorter
     * NATIVE_WEB_SERVER_COMPONENT_TYPE name.
     */
    public static boolean isWebServerComponenent(ApplicationComponent applicationComponent) {
        return (applicationComponent != null && applicationComponent.getComponentType() != null &&
                applicationComponent.getComponentType().getName()
                        .equals(WEB_SERVER_COMPONENT_TYPE));
    }

    public static boolean isMessagingServerComponent(ApplicationComponent applicationComponent) {
        return (applicationComponent != null && applicationComponent.getComponentType() != null &&
                applicationComponent.getComponentType().getName()
                        .equals(MESSAGING_SERVER_COMPONENT_TYPE));
    }

    /**
     * Matches only "Database Server", the DB_COMPONENT_TYPE value.
     */
    public static boolean isDBComponent(ApplicationComponent applicationComponent) {
        return (applicationComponent != null && applicationComponent.getComponentType() != null &&
                applicationComponent.getComponentType().getName()
                        .equals(DB_COMPONENT_TYPE));
    }

    public static boolean isLoadBalancerComponent(ApplicationComponent applicationComponent) {
        return (applicationComponent != null && applicationComponent.getComponentType() != null &&
                applicationComponent.getComponentType().getName()
                        .equals(LOAD_BALANCER_COMPONENT_TYPE));
    }

    /**
     * Node checks compare the app agent's type by identity against one AgentType constant. A node
     * with no app agent is never classified as any kind.
     */
    public static boolean isNodeJavaAppServerAgent(ApplicationComponentNode applicationComponentNode) {
        return (applicationComponentNode != null && applicationComponentNode.getAppAgent() != null &&
                applicationComponentNode.getAppAgent().getType() == AgentType.APP_AGENT);
    }

    public static boolean isNodeJavaMachineAgent(ApplicationComponentNode applicationComponentNode) {
        return (applicationComponentNode != null && applicationComponentNode.getAppAgent() != null &&
                applicationComponentNode.getAppAgent().getType() == AgentType.MACHINE_AGENT);
    }

    /**
     * True for either the app-server agent or the machine-agent variant. Each half does its own
     * null checks, so a null node gives false.
     */
    public static boolean isNodeJava(ApplicationComponentNode applicationComponentNode) {
        return (isNodeJavaAppServerAgent(applicationComponentNode) ||
                isNodeJavaMachineAgent(applicationComponentNode));
    }

    public static boolean isNodeDotNetAppServerAgent(ApplicationComponentNode applicationComponentNode) {
        return (applicationComponentNode != null && applicationComponentNode.getAppAgent() != null &&
                applicationComponentNode.getAppAgent().getType() == AgentType.DOT_NET_APP_AGENT);
    }

    public static boolean isNodeDotNetMachineAgent(ApplicationComponentNode applicationComponentNode) {
        return (applicationComponentNode != null && applicationComponentNode.getAppAgent() != null &&
                applicationComponentNode.getAppAgent().getType() == AgentType.DOT_NET_MACHINE_AGENT);
    }

    /**
     * The .NET counterpart of isNodeJava, with the same null handling.
     */
    public static boolean isNodeDotNet(ApplicationComponentNode applicationComponentNode) {
        return (isNodeDotNetAppServerAgent(applicationComponentNode) ||
                isNodeDotNetMachineAgent(applicationComponentNode));
    }

    public static boolean isNodePHPAppServerAgent(ApplicationComponentNode applicationComponentNode) {
        return (applicationComponentNode != null && applicationComponentNode.getAppAgent() != null &&
                applicationComponentNode.getAppAgent().getType() == AgentType.PHP_APP_AGENT);
    }

    public static boolean isNodePHPMachineAgent(ApplicationComponentNode applicationComponentNode) {
        return (applicationComponentNode != null && applicationComponentNode.getAppAgent() != null &&
                applicationComponentNode.getAppAgent().getType() == AgentType.PHP_MACHINE_AGENT);
    }

    /**
     * The PHP counterpart. Qualifying the calls with the class name changes nothing.
     */
    public static boolean isNodePHP(ApplicationComponentNode applicationComponentNode) {
        return (ApplicationComponentUtil.isNodePHPAppServerAgent(applicationComponentNode) ||
                ApplicationComponentUtil.isNodePHPMachineAgent(applicationComponentNode));
    }

    public static boolean isNodeNodeJSServerAgent(ApplicationComponentNode applicationComponentNode) {
        return (applicationComponentNode != null && applicationComponentNode.getAppAgent() != null &&
                applicationComponentNode.getAppAgent().getType() == AgentType.NODEJS_APP_AGENT);
    }

    public static boolean isNodePythonServerAgent(ApplicationComponentNode applicationComponentNode) {
        return (applicationComponentNode != null && applicationComponentNode.getAppAgent() != null &&
                applicationComponentNode.getAppAgent().getType() == AgentType.PYTHON_APP_AGENT);
    }

    public static boolean isNodeRubyServerAgent(ApplicationComponentNode applicationComponentNode) {
        return (applicationComponentNode != null && applicationComponentNode.getAppAgent() != null &&
                applicationComponentNode.getAppAgent().getType() == AgentType.RUBY_APP_AGENT);
    }

    public static boolean isNodeNativeServerAgent(ApplicationComponentNode applicationComponentNode) {
        return (applicationComponentNode != null && applicationComponentNode.getAppAgent() != null &&
                applicationComponentNode.getAppAgent().getType() == AgentType.NATIVE_APP_AGENT);
    }

    /**
     * NATIVE_SDK, NATIVE_DYNAMIC, NATIVE_WEB_SERVER and GOLANG_SDK each have their own single
     * check here, and none of them is folded into isNodeNative.
     */
    public static boolean isNodeNativeSDK(ApplicationComponentNode applicationComponentNode) {
        return (applicationComponentNode != null && applicationComponentNode.getAppAgent() != null &&
                applicationComponentNode.getAppAgent().getType() == AgentType.NATIVE_SDK);
    }

    public static boolean isNodeNativeDynamic(ApplicationComponentNode applicationComponentNode) {
        return (applicationComponentNode != null && applicationComponentNode.getAppAgent() != null &&
                applicationComponentNode.getAppAgent().getType() == AgentType.NATIVE_DYNAMIC);
    }

    public static boolean isNodeNativeWebServer(ApplicationComponentNode applicationComponentNode) {
        return (applicationComponentNode != null && applicationComponentNode.getAppAgent() != null &&
                applicationComponentNode.getAppAgent().getType() == AgentType.NATIVE_WEB_SERVER);
    }

    public static boolean isNodeGolangSDK(ApplicationComponentNode applicationComponentNode) {
        return (applicationComponentNode != null && applicationComponentNode.getAppAgent() != null &&
                applicationComponentNode.getAppAgent().getType() == AgentType.GOLANG_SDK);
    }

    /**
     * WMB agents have only this one check and no composite.
     */
    public static boolean isNodeWMBAgent(ApplicationComponentNode applicationComponentNode) {
        return (applicationComponentNode != null && applicationComponentNode.getAppAgent() != null &&
                applicationComponentNode.getAppAgent().getType() == AgentType.WMB_AGENT);
    }

    public static boolean isNodeNodeJSMachineAgent(ApplicationComponentNode applicationComponentNode) {
        return (applicationComponentNode != null && applicationComponentNode.getAppAgent() != null &&
                applicationComponentNode.getAppAgent().getType() == AgentType.NODEJS_MACHINE_AGENT);
    }

    /**
     * Node.js, like Java, .NET and PHP, has a machine-agent variant, so this composite covers two
     * AgentType values.
     */
    public static boolean isNodeNodeJS(ApplicationComponentNode applicationComponentNode) {
        return (isNodeNodeJSServerAgent(applicationComponentNode) ||
                isNodeNodeJSMachineAgent(applicationComponentNode));
    }

    /**
     * Python and Ruby have no machine-agent check here, so these composites reduce to the single
     * app-agent check.
     */
    public static boolean isNodePython(ApplicationComponentNode applicationComponentNode) {
        return isNodePythonServerAgent(applicationComponentNode);
    }

    public static boolean isNodeRuby(ApplicationComponentNode applicationComponentNode) {
        return isNodeRubyServerAgent(applicationComponentNode);
    }

    /**
     * Only NATIVE_APP_AGENT counts. A node whose agent is NATIVE_SDK or NATIVE_DYNAMIC returns
     * false here, and the separate checks above cover those types.
     */
    public static boolean isNodeNative(ApplicationComponentNode applicationComponentNode) {
        return isNodeNativeServerAgent(applicationComponentNode);
    }

}
