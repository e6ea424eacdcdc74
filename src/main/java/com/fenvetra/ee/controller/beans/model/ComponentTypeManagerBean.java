/*
 * Looks up stored component types and keeps them in a fixed order: names are compared as
 * case-sensitive strings, except that "Other" always sorts last. Every list and array it returns
 * is built by passing the results of the base persistor's bulk reads through a TreeMap or TreeSet
 * that uses ComponentTypeComparator. getAppServerType turns an agent type, plus optional product,
 * platform and language tokens, into a component type name. It first tries a name built from the
 * tokens and then falls back to a fixed per-agent name. The app server type id is kept in a static
 * field shared by every bean instance.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.platform.GuiceInterceptor;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ComponentType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IComponentTypeManager;
import com.fenvetra.ee.controller.entity.ComponentTypeEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;

import org.apache.commons.collections.ComparatorUtils;

@Stateless
@Local(com.fenvetra.ee.controller.api.services.model.IComponentTypeManager.class)
@Interceptors(GuiceInterceptor.class)
public class ComponentTypeManagerBean extends AConfigObjectPersistorBean<ComponentType, ComponentTypeEntity>
        implements
        IComponentTypeManager
{

    public static final String OTHER_COMPONENT_TYPE = "Other";

    /**
     * These names are matched exactly, case-sensitively, against the names of stored component
     * types, so changing a value here breaks the lookups that use it.
     */
    public static final String DB_COMPONENT_TYPE = "Database Server";
    public static final String APP_SERVER_COMPONENT_TYPE = "Application Server";
    public static final String DOT_NET_APP_SERVER_COMPONENT_TYPE = ".NET Application Server";
    public static final String PHP_APP_SERVER_COMPONENT_TYPE = "PHP Application Server";
    public static final String NODEJS_SERVER_COMPONENT_TYPE = "Node.JS Server";
    public static final String FAAS_LAMBDA_JAVA_COMPONENT_TYPE = "Lambda Java";
    public static final String FAAS_LAMBDA_NODEJS_COMPONENT_TYPE = "Lambda Node.js";
    public static final String PYTHON_SERVER_COMPONENT_TYPE = "Python Server";
    public static final String NATIVE_SERVER_COMPONENT_TYPE = "Native Server";
    public static final String NATIVE_SDK_COMPONENT_TYPE = "C/C++ SDK";
    public static final String GOLANG_SDK_COMPONENT_TYPE = "Golang SDK";
    public static final String WMB_AGENT_COMPONENT_TYPE = "WMB Agent";
    public static final String NATIVE_DYNAMIC_SERVER_COMPONENT_TYPE = "C/C++ Dynamic";
    public static final String NATIVE_WEB_SERVER_COMPONENT_TYPE = "Web Server";
    public static final String WEB_SERVER_COMPONENT_TYPE = "Web Server Tier";
    public static final String LOAD_BALANCER_COMPONENT_TYPE = "Load Balancer";
    public static final String MESSAGING_SERVER_COMPONENT_TYPE = "Messaging Server";
    public static final String RUBY_SERVER_COMPONENT_TYPE = "Ruby Server";

    /**
     * The product, platform and language tokens below are compared with equals in
     * getComponentTypeForNodeJsAgent and are joined into names by getComponentTypeName.
     */
    public static final String FAAS_PRODUCT_TYPE = "faas";

    public static final String AWS_LAMBDA_PLATFORM = "aws-lambda";
    public static final String AZURE_FUNCTIONS_PLATFORM = "azure-functions";
    public static final String GCP_FUNCTIONS_PLATFORM = "gcp-functions";
    public static final String DEFAULT_PLATFORM = "";

    public static final String JAVA_LANGUAGE = "java";
    public static final String NODEJS_LANGUAGE = "node.js";
    public static final String PYTHON_LANGUAGE = "python";
    public static final String CSHARP_LANGUAGE = "csharp";
    public static final String GO_LANGUAGE = "golang";
    public static final String DEFAULT_LANGUAGE = "";

    /**
     * Joins the tokens into a name, for example "faas" + "aws-lambda" + "java" gives
     * "faas_aws-lambda_java".
     */
    public static final String COMPONENT_TYPE_NAME_DELIMITER = "_";
    /**
     * A value of 0 means the id has not been loaded yet. The field is static, so all bean
     * instances share it, and volatile, so a value written by one thread is seen by the others.
     */
    private volatile static long appServerTypeId;

    public ComponentTypeManagerBean()
    {
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ComponentType[] getAllComponentTypes()
            throws ServerException
    {
        ComponentType[] componentTypes =  _getAll(null, false);
        // Keying the map by name with the custom comparator returns the values in sorted order. If
        // two entries share a name, only the one put last is kept.
        Map<String, ComponentType> sortedComponentTypes = new TreeMap<>(new ComponentTypeComparator());
        for (ComponentType componentType : componentTypes) {
            sortedComponentTypes.put(componentType.getName(), componentType);
        }
        Collection<ComponentType> sorted = sortedComponentTypes.values();
        return sorted.toArray(new ComponentType[sorted.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllComponentTypeNames()
            throws ServerException
    {
        String[] componentTypeNames = _getAllNames(null);

        // The set both sorts the names and drops duplicates. For example, ".NET Application
        // Server" comes before "Application Server" because '.' sorts below 'A', and "Other" comes
        // last.
        Set<String> sortedNames = new TreeSet<>(new ComponentTypeComparator());

        Collections.addAll(sortedNames, componentTypeNames);
        return sortedNames.toArray(new String[sortedNames.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ComponentType getComponentTypeById(long id)
            throws ServerException
    {
        return  _getById(id, null);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ComponentType getComponentTypeByName(String name)
            throws ServerException
    {
        return _getByName(name, null);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ComponentType getAppServerType(AgentType agentType)
            throws ServerException
    {
        // Passing all three tokens as null skips the built-name attempt, so the result depends
        // only on the agent-type mapping.
        return getAppServerType(agentType, null, null, null);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ComponentType getAppServerType(AgentType agentType, String productType, String platform, String language)
            throws ServerException
    {
        ComponentType[] allComponentTypes = getAllComponentTypes();

        // A built name is tried only when at least one token is given. If productType is null
        // while platform or language is not, getComponentTypeName throws before the fallback is
        // reached.
        if (productType != null || platform != null || language != null)
        {
            String componentTypeName = getComponentTypeName(productType, platform, language);
            Optional<ComponentType> matchingComponentType = getMatchingComponentType(allComponentTypes, componentTypeName);
            if (matchingComponentType.isPresent())
            {
                return matchingComponentType.get();
            }
        }
        // This fallback also runs when a built name such as "faas_aws-lambda_java" has no stored
        // type. It can throw IllegalArgumentException itself, for a null or unmapped agent type or
        // for an unsupported Lambda language.
        String legacyComponentTypeName = getComponentNameByAgentType(agentType, productType, platform, language);
        Optional<ComponentType> matchingLegacyComponentType = getMatchingComponentType(allComponentTypes, legacyComponentTypeName);
        if (!matchingLegacyComponentType.isPresent())
        {
            throw new IllegalArgumentException(String.format("AgentType: {%s} with productType: {%s}, platform: {%s} and language: {%s}  not supported",
                    agentType, productType, platform, language));
        }
        return matchingLegacyComponentType.get();
    }

    /**
     * Scans the sorted array and returns the first type whose name equals the target exactly,
     * including case. A missing name gives an empty Optional instead of an exception.
     */
    private Optional<ComponentType> getMatchingComponentType(ComponentType[] allComponentTypes, String componentTypeName)
    {
        for (ComponentType componentType: allComponentTypes)
        {
            if (componentType.getName().equals(componentTypeName))
            {
                return Optional.of(componentType);
            }
        }
        return Optional.empty();
    }

    /**
     * Maps each agent type to one of the fixed names. Machine-agent variants share the name of
     * their app-agent type, and both database agent types map to "Database Server". Only Node.js
     * agents look at the tokens.
     */
    private String getComponentNameByAgentType(AgentType agentType, String productType, String platform, String language)
    {
        if (agentType != null)
        {
            switch (agentType)
            {
                case APP_AGENT:
                case MACHINE_AGENT:
                    return APP_SERVER_COMPONENT_TYPE;
                case DOT_NET_APP_AGENT:
                case DOT_NET_MACHINE_AGENT:
                    return DOT_NET_APP_SERVER_COMPONENT_TYPE;
                case PHP_APP_AGENT:
                case PHP_MACHINE_AGENT:
                    return PHP_APP_SERVER_COMPONENT_TYPE;
                case NODEJS_APP_AGENT:
                case NODEJS_MACHINE_AGENT:
                    return getComponentTypeForNodeJsAgent(productType, platform, language);
                case PYTHON_APP_AGENT:
                    return PYTHON_SERVER_COMPONENT_TYPE;
                case NATIVE_APP_AGENT:
                    return NATIVE_SERVER_COMPONENT_TYPE;
                case NATIVE_SDK:
                    return NATIVE_SDK_COMPONENT_TYPE;
                case NATIVE_DYNAMIC:
                    return NATIVE_DYNAMIC_SERVER_COMPONENT_TYPE;
                case NATIVE_WEB_SERVER:
                    return NATIVE_WEB_SERVER_COMPONENT_TYPE;
                case GOLANG_SDK:
                    return GOLANG_SDK_COMPONENT_TYPE;
                case WMB_AGENT:
                    return WMB_AGENT_COMPONENT_TYPE;
                case RUBY_APP_AGENT:
                    return RUBY_SERVER_COMPONENT_TYPE;
                case DB_AGENT:
                case DB_COLLECTOR:
                    return DB_COMPONENT_TYPE;
                default:
                    throw new IllegalArgumentException(String.format("AgentType : {%s} not supported", agentType));
            }
        }
        else
        {
            throw new IllegalArgumentException("AgentType is null");
        }
    }

    /**
     * Appends each non-null token after productType, with an underscore before each one. For
     * example, productType "faas" with a null platform and language "java" gives "faas_java", and
     * productType alone gives just "faas".
     */
    private String getComponentTypeName(String productType, String platform, String language)
    {

        if (productType == null) {
            throw new IllegalArgumentException("AgentType Not supported : product type is null");
        }

        StringBuilder componentTypeName = new StringBuilder();
        componentTypeName.append(productType);
        if (platform != null)
        {
            componentTypeName.append(COMPONENT_TYPE_NAME_DELIMITER);
            componentTypeName.append(platform);
        }
        if (language != null)
        {
            componentTypeName.append(COMPONENT_TYPE_NAME_DELIMITER);
            componentTypeName.append(language);
        }
        return componentTypeName.toString();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ComponentType getDatabaseServerType()
            throws ServerException
    {
        // Each of these getters is a name lookup with a fixed constant, so it depends on a stored
        // type having exactly that name.
        return getComponentTypeByName(DB_COMPONENT_TYPE);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ComponentType getLoadBalancerType()
            throws ServerException
    {
        return getComponentTypeByName(LOAD_BALANCER_COMPONENT_TYPE);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ComponentType getMessagingServerType()
            throws ServerException
    {
        return getComponentTypeByName(MESSAGING_SERVER_COMPONENT_TYPE);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ComponentType getOtherComponentType()
            throws ServerException
    {
        return getComponentTypeByName(OTHER_COMPONENT_TYPE);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ComponentType getWebServerType()
            throws ServerException
    {
        return getComponentTypeByName(WEB_SERVER_COMPONENT_TYPE);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAppServerType(long id)
            throws ServerException
    {
        // The app server type id is looked up once and then cached for the lifetime of the program.
        if (appServerTypeId == 0)
        {
            // During the lookup the flush mode is set to COMMIT, so queries made by the lookup do
            // not first flush pending changes in this persistence context. The finally block
            // restores the caller's mode even when the lookup throws.
            EntityManager entityManager = getEntityManager();
            FlushModeType oldFlushModeType = entityManager.getFlushMode();
            try
            {
                entityManager.setFlushMode(FlushModeType.COMMIT);
                // The id is always resolved from APP_AGENT, which maps to "Application Server". An
                // id equal to the id of ".NET Application Server" therefore does not count as an
                // app server.
                appServerTypeId = getAppServerType(AgentType.APP_AGENT).getId();
            }
            finally
            {
                entityManager.setFlushMode(oldFlushModeType);
            }
        }
        return appServerTypeId == id;
    }

    /**
     * Only the product "faas" on the platform "aws-lambda" picks a type by language: "java" gives
     * "Lambda Java", "node.js" gives "Lambda Node.js", and any other language throws.
     */
    private String getComponentTypeForNodeJsAgent(String productType, String platform, String language)
    {
        if (FAAS_PRODUCT_TYPE.equals(productType) && AWS_LAMBDA_PLATFORM.equals(platform)) {
            switch (language) {
                case JAVA_LANGUAGE:
                    return FAAS_LAMBDA_JAVA_COMPONENT_TYPE;
                case NODEJS_LANGUAGE:
                    return FAAS_LAMBDA_NODEJS_COMPONENT_TYPE;
                default:
                    throw new IllegalArgumentException("Language (" + language +") not supported for AWS Lambda");
            }
        }
        // By default nodejs component type is "Node.JS Server"
        return NODEJS_SERVER_COMPONENT_TYPE;
    }

    /**
     * Sorts names so that "Other" is greater than every other name and all remaining names use
     * their natural String order.
     */
    private static class ComponentTypeComparator implements Comparator<String> {
        /**
         * ComparatorUtils.naturalComparator delegates to compareTo, so the ordering is
         * case-sensitive, with upper-case letters before lower-case.
         */
        private final Comparator naturalComparator = ComparatorUtils.naturalComparator();

        public ComponentTypeComparator() {
        }

        @Override
        public int compare(String o1, String o2) {

            // The "Other" checks come first, so "Other" compared against any name gives 1 and any
            // name compared against "Other" gives -1, which places it last.
            if (OTHER_COMPONENT_TYPE.equals(o1)) {
                return 1;
            } else if (OTHER_COMPONENT_TYPE.equals(o2)) {
                return -1;
            } else {
                return naturalComparator.compare(o1, o2);
            }
        }
    }
}
