/*
 * Builds a fixed pair of backend meter references for an account, one scoped to the account and
 * one scoped to the controller.
 */
package com.appdynamics.platform.apm.service.backend;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.metering.model.id.MeterReference;
import com.appdynamics.platform.services.metering.model.id.MeterType;

import java.util.HashSet;
import java.util.Set;

public class BackendMeterReferenceFactoryImpl implements BackendMeterReferenceFactory {

    @Override
    public Set<MeterReference> getReferences(String mdsAccountId) {

        // Both references share the backend entity type and the TOTAL meter type, and differ only
        // in scope type and scope id.
        Set<MeterReference> meterReferences = new HashSet<>();

        // account meter reference
        MeterReference accountReference = new MeterReference(
                TopologyMetadata.BACKEND_ENTITY_TYPE_ID.getIdString(),
                AuthMetadata.Account_ENTITY_TYPE_ID.getIdString(),
                mdsAccountId,
                MeterType.TOTAL);
        meterReferences.add(accountReference);


        // controller meter reference
        MeterReference controllerReference = new MeterReference(
                TopologyMetadata.BACKEND_ENTITY_TYPE_ID.getIdString(),
                "Controller",
                "00000000-0000-0000-0000-0000000000CC",
                MeterType.TOTAL);
        meterReferences.add(controllerReference);

        return meterReferences;
    }

}
