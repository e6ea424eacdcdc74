package com.appdynamics.metadata.cache.entitycache;

/**
 * Each constant names one cache index. Family is a short tag from R1 to R22, distinct across the
 * shown constants. Version is 0 unless it is given, and only APP_ID_NODE_NAME passes one (1).
 */
public enum MetadataCacheRelationship {
	/**
	 * input: tierName, appId
	 * output: List<MetricName/IMetric>
	 */
	APPLICATION_ID_METRIC_NAME("R1"), 
	/**
	 * input: accountId
	 * output: List<IAppToMetric> 
	 */
	ACCOUNT_WIDE_METRIC_VS_APP_TO_METRIC("R2"), 
	/** 
	 * This is the parent to child relation. Child has its own metricId and I need the parent metricName. For example, in "CPU%:0", ROOT is in this list. 
	 * input: metricId 
	 * output: List<metricName>
	 */
	METRIC_CHILDREN("R3"), 
	/**
	 * This index is for children to parent relation. This is used for getting a metric and its ancestors. 
	 * input: appId, metricName
	 * output: metricId.
	 */
	METRIC_CHILDREN_REVERSE("R4"), 
	/**
	 * input: nodeId, tierId
	 * output: hostId 
	 */
	MACHINE_NODE("R5"),  //nodeId to HostId
	/**
	 * input: tierId, appId
	 * output: nodeIDList.
	 */
	APPLICATION_ID_TIER_ID("R6"), 
	/**
	 * input: nodeId, appId 
	 * output: nodeId. 
	 */
	TIER_ID_NODE_ID("R7"), 
	/**
	 * input: accountId, nodeId
	 * output: appId/tierId. 
	 */
	ACCOUNT_ID_APP_ID("R8"), 
	/**
	 * input: accountId, hostName 
	 * output: hostId.
	 */
	ACCOUNT_ID_MACHINE_NAME("R9"), 
	/**
	 * input: appId, appKey
	 * output: appId 
	 */
	APPLICATION_ID_MOBILE_APP_ID("R10"), 
	/**
	 * input: accountId, ua configuration name
	 * output: ua configuration object
	 */
	ACCOUNT_ID_UA_NAME("R11"),
	/**
	 * input: accountId, primary key(id)
	 * output: ua configuration object
	 */
	ACCOUNT_ID_UA_ID("R12"),
	/**
	 * input: accountId, groupId
	 * output: List<ua configuration object>
	 */
	ACCOUNT_ID_UA_GROUP_ID("R13"),
	/**
	 * input: accountId, primary key(id)
	 * output: ua rulebook object
	 */
	ACCOUNT_ID_UA_RULEBOOK_ID("R14"),
	/**
	 * input: accountId, name
	 * output: ua rulebook object
	 */
	ACCOUNT_ID_UA_RULEBOOK_NAME("R15"),
	/**
	 * application id and business transaction id
	 */
	APPLICATION_ID_BUSINESS_TRANSACTION_ID("R16"),

	/**
	 * Entity ID to add type
	 * Input: entityID
	 * output: add type
	 */
	ENTITY_ID_ADD_TYPE("R17"),
	/**
	 * account id and controller instance id index.
	 * Input: accountId and controller instance id
	 * output: controller instance object
	 */
	CONTROLLER_INSTANCE_ACCOUNT_ID("R18"),
	/**
	 * mobile app id and application id
	 */
	MOBILE_APP_ID_APPLICATION_ID("R19"),
	/**
	 * account ID and simulated machine IDs
	 */
	ACCOUNT_ID_SIM_MACHINE_ID("R20"),
	/**
	 * input: nodeName, appId 
	 * output: nodeId 
	 */
	APP_ID_NODE_NAME("R21", 1),

	/**
	 * input: hostName
	 * output: IMachineInstance
	 */
	ACCOUNT_ID_MACHINE_INSTANCE_ID("R22");

	private final String family;
	private final int version;
	/**
	 * Constants declared with a family alone get version 0.
	 */
	private MetadataCacheRelationship(String family) {
		this(family, 0);
	}
	
	private MetadataCacheRelationship(String family, int version) {
		this.family = family;
		this.version = version;
	}

	public String getFamily() {
		return family;
	}

	public int getVersion() {
		return version;
	}
}
