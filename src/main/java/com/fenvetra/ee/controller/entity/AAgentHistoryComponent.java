/*
 * Base JPA mapping for agent history records, keyed together by the agent and a timestamp. Each
 * record also holds a checksum of its stored values, so subclasses can tell whether a new set of
 * values differs without comparing entries one by one. Subclasses own the value collection and the
 * property type, and only they can set the checksum, because its setter is protected.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.platform.auth.hash.PasswordHashingUtil;
import com.fenvetra.ee.controller.api.constants.RuntimeEnvironmentPropertyType;
import com.fenvetra.ee.controller.api.dto.RuntimeEnvironmentProperty;

import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
@IdClass(AgentHistoryId.class)
public abstract class AAgentHistoryComponent extends AComponent<RuntimeEnvironmentProperty>
{
    /**
     * SHA-1 hex of the empty string. Subclasses store it when the value set is empty, so a later
     * empty update is seen as no change.
     */
    protected static final String EMPTY_CHECKSUM = PasswordHashingUtil.encryptToHexStringUsingPlainSHA1("");

    /**
     * Agent and timestamp together form the composite key named by AgentHistoryId. Both are
     * insertable=false and updatable=false, so JPA never writes these columns from these fields.
     */
    @Id
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "agent_id", columnDefinition = "integer", nullable = false, insertable = false, updatable = false)
    private AgentEntity agent;

    @Id
    @Column(name = "timestamp", nullable = false, insertable = false, updatable = false)
    private long timestamp;

    @Column(name = "checksum", length = 50, nullable = false)
    //for easy checks on list and map entries equality
    private String checksum;

    public AAgentHistoryComponent()
    {
    }

    public AgentEntity getAgent()
    {
        return this.agent;
    }

    public void setAgent(AgentEntity agent)
    {
        this.agent = agent;
    }

    public long getTimestamp()
    {
        return this.timestamp;
    }

    public void setTimestamp(long value)
    {
        this.timestamp = value;
    }

    public String getChecksum()
    {
        return checksum;
    }

    protected void setChecksum(String checksum)
    {
        this.checksum = checksum;
    }

    /**
     * Subclasses put this type on every DTO they build.
     */
    protected abstract RuntimeEnvironmentPropertyType getPropertyType();
}
