/*
 * Passes the metering store's meter configurations and counts between the admin UI and an injected
 * bridge. Every public method obtains that bridge through getBridge, which throws
 * PermissionException for callers without the system role. Controller account ids arrive as
 * decimal strings, and mdsAccountId turns them into metadata-services GUIDs before they are used
 * as scope ids. The defaults and all-accounts queries pass a null scope id instead. Lists returned
 * by the bridge are copied into arrays by toArray.
 */
package com.appdynamics.ui.controllerWeb.services.admin;

import com.appdynamics.controller.mds.metering.MeterConfigResourceBridge;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.metering.dto.MeterConfigDto;
import com.appdynamics.platform.services.metering.model.id.MeterReference;
import com.appdynamics.platform.services.metering.model.id.MeterType;
import com.appdynamics.ui.api.platform.admin.LimitsUiService;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.UserLoginContext;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The limits (meter configurations) of the metering store and the counts of its meters, for the
 * controller's administrator. Account ids are the controller's; the store keys accounts by their id
 * in the metadata services.
 */
public class LimitsUiServiceImpl extends AUiService implements LimitsUiService {

    /** The scope entity type of the meters counted for the whole controller. */
    static final String CONTROLLER_SCOPE_TYPE = "Controller";

    /**
     * Account meters are scoped by the auth metadata's account entity type id string, the same
     * string the account lookups and counts below use.
     */
    private static final String ACCOUNT_SCOPE_TYPE = AuthMetadata.Account_ENTITY_TYPE_ID.getIdString();

    @Override
    public MeterConfigDto create(MeterConfigDto meterConfig) throws ServerException {
        // The write is followed by a read by meter reference, so the caller gets what the store
        // holds for that reference rather than its own input object.
        MeterConfigResourceBridge bridge = getBridge();
        bridge.createOrUpdate(meterConfig);
        return bridge.getByMeterReference(meterConfig.getMeterReference());
    }

    @Override
    public MeterConfigDto createCustomMeterForAccount(String accountId, MeterConfigDto meterConfig) throws ServerException {
        // Only the entity type and meter type of the given reference are kept, and a missing meter
        // type becomes TOTAL. The scope is set to this account's GUID whatever the input said.
        MeterReference given = meterConfig.getMeterReference();
        MeterConfigDto config = new MeterConfigDto();
        config.setMeterReference(new MeterReference(given.getEntityType(), ACCOUNT_SCOPE_TYPE, mdsAccountId(accountId),
                given.getMeterType() != null ? given.getMeterType() : MeterType.TOTAL));
        // Only the two limits are copied, so any id or other field of the input is dropped and the
        // write is keyed by the rebuilt reference alone.
        config.setSoftMeterLimit(meterConfig.getSoftMeterLimit());
        config.setHardMeterLimit(meterConfig.getHardMeterLimit());
        return create(config);
    }

    @Override
    public MeterConfigDto update(MeterConfigDto meterConfig) throws ServerException {
        MeterConfigResourceBridge bridge = getBridge();
        // An unknown id fails here with ObjectNotFoundException and never reaches createOrUpdate.
        if (bridge.getById(meterConfig.getId()) == null) {
            throw new ObjectNotFoundException("Meter configuration " + meterConfig.getId() + " was not found");
        }
        bridge.createOrUpdate(meterConfig);
        // The config is read back by id, so the returned value reflects the store after the write.
        return bridge.getById(meterConfig.getId());
    }

    @Override
    public MeterConfigDto[] getDefaultsForTypeAccount() throws ServerException {
        // The same scope type with a null scope id is used by getTotalMeterCountsForAllAccounts;
        // getLimitsByAccountId differs only by passing the account's GUID.
        return toArray(getBridge().getByScope(ACCOUNT_SCOPE_TYPE, null));
    }

    @Override
    public MeterConfigDto[] getDefaultsForTypeController() throws ServerException {
        return toArray(getBridge().getByScope(CONTROLLER_SCOPE_TYPE, null));
    }

    @Override
    public MeterConfigDto getById(UUID meterConfigId) throws ServerException {
        // The UUID goes to the bridge in string form, the form that update and delete also pass.
        return getBridge().getById(meterConfigId.toString());
    }

    @Override
    public MeterConfigDto[] getAllLimits() throws ServerException {
        return toArray(getBridge().getAll());
    }

    @Override
    public MeterConfigDto[] getLimitsByAccountId(String accountId) throws ServerException {
        return toArray(getBridge().getByScope(ACCOUNT_SCOPE_TYPE, mdsAccountId(accountId)));
    }

    @Override
    public void delete(String meterConfigId) throws ServerException {
        getBridge().delete(meterConfigId);
    }

    @Override
    public Map<String, Long> getTotalMeterCountsForAllAccounts() throws ServerException {
        return getBridge().getTotalCounts(ACCOUNT_SCOPE_TYPE, null);
    }

    @Override
    public Map<String, Long> getTotalMeterCountsForAccount(String accountId) throws ServerException {
        return getBridge().getTotalCounts(ACCOUNT_SCOPE_TYPE, mdsAccountId(accountId));
    }

    @Override
    public Map<String, Long> getTotalMeterCountsForController() throws ServerException {
        return getBridge().getTotalCounts(CONTROLLER_SCOPE_TYPE, null);
    }

    private String mdsAccountId(String accountId) throws ServerException {
        // Long.parseLong throws NumberFormatException for a non-numeric id before any lookup.
        String mdsAccountId = getUIServiceLocator().getMdsMappingRowManager()
                .getMdsGuidForEntity(EntityType.ACCOUNT, Long.parseLong(accountId));
        // An unmapped account fails here instead of passing a null scope id, which would make the
        // call look like the null-scope queries above.
        if (mdsAccountId == null) {
            throw new ObjectNotFoundException("Account " + accountId + " is not known to the metadata services");
        }
        return mdsAccountId;
    }

    private static MeterConfigDto[] toArray(List<MeterConfigDto> configs) {
        // A zero-length array lets toArray allocate one of the right size; an empty list yields an
        // empty array.
        return configs.toArray(new MeterConfigDto[0]);
    }

    /**
     * The limits are the controller's: only its administrator reads or sets them.
     */
    private static MeterConfigResourceBridge getBridge() throws PermissionException {
        // The role check runs on every call because each method fetches the bridge anew from the
        // injector instead of holding it in a field.
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("Only the controller's administrator manages limits.");
        }
        return AdInjector.getGuiceClass(MeterConfigResourceBridge.class);
    }
}
