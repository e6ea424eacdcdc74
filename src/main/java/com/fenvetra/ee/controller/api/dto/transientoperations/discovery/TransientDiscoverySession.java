/*
 * Carries the state of one transient discovery session. That state is the account, application,
 * component and nodes it covers, a user id and an external user id, the agent type, the rules
 * applied and whether discovery config may be sent to nodes. The class extends TransientSession
 * and is filled only through setters, since only the implicit default constructor exists. Equality
 * and hashing are value-based over ten of the fields, so two sessions still compare equal when
 * accountId, mdsUserId or agentType differ.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.discovery;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.NodeMetaInfo;
import com.fenvetra.ee.controller.api.dto.RuleScopeSummaryMapping;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSession;

import java.util.Arrays;
import java.util.Map;

@UiCodeGen
public class TransientDiscoverySession extends TransientSession {

    private static final long serialVersionUID = 1L;

    private long applicationId;
    private long accountId;
    /**
     * Stored and returned by reference without copying, so a caller who changes the array
     * afterwards also changes this session's equals and hashCode results.
     */
    private long[] applicationComponentNodeIds;
    private long componentId;
    private long applicationComponentIdForConfig;
    private long userId;

    private String mdsUserId;
    private NodeMetaInfo[] nodesMetaData;
    private long firstNodeInSession;
    private AgentType agentType;

    private RuleScopeSummaryMapping[] appliedRules;

    private boolean canBtDiscoveryConfigBeSentToNodes;

    /** Maps node ids to their transient sessions. Not serialized. */
    private transient Map<Long,TransientSession> nodeIdVSTransientSession;



    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long[] getApplicationComponentNodeIds() {
        return applicationComponentNodeIds;
    }

    public void setApplicationComponentNodeIds(long[] applicationComponentNodeIds) {
        this.applicationComponentNodeIds = applicationComponentNodeIds;
    }

    public long getApplicationComponentIdForConfig() {
        return applicationComponentIdForConfig;
    }

    public void setApplicationComponentIdForConfig(long applicationComponentIdForConfig) {
        this.applicationComponentIdForConfig = applicationComponentIdForConfig;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getMdsUserId() {
        return mdsUserId;
    }

    public void setMdsUserId(String mdsUserId) {
        this.mdsUserId = mdsUserId;
    }

    public NodeMetaInfo[] getNodesMetaData() {
        return nodesMetaData;
    }

    public void setNodesMetaData(NodeMetaInfo[] nodesMetaData) {
        this.nodesMetaData = nodesMetaData;
    }

    /**
     * May return null, notably on a deserialized session.
     */
    public Map<Long, TransientSession> getNodeIdVSTransientSession() {
        return nodeIdVSTransientSession;
    }

    public void setNodeIdVSTransientSession(Map<Long, TransientSession> nodeIdVSTransientSession) {
        this.nodeIdVSTransientSession = nodeIdVSTransientSession;
    }

    public long getFirstNodeInSession() {
        return firstNodeInSession;
    }

    public void setFirstNodeInSession(long firstNodeInSession) {
        this.firstNodeInSession = firstNodeInSession;
    }

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public AgentType getAgentType() {
        return agentType;
    }

    public void setAgentType(AgentType agentType) {
        this.agentType = agentType;
    }

    public void setAppliedRules(RuleScopeSummaryMapping[] appliedRules) {
        this.appliedRules = appliedRules;
    }

    public RuleScopeSummaryMapping[] getAppliedRules() {
        return appliedRules;
    }

    public boolean isCanBtDiscoveryConfigBeSentToNodes() { return this.canBtDiscoveryConfigBeSentToNodes; }

    public void setCanBtDiscoveryConfigBeSentToNodes(boolean canBtDiscoveryConfigBeSentToNodes){
        this.canBtDiscoveryConfigBeSentToNodes = canBtDiscoveryConfigBeSentToNodes;
    }

    /**
     * Compares five long ids, the boolean flag, three arrays element by element and the node map.
     * accountId, mdsUserId and agentType are left out, and nothing inherited from TransientSession
     * is compared because super.equals is not called.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // TransientDiscoverySession, even with the same field values.
        if (o == null || getClass() != o.getClass()) return false;

        TransientDiscoverySession session = (TransientDiscoverySession) o;

        if (applicationComponentIdForConfig != session.applicationComponentIdForConfig) return false;
        if (applicationId != session.applicationId) return false;
        if (componentId != session.componentId) return false;
        if (firstNodeInSession != session.firstNodeInSession) return false;
        if (userId != session.userId) return false;
        // Arrays.equals counts two null arrays as equal, but a null array never equals an empty
        // one.
        if (!Arrays.equals(applicationComponentNodeIds, session.applicationComponentNodeIds)) return false;
        // The map check handles null: it passes when both maps are null, or when this map is
        // non-null and its equals accepts the other.
        if (nodeIdVSTransientSession != null ? !nodeIdVSTransientSession.equals(session.nodeIdVSTransientSession) : session.nodeIdVSTransientSession != null) return false;
        // NodeMetaInfo elements are compared with their own equals, so the result depends on how
        // that class defines equality; the same holds for RuleScopeSummaryMapping below.
        if (!Arrays.equals(nodesMetaData, session.nodesMetaData)) return false;
        if (!Arrays.equals(appliedRules, session.appliedRules)) return false;
        if (canBtDiscoveryConfigBeSentToNodes != session.canBtDiscoveryConfigBeSentToNodes) return false;

        return true;
    }

    /**
     * Hashes the same ten fields that equals compares, so equal sessions always hash alike. Each
     * long is folded to an int by XORing its high and low 32 bits, so an applicationId of
     * 0x1_0000_0002 gives 1 ^ 2 = 3. Each step multiplies the running result by 31 before adding
     * the next field.
     */
    public int hashCode() {
        int result = (int) (applicationId ^ (applicationId >>> 32));
        result = 31 * result + (applicationComponentNodeIds != null ? Arrays.hashCode(applicationComponentNodeIds) : 0);
        result = 31 * result + (int) (componentId ^ (componentId >>> 32));
        result = 31 * result + (int) (applicationComponentIdForConfig ^ (applicationComponentIdForConfig >>> 32));
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + (nodesMetaData != null ? Arrays.hashCode(nodesMetaData) : 0);
        result = 31 * result + (appliedRules != null ? Arrays.hashCode(appliedRules) : 0);
        result = 31 * result + (int) (firstNodeInSession ^ (firstNodeInSession >>> 32));
        result = 31 * result + (nodeIdVSTransientSession != null ? nodeIdVSTransientSession.hashCode() : 0);
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        result = 31 * result + (canBtDiscoveryConfigBeSentToNodes ? 1231 : 1237);
        return result;
    }
}
