/*
 * Identifies an unresolved backend as seen from one upstream account and application, built for
 * use as a value key in equality-based collections. The three parts are fixed at construction,
 * there are no setters, and equals and hashCode both read all three fields.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.federation.exitcall;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

/**
 * Key of a federated unresolved backend: the unresolved backend id together with the upstream
 * account and application.
 */
@AS3CodeGen(exclude = true)
@GenProto(needsList = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class FederatedUnresolvedBackendKey implements SingularitySerializable {
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    @FieldPosition(1)
    Long unresolvedBackEndID;
    @FieldPosition(2)
    String upstreamAcctGuid;
    @FieldPosition(3)
    String upstreamAppId;

    /**
     * All three arguments must be non-null: equals and hashCode call methods on each field and
     * would throw NullPointerException otherwise.
     */
    public FederatedUnresolvedBackendKey(Long unresolvedBackEndID,
                                   String upstreamAcctGuid, String upstreamAppId) {
        this.unresolvedBackEndID = unresolvedBackEndID;
        this.upstreamAcctGuid = upstreamAcctGuid;
        this.upstreamAppId = upstreamAppId;
    }

    public Long getUnresolvedBackEndID() {
        return unresolvedBackEndID;
    }

    public String getUpstreamAcctGuid() {
        return upstreamAcctGuid;
    }

    public String getUpstreamAppId() {
        return upstreamAppId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets a subclass instance compare equal when its three fields match.
        if (!(o instanceof FederatedUnresolvedBackendKey)) return false;

        FederatedUnresolvedBackendKey key = (FederatedUnresolvedBackendKey) o;

        if (!unresolvedBackEndID.equals(key.unresolvedBackEndID)) return false;
        if (!upstreamAcctGuid.equals(key.upstreamAcctGuid)) return false;
        return upstreamAppId.equals(key.upstreamAppId);

    }

    @Override
    public int hashCode() {
        // For id 5L, account GUID "a" (hash 97) and app id "b" (hash 98) the result is
        // (5*31+97)*31+98 = 7910.
        int result = unresolvedBackEndID.hashCode();
        result = 31 * result + upstreamAcctGuid.hashCode();
        result = 31 * result + upstreamAppId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Same layout as the resolution's toString: id bare, strings in single quotes.
        return "FederatedUnresolvedBackendKey{" + "unresolvedBackEndID=" + unresolvedBackEndID + ", upstreamAcctGuid='" + upstreamAcctGuid + '\'' + ", upstreamAppId='" + upstreamAppId + '\'' + '}';
    }
}
