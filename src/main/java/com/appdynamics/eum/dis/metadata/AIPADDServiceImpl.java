/*
 * Routes ADD lookups and registrations between the DIS ADD model and the controller's diagnostic
 * data manager. Lookups by identifier, id or application go through the ADDsView. Renames,
 * key-and-type lookups and bulk registration go to the manager, and ADDConvertHelper translates
 * ADD objects and type enums in both directions. A ServerException from the manager is logged at
 * WARNING and not rethrown: a rename silently does nothing and registration returns null.
 */
package com.appdynamics.eum.dis.metadata;

import com.appdynamics.dis.Account;
import com.appdynamics.dis.adds.ADD;
import com.appdynamics.dis.adds.ADDIdentifier;
import com.appdynamics.dis.adds.ADDType;
import com.appdynamics.dis.metrics.metadata.ADDsView;
import com.appdynamics.eum.dis.core.metadata.convert.ADDConvertHelper;
import com.appdynamics.eum.dis.metadata.api.AIPADDService;
import com.appdynamics.eum.dis.metadata.api.AIPServiceException;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AIPADDServiceImpl implements AIPADDService {

    private static final Logger logger = Logger.getLogger(AIPADDServiceImpl.class.getName());

    private final ADDsView addsView;
    /**
     * The manager works with ApplicationDiagnosticData and ApplicationDiagnosticDataType, so ADD
     * values and types pass through ADDConvertHelper on the way in and on the way out.
     */
    private final IApplicationDiagnosticDataManagerInternal addMgr;

    @Inject
    public AIPADDServiceImpl(ADDsView addsView, IApplicationDiagnosticDataManagerInternal addMgr) {
        this.addsView = addsView;
        this.addMgr = addMgr;
    }

    @Override
    public Optional<ADD> find(String controllerId, long entityId, ADDType addType, String addKey) {
        // Key, type and entity id all go into the identifier, so the same key under a different
        // type or entity is a different lookup.
        ADDIdentifier identifier = ADDIdentifier.newBuilder().setAddKey(addKey).setAddType(addType).setEntityId(entityId).build();
        return addsView.find(controllerId, identifier);
    }

    @Override
    public Optional<ADD> findSummary(String controllerId, long id) {
        return addsView.findById(controllerId, id);
    }

    @Override
    public void setADDName(String controllerId, long id, String displayName) {
        try {
            // If this call throws a ServerException, the method only logs it and returns normally,
            // so a caller cannot tell that the rename did not happen.
            addMgr.setApplicationDiagnosticDataNameNoAuth(id,displayName);
        } catch (ServerException e) {
            logger.log(Level.WARNING,"Error when accessing ApplicationDiagnosticDataManagerInternal.", e);
        }
    }

    @Override
    public Map<ADDType, Map<String, Long>> registerADDDupsOk(String controllerId, Collection<ADD> aDDs,
            long componentNodeId, long componentId, long applicationId, Account account) throws AIPServiceException {
        // Each ADD is converted one-to-one before a single batch call; an empty input still makes
        // the call, with an empty collection.
        Collection<ApplicationDiagnosticData> controllerADDs = new ArrayList<>();
        for (ADD add : aDDs) {
            controllerADDs.add(ADDConvertHelper.convert(add));
        }
        Map<ApplicationDiagnosticDataType, Map<String, Long>> applicationDiagnosticDataTypeMap;
        try {
            applicationDiagnosticDataTypeMap = addMgr.registerDiagnosticDataDupsOkInternal(componentNodeId, componentId, applicationId, account.getId(), controllerADDs);
        } catch (ServerException e) {
            logger.log(Level.WARNING,"Error when accessing ApplicationDiagnosticDataManagerInternal.", e);
            // Failure reaches the caller as null, not as an empty map.
            return null;
        }
        Map<ADDType,Map<String,Long>> addTypeMap = convertFromOldMap(applicationDiagnosticDataTypeMap);
        return addTypeMap;
    }

    /**
     * Re-keys the result by converting each old type to an ADDType; the inner key-to-id maps are
     * put in as they are, without copying. For example, {oldType -> {"home" -> 42}} becomes
     * {convert(oldType) -> that same map}.
     */
    private Map<ADDType,Map<String,Long>> convertFromOldMap(Map<ApplicationDiagnosticDataType, Map<String, Long>> applicationDiagnosticDataTypeMap) {
        Map<ADDType,Map<String,Long>> result = new HashMap<>();
        for (Map.Entry<ApplicationDiagnosticDataType, Map<String, Long>> entry : applicationDiagnosticDataTypeMap.entrySet()) {
            ADDType newKey = ADDConvertHelper.convert(entry.getKey());
            result.put(newKey,entry.getValue());
        }
        return result;
    }

    @Override
    public Optional<ADD> findByKeyAndType(String controllerId, String key, ADDType addType, long nodeId, long componentId,
            long applicationId, long mobileApplicationId) {
        // A null result from the manager becomes Optional.absent(); otherwise the DTO is converted
        // back to an ADD.
        ApplicationDiagnosticData add = addMgr.getExistingDataByKeyAndType(nodeId, componentId, applicationId, mobileApplicationId, key, ADDConvertHelper.convert(addType));
        return add == null ? Optional.absent() : Optional.of(ADDConvertHelper.convert(add));
    }

    @Override
    public List<ADD> findAllEUMADDs(String controllerId, long appId) {
        return addsView.findAllEUMADDs(controllerId, appId);
    }

}
