/*
 * Persists an application component as a JPA entity and converts it to and from the
 * ApplicationComponent DTO and a Tier protobuf message. doFromDTO fills the fields from a DTO,
 * resolving the component type and the two scaling workflows through the given EntityManager and
 * stamping btTimestampMillis with the current clock, while doToDTOInternal builds the DTO back for
 * both the full and summary views. The visualization coordinates are kept as a small XML string,
 * written by setVisualization and parsed again on every getVisualization call. Node lookups run a
 * JPQL query on the thread-bound entity manager instead of walking a mapped association.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.entity.ThreadLocalEntityManager;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentVisualization;
import com.fenvetra.ee.controller.api.dto.LogCollector;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.util.ProductTypeMapper;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.xml.XMLParseUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Query;
import javax.persistence.Table;

import org.hibernate.annotations.OptimisticLock;

@Entity
@EntityListeners({MetadataChangeListenerProxy.class})
@Table(name = "application_component")
@MappedEntityType(EntityType.APPLICATION_COMPONENT)
public class ApplicationComponentEntity extends AAppConfigEntity<ApplicationComponent> {

    private static final long serialVersionUID = 1L;

    // Selects the non-historical nodes of one component; :componentId is bound to this entity's id
    // in getApplicationComponentNodes.
    private static final String FIND_ALL_APP_COMPONENT_NODES = "select e from ApplicationComponentNodeEntity e " +
            "where e.applicationComponent.id = :componentId " +
            "and e.historical = false";

    // Same filter as above, but left-join-fetches nodeType, machine, applicationComponent and
    // appAgent so callers can read those lazy associations without further loads; left joins keep
    // nodes whose associations are null.
    private static final String FIND_ALL_APP_COMPONENT_NODES_PREFETCH_LAZY_ASSOCIATIONS =
            "select e from ApplicationComponentNodeEntity e " +
            "left join fetch e.nodeType " +
            "left join fetch e.machine " +
            "left join fetch e.applicationComponent " +
            "left join fetch e.appAgent " +
            "where e.applicationComponent.id = :componentId " +
            "and e.historical = false";

    // Enforced by setName: a 101-character name is rejected, a 100-character name is accepted.
    public static final int MAX_COMPONENT_NAME_LENGTH = 100;
    
    @Id
    private Long id;

    private String description;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "component_type_id", nullable = false)
    @ExcludeFromBatchPersist
    private ComponentTypeEntity componentType;

    // Owned by the component through cascade ALL and orphanRemoval; each collector's
    // applicationComponent must point back here, which setLogCollectors ensures.
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "applicationComponent")
    private Collection<LogCollectorEntity> logCollectors = new ArrayList<>();

    @Column(name = "is_scaling_enabled", nullable = false)
    private boolean dynamicScalingEnabled;

    @JoinColumn(name = "scaleup_workflow_id", nullable = true)
    @OneToOne(fetch = FetchType.LAZY)
    private WorkflowEntity scaleUpWorkflow;

    @JoinColumn(name = "scaledown_workflow_id", nullable = true)
    @OneToOne(fetch = FetchType.LAZY)
    private WorkflowEntity scaleDownWorkflow;

    // Holds the coordinates as XML, e.g. <visualization>\t<x-coordinate
    // value="10"/>\t<y-coordinate value="20"/></visualization>; null means no visualization is
    // stored.
    private String visualization;

    // Excluded from optimistic locking, so changing only this timestamp does not bump the entity's
    // version.
    @Column(name = "match_point_config_change_timestamp", nullable = false)
    @OptimisticLock(excluded = true)
    private long matchPointConfigChangeTimestamp;

    // Null means no limit; toProto sends Integer.MAX_VALUE in that case.
    @Column(name = "discovered_bt_limit", nullable = true)
    private Integer discoveredBTLimit;

    @Column(name = "bt_timestamp_ms", nullable = false)
    private long btTimestampMillis;

    @Column(name = "faas_type", nullable = true)
    private String faasType;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ComponentTypeEntity getComponentType() {
        return componentType;
    }

    public void setComponentType(ComponentTypeEntity componentType) {
    	// Rejects null, so doFromDTO fails with IllegalArgumentException when the DTO carries no
    	// component type or its id matches no row.
    	if(componentType == null){
    		throw new IllegalArgumentException("component type is not specified");
    	}
        this.componentType = componentType;
    }

    public Collection<LogCollectorEntity> getLogCollectors() {
        return logCollectors;
    }

    public void setLogCollectors(Collection<LogCollectorEntity> logCollectors) {
        // Validation runs before any collector is touched, so a duplicate name leaves both the
        // collectors and this entity unchanged; the back-reference set below is the owning side of
        // the mappedBy relation.
        verifyLogCollectorNameUnique(logCollectors);
        for (LogCollectorEntity logCollector : logCollectors) {
            logCollector.setApplicationComponent(this);
        }
        this.logCollectors = logCollectors;
    }

    private void verifyLogCollectorNameUnique(Collection<LogCollectorEntity> logCollectors) {
        Set<String> uniqueChecker = new HashSet<String>();
        for (LogCollectorEntity logCollector : logCollectors) {
            // Null names are skipped, so several unnamed collectors are allowed; Set.add returns
            // false on a repeated name, e.g. names a, b, a fail at the third element.
            if (logCollector.getName() != null && !uniqueChecker.add(logCollector.getName())) {
                throw new IllegalArgumentException("The log collector name " + logCollector.getName() + " is not unique across " +
                        "all log collectors in the application component " + this.getName());
            }
        }
    }

    public Collection<ApplicationComponentNodeEntity> getApplicationComponentNodes(boolean prefetchLazyAssociations) {

        String queryString;
        if(prefetchLazyAssociations) {
            queryString = FIND_ALL_APP_COMPONENT_NODES_PREFETCH_LAZY_ASSOCIATIONS;
        } else {
            queryString = FIND_ALL_APP_COMPONENT_NODES;
        }

        // Needs an open persistence context on the current thread and a persisted id; because of
        // the cacheable hint the result may come from the query cache.
        Query query = ThreadLocalEntityManager.getEntityManager().createQuery(queryString);
        query.setParameter("componentId", this.getId());
        query.setHint("org.hibernate.cacheable", true);
        return (Collection<ApplicationComponentNodeEntity>) query.getResultList();
    }
    
    public void updateMatchPointConfigChangeTimestamp(){
    	// Uses the same clock source that doFromDTO uses for btTimestampMillis.
    	matchPointConfigChangeTimestamp = ClockUtils.getCurrentTime();
    }
    
    public long getMatchPointConfigChangeTimestamp(){
    	return matchPointConfigChangeTimestamp;
    }
    
    public void setMatchPointConfigChangeTimestamp(long timestamp){
    	this.matchPointConfigChangeTimestamp = timestamp;
    }

	@Override
	public void setName(String name) throws RuntimeException {
		
		// Null passes through to the superclass unchecked; only over-long names are refused here.
		if(name != null && name.length() > MAX_COMPONENT_NAME_LENGTH){
			throw new RuntimeException(" Component name " + name + " cannot be longer than "                       
                     + MAX_COMPONENT_NAME_LENGTH  + " characters");
		}
		super.setName(name);
	}

	@Override
    protected void doFromDTO(ApplicationComponent dto, EntityManager entityManager, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // Base fields are populated first; the workflow lookups below compare against
        // getApplication(), so the application must be available by then.
        super.doFromDTO(dto,entityManager, appOrComponentEntityForBatchInsert);
        this.setDescription(dto.getDescription());


        ComponentTypeEntity componentType = null;
        if(dto.getComponentType() != null){
        	// Only the DTO type's id is used; the managed entity is re-read so the association
        	// points to a persisted row.
        	componentType = entityManager.find(ComponentTypeEntity.class, dto.getComponentType().getId());
        }
        this.setComponentType(componentType);

        // Replaces the whole collection with entities converted from the DTO, after the name
        // uniqueness check in setLogCollectors.
        this.setLogCollectors(AEntity.fromDTOs(dto.getLogCollectors(), LogCollectorEntity.class, entityManager));

        this.setDynamicScalingEnabled(dto.isDynamicScalingEnabled());
        // A workflow id of 0 yields no workflow; any other id must name a workflow of this
        // component's application whose activities all have default parameters.
        this.setScaleUpWorkflow(dto.getScaleUpWorkflowId(), entityManager);
        this.setScaleDownWorkflow(dto.getScaleDownWorkflowId(), entityManager);

        // A null visualization in the DTO leaves the stored XML as it was, because
        // setVisualization ignores null.
        this.setVisualization(dto.getVisualization());

        // When the DTO does not flag the limit as set, the stored limit is kept rather than
        // overwritten.
        if(dto.isDiscoveredBTLimitSet()) {
            this.setDiscoveredBTLimit(dto.getDiscoveredBTLimit());
        }

        // Every DTO import moves btTimestampMillis to now, whether or not any field changed.
        this.setBtTimestampMillis(ClockUtils.getCurrentTime());
        this.setFaasType(dto.getFaasType());
    }

    private WorkflowEntity getWorkflow(long workflowId, EntityManager entityManager) {
        // 0 means no workflow
        if (workflowId == 0) {
            return null;
        }
        WorkflowEntity workflow = entityManager.find(WorkflowEntity.class, workflowId);
        // Rejects both unknown ids and workflows owned by another application, e.g. a workflow of
        // application 2 fails for a component of application 3.
        if (workflow == null || !workflow.getApplication().getId().equals(getApplication().getId())) {
            throw new IllegalArgumentException("Workflow [id:" + workflowId + "] is not present in the application " + this.getApplication().getName());
        }
        return workflow;
    }

    private void setScaleUpWorkflow(long scaleUpWorkflowId, EntityManager entityManager) {
        this.scaleUpWorkflow = getWorkflow(scaleUpWorkflowId, entityManager);
        if (scaleUpWorkflow == null) {
            return;
        }

        // The field is assigned before this check runs, so the exception leaves it set to the
        // workflow just looked up.
        for (ActivityEntity activity : scaleUpWorkflow.getActivities()) {
            if (!activity.isDefaultParametersSet()) {
                throw new IllegalArgumentException("Scale up workflow [" + scaleUpWorkflow.getName() + "] does not have "
                        + "default parameters set for activity [" + activity.getName() + "]");
            }
        }
    }

    private void setScaleDownWorkflow(long scaleDownWorkflowId, EntityManager entityManager) {
        this.scaleDownWorkflow = getWorkflow(scaleDownWorkflowId, entityManager);
        if (scaleDownWorkflow == null) {
            return;
        }
        // Same activity check as for scale-up, with the message naming the scale-down workflow.
        for (ActivityEntity activity : scaleDownWorkflow.getActivities()) {
            if (!activity.isDefaultParametersSet()) {
                throw new IllegalArgumentException("Scale down workflow [" + scaleDownWorkflow.getName() + "] does not have "
                        + "default parameters set for activity [" + activity.getName() + "]");
            }
        }
    }

    @Override
    protected ApplicationComponent doToDTO() {
       return doToDTOInternal();
    }

    @Override
    protected ApplicationComponent doToSummaryDTO() {
        // Summary and full DTOs are identical; both include the log collectors and the
        // visualization.
        return doToDTOInternal();
    }

    private ApplicationComponent doToDTOInternal() {
        ApplicationComponent component = new ApplicationComponent();
        populate(component);
        component.setDescription(this.description);
        // Dereferences the component type without a null check; setComponentType keeps it non-null
        // for values set through it.
        component.setComponentType(this.getComponentType().toDTO());
        component.setLogCollectors(AEntity.toDTOs(this.getLogCollectors(), LogCollector.class));
        component.setVisualization(this.getVisualization());
        component.setDynamicScalingEnabled(this.dynamicScalingEnabled);
        // Workflow ids are copied only when a workflow is set, leaving the DTO's own default
        // otherwise.
        if (scaleUpWorkflow != null) {
            component.setScaleUpWorkflowId(scaleUpWorkflow.getId());
        }
        if (scaleDownWorkflow != null) {
            component.setScaleDownWorkflowId(scaleDownWorkflow.getId());
        }

        component.setBtTimestampMillis(this.getBtTimestampMillis());

        // discoveredBTLimit == null means no limit
        component.setDiscoveredBTLimitSet(false);
        // The set flag stays false for a null limit, so feeding this DTO back through doFromDTO
        // keeps whatever limit is stored.
        if(this.getDiscoveredBTLimit() != null) {
            component.setDiscoveredBTLimitSet(true);
            component.setDiscoveredBTLimit(this.getDiscoveredBTLimit());
        }
        component.setFaasType(this.getFaasType());

        return component;
    }

    public boolean isDynamicScalingEnabled() {
        return dynamicScalingEnabled;
    }

    public void setDynamicScalingEnabled(boolean dynamicScalingEnabled) {
        this.dynamicScalingEnabled = dynamicScalingEnabled;
    }

    public WorkflowEntity getScaleUpWorkflow() {
        return scaleUpWorkflow;
    }

    // The only way to remove a stored visualization, since setVisualization ignores null.
    public void clearVisualization() {
        this.visualization = null;
    }

    public void setVisualization(ApplicationComponentVisualization visualizationObj) {
        if(visualizationObj != null) {
            // Coordinates become the value attributes of two direct children, the layout
            // getVisualization reads back by element name, so the tab text between elements does
            // not affect parsing.
            StringBuilder xml = new StringBuilder("<visualization>");
            xml.append("\t<x-coordinate value=\"" + visualizationObj.getCoordinateX() + "\"/>");
            xml.append("\t<y-coordinate value=\"" + visualizationObj.getCoordinateY() + "\"/>");
            xml.append("</visualization>");
            this.visualization = xml.toString();
        }
    }

    public ApplicationComponentVisualization getVisualization() {
        // Parses the stored string on every call; no parsed object is kept.
        if(this.visualization == null) {
            return null;
        } else {
            try {
                ApplicationComponentVisualization visualizationObj = new ApplicationComponentVisualization();
                Document doc = XMLParseUtility.getXmlDocumentFromString(this.visualization);
                Element xCoordinate = XMLParseUtility.getFirstDirectChildUnderWithName(doc.getDocumentElement(), "x-coordinate");
                // A missing element leaves that coordinate at the object's default; a value that
                // is not an integer throws NumberFormatException, which the catch below logs with
                // the raw XML and rethrows.
                if(xCoordinate != null) {
                    Map<String, String> attrs = XMLParseUtility.getAttributeMapForElement(xCoordinate);
                    visualizationObj.setCoordinateX(Integer.parseInt(attrs.get("value")));
                }
                Element yCoordinate = XMLParseUtility.getFirstDirectChildUnderWithName(doc.getDocumentElement(), "y-coordinate");
                if(yCoordinate != null) {
                    Map<String, String> attrs = XMLParseUtility.getAttributeMapForElement(yCoordinate);
                    visualizationObj.setCoordinateY(Integer.parseInt(attrs.get("value")));
                }
                return visualizationObj;
            } catch (Throwable t) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "Error parsing visualization XML:\n" + this.visualization, t);
                throw new RuntimeException("Error parsing visualization XML: " + this.visualization);
            }
        }
    }

    public Integer getDiscoveredBTLimit() {
        return discoveredBTLimit;
    }

    public void setDiscoveredBTLimit(Integer discoveredBTLimit) {
        this.discoveredBTLimit = discoveredBTLimit;
    }

    public long getBtTimestampMillis() {
        return btTimestampMillis;
    }

    public void setBtTimestampMillis(long btTimestampMillis) {
        this.btTimestampMillis = btTimestampMillis;
    }

    public String getFaasType() {
        return faasType;
    }

    public void setFaasType(String faasType) {
        this.faasType = faasType;
    }

    // Id, name and application must be present: the Long id is unboxed and protobuf builder
    // setters reject null.
    public TierProto.Tier toProto() {
        TierProto.Tier.Builder builder = TierProto.Tier.newBuilder()
                .setId(this.getId())
                .setName(this.getName())
                .setBtTimestampMillis(this.getBtTimestampMillis())
                .setAppId(this.getApplication().getId());
        final ComponentTypeEntity componentTypeEntity = this.getComponentType();
        if (componentTypeEntity != null) {
            builder.setComponentType(componentTypeEntity.getName());
            // The agent type is sent as its enum ordinal, so reordering that enum changes the
            // value in the message.
            if (componentTypeEntity.getAgentType() != null) {
                builder.setAgentType(componentTypeEntity.getAgentType().ordinal());
            }
            // The mapper is called even when the agent type is null; only a present result is set
            // on the builder.
            java.util.Optional<String> productType = ProductTypeMapper.getProductType(componentTypeEntity.getAgentType(), componentTypeEntity.getProductType());
            productType.ifPresent(type -> builder.setProductType(type));
        }
        if (this.getFaasType() != null) {
            builder.setFaasType(this.getFaasType());
        }
        // A null limit becomes Integer.MAX_VALUE, i.e. 2147483647, in the message.
        builder.setDiscoveredBTLimit(this.discoveredBTLimit != null ? this.discoveredBTLimit : Integer.MAX_VALUE);
        final TierProto.Tier tier = builder.build();
        return tier;
    }
}
