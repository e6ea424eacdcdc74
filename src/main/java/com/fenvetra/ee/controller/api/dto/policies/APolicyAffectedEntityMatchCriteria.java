package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fenvetra.ee.controller.api.constants.ComponentMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;
import com.fenvetra.ee.controller.api.dto.customdashboard.EntityUniqueIdentifier;

/**
 * Models an affected entity definition rule for a policy ('scope').
 *
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "aemcType")
@JsonSubTypes({
        // Each name here must equal an APolicyAffectedEntityMatchCriteriaType constant. The
        // existing aemcType property picks the subclass when JSON is read, so each subclass has to
        // set its aemcType to its own name.
        @JsonSubTypes.Type(value = BTAffectedEntityMatchCriteria.class, name = "BT_AFFECTED_EMC"),
        @JsonSubTypes.Type(value = BackendAffectedEntityMatchCriteria.class, name = "BACKEND_AFFECTED_EMC"),
        @JsonSubTypes.Type(value = ApplicationDiagnosticDataMatchCriteria.class, name = "EUM_AFFECTED_EMC"),
        @JsonSubTypes.Type(value = ErrorsAffectedEntityMatchCriteria.class, name = "ERRORS_AFFECTED_EMC"),
        @JsonSubTypes.Type(value = InfrastructureAffectedEntityMatchCriteria.class, name = "INFRASTRUCTURE_AFFECTED_EMC"),
        @JsonSubTypes.Type(value = OverallAffectedEntityMatchCriteria.class, name = "OVERALL_AFFECTED_EMC"),
        @JsonSubTypes.Type(value = JMXAffectedEntityMatchCriteria.class, name = "JMX_AFFECTED_EMC"),
        @JsonSubTypes.Type(value = DBServerAffectedEntityMatchCriteria.class, name = "DB_SERVER_AFFECTED_EMC"),
        @JsonSubTypes.Type(value = OtherAffectedEntityMatchCriteria.class, name = "OTHER_AFFECTED_EMC"),
        @JsonSubTypes.Type(value = SimAffectedEntityMatchCriteria.class, name = "SIM_AFFECTED_EMC"),
        @JsonSubTypes.Type(value = MobileApplicationEntityMatchCriteria.class, name = "MA_AFFECTED_EMC"),
        @JsonSubTypes.Type(value = InfoPointAffectedEntityMatchCriteria.class, name = "INFOPOINT_AFFECTED_EMC")
}) 
public abstract class APolicyAffectedEntityMatchCriteria extends APersistentObject {
	private static final long serialVersionUID = 1L;

	/*
	 * This is used by a Policy object to generate a unique key for a match criteria. This is used to generate 
	 * cacheKeys of entities that are impacted by a particular policy. This means this key should ensure that 
	 * if two entities match an application expression, then they they should have a common cache key.
	 */
	
	@IgnoreProtoGen
	protected static final String CACHE_KEY_OBEJECT_DELIMITER = "-";
	
	// Changing any delimiter or prefix changes every cache key built from it. Entities that used
	// to share a key must still share one after such a change.
	@IgnoreProtoGen
	protected static final String CACHE_KEY_FIELD_DELIMITER = ",";
	
	@IgnoreProtoGen
	protected static final String CACHE_KEY_NAME_VALUE_DELIMITER = ":";
	
	// The section prefixes keep equal numbers in different sections apart, so tier ids 1,2 and
	// node ids 1,2 do not yield the same key text.
	@IgnoreProtoGen
	protected static final String CACHE_KEY_TIER_IDS_OBJECT_PREFIX = "tierIds:";
	
	@IgnoreProtoGen
	protected static final String CACHE_KEY_NODE_IDS_OBJECT_PREFIX = "nodeIds:";
	
	@IgnoreProtoGen
	protected static final String CACHE_KEY_NODE_TYPES_OBJECT_PREFIX = "nodeTypes:";
	
	@IgnoreProtoGen
	protected static final String CACHE_KEY_AGENT_TYPES_OBJECT_PREFIX = "agentTypes:"; 
	
	@IgnoreProtoGen
	protected static final String CACHE_KEY_METRIC_PATH_PREFIX_OBJECT_PREFIX = "mpp:";
	
	@IgnoreProtoGen
	protected static final String CACHE_KEY_AFFECTED_ENTITY_OBJECT_PREFIX = "ae:";
	
	@IgnoreProtoGen
	protected static final String CACHE_KEY_STRING_MATCH_PREFIX = "sm:";
	
	/**
	 *  The type of affected entity.
	 */
	private APolicyAffectedEntityMatchCriteriaType aemcType;
	
	/**
	 * IDs of entities that are part of an affected entity definition.
	 */
	private long[] componentIds;
	
	// This field is not written to JSON. After a read it is rebuilt only through setComponentIds,
	// which Jackson calls for the componentIds property.
	@JsonIgnore
	private ComponentMatchCriteria componentMatchCriteria;
	
	/**
	 * The entities that used to be in this affected entities definition (uses for auditing).
	 */
	private EntityUniqueIdentifier[] missingEntities;

	/**
	 * Returns the affected entity definition type.
	 * 
	 * @return the affected entity definition type
	 */
	public APolicyAffectedEntityMatchCriteriaType getAemcType() {
		return aemcType;
	}

	/**
	 * Set the affected entity definition type.
	 * 
	 * @param aemcType
	 */
	public void setAemcType(APolicyAffectedEntityMatchCriteriaType aemcType) {
		this.aemcType = aemcType;
	}

	/**
	 * Returns entities that were in this affected entity definition, but don't exist anymore.
	 * <p>
	 * This is used for auditing purposes only. Just like there are logical deletes for deleting objects and audit data
	 * is preserved for those deletes, this provides a way to not disable policies when entities in an affected entity
	 * definition are not available anymore but to be able to track the old entities as well.
	 * 
	 * @return <code>null</code> if no such entities
	 */
	public EntityUniqueIdentifier[] getMissingEntities() {
		return missingEntities;
	}

	/**
	 * Set entities that were in this affected entity definition, but don't exist anymore.
	 * 
	 * @param missingEntities
	 */
	public void setMissingEntities(EntityUniqueIdentifier[] missingEntities) {
		this.missingEntities = missingEntities;
	}

	public long[] getComponentIds() {
		return componentIds;
	}

	// A null or zero-length array updates componentIds but leaves any existing
	// componentMatchCriteria untouched, so that criteria keeps its earlier ids.
	public void setComponentIds(long[] componentIds) {
		this.componentIds = componentIds;
		// keep the component match criteria in sync with the given ids
		if(componentIds != null && componentIds.length > 0) {
			// The criteria is created on first use and reused after that, so settings already held
			// on it are kept and only its ids are replaced.
			if(this.componentMatchCriteria == null) {
				componentMatchCriteria = new ComponentMatchCriteria();
				componentMatchCriteria.setType(ComponentMatchCriteriaType.SPECIFIC);
			}
			this.componentMatchCriteria.setComponentIds(componentIds);
		}
	}
	
	
	public ComponentMatchCriteria getComponentMatchCriteria() {
		return componentMatchCriteria;
	}

	// This does not update componentIds, so after this call the two fields can disagree.
	public void setComponentMatchCriteria(
			ComponentMatchCriteria componentMatchCriteria) {
		this.componentMatchCriteria = componentMatchCriteria;
	}

	/*
	 * This is used as a unique key used to identify applications touched by a policy
	 */
	@JsonIgnore
	public abstract String getCacheKey();
	
	// Returns an empty string when there is no component criteria. A subclass that appends a
	// delimiter before this suffix then ends its key with that delimiter.
	@JsonIgnore
	protected String getCacheKeySuffix() {
		StringBuilder builder = new StringBuilder();
		
		if(componentMatchCriteria != null) {
			builder.append(componentMatchCriteria.getCacheKey());
		}
		
		return builder.toString();
	}
}
