/*
 * Persists one backend call seen by an agent, together with how it was later resolved: to a
 * registered node, to a tier, back to unresolved, or to a federated backend. Identifier, meta and
 * visualization name-value pairs are stored as serialized strings. They are parsed on demand into
 * volatile caches, which setMetaInfo, setVisualizationProperties and setResolutionInfo clear so
 * that the next read reparses. The four resolve and mark methods end the same way: they set the
 * links, set the discovery marker, stamp modifiedOn and reset mergeMetricsCounter to
 * MAX_METRIC_RENAME_COUNTER. doFromDTO and doToDTO convert to and from the transfer object, and
 * doFromDTO looks the application up through the given EntityManager.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NodeResolutionInfo;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.util.NameValuePairConverter;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Entity object to store unresolved backend call information
 */
@Entity
@Table(name = "unresolved_backend_call_info")
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(includeFieldNames = true)
public class UnresolvedBackendCallInfoEntity extends AEntity<UnresolvedBackendCallInfo> implements INamedEntity {
    private static final long serialVersionUID = 1L;


    /**
     * The value mergeMetricsCounter is reset to by every resolve and mark method.
     * decrementMergeMetricsCounter lowers it by one per call, so after a reset twenty calls bring
     * it to 0. This class sets no lower bound on it.
     */
    public static final int MAX_METRIC_RENAME_COUNTER = 20;

    /**
     * UNRESOLVED_BACKEND_START_PATH begins with this exact text, so resolved and unresolved paths
     * share "Backends|Component:" and differ only in what follows it.
     */
    public static final String RESOLVED_BACKEND_PATH = "Backends|Component:";
    public static final String UNRESOLVED_BACKEND_START_PATH = "Backends|Component:{[UNRESOLVED][";
    public static final String UNRESOLVED_BACKEND_END_PATH = "]}";
    /**
     * RESOLVED_BACKEND_PREFIX is a leading part of UNRESOLVED_BACKEND_PREFIX, so a startsWith test
     * against the resolved prefix also matches unresolved paths. Code that must tell them apart
     * has to test the unresolved prefix first.
     */
    public static final String BACKEND_CATEGORY_PREFIX = BusinessTransactionMetrics.MONITOR_NAME + "|";
    public static final String RESOLVED_BACKEND_PREFIX = BACKEND_CATEGORY_PREFIX + RESOLVED_BACKEND_PATH;
    public static final String UNRESOLVED_BACKEND_PREFIX = BACKEND_CATEGORY_PREFIX + UNRESOLVED_BACKEND_START_PATH;

    /**
     * Shared by all instances. The resolve methods log cross-application and re-resolution cases
     * through it, and they guard fine-level messages with isLoggable so that the long strings are
     * built only when needed.
     */
    private static final Logger logger = Logger.getLogger("com.appdynamics.AGENT.BACKEND_CONFIGURATION");

	/**
	 * Ids come from one row of the table named sequence, keyed by this generator name. With
	 * allocationSize 1, each new entity reads and advances that row instead of reserving a block
	 * of ids.
	 */
	@TableGenerator(name = "unresolved_backend_call_info", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "unresolved_backend_call_info", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "unresolved_backend_call_info")
	private Long id;
	
	/**
	 * Exit transaction type of which instances were detected.
	 * Not null.
	 */
	@Column(name = "exit_point_type", nullable = false)
	@Enumerated(EnumType.STRING)
	private TransactionExitPointType exitPointType;
	
	/**
	 * Exit subtype of instances were detected.
	 * Not null.
	 */
	@Column(name = "exit_point_subtype", nullable = false)
	private String exitPointSubtype;
	
	/**
	 * Identifier properties of instances that were detected.
	 * Not null.
	 */
	@Column(name = "identifier_properties", nullable = false)
	private String identifierProperties;
	
	/**
	 * SHA1 of the lower-cased identifier properties string.
	 * Not null.
	 */
	@Column(name = "identifier_properties_sha1", nullable = false)
	private String sha1OfIdentifierProperties;
	
	/**
	 * Meta info, archeology of unresolved backend call.
	 * Nullable.
	 */
	@Column(name = "meta_info", nullable = true)
	private String metaInfo;
	
	/**
	 * Visualization properties.
	 */
	@Column(name = "visualization_properties", nullable = true)
	private String visualizationProperties;
	
	/**
	 * Display name of the entry.
	 * Nullable
	 */
	@Column(name = "display_name", nullable = true)
	private String displayName;
	
	/**
	 * When record was created.
	 * Not null.
	 */
	@Column(name = "created_on", nullable = false, updatable = false)
	private long createdOn;
	
	/**
	 * When the record was last modified.
	 * Not null.
	 */
	@Column(name = "modified_on", nullable = false, updatable = true)
	private long modifiedOn;
	
	/**
	 * Timestamp of the detected backend metrics.
	 */
	@Column(name = "detected_backend_metrics_timestamp", nullable = true)
	private Long detectedBackendMetricsTimestamp;
	
	/**
	 * Application of the component the backend is related to.
	 * Not null.
	 */
	@ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="application_id", nullable = false)
	private ApplicationEntity application;

	/**
	 * If the backend is identified down to the node this property will establish the relation.
	 */
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="application_component_node_id", nullable = true)
	private ApplicationComponentNodeEntity applicationComponentNode;

	/**
	 * If the backend is identified down to the component this property will establish the relation.
	 */
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="application_component_id", nullable = true)
	private ApplicationComponentEntity applicationComponent;


	/**
	 * Counting the number of times that we have tried to merge the metric(by replacing prefix)
	 *
	 * Whenever a UnresolvedBackendCallInfoEntity is resolved, unresolved or federated, the counter is reset to 20.
	 */
	@Column(name = "merge_metrics_counter", nullable = false)
	private int mergeMetricsCounter;

    /**
     * Holds one of DISCOVERED_STR, FEDERATED_DISCOVERY_STR or OVERFLOW_STR, or null when no mark
     * method has run. Each mark call overwrites the previous marker, so at most one of
     * isDiscovered, isFederatedDiscovery and isOverFlow is true.
     */
    @Column(nullable = true, updatable = true)
    private String discovered;

    public final static String DISCOVERED_STR = "DISCOVERED";
    public final static String FEDERATED_DISCOVERY_STR = "FEDERATED_DISCOVERY";


    public final static String OVERFLOW_STR = "OVERFLOW";

    /**
     * Parsed forms of the persisted fields, computed lazily when first required
     */
    private transient volatile NodeResolutionInfo _resolutionInfo = null;
    /**
     * Like the other two caches, this is transient, so it is neither persisted nor serialized. It
     * is volatile, so a value parsed by one thread is seen by others. Two threads may both parse
     * on a miss, and the later write wins.
     */
    private transient volatile NameValuePair[] _metaInformation = null;
    private transient volatile NameValuePair[] _visualProps = null;

    
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the display name, so the name is null until setDisplayName or doFromDTO supplies
     * one.
     */
    @Override
    public String getName() {
		return displayName;
	}

    public long getCreatedOn() {
        return createdOn;
    }

    private void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public long getModifiedOn() {
        return modifiedOn;
    }

    /**
     * Private for the same reason. modifiedOn changes only in doFromDTO and in the resolve and
     * mark methods, each of which reads ClockUtils.getCurrentTime.
     */
    private void setModifiedOn(long modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    /**
     * Builds a new Date from the stored milliseconds on each call, so changing the returned Date
     * does not touch the entity. Returns null when no timestamp is stored.
     */
    public Date getDetectedBackendMetricsTimestamp() {
        return detectedBackendMetricsTimestamp == null ? null : new Date(detectedBackendMetricsTimestamp);
    }

    public void decrementMergeMetricsCounter(){
        mergeMetricsCounter--;
    }

    public int getMergeMetricsCounter(){
        return mergeMetricsCounter;
    }

    /**
     * A tier link alone makes the call resolved. A node link counts only while that node reports
     * itself registered, so a call linked only to an unregistered node stays unresolved.
     */
    public boolean isResolved() {
        return applicationComponent != null || (applicationComponentNode != null && applicationComponentNode.isRegistered());
    }

    /**
     * Returns 0 instead of failing when getResolvedComponent finds no tier. For example, a call
     * linked only to an unregistered node yields 0.
     */
    public long getSafeComponentId() {
        ApplicationComponentEntity resolved = getResolvedComponent();
        if (resolved == null) {
            return 0L;
        }
        return resolved.getId();
    }

    /**
     * Same 0 fallback. Otherwise it returns the id of the application owning the resolved tier,
     * which, with cross-application correlation, can differ from this call's own application.
     */
    public long getSafeDestinationApplicationId() {
        ApplicationComponentEntity resolved = getResolvedComponent();
        if (resolved == null) {
            return 0L;
        }
        return resolved.getApplication().getId();
    }

    /**
     * Overwrites any earlier marker, including OVERFLOW_STR and FEDERATED_DISCOVERY_STR.
     */
    public void markDiscovered(){
        this.discovered = DISCOVERED_STR;
    }

    public boolean isDiscovered(){
        return discovered != null && discovered.equals(DISCOVERED_STR);
    }

    public String getDiscovered() { return discovered;   }

    public void markOverflow(){
        this.discovered = OVERFLOW_STR;
    }

    public boolean isOverFlow(){
        return discovered != null && discovered.equals(OVERFLOW_STR);
    }

    public void markFederatedDiscovery(){
        this.discovered = FEDERATED_DISCOVERY_STR;
    }

    public boolean isFederatedDiscovery(){
        return discovered != null && discovered.equals(FEDERATED_DISCOVERY_STR);
    }

    /**
     * Prefers the tier link and falls back to the node's tier only for a registered node, using
     * the same rule as isResolved.
     */
    public ApplicationComponentEntity getResolvedComponent(){
        if (applicationComponent != null) return applicationComponent;
        if ((applicationComponentNode != null) && applicationComponentNode.isRegistered()) return applicationComponentNode.getComponent();
        return null;
    }

    public ApplicationEntity getApplication(){
        return application;
    }

    /**
     * Resolves this backend call to the given node and marks it as discovered.
     *
     * @param newAppCompNode The new resolve node
     * @param isCrossAppCorrelationAvailable whether the node may belong to a different application
     * @throws com.fenvetra.ee.controller.api.exceptions.IllegalOperationException if the node is missing or unregistered,
     *         the call is already resolved to a tier, or the node belongs to a different account.
     */
    public void resolveToApplicationComponentNode(ApplicationComponentNodeEntity newAppCompNode, boolean isCrossAppCorrelationAvailable) throws IllegalOperationException {
    	 // All checks run before any field changes, so a thrown exception leaves the entity as it
    	 // was.
    	 if (newAppCompNode == null) {
             throw new IllegalOperationException("Application component node is not specified");
         }
    	 
         // oldComponent holds the tier of newAppCompNode. A null tier is treated as an
         // unregistered node and rejected.
         ApplicationComponentEntity oldComponent = newAppCompNode.getComponent();
         if (oldComponent == null) {
             throw new IllegalOperationException("Cannot resolve the backend call to unregistered node");
         }

         // Tier and node links are kept exclusive. This rejects a node when a tier is set, and
         // resolveToApplicationComponent rejects a tier when a node is set.
         if (applicationComponent != null) {
             throw new IllegalOperationException("Unresolved backend call id:" + getId()
                     + " already resolved to tier " + applicationComponent.getName() + ". Delete the backend call to register for the node");
         }

         // Compares the two application entities with equals. A different application either turns
         // the call into a no-op or, when correlation is allowed, still has to pass the account
         // check below.
         if (!oldComponent.getApplication().equals(getApplication())) {
             if(!isCrossAppCorrelationAvailable){
            	 if(logger.isLoggable(Level.FINE)) {
	                 logger.fine("Cross-app correlation disabled so will not resolve "
	                         + " unresolved backend call id:" + getId() + " [application id:" + getApplication().getId() + "] to node node id:"
	                         + newAppCompNode.getId() + " from different app [application id:" + oldComponent.getApplication().getId() + "]");
            	 }
                 // Returns without throwing and without touching any field, so the caller cannot
                 // tell from the outcome whether the call was resolved.
                 return;
             }
             logger.info("Resolving"
                     + " unresolved backend call id:" + getId() + " [application id:" + getApplication().getId() + "] "
                     + " to node node id:" + newAppCompNode.getId() + " from different app [application id:" + oldComponent.getApplication().getId() + "]");

             // Compares account ids with equals. Apps in accounts 5 and 7 throw, while two apps
             // both in account 5 pass.
             if (!oldComponent.getApplication().getAccount().getId().equals(application.getAccount().getId())){
                 throw new IllegalOperationException("Attempting to resolve backend " + getId() + " from app " + application.getId() +
                         " in account " + application.getAccount().getName() + " to node " + newAppCompNode.getId() + " in app " + oldComponent.getApplication().getId() + " in different account " + oldComponent.getApplication().getAccount().getName());
             }
         }

         // Re-resolving an already linked call is allowed whether or not the node changes. Nodes
         // are compared by name, not id, and a name change is only logged.
         if (this.applicationComponentNode != null) {
             if (!this.applicationComponentNode.getName().equals(newAppCompNode.getName())) {
                //if you're re-resolving to a different node. Log that as informational to trace these cases.
            	 logger.info("Unresolved backend call id: " + this.getId() + "was resolved to the following App/Tier/Node - " + this.getApplication().getName() + ":" + 
            			 (getResolvedComponent() == null ? null : getResolvedComponent().getName()) + ":" + this.applicationComponentNode.getName() + " and is now being resolved to the following App/Tier/Node - "
            			 + newAppCompNode.getComponent().getApplication().getName() + ":" + newAppCompNode.getComponent().getName() + ":" + newAppCompNode.getName());
             }
         }

         // Mark the entity as discovered
         this.markDiscovered();
        // Replaces any earlier node link. The tier link is known to be null here because of the
        // earlier check.
        applicationComponentNode = newAppCompNode;
        setModifiedOn(ClockUtils.getCurrentTime());

        // Reset to MAX_METRIC_RENAME_COUNTER, 20, so the count of merge attempts starts afresh for
        // the new resolution.
        mergeMetricsCounter = UnresolvedBackendCallInfoEntity.MAX_METRIC_RENAME_COUNTER;
    }


    /**
     * Resolves this backend call to the given application component and marks it as discovered.
     *
     * @param newComponent The new resolve component
     * @param isCrossAppCorrelationAvailable whether the component may belong to a different application
     * @throws com.fenvetra.ee.controller.api.exceptions.IllegalOperationException if the component is missing or
     *         the call is already resolved to a node.
     */
    public void resolveToApplicationComponent(ApplicationComponentEntity newComponent, boolean isCrossAppCorrelationAvailable) throws IllegalOperationException {
        if(newComponent == null){
            throw new IllegalOperationException("Application component node is not specified");
        }

        // The reverse of the exclusivity check in resolveToApplicationComponentNode: a call
        // already linked to a node cannot take a tier.
        if(applicationComponentNode != null){
            throw new IllegalOperationException("Unresolved backend call id:" + getId()
                    + " already resolved to node " + applicationComponentNode.getName() + ". Move the node to the tier " + newComponent.getName());
        }

        // Unlike the node variant, no account comparison is made here when the applications differ
        // and correlation is allowed.
        if(!newComponent.getApplication().equals(getApplication())){
            if(!isCrossAppCorrelationAvailable){
            	if(logger.isLoggable(Level.FINE)) {
	                logger.fine("Cross-app correlation disabled. Backend call id:" + getId() + " belongs to application "
	                        + getApplication().getName() + "] being resolved to application component id:" + newComponent.getName() + " belonging to application " + newComponent.getApplication().getName());
            	}
                // Silent return that leaves every field as it was, the same as in the node
                // variant.
                return;
            }
            logger.info("Unresolved backend call id:" + getId() + " belongs to application "
                    + getApplication().getName() + "] being resolved to application component id:" + newComponent.getName() + " belonging to application " + newComponent.getApplication().getName());
        }

        // Tiers are compared by name, and a changed name is only logged. Re-resolving to the same
        // tier just refreshes the marker, timestamp and counter.
        if (this.applicationComponent != null) {
            if (!this.applicationComponent.getName().equals(newComponent.getName())) {
               //if you're re-resolving to a different tier. Log that as informational to trace these cases.
           	 	logger.info("Unresolved backend call id: " + this.getId() + " was resolved to the following App/Tier - " 
           	 			+ this.getApplication().getName() + ":" + this.applicationComponent.getName()
           	 			+ " and is now being resolved to App/Tier - " + newComponent.getApplication().getName() + ":" + newComponent.getName());
            }
        }
        
        this.applicationComponent = newComponent;
        // Mark the entity as discovered
        this.markDiscovered();
        setModifiedOn(ClockUtils.getCurrentTime());
        mergeMetricsCounter = UnresolvedBackendCallInfoEntity.MAX_METRIC_RENAME_COUNTER;
    }

    /**
     * Drops both links without validation, so isResolved becomes false. The marker is still set to
     * DISCOVERED_STR, which tells a call deliberately set unresolved apart from one never marked,
     * whose marker is null.
     */
    public void markAsUnresolvedBackend() throws IllegalOperationException {
        this.applicationComponentNode = null;
        this.applicationComponent = null;

        // Mark the entity as discovered
        this.markDiscovered();
        setModifiedOn(ClockUtils.getCurrentTime());
        mergeMetricsCounter = UnresolvedBackendCallInfoEntity.MAX_METRIC_RENAME_COUNTER;
    }

    /**
     * Clears both links like markAsUnresolvedBackend but sets FEDERATED_DISCOVERY_STR, so
     * isDiscovered turns false and isFederatedDiscovery turns true.
     */
    public void markAsResolvedToFederatedBackend() throws IllegalOperationException {
        this.applicationComponentNode = null;
        this.applicationComponent = null;

        // Federated discovery
        this.markFederatedDiscovery();
        setModifiedOn(ClockUtils.getCurrentTime());
        mergeMetricsCounter = UnresolvedBackendCallInfoEntity.MAX_METRIC_RENAME_COUNTER;
    }

    @Override
    protected void doFromDTO(UnresolvedBackendCallInfo dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {

		// Runs first, so missing resolution info, exit point type, subtype or identifier
		// properties fails with IllegalArgumentException before the application lookup.
		setResolutionInfo(dto.getResolutionInfo());
		// An id unknown to the EntityManager throws IllegalArgumentException, which keeps the
		// non-null application column filled.
		setApplication(dto.getApplicationId(), entityManager);
		
		setMetaInfo(dto.getMetaInfo());
		setVisualizationProperties(dto.getVisualizationProperties());
        setDisplayName(dto.getDisplayName());
		
		// Both timestamps come from one clock read, so a new record has createdOn equal to
		// modifiedOn. The tier, node, discovered marker and merge counter are not set here, so a
		// fresh instance keeps the int default 0 for the counter.
		long now = ClockUtils.getCurrentTime();
		setCreatedOn(now);
		setModifiedOn(now);
	}

	@Override
	protected UnresolvedBackendCallInfo doToDTO() {
		UnresolvedBackendCallInfo dto = new UnresolvedBackendCallInfo();
		dto.setId(getId());
		// application must be loaded here because its id is always copied. The component and node
		// ids are set only when those links exist and are otherwise left unset on the DTO.
		dto.setApplicationId(application.getId());
		if (applicationComponent != null) {
            dto.setApplicationComponentId(applicationComponent.getId());
        }
        if (applicationComponentNode != null) {
            dto.setApplicationComponentNodeId(applicationComponentNode.getId());
        }

        // Going through the getters fills the parse caches as a side effect. modifiedOn and the
        // detected-metrics timestamp are not copied to the DTO.
        dto.setResolutionInfo(getResolutionInfo());
		dto.setMetaInfo(getMetaInfo());
		dto.setVisualizationProperties(getVisualizationProperties());
        dto.setDisplayName(getDisplayName());
        dto.setDiscovered(discovered);
        dto.setCreatedOn(getCreatedOn());

        return dto;
	}

	/**
	 * The three fields are replaced first, then the cached NodeResolutionInfo is cleared so that
	 * getResolutionInfo rebuilds it from the new values.
	 */
	private void setResolutionInfo(NodeResolutionInfo resolutionInfo) {
	    if (resolutionInfo == null) {
	        throw new IllegalArgumentException("Resolution info is not specified");
        }
		setExitPointType(resolutionInfo.getExitPointType());
		setExitPointSubtype(resolutionInfo.getExitPointSubtype());
		setIdentifierProperties(resolutionInfo.getProperties());
		_resolutionInfo = null;
	}

    /**
     * Rejects an empty array as well as null, so new NameValuePair[0] throws.
     */
    private void setIdentifierProperties(NameValuePair[] identifierProperties) {
        if (identifierProperties == null || identifierProperties.length == 0) {
            throw new IllegalArgumentException("Identifier properties are not specified");
		}
		this.identifierProperties = getIdentifierPropertiesAsString(identifierProperties);
		// The hash is taken from the sorted serialization, so the same pairs given in a different
		// order produce the same stored string and the same hash.
		this.sha1OfIdentifierProperties = computeSha1ForStringLowerCase(this.identifierProperties);
	}

    /**
     * Sorts the identifier properties by name (in place) and serializes them to the string representation.
     *
     * @param identifierProperties Non null identifier properties
     * @return String serialization of the properties.
     */
    public static String getIdentifierPropertiesAsString(NameValuePair[] identifierProperties) {

        // The TreeMap orders keys by String natural order, which is case-sensitive: "B" sorts
        // before "a". Because it is keyed by name, a repeated name keeps only the last pair put.
        TreeMap<String,NameValuePair> sorted = new TreeMap<String, NameValuePair>();

        for(NameValuePair pair :  identifierProperties){
            sorted.put(pair.getName(), pair);
        }

        int idx = 0;
        for(Map.Entry<String, NameValuePair> pairEntry :  sorted.entrySet()){
            // Writes back into the caller's array, so the argument itself is reordered. For
            // example, names c, a, b become a, b, c before serialization.
            identifierProperties[idx++] = pairEntry.getValue();
        }

        return NameValuePairConverter.DEFAULT_CONVERTER.convertToStringFormat(identifierProperties);
    }

    public String getSha1OfIdentifierProperties() {
        return sha1OfIdentifierProperties;
    }

    public void setSha1OfIdentifierProperties(String sha1OfIdentifierProperties) {
        this.sha1OfIdentifierProperties = sha1OfIdentifierProperties;
    }

    public void setMetaInfo(NameValuePair[] metaInfo) {
		this.metaInfo = NameValuePairConverter.DEFAULT_CONVERTER.convertToStringFormat(metaInfo);
		// Clearing the cache after storing the string makes the next getMetaInfo parse the new
		// value.
		_metaInformation = null;
	}

    public void setVisualizationProperties(NameValuePair[] visualizationProperties) {
        this.visualizationProperties = NameValuePairConverter.DEFAULT_CONVERTER.convertToStringFormat(visualizationProperties);
        // Same cache reset as setMetaInfo, so getVisualizationProperties reparses after a change.
        _visualProps = null;
    }
	
	private void setApplication(long applicationId, EntityManager entityManager) {
		// entityManager.find returns null for a missing id, which the next check turns into an
		// IllegalArgumentException.
		ApplicationEntity applicationEntity = entityManager.find(ApplicationEntity.class, applicationId);
		if (applicationEntity == null) {
            throw new IllegalArgumentException("Application is not specified");
		}
        this.application = applicationEntity;
	}

    private void setExitPointType(TransactionExitPointType exitPointType) {
        if (exitPointType == null) {
            throw new IllegalArgumentException("Exit point type is not specified");
        }
        this.exitPointType = exitPointType;
    }

    public void setExitPointSubtype(String exitPointSubtype) {
        if (exitPointSubtype == null) {
			throw new IllegalArgumentException("Exit point subtype is not specified");
        }
        this.exitPointSubtype = exitPointSubtype;
    }

    private NameValuePair[] getIdentifierProperties() {
		// Parses on every call without caching. Its only caller here is getResolutionInfo, which
		// caches the NodeResolutionInfo it builds.
		return NameValuePairFieldUtil.parseAndInternNameValuePairs(identifierProperties);
	}

    public NodeResolutionInfo getResolutionInfo(){
        // Builds the object lazily from the three persisted fields and rebuilds it after
        // setResolutionInfo clears the cache.
        if(_resolutionInfo == null){
            _resolutionInfo = new NodeResolutionInfo(exitPointType, exitPointSubtype, getIdentifierProperties());
        }
        return _resolutionInfo;
    }

    public NameValuePair[] getMetaInfo() {
		if(_metaInformation == null){
			_metaInformation = NameValuePairFieldUtil.parseAndInternNameValuePairs(metaInfo);
		}
        // Returns the cached array itself, so every caller receives the same instance until
        // setMetaInfo clears it.
        return _metaInformation;
    }

    private NameValuePair[] getVisualizationProperties() {
        if(_visualProps == null){
            _visualProps = NameValuePairFieldUtil.parseAndInternNameValuePairs(visualizationProperties);
        }
        // Returns the shared cached array, which is rebuilt only after setVisualizationProperties
        // clears it.
        return _visualProps;
    }
}
