package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.purger.jmx.model.JmxInstanceComponentMapping;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IJMXEntityManager;
import com.fenvetra.ee.controller.entity.JMXInstanceNameEntity;

import java.util.List;
import java.util.Map;

import javax.ejb.Local;

@Local
public interface IJMXEntityManagerInternal
extends IJMXEntityManager
{

	/**
	 * Given a JMX metric's id and name, the accountId and the applicationId, creates an entity for
	 * this combination if does not exist
	 * @param metricId
	 * @param metricName
	 * @param accountId
	 * @param applicationId
	 */
	void registerJmxEntities(long metricId, String metricName, long accountId, long applicationId);

	/**
	 * The argument order differs from registerJmxEntities: the account and application ids come
	 * first, then the component id, the JMX path, the instance name and the metric id. All the ids
	 * are long, so a swapped call still compiles.
	 */
	void registerJmxEntitiesInternal(long accountId, long applicationId, long componentId, String jmxPath, String jmxInstanceName, long jmxMetricId);

    /**
     * This returns an int array, not a single count.
     */
    int[] deleteStaleJmxInstanceNameAndMapping();

	JMXInstanceNameEntity getJmxInstanceNameEntity(long applicationId, String path, String jmxInstanceName);

	List<JMXInstanceNameEntity> getJmxInstanceNameEntitiesByApp(long applicationId);

	/**
	 * A call with no ids passes a zero-length array, which the implementation must accept.
	 */
	List<JMXInstanceNameEntity> getJmxInstanceNameEntitiesByAppAndIds(long applicationId, long... ids);

	List<JMXInstanceNameEntity> getJmxInstanceNameEntityByMetricPath(long applicationId, String... metricPaths);

	List<JMXInstanceNameEntity> getJmxInstanceNameEntitiesForFullyQualifiedNames(long applicationId,
			List<String> fullyQualifiedNames);
	
	/**
	 * This is the only method here that throws ServerException. Callers must handle a failure of
	 * the whole batch.
	 */
	void updateJmxInstanceNameComponentMappingLastUsedTimestampInBatch(Map<JmxInstanceComponentMapping, Long> lastReportedMap)  throws ServerException;
}
