package com.fenvetra.ee.controller.api.services.manage;

import com.fenvetra.ee.controller.api.dto.JMXInstanceName;

import javax.ejb.Local;

/**
 * Provides information about JMX instance names.
 */
@Local
public interface IJMXEntityManager {
    /**
     * Retrieves a list of instance name objects of JMX attributes
     * associated with a metric path.
     * @param applicationId application id
     * @param metricPath metric path to match against
     * @return an array of <code>JMXInstanceName</code> names
     */
    JMXInstanceName[] getJmxInstanceNameByMetricPath(long applicationId, String metricPath);

    /**
     * Retrieves a list of JMX instance name objects associated
     * with the specified application id.
     * @param appId application id
     * @return an array of <code>JMXInstanceName</code> objects
     */
    JMXInstanceName[] getJmxInstanceNameByApp(long appId);

    /**
     * Retrieves a list of instance name objects of JMX attributes
     * by application and instance name ids.
     * @param applicationId application id
     * @param instanceNameIds ids of the instance names to match against
     * @return an array of <code>JMXInstanceName</code> names
     */
    JMXInstanceName[] getJmxInstanceNameByAppAndIds(long applicationId, long ... instanceNameIds);

    /**
     * Retrieves a list of instance name objects of JMX attributes by their instance name ids.
     * @param ids instance name ids
     * @return an array of <code>JMXInstanceName</code>s
     */
    JMXInstanceName[] getJmxInstanceNameByIds(long... ids);

    /**
     * Takes a single id yet returns an array like the plural lookups, so callers must handle zero
     * or several entries instead of assuming exactly one.
     */
    JMXInstanceName[] getJmxInstanceNameById(long instanceNameId);
}
