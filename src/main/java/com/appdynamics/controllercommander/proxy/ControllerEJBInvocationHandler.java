/*
 * Turns each method call on a proxied controller interface into one generic remote call. Arguments
 * are written to JSON TransitObjects tagged with their runtime class names. The interface name,
 * method name and parameter type names are sent with them through
 * ControllerAutomationService.invokeGeneric. The reply either raises ControllerCommanderException,
 * yields null for void or JSON null, or is read back into the class whose name the reply carries.
 * Every handler shares one ObjectMapper set up once with the AJsonDeserializerHelper mix-ins, and
 * caches are refreshed after each reply that is not an exception.
 */
package com.appdynamics.controllercommander.proxy;

import com.appdynamics.controller.mds.config.TxConfigHolder;
import com.appdynamics.controllercommander.api.ControllerAutomationService;
import com.appdynamics.controllercommander.api.TransitObject;
import com.appdynamics.controllercommander.util.exception.ControllerCommanderException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.controller.api.dto.ContainerMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallElement;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallGraph;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessCallGraph;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.rest.controller.request.TransactionMatchPointConfigurations;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControllerEJBInvocationHandler implements InvocationHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ControllerEJBInvocationHandler.class);

    /**
     * Static, so every handler instance in the JVM shares one configured mapper. It stays empty
     * until the first getMapper call.
     */
    private static AtomicReference<ObjectMapper> mapper = new AtomicReference<ObjectMapper>();

    /**
     * Stored as the binary class name, because the remote side receives the interface as a string.
     */
    private final String ejbInterface;

    private final ControllerAutomationService automationService;

    public ControllerEJBInvocationHandler(Class<?> interfaze, ControllerAutomationService automationService) {
        ejbInterface = interfaze.getName();
        this.automationService = automationService;
    }


    /**
     * Threads that find no mapper may each build one. compareAndSet lets only the first stored
     * instance win, and returning mapper.get() gives every caller that same instance.
     */
    private static ObjectMapper getMapper() {

        ObjectMapper existingMapper = mapper.get();

        if (existingMapper != null) {
            return existingMapper;
        }

        ObjectMapper newMapper = new ObjectMapper();
        // type ids are accepted only for the types the service accepts
        newMapper.activateDefaultTyping(ControllerAutomationService.TYPE_VALIDATOR, ObjectMapper.DefaultTyping.NON_FINAL);
        // ignore JSON properties that have no matching setter on the target class
        newMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Jackson keeps one mix-in per target class, so the second registration for CallGraph
        // replaces the first. Both declare the same ignored accessors, so the effect is the same.
        newMapper.addMixInAnnotations(CallGraph.class, AJsonDeserializerHelper.CallGraphSerializiationMixin.class);
        newMapper.addMixInAnnotations(CallGraph.class, AJsonDeserializerHelper.CallGraphDeserializationMixin.class);

        newMapper.addMixInAnnotations(ProcessCallGraph.class, AJsonDeserializerHelper.ProcessCallGraphSerializationMixin.class);
        newMapper.addMixInAnnotations(ProcessCallGraph.class, AJsonDeserializerHelper.ProcessCallGraphDeserializationMixin.class);


        newMapper.addMixInAnnotations(CallElement.class, AJsonDeserializerHelper.CallElementMixin.class);
        newMapper.addMixInAnnotations(CallElement.class, AJsonDeserializerHelper.CallElementMixin.class);

        newMapper.addMixInAnnotations(MetricDataTimeslice.class, AJsonDeserializerHelper.MetricDataTimeSliceMixin.class);

        newMapper.addMixInAnnotations(BusinessTransactionObjectPerformanceDetails.class, AJsonDeserializerHelper.BusinessTransactionObjectPerformanceDetailsMixin.class);
        // The same mix-in is reused for the stats classes, and only the members that match each
        // class take effect.
        newMapper.addMixInAnnotations(BTComponentStats.class, AJsonDeserializerHelper.BusinessTransactionObjectPerformanceDetailsMixin.class);
        newMapper.addMixInAnnotations(BTComponentCallGraphStats.class,
                AJsonDeserializerHelper.BusinessTransactionObjectPerformanceDetailsMixin.class);
        newMapper.addMixInAnnotations(ApplicationComponentStats.class,AJsonDeserializerHelper.ApplicationComponentStatsMixin.class);

        // containers
        newMapper.addMixInAnnotations(ContainerMetricTreeItem.class, AJsonDeserializerHelper.ContainerMetricTreeItemMixin.class);

        newMapper.addMixInAnnotations(TransactionMatchPointConfig.class, AJsonDeserializerHelper.TransactionMatchPointConfigMixin.class);
        newMapper.addMixInAnnotations(TransactionMatchPointConfigurations.class, AJsonDeserializerHelper.TransactionMatchPointConfigurationsMixin.class);

        newMapper.addMixInAnnotations(TxConfigHolder.class, AJsonDeserializerHelper.TxConfigHolderMixin.class);

        mapper.compareAndSet(null, newMapper);

        return mapper.get();
    }

    /**
     * {@inheritDoc}
     *
     * @throws ControllerCommanderException if the remote call reported an exception
     * @throws IOException if there was a failure during munging
     * @see java.lang.reflect.InvocationHandler#invoke(Object, java.lang.reflect.Method, Object[])
     */
    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The method is synchronized on the handler, so calls through one proxy run one at a time.
        // The mapper is shared across all handlers.
        final ObjectMapper mapper = getMapper();
        LOGGER.debug("Invoking:" + ejbInterface + ", method:" + method.getName());
        //A way to marshal the parameters - using jackson JSON to marshal the object parameters
        TransitObject[] args2send = jsonifyArgs(args, mapper);
        //Now invoke the remote service
        String[] remoteMethodTypes = convertToStringArray(method.getParameterTypes());
        // For a method with no parameters the proxy passes null args, so args2send is null and
        // remoteMethodTypes is empty.
        TransitObject remoteReturnArg = automationService.invokeGeneric(ejbInterface, method.getName(), remoteMethodTypes, args2send);
        // The serialized text of the remote exception is passed to the new exception; caches are
        // not refreshed on this path.
        if (remoteReturnArg.isException()) {
            throw new ControllerCommanderException(remoteReturnArg.getSerializedObject());
        }
        // A void method and a literal JSON "null" both give null, but caches are still refreshed
        // first.
        if (remoteReturnArg.isVoid() || remoteReturnArg.getSerializedObject().equals("null")) {
            automationService.refreshCaches();
            return null;
        }
        LOGGER.debug("Returned object:" + remoteReturnArg);
        // The class name comes from the reply, and Class.forName throws ClassNotFoundException
        // when that class is not on this side's classpath.
        Class clazz = Class.forName(remoteReturnArg.getType());
        LOGGER.debug("Class to de-serialize is " + clazz.getSimpleName());
        automationService.refreshCaches();
        // Caches are refreshed before reading, so a failure while reading the JSON still leaves
        // them refreshed.
        return mapper.readValue(remoteReturnArg.getSerializedObject(), clazz);

    }

    /**
     * Keeps the null-in, null-out contract for no-argument calls, and otherwise returns one
     * TransitObject per argument in parameter order.
     */
    private TransitObject[] jsonifyArgs(Object[] args, ObjectMapper mapper) throws IOException {
        //If the args are null, transmit null!
        TransitObject[] jsonifiedObjects;
        if (args != null) {
            jsonifiedObjects = new TransitObject[args.length];
            int index = 0;
            for (Object arg : args) {
                LOGGER.debug("converting: " + arg + " to json");
                // Tags each argument with its runtime class, not the declared type. An ArrayList
                // passed for a List parameter is tagged "java.util.ArrayList", while the parameter
                // type array still says "java.util.List".
                jsonifiedObjects[index] = new TransitObject(mapper.writeValueAsString(arg), arg.getClass().getName(), false, false);
                LOGGER.debug(jsonifiedObjects[index].getSerializedObject());
                index++;
            }
        } else {
            jsonifiedObjects = null;
        }
        return jsonifiedObjects;

    }

    /**
     * getName gives binary names, for example "int" for a primitive and "[Ljava.lang.String;" for
     * String[], so the remote side can resolve the exact overload.
     */
    private String[] convertToStringArray(Class[] parameterTypes) {
        List<String> returnArr = new ArrayList<>(parameterTypes.length);
        for (Class parameterType : parameterTypes) {
            returnArr.add(parameterType.getName());
        }
        return returnArr.toArray(new String[returnArr.size()]);
    }


}
