/*
 * Looks up JMX instance names through the controller's JMX entity service, always by application.
 * Each method turns the application name into its numeric id with ApplicationManager, then passes
 * that id and any extra filter (a metric path or entity ids) to the remote call. It returns the
 * resulting array unchanged.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.dto.JMXInstanceName;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IJMXEntityManager;

public class JMXEntityManager extends ControllerManager {

    private final IJMXEntityManager jmxEntityManager;
    private final ApplicationManager applicationManager;

    public JMXEntityManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public JMXEntityManager(ControllerClient controllerClient) {
        super(controllerClient);
        applicationManager = new ApplicationManager(controllerClient);
        // Fetched after super(controllerClient) so the service comes from the client this instance
        // was built with.
        jmxEntityManager = getJMXEntityManager();
    }

    public JMXInstanceName[] getJmxInstanceNameByMetricPath(String applicationName, String metricPath) throws ServerException {
        return jmxEntityManager.getJmxInstanceNameByMetricPath(applicationManager.getApplicationId(applicationName), metricPath);
    }

    public JMXInstanceName[] getJmxInstanceNameByApp(String applicationName) throws ServerException {
        return jmxEntityManager.getJmxInstanceNameByApp(applicationManager.getApplicationId(applicationName));
    }

    /**
     * The varargs ids are passed through as an array alongside the resolved application id.
     * Calling with no ids passes an empty array.
     */
    public JMXInstanceName[] getJmxInstanceNameByAppAndIds(String applicationName, long... ids) throws ServerException {
        return jmxEntityManager.getJmxInstanceNameByAppAndIds(applicationManager.getApplicationId(applicationName), ids);
    }
}
