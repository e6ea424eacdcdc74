/*
 * Maps one node-matching rule between its persisted form and the NodeMatchCriteria DTO, recording
 * each change through firePropertyChange for the audit trail. doFromDTO writes the DTO into the
 * fields through the setters, and doToDTO reads them back into a new DTO. The rule type is stored
 * as an enum-name string and must be set before the custom name match and the custom-rule check,
 * because both read it. The transient application must be set before doFromDTO, because component
 * and node validation compare against it.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.controller.audit.AuditLogHelper;
import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.ComponentMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.NodeMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.policies.NodeMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.ArrayUtils;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;

/**
 * 
 * <p>JPA entity for the {@link NodeMatchCriteria} DTO</p>
 * @see com.fenvetra.ee.controller.api.dto.policies.NodeMatchCriteria
 * 
 */
@Entity
@DiscriminatorValue("node_match_criteria")
@Table(name = "node_match_criteria")
public class NodeMatchCriteriaEntity extends APropertyChangeAuditingEntity<NodeMatchCriteria> {

    private static final long serialVersionUID = 1L;

    /**
     * With allocationSize 1, each new id is read from and written back to the shared sequence
     * table one at a time.
     */
    @TableGenerator(name = "node_match_criteria", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "node_match_criteria", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "node_match_criteria")
    private Long id;

    /**
     * Holds the name of a NodeMatchCriteriaType constant. getType turns it back into an Optional,
     * so an unknown name reads back as absent instead of throwing.
     */
    @Column(name = "type", nullable = false)
    private String type; // NodeMatchCriteriaType

    /**
     * Comma-joined agent type names with a trailing comma, as written by setNodeTypes.
     */
    @Column(name = "node_types", nullable = true)
    private String nodeTypes;

    @Embedded
    private StringMatchEmbeddable customNameMatch;

    /**
     * This criteria owns its component criteria: cascade ALL with orphan removal means that
     * replacing or clearing this reference also deletes the old row.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
    @JoinColumn(name = "component_match_criteria_id")
    private ComponentMatchCriteriaEntity componentMatchCriteria;

    /**
     * The join table links to existing node rows without cascading, so nodes are only referenced
     * and never created or deleted from here.
     */
    @ManyToMany
    @JoinTable(name = "node_match_node_mapping", joinColumns = @JoinColumn(name = "node_match_id"), inverseJoinColumns = @JoinColumn(name = "node_id"))
    private Collection<ApplicationComponentNodeEntity> nodes = new ArrayList<ApplicationComponentNodeEntity>();

    /**
     * Each of the three name/value maps sits in its own collection table. Keys use a binary
     * collation, so names differ by case, and values may be up to 5000 characters. The TreeMap
     * keeps the keys in natural order.
     */
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "node_match_criteria_meta_info", joinColumns = @JoinColumn(name = "node_match_criteria_id", columnDefinition = "integer", nullable = false))
    @ForeignKey(name = "FK_node_match_criteria_meta_info")
    @MapKeyColumn(name = "name", length = 255, nullable = false, columnDefinition = "varchar(255) COLLATE utf8_bin")
    @Sort(type = SortType.NATURAL)
    @Column(name = "value", length = 5000, nullable = false, columnDefinition = "varchar(5000)")
    private SortedMap<String, String> metaInfo = new TreeMap<String, String>();

    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "node_match_criteria_system_property", joinColumns = @JoinColumn(name = "node_match_criteria_id", columnDefinition = "integer", nullable = false))
    @ForeignKey(name = "FK_node_match_criteria_system_property")
    @MapKeyColumn(name = "name", length = 255, nullable = false, columnDefinition = "varchar(255) COLLATE utf8_bin")
    @Sort(type = SortType.NATURAL)
    @Column(name = "value", length = 5000, nullable = false, columnDefinition = "varchar(5000)")
    private SortedMap<String, String> systemProperties = new TreeMap<String, String>();

    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "node_match_criteria_environment_variable", joinColumns = @JoinColumn(name = "node_match_criteria_id", columnDefinition = "integer", nullable = false))
    @ForeignKey(name = "FK_node_match_criteria_environment_variable")
    @MapKeyColumn(name = "name", length = 255, nullable = false, columnDefinition = "varchar(255) COLLATE utf8_bin")
    @Sort(type = SortType.NATURAL)
    @Column(name = "value", length = 5000, nullable = false, columnDefinition = "varchar(5000)")
    private SortedMap<String, String> environmentVariables = new TreeMap<String, String>();

    /**
     * This field is not persisted, so callers must set it on every instance before doFromDTO,
     * where it is used for component and node validation.
     */
    private transient ApplicationEntity application;

    public NodeMatchCriteriaEntity() {
        // nothing to do
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Rejects null before firing, so the audit trail never records a null type.
     */
    public void setType(String type) {
        if (type == null) {
            throw new IllegalArgumentException("node match criteria type is not specified");
        }
        firePropertyChange("type", this.type, type);
        this.type = type;
    }

    /**
     * Keeps a name match only when the stored type is CUSTOM and one is given. Any other type, or
     * a null argument, clears the field, so setType must run first.
     */
    public void setCustomNameMatch(StringMatch customNameMatch) throws IllegalObjectStateException {
        if (getType().orNull() == NodeMatchCriteriaType.CUSTOM && customNameMatch != null) {
            this.customNameMatch = new StringMatchEmbeddable();
            this.customNameMatch.setMatch(customNameMatch);
            firePropertyChange("customNameMatch", null, this.customNameMatch.getPropertyChanges());
        } else {
            this.customNameMatch = null;
        }
    }

    /**
     * Empty or absent collections and maps are left unset on the DTO rather than turned into empty
     * arrays.
     */
    @Override
    protected NodeMatchCriteria doToDTO() {
        NodeMatchCriteria nmc = new NodeMatchCriteria();
        nmc.setId(id);

        Collection<ApplicationComponentEntity> components = null;

        if (componentMatchCriteria != null) {
            components = componentMatchCriteria.getComponents();
        }

        // Component ids are taken from the owned component criteria, in that collection's
        // iteration order.
        if (components != null && components.size() != 0) {
            long[] componentIds = new long[components.size()];
            int i = 0;
            for (ApplicationComponentEntity component : components) {
                componentIds[i] = component.getId();
                i++;
            }

            nmc.setComponentIds(componentIds);
        }

        if (nodes != null && nodes.size() != 0) {
            long[] nodesIds = new long[nodes.size()];
            int i = 0;
            for (ApplicationComponentNodeEntity node : nodes) {
                nodesIds[i] = node.getId();
                i++;
            }
            nmc.setNodeIds(nodesIds);
        }

        nmc.setId(id);

        if (environmentVariables != null && environmentVariables.size() != 0) {
            NameValuePair[] latestEnvironmentVariablesArray = NameValuePairComponentUtil.toDTOs(environmentVariables);
            nmc.setLatestEnvironmentVariables(latestEnvironmentVariablesArray);
        }

        if (systemProperties != null && systemProperties.size() != 0) {
            NameValuePair[] latestVMSystemPropertiesArray = NameValuePairComponentUtil.toDTOs(systemProperties);
            nmc.setLatestVmSystemProperties(latestVMSystemPropertiesArray);
        }

        if (metaInfo != null && metaInfo.size() != 0) {
            NameValuePair[] latestMetaInfoArray = NameValuePairComponentUtil.toDTOs(metaInfo);
            nmc.setNodeMetaInfoMatchCritera(latestMetaInfoArray);
        }

        if (customNameMatch != null) {
            nmc.setNodeNameMatchCriteria(customNameMatch.getMatch());
        }

        // A stored type name that no longer matches an enum constant becomes a null type on the
        // DTO.
        nmc.setType(getType().orNull());

        nmc.setVersion(getVersion());
        nmc.setNodeTypes(getStringNodeTypes());

        return nmc;
    }

    /**
     * The order matters. setType comes first because the custom check and setCustomNameMatch read
     * the type. The check runs after components and nodes are already replaced, so a failed check
     * still leaves those two changed.
     */
    @Override
    protected void doFromDTO(NodeMatchCriteria dto, EntityManager entityManager, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        setType(dto.getType().toString());
        setComponents(entityManager, dto.getComponentIds());
        setNodes(dto.getNodeIds(), entityManager);
        checkIfRequiredValuesAvailableForCustomRule(dto.getNodeNameMatchCriteria(), dto.getLatestEnvironmentVariables(), dto.getLatestVmSystemProperties(), dto.getNodeMetaInfoMatchCritera());

        setCustomNameMatch(dto.getNodeNameMatchCriteria());
        setEnvironmentVariables(dto.getLatestEnvironmentVariables());
        setMetaInfo(dto.getNodeMetaInfoMatchCritera());
        setSystemProperties(dto.getLatestVmSystemProperties());

        // An empty or null node type array leaves the stored node types as they were.
        setNodeTypes(dto.getNodeTypes());
    }

    public ComponentMatchCriteriaEntity getComponentMatchCriteria() {
        return componentMatchCriteria;
    }

    /**
     * Unlike the other setters, this one reads the property changes of its argument, so the
     * argument must not be null.
     */
    public void setComponentMatchCriteria(ComponentMatchCriteriaEntity componentMatchCriteria) {
        this.componentMatchCriteria = componentMatchCriteria;
        // record the criteria's own property changes in this entity's audit trail
        firePropertyChange("componentMatchCriteria", null, componentMatchCriteria.getPropertyChanges());
    }

    /**
     * Creates the owned component criteria on first use and binds it to the current application.
     * Unlike the public overload, it does not set the component criteria type.
     */
    private void setComponents(EntityManager entityManager, long... componentIds) {
        if (componentMatchCriteria == null) {
            componentMatchCriteria = new ComponentMatchCriteriaEntity();
            componentMatchCriteria.setApplication(application);
        }

        componentMatchCriteria.setComponents(APolicyAffectedMatchCriteriaEntity.validateComponents(application, entityManager, componentIds));
        // record the criteria's own property changes in this entity's audit trail
        firePropertyChange("componentMatchCriteria", null, componentMatchCriteria.getPropertyChanges());
    }

    /**
     * Sets the type to SPECIFIC only when it creates a new component criteria. An existing
     * criteria keeps its type and only has its components replaced.
     */
    public void setComponents(Collection<ApplicationComponentEntity> components) {
        if (componentMatchCriteria == null) {
            componentMatchCriteria = new ComponentMatchCriteriaEntity();
            componentMatchCriteria.setApplication(application);
            componentMatchCriteria.setType(ComponentMatchCriteriaType.SPECIFIC);
        }

        componentMatchCriteria.setComponents(components);
        // record the criteria's own property changes in this entity's audit trail
        firePropertyChange("componentMatchCriteria", null, componentMatchCriteria.getPropertyChanges());
    }

    /**
     * The argument must not be null, because its property changes are read. The type is not
     * checked here, unlike in the StringMatch overload.
     */
    public void setCustomNameMatch(StringMatchEmbeddable customNameMatch) {
        firePropertyChange("customNameMatch", null, customNameMatch.getPropertyChanges());
        this.customNameMatch = customNameMatch;
    }

    /**
     * Audits by node name rather than by entity, then adopts the given collection itself as the
     * new node set.
     */
    public void setNodes(Collection<ApplicationComponentNodeEntity> nodes) {
        List<String> oldNodes = this.nodes.stream().map(ApplicationComponentNodeEntity::getName).collect(Collectors.toList());
        List<String> newNodes = nodes.stream().map(ApplicationComponentNodeEntity::getName).collect(Collectors.toList());
        firePropertyChange("nodes", AuditLogHelper.convertCollectionToArray(oldNodes), AuditLogHelper.convertCollectionToArray(newNodes));
        this.nodes = nodes;
    }

    /**
     * Resolves each id in the persistence context and rejects it if the node is missing, belongs
     * to another application, or is unregistered. The first bad id aborts the call before anything
     * changes. A null id array clears all nodes.
     */
    private void setNodes(long[] nodeIds, EntityManager entityManager) {
        Collection<ApplicationComponentNodeEntity> nodes = new ArrayList<ApplicationComponentNodeEntity>();

        if (nodeIds != null) {
            for (long nodeId : nodeIds) {
                ApplicationComponentNodeEntity entity = entityManager.find(ApplicationComponentNodeEntity.class, nodeId);

                if (entity == null || !entity.getComponent().getApplication().equals(getApplication())) {
                    throw new IllegalArgumentException("Invalid node id:" + nodeId + " is specified");
                }
                if (entity.isUnregistered()) {
                    throw new IllegalArgumentException("Node id:" + nodeId + " is an unregistered");
                }

                nodes.add(entity);
            }
        }

        setNodes(nodes);
    }

    /**
     * The old map is copied before the live map is handed to fromDTOs, so the audited old value
     * shows the contents from before the update. The same pattern holds for system properties and
     * meta info below.
     */
    public void setEnvironmentVariables(NameValuePair[] nvpList) throws IllegalObjectStateException {
        TreeMap<String, String> oldEnvironmentVariables = new TreeMap<>(this.environmentVariables);
        NameValuePairComponentUtil.fromDTOs(environmentVariables, nvpList);
        firePropertyChange("environmentVariables", oldEnvironmentVariables, this.environmentVariables);
    }

    public void setSystemProperties(NameValuePair[] nvpList) throws IllegalObjectStateException {
        TreeMap<String, String> oldSystemProperties = new TreeMap<>(this.systemProperties);
        NameValuePairComponentUtil.fromDTOs(systemProperties, nvpList);
        firePropertyChange("systemProperties", oldSystemProperties, this.systemProperties);
    }

    public void setMetaInfo(NameValuePair[] nvpList) throws IllegalObjectStateException {
        TreeMap<String, String> oldMetaInfo = new TreeMap<>(this.metaInfo);
        NameValuePairComponentUtil.fromDTOs(metaInfo, nvpList);
        firePropertyChange("metaInfo", oldMetaInfo, this.metaInfo);
    }

    /**
     * Audits only the application ids, with null on either side when no application is set.
     */
    public void setApplication(ApplicationEntity app) {
        firePropertyChange("application",
                this.application == null ? null : application.getId(),
                app == null ? null : app.getId());
        this.application = app;
    }

    public ApplicationEntity getApplication() {
        return application;
    }

    /**
     * StringTokenizer skips the trailing empty token, so "X,Y," yields two types. Any token that
     * is not an AgentType name makes valueOf throw IllegalArgumentException.
     */
    public AgentType[] getNodeTypes() {
        if (nodeTypes == null) {
            return null;
        }

        StringTokenizer st = new StringTokenizer(nodeTypes, ",");
        AgentType[] agentTypes = new AgentType[st.countTokens()];

        int i = 0;
        while (st.hasMoreTokens()) {
            String agentType = st.nextToken();
            agentTypes[i] = AgentType.valueOf(agentType);
            i++;
        }

        return agentTypes;
    }

    /**
     * Gives the same tokens as getNodeTypes without enum conversion, so unknown names pass through
     * unchanged.
     */
    public String[] getStringNodeTypes() {
        if (nodeTypes == null) {
            return null;
        }

        StringTokenizer st = new StringTokenizer(nodeTypes, ",");
        String[] agentTypes = new String[st.countTokens()];

        int i = 0;
        while (st.hasMoreTokens()) {
            String agentType = st.nextToken();
            agentTypes[i] = agentType;
            i++;
        }

        return agentTypes;
    }

    public void setNodeTypes(String[] agentTypes) {

        // Null and empty arrays both return early. Because of this, the field can never be cleared
        // through this method once it is set.
        if (ArrayUtils.isEmpty(agentTypes)) {
            return;
        }

        // Each name gets a trailing comma, so names X and Y become "X,Y,". An invalid name throws
        // partway through the loop, before anything is fired or stored.
        StringBuilder nodeTypes = new StringBuilder();
        for (String agentType : agentTypes) {

            // validates the name; throws for an unknown agent type
            AgentType.valueOf(agentType);
            nodeTypes.append(agentType).append(",");
        }
        firePropertyChange("nodeTypes", this.nodeTypes, nodeTypes.toString());
        this.nodeTypes = nodeTypes.toString();
    }

    /**
     * Reads the stored type field rather than a parameter, so setType must already have run.
     * valueOf throws if that name is not a NodeMatchCriteriaType constant.
     */
    private void checkIfRequiredValuesAvailableForCustomRule(StringMatch nodeNameMatch, NameValuePair[] latestEnvironmentVariables, NameValuePair[] latestVmSystemProperties,
                                                             NameValuePair[] metaInfo) throws IllegalObjectStateException {

        if (NodeMatchCriteriaType.valueOf(type) != NodeMatchCriteriaType.CUSTOM) {
            return;
        }
        // For a CUSTOM rule, at least one of these must be present: a name match, or a non-empty
        // environment, system property or meta info array.
        if (nodeNameMatch == null && (latestEnvironmentVariables == null || latestEnvironmentVariables.length == 0) && (latestVmSystemProperties == null || latestVmSystemProperties.length == 0)
                && (metaInfo == null || metaInfo.length == 0)) {
            throw new IllegalArgumentException("For Nodes matching the following Criteria, Name Match or one of the Properties should be specified");
        }
    }

    public Optional<NodeMatchCriteriaType> getType() {
        return Enums.getIfPresent(NodeMatchCriteriaType.class, type);
    }

    public StringMatchEmbeddable getCustomNameMatch() {
        return customNameMatch;
    }

    public Collection<ApplicationComponentNodeEntity> getNodes() {
        return nodes;
    }

    public SortedMap<String, String> getMetaInfo() {
        return metaInfo;
    }

    public SortedMap<String, String> getSystemProperties() {
        return systemProperties;
    }

    public SortedMap<String, String> getEnvironmentVariables() {
        return environmentVariables;
    }
}
