/*
 * Serves JSON lookups of controller entities by entity type and numeric id. getEntity is the
 * single dispatch point: it picks the manager or store for each type from the service locator and
 * adjusts a few results before returning them. The three POST batch endpoints call getEntity once
 * per definition and differ only in how they package results and handle failures. The remaining
 * endpoints pass straight through to the entity selector service or the JMX entity manager with no
 * extra logic.
 */
package com.appdynamics.ui.controllerWeb.services.common;

import com.appdynamics.ui.apm.impl.bt.BusinessTransactionUiServiceImpl;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.google.common.collect.Lists;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.APersistentObjectWithType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.JMXInstanceName;
import com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityNotFoundException;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("entityService")
@UiCodeGen
public class EntityUiService extends AUiService {
	
	/**
	 * Resolves one entity; any type without a case here falls out of the switch and is rejected
	 * below with an IllegalOperationException naming the type.
	 */
	@GET
	@Path("entities/{entityType}/{entityId}")
	@Produces(MediaType.APPLICATION_JSON)
	public APersistentObject getEntity(@PathParam("entityType") EntityType entityType,
	                                   @PathParam("entityId") long entityId) throws ServerException {
		switch (entityType) {			
			case APPLICATION:
				return getUIServiceLocator().getApplicationManager().getApplicationById(entityId);
			case APPLICATION_COMPONENT:
				return getUIServiceLocator().getApplicationComponentManager().getApplicationComponentById(entityId);
			case APPLICATION_COMPONENT_NODE: {
				ApplicationComponentNode node = null;
				try {
					node = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentNodeById(entityId);
				} catch (EntityNotFoundException enfe) {
					// A node lookup that raises EntityNotFoundException is rethrown as
					// IllegalObjectStateException, carrying the underlying cause of that exception
					// rather than the exception itself.
					throw new IllegalObjectStateException("Node data is in an invalid state.", enfe.getCause());
				}
				// For nodes the helper reports as DB collector type, the stored name is
				// overwritten with the collector name before return, so callers see the
				// collector's name.
				if (isApplicationComponentNodeDBCollectorType(node)) {
					String name = getDBCollectorNameByNode(node);
					node.setName(name);
				}
				return node;
			}
			case BACKEND: {
				return getUIServiceLocator().getApplicationComponentManager().getUnresolvedBackendCallInfoById(entityId);
			}
			case BUSINESS_TRANSACTION:
				ABusinessTransactionObject bto = getUIServiceLocator().getBtService()
				  .getBusinessTransactionObject(entityId);
				BusinessTransactionUiServiceImpl btUiService = getUIServiceLocator().getBusinessTransactionUiServiceImpl();
				// The cast assumes the BT service returns a BusinessTransaction for this id; any
				// other ABusinessTransactionObject subtype would raise ClassCastException here.
				BusinessTransaction bt = (BusinessTransaction) bto;
				// Overflow transactions get a display name built from the transaction and its
				// application component name in place of their stored one.
				if (btUiService.isOverflowBT(bt)) {
					bt.setName(btUiService.getOverflowBTName(bt, bt.getApplicationComponentName()));
				}
				return bt;
			case MACHINE_INSTANCE:
				return getUIServiceLocator().getMachineInstanceManager().getMachineById(entityId);
			case DB_SERVER:
				// DB server and monitor config records come from the DB monitoring stores and are
				// converted to controller objects by DBMonServiceUtil before being returned.
				return DBMonServiceUtil.dbMonToController(getUIServiceLocator().getDBMonService().dbServerStore().getById(entityId));
			case DB_MONITOR_CONFIG:
				DBMonitorConfig config = DBMonServiceUtil.dbMonToController(getUIServiceLocator().getDBMonService().dbMonitorConfigStore().getById(entityId));
				// The converted config passes through redactPasswordsInDBMonConfig before it goes
				// into the response.
				redactPasswordsInDBMonConfig(config);
				return config;
			case INFO_POINT:
				return getUIServiceLocator().getInfoPointGathererConfigManager().getInfoPointGathererConfigById(entityId);
			case MOBILE_APPLICATION:
				return getUIServiceLocator().getMobileApplicationManager().getMobileApplicationById(entityId);
			case EVENT_REACTOR:
				// The event reactor manager takes an array of ids, so the single id is wrapped and
				// the first element of the result is returned.
				return getUIServiceLocator().getEventReactorManager().getEventReactorById(new long[]{entityId})[0];
			// All these diagnostic-data types share one lookup by id; the type only selects this
			// branch.
			case APPLICATION_DIAGNOSTIC_DATA:
			case BASE_PAGE:
			case IFRAME:
			case ERROR:
			case AJAX_REQUEST:
			case SYNTH_JOB_REF:
			case MOBILE_NETWORK_REQUEST:
			case VIRTUAL_PAGE:
			case SERVICE_END_POINT:
				return getUIServiceLocator().getApplicationDiagnosticDataManager().getApplicationDiagnosticDataById(entityId);
			case JMX_INSTANCE_NAME:
				JMXInstanceName[] jmxInstanceName = getUIServiceLocator().getJMXEntityManager().getJmxInstanceNameById(entityId);
				// Only the first JMX instance name is returned; a null or empty result is reported
				// as an IllegalOperationException instead of returning null.
				if (jmxInstanceName != null && jmxInstanceName.length > 0) {
					return jmxInstanceName[0];
				} else {
					throw new IllegalOperationException("JMX Instance not found");
				}
		}

		throw new IllegalOperationException("Entity Type [" + entityType + "] is not supported by this operation.");
	}

    @GET
    @Path("entityName/{entityType}/{entityId}")
    @Produces({MediaType.APPLICATION_JSON})
    public String getEntityName(@PathParam(value = "entityType") EntityType entityType, @PathParam(value = "entityId") long entityId)
            throws ServerException {
        // Name resolution is delegated entirely to the entity selector service; getEntity is not
        // involved.
        return getUIServiceLocator().getEntitySelectorService().getEntityName(entityType, entityId);
    }
	
	@POST
	@Path("entities")
	@Produces(MediaType.APPLICATION_JSON)
	public APersistentObject[] getEntities(EntityDefinition[] definitions) throws ServerException {
		// Results keep input order and length: a null result or a ServerException for one
		// definition becomes a null at that position rather than failing the batch. For example
		// [APPLICATION 1, BACKEND 9, MACHINE_INSTANCE 3] where the backend lookup throws yields
		// [app, null, machine].
		List<APersistentObject> rtn = Lists.newArrayListWithCapacity(definitions.length);
		for (EntityDefinition entityDefinition : definitions) {
			try {
				APersistentObject entity = this.getEntity(entityDefinition.getEntityType(), entityDefinition.getEntityId());
				if (entity != null) {
					rtn.add(entity);
				} else {
					rtn.add(null);
				}
			} catch (ServerException e) {
				rtn.add(null);
			}
		}
		return rtn.toArray(new APersistentObject[rtn.size()]);
	}
	
	@POST
	@Path("entitymap")
  	@Produces(MediaType.APPLICATION_JSON)
  	public HashMap<EntityType,List<APersistentObject>> getEntitiesMap(EntityDefinition[] definitions) throws ServerException {
		// Groups results by requested type, keeping input order within each list; e.g.
		// [APPLICATION 1, BUSINESS_TRANSACTION 5, APPLICATION 2] gives {APPLICATION: [app1, app2],
		// BUSINESS_TRANSACTION: [bt5]}. Null results are dropped, and unlike getEntities a
		// ServerException from any entry aborts the whole call.
		HashMap<EntityType, List<APersistentObject>> rtn = new HashMap<EntityType, List<APersistentObject>>();
		for(EntityDefinition eDef : definitions) {
			APersistentObject apo = this.getEntity(eDef.getEntityType(), eDef.getEntityId());
			if(apo != null) {
				if(!rtn.containsKey(eDef.getEntityType())) rtn.put(eDef.getEntityType(), new ArrayList<APersistentObject>());
				rtn.get(eDef.getEntityType()).add(apo);
			}
		}
		return rtn;
 	}

	@POST
	@Path("entitiesWithType")
	@Produces(MediaType.APPLICATION_JSON)
	public APersistentObjectWithType[] getEntitiesWithType(EntityDefinition[] definitions) throws ServerException {
		List<APersistentObjectWithType> rtn = Lists.newArrayListWithCapacity(definitions.length);
		for (EntityDefinition entityDefinition : definitions) {
			// Each non-null entity is wrapped with its runtime class's simple name as the type
			// string and its own id; a null entity keeps its slot as null so output stays aligned
			// with input, while a ServerException aborts the whole call.
			APersistentObjectWithType persistentObject = new APersistentObjectWithType();
			APersistentObject entity = this.getEntity(entityDefinition.getEntityType(), entityDefinition.getEntityId());
			if (entity != null) {
				persistentObject.setPersistentObject(entity);
				persistentObject.setType(entity.getClass().getSimpleName());
				persistentObject.setId(entity.getId());
				rtn.add(persistentObject);
			} else {
				rtn.add(null);
			}
		}
		return rtn.toArray(new APersistentObjectWithType[rtn.size()]);
	}
	

	@GET
	@Path("getJmxInstanceNameByApp/{applicationId}")
	@Produces(MediaType.APPLICATION_JSON)
  	public JMXInstanceName[] getJmxInstanceNameByApp(@PathParam("applicationId") long applicationId) {
    return getUIServiceLocator().getJMXEntityManager().getJmxInstanceNameByApp(applicationId);
  }
	
	@GET
  	@Path("getJmxInstanceNameByMetricPath/{applicationId}/{metricPath}")
  	@Produces(MediaType.APPLICATION_JSON)
  	public JMXInstanceName[] getJmxInstanceNameByMetricPath(@PathParam("applicationId") long applicationId, @PathParam("metricPath")
                                                   String metricPath) {
    return getUIServiceLocator().getJMXEntityManager().getJmxInstanceNameByMetricPath(applicationId, metricPath);
  }
	@GET
	@Path("getJmxInstanceNameById/{jmxId}")
	@Produces(MediaType.APPLICATION_JSON)
	public JMXInstanceName[] getJmxInstanceNameById(@PathParam("jmxId") long jmxId) {
	// Returns the raw array from the JMX entity manager; unlike getEntity's JMX case, a null or
	// empty result is passed through unchanged.
	return getUIServiceLocator().getJMXEntityManager().getJmxInstanceNameById(jmxId);
	}
}
