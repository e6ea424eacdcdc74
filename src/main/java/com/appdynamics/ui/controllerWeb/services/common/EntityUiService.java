/*
 * Exposes a JAX-RS resource under "entityService" that looks up controller entities by type and
 * numeric id and returns them as JSON. getEntity is the central dispatcher: it switches on
 * EntityType, fetches the object from a manager or store reached through the UI service locator,
 * and adjusts some results before returning them. Those adjustments rename DB collector nodes,
 * rename overflow business transactions and redact DB monitor config passwords. The three POST
 * endpoints call getEntity once per EntityDefinition and package the results differently: a
 * positional array, a map grouped by type, or typed wrappers. The remaining GET endpoints forward
 * straight to the entity selector service or the JMX entity manager.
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

@UiCodeGen
@Path("entityService")
public class EntityUiService extends AUiService {

    @GET
    @Path("entities/{entityType}/{entityId}")
    @Produces(MediaType.APPLICATION_JSON)
    public APersistentObject getEntity(@PathParam("entityType") EntityType entityType,
                                       @PathParam("entityId") long entityId) throws ServerException {
        // Each case returns directly, so cases never fall through into each other except the
        // grouped diagnostic-data labels below; any type without a case reaches default and is
        // rejected.
        switch (entityType) {
        case APPLICATION:
            return getUIServiceLocator().getApplicationManager().getApplicationById(entityId);

        case APPLICATION_COMPONENT:
            return getUIServiceLocator().getApplicationComponentManager().getApplicationComponentById(entityId);

        case APPLICATION_COMPONENT_NODE:
            final ApplicationComponentNode node;
            try {
                node = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentNodeById(entityId);
            } catch (final EntityNotFoundException enfe) {
                // The new exception carries enfe's own cause rather than enfe, so the lookup
                // failure surfaces as an invalid-state error instead of EntityNotFoundException.
                throw new IllegalObjectStateException("Node data is in an invalid state.", enfe.getCause());
            }
            // Only DB collector nodes are renamed, and the new name is set on the node object that
            // this call returns.
            if (this.isApplicationComponentNodeDBCollectorType(node)) {
                final String name = this.getDBCollectorNameByNode(node);
                node.setName(name);
            }
            return node;

        case BACKEND:
            return getUIServiceLocator().getApplicationComponentManager().getUnresolvedBackendCallInfoById(entityId);

        case BUSINESS_TRANSACTION:
            final ABusinessTransactionObject bto = getUIServiceLocator().getBtService().getBusinessTransactionObject(
                    entityId);
            final BusinessTransactionUiServiceImpl btUiService = this.getUIServiceLocator()
                    .getBusinessTransactionUiServiceImpl();
            // The cast requires the looked-up object to be a BusinessTransaction at runtime; any
            // other ABusinessTransactionObject subtype raises ClassCastException here.
            final BusinessTransaction bt = (BusinessTransaction) bto;
            // Overflow transactions get a display name built from the transaction and its
            // application component name; other transactions keep their stored name.
            if (btUiService.isOverflowBT(bt)) {
                bt.setName(btUiService.getOverflowBTName(bt, bt.getApplicationComponentName()));
            }
            return bt;

        case MACHINE_INSTANCE:
            return getUIServiceLocator().getMachineInstanceManager().getMachineById(entityId);

        case DB_SERVER:
            // The DB server comes from the DB monitoring store and is converted to the
            // controller-side type before it is returned.
            return DBMonServiceUtil.dbMonToController(getUIServiceLocator().getDBMonService()
                    .dbServerStore().getById(entityId));

        case DB_MONITOR_CONFIG:
            final DBMonitorConfig config = DBMonServiceUtil.dbMonToController(getUIServiceLocator().getDBMonService()
                    .dbMonitorConfigStore().getById(entityId));
            // The converted config is passed through redactPasswordsInDBMonConfig before it leaves
            // the service, so the caller receives the redacted object.
            redactPasswordsInDBMonConfig(config);
            return config;

        case INFO_POINT:
            return getUIServiceLocator().getInfoPointGathererConfigManager().getInfoPointGathererConfigById(entityId);

        case MOBILE_APPLICATION:
            return getUIServiceLocator().getMobileApplicationManager().getMobileApplicationById(entityId);

        case EVENT_REACTOR:
            // The manager returns an array, and only its first element is returned.
            return getUIServiceLocator().getEventReactorManager().getEventReactorById(entityId)[0];

        // All of these labels share one lookup, so each of these types is served from the
        // application diagnostic data manager.
        case APPLICATION_DIAGNOSTIC_DATA:
        case BASE_PAGE:
        case IFRAME:
        case ERROR:
        case AJAX_REQUEST:
        case SYNTH_JOB_REF:
        case MOBILE_NETWORK_REQUEST:
        case VIRTUAL_PAGE:
        case SERVICE_END_POINT:
            return getUIServiceLocator().getApplicationDiagnosticDataManager().getApplicationDiagnosticDataById(
                    entityId);

            case JMX_INSTANCE_NAME:
                final JMXInstanceName[] jmxInstanceName = getUIServiceLocator().getJMXEntityManager().getJmxInstanceNameById(entityId);

                // Unlike the event reactor case, a null or empty result is turned into
                // IllegalOperationException before the first element is read.
                if (jmxInstanceName == null || jmxInstanceName.length <= 0) {
                    throw new IllegalOperationException("JMX Instance not found");
                }

                return jmxInstanceName[0];

        default:
            throw new IllegalOperationException("Entity Type [" + entityType + "] is not supported by this operation.");
        }
    }

    @GET
    @Path("entityName/{entityType}/{entityId}")
    @Produces(MediaType.APPLICATION_JSON)
    public String getEntityName(@PathParam("entityType") EntityType entityType, @PathParam("entityId") long entityId)
            throws ServerException {
        return this.getUIServiceLocator().getEntitySelectorService().getEntityName(entityType, entityId);
    }

    /**
     * NOTE: a ServerException while resolving a single entity is not propagated; that entity's slot in the
     * result is null instead.
     */
    @POST
    @Path("entities")
    @Produces(MediaType.APPLICATION_JSON)
    public APersistentObject[] getEntities(final EntityDefinition[] definitions) throws ServerException {

        // One entry is added per definition, success or failure, so result index i always
        // corresponds to definitions[i]. For example, [A, B, C] where B throws ServerException
        // yields [a, null, c].
        final List<APersistentObject> rtn = Lists.newArrayListWithCapacity(definitions.length);

        for (final EntityDefinition entityDefinition : definitions) {
            try {
                final APersistentObject entity = this.getEntity(entityDefinition.getEntityType(),
                        entityDefinition.getEntityId());
                // A null lookup result is still added, which keeps the positions aligned with the
                // input.
                if (entity != null) {
                    rtn.add(entity);
                } else {
                    rtn.add(null);
                }
            } catch (final ServerException e) {
                // An unresolvable entity yields a null entry
                rtn.add(null);
            }
        }
        // Converting to an array keeps the nulls in place, so clients can match results to
        // requests by position.
        return rtn.toArray(new APersistentObject[rtn.size()]);
    }

    @POST
    @Path("entitymap")
    @Produces(MediaType.APPLICATION_JSON)
    @SuppressWarnings("rawtypes")
    public HashMap<EntityType, List<APersistentObject>> getEntitiesMap(EntityDefinition[] definitions)
            throws ServerException {
        // Unlike getEntities, a ServerException from any lookup is not caught here and aborts the
        // whole request.
        HashMap<EntityType, List<APersistentObject>> rtn = new HashMap<EntityType, List<APersistentObject>>();
        for (EntityDefinition eDef : definitions) {
            APersistentObject apo = this.getEntity(eDef.getEntityType(), eDef.getEntityId());
            // Null results are dropped rather than stored, so a type whose lookups all return null
            // has no key at all.
            if (apo != null) {
                if (!rtn.containsKey(eDef.getEntityType())) {
                    // The list is created lazily on the first hit for a type; the raw ArrayList is
                    // why rawtypes is suppressed. Duplicate definitions add the same entity twice,
                    // in input order.
                    rtn.put(eDef.getEntityType(), new ArrayList());
                }
                rtn.get(eDef.getEntityType()).add(apo);
            }
        }
        return rtn;
    }

    @POST
    @Path("entitiesWithType")
    @Produces(MediaType.APPLICATION_JSON)
    public APersistentObjectWithType[] getEntitiesWithType(EntityDefinition[] definitions) throws ServerException {
        // Exceptions from getEntity propagate here as well, while a null entity keeps its slot as
        // a null element instead of a wrapper.
        final List<APersistentObjectWithType> rtn = Lists.newArrayListWithCapacity(definitions.length);
        for (final EntityDefinition entityDefinition : definitions) {
            // A fresh wrapper is built for every definition, but it is only added when the entity
            // is non-null.
            APersistentObjectWithType persistentObject = new APersistentObjectWithType();
            final APersistentObject entity = this.getEntity(entityDefinition.getEntityType(),
                    entityDefinition.getEntityId());
            if (entity != null) {
                persistentObject.setPersistentObject(entity);
                // The type is the simple name of the entity's runtime class, so an object whose
                // class is BusinessTransaction gets the type "BusinessTransaction".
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
    public JMXInstanceName[] getJmxInstanceNameByApp(@PathParam("applicationId") final long applicationId) {
        return getUIServiceLocator().getJMXEntityManager()
                .getJmxInstanceNameByApp(applicationId);
    }

    @GET
    @Path("getJmxInstanceNameByMetricPath/{applicationId}/{metricPath}")
    @Produces(MediaType.APPLICATION_JSON)
    public JMXInstanceName[] getJmxInstanceNameByMetricPath(@PathParam("applicationId") final long applicationId, @PathParam("metricPath") final String metricPath) {
        // Both the application id and the metric path come from the URL path and are handed to the
        // JMX entity manager unchanged.
        return this.getUIServiceLocator().getJMXEntityManager()
                .getJmxInstanceNameByMetricPath(applicationId, metricPath);
    }

    @GET
    @Path("getJmxInstanceNameById/{jmxId}")
    @Produces(MediaType.APPLICATION_JSON)
    public JMXInstanceName[] getJmxInstanceNameById(@PathParam("jmxId") final long jmxId) {
        // This returns the manager's array as is, whereas getEntity with JMX_INSTANCE_NAME rejects
        // a null or empty array and returns only its first element.
        return this.getUIServiceLocator().getJMXEntityManager().getJmxInstanceNameById(jmxId);
    }
}
