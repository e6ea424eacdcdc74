/*
 * Carries the result of resolving one unresolved backend across federation: the backend's numeric
 * id and the account GUID, application id and federated application entity id it maps to. Every
 * field is a nullable value set one by one through its setter after the no-argument constructor,
 * with no validation or defaults, and toString is the only derived behaviour.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.federation;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

/**
 * Federated resolution of an unresolved backend: the unresolved backend id together with the
 * account, application and federated application entity it resolves to.
 */

@AS3CodeGen(exclude = true)
@GenProto
@UiCodeGen
@TSCodeGen(exclude = true)
public class FederatedBackendResolution implements SingularitySerializable {
    /**
     * Keeps a fixed serial version; it carries IgnoreProtoGen and no FieldPosition, unlike the
     * data fields below.
     */
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    /**
     * Positions 1 to 4 follow declaration order, one per data field.
     */
    @FieldPosition(1)
    Long unresolvedBackEndID;
    @FieldPosition(2)
    String acctGuid;
    @FieldPosition(3)
    String appId;
    @FieldPosition(4)
    Long federatedApplicationEntityId;


    public Long getUnresolvedBackEndID() {
        return unresolvedBackEndID;
    }

    public void setUnresolvedBackEndID(Long unresolvedBackEndID) {
        this.unresolvedBackEndID = unresolvedBackEndID;
    }

    public String getAcctGuid() {
        return acctGuid;
    }

    public void setAcctGuid(String acctGuid) {
        this.acctGuid = acctGuid;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Long getFederatedApplicationEntityId() {
        return federatedApplicationEntityId;
    }

    public void setFederatedApplicationEntityId(Long federatedApplicationEntityId) {
        this.federatedApplicationEntityId = federatedApplicationEntityId;
    }

    @Override
    public String toString() {
        // Numeric ids print bare and the two strings inside single quotes, so a null string shows
        // as 'null' and an empty one as ''.
        return "FederatedBackendResolution{" + "unresolvedBackEndID=" + unresolvedBackEndID + ", acctGuid='" + acctGuid + '\'' + ", appId='" + appId + '\'' + ", federatedApplicationEntityId=" + federatedApplicationEntityId + '}';
    }
}
