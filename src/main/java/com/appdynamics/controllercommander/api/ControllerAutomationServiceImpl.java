/*
 * Serves remote automation requests by delegating each one to a controller bean interface, fetched
 * from the context singleton, or to a Guice managed service. The two generic entry points resolve
 * an interface and a method by name, read JSON arguments with one shared Jackson mapper, call the
 * method by reflection, and wrap the result or the failure in a TransitObject. The named
 * operations turn application, tier, node and transaction names into ids through
 * requireApplicationId and requireTier, build a filter, scope or time range, and make the manager
 * call. The static primitive map and the mapper are the only state, both set up once. Named
 * operations throw ServerException, or wrap it in RuntimeException where the method declares no
 * checked exception; the generic ones return failures instead of throwing them.
 */
package com.appdynamics.controllercommander.api;

import com.appdynamics.controller.mds.config.TxConfigHolder;
import com.appdynamics.controllercommander.proxy.AJsonDeserializerHelper;
import com.appdynamics.eumcloud.configuration.dto.EUMCloudPageConfig;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.PropertyType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ContainerMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.EUMConfiguration;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.FilterProperty;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallElement;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallGraph;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessCallGraph;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCodeEventSummaryData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCrashDetailsData;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileSnapshotData;
import com.fenvetra.ee.controller.api.dto.ui.EUMSnapshotData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IAgentManager;
import com.fenvetra.ee.controller.api.services.manage.IBusinessTransactionManager;
import com.fenvetra.ee.controller.api.services.manage.IEventManager;
import com.fenvetra.ee.controller.api.services.manage.IRequestDataManager;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.api.services.model.IBackendMatchPointConfigManager;
import com.fenvetra.ee.controller.api.services.model.IEntryMatchPointConfigManager;
import com.fenvetra.ee.controller.api.services.model.IEventReactorManager;
import com.fenvetra.ee.controller.api.services.model.IMetricBaselineManager;
import com.fenvetra.ee.controller.api.services.model.IPolicyManager;
import com.fenvetra.ee.controller.api.services.ui.IEUMManager;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.IControllerManagerInternal;
import com.fenvetra.ee.controller.beans.model.IBackendMatchPointConfigManagerInternal;
import com.fenvetra.ee.controller.entity.BackendMatchPointConfigEntity;
import com.fenvetra.ee.rest.controller.request.TransactionMatchPointConfigurations;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server side of the automation service the controller commander client calls through a Spring
 * HTTP invoker. Each operation runs through the controller's bean interfaces, looked up with
 * {@link ContextImpl}; {@link #invokeGeneric} calls any method of a bean interface and
 * {@link #invokeService} any method of a Guice managed service, with arguments and results passed
 * as JSON in {@link TransitObject}s, written the way the client's invocation handlers write them.
 */
public class ControllerAutomationServiceImpl implements ControllerAutomationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ControllerAutomationServiceImpl.class);

    /** Time range of the snapshot queries that are given none. */
    private static final int DEFAULT_DURATION_MINUTES = 15;

    /**
     * Entry point type that disableServletMonitoring compares each transaction match point config
     * against; the test is String.equals, so it is exact and case-sensitive.
     */
    private static final String SERVLET_ENTRY_POINT_TYPE = "SERVLET";

    /**
     * Maps the names of the primitive types and void to their classes, because Class.forName
     * cannot load a name such as "int". The static block below fills it once, and after that it is
     * only read.
     */
    private static final Map<String, Class<?>> PRIMITIVE_TYPES = new HashMap<>();

    static {
        // Class.getName of a primitive is its keyword, so "long" maps to long.class; array names
        // such as "[J" are not in the map and go on to Class.forName.
        for (Class<?> type : new Class<?>[]{boolean.class, byte.class, char.class, short.class, int.class,
                long.class, float.class, double.class, void.class}) {
            PRIMITIVE_TYPES.put(type.getName(), type);
        }
    }

    /**
     * One mapper serves every generic call. createMapper configures it fully before this field is
     * assigned, and a Jackson mapper may be shared between threads once its configuration stops
     * changing.
     */
    private final ObjectMapper mapper = createMapper();

    // ------------------------------------------------------------------ generic invocation

    @Override
    public TransitObject invokeGeneric(String typeName, String methodName, String[] parameterTypeNames,
                                       TransitObject[] parameterValues) {
        // Resolves typeName to an interface, fetches the controller's global bean for it and runs
        // the named method through invoke. Any exception, including a failed class lookup or a
        // method missing from the interface, comes back to the client as a failure TransitObject
        // rather than being thrown.
        try {
            Class<?> beanInterface = loadInterface(typeName);
            Object bean = ContextImpl.getInstance().getGlobalBeanInstance(beanInterface);
            return invoke(beanInterface, bean, methodName, parameterTypeNames, parameterValues);
        } catch (Exception e) {
            return toTransitException(typeName, methodName, e);
        }
    }

    /**
     * Takes the same path as invokeGeneric, but the target comes from the Guice injector, so any
     * interface the injector can build can be reached; failures are likewise returned, not thrown.
     */
    @Override
    public TransitObject invokeService(String serviceName, String methodName, String[] parameterTypeNames,
                                       TransitObject[] parameterValues) {
        try {
            Class<?> serviceInterface = loadInterface(serviceName);
            Object service = GuiceEJBInjectorHolder.getInjector().getInstance(serviceInterface);
            return invoke(serviceInterface, service, methodName, parameterTypeNames, parameterValues);
        } catch (Exception e) {
            return toTransitException(serviceName, methodName, e);
        }
    }

    @Override
    public void refreshCaches() {
        // Delegates to the internal controller manager bean; the mapper and the primitive type map
        // of this class are left as they are.
        bean(IControllerManagerInternal.class).refreshCaches();
    }

    private TransitObject invoke(Class<?> type, Object target, String methodName, String[] parameterTypeNames,
                                 TransitObject[] parameterValues) throws Exception {
        // A null type list counts as a call with no arguments, so getMethod then looks for
        // methodName with no parameters.
        String[] typeNames = parameterTypeNames == null ? new String[0] : parameterTypeNames;
        Class<?>[] parameterTypes = new Class<?>[typeNames.length];
        for (int i = 0; i < typeNames.length; i++) {
            parameterTypes[i] = loadClass(typeNames[i]);
        }
        // getMethod finds only public methods, inherited ones included, whose parameter types
        // match exactly. The client must therefore send the declared types, for example "long"
        // rather than "java.lang.Long"; otherwise NoSuchMethodException reaches the caller's
        // catch.
        Method method = type.getMethod(methodName, parameterTypes);

        int valueCount = parameterValues == null ? 0 : parameterValues.length;
        // The number of values must equal the number of declared parameters, with a null array
        // counting as zero. A mismatch fails before any JSON is read or the target is called.
        if (valueCount != parameterTypes.length) {
            throw new IllegalArgumentException(type.getName() + "." + methodName + " takes " + parameterTypes.length
                    + " arguments, " + valueCount + " were sent");
        }
        Object[] args = new Object[valueCount];
        for (int i = 0; i < valueCount; i++) {
            TransitObject value = parameterValues[i];
            // A null TransitObject, or one with no serialized text, becomes a null argument.
            // Otherwise the text is read as the type the value names, which may be a subclass of
            // the declared parameter type; loadValueType rejects types outside the accepted
            // packages before any reading starts. A null given for a primitive parameter makes
            // Method.invoke throw IllegalArgumentException.
            args[i] = value == null || value.getSerializedObject() == null ? null
                    : mapper.readValue(value.getSerializedObject(), loadValueType(value.getType()));
        }

        LOGGER.debug("Invoking {}.{}", type.getName(), methodName);
        Object result;
        // Method.invoke wraps whatever the target throws. Unwrapping an Exception cause lets the
        // client see the bean's own exception, while an Error cause leaves the
        // InvocationTargetException itself to be reported.
        try {
            result = method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }

        // A void method is kept apart from a null result: the fourth flag is set and no text is
        // sent.
        if (method.getReturnType() == void.class) {
            return new TransitObject(null, void.class.getName(), false, true);
        }
        if (result == null) {
            // A null result is sent as the JSON text "null" under the declared return type, since
            // there is no runtime class to name.
            return new TransitObject("null", method.getReturnType().getName(), false, false);
        }
        // A non-null result carries its runtime class, so a method declared to return List that
        // returns an ArrayList is sent as java.util.ArrayList. With default typing on, nested
        // non-final values also carry their own type ids.
        return new TransitObject(mapper.writeValueAsString(result), result.getClass().getName(), false, false);
    }

    /**
     * Logs the full stack trace on this side and sends the client only a text summary. The type it
     * names is the class of the top exception, not of the root cause, and the third flag, set only
     * here, marks the object as a failure.
     */
    private TransitObject toTransitException(String typeName, String methodName, Exception e) {
        LOGGER.warn("Automation call " + typeName + "." + methodName + " failed", e);
        // the client's ControllerCommanderException prints the lines that end in an escaped break
        // ("\\n"), the causes split at "Caused by:"
        StringBuilder message = new StringBuilder(e.toString()).append("\\n");
        // The walk stops at the end of the chain or at a throwable that names itself as its cause.
        // For an IOException caused by a SQLException, the text holds the IOException, then
        // "Caused by: " and the SQLException, each followed by the two characters backslash and n.
        for (Throwable cause = e.getCause(); cause != null && cause != cause.getCause(); cause = cause.getCause()) {
            message.append("Caused by: ").append(cause).append("\\n");
        }
        return new TransitObject(message.toString(), e.getClass().getName(), true, false);
    }

    /**
     * Only interfaces may be targets, so a concrete class name fails here with
     * IllegalArgumentException before any bean or service lookup.
     */
    private static Class<?> loadInterface(String name) throws ClassNotFoundException {
        Class<?> type = loadClass(name);
        if (!type.isInterface()) {
            throw new IllegalArgumentException(name + " is not an interface");
        }
        return type;
    }

    /**
     * The type of an argument value, accepted only when it (or its array element type) is a
     * primitive or in the packages whose type ids the mapper accepts.
     */
    private static Class<?> loadValueType(String name) throws ClassNotFoundException {
        // Array names are unwrapped to their element type first: "[[Ljava.lang.String;" is checked
        // as java.lang.String and accepted, and the array type itself is returned for reading. The
        // package rules are plain prefix tests on the element class name.
        Class<?> type = loadClass(name);
        Class<?> element = type;
        while (element.isArray()) {
            element = element.getComponentType();
        }
        String elementName = element.getName();
        if (!element.isPrimitive() && !elementName.startsWith("com.fenvetra.")
                && !elementName.startsWith("com.appdynamics.") && !elementName.startsWith("appdynamics.pb.")
                && !elementName.startsWith("java.util.") && !elementName.startsWith("java.lang.")) {
            throw new IllegalArgumentException(name + " is not an accepted argument type");
        }
        return type;
    }

    /**
     * Primitive keywords come from the map. Every other name, arrays in JVM form included, is
     * loaded by this class's own loader with initialization off, so static initializers do not run
     * just because a name was sent.
     */
    private static Class<?> loadClass(String name) throws ClassNotFoundException {
        Class<?> primitive = PRIMITIVE_TYPES.get(name);
        if (primitive != null) {
            return primitive;
        }
        return Class.forName(name, false, ControllerAutomationServiceImpl.class.getClassLoader());
    }

    /**
     * The same JSON form as the client's invocation handlers: type information on every non-final
     * value and the same mix-ins. Type ids are accepted only for the types TYPE_VALIDATOR allows.
     */
    private static ObjectMapper createMapper() {
        // Every setting must be made here, before the mapper first reads or writes, because every
        // later call uses the shared field.
        ObjectMapper newMapper = new ObjectMapper();
        newMapper.activateDefaultTyping(TYPE_VALIDATOR, ObjectMapper.DefaultTyping.NON_FINAL);
        // Properties this side does not know are skipped instead of failing the whole call, so a
        // client whose DTOs carry extra fields can still be read.
        newMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // a value sent as its concrete class without the type id its base class names (the client's
        // action builders leave an action's instanceType unset) is read as that class
        newMapper.configure(MapperFeature.USE_BASE_TYPE_AS_DEFAULT_IMPL, true);
        // Each mix-in attaches the helper's Jackson annotations to a controller DTO without
        // changing the DTO class. The three performance classes below share one mix-in.
        newMapper.addMixIn(CallGraph.class, AJsonDeserializerHelper.CallGraphDeserializationMixin.class);
        newMapper.addMixIn(ProcessCallGraph.class, AJsonDeserializerHelper.ProcessCallGraphSerializationMixin.class);
        newMapper.addMixIn(CallElement.class, AJsonDeserializerHelper.CallElementMixin.class);
        newMapper.addMixIn(MetricDataTimeslice.class, AJsonDeserializerHelper.MetricDataTimeSliceMixin.class);
        newMapper.addMixIn(BusinessTransactionObjectPerformanceDetails.class,
                AJsonDeserializerHelper.BusinessTransactionObjectPerformanceDetailsMixin.class);
        newMapper.addMixIn(BTComponentStats.class,
                AJsonDeserializerHelper.BusinessTransactionObjectPerformanceDetailsMixin.class);
        newMapper.addMixIn(BTComponentCallGraphStats.class,
                AJsonDeserializerHelper.BusinessTransactionObjectPerformanceDetailsMixin.class);
        newMapper.addMixIn(ApplicationComponentStats.class, AJsonDeserializerHelper.ApplicationComponentStatsMixin.class);
        newMapper.addMixIn(ContainerMetricTreeItem.class, AJsonDeserializerHelper.ContainerMetricTreeItemMixin.class);
        newMapper.addMixIn(TransactionMatchPointConfig.class, AJsonDeserializerHelper.TransactionMatchPointConfigMixin.class);
        newMapper.addMixIn(TransactionMatchPointConfigurations.class,
                AJsonDeserializerHelper.TransactionMatchPointConfigurationsMixin.class);
        newMapper.addMixIn(TxConfigHolder.class, AJsonDeserializerHelper.TxConfigHolderMixin.class);
        return newMapper;
    }

    // ------------------------------------------------------------------ agents

    /**
     * Sets the agent property named ruleName, described by nameSpace, to nameOrValue on every app
     * agent node of the application.
     */
    @Override
    public void setAgentProperty(String applicationName, String ruleName, String nameSpace, String nameOrValue)
            throws ServerException {
        // The definition is built fresh as an optional string property whose default is the value
        // itself. The application name is resolved before the agent manager is called, so an
        // unknown name fails with ServerException and nothing is updated.
        PropertyDefinition definition = new PropertyDefinition();
        definition.setName(ruleName);
        definition.setDescription(nameSpace);
        definition.setDefaultStringValue(nameOrValue);
        definition.setRequired(false);
        definition.setType(PropertyType.STRING);
        bean(IAgentManager.class).updateAgentPropertyForAllNodes(requireApplicationId(applicationName),
                new Property(definition, nameOrValue));
    }

    @Override
    public void setAgentEnabled(String applicationName, boolean isEnabled) throws ServerException {
        // The manager takes a disabled flag, so the argument is inverted: isEnabled true sends
        // false.
        bean(IApplicationManager.class).setAllAgentsDisabled(requireApplicationId(applicationName), !isEnabled);
    }

    // ------------------------------------------------------------------ snapshots

    @Override
    public RequestSegmentData[] getSnapshots(AutomationSnapshotFilter automationSnapshotFilter) {
        // Turns the filter's ids and names into a request segment filter. An id greater than zero
        // wins over the matching name, and each name lookup that finds nothing throws
        // ServerException. Because this method declares no checked exception, that ServerException
        // is rethrown as RuntimeException.
        try {
            long applicationId = automationSnapshotFilter.getAppId() > 0 ? automationSnapshotFilter.getAppId()
                    : requireApplicationId(automationSnapshotFilter.getAppName());

            RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
            filter.setApplicationIds(new long[]{applicationId});

            long tierId = automationSnapshotFilter.getTierId();
            // A tier id of zero or less together with a tier name resolves the name. With neither,
            // the filter is not narrowed by tier.
            if (tierId <= 0 && automationSnapshotFilter.getTierName() != null) {
                tierId = requireTier(applicationId, automationSnapshotFilter.getTierName()).getId();
            }
            if (tierId > 0) {
                filter.setApplicationComponentIds(new long[]{tierId});
            }

            if (automationSnapshotFilter.getNodeId() > 0) {
                filter.setApplicationComponentNodeIds(new long[]{automationSnapshotFilter.getNodeId()});
            } else if (automationSnapshotFilter.getNodeName() != null) {
                // Nodes are looked up by name inside a tier, so a node name with no tier id and no
                // tier name is refused. Every node the lookup returns goes into the filter, and a
                // null result becomes an empty id array.
                if (tierId <= 0) {
                    throw new ServerException("A tier is needed to find node " + automationSnapshotFilter.getNodeName());
                }
                filter.setApplicationComponentNodeIds(ids(bean(IApplicationComponentManager.class)
                        .getApplicationComponentNodesByName(tierId, automationSnapshotFilter.getNodeName())));
            }

            // Ids and names are merged into one list, and every transaction the name query returns
            // is added, so a transaction given both by id and by name appears twice. The filter is
            // narrowed by transaction only when the list is not empty.
            List<Long> btIds = new ArrayList<>();
            if (automationSnapshotFilter.getBtIds() != null) {
                for (long btId : automationSnapshotFilter.getBtIds()) {
                    btIds.add(btId);
                }
            }
            if (automationSnapshotFilter.getBtNames() != null) {
                for (String btName : automationSnapshotFilter.getBtNames()) {
                    for (BusinessTransaction bt : bean(IBusinessTransactionManager.class)
                            .getBusinessTransactionsByName(applicationId, btName)) {
                        btIds.add(bt.getId());
                    }
                }
            }
            if (!btIds.isEmpty()) {
                filter.setBusinessTransactionIds(toArray(btIds));
            }
            if (automationSnapshotFilter.getRequestGuid() != null) {
                filter.setGuids(automationSnapshotFilter.getRequestGuid());
            }

            // An explicit window needs both a start and an end. If either is missing, the last
            // DEFAULT_DURATION_MINUTES minutes are used. The same range is reused for the full
            // reads below.
            TimeRangeSpecifier range = automationSnapshotFilter.getStartTime() != null
                    && automationSnapshotFilter.getEndTime() != null
                    ? betweenTimes(automationSnapshotFilter.getStartTime(), automationSnapshotFilter.getEndTime())
                    : beforeNow(DEFAULT_DURATION_MINUTES);
            filter.setRangeSpecifier(range);

            IRequestDataManager requestDataManager = bean(IRequestDataManager.class);
            RequestSegmentData[] segments = requestDataManager.getRequestSegments(filter);
            // Skipped when the list query returns null. Otherwise each entry is replaced in place
            // by its full read, which costs one extra manager call per snapshot.
            if (automationSnapshotFilter.isNeedCallGraph() && segments != null) {
                // The list query leaves the call graphs out; each snapshot is read again in full.
                for (int i = 0; i < segments.length; i++) {
                    segments[i] = requestDataManager.getRequestSegmentDataById(segments[i].getId(), range);
                }
            }
            return segments;
        } catch (ServerException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public RequestSegmentData[] getRequestSegments(String applicationName) throws ServerException {
        // Returns every snapshot of the application over the default window, with no narrowing by
        // tier, node or transaction.
        RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
        filter.setApplicationIds(new long[]{requireApplicationId(applicationName)});
        filter.setRangeSpecifier(beforeNow(DEFAULT_DURATION_MINUTES));
        return bean(IRequestDataManager.class).getRequestSegments(filter);
    }

    /**
     * The snapshots of the request with the GUID okIdentifier in the application.
     */
    @Override
    public RequestSegmentData[] getRequestSnapshots(String applicationName, String okIdentifier) throws ServerException {
        // Narrows by application and GUID only, and asks only for segments within the default
        // window.
        RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
        filter.setApplicationIds(new long[]{requireApplicationId(applicationName)});
        filter.setGuids(okIdentifier);
        filter.setRangeSpecifier(beforeNow(DEFAULT_DURATION_MINUTES));
        return bean(IRequestDataManager.class).getRequestSegments(filter);
    }

    @Override
    public void collectOnDemandSnapshotsForTransactions(int numSeconds, int numSnapshots, long... btIds)
            throws ServerException {
        // The controller collects for whole minutes from now; a part of a minute counts as one.
        int minutesFromNow = Math.max(1, (numSeconds + 59) / 60);
        // For example, 90 seconds gives (90 + 59) / 60 = 2 minutes, 60 seconds gives exactly 1,
        // and 0 or any negative count is raised to the minimum of 1.
        bean(IBusinessTransactionManager.class).collectOnDemandSnapshotsForTransactions(minutesFromNow, numSnapshots, btIds);
    }

    // ------------------------------------------------------------------ business transactions

    @Override
    public ABusinessTransactionObject[] getAllBusinessTransactions(String applicationName) throws ServerException {
        // Returns every transaction object of the application, in the form the manager returns
        // them; getAllBusinessTransactionsForTier filters this array.
        return bean(IBusinessTransactionManager.class).getBusinessTransactionObjects(requireApplicationId(applicationName));
    }

    @Override
    public List<BusinessTransaction> getAllBusinessTransactionsForTier(String applicationName, String tierName)
            throws ServerException {
        // Keeps only BusinessTransaction entries whose tier name equals tierName exactly. Other
        // ABusinessTransactionObject subtypes are dropped without their tier being checked.
        List<BusinessTransaction> transactions = new ArrayList<>();
        for (ABusinessTransactionObject bt : getAllBusinessTransactions(applicationName)) {
            if (bt instanceof BusinessTransaction
                    && tierName.equals(((BusinessTransaction) bt).getApplicationComponentName())) {
                transactions.add((BusinessTransaction) bt);
            }
        }
        return transactions;
    }

    @Override
    public ABusinessTransactionObject[] getBusinessTransactionByName(String applicationName, String btName)
            throws ServerException {
        // Returns whatever the name query yields, without the exact-name check that
        // toggleEumForTransaction makes.
        return bean(IBusinessTransactionManager.class).getBusinessTransactionsByName(requireApplicationId(applicationName),
                btName);
    }

    /**
     * The performance of the last okDuration minutes of each business transaction of the tier, by
     * transaction name.
     */
    @Override
    public HashMap<String, PerformanceStats> getBusinessTransactionKpiforTier(String applicationName, String tierName,
                                                                              int okDuration) throws ServerException {
        // Summaries come for the whole application and are matched to the tier through the
        // id-to-name map. If two tier transactions share a name, the later summary overwrites the
        // earlier one. For example, if transaction 7 named Checkout is on the tier, the summary
        // with id 7 is stored under Checkout, and summaries of transactions on other tiers are
        // skipped.
        long applicationId = requireApplicationId(applicationName);
        Map<Long, String> tierTransactionNames = new HashMap<>();
        for (BusinessTransaction bt : getAllBusinessTransactionsForTier(applicationName, tierName)) {
            tierTransactionNames.put(bt.getId(), bt.getName());
        }

        HashMap<String, PerformanceStats> kpis = new HashMap<>();
        BusinessTransactionObjectPerformanceSummary[] summaries = bean(IBusinessTransactionManager.class)
                .getBusinessTransactionObjectPerformanceSummaries(applicationId, beforeNow(okDuration));
        for (BusinessTransactionObjectPerformanceSummary summary : summaries) {
            String name = tierTransactionNames.get(summary.getBusinessTransactionObjectId());
            if (name != null) {
                kpis.put(name, summary.getStats());
            }
        }
        return kpis;
    }

    /**
     * One value of the performance of a business transaction of the tier; metricIdentifer is one of
     * averageResponseTime, numberOfCalls, numberOfErrors, callsPerMinute, errorsPerMinute,
     * endToEndLatencyTime or errorPercentage. Null when the tier has no such transaction or the
     * value was not measured.
     */
    @Override
    public Float getBusinessTransactionKpiforTier(String applicationName, String tierName, String btName,
                                                  String metricIdentifer, int okDuration) throws ServerException {
        // The whole tier map is built to get one value, and the transaction is then picked by
        // name. Because this lookup comes first, an unknown metricIdentifer throws only when the
        // transaction exists; otherwise the method returns null.
        PerformanceStats stats = getBusinessTransactionKpiforTier(applicationName, tierName, okDuration).get(btName);
        if (stats == null) {
            return null;
        }
        // errorPercentage is returned as stored. Each of the other six is read from a holder that
        // may be null, and a null holder gives null.
        switch (metricIdentifer) {
            case "averageResponseTime":
                return stats.getAverageResponseTime() == null ? null : stats.getAverageResponseTime().getValue();
            case "numberOfCalls":
                return stats.getNumberOfCalls() == null ? null : stats.getNumberOfCalls().getValue();
            case "numberOfErrors":
                return stats.getNumberOfErrors() == null ? null : stats.getNumberOfErrors().getValue();
            case "callsPerMinute":
                return stats.getCallsPerMinute() == null ? null : stats.getCallsPerMinute().getValue();
            case "errorsPerMinute":
                return stats.getErrorsPerMinute() == null ? null : stats.getErrorsPerMinute().getValue();
            case "endToEndLatencyTime":
                return stats.getEndToEndLatencyTime() == null ? null : stats.getEndToEndLatencyTime().getValue();
            case "errorPercentage":
                return stats.getErrorPercentage();
            default:
                throw new ServerException("Unknown business transaction metric " + metricIdentifer);
        }
    }

    @Override
    public void toggleEumForTransaction(String applicationName, String txnName, boolean toggleValue)
            throws ServerException {
        // Only the first returned transaction whose name equals txnName exactly is changed. If
        // none matches, nothing happens and no error is raised.
        for (BusinessTransaction bt : bean(IBusinessTransactionManager.class)
                .getBusinessTransactionsByName(requireApplicationId(applicationName), txnName)) {
            if (bt.getName().equals(txnName)) {
                bean(IBusinessTransactionManager.class).setEUMEnabledForBusinessTransactions(toggleValue, bt.getId());
                return;
            }
        }
    }

    @Override
    public void disableServletMonitoring(String appName) throws ServerException {
        // Reads the configs at application level for app agents. The first one whose entry point
        // type is SERVLET is disabled together with its discovery config and written back. An
        // application with no such config is left unchanged, and no error is raised.
        HierarchicalConfigKey key = new HierarchicalConfigKey(
                new EntityDefinition(EntityType.APPLICATION, requireApplicationId(appName)), AgentType.APP_AGENT);
        IEntryMatchPointConfigManager entryMatchPointConfigManager = bean(IEntryMatchPointConfigManager.class);
        for (TransactionMatchPointConfig config : entryMatchPointConfigManager.getTransactionMatchPointConfigs(key, false)) {
            if (SERVLET_ENTRY_POINT_TYPE.equals(config.getEntryPointTypeString())) {
                config.setEnabled(false);
                config.getDiscoveryConfig().setEnabled(false);
                entryMatchPointConfigManager.updateTransactionMatchPointConfig(config);
                return;
            }
        }
    }

    // ------------------------------------------------------------------ EUM

    @Override
    public EUMConfiguration getEumConfiguration(String applicationName) throws ServerException {
        // Reads the EUM part of the application's configuration; getEumApplicationKey reads the
        // key through this method.
        return bean(IApplicationManager.class).getApplicationConfiguration(requireApplicationId(applicationName))
                .getEumConfiguration();
    }

    @Override
    public String getEumApplicationKey(String applicationName) throws ServerException {
        return getEumConfiguration(applicationName).getEumCloudApplicationKey();
    }

    @Override
    public void setEumConfiguration(String applicationName, EUMConfiguration eumConf) throws ServerException {
        // toggleEumSettingsForApplication makes the same update call after changing only the
        // enabled flag.
        bean(IApplicationManager.class).updateEUMConfiguration(requireApplicationId(applicationName), eumConf);
    }

    @Override
    public void setEUMCloudLicenseKey(String licenseKey) throws ServerException {
        // Applies to the whole account rather than to one application, so no name lookup takes
        // place.
        bean(IAccountManager.class).setEUMCloudLicenseKey(licenseKey);
    }

    /**
     * Turns EUM of the application on or off (turning it on creates the application key) and
     * returns the flag as stored afterwards.
     */
    @Override
    public boolean toggleEumSettingsForApplication(String applicationName, boolean doesCreateAppKey)
            throws ServerException {
        // Reads the configuration, changes the enabled flag, writes it and reads it again, so the
        // returned value is what the manager stored rather than the argument.
        long applicationId = requireApplicationId(applicationName);
        IApplicationManager applicationManager = bean(IApplicationManager.class);
        EUMConfiguration eumConfiguration = applicationManager.getApplicationConfiguration(applicationId).getEumConfiguration();
        eumConfiguration.setEnabled(doesCreateAppKey);
        applicationManager.updateEUMConfiguration(applicationId, eumConfiguration);
        return applicationManager.getApplicationConfiguration(applicationId).getEumConfiguration().isEnabled();
    }

    @Override
    public EUMSnapshotData[] getEumSnapshots(String applicationName, int okDuration) throws ServerException {
        // Passes an empty filter array, not null, so the unfiltered EUM calls build the same scope
        // as the filtered ones.
        return getFilteredEumSnapshots(applicationName, okDuration, new FilterProperty[0]);
    }

    @Override
    public EUMSnapshotData[] getFilteredEumSnapshots(String applicationName, int okDuration, FilterProperty[] filters)
            throws ServerException {
        // Browser snapshots only: the scope carries the single EUM browser event type.
        return bean(IEUMManager.class).getSnapshots(eventScope(applicationName, okDuration, filters,
                EventType.EUM_CLOUD_BROWSER_EVENT));
    }

    @Override
    public EUMMobileSnapshotData[] getEumMobileSnapshots(String applicationName, int okDuration) throws ServerException {
        return getFilteredEumMobileSnapshots(applicationName, okDuration, new FilterProperty[0]);
    }

    @Override
    public EUMMobileSnapshotData[] getFilteredEumMobileSnapshots(String applicationName, int okDuration,
                                                               FilterProperty[] filters) throws ServerException {
        // The Android and iOS snapshot event types go into one scope, so one call covers both
        // platforms.
        return bean(IEUMManager.class).getMobileSnapshots(eventScope(applicationName, okDuration, filters,
                EventType.MOBILE_SNAPSHOT_ANDROID_EVENT, EventType.MOBILE_SNAPSHOT_IOS_EVENT));
    }

    @Override
    public EUMMobileCodeEventSummaryData[] getEumMobileCrashSummaries(String applicationName, int okDuration) {
        return getFilteredEumMobileCrashSummaries(applicationName, okDuration, new FilterProperty[0]);
    }

    @Override
    public EUMMobileCodeEventSummaryData[] getFilteredEumMobileCrashSummaries(String applicationName, int okDuration,
                                                                            FilterProperty[] filters) {
        // ServerException from the name lookup or from the query is rethrown unchecked, because
        // this method declares no checked exception.
        try {
            return bean(IEUMManager.class).getEumMobileCrashSummaries(eventScope(applicationName, okDuration, filters,
                    EventType.MOBILE_CRASH_ANDROID_EVENT, EventType.MOBILE_CRASH_IOS_EVENT));
        } catch (ServerException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Looks the crash up in each application visible to the caller; null when none has it.
     */
    @Override
    public EUMMobileCrashDetailsData getEumMObileCrashDetails(String requestGuid) {
        try {
            IEUMManager eumManager = bean(IEUMManager.class);
            // Only this lookup's ServerException reaches the outer catch, since failures for each
            // application are caught inside the loop.
            for (Application application : bean(IApplicationManager.class).getAllVisibleApplications()) {
                EUMMobileCrashDetailsData details;
                // A failure in one application is logged at debug and the search moves on, so an
                // error is not told apart from a miss. The order of the visible application list
                // decides which match is returned first.
                try {
                    details = eumManager.getEumMobileCrashDetails(application.getId(), requestGuid);
                } catch (Exception e) {
                    LOGGER.debug("Crash " + requestGuid + " not read from application " + application.getName(), e);
                    continue;
                }
                if (details != null) {
                    return details;
                }
            }
            return null;
        } catch (ServerException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public void setPageConfig(String applicationName, EUMCloudPageConfig pageConfig) throws ServerException {
        bean(IApplicationManager.class).setEumCloudPageConfig(requireApplicationId(applicationName), pageConfig);
    }

    // ------------------------------------------------------------------ events and backends

    @Override
    public EventSummary[] getAllEventSummaries(String applicationName, int okDuration) throws ServerException {
        // Builds its scope the way eventScope does but sets no event types and no filters. The
        // largest int is used as the row limit.
        EventQueryScope queryScope = new EventQueryScope();
        queryScope.setAffectedEntities(new EntityDefinition[]{
                new EntityDefinition(EntityType.APPLICATION, requireApplicationId(applicationName))});
        queryScope.setMaxRows(Integer.MAX_VALUE);
        queryScope.setTimeRange(beforeNow(okDuration));
        return bean(IEventManager.class).getEventSummaries(queryScope);
    }

    /**
     * The first unresolved backend call of the application, or null when it has none.
     */
    @Override
    public UnresolvedBackendCallInfo getUnresolvedBackendCallInfoforApplication(String applicationName)
            throws ServerException {
        UnresolvedBackendCallInfo[] calls = bean(IApplicationComponentManager.class)
                .getAllUnresolvedBackendCallInfos(requireApplicationId(applicationName));
        // A null array and an empty array both give null; when there are several calls, only the
        // first in the manager's order is returned.
        return calls == null || calls.length == 0 ? null : calls[0];
    }

    /**
     * The backend detection configuration of the application, one for each agent type that has one.
     */
    @Override
    public BackendMatchPointConfig[] getBackEndMatchPointConfigForApplication(String applicationName)
            throws ServerException {
        // Uses one key per AgentType value, at application level. The returned DTO holds only the
        // id, key, override flag and change timestamp copied from the entity; its other fields are
        // not set here.
        long applicationId = requireApplicationId(applicationName);
        IBackendMatchPointConfigManagerInternal manager = bean(IBackendMatchPointConfigManagerInternal.class);
        List<BackendMatchPointConfig> configs = new ArrayList<>();
        for (AgentType agentType : AgentType.values()) {
            HierarchicalConfigKey key = new HierarchicalConfigKey(
                    new EntityDefinition(EntityType.APPLICATION, applicationId), agentType);
            BackendMatchPointConfigEntity entity = manager.getBackendMatchPointConfigEntityByKey(key, false);
            if (entity != null) {
                BackendMatchPointConfig config = new BackendMatchPointConfig();
                config.setId(entity.getId());
                config.setHierarchicalConfigKey(key);
                config.setOverride(entity.isOverride());
                config.setTimestamp(entity.getConfigChangeTimestamp());
                configs.add(config);
            }
        }
        return configs.toArray(new BackendMatchPointConfig[0]);
    }

    @Override
    public List<BackendDiscoveryConfig> getBackEndDiscoveryConfigForApplication(String applicationName)
            throws ServerException {
        // Unlike the match point method, this one goes through the public manager interface and
        // passes true. Every array returned is flattened into one list and null arrays are
        // skipped, so the list may be empty but is never null.
        long applicationId = requireApplicationId(applicationName);
        IBackendMatchPointConfigManager manager = bean(IBackendMatchPointConfigManager.class);
        List<BackendDiscoveryConfig> configs = new ArrayList<>();
        for (AgentType agentType : AgentType.values()) {
            HierarchicalConfigKey key = new HierarchicalConfigKey(
                    new EntityDefinition(EntityType.APPLICATION, applicationId), agentType);
            BackendDiscoveryConfig[] agentConfigs = manager.getBackendDiscoveryConfigs(key, true);
            if (agentConfigs != null) {
                Collections.addAll(configs, agentConfigs);
            }
        }
        return configs;
    }

    // ------------------------------------------------------------------ applications

    @Override
    public void createApplication(String applicationName) throws ServerException {
        // The name is also used as the description.
        Application application = new Application();
        application.setName(applicationName);
        application.setDescription(applicationName);
        bean(IApplicationManager.class).createApplication(application);
    }

    /**
     * Imports the application configuration file fileLocation/fileName as applicationName. The
     * type of the application comes with the imported configuration; appType is only logged.
     */
    @Override
    public void importApplication(String fileLocation, String fileName, String applicationName, String appType)
            throws ServerException {
        // File joins the two parts with the platform separator: for example, "/data" and "app.xml"
        // give "/data/app.xml". Nothing here checks that the file exists.
        String path = new File(fileLocation, fileName).getPath();
        LOGGER.info("Importing {} application {} from {}", appType, applicationName, path);
        bean(IApplicationManager.class).importUploadedApplication(applicationName, path);
    }

    @Override
    public void deleteApplication(String applicationName) throws ServerException {
        bean(IApplicationManager.class).deleteApplication(requireApplicationId(applicationName));
    }

    /**
     * The default baseline of the application, or null when it has none.
     */
    @Override
    public MetricBaseline fetchBaseLineForApplication(String applicationName) throws ServerException {
        // Goes through the application's baselines in the manager's order and stops at the first
        // one flagged as default.
        for (MetricBaseline baseline : bean(IMetricBaselineManager.class)
                .getAllMetricBaselines(requireApplicationId(applicationName))) {
            if (baseline.isDefaultBaseline()) {
                return baseline;
            }
        }
        return null;
    }

    /**
     * The id of the application, or null when there is no application of that name.
     */
    @Override
    public Long getApplicationId(String applicationName) throws ServerException {
        // This lookup is also what requireApplicationId uses, so every name-based operation here
        // depends on getApplicationByName.
        Application application = bean(IApplicationManager.class).getApplicationByName(applicationName);
        return application == null ? null : application.getId();
    }

    // ------------------------------------------------------------------ health rules, policies, actions

    @Override
    public PolicyTemplate createHealthRule(PolicyTemplate healthRule) throws ServerException {
        // Passes the object to the manager and returns the object the manager gives back, with
        // whatever it filled in; no application name is resolved here.
        return bean(IPolicyManager.class).createPolicy(healthRule);
    }

    @Override
    public Action createAction(Action action) throws ServerException {
        return bean(IEventReactorManager.class).createAction(action);
    }

    @Override
    public EventReactor createPolicy(EventReactor policy) throws ServerException {
        return bean(IEventReactorManager.class).createEventReactor(policy);
    }

    @Override
    public Action[] getActionsForApplication(long applicationId) throws ServerException {
        // These two take the application id directly, so no name lookup can fail here.
        return bean(IEventReactorManager.class).getActionsForApplication(applicationId);
    }

    @Override
    public PolicyTemplate[] getAllPoliciesForApplication(long applicationId) throws ServerException {
        return bean(IPolicyManager.class).getAllPoliciesForApplication(applicationId);
    }

    // ------------------------------------------------------------------ helpers

    private static <T> T bean(Class<T> beanInterface) {
        // Fetches the global bean from the context singleton on every call. This class caches
        // nothing, so each operation gets whatever instance the context holds at that moment.
        return ContextImpl.getInstance().getGlobalBeanInstance(beanInterface);
    }

    /**
     * Turns the null from getApplicationId into a ServerException that names the application; the
     * name-based queries and updates all go through it.
     */
    private long requireApplicationId(String applicationName) throws ServerException {
        Long applicationId = getApplicationId(applicationName);
        if (applicationId == null) {
            throw new ServerException("Application with name " + applicationName + " not found.");
        }
        return applicationId;
    }

    /**
     * Used only by getSnapshots, for a tier name given without a tier id; a missing tier throws
     * rather than returning null.
     */
    private static ApplicationComponent requireTier(long applicationId, String tierName)
            throws ServerException {
        ApplicationComponent tier = bean(IApplicationComponentManager.class)
                .getApplicationComponentByName(applicationId, tierName);
        if (tier == null) {
            throw new ServerException("Tier with name " + tierName + " not found.");
        }
        return tier;
    }

    /**
     * Shared by the EUM queries. The scope covers the one application, the given event types, the
     * largest row limit and the last durationInMinutes minutes, and the filters are passed on as
     * given.
     */
    private EventQueryScope eventScope(String applicationName, int durationInMinutes, FilterProperty[] filters,
                                       EventType... eventTypes) throws ServerException {
        EventQueryScope queryScope = new EventQueryScope();
        queryScope.setAffectedEntities(new EntityDefinition[]{
                new EntityDefinition(EntityType.APPLICATION, requireApplicationId(applicationName))});
        queryScope.setEventTypes(eventTypes);
        queryScope.setMaxRows(Integer.MAX_VALUE);
        queryScope.setTimeRange(beforeNow(durationInMinutes));
        queryScope.setFilterProperties(filters);
        return queryScope;
    }

    /**
     * Builds a relative window that ends now: 15 gives the last 15 minutes. Every query here
     * without explicit times uses it.
     */
    private static TimeRangeSpecifier beforeNow(int durationInMinutes) {
        return TimeRangeUtil.getBeforeNowTimeRangeSpecifier(durationInMinutes);
    }

    /**
     * The duration is the millisecond difference divided by TimeRangeUtil.MILLISECONDS_PER_MINUTE
     * and cast to int, so part of a minute is dropped: fourteen and a half minutes give 14.
     */
    private static TimeRangeSpecifier betweenTimes(Date startTime, Date endTime) {
        TimeRangeSpecifier range = new TimeRangeSpecifier();
        range.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
        range.setStartTime(startTime);
        range.setEndTime(endTime);
        range.setDurationInMinutes((int) ((endTime.getTime() - startTime.getTime()) / TimeRangeUtil.MILLISECONDS_PER_MINUTE));
        return range;
    }

    private static long[] toArray(List<Long> values) {
        // Unboxes each Long in list order, because the filter's setter takes a long array.
        long[] array = new long[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }

    private static long[] ids(ApplicationComponentNode[] nodes) {
        // A null node array becomes an empty id array, so getSnapshots always hands the filter an
        // array.
        return nodes == null ? new long[0] : Arrays.stream(nodes).mapToLong(ApplicationComponentNode::getId).toArray();
    }
}
