/*
 * Immutable snapshot of the account and identity behind a request, built from either a persisted
 * identity entity or a protobuf identity message. Both constructors fill the same four identity
 * fields, so readers see one shape whatever the source. Only the identity type needs converting
 * when it comes from protobuf.
 */
package com.appdynamics.platform;

import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.appdynamics.metadata.utils.IdentityTypeMapper;
import com.google.common.base.MoreObjects;
import com.fenvetra.ee.controller.api.constants.IdentityType;
import com.fenvetra.ee.controller.entity.IdentityEntity;

public class RequestContext {
    private final long accountId;
    private final String accountName;

    private final String identityName;
    private final long identityId;
    private final IdentityType identityType;
    private final String identityMappedEntityId;

    /**
     * Copies the entity's values and keeps no reference to the entity, so later changes to the
     * entity leave this context as it was.
     */
    public RequestContext(long accountId, String accountName, IdentityEntity identityEntity) {
        this.accountId = accountId;
        this.accountName = accountName;
        this.identityName = identityEntity.getName();
        this.identityId = identityEntity.getId();
        this.identityType = identityEntity.getType();
        this.identityMappedEntityId = identityEntity.getMappedEntityId();
    }
    public RequestContext(long accountId, String accountName, IdentityProto.Identity identity) {
        this.accountId = accountId;
        this.accountName = accountName;
        this.identityName = identity.getName();
        this.identityId = identity.getId();
        // IdentityTypeMapper converts the protobuf type to the IdentityType enum, so both
        // constructors store the same enum type.
        this.identityType = IdentityTypeMapper.map(identity.getType());
        this.identityMappedEntityId = identity.getMappedEntityId();
    }

    public String getIdentityName() {
        return identityName;
    }

    public long getIdentityId() {
        return identityId;
    }

    public IdentityType getIdentityType() {
        return identityType;
    }

    public String getIdentityMappedEntityId() {
        return identityMappedEntityId;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    @Override
    public String toString() {
        // Lists all six fields. UpdateHandler embeds this text in its error when no identity
        // matches.
        return MoreObjects.toStringHelper(this)
                .add("accountId", accountId)
                .add("accountName", accountName)
                .add("identityName", identityName)
                .add("identityId", identityId)
                .add("identityType", identityType)
                .add("identityMappedEntityId", identityMappedEntityId)
                .toString();
    }
}
