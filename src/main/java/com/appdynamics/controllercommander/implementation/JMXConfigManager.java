/*
 * Manages JMX metric rules and runs live JMX operations against one node of an application through
 * the controller client. Rule methods map an application name to its id, or a rule name to a rule
 * fetched by collection id, and hand the result to the remote JMX configuration service. MBean
 * methods build a query, set-attribute or execute-operation parameter object and pass it to
 * callMBeanOperation. That method resolves the node id, opens a "JMX" transient session, starts
 * the operation and polls for its data. Because it is synchronized, only one such operation per
 * instance is in flight at a time.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.dto.jmx.JMXAttributeDefinition;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRule;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRuleCollection;
import com.fenvetra.ee.controller.api.dto.jmx.MBean;
import com.fenvetra.ee.controller.api.dto.jmx.MBeanAttribute;
import com.fenvetra.ee.controller.api.dto.jmx.MBeanExecuteOperation;
import com.fenvetra.ee.controller.api.dto.jmx.MBeanOperationResult;
import com.fenvetra.ee.controller.api.dto.jmx.MBeanQuery;
import com.fenvetra.ee.controller.api.dto.jmx.MBeanSetAttribute;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientData;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSession;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IJMXConfigManager;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMXConfigManager extends ControllerManager {

    /**
     * 5 * 60 * 1000 = 300000 ms. With the 5000 ms sleep this allows roughly 60 polls before giving
     * up.
     */
    private static final long TIMEOUT_IN_MILLI_SECS = 5 * 60 * 1000; // 5 minutes.
    private static final int SLEEP_INTERVAL = 5000; // 5 secs.
    private static final Logger LOGGER = LoggerFactory.getLogger(JMXConfigManager.class);

    /**
     * Field initializers run after the superclass constructor returns, so this call sees the
     * client passed to super(controllerClient).
     */
    private IJMXConfigManager jmxConfigManager = getJMXConfigManager();

    /**
     * Helper managers are built on the same client as this instance, so node, application and
     * transient lookups all go to the same controller.
     */
    private TransientEventManager transientEventManager;
    private ApplicationComponentManager applicationComponentManager;
    private ApplicationManager applicationManager;

    public JMXConfigManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public JMXConfigManager(ControllerClient controllerClient) {
        super(controllerClient);
        applicationComponentManager = new ApplicationComponentManager(controllerClient);
        transientEventManager = new TransientEventManager(controllerClient);
        applicationManager = new ApplicationManager(controllerClient);
    }

    /**
     * Resolves the application name to its id first, then returns the collections registered for
     * that id.
     */
    public JMXMetricRuleCollection[] getRuleCollectionsForApplication(String applicationName) throws ServerException {
        return jmxConfigManager.getRuleCollectionsForApplication(applicationManager.getApplicationId(applicationName));
    }

    public JMXMetricRule[] getRules(long ruleCollectionId) throws ServerException {
        return jmxConfigManager.getRules(ruleCollectionId);
    }

    public JMXMetricRule createRule(JMXMetricRule jmxMetricRule) throws ServerException {
        return jmxConfigManager.createRule(jmxMetricRule);
    }

    public JMXMetricRule updateRule(JMXMetricRule jmxMetricRule) throws ServerException {
        return jmxConfigManager.updateRule(jmxMetricRule);
    }

    /**
     * Fetches every rule in the collection and takes the first whose name matches ruleName
     * ignoring case. It replaces that rule's whole attribute definition array with the list
     * contents, not a merge, and saves it through updateRule. If nothing matches, it throws an
     * unchecked RuntimeException rather than ServerException.
     */
    public JMXMetricRule updateRuleWithSetAttribute(String ruleName, List<JMXAttributeDefinition> attributeList,
                                                    long jmxCollectionID) throws ServerException {
        JMXMetricRule[] jmxMetricRules = getRules(jmxCollectionID);
        for (JMXMetricRule jmxMetricRule : jmxMetricRules) {
            if (jmxMetricRule.getName().equalsIgnoreCase(ruleName)) {
                jmxMetricRule.setAttributeDefinitions(attributeList.toArray(new JMXAttributeDefinition[attributeList.size()]));
                return updateRule(jmxMetricRule);
            }
        }
        throw new RuntimeException("JMX Metric Rule with name " + ruleName + "not found...");
    }

    /**
     * Uses the same case-insensitive first-match lookup as updateRuleWithSetAttribute. It only
     * clears the enabled flag before updating, and throws RuntimeException when no rule has that
     * name.
     */
    public JMXMetricRule disableJMXMetricRule(String ruleName, long jmxCollectionID) throws ServerException {
        JMXMetricRule[] jmxMetricRules = getRules(jmxCollectionID);
        for (JMXMetricRule jmxMetricRule : jmxMetricRules) {
            if (jmxMetricRule.getName().equalsIgnoreCase(ruleName)) {
                jmxMetricRule.setEnabled(false);
                return updateRule(jmxMetricRule);
            }
        }
        throw new RuntimeException("JMX Metric Rule with name " + ruleName + "not found...");
    }

    public void deleteRules(long... ruleIds) throws ServerException {
        jmxConfigManager.deleteRules(ruleIds);
    }

    /**
     * Returns the id of the first collection whose name matches ignoring case. It returns 0 when
     * none matches, so callers must treat 0 as "not found" before passing it to getRules.
     */
    public long getJMXCollectionID(String applicationName, String jmxCollectionName) throws ServerException {
        JMXMetricRuleCollection[] jmxMetricRuleCollections = getRuleCollectionsForApplication(applicationName);
        long jmxCollectionID = 0;
        for (JMXMetricRuleCollection jmxMetricRuleCollection : jmxMetricRuleCollections) {
            if (jmxMetricRuleCollection.getName().equalsIgnoreCase(jmxCollectionName)) {
                jmxCollectionID = jmxMetricRuleCollection.getId();
                break;
            }
        }
        return jmxCollectionID;
    }

    /**
     * Returns true when the remote set succeeded and false when the result carries an error flag.
     * A transient error or missing data surfaces as an exception from checkMBeanOperationResult,
     * not as false.
     */
    public Boolean executeSetAttribute(String appName, String nodeName, String mBeanDomain, String mBeanPattern,
                                       String attributeName, String attributeValue) throws Exception {
        final String operation = "JMX_SET_ATTRIBUTE";

        MBeanSetAttribute mBeanSetAttribute = new MBeanSetAttribute();
        // Forms a JMX object name as domain:pattern, for example "java.lang" and "type=Memory"
        // give "java.lang:type=Memory".
        mBeanSetAttribute.setObjectName(mBeanDomain + ":" + mBeanPattern);
        mBeanSetAttribute.setAttributeName(attributeName);
        mBeanSetAttribute.setValue(attributeValue);

        MBeanOperationResult mbeanOpResult = checkMBeanOperationResult(
                callMBeanOperation(mBeanSetAttribute, "JMX_SET_ATTRIBUTE", nodeName, appName));

        if (mbeanOpResult != null) return !mbeanOpResult.isError();

        return null;
    }

    /**
     * Hands back the raw MBeanOperationResult so the caller can read the returned value or error.
     * Transport-level failures are thrown by checkMBeanOperationResult.
     */
    public MBeanOperationResult executeCallOperation(String appName, String nodeName, String mBeanDomain,
                                                     String mBeanPattern, String operationName,
                                                     Object[] operationParams, String[] signature) throws Exception {
        final String operation = "JMX_EXECUTE_OPERATION";

        MBeanExecuteOperation mBeanExOperation = new MBeanExecuteOperation();
        mBeanExOperation.setObjectName(mBeanDomain + ":" + mBeanPattern);
        mBeanExOperation.setOperationName(operationName);
        mBeanExOperation.setParams(operationParams);
        mBeanExOperation.setSignature(signature);

        return checkMBeanOperationResult(callMBeanOperation(mBeanExOperation, operation, nodeName, appName));
    }

    /**
     * Queries MBeans matching domain and pattern and requires exactly one in the reply. It then
     * returns the value of the first attribute whose name matches ignoring case, or null if the
     * MBean has no such attribute. Any other result count throws RuntimeException.
     */
    public Object getAttributeValue(String appName, String nodeName, String mBeanDomain,
                                    String mBeanPattern, String attributeName) throws Exception {
        final String operation = "JMX_GET_MBEANS";

        ITransientOperationParameters transientParams = createMBeanQuery(mBeanDomain, mBeanPattern);
        TransientData transientData = callMBeanOperation(transientParams, operation, nodeName, appName);

        if (transientData.getData().length == 1) {
            MBean mBean = (MBean) transientData.getData()[0];

            for (MBeanAttribute beanAttribute : mBean.getAttributes()) {
                if (beanAttribute.getName().equalsIgnoreCase(attributeName)) {
                    return beanAttribute.getValue();
                }
            }
            return null;
        } else
            throw new RuntimeException("Error: Multiple attributes were returned with name: " + attributeName);
    }

    /**
     * Same single-MBean query and case-insensitive attribute match as getAttributeValue, but
     * returns the attribute's writable flag. It returns null when the attribute is absent.
     */
    public Boolean isAttributeWritable(String appName, String nodeName, String mBeanDomain,
                                       String mBeanPattern, String attributeName) throws Exception {
        final String operation = "JMX_GET_MBEANS";

        ITransientOperationParameters transientParams = createMBeanQuery(mBeanDomain, mBeanPattern);
        TransientData transientData = callMBeanOperation(transientParams, operation, nodeName, appName);

        if (transientData.getData().length == 1) {
            MBean mBean = (MBean) transientData.getData()[0];

            for (MBeanAttribute beanAttribute : mBean.getAttributes()) {
                if (beanAttribute.getName().equalsIgnoreCase(attributeName)) {
                    return beanAttribute.isWritable();
                }
            }
            return null;
        } else
            throw new RuntimeException("Error: Multiple attributes were returned with name: " + attributeName);

    }

    /**
     * Returns true only when the single matching MBean's object name equals domain:pattern
     * exactly, case-sensitively. A pattern that matches one MBean under a different name gives
     * false.
     */
    public Boolean doesMbeanExist(String appName, String nodeName, String domain, String mBeanPattern) throws Exception {
        final String operation = "JMX_GET_MBEANS";

        ITransientOperationParameters transientParams = createMBeanQuery(domain, mBeanPattern);
        TransientData transientData = callMBeanOperation(transientParams, operation, nodeName, appName);

        if (transientData.getData().length == 1) {
            MBean mBean = (MBean) transientData.getData()[0];
            String expectedObjectName = domain + ":" + mBeanPattern;
            return mBean.getObjectName().equals(expectedObjectName);

        } else
            throw new RuntimeException("Error: There should only be exactly 1 mbean with: " + mBeanPattern);
    }


    /**
     * Steps must run in this order: resolve the node id, open a session on that node, start the
     * operation in it, then poll using the returned operation id. The single parameter is wrapped
     * in a one-element array because startOperation takes an array.
     */
    private synchronized TransientData callMBeanOperation(ITransientOperationParameters mBeanOpParam,
                                                          String operation, String nodeName, String appName)
            throws Exception {
        TransientData transientData;
        long nodeId = applicationComponentManager.getNodeIdByApplicationComponentNodeName(appName, nodeName);
        ITransientOperationParameters[] transientParams = {mBeanOpParam};

        TransientSession session = transientEventManager.startSession(nodeId, "JMX");
        String opId = transientEventManager.startOperation(session, operation, transientParams);
        transientData = waitForTransientData(session, operation, opId);

        // waitForTransientData returns null after its timeout, so a timeout ends here as a
        // RuntimeException.
        if (transientData == null) {
            throw new RuntimeException("Error: TransientData is null after calling mBeanOperation:" + operation);
        }
        return transientData;
    }

    private MBeanQuery createMBeanQuery(String mBeanDomain, String mBeanPattern) {
        MBeanQuery mbQuery = new MBeanQuery();
        mbQuery.setDomain(mBeanDomain);
        mbQuery.setMbeanPattern(mBeanPattern);
        return mbQuery;
    }

    /**
     * Rejects null data and data flagged with an error, rethrowing the controller's message as a
     * checked Exception. Otherwise it casts the first data element to MBeanOperationResult.
     */
    private MBeanOperationResult checkMBeanOperationResult(TransientData transientData) throws Exception {
        MBeanOperationResult mBeanOperationResult;

        if (transientData == null) {
            throw new Exception("Transient Data is null. Data not received from transientEventManager");
        } else if (transientData.isErrorOccured()) {
            throw new Exception(transientData.getExceptionMessage());
        }

        mBeanOperationResult = (MBeanOperationResult) transientData.getData()[0];
        return mBeanOperationResult;
    }

    /**
     * Polls every SLEEP_INTERVAL ms until data with a non-null payload arrives. Elapsed time is
     * measured from the wall clock, so the time each fetch takes also counts toward the timeout.
     */
    private synchronized TransientData waitForTransientData(TransientSession session, String operation, String opId) {
        long startTimeInMillis = System.currentTimeMillis();
        long waitTimeInMillis = 0;

        while (waitTimeInMillis <= TIMEOUT_IN_MILLI_SECS) {
            try {
                TransientData transientData = getTransientDataAvailable(session, operation, opId);
                // A reply whose data array is still null means the operation has not finished, so
                // it is treated like no reply.
                if (transientData == null || transientData.getData() == null) {
                    Thread.sleep(SLEEP_INTERVAL);
                    waitTimeInMillis = System.currentTimeMillis() - startTimeInMillis;
                } else {
                    LOGGER.info("Transient Data for : " + operation + " is now on controller");
                    return transientData;
                }
            } catch (InterruptedException e) {
                LOGGER.error("Transient data not available, Interrupted Exception thrown", e);
            }
        }

        if (waitTimeInMillis > TIMEOUT_IN_MILLI_SECS) {
            LOGGER.error("Transient Data for : " + operation + " did not appear in " +
                    TIMEOUT_IN_MILLI_SECS + " millisecs in the controller.");
        }

        return null;
    }

    private TransientData getTransientDataAvailable(TransientSession session, String operation, String opId){
        TransientData transientData = transientEventManager.getTransientData(session, operation, opId);
        return transientData;
    }
}
