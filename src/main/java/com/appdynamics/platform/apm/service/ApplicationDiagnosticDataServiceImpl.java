/*
 * Answers questions about an application's diagnostic data records by delegating to a DAO.
 * Counting by type goes through the three-argument listing method, which queries the DAO once per
 * entity type in a fixed order and can stop early once a cap is reached. The single-app EUM check
 * looks only at the application entity type. The multi-app check sends ids to the DAO in batches
 * of at most 125.
 */
package com.appdynamics.platform.apm.service;

import com.appdynamics.platform.apm.IApplicationDiagnosticDataService;
import com.appdynamics.platform.apm.db.ApplicationDiagnosticDataDao;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Singleton
public class ApplicationDiagnosticDataServiceImpl implements IApplicationDiagnosticDataService {



	/**
	 * This is the largest id set that applicationsHavingEumWebADDTypes sends in one DAO call, so
	 * 300 ids become calls with 125, 125 and 50 ids.
	 */
	public static final int MAX_BATCH_SIZE_OF_ENTITIES = 125;


	//Web EUM diagnostic types
	public static final String[] EUM_DIAGNOSTIC_DATA_TYPES = { ApplicationDiagnosticDataType.BASE_PAGE.toString(), 
																ApplicationDiagnosticDataType.AJAX_REQUEST.toString(), ApplicationDiagnosticDataType.IFRAME.toString(),
																ApplicationDiagnosticDataType.VIRTUAL_PAGE.toString(),
																ApplicationDiagnosticDataType.SYNTH_JOB_REF.toString()};
	
		
	/**
	 * The listing method queries these types in this order, so when a cap stops it early, records
	 * of the earlier types are kept and the later types are never queried.
	 */
	private static final EntityType[] ENTITY_TYPES_FOR_ADD = new EntityType[] { EntityType.APPLICATION_COMPONENT_NODE, EntityType.APPLICATION_COMPONENT, EntityType.APPLICATION, EntityType.MOBILE_APPLICATION};
	
	
	@Inject private ApplicationDiagnosticDataDao applicationDiagnosticDataDao;
	

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Map<ApplicationDiagnosticDataType, Integer> getCountOfEUMADDsByType(long appId) throws ServerException {
		ApplicationDiagnosticDataFilter applicationDiagnosticDataFilter = new ApplicationDiagnosticDataFilter();
		applicationDiagnosticDataFilter.setApplicationId(appId);
		// Besides the five web types, this filter also includes MOBILE_REQUEST, so the counts can
		// contain mobile request records.
		applicationDiagnosticDataFilter.setTypes(new String[]{ApplicationDiagnosticDataType.IFRAME.toString(),
				ApplicationDiagnosticDataType.BASE_PAGE.toString(),
				ApplicationDiagnosticDataType.AJAX_REQUEST.toString(),
				ApplicationDiagnosticDataType.VIRTUAL_PAGE.toString(),
				ApplicationDiagnosticDataType.SYNTH_JOB_REF.toString(),
				ApplicationDiagnosticDataType.MOBILE_REQUEST.toString()
				});
		// No cap is passed here, so records of every entity type are gathered before counting.
		List<ApplicationDiagnosticDataEntity> adds = getApplicationDiagnosticDataEntitiesInternal(applicationDiagnosticDataFilter, appId); 
		HashMap<ApplicationDiagnosticDataType,Integer> addMap = new HashMap<ApplicationDiagnosticDataType, Integer>();
		Integer count;
		// For records of types BASE_PAGE, AJAX_REQUEST and BASE_PAGE, the map ends as BASE_PAGE=2
		// and AJAX_REQUEST=1; a type with no records gets no key rather than a zero.
		for (ApplicationDiagnosticDataEntity add : adds) {
			count = addMap.get(add.getDiagnosticType());
			if (count == null)
				count = 1;
			else
				count++;
			addMap.put(add.getDiagnosticType(), count);
		}
		return addMap;
	}
	

	@Override
	@TransactionAttribute
	public List<ApplicationDiagnosticDataEntity> getApplicationDiagnosticDataEntitiesInternal(
			ApplicationDiagnosticDataFilter applicationDiagnosticDataFilter,
			long appId) {
		// A cap of -1 means the loop in the three-argument overload never breaks early.
		return getApplicationDiagnosticDataEntitiesInternal(applicationDiagnosticDataFilter, appId, -1);
	}


	/**
	 * Collects the diagnostic data of all entity types, stopping once maxNeeded is reached (negative means no limit)
	 */
	@Override
	@TransactionAttribute
	public List<ApplicationDiagnosticDataEntity> getApplicationDiagnosticDataEntitiesInternal(
			ApplicationDiagnosticDataFilter applicationDiagnosticDataFilter,
			long appId,
			int maxNeeded) {
		List<ApplicationDiagnosticDataEntity> result = new ArrayList<ApplicationDiagnosticDataEntity>();
		for (EntityType entityType : ENTITY_TYPES_FOR_ADD) {
			result.addAll(applicationDiagnosticDataDao.getApplicationDiagnosticDataByEntityType(entityType , applicationDiagnosticDataFilter, appId));
			// The check runs only after a whole DAO result is added, so the list can exceed
			// maxNeeded: a cap of 10 with 8 and then 7 records returns 15. A cap of 0 stops after
			// the first type.
			if (maxNeeded >= 0 && result.size() >= maxNeeded) break;
		}
		return result;
	}
	

	@Override
	public boolean hasEumADDTypes(long appId) {
		// Only the application entity type is checked here, while the listing method also covers
		// nodes, components and mobile applications.
		return applicationDiagnosticDataDao.isADDAvailableForEntityAndDiagnosticTypes(EntityType.APPLICATION, 
																					appId, 
																					EUM_DIAGNOSTIC_DATA_TYPES);
	}

	@Override
	public Set<Long> applicationsHavingEumWebADDTypes(Set<Long> appIds) {
		Set<Long> appsHavingEumADDTypes = new HashSet<Long>();
		// A null or empty input returns an empty set without calling the DAO.
		if (appIds == null || appIds.isEmpty()) {
			return appsHavingEumADDTypes;
		}
		
		// do this check in batches
		Iterator<Long> iterator = appIds.iterator();
		while (iterator.hasNext()) {
			Set<Long> newSet = new HashSet<Long>();
			// Each pass takes at most 125 ids from the shared iterator, and the outer loop ends
			// once the iterator is drained.
			for (int j = 0; j < MAX_BATCH_SIZE_OF_ENTITIES && iterator.hasNext(); j++) {
				Long appId = iterator.next();
				newSet.add(appId);
			}
			// The results of all batches are merged into one set, so an id appears at most once.
			appsHavingEumADDTypes.addAll(applicationDiagnosticDataDao.filterEntitiesHavingEntityTypeAndDiagnosticTypes(EntityType.APPLICATION, 
																														newSet, 
																														EUM_DIAGNOSTIC_DATA_TYPES));
		}
			
		return appsHavingEumADDTypes;
	}

}
