/*
 * Immutable value describing one backend to resolve: the id of an unresolved backend, the upstream
 * controller's account, application, host, port, protocol and API key, and the downstream account
 * and application it is paired with. Lombok's @Data supplies getters, equals, hashCode and
 * toString over all nine fields, and because every field is final it generates no setters.
 * Instances are built only through the explicit constructor, which a bean-aware reader can also
 * call by the property names listed in @ConstructorProperties.
 */
package com.fenvetra.ee.controller.api.dto.federation;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import java.beans.ConstructorProperties;

import lombok.Data;
import lombok.NonNull;

@AS3CodeGen(exclude = true) @UiCodeGen @TSCodeGen(exclude = true) @Data
public class FederatedSelfBackendResolutionWorkItem implements SingularitySerializable {

    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    private final long unresolvedBackEndID;

    @NonNull private final String upstreamAcctGuid;
    @NonNull private final String upstreamAppId;
    @NonNull private final String upstreamControllerHost;
    private final int upstreamControllerPort;
    @NonNull private final String upstreamControllerProtocol;

    @NonNull private final String upstreamControllerApiKey;
    @NonNull private final String downstreamAcctGuid;
    @NonNull private final String downstreamAppId;

    @ConstructorProperties({"unresolvedBackEndID", "upstreamAcctGuid", "upstreamAppId", "upstreamControllerHost",
            "upstreamControllerPort", "upstreamControllerProtocol", "upstreamControllerApiKey", "downstreamAcctGuid",
            "downstreamAppId"})
    public FederatedSelfBackendResolutionWorkItem(long unresolvedBackEndID,
                                                  @NonNull String upstreamAcctGuid,
                                                  @NonNull String upstreamAppId,
                                                  @NonNull String upstreamControllerHost,
                                                  int upstreamControllerPort,
                                                  @NonNull String upstreamControllerProtocol,
                                                  @NonNull String upstreamControllerApiKey,
                                                  @NonNull String downstreamAcctGuid,
                                                  @NonNull String downstreamAppId) {
        this.unresolvedBackEndID       = unresolvedBackEndID;
        this.upstreamAcctGuid          = upstreamAcctGuid;
        this.upstreamAppId             = upstreamAppId;
        this.upstreamControllerHost    = upstreamControllerHost;
        this.upstreamControllerPort    = upstreamControllerPort;
        this.upstreamControllerProtocol = upstreamControllerProtocol;
        this.upstreamControllerApiKey  = upstreamControllerApiKey;
        this.downstreamAcctGuid        = downstreamAcctGuid;
        this.downstreamAppId           = downstreamAppId;
    }
}
