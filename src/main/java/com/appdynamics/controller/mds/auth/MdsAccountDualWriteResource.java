/*
 * Declares how controller accounts are mirrored to the metadata service: lookups by legacy id or
 * name, listing, create, update and delete of the mirrored entity, tag upsert by key, and a bulk
 * sync that takes a forceUpdate flag and returns a summary.
 */
package com.appdynamics.controller.mds.auth;

import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.base.datasync.EntityDataSyncSummary;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.fenvetra.ee.controller.api.dto.Account;
import com.google.protobuf.Message;
import java.util.List;

public interface MdsAccountDualWriteResource {

    Model.Account getByLegacyId(long accountId);

    Model.Account getByName(String accountName);

    Message createMdsEntity(Account account);

    void updateMdsEntity(Account account);

    List<Model.Account> getAllAccounts();

    EntityDataSyncSummary syncAllEntities(boolean forceUpdate);

    void addOrUpdateTag(CommonModel.Tag tag, String key);

    void deleteMdsEntity(LegacyEntityReference legacyEntityReference);
}
