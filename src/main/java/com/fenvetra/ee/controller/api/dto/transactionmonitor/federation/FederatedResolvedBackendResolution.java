/*
 * Pairs an unresolved backend call with its federated resolution so both travel as one
 * serializable value. Both references start null and are filled through setters, and nothing ties
 * the backend id inside the call info to the one inside the resolution.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.federation;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

/**
 * Encapsulates an (UnresolvedBackendCallInfo, FederatedBackendResolution) pair.
 */

@AS3CodeGen(exclude = true)
@GenProto
@UiCodeGen
@TSCodeGen(exclude = true)
public class FederatedResolvedBackendResolution implements SingularitySerializable {
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    /**
     * With no equals or hashCode override, two instances holding equal parts still compare by
     * identity.
     */
    @FieldPosition(1)
    private UnresolvedBackendCallInfo unresolvedBackendCallInfo;

    @FieldPosition(2)
    private FederatedBackendResolution federatedBackendResolution;

    public UnresolvedBackendCallInfo getUnresolvedBackendCallInfo() {
        return unresolvedBackendCallInfo;
    }

    public void setUnresolvedBackendCallInfo(UnresolvedBackendCallInfo unresolvedBackendCallInfo) {
        this.unresolvedBackendCallInfo = unresolvedBackendCallInfo;
    }

    public FederatedBackendResolution getFederatedBackendResolution() {
        return federatedBackendResolution;
    }

    public void setFederatedBackendResolution(FederatedBackendResolution federatedBackendResolution) {
        // Stores the reference as given, so later changes to the passed resolution show through
        // the getter.
        this.federatedBackendResolution = federatedBackendResolution;
    }

}
