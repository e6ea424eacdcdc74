/*
 * Extends IJMXConfigManager and IApplicationCacheRefresher with internal reads of an application's
 * JMX metric rules, persistence callbacks, rule collection lookup and replacement, and timestamped
 * rule caches.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRule;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRuleCollection;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.manage.IApplicationCacheRefresher;
import com.fenvetra.ee.controller.api.services.model.IJMXConfigManager;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface IJMXConfigManagerInternal 
extends IJMXConfigManager, IApplicationCacheRefresher
{
	JMXMetricRule[] getJMXMetricRulesInternal(String[] metricPaths, long applicationId);
	JMXMetricRule[] getAllJMXRulesInternal(long applicationId);
	
	void onCreate(APersistentObject entity) throws ServerException;
	/**
	 * This receives the entity class and a set of ids instead of entity objects, and it may throw
	 * ServerException.
	 */
	void onBeforeDelete(Class<? extends APersistentObject> clazz, Set<Long> ids) throws ServerException;

	/**
	 * This declares ObjectNotFoundException rather than ServerException, so callers catch that
	 * type.
	 */
	List<JMXMetricRuleCollection> getRuleCollectionsByName(String[] collectionNames, long applicationId)
		throws ObjectNotFoundException;

	JMXMetricRuleCollection createRuleCollectionDeleteifExists(JMXMetricRuleCollection jmxRuleCollectionDto) throws ServerException;

	/**
	 * Returns the rule array inside a TimestampedObject; refreshUpdatedRulesCache below returns
	 * the same wrapper type.
	 */
	TimestampedObject<JMXMetricRule[]> getUpdatedRulesFromCache(long applicationId, long timeLastRefreshed);
	void refreshCaches();

	TimestampedObject<JMXMetricRule[]> refreshUpdatedRulesCache(
			long applicationId, boolean isAllowedOverage);

	

}
