/*
 * Turns an entity definition into a readable name, either stored as its prettyToString or returned
 * bare. Applications, tiers and nodes are resolved through the injected metadata cache. The other
 * supported types are loaded by id as JPA entities from an EntityManager, which is taken from the
 * provider on each call. The two id-based methods switch over the same set of entity types. If no
 * entity is found, the definition is left unchanged or null is returned. An unsupported type only
 * logs a warning.
 */
package com.appdynamics.util;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityTypeHelper;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.InfoPointGathererConfigEntity;
import com.fenvetra.ee.controller.entity.JMXInstanceNameEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import com.fenvetra.ee.controller.entity.MobileApplicationEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;

import java.util.logging.Logger;

import javax.persistence.EntityManager;

@Singleton
public class EntityDefinitionHelper {
    /**
     * Used by both switches to report entity types they have no case for.
     */
    private static final Logger logger = Logger.getLogger(EntityDefinitionHelper.class.getName());


    /**
     * Fetched on each call of the id-based methods rather than kept as an EntityManager, so each
     * lookup uses whatever instance the provider returns at that time.
     */
    private final Provider<EntityManager> entityManagerProvider;
    /**
     * Name source for applications, tiers and nodes; these three types never query the
     * EntityManager.
     */
    private final IMetadataCache metadataCache;

    @Inject
    public EntityDefinitionHelper(Provider<EntityManager> entityManagerProvider, IMetadataCache metadataCache) {
        this.entityManagerProvider = entityManagerProvider;
        this.metadataCache = metadataCache;
    }

    /**
     * This method sets only the prettyToString part of the entity definition, using the entity name passed in by
     * the caller followed by the entity type display name.
     *
     * @param ed         the entity definition to set the prettyToString on
     * @param entityName the entity name to use when setting the prettyToString
     */
    public void setEntityDefinitionPrettyToString(EntityDefinition ed, String entityName) {
        // No lookup happens here. For the name orders and a type whose display name is Tier, the
        // result is orders Tier. A null entityName is appended as the text null.
        StringBuilder builder = new StringBuilder();
        builder.append(entityName);
        builder.append(" ");
        builder.append(EntityTypeHelper.getDisplayName(ed.getEntityType()));
        ed.setPrettyToString(builder.toString());
    }

    /**
     * This method sets only the prettyToString part of the entity definition. It tries to get the display label as
     * well as the entity type display name.
     *
     * @param ed Entity definition.
     */
    public void setEntityDefinitionPrettyToString(EntityDefinition ed) {
        // A null definition is ignored without any logging.
        if (ed == null) {
            return;
        }
        // Obtained before the switch even for the cache-backed types, which leave it unused.
        final EntityManager entityManager = entityManagerProvider.get();

        final long entityId = ed.getEntityId();

        // The entity type must not be null, because switching on a null enum value throws
        // NullPointerException.
        switch (ed.getEntityType()) {
            case APPLICATION:
                ApplicationProto.Application app = metadataCache.getApplicationById(entityId);
                if (app != null) {
                    String name = app.getName();
                    // The suffixes in these cases are fixed words rather than EntityTypeHelper
                    // display names, so an application named shop gives shop Application.
                    ed.setPrettyToString(name + " Application");
                }
                break;
            case APPLICATION_COMPONENT:
                TierProto.Tier tier = metadataCache.getTierById(entityId);
                if (tier != null) {
                    final String name = tier.getName();
                    ed.setPrettyToString(name + " Tier");
                }
                break;
            case APPLICATION_COMPONENT_NODE:
                final NodeProto.Node node = metadataCache.getNodeById(entityId);
                if (node != null) {
                    final String name = node.getName();
                    ed.setPrettyToString(name + " Node");
                }
                break;
            case BUSINESS_TRANSACTION:
                // find returns null when no row has this id, and prettyToString then keeps its
                // previous value.
                final BusinessTransactionEntity bt = entityManager.find(BusinessTransactionEntity.class, entityId);
                if (bt != null) {
                    ed.setPrettyToString(bt.getName() + " Business Transaction");
                }
                break;
            // All of these types are stored as ApplicationDiagnosticDataEntity rows, so one lookup
            // by id serves every one of them.
            case APPLICATION_DIAGNOSTIC_DATA:
            case BASE_PAGE:
            case IFRAME:
            case ERROR:
            case AJAX_REQUEST:
            case SYNTH_JOB_REF:
            case MOBILE_NETWORK_REQUEST:
            case VIRTUAL_PAGE:
            case SERVICE_END_POINT:
                final ApplicationDiagnosticDataEntity add = entityManager.find(ApplicationDiagnosticDataEntity.class, entityId);
                if (add != null) {
                    // The suffix comes from the row's stored diagnostic type, mapped to an entity
                    // type, not from the type held in ed.
                    ed.setPrettyToString(add.getName() + " " + EntityTypeHelper.getDisplayName(ApplicationDiagnosticDataEntity.getEntityTypeOfADDType(add.getDiagnosticType())));
                }
                break;
            case INFO_POINT:
                final InfoPointGathererConfigEntity infoPointGathererConfigEntity = entityManager.find(InfoPointGathererConfigEntity.class, entityId);
                if (infoPointGathererConfigEntity != null) {
                    ed.setPrettyToString(infoPointGathererConfigEntity.getName() + " Information Point");
                }
                break;
            case MOBILE_APPLICATION:
                final MobileApplicationEntity mobileApplicationEntity = entityManager.find(MobileApplicationEntity.class, entityId);
                if (mobileApplicationEntity != null) {
                    ed.setPrettyToString(mobileApplicationEntity.getName() + " Mobile Application");
                }
                break;
            // Backends are named through getDisplayName rather than getName.
            case BACKEND:
                final UnresolvedBackendCallInfoEntity unresolvedBackendCallInfoEntity = entityManager.find(UnresolvedBackendCallInfoEntity.class, entityId);
                if (unresolvedBackendCallInfoEntity != null) {
                    ed.setPrettyToString(unresolvedBackendCallInfoEntity.getDisplayName() + " Backend");
                }
                break;
            case MACHINE_INSTANCE:
                final MachineInstanceEntity machineInstanceEntity = entityManager.find(MachineInstanceEntity.class, entityId);
                if (machineInstanceEntity != null) {
                    ed.setPrettyToString(machineInstanceEntity.getName() + " Machine Instance");
                }
                break;
            case JMX_INSTANCE_NAME:
                final JMXInstanceNameEntity jmxEntity = entityManager.find(JMXInstanceNameEntity.class, entityId);
                if (jmxEntity != null) {
                    ed.setPrettyToString(jmxEntity.getName() + " JMX Instance Name");
                }
                break;
            default:
                // Reached for any type without a case above; prettyToString is left as it was.
                logger.warning("ID000544: Setting notification message pretty string on entity definition is not " +
                        "supported for entity type: " + ed.getEntityType());
        }
    }

    /**
     * Returns the display label (name) of the entity whose entity definition is given.
     *
     * @param ed Entity definition.
     * @return Entity name (display label).
     */
    public String getEntityName(IEntityDefinition ed) {
        // Returns null for a null definition, a missing entity or an unsupported type, so callers
        // must handle null in all three cases.
        if (ed == null) {
            return null;
        }
        // Taken up front, as in the other overload, even when the branch that runs reads only the
        // metadata cache.
        EntityManager entityManager = entityManagerProvider.get();
        final long entityId = ed.getEntityId();

        // Uses the same mapping from type to data source as setEntityDefinitionPrettyToString, but
        // returns the name without any type suffix.
        switch (ed.getEntityType()) {
            case APPLICATION:
                ApplicationProto.Application app = metadataCache.getApplicationById(entityId);
                if (app != null) {
                    return app.getName();
                }
                // Breaking out instead of returning sends a missing entity on to the final null
                // return.
                break;
            case APPLICATION_COMPONENT:
                TierProto.Tier tier = metadataCache.getTierById(entityId);
                if (tier != null) {
                    return tier.getName();
                }
                break;
            case APPLICATION_COMPONENT_NODE:
                final NodeProto.Node node = metadataCache.getNodeById(entityId);
                if (node != null) {
                    return node.getName();
                }
                break;
            case BUSINESS_TRANSACTION:
                final BusinessTransactionEntity bt = entityManager.find(BusinessTransactionEntity.class, entityId);
                if (bt != null) {
                    return bt.getName();
                }
                break;
            case APPLICATION_DIAGNOSTIC_DATA:
            case BASE_PAGE:
            case IFRAME:
            case ERROR:
            case AJAX_REQUEST:
            case SYNTH_JOB_REF:
            case MOBILE_NETWORK_REQUEST:
            case VIRTUAL_PAGE:
            case SERVICE_END_POINT:
                // Every diagnostic-data type returns the row's own name, without the
                // type-dependent suffix the other method adds.
                final ApplicationDiagnosticDataEntity add = entityManager.find(ApplicationDiagnosticDataEntity.class, entityId);
                if (add != null) {
                    return add.getName();
                }
                break;
            case INFO_POINT:
                final InfoPointGathererConfigEntity infoPointGathererConfigEntity = entityManager.find(InfoPointGathererConfigEntity.class, entityId);
                if (infoPointGathererConfigEntity != null) {
                    return infoPointGathererConfigEntity.getName();
                }
                break;
            case MOBILE_APPLICATION:
                final MobileApplicationEntity mobileApplicationEntity = entityManager.find(MobileApplicationEntity.class, entityId);
                if (mobileApplicationEntity != null) {
                    return mobileApplicationEntity.getName();
                }
                break;
            case BACKEND:
                final UnresolvedBackendCallInfoEntity unresolvedBackendCallInfoEntity = entityManager.find(UnresolvedBackendCallInfoEntity.class, entityId);
                if (unresolvedBackendCallInfoEntity != null) {
                    // Uses the display name here as well, so the two methods name a backend the
                    // same way.
                    return unresolvedBackendCallInfoEntity.getDisplayName();
                }
                break;
            case MACHINE_INSTANCE:
                final MachineInstanceEntity machineInstanceEntity = entityManager.find(MachineInstanceEntity.class, entityId);
                if (machineInstanceEntity != null) {
                    return machineInstanceEntity.getName();
                }
                break;
            case JMX_INSTANCE_NAME:
                final JMXInstanceNameEntity jmxEntity = entityManager.find(JMXInstanceNameEntity.class, entityId);
                if (jmxEntity != null) {
                    return jmxEntity.getName();
                }
                break;
            // The entity type is still read for the message, so a null type would already have
            // failed at the switch.
            default:
                logger.warning("ID000544: Retrieving entity name is not supported for entity type: " +
                        ed.getEntityType());
        }

        // Entity not found or type not supported.
        return null;
    }
}
