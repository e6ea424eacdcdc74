/*
 * DTO describing one node: its state flags, identifiers, owning component, host machine, agents,
 * unresolved backend calls, metadata pairs and license units. Each accessor stores or returns a
 * value as given, with no checks and nothing derived. Related fields therefore do not update one
 * another: appAgentPresent and appAgent, machineAgentPresent and machineAgentVersion, and
 * uniqueLocalId and its SHA-1 field. The caller must keep them in step. toString prints identity
 * and state fields only.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
public class ApplicationComponentNode extends AConfigObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Not included in toString, unlike the other three state flags.
	 */
	private boolean historical;
	private boolean unmanaged;
	private boolean unregistered;
	private boolean dummyNode;
	private String uniqueLocalId;
	/**
	 * Stored as given and never recomputed when uniqueLocalId changes.
	 */
	private String sha1OfUniqueLocalId;
	private NodeType nodeType;
	/**
	 * Id, name and type of the owning component are three separate fields, with no lookup tying
	 * them together.
	 */
	private long componentId;
	private String applicationComponentName;
	private ComponentType componentType;
	private long machineId;
	private String machineName;
	private OSType machineOSType;
	/**
	 * Independent of machineAgentVersion, so a node can report an agent with a null version, or a
	 * version with no agent.
	 */
	private boolean machineAgentPresent;
	private String machineAgentVersion;
	private UnresolvedBackendCallInfo[] resolutionInfos;
	/**
	 * Nothing ties this flag to appAgent; either may be set without the other.
	 */
	private boolean appAgentPresent;
	private AAppDynamicsAgent appAgent;
	private NameValuePair[] metaInfo;
	/**
	 * Stays 0 until a caller sets it.
	 */
	private int numberOfLicenseUnits;
	private String lastKnownTierAppConfig;

	/**
	 * Leaves every field at its default: booleans false, numbers 0, references null.
	 */
	public ApplicationComponentNode() {
	}

	public boolean isHistorical() {
		return historical;
	}

	public void setHistorical(boolean historical) {
		this.historical = historical;
	}

	public boolean isUnmanaged() {
		return unmanaged;
	}

	public void setUnmanaged(boolean unmanaged) {
		this.unmanaged = unmanaged;
	}

	public boolean isUnregistered() {
		return unregistered;
	}

	public void setUnregistered(boolean unregistered) {
		this.unregistered = unregistered;
	}

	public boolean isDummyNode() {
		return dummyNode;
	}

	public void setDummyNode(boolean dummyNode) {
		this.dummyNode = dummyNode;
	}

	public String getUniqueLocalId() {
		return uniqueLocalId;
	}

	public void setUniqueLocalId(String uniqueLocalId) {
		this.uniqueLocalId = uniqueLocalId;
	}

	public String getSha1OfUniqueLocalId() {
		return sha1OfUniqueLocalId;
	}

	public void setSha1OfUniqueLocalId(String sha1OfUniqueLocalId) {
		this.sha1OfUniqueLocalId = sha1OfUniqueLocalId;
	}

	public NodeType getNodeType() {
		return nodeType;
	}

	public void setNodeType(NodeType nodeType) {
		this.nodeType = nodeType;
	}

	public long getComponentId() {
		return componentId;
	}

	public void setComponentId(long componentId) {
		this.componentId = componentId;
	}

	public long getMachineId() {
		return machineId;
	}

	public void setMachineId(long machineId) {
		this.machineId = machineId;
	}

	public NameValuePair[] getMetaInfo() {
		return metaInfo;
	}

	/**
	 * As a varargs method, calling it with no arguments stores an empty array, while passing a
	 * null array stores null.
	 */
	public void setMetaInfo(NameValuePair... metaInfo) {
		this.metaInfo = metaInfo;
	}
	
	/**
	 * Returns the list of back end service identifiers that have not been resolved for this node.
	 * @return the back end service identifiers that have not been resolved for this node
	 */
	public UnresolvedBackendCallInfo[] getResolutionInfos(){
		// Returns the stored array itself, which may be null, empty or shared with the caller that
		// set it.
		return this.resolutionInfos;
	}
	
	/**
	 * Sets the full list of all the resolutions that are unresolved for this node.
	 * @param resolutionInfos the list of resolution data that need to be fixed to provide actual service end point.
	 */
	public void setResolutionInfos(UnresolvedBackendCallInfo... resolutionInfos)
	{
		// The same varargs rule applies: no arguments gives an empty array, and an explicit null
		// array gives null.
		this.resolutionInfos = resolutionInfos;
	}


	public boolean isAppAgentPresent() {
		return appAgentPresent;
	}

	public void setAppAgentPresent(boolean appAgentPresent) {
		this.appAgentPresent = appAgentPresent;
	}

	/**
	 * Gets the Application Agent that exists for this node.
	 * @return the Application Agent that exists
	 */
	public AAppDynamicsAgent getAppAgent() {
		// May be null even when appAgentPresent is true, because no check links the two.
		return appAgent;
	}

	/**
	 * Sets the Application Agent existing for this node
	 * @param appAgent the Application Agent that exists
	 */
	public void setAppAgent(AAppDynamicsAgent appAgent) {
		this.appAgent = appAgent;
	}

	public String getMachineName() {
		return machineName;
	}
	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}
	public OSType getMachineOSType() {
		return machineOSType;
	}
	public void setMachineOSType(OSType machineOSType) {
		this.machineOSType = machineOSType;
	}

	public boolean isMachineAgentPresent() {
		return machineAgentPresent;
	}
	public void setMachineAgentPresent(boolean machineAgentPresent) {
		this.machineAgentPresent = machineAgentPresent;
	}

	public String getMachineAgentVersion() {
		return machineAgentVersion;
	}
	public void setMachineAgentVersion(String machineAgentVersion) {
		this.machineAgentVersion = machineAgentVersion;
	}

	/**
	 * @return The number of license units for the node.
	 */
	public int getNumberOfLicenseUnits() {
		return numberOfLicenseUnits;
	}

	public void setNumberOfLicenseUnits(int numberOfLicenseUnits) {
		this.numberOfLicenseUnits = numberOfLicenseUnits;
	}

	public String getApplicationComponentName() {
		return applicationComponentName;
	}

	public void setApplicationComponentName(String applicationComponentName) {
		this.applicationComponentName = applicationComponentName;
	}

	public ComponentType getComponentType() {
		return componentType;
	}

	public void setComponentType(ComponentType type) {
		this.componentType = type;
	}

	@Override
    public String toString() {
    	String TAB = "    ";
    	String retValue = "";
        // Leaves out historical, the machine name, OS and agent fields, the app agent, metaInfo,
        // resolutionInfos, license units and lastKnownTierAppConfig.
        retValue = "ApplicationComponentNode ( "
        + super.toString() + TAB
        + "id = " + this.getId() + TAB
        + "name = " + this.getName() + TAB
        + "unmanaged = " + this.unmanaged + TAB
        + "unregistered = " + this.unregistered + TAB
        + "dummy node = " + this.dummyNode + TAB
        + "uniqueLocalId = " + this.uniqueLocalId + TAB
        + "sha1OfUniqueLocalId = " + this.sha1OfUniqueLocalId + TAB
        + "nodeType = " + this.nodeType + TAB
        + "componentId = " + this.componentId + TAB
        + "machineId = " + this.machineId + TAB
        + " )";
        return retValue;
    }

	/**
	 * Held as a plain string and not printed by toString.
	 */
	public String getLastKnownTierAppConfig() {
		return lastKnownTierAppConfig;
	}

	public void setLastKnownTierAppConfig(String lastKnownTierAppConfig) {
		this.lastKnownTierAppConfig = lastKnownTierAppConfig;
	}
}
