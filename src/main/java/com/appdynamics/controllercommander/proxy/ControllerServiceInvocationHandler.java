/*
 * A JDK dynamic-proxy handler that turns each call on a controller service interface into one
 * remote call through ControllerAutomationService. Arguments are written to JSON with a shared
 * Jackson mapper and wrapped in TransitObjects that carry their runtime class names. They are sent
 * together with the interface name, the method name and the declared parameter type names. The
 * reply is then thrown as a ControllerCommanderException, returned as null, or read back into the
 * class named in the reply. The mapper is built lazily once and shared by every handler instance.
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

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControllerServiceInvocationHandler implements InvocationHandler
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ControllerServiceInvocationHandler.class);
    /**
     * Static, so all handlers share one mapper; it stays empty until the first call to getMapper.
     */
    private static AtomicReference<ObjectMapper> mapper = new AtomicReference<ObjectMapper>();

    /**
     * Only the fully qualified interface name is kept, because invokeService identifies the remote
     * service by that string.
     */
    private final String serviceInterface;
    private final ControllerAutomationService automationService;

    public ControllerServiceInvocationHandler(Class<?> interfaze, ControllerAutomationService automationService)
    {
        this.serviceInterface = interfaze.getName();
        this.automationService = automationService;
    }

    /**
     * Two threads can both find the reference empty and each build a mapper. compareAndSet keeps
     * only the first one stored, and both then return mapper.get(), so every caller ends up using
     * the same instance.
     */
    private static ObjectMapper getMapper()
    {
        ObjectMapper existingMapper = mapper.get();
        if(existingMapper != null)
        {
            return existingMapper;
        }
        else
        {
            ObjectMapper newMapper = new ObjectMapper();
            // type ids are accepted only for the types the service accepts
            newMapper.activateDefaultTyping(ControllerAutomationService.TYPE_VALIDATOR, ObjectMapper.DefaultTyping.NON_FINAL);
            // Properties in the JSON that the local class lacks are skipped instead of failing the
            // read.
            newMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
            newMapper.addMixInAnnotations(CallGraph.class, AJsonDeserializerHelper.CallGraphSerializiationMixin.class);
            newMapper.addMixInAnnotations(CallGraph.class, AJsonDeserializerHelper.CallGraphDeserializationMixin.class);
            newMapper.addMixInAnnotations(ProcessCallGraph.class, AJsonDeserializerHelper.ProcessCallGraphSerializationMixin.class);
            newMapper.addMixInAnnotations(ProcessCallGraph.class, AJsonDeserializerHelper.ProcessCallGraphDeserializationMixin.class);
            newMapper.addMixInAnnotations(CallElement.class, AJsonDeserializerHelper.CallElementMixin.class);
            newMapper.addMixInAnnotations(CallElement.class, AJsonDeserializerHelper.CallElementMixin.class);
            newMapper.addMixInAnnotations(MetricDataTimeslice.class, AJsonDeserializerHelper.MetricDataTimeSliceMixin.class);
            newMapper.addMixInAnnotations(BusinessTransactionObjectPerformanceDetails.class, AJsonDeserializerHelper.BusinessTransactionObjectPerformanceDetailsMixin.class);
            // BTComponentStats and BTComponentCallGraphStats reuse the
            // BusinessTransactionObjectPerformanceDetails mix-in rather than having their own.
            newMapper.addMixInAnnotations(BTComponentStats.class, AJsonDeserializerHelper.BusinessTransactionObjectPerformanceDetailsMixin.class);
            newMapper.addMixInAnnotations(BTComponentCallGraphStats.class, AJsonDeserializerHelper.BusinessTransactionObjectPerformanceDetailsMixin.class);
            newMapper.addMixInAnnotations(ApplicationComponentStats.class, AJsonDeserializerHelper.ApplicationComponentStatsMixin.class);
            newMapper.addMixInAnnotations(ContainerMetricTreeItem.class, AJsonDeserializerHelper.ContainerMetricTreeItemMixin.class);
            newMapper.addMixInAnnotations(TransactionMatchPointConfig.class, AJsonDeserializerHelper.TransactionMatchPointConfigMixin.class);
            newMapper.addMixInAnnotations(TxConfigHolder.class, AJsonDeserializerHelper.TxConfigHolderMixin.class);
            mapper.compareAndSet(null,newMapper);
            // Returns the stored mapper rather than newMapper, so a thread that lost the race does
            // not use its own discarded copy.
            return mapper.get();
        }
    }

    /**
     * Synchronized on the handler, so concurrent calls through the same proxy are sent one at a
     * time.
     */
    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        ObjectMapper mapper = getMapper();
        LOGGER.debug("Invoking:" + this.serviceInterface + ", method:" + method.getName());
        // The JDK proxy passes null args for methods with no parameters; jsonifyArgs then returns
        // null, and invokeService receives null rather than an empty array.
        TransitObject[] args2send = jsonifyArgs(args, mapper);
        // Taken from the declared method signature, not from the runtime argument classes, so the
        // remote side can pick the right overload even when an argument is a subtype.
        String[] remoteMethodTypes = convertToStringArray(method.getParameterTypes());
        TransitObject remoteReturnArg = automationService.invokeService(this.serviceInterface,method.getName(),remoteMethodTypes,args2send);
        if (remoteReturnArg.isException())
        {
            // The exception payload's serialized text is handed to ControllerCommanderException;
            // no remote exception object is rebuilt locally.
            throw new ControllerCommanderException(remoteReturnArg.getSerializedObject());
        }

        // A void method, or a reply whose JSON text is the literal "null", yields null without any
        // class lookup.
        if (remoteReturnArg.isVoid() || remoteReturnArg.getSerializedObject().equals("null"))
        {
            return null;
        }
        else
        {
            LOGGER.debug("Returned object:" + remoteReturnArg);
            // The class comes from the reply's type name; Class.forName throws
            // ClassNotFoundException if that class is not on the local classpath.
            Class clazz = Class.forName(remoteReturnArg.getType());
            LOGGER.debug("Class to de-serialize is " + clazz.getSimpleName());
            return mapper.readValue(remoteReturnArg.getSerializedObject(),clazz);
        }
    }
    private TransitObject[] jsonifyArgs(Object[] args, ObjectMapper mapper) throws IOException
    {
        if(args != null)
        {
            TransitObject[] jsonifiedObjects = new TransitObject[args.length];
            int index = 0;
            for(Object arg:args)
            {
                LOGGER.debug("converting: " + arg + " to json");
                // A null element in args reaches arg.getClass() and throws NullPointerException.
                // Each element is serialized with its runtime class name, unlike the declared
                // types sent separately.
                jsonifiedObjects[index] = new TransitObject(mapper.writeValueAsString(arg),arg.getClass().getName(),false,false);
                LOGGER.debug(jsonifiedObjects[index].getSerializedObject());
                index++;
            }
            return jsonifiedObjects;
        }
        else
        {
            return null;
        }
    }
    /**
     * Builds the names with Class.getName. For example, parameters (String, long, String[]) become
     * ["java.lang.String", "long", "[Ljava.lang.String;"].
     */
    private String[] convertToStringArray(Class[] parameterTypes)
    {
        List<String> returnArr = new ArrayList<String>(parameterTypes.length);
        for(Class parameterType:parameterTypes)
        {
            returnArr.add(parameterType.getName());
        }
        return returnArr.toArray(new String[returnArr.size()]);
    }
}
