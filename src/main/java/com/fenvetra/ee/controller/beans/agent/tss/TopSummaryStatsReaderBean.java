/*
 * Serves TSS reads only after a view permission check. Each of the three public methods first runs
 * testViewPermsInTSSFilter, which turns the filter into a set of application ids and checks VIEW
 * on each. It then builds a fresh PerfDataPersistor and asks its TopSummaryStatsRetriever for
 * items from the combined source, the cache alone, or the database alone.
 */
package com.fenvetra.ee.controller.beans.agent.tss;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.ITopSummaryStatsReader;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataPersistor;
import com.fenvetra.ee.controller.beans.agent.db.TopSummaryStatsRetriever;

import java.util.HashSet;
import java.util.Set;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

@Stateless
@Local(ITopSummaryStatsReader.class)
@Interceptors(GuiceInterceptor.class)
public class TopSummaryStatsReaderBean extends AControllerSessionBean implements ITopSummaryStatsReader {
	
	/**
	 * Used only to map tier and node ids to their owning application during the permission check.
	 */
	@Inject
	private IMetadataCache entityCache;

	
	/**
	 * Application ids are taken in priority order: first the filter's own app ids; only if there
	 * are none, the apps owning its tiers; only if there are still none, the apps owning its
	 * nodes. For example, a filter with no app ids and tier ids 7 and 9, both in app 3, gives the
	 * set {3}, so one check runs and node ids are never read. Any id at or below zero throws
	 * IllegalArgumentException, as does ending with no app id at all.
	 */
	private void testViewPermsInTSSFilter(TopSummaryStatsFilter filter) throws ServerException {
		if ( filter == null ) {
			throw new IllegalArgumentException("Testing for vier perms for an app in NULL TSS filter");
		}
		Set<Long> appIds = new HashSet<Long>();
		long[] appIdsInFilter = filter.getApplicationIds();
		if ( appIdsInFilter != null && appIdsInFilter.length > 0 ) {
			for (long appId : appIdsInFilter) {
				if ( appId <= 0 ) {
					throw new IllegalArgumentException("AppId: " + appId + " <= 0");
				}
				appIds.add(appId);
			}
		}
		if ( appIds.isEmpty() ) {
			long[] tierIds = filter.getApplicationComponentIds();
			if ( tierIds != null && tierIds.length > 0 ) {
				for ( long tierId : tierIds ) {
				    if ( tierId <= 0 ) {
				    	throw new IllegalArgumentException("TierId: " + tierId + " <= 0");
				    }
				    ApplicationProto.Application application = entityCache.getApplicationForTier(tierId);
				    // Tiers the cache cannot map to an application are skipped rather than
				    // rejected. If every one is skipped, node ids are tried next.
				    if ( application != null ) {
				    	appIds.add(application.getId());
				    }
				}
			}
		}
		if ( appIds.isEmpty() ) {
			long[] nodeIds = filter.getApplicationComponentNodeIds();
			if ( nodeIds != null && nodeIds.length > 0 ) {
				for ( long nodeId : nodeIds ) {
				    if ( nodeId <= 0 ) {
				    	throw new IllegalArgumentException("Node Id: " + nodeId + " <= 0");
				    }
				    ApplicationProto.Application application = entityCache.getApplicationForNode(nodeId);
				    if ( application != null ) {
				    	appIds.add(application.getId());
				    }
				}
			}
		}
		// The set removes duplicates, so each application is checked once however many of its
		// tiers or nodes the filter names.
		if ( !appIds.isEmpty() ) {
			for (Long appId : appIds) {
				// test only view perms
				checkPermission(new EntityDefinition(EntityType.APPLICATION, appId.longValue()),
						PermissionAction.VIEW, true);
			}
		} else {
			throw new IllegalArgumentException("TSS Filter with no retrieveable AppId");
		}
	}

	/**
	 * Returns whatever getTopSummaryStats yields for the filter and entity type. NOT_SUPPORTED
	 * makes the call run outside any container transaction, suspending the caller's if there is
	 * one.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	public TopSummaryStatsItem[] getTopSummaryStatsItem(TopSummaryStatsFilter filter,  
			EntityType entityType) throws ServerException {
		// first check permission
		testViewPermsInTSSFilter(filter);
		
		PerfDataPersistor qhelper = new PerfDataPersistor();
		TopSummaryStatsRetriever tssRetriever = qhelper.getTopSummaryStatsRetriever();
		com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem[] list = 
			tssRetriever.getTopSummaryStats(filter, 0, entityType);		
		return list;
	}	
	
	@Override
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	public TopSummaryStatsItem[] getTopSummaryStatsItemFromCacheOnly(TopSummaryStatsFilter filter,  
			EntityType entityType) throws ServerException {
		// first check permission
		testViewPermsInTSSFilter(filter);
		
		PerfDataPersistor qhelper = new PerfDataPersistor();
		TopSummaryStatsRetriever tssRetriever = qhelper.getTopSummaryStatsRetriever();
		com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem[] list = 
			tssRetriever.getTopSummaryStatsFromCache(filter, 0, entityType);		
		return list;
	}	

	
	/**
	 * Unlike the other two reads, this one goes to getThreeWayMergedSummaryStatsFromDB, passing
	 * true as its last argument.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	public TopSummaryStatsItem[] getTopSummaryStatsItemFromDBOnly(TopSummaryStatsFilter filter,  
			EntityType entityType) throws ServerException {
		// first check permission
		testViewPermsInTSSFilter(filter);

		PerfDataPersistor qhelper = new PerfDataPersistor();
		TopSummaryStatsRetriever tssRetriever = qhelper.getTopSummaryStatsRetriever();
		com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem[] list = 
			tssRetriever.getThreeWayMergedSummaryStatsFromDB(filter, 0, entityType, true);		
		return list;
	}	

}
