/*
 * Read-only view over application diagnostic data (ADDs) that answers lookups through the injected
 * diagnostic-data manager and converts the results into ADD objects. find resolves a typed
 * identifier through the manager's cache and attaches an entity definition. findById loads a
 * summary by persistent id without one, and findAllEUMADDs converts every entity returned for an
 * application. ServerException from the manager is logged and turned into an empty result, and
 * backendId is accepted but not used by any method.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.adds.ADD;
import com.appdynamics.dis.adds.ADDIdentifier;
import com.appdynamics.dis.adds.ADDType;
import com.appdynamics.dis.adds.EntityDef;
import com.appdynamics.dis.metrics.metadata.ADDsView;
import com.appdynamics.eum.dis.core.metadata.convert.ADDConvertHelper;
import com.appdynamics.eum.dis.metadata.convert.ADDEntityConvertHelper;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

@Singleton
public class ADDsViewImpl implements ADDsView {
    /**
     * The logger is named after the ADDsView interface rather than this class.
     */
    private static final Logger logger = Logger.getLogger(ADDsView.class.getName());
    private final IApplicationDiagnosticDataManagerInternal addMgr;

    @Inject
    ADDsViewImpl(IApplicationDiagnosticDataManagerInternal addMgr) {
        this.addMgr = addMgr;
    }

    @Override
    public Optional<ADD> find(String backendId, ADDIdentifier addsIdentifier) {
        ADDType addType = addsIdentifier.getAddType();
        // valueOf needs a constant of the same name in ApplicationDiagnosticDataType; if there is
        // none, IllegalArgumentException reaches the caller.
        ApplicationDiagnosticDataType applicationDiagnosticDataType = ApplicationDiagnosticDataType.valueOf(addType.name());
        EntityType entityType;
        // The five web-side types resolve to APPLICATION and MOBILE_REQUEST to MOBILE_APPLICATION;
        // any other type ends in InternalError instead of an absent result.
        switch (applicationDiagnosticDataType) {
            case BASE_PAGE:
            case IFRAME:
            case AJAX_REQUEST:
            case SYNTH_JOB_REF:
            case VIRTUAL_PAGE:
                entityType = EntityType.APPLICATION;
                break;
            case MOBILE_REQUEST:
                entityType = EntityType.MOBILE_APPLICATION;
                break;
            default:
                throw new InternalError("unexpected enum " + applicationDiagnosticDataType);
        }
        long entityId = addsIdentifier.getEntityId();
        String addKey = addsIdentifier.getAddKey();
        // A null from the cached lookup means there is no match, and the method then returns
        // Optional.absent.
        ApplicationDiagnosticData applicationDiagnosticData =
            this.addMgr.getCachedADD(entityType, entityId, applicationDiagnosticDataType, addKey);
        Optional<ADD> result = Optional.absent();
        if (applicationDiagnosticData != null) {
            // The switch above can only produce APPLICATION or MOBILE_APPLICATION, which
            // convertEntityType maps to APP and MOBILE_APP.
            EntityDef entityDef =
                EntityDef.newBuilder().setEntityId(entityId).setEntityType(convertEntityType(entityType)).build();
            // The type is the caller's ADDType and the key is the caller's addKey; the name, id,
            // exclusion flag and summary come from the stored data.
            result = Optional.of(
                ADD.newBuilder()
                    .setPersistentId(applicationDiagnosticData.getId())
                    .setKey(addKey)
                    .setName(applicationDiagnosticData.getName())
                    .setExcluded(applicationDiagnosticData.isExcluded())
                    .setType(addType)
                    .setSummary(applicationDiagnosticData.getSummary())
                    .setEntityDef(entityDef)
                    .build());
        }
        return result;
    }

    @Override
    public Optional<ADD> findById(String backendId, long addId) {
        ApplicationDiagnosticData applicationDiagnosticData;
        try {
            // Only ServerException is caught; any other exception from the manager propagates.
            applicationDiagnosticData = this.addMgr.getApplicationDiagnosticDataSummaryInternal(addId);
        } catch (ServerException e) {
            logger.log(Level.WARNING, "Error when accessing ApplicationDiagnosticDataManagerInternal.", e);
            return Optional.absent();
        }
        Optional<ADD> result = Optional.absent();
        if (applicationDiagnosticData != null) {
            // Unlike find, no entity definition is set here, and the type is converted by
            // ADDConvertHelper from the stored diagnostic type.
            result = Optional.of(
                ADD.newBuilder()
                    .setPersistentId(applicationDiagnosticData.getId())
                    .setKey(applicationDiagnosticData.getKey())
                    .setName(applicationDiagnosticData.getName())
                    .setExcluded(applicationDiagnosticData.isExcluded())
                    .setType(ADDConvertHelper.convert(applicationDiagnosticData.getDiagnosticType()))
                    .setSummary(applicationDiagnosticData.getSummary())
                    .build());
        }
        return result;
    }

    @Override
    public List<ADD> findAllEUMADDs(String backendId, long appID) {
        List<ApplicationDiagnosticDataEntity> addEntities;
        try {
            // ServerException gives an empty list; otherwise each entity is converted by
            // ADDEntityConvertHelper in the manager's order, and an empty input gives an empty
            // list.
            addEntities = this.addMgr.getEUMCloudADDsInternal(appID);
        } catch (ServerException e) {
            logger.log(Level.WARNING, "Error when accessing ApplicationDiagnosticDataManagerInternal.", e);
            return Collections.emptyList();
        }
        return addEntities.stream()
            .map(addEntity -> ADDEntityConvertHelper.convert(addEntity))
            .collect(Collectors.toList());
    }

    /**
     * Maps controller entity types to metrics entity types, for example BACKEND to TIER and
     * APPLICATION_COMPONENT_NODE to NODE; any type outside these five throws
     * IllegalArgumentException.
     */
    private com.appdynamics.dis.metrics.EntityType convertEntityType(EntityType entityType) {
        switch (entityType) {
            case APPLICATION_COMPONENT_NODE:
                return com.appdynamics.dis.metrics.EntityType.NODE;
            case BACKEND:
                return com.appdynamics.dis.metrics.EntityType.TIER;
            case APPLICATION:
                return com.appdynamics.dis.metrics.EntityType.APP;
            case MACHINE_INSTANCE:
                return com.appdynamics.dis.metrics.EntityType.MACHINE;
            case MOBILE_APPLICATION:
                return com.appdynamics.dis.metrics.EntityType.MOBILE_APP;
        }
        throw new IllegalArgumentException("unexpected entity type " + entityType);
    }
}
