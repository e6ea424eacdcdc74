/*
 * Defines how transaction configuration is exported to and imported from XML, and the types a
 * request carries. A caller bundles a TransactionConfigType, an EntryPointType and two names into
 * a RequestInfo. It passes that to exportTransactionMatchConfig, which returns a File, or to
 * importTransactionConfig, which takes an uploaded FileItem and writes its report into a
 * StringBuilder. Both enums turn their XML spelling back into a constant through a map keyed by
 * lowercase name, and implementations can start a document with createRootElement.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;

public interface ConfigXmlTranslator {

    public enum TransactionConfigType {
        CUSTOM("custom"),
        AUTO("auto"),
        EXCLUDE("exclude");


        /**
         * Filled in the static block below, which runs after all constants exist; keys are
         * lowercased so lookup ignores case.
         */
        private static final Map<String, TransactionConfigType> nameToTypeMap = new HashMap<String, TransactionConfigType>();

        static {
            for (TransactionConfigType type : values())
                nameToTypeMap.put(type.getName().toLowerCase(), type);
        }

        private final String name;

        TransactionConfigType(final String name) {
            this.name = name;
        }

        /**
         * fromName("Custom") lowercases to "custom" and returns CUSTOM; an unknown name returns
         * null, and a null name throws NullPointerException from toLowerCase.
         */
        public static TransactionConfigType fromName(final String name) {
            return nameToTypeMap.get(name.toLowerCase());
        }

        public String getName() {
            return name;
        }
    }


    public enum EntryPointType {

        BINARY_REMOTING("binaryRemoting", "BINARY_REMOTING"),
        SERVLET("servlet", "SERVLET"),
        STRUTS_ACTION("strutsAction", "STRUTS_ACTION"),
        SPRING_BEAN("springBean", "SPRING_BEAN"),
        EJB("ejb", "EJB"),
        POJO("pojo", "POJO"),
        JMS("jms", "JMS"),
        WEB_SERVICE("webService", "WEB_SERVICE"),
        AP_DOT_NET("aspDotNet", "ASP_DOTNET"),
        DOTNET_REMOTING("dotNetRemoting", "DOTNET_REMOTING"),
        ASP_DOT_NET_WEB_SERVICE("dotNetWebService", "ASP_DOTNET_WEB_SERVICE"),
        WCF("wcf", "WCF"),
        DOT_NET_JMS("dotNetJms", "DOTNET_JMS"),
        POCO("poco", "POCO"),
        PHP_WEB("phpWeb", "PHP_WEB"),
        PHP_MVC("phpMvc", "PHP_MVC"),
        PHP_DRUPAL("phpDrupal", "PHP_DRUPAL"),
        PHP_WORDPRESS("phpWordpress", "PHP_WORDPRESS"),
        PHP_CLI("phpCli", "PHP_CLI"),
        PHP_WEB_SERVICE("phpWebService", "PHP_WEB_SERVICE"),
        NODE_JS_WEB("nodeJsWeb", "NODEJS_WEB"),
        NATIVE("native", "NATIVE"),
        /**
         * This constant and the four after it all share the transaction entry point type "WEB", so
         * that value does not identify a single constant.
         */
        NATIVE_SDK_WEB("nativeSDKWeb", "WEB"),
        NATIVE_DYNAMIC_WEB("nativeDynamicWeb", "WEB"),
        NATIVE_WEB_SERVER_WEB("nativeWebServerWeb", "WEB"),
        GOLANG_SDK_WEB("golangSDKWeb", "WEB"),
        WMB_AGENT_WEB("wmbAgentWeb", "WEB");


        private static final Map<String, EntryPointType> nameToTypeMap = new HashMap<String, EntryPointType>();

        static {
            for (EntryPointType type : values()) {
                nameToTypeMap.put(type.getName().toLowerCase(), type);
            }
        }

        private final String name;
        /**
         * Upper-case spelling returned by getTransactionEntryPointType, separate from name, e.g.
         * "ASP_DOTNET_WEB_SERVICE" for ASP_DOT_NET_WEB_SERVICE.
         */
        private final String transactionEntryPointType;

        EntryPointType(final String name, final String transactionEntryPointType) {
            this.name = name;
            this.transactionEntryPointType = transactionEntryPointType;
        }

        /**
         * Searches only name, case-insensitively: "SERVLET" returns SERVLET, but a transaction
         * entry point spelling such as "WEB" returns null.
         */
        public static EntryPointType fromName(final String name) {
            return nameToTypeMap.get(name.toLowerCase());
        }

        public String getName() {
            return name;
        }

        public String getTransactionEntryPointType() {
            return transactionEntryPointType;
        }
    }

    /**
     * Immutable holder for the request parameters; nothing checks them, so any of the four may be
     * null.
     */
    public static class RequestInfo {
        private final TransactionConfigType configType;
        private final EntryPointType entryPointType;
        private final String componentOrScopeName;
        private final String configName;

        public RequestInfo(TransactionConfigType configType, EntryPointType entryPointType, String componentOrScopeName, String configName) {
            this.configType = configType;
            this.entryPointType = entryPointType;
            this.componentOrScopeName = componentOrScopeName;
            this.configName = configName;
        }

        public TransactionConfigType getConfigType() {
            return configType;
        }

        public EntryPointType getEntryPointType() {
            return entryPointType;
        }

        public String getComponentOrScopeName() {
            return componentOrScopeName;
        }

        public String getConfigName() {
            return configName;
        }
    }


    public File exportTransactionMatchConfig(RequestInfo requestInfo, File outputDirectory) throws Exception;

    public void importTransactionConfig(RequestInfo requestInfo, FileItem uploadedDocumentFile, StringBuilder outputMessage);


    /**
     * Appends the new element as the document's top-level child and stamps it with a
     * controller-version attribute taken from the schema version, then returns it so callers can
     * add children beneath it.
     */
    default Element createRootElement(XMLWriter xmlWriter, String rootElementName, IConfigurationManager configurationManager) {
        Element rootElement = xmlWriter.createElement(rootElementName);
        xmlWriter.getDocument().appendChild(rootElement);
        String controllerVersion = configurationManager.getSchemaVersion();
        rootElement.setAttribute("controller-version", controllerVersion);

        return rootElement;
    }
}
