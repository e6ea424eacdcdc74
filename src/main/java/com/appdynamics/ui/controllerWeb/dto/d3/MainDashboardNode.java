/*
 * Holds the data for one node of a dashboard flow map as a mutable bean. The constructor takes an
 * EntityDefinition, fixes the FlowMapNode type to MAIN_DASHBOARD_NODE, and copies the entity id
 * and the string form of the entity type. Every other field keeps its Java default (null, 0 or
 * false) until a caller sets it. Arrays and the list are stored and returned by reference, so a
 * caller that changes them after a set or get changes this node. Several boolean fields have both
 * a get- and an is- getter, and two of them also have two setters, all reading or writing the same
 * field.
 */
package com.appdynamics.ui.controllerWeb.dto.d3;

import com.appdynamics.netviz.api.dto.flowmap.NetVizGraphNode;
import com.appdynamics.ui.api.apm.snapshot.SnapshotRSDList;
import com.appdynamics.ui.api.apm.snapshot.federatedReference.RemoteSegmentReferenceItem;
import com.appdynamics.ui.api.dbmon.dto.DBMonSnapshotCorrelationData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.stats.SimplifiedPerformanceStats;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.dto.ui.EUMSnapshotData;

import java.util.ArrayList;

import javax.persistence.Transient;

/**
 * The two code-generation annotations are kept as they stand; get$$edges below overrides the
 * FlowMapNode accessor with a MainDashboardEdge[] return type.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class MainDashboardNode extends FlowMapNode {

	/**
	 * Filled from entityDefinition.getEntityId() in the constructor; setIdNum can overwrite it
	 * later without touching the label passed to the superclass.
	 */
	private long idNum ;
	/**
	 * A String, not the entity type itself: the constructor stores getEntityType().toString(), so
	 * comparisons against the type must use that string form.
	 */
	private String entityType;
	private String agentType;
	private String componentType;
	private String productType;
	private String platform;
	private String language;
    private String backendType;
	private long nodeCount;
	private long componentCount;
	private boolean startComponent;
	/**
	 * A plain long with no range check anywhere in this class; whatever the caller sets is
	 * returned unchanged.
	 */
	private long percentTimeDistribution;
	private boolean requestedEntity;
    /**
     * The explicit false matches the default for a boolean field.
     */
    private boolean onSnapshotFlow=false;
    private SnapshotRSDList[] requestSegmentDataItems;
    private EUMSnapshotData eumSnapshotData;
    /**
     * Written through a varargs setter, so it can end up as an empty array rather than null.
     */
    private String[] crossApplicationSnapshots;

	private DBMonSnapshotCorrelationData dbMonSnapshotCorrelationData;
	
	
	/**
	 * Declared as the concrete ArrayList type, so setExitEntities accepts no other List
	 * implementation.
	 */
	private ArrayList<String> exitEntities;
	private TransactionExitPointCall exitPointCall;
	private SimplifiedPerformanceStats stats;
	private PerformanceStats baselineStats;
    private ComponentHealthStats componentHealthStats;
	/**
	 * An enum-typed state kept apart from the overallState string; no code here keeps the two in
	 * step.
	 */
	private PerformanceState healthState;
    private ComponentThreadStats[] componentThreadStats;
	private boolean hasTransactionStats;
	private SeveritySummary incidentSummary;
	private PerformanceStateSummary transactionSummary;
	/**
	 * Free-form text with no link to healthState; both must be set separately.
	 */
	private String overallState;
	/**
	 * Shared by getIsAgentUp and isAgentUp for reads and by setIsAgentUp and setAgentUp for
	 * writes, so either pair sees the other's changes.
	 */
	private boolean isAgentUp;
	private NetVizGraphNode netVizGraphNode;

	private  @Transient MainDashboardEdge[] $$edges;
    /**
     * Set independently of $$groupItems; nothing here requires a group node to have items or a
     * plain node to have none.
     */
    private  @Transient boolean nodeGroup;
    private  @Transient MainDashboardNode[] $$groupItems;

    /**
     * Starts false; the remote fields below (remoteUrl, accountName, externalProtocol,
     * remoteEntityId, remoteSegmentReferenceItems) are only filled in by callers, and nothing here
     * checks them against this flag.
     */
    private boolean isExternalEntity = false;
    private String remoteUrl;
    private String accountName;
    private String externalProtocol;
    private long remoteEntityId;
    private RemoteSegmentReferenceItem[] remoteSegmentReferenceItems;

    /**
     * entityDefinition and its getEntityType() result must be non-null, since both are
     * dereferenced here and would throw NullPointerException. The superclass receives the fixed
     * type and entityDefinition.toString(); the id and type are then set through the public
     * setters, so any subclass override of those setters runs during construction.
     */
    public MainDashboardNode(EntityDefinition entityDefinition) {
        super(FlowMapNodeType.MAIN_DASHBOARD_NODE, entityDefinition.toString());
        this.setIdNum(entityDefinition.getEntityId());
        this.setEntityType(entityDefinition.getEntityType().toString());
    }

    public String getExternalProtocol() {
        return externalProtocol;
    }

    /**
     * Stores the argument as given; null is accepted and clears the protocol.
     */
    public void setExternalProtocol(String protocol) {
        externalProtocol = protocol;
    }

    public long getIdNum() {
        return idNum;
    }

    public void setIdNum(long idNum) {
        this.idNum = idNum;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

	public SimplifiedPerformanceStats getStats() {
		return stats;
	}

	public void setStats(SimplifiedPerformanceStats stats) {
		this.stats = stats;
	}

    public String getAgentType() {
        return agentType;
    }

    public void setAgentType(String agentType) {
        this.agentType = agentType;
    }

    public String getComponentType() {
        return componentType;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public long getNodeCount() {
        return nodeCount;
    }

    public void setNodeCount(long nodeCount) {
        this.nodeCount = nodeCount;
    }

    public long getComponentCount() {
        return componentCount;
    }

    public void setComponentCount(long componentCount) {
        this.componentCount = componentCount;
    }

    public String getOverallState() {
        return overallState;
    }

    public void setOverallState(String overallState) {
        this.overallState = overallState;
    }

    /**
     * Returns the same field as isAgentUp; both names exist so either property-naming convention
     * finds the value.
     */
    public boolean getIsAgentUp() {
        return isAgentUp;
    }

    public void setIsAgentUp(boolean isAgentUp) {
        this.isAgentUp = isAgentUp;
    }

    public PerformanceStats getBaselineStats() {
        return baselineStats;
    }

    public void setBaselineStats(PerformanceStats baselineStats) {
        this.baselineStats = baselineStats;
    }

    public TransactionExitPointCall getExitPointCall() {
        return exitPointCall;
    }

    public void setExitPointCall(TransactionExitPointCall exitPointCall) {
        this.exitPointCall = exitPointCall;
    }

    /**
     * Same field as isStartComponent further down.
     */
    public boolean getStartComponent() {
        return startComponent;
    }

    public void setStartComponent(boolean startComponent) {
        this.startComponent = startComponent;
    }

    /**
     * Same field as isHasTransactionStats.
     */
    public boolean getHasTransactionStats() {
        return hasTransactionStats;
    }

    public void setHasTransactionStats(boolean hasTransactionStats) {
        this.hasTransactionStats = hasTransactionStats;
    }

    public long getPercentTimeDistribution() {
        return percentTimeDistribution;
    }

    public void setPercentTimeDistribution(long percentTimeDistribution) {
        this.percentTimeDistribution = percentTimeDistribution;
    }

    public ComponentHealthStats getComponentHealthStats() {
        return componentHealthStats;
    }

    public void setComponentHealthStats(ComponentHealthStats componentHealthStats) {
        this.componentHealthStats = componentHealthStats;
    }

    /**
     * The matching setter sits after the thread-stats accessors below.
     */
    public PerformanceState getHealthState() {
        return healthState;
    }

    public ComponentThreadStats[] getComponentThreadStats() {
        return componentThreadStats;
    }

    public void setComponentThreadStats(ComponentThreadStats[] componentThreadStats) {
        this.componentThreadStats = componentThreadStats;
    }

    public void setHealthState(PerformanceState healthState) {
        this.healthState = healthState;
    }

    public String getBackendType() {
        return backendType;
    }

    public void setBackendType(String backendType) {
        this.backendType = backendType;
    }

    public ArrayList<String> getExitEntities() {
        return exitEntities;
    }
    public void setExitEntities(ArrayList<String> exitEntities) {
        this.exitEntities = exitEntities;
    }
    public SeveritySummary getIncidentSummary() {
        return incidentSummary;
    }
    public void setIncidentSummary(SeveritySummary incidentSummary) {
        this.incidentSummary = incidentSummary;
    }
    public PerformanceStateSummary getTransactionSummary() {
        return transactionSummary;
    }
    public void setTransactionSummary(PerformanceStateSummary transactionSummary) {
        this.transactionSummary = transactionSummary;
    }

    /**
     * Same field as isRequestedEntity.
     */
    public boolean getRequestedEntity() {
        return requestedEntity;
    }

    public void setRequestedEntity(boolean requestedEntity) {
        this.requestedEntity = requestedEntity;
    }

    public SnapshotRSDList[] getRequestSegmentDataItems() {
        return requestSegmentDataItems;
    }

    public void setRequestSegmentDataItems(SnapshotRSDList[] requestSegmentDataItems) {
        this.requestSegmentDataItems = requestSegmentDataItems;
    }

    public EUMSnapshotData getEumSnapshotData() {
        return eumSnapshotData;
    }

    public void setEumSnapshotData(EUMSnapshotData eumSnapshotData) {
        this.eumSnapshotData = eumSnapshotData;
    }

    public String[] getCrossApplicationSnapshots() {
        return crossApplicationSnapshots;
    }

    /**
     * Called with no arguments this stores an empty array; passing a null array explicitly stores
     * null; passing an existing array stores that same array, not a copy.
     */
    public void setCrossApplicationSnapshots(String... crossApplicationSnapshots) {
        this.crossApplicationSnapshots = crossApplicationSnapshots;
    }

    public boolean isOnSnapshotFlow() {
        return onSnapshotFlow;
    }

    public void setOnSnapshotFlow(boolean onSnapshotFlow) {
        this.onSnapshotFlow = onSnapshotFlow;
    }

    public NetVizGraphNode getNetVizGraphNode() {
        return netVizGraphNode;
    }

    public void setNetVizGraphNode(NetVizGraphNode netVizGraphNode) {
        this.netVizGraphNode = netVizGraphNode;
    }

    /**
     * Returns the same field as isExternalEntity; setIsExternalEntity and setExternalEntity both
     * write it.
     */
    public boolean getIsExternalEntity() {
        return isExternalEntity;
    }

    public void setIsExternalEntity(boolean isExternalEntity) {
        this.isExternalEntity = isExternalEntity;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public long getRemoteEntityId() {
        return remoteEntityId;
    }

    public void setRemoteEntityId(long remoteEntityId) {
        this.remoteEntityId = remoteEntityId;
    }

    public RemoteSegmentReferenceItem[] getRemoteSegmentReferenceItems() {
        return remoteSegmentReferenceItems;
    }

    public void setRemoteSegmentReferenceItems(RemoteSegmentReferenceItem[] remoteSegmentReferenceItems) {
        this.remoteSegmentReferenceItems = remoteSegmentReferenceItems;
    }

    public boolean isStartComponent() {
        return startComponent;
    }

    public boolean isRequestedEntity() {
        return requestedEntity;
    }

    public DBMonSnapshotCorrelationData getDbMonSnapshotCorrelationData() {
        return dbMonSnapshotCorrelationData;
    }

    public void setDbMonSnapshotCorrelationData(DBMonSnapshotCorrelationData dbMonSnapshotCorrelationData) {
        this.dbMonSnapshotCorrelationData = dbMonSnapshotCorrelationData;
    }

    public boolean isHasTransactionStats() {
        return hasTransactionStats;
    }

    public boolean isAgentUp() {
        return isAgentUp;
    }

    /**
     * Writes the same field as setIsAgentUp; a call to either overwrites the other's value.
     */
    public void setAgentUp(boolean agentUp) {
        isAgentUp = agentUp;
    }

    /**
     * Narrows the superclass return type to MainDashboardEdge[], so callers holding a
     * MainDashboardNode get the edge array without a cast.
     */
    @Override
    public MainDashboardEdge[] get$$edges() {
        return $$edges;
    }

    public void set$$edges(MainDashboardEdge[] $$edges) {
        this.$$edges = $$edges;
    }

    public boolean isNodeGroup() {
        return nodeGroup;
    }

    public void setNodeGroup(boolean nodeGroup) {
        this.nodeGroup = nodeGroup;
    }

    /**
     * Returns the stored array itself; null unless set$$groupItems was called.
     */
    public MainDashboardNode[] get$$groupItems() {
        return $$groupItems;
    }

    public void set$$groupItems(MainDashboardNode[] $$groupItems) {
        this.$$groupItems = $$groupItems;
    }

    public boolean isExternalEntity() {
        return isExternalEntity;
    }

    /**
     * Writes the same field as setIsExternalEntity.
     */
    public void setExternalEntity(boolean externalEntity) {
        isExternalEntity = externalEntity;
    }
}
