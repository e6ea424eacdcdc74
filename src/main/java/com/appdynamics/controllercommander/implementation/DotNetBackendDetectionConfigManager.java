/*
 * Configures backend detection, correlation, naming and custom exit points for the .NET app agent
 * on a remote controller. Most public methods pin the agent type to AgentType.DOT_NET_APP_AGENT
 * and, for the built-in exit points, a fixed default config name and exit-point type, then
 * delegate to inherited helpers or to backendMatchPointConfigManager. Application and tier names
 * are resolved to ids and wrapped in EntityDefinition and HierarchicalConfigKey, which address
 * application-level or tier-level configuration. Static helpers build and toggle
 * BackendIdentityOption arrays keyed by the display strings of two nested enums. The update
 * methods fetch existing configs, find the default WCF or web service config by name, replace its
 * identity options and push the change back.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own; all lookups go through the managers and helpers inherited from
 * BackendDetectionConfigManager, which are set up from the controller client passed to the
 * constructor.
 */
public class DotNetBackendDetectionConfigManager extends BackendDetectionConfigManager
{
    /**
     * Instances built this way all share ControllerClient.DEFAULT_CONTROLLER_CLIENT rather than
     * each getting their own client.
     */
    public DotNetBackendDetectionConfigManager()
    {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public DotNetBackendDetectionConfigManager(ControllerClient controllerClient)
    {
        super(controllerClient);
    }

    /**
     * Acts at application scope only: the private four-argument overload below adds the .NET agent
     * type and forwards to the inherited application-level setBackendMonitoring.
     */
    public BackendDiscoveryConfig enableDefaultHttpBackendDetection(String applicationName) throws ServerException
    {
        final String httpBackendName = "Default .NET HTTP configuration";
        final TransactionExitPointType BTType = TransactionExitPointType.HTTP;
        return setBackendMonitoring(applicationName, BTType, httpBackendName, true);
    }

    public BackendDiscoveryConfig disableDefaultHttpBackendDetection(String applicationName) throws ServerException
    {
        final String httpBackendName = "Default .NET HTTP configuration";
        final TransactionExitPointType BTType = TransactionExitPointType.HTTP;
        return setBackendMonitoring(applicationName, BTType, httpBackendName, false);
    }

    /**
     * Exists so callers need not repeat AgentType.DOT_NET_APP_AGENT; it resolves to the inherited
     * five-argument form, which takes no tier and so works on the application's config.
     */
    private BackendDiscoveryConfig setBackendMonitoring(String applicationName, TransactionExitPointType BTType,
                                                       String backendName, boolean enable) throws ServerException
    {
        return setBackendMonitoring(applicationName, BTType, backendName, enable, AgentType.DOT_NET_APP_AGENT);
    }

    /**
     * Tier-scoped twin of the overload above; the extra tierName selects the inherited
     * six-argument form, so the change lands on that tier instead of the application.
     */
    private BackendDiscoveryConfig setBackendMonitoring(String applicationName, String tierName, TransactionExitPointType BTType,
            String backendName, boolean enable) throws ServerException
    {
        return setBackendMonitoring(applicationName, tierName, BTType, backendName, enable, AgentType.DOT_NET_APP_AGENT);
    }

    /**
     * Correlation counterpart of the detection methods: it addresses the same default HTTP config
     * name and exit type but goes through the inherited setBackendCorrelation with the agent type
     * passed explicitly.
     */
    public BackendDiscoveryConfig enableDefaultHttpBackendCorrelation(String applicationName) throws ServerException
    {
        final String httpBackendName = "Default .NET HTTP configuration";
        final TransactionExitPointType BTType = TransactionExitPointType.HTTP;
        return setBackendCorrelation(applicationName, BTType, httpBackendName, true, AgentType.DOT_NET_APP_AGENT);
    }

    public BackendDiscoveryConfig disableDefaultHttpBackendCorrelation(String applicationName) throws ServerException
    {
        final String httpBackendName = "Default .NET HTTP configuration";
        final TransactionExitPointType BTType = TransactionExitPointType.HTTP;
        return setBackendCorrelation(applicationName, BTType, httpBackendName, false, AgentType.DOT_NET_APP_AGENT);
    }

    /**
     * Only a disable variant is offered for WCF correlation; the config name and exit type must
     * stay in step with the WCF detection methods further down, which use the same name string.
     */
    public BackendDiscoveryConfig disableDefaultWcfBackendCorrelation(String applicationName) throws ServerException
    {
        final String httpBackendName = "Default .NET WCF configuration";
        final TransactionExitPointType BTType = TransactionExitPointType.WCF;
        return setBackendCorrelation(applicationName, BTType, httpBackendName, false, AgentType.DOT_NET_APP_AGENT);
    }

    /**
     * Uses the same default web service config name that the naming and detection methods below
     * look up, so renaming it in one place requires renaming it in all of them.
     */
    public BackendDiscoveryConfig disableDefaultWebServiceBackendCorrelation(String applicationName) throws ServerException
    {
        final String httpBackendName = "Default .NET WebService configuration";
        final TransactionExitPointType BTType = TransactionExitPointType.WEB_SERVICE;
        return setBackendCorrelation(applicationName, BTType, httpBackendName, false, AgentType.DOT_NET_APP_AGENT);
    }

    /**
     * Correlation for the JMS exit type; enable and disable differ only in the boolean passed on.
     */
    public BackendDiscoveryConfig enableDefaultJMSBackendCorrelation(String applicationName) throws ServerException
    {
        final String JMSBackendName = "Default .NET JMS configuration";
        final TransactionExitPointType BTType = TransactionExitPointType.JMS;
        return setBackendCorrelation(applicationName, BTType, JMSBackendName, true, AgentType.DOT_NET_APP_AGENT);
    }

    public BackendDiscoveryConfig disableDefaultJMSBackendCorrelation(String applicationName) throws ServerException
    {
        final String JMSBackendName = "Default .NET JMS configuration";
        final TransactionExitPointType BTType = TransactionExitPointType.JMS;
        return setBackendCorrelation(applicationName, BTType, JMSBackendName, false, AgentType.DOT_NET_APP_AGENT);
    }

    /**
     * Tier-scoped: goes through the six-argument private overload, so the tier name must exist
     * under the named application for the inherited lookup to succeed.
     */
    public BackendDiscoveryConfig enableDefaultADONETBackendDetection(String applicationName, String tierName) throws ServerException
    {
        final String adoNetBackendName = "Default ADO.NET configuration";
        final TransactionExitPointType BTType = TransactionExitPointType.ADODOTNET;
        return setBackendMonitoring(applicationName, tierName, BTType, adoNetBackendName, true);
    }

    public BackendDiscoveryConfig disableDefaultADONETBackendDetection(String applicationName, String tierName) throws ServerException
    {
        final String adoNetBackendName = "Default ADO.NET configuration";
        final TransactionExitPointType BTType = TransactionExitPointType.ADODOTNET;
        return setBackendMonitoring(applicationName, tierName, BTType, adoNetBackendName, false);
    }

    /**
     * Enable takes a tier and changes that tier's config, while the disable method below takes no
     * tier and works at application scope; to undo a tier-level enable, the tier-level config has
     * to be changed some other way.
     */
    public BackendDiscoveryConfig enableDefaultRemotingBackendDetection(String applicationName, String tierName) throws ServerException
    {
        final String dotnetRemotingBackendName = "Default .NET Remoting configuration";
        final TransactionExitPointType BTType = TransactionExitPointType.DOTNETRemoting;
        return setBackendMonitoring(applicationName, tierName, BTType, dotnetRemotingBackendName, true);
    }

    /**
     * Application-scoped, via the four-argument private overload; note the asymmetry with the
     * tier-scoped enable above.
     */
    public BackendDiscoveryConfig disableDefaultRemotingBackendDetection(String applicationName) throws ServerException
    {
        final String dotnetRemotingBackendName = "Default .NET Remoting configuration";
        final TransactionExitPointType BTType = TransactionExitPointType.DOTNETRemoting;
        return setBackendMonitoring(applicationName,  BTType, dotnetRemotingBackendName, false);
    }

    /**
     * Unlike the methods above, this path identifies the exit type by a plain string passed to the
     * inherited modifyBackendDetection instead of a TransactionExitPointType constant; the second
     * boolean is false in all three such calls here.
     */
    public BackendDiscoveryConfig enableDefaultMongoDBBackendDetection(String applicationName) throws ServerException
    {
        String mongoDbbackendName = "Default MongoDB configuration";
        return modifyBackendDetection(applicationName, "Mongo DB", mongoDbbackendName, true, false,
                AgentType.DOT_NET_APP_AGENT);
    }

    public BackendDiscoveryConfig disableDefaultMongoDBBackendDetection(String applicationName) throws ServerException
    {
        String mongoDbbackendName = "Default MongoDB configuration";
        return modifyBackendDetection(applicationName, "Mongo DB", mongoDbbackendName, false, false,
                AgentType.DOT_NET_APP_AGENT);
    }

    /**
     * Tier-scoped overload of the disable above, differing only in the extra tierName passed to
     * modifyBackendDetection.
     */
    public BackendDiscoveryConfig disableDefaultMongoDBBackendDetection(String applicationName,
            String tierName) throws ServerException
    {
        String mongoDbbackendName = "Default MongoDB configuration";
        return modifyBackendDetection(applicationName, tierName, "Mongo DB", mongoDbbackendName, false, false,
                AgentType.DOT_NET_APP_AGENT);
    }

    /**
     * Mutates the caller's config before creating it: the attached entity is overwritten with the
     * application resolved by name and the agent type is forced to the .NET agent, so any values
     * the caller set for these are lost.
     */
    public BackendDiscoveryConfig createBackendMatchRule(String applicationName, BackendDiscoveryConfig config) throws
            ServerException
    {
        // Name lookup happens first; if it fails, the config has not been touched yet.
        long applicationId = applicationManager.getApplicationByName(applicationName).getId();
        config.setAttachedEntity(new EntityDefinition(EntityType.APPLICATION, applicationId));
        config.setAgentType(AgentType.DOT_NET_APP_AGENT);
        return backendMatchPointConfigManager.createBackendDiscoveryConfig(config);
    }

    /**
     * Sends the config exactly as given, so the caller must already have set its attached entity
     * and agent type; contrast with the overload above.
     */
    public BackendDiscoveryConfig createBackendMatchRule(BackendDiscoveryConfig config) throws ServerException
    {
        return backendMatchPointConfigManager.createBackendDiscoveryConfig(config);
    }

    /**
     * The config must identify an existing rule; it is passed through without any change here.
     */
    public BackendDiscoveryConfig updateBackendMatchRule(BackendDiscoveryConfig config) throws ServerException
    {
        return backendMatchPointConfigManager.updateBackendDiscoveryConfig(config);
    }

    /**
     * Pins the agent type and hands the rest to the inherited agent-aware
     * createInformationPointDefinition.
     */
    public AgentSpecificInfoPointGathererConfig createInformationPointDefinition( String applicationName,
                                                                                  AgentSpecificInfoPointGathererConfig config)
            throws ServerException
    {
        return createInformationPointDefinition(AgentType.DOT_NET_APP_AGENT, applicationName, config);
    }

    /**
     * Both delete overrides only call super, so behaviour is the inherited one.
     */
    @Override
    public void deleteInformationPointDefinition(String applicationName, String infoPointName) throws ServerException
    {
        super.deleteInformationPointDefinition(applicationName, infoPointName);
    }

    @Override
    public void deleteInformationPointDefinition(long infoPointId) throws ServerException
    {
        super.deleteInformationPointDefinition(infoPointId);
    }

    /**
     * Copies backend match-point config down from an application to one of its tiers for the given
     * agent type; unlike most methods here the agent type is a parameter, not fixed to .NET.
     */
    public final boolean copyBackendConfigToTier(String applicationName, String tierName, AgentType agentType)
            throws ServerException
    {
        long applicationId = applicationManager.getApplicationByName(applicationName).getId();
        EntityDefinition entityDefinitionSrcApp = new EntityDefinition(EntityType.APPLICATION, applicationId);
        // Source key: application entity plus agent type.
        HierarchicalConfigKey appKey = new HierarchicalConfigKey(entityDefinitionSrcApp, agentType);

        IApplicationComponentManager applicationComponentManager = getAppComponentManager();
        // Tier is looked up by name within the resolved application id, so a tier name that exists
        // only under another application will not be found.
        long componentId = applicationComponentManager.getApplicationComponentByName(applicationId, tierName).getId();
        EntityDefinition entityDefinitionDest = new EntityDefinition(EntityType.APPLICATION_COMPONENT, componentId);
        // Destination key: the tier entity with the same agent type, so the copy stays within one
        // agent type.
        HierarchicalConfigKey componentKey = new HierarchicalConfigKey(entityDefinitionDest, agentType);
        backendMatchPointConfigManager.copyBackendMatchPointConfig(appKey,componentKey);
        // The return value is the literal false on every path that gets here, so it says nothing
        // about whether the copy happened.
        return false;
    }

    public CustomExitPointDefinition createCustomExitPointDefinition(String applicationName,
                                                                     CustomExitPointDefinition definition) throws ServerException
    {
        return createCustomExitPoint(AgentType.DOT_NET_APP_AGENT, applicationName, definition);
    }

    /**
     * Pins the .NET agent type; the inherited copyAppConfigToTier takes the agent type as its
     * first argument.
     */
    public void copyAppConfigToTier(String applicationName, String tierName) throws ServerException
    {
        copyAppConfigToTier(AgentType.DOT_NET_APP_AGENT, applicationName, tierName);
    }

    /**
     * Tier-level counterpart of createCustomExitPointDefinition; argument order for the inherited
     * method is agent type, application, tier, definition.
     */
    public CustomExitPointDefinition createCustomExitPointDefinitionForTier(String applicationName, String tierName,
                                                                            CustomExitPointDefinition definition)
            throws ServerException
    {
        return createCustomExitPointForTier(AgentType.DOT_NET_APP_AGENT, applicationName, tierName,definition);
    }

    /**
     * Each constant carries the display string that identity options are matched on by name;
     * changing a string here changes which BackendIdentityOption the enable helpers can find.
     */
    public enum WcfBackendIdentityOptions
    {
        URL("URL"),
        WCF_SERVICE_CONTRACT("ServiceContract"),
        WCF_OPERATION_CONTRACT("OperationContract"),
        REMOTE_ADDRESS("Remote Address"),
        HOST("Host"),
        PORT("Port"),
        SOAP_ACTION("Soap Action");

        /**
         * Package-private and set only by the constructor; read through getValue by the static
         * helpers below.
         */
        String value;
        WcfBackendIdentityOptions(String value)
        {
            this.value = value;
        }

        String getValue()
        {
            return value;
        }
    }

    /**
     * Web service counterpart of the WCF enum; its four strings become the names of the options
     * built by disableAllWebSvcBackendOptions.
     */
    public enum WebSvcBackendIdentityOptions
    {
        URL("URL"),
        WEB_SERVICE("Service"),
        WEB_OPERATION("Operation"),
        SOAP_ACTION("Soap Action");

        String value;
        WebSvcBackendIdentityOptions(String value)
        {
            this.value = value;
        }

        String getValue()
        {
            return value;
        }
    }

    /**
     * Builds one identity option per WCF enum constant in declaration order, seven in all, each
     * named by the constant's display string with a single use-entire-string=true property and an
     * empty second pair array; callers then pass the result to the enable helpers.
     */
    public static BackendIdentityOption[] initializeBackendIdentityOptions()
    {
        List<BackendIdentityOption> backendIdentityOptions = new ArrayList();
        // One NameValuePair instance is shared by every option built in this call, so mutating it
        // through one option affects all of them.
        NameValuePair nameValuePair = new NameValuePair("use-entire-string", "true");

        for(WcfBackendIdentityOptions option : WcfBackendIdentityOptions.values())
        {
            BackendIdentityOption backendIdentityOption =
                    new BackendIdentityOption(option.getValue(), new NameValuePair[]{nameValuePair},
                    new NameValuePair[]{},
                    false);
            backendIdentityOptions.add(backendIdentityOption);
        }

        // Passing a correctly sized array lets toArray fill it directly instead of allocating
        // another.
        return backendIdentityOptions.toArray(new BackendIdentityOption[backendIdentityOptions.size()]);
    }

    /**
     * Builds a fresh four-element array from the web service enum on every call, so callers never
     * share option objects; built the same way as the WCF list but into a fixed-size array.
     */
    private static BackendIdentityOption[] disableAllWebSvcBackendOptions()
    {
        BackendIdentityOption[] backendIdentityOptions = new BackendIdentityOption[WebSvcBackendIdentityOptions.values().length];
        NameValuePair nameValuePair = new NameValuePair("use-entire-string", "true");

        // Manual index because the array is pre-sized to values().length and filled in declaration
        // order.
        int loop = 0;
        for(WebSvcBackendIdentityOptions option : WebSvcBackendIdentityOptions.values())
        {

            BackendIdentityOption backendIdentityOption =
                    new BackendIdentityOption(option.getValue(), new NameValuePair[]{nameValuePair},
                            new NameValuePair[]{}, false);
            backendIdentityOptions[loop++] = backendIdentityOption;
        }

        return backendIdentityOptions;
    }

    /**
     * Works in place and returns the same array reference; an empty array is returned unchanged.
     */
    public static BackendIdentityOption[] disableAllBackendIdentityOptions(BackendIdentityOption[] backendIdentityOptions)
    {
        for(BackendIdentityOption backendIdentityOption : backendIdentityOptions)
        {
            backendIdentityOption.setEnabled(false);
        }
        return backendIdentityOptions;
    }

    /**
     * Leaves exactly the options whose name equals the given constant's string enabled, after
     * first switching every option off; if no name matches, all end up disabled.
     */
    public static BackendIdentityOption[] enableBackendIdentityOption(BackendIdentityOption[] backendIdentityOptions,
                                                                      WcfBackendIdentityOptions wcfBackendIdentityOption)
    {
        backendIdentityOptions = disableAllBackendIdentityOptions(backendIdentityOptions);
        for(BackendIdentityOption backendIdentityOption : backendIdentityOptions)
        {
            // Matching is exact and case-sensitive String.equals on the display string, e.g.
            // WCF_SERVICE_CONTRACT matches only an option named ServiceContract; an option with a
            // null name throws NullPointerException here.
            if(backendIdentityOption.getName().equals(wcfBackendIdentityOption.getValue()))
            {
                backendIdentityOption.setEnabled(true);
            }
        }
        return backendIdentityOptions;
    }

    /**
     * Like the single-option version, but enables every requested constant; an empty request array
     * leaves all options disabled.
     */
    public static BackendIdentityOption[] enableBackendIdentityOptions(BackendIdentityOption[] backendIdentityOptions,
                                                                       WcfBackendIdentityOptions[] wcfBackendIdentityOptions)
    {
        backendIdentityOptions = disableAllBackendIdentityOptions(backendIdentityOptions);
        for( WcfBackendIdentityOptions wcfBackendIdentityOption : wcfBackendIdentityOptions)
        {
            for(BackendIdentityOption backendIdentityOption : backendIdentityOptions)
            {
                if(backendIdentityOption.getName().equals(wcfBackendIdentityOption.getValue()))
                {
                    backendIdentityOption.setEnabled(true);
                    // Stops at the first option with a matching name, so if the array holds two
                    // options with the same name only the earlier one is enabled.
                    break;
                }
            }
        }
        return backendIdentityOptions;
    }


    /**
     * Combines building and enabling: starts from a new array built by
     * disableAllWebSvcBackendOptions, then enables each requested name, so the result depends only
     * on the request, not on any earlier config.
     */
    private static BackendIdentityOption[] enableWebsvcBackendIdentityOptions(
            WebSvcBackendIdentityOptions[] webBackendIdentityOptions)
    {
        BackendIdentityOption[] webSvcOptions = disableAllWebSvcBackendOptions();
        for( WebSvcBackendIdentityOptions webBackendIdentityOption : webBackendIdentityOptions)
        {
            for(BackendIdentityOption backendIdentityOption : webSvcOptions)
            {
                if(backendIdentityOption.getName().equals(webBackendIdentityOption.getValue()))
                {
                    backendIdentityOption.setEnabled(true);
                    break;
                }
            }
        }
        return webSvcOptions;
    }

    /**
     * Replaces the identity options of the application-level default WCF config for the .NET
     * agent; the caller supplies the full array, typically built with
     * initializeBackendIdentityOptions and the enable helpers.
     */
    public BackendDiscoveryConfig updateDefaultWCFBackendConfig(String applicationName,
                                                                BackendIdentityOption[] identityOptions)
            throws ServerException
    {
        // Resolves the id via getApplicationId, not getApplicationByName as the other methods do.
        long applicationId = applicationManager.getApplicationId(applicationName);

        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, applicationId);

        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDefinition, AgentType.DOT_NET_APP_AGENT);

        // Fetches configs for the application key only; the meaning of the false flag is defined
        // by the manager.
        BackendDiscoveryConfig configs[] = backendMatchPointConfigManager.getBackendDiscoveryConfigs(key, false);

        BackendDiscoveryConfig matchedConfig = null;
        // The loop does not stop at a match: every config with this name gets the new options, but
        // only the last one found is sent to the controller.
        for(BackendDiscoveryConfig config : configs)
        {
            if(config.getName().equals("Default .NET WCF configuration"))
            {
                config.setIdentityOptions(identityOptions);
                matchedConfig = config;
            }
        }
        // Nothing has been written to the controller unless a match was found; an empty config
        // array also ends in the exception below.
        if(matchedConfig != null)
        {
            return backendMatchPointConfigManager.updateBackendDiscoveryConfig(matchedConfig);
        }
        else
        {
            // Unchecked, so it is not covered by the declared ServerException and callers catching
            // only that will not see it.
            throw new RuntimeException("Unable to find backend config with name " +
                    "Default .NET WCF configuration");
        }
    }

    /**
     * Application-level web service naming: the requested constants become enabled options and all
     * others disabled, then the default web service config is updated the same way as the WCF
     * method above.
     */
    public BackendDiscoveryConfig updateDefaultWebSvcBackendNaming(String applicationName,
                                                                   WebSvcBackendIdentityOptions[] optionsToEnable)
            throws ServerException
    {
        // Options are built before the fetch, so an unmatched config name still costs only the
        // lookup.
        BackendIdentityOption[] identityOptions = enableWebsvcBackendIdentityOptions(optionsToEnable);
        // Uses the inherited name-based lookup with the agent type passed, rather than building
        // the key by hand as the WCF method does.
        BackendDiscoveryConfig configs[] =
                getBackendDiscoveryConfigs(applicationName, AgentType.DOT_NET_APP_AGENT);

        BackendDiscoveryConfig matchedConfig = null;
        // Same last-match-wins rule as the WCF update: all configs with the name are modified
        // locally but only the last is updated.
        for(BackendDiscoveryConfig config : configs)
        {
            if(config.getName().equals("Default .NET WebService configuration"))
            {
                config.setIdentityOptions(identityOptions);
                matchedConfig = config;
            }
        }

        if(matchedConfig != null)
        {
            return backendMatchPointConfigManager.updateBackendDiscoveryConfig(matchedConfig);
        }
        else
        {
            throw new RuntimeException("Unable to find backend config with name " +
                    "Default .NET WebService configuration");
        }
    }

    /**
     * Detection switches for WCF and web service call the inherited five-argument
     * setBackendMonitoring directly instead of the private overload; the result is the same
     * application-level call.
     */
    public BackendDiscoveryConfig disableDefaultWcfBackendDetection(String applicationName) throws ServerException
    {
        final String wcfBackendName = "Default .NET WCF configuration";
        final TransactionExitPointType BTType = TransactionExitPointType.WCF;
        return setBackendMonitoring(applicationName, BTType, wcfBackendName, false, AgentType.DOT_NET_APP_AGENT);
    }

    public BackendDiscoveryConfig enableDefaultWcfBackendDetection(String applicationName) throws ServerException
    {
        final String wcfBackendName = "Default .NET WCF configuration";
        final TransactionExitPointType BTType = TransactionExitPointType.WCF;
        return setBackendMonitoring(applicationName,BTType, wcfBackendName, true, AgentType.DOT_NET_APP_AGENT);
    }

    public BackendDiscoveryConfig disableDefaultWebSvcBackendDetection(String applicationName) throws ServerException
    {
        final String webSvcBackendName = "Default .NET WebService configuration";
        final TransactionExitPointType BTType = TransactionExitPointType.WEB_SERVICE;
        return setBackendMonitoring(applicationName, BTType, webSvcBackendName, false, AgentType.DOT_NET_APP_AGENT);
    }

    public BackendDiscoveryConfig enableDefaultWebSvcBackendDetection(String applicationName) throws ServerException
    {
        final String webSvcBackendName = "Default .NET WebService configuration";
        final TransactionExitPointType BTType = TransactionExitPointType.WEB_SERVICE;
        return setBackendMonitoring(applicationName,BTType, webSvcBackendName, true, AgentType.DOT_NET_APP_AGENT);
    }

    /**
     * Tier-level version of updateDefaultWCFBackendConfig: fetches the tier's configs for the .NET
     * agent, so the tier must already have its own copy of the default WCF config, or the
     * exception below is thrown.
     */
    public BackendDiscoveryConfig updateDefaultWCFBackendConfigForTier(String applicationName, String tierName,
                                                                       BackendIdentityOption[] identityOptions)
            throws ServerException
    {
        BackendDiscoveryConfig[] configs = getBackendDiscoveryConfigs(applicationName, tierName,
                AgentType.DOT_NET_APP_AGENT);

        BackendDiscoveryConfig matchedConfig = null;
        // Last match wins here too; each matching config is modified locally but only the final
        // one is sent.
        for(BackendDiscoveryConfig config : configs)
        {
            if(config.getName().equals("Default .NET WCF configuration"))
            {
                config.setIdentityOptions(identityOptions);
                matchedConfig = config;
            }
        }
        if(matchedConfig != null)
        {
            return backendMatchPointConfigManager.updateBackendDiscoveryConfig(matchedConfig);
        }
        else
        {
            throw new RuntimeException("Unable to find backend config with name " +
                    "Default .NET WCF configuration");
        }
    }

    /**
     * Tier-level version of updateDefaultWebSvcBackendNaming; builds the option array from the
     * requested constants, then looks up and updates the tier's default web service config.
     */
    public BackendDiscoveryConfig updateDefaultWebSvcBackendNamingForTier(String applicationName, String tierName,
                                                                          WebSvcBackendIdentityOptions[] optionsToEnable)
            throws ServerException
    {
        // A fresh array per call means the options sent never alias an array used by another
        // update.
        BackendIdentityOption[] identityOptions = enableWebsvcBackendIdentityOptions(optionsToEnable);
        BackendDiscoveryConfig[] configs =  getBackendDiscoveryConfigs(applicationName, tierName,
                AgentType.DOT_NET_APP_AGENT);

        BackendDiscoveryConfig matchedConfig = null;
        for(BackendDiscoveryConfig config : configs)
        {
            if(config.getName().equals("Default .NET WebService configuration"))
            {
                config.setIdentityOptions(identityOptions);
                matchedConfig = config;
            }
        }
        // Throws unchecked when the tier has no config with this name, including when the lookup
        // returns an empty array.
        if(matchedConfig != null)
        {
            return backendMatchPointConfigManager.updateBackendDiscoveryConfig(matchedConfig);
        }
        else
        {
            throw new RuntimeException("Unable to find backend config with name " +
                    "Default .NET WebService configuration");
        }
    }
}
