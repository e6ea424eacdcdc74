/*
 * Maps one application component node to the application_component_node table, linking it to an
 * application component (tier), a machine, a node type and an optional app agent. doFromDTO fills
 * the entity from an ApplicationComponentNode DTO in a fixed order, because later steps validate
 * against relations set by earlier ones. doToSummaryDTO and doToDTO convert back to the DTO, and
 * toProto builds a NodeProto.Node message. The node is "unregistered" when it has no component and
 * "unmanaged" when it has no machine; doFromDTO rejects a node that is both. setComponent and
 * setAppAgent each check that the agent type matches the component type, so whichever is set
 * second performs the check.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ComponentType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;

/**
 * JPA lifecycle events for this entity go to MetadataChangeListenerProxy, and MappedEntityType
 * tags it as EntityType.APPLICATION_COMPONENT_NODE.
 */
@Entity
@EntityListeners(MetadataChangeListenerProxy.class)
@Table(name = "application_component_node")
@MappedEntityType(EntityType.APPLICATION_COMPONENT_NODE)
public class ApplicationComponentNodeEntity extends AEntity<ApplicationComponentNode> implements INamedEntity {
    private static final long serialVersionUID = 1L;

    private static Logger logger = Logger.getLogger(ApplicationComponentNodeEntity.class.getName());

    /**
     * Prefix of the unique local id given to dummy nodes: getNodeUniqueLocalIdForDummyNode appends
     * an application id, and isDummyNode tests for this prefix.
     */
    public static final String PLACEHOLDER_NODE_UNIQUE_LOCAL_ID_FOR_MACHINE_AGENTS_ONLY = "dummy";

    /**
     * Ids come from the "sequence" table row keyed application_component_node; an allocation size
     * of 100 lets the provider reserve ids in blocks of 100 instead of hitting the table for every
     * insert.
     */
    @TableGenerator(name = "application_component_node", table = "sequence", pkColumnName = "seq_name",
        valueColumnName = "seq_value", pkColumnValue = "application_component_node", allocationSize = 100)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "application_component_node")
    private Long id;

    @Column(name = "name", nullable = false)
    private String name;

    private boolean historical;

    @Column(name = "unique_local_id", nullable = true)
    private String uniqueLocalId;

    /**
     * Kept in step with uniqueLocalId by setUniqueLocalId; setSha1OfUniqueLocalId writes it
     * directly without recomputing, so the two can differ if only that setter is called.
     */
    @Column(name = "unique_local_id_sha1", nullable = true)
    private String sha1OfUniqueLocalId;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "node_type_id", nullable = true)
    private NodeTypeEntity nodeType;

    /**
     * A null machine makes the node unmanaged (isUnmanaged).
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "machine_instance_id", nullable = true)
    private MachineInstanceEntity machine;

    /**
     * A null component makes the node unregistered (isUnregistered); at least one of machine and
     * component must be set after doFromDTO.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "application_component_id", nullable = true)
    private ApplicationComponentEntity applicationComponent;

    /**
     * Set to the current clock time by updateResolutionInfosChangeTimestamp, which only callers in
     * this package can reach.
     */
    @Column(name = "node_resolution_infos_change_timestamp", nullable = false)
    private long nodeResolutionInfosChangeTimestamp;

    /**
     * Cascade ALL with orphanRemoval means the agent row is persisted and removed along with this
     * node, and an agent replaced or set to null is deleted.
     */
    @OneToOne(cascade = { CascadeType.ALL }, fetch = FetchType.LAZY, orphanRemoval = true)
    @JoinTable(name = "application_component_node_agent_mapping", joinColumns = @JoinColumn(
        name = "application_component_node_id"), inverseJoinColumns = @JoinColumn(name = "agent_id"))
    private AgentEntity appAgent;

    /**
     * Stored as name/value rows in application_component_node_meta_info; keys use a binary
     * collation so they compare case-sensitively, the map keeps keys in natural order, and each
     * value holds up to 5000 characters.
     */
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "application_component_node_meta_info", joinColumns = @JoinColumn(
        name = "application_component_node_id", columnDefinition = "integer", nullable = false))
    @ForeignKey(name = "FK_application_component_node_meta_info")
    @MapKeyColumn(name = "name", length = 255, nullable = false, columnDefinition = "varchar(255) COLLATE utf8_bin")
    @Sort(type = SortType.NATURAL)
    @Column(name = "value", length = 5000, nullable = false, columnDefinition = "varchar(5000)")
    private SortedMap<String, String> metaInfo = new TreeMap<String, String>();

    @Column(name = "number_of_license_units", nullable = false)
    private int numberOfLicenseUnits;

    @Column(name = "last_known_tier_app_config")
    private String lastKnownTierAppConfig;

    /**
     * Boxed so that null can mean "not set yet"; setCreationTimestamp relies on this to write it
     * only once.
     */
    @Column(name = "creation_timestamp")
    private Long creationTimestamp;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Rejects null, empty and whitespace-only names, so name is never blank once set through here.
     */
    public void setName(String name) {
        if (StringUtils.isBlank(name)) {
            throw new IllegalArgumentException("Application component node name is not specified");
        }
        this.name = name;
    }

    /**
     * A node is a dummy only when its local id starts with the placeholder prefix and it has no
     * app agent; for example "dummy42" with an agent attached is not a dummy, and a null id is
     * never one.
     */
    public boolean isDummyNode() {
        if (getUniqueLocalId() == null) {
            return false;
        } else {
            return getUniqueLocalId().startsWith(PLACEHOLDER_NODE_UNIQUE_LOCAL_ID_FOR_MACHINE_AGENTS_ONLY) &&
                !isAppAgentPresent();
        }
    }

    public boolean isUnmanaged() {
        return machine == null;
    }

    public boolean isUnregistered() {
        return applicationComponent == null;
    }

    public boolean isRegistered() {
        return !isUnregistered();
    }

    public boolean isHistorical() {
        return historical;
    }

    public void setHistorical(boolean historical) {
        this.historical = historical;
    }

    public String getUniqueLocalId() {
        return uniqueLocalId;
    }

    /**
     * Blank ids are rejected only for managed nodes, so the machine must be set before this call
     * for the check to apply. Passing null on an unmanaged node clears the SHA-1 as well.
     */
    public void setUniqueLocalId(String uniqueLocalId) {
        if (!isUnmanaged() && StringUtils.isBlank(uniqueLocalId)) {
            throw new IllegalArgumentException("Application component node local id not specified");
        }
        this.uniqueLocalId = uniqueLocalId;
        this.sha1OfUniqueLocalId =
            this.uniqueLocalId == null ? null : computeSha1ForStringLowerCase(this.uniqueLocalId);
    }

    public String getSha1OfUniqueLocalId() {
        return sha1OfUniqueLocalId;
    }

    public void setSha1OfUniqueLocalId(final String sha1OfUniqueLocalId) {
        this.sha1OfUniqueLocalId = sha1OfUniqueLocalId;
    }

    public NodeTypeEntity getNodeType() {
        return nodeType;
    }

    /**
     * Like setUniqueLocalId, this requires a node type only once the machine is set, so it depends
     * on setMachine running first.
     */
    public void setNodeType(NodeTypeEntity nodeType) {
        if (!isUnmanaged() && nodeType == null) {
            throw new IllegalArgumentException("node type is not specified");
        }
        this.nodeType = nodeType;
    }

    public long getNodeResolutionInfosChangeTimestamp() {
        return nodeResolutionInfosChangeTimestamp;
    }

    public void setNodeResolutionInfosChangeTimestamp(long timestamp) {
        this.nodeResolutionInfosChangeTimestamp = timestamp;
    }

    public MachineInstanceEntity getMachine() {
        return machine;
    }

    public void setMachine(MachineInstanceEntity machine) {
        this.machine = machine;
    }

    /**
     * An id of 0 means "no machine" and leaves the field unchanged. The account check only runs if
     * the component is already set, which is why doFromDTO sets the component first.
     */
    private void setMachine(long machineId, EntityManager entityManager) {
        if (machineId == 0) {
            return;
        }
        MachineInstanceEntity machine = entityManager.find(MachineInstanceEntity.class, machineId);
        if (machine == null) {
            throw new IllegalArgumentException("Machine with id:" + machineId + " does not exist id");
        }
        if (getComponent() != null && !getComponent().isAssignedToAccount(machine.getAccountId())) {
            throw new IllegalArgumentException("Machine and application component are not assigned to the same account");
        }
        setMachine(machine);
    }

    public ApplicationComponentEntity getComponent() {
        return applicationComponent;
    }

    /**
     * The agent type check runs only when both an app agent and a component are present and the
     * component's type names an agent type; setting a null component always succeeds.
     */
    public void setComponent(ApplicationComponentEntity applicationComponent) {
        if (isAppAgentPresent() && applicationComponent != null) {
            AgentType componentsAgentType = applicationComponent.getComponentType().getAgentType();
            //if appComponent type set, then it requires match between components type and agent type
            //if type is null then the check is skipped.
            if(componentsAgentType != null && getAppAgent().getType() != componentsAgentType) {
                throw new IllegalStateException("Application component agent type: " + componentsAgentType +
                    " does not match node agent type: " + getAppAgent().getType());
            }
        }
        this.applicationComponent = applicationComponent;
    }

    /**
     * An id of 0 means "no component" and leaves the field unchanged; an id with no matching row
     * throws IllegalObjectStateException.
     */
    private void setComponent(long componentId, EntityManager entityManager) throws IllegalObjectStateException {
        if (componentId == 0) {
            return;
        }
        ApplicationComponentEntity component =
            entityManager.find(ApplicationComponentEntity.class, componentId);
        if (component == null) {
            throw new IllegalObjectStateException("Application component with id:" + componentId + " does not exist id");
        }
        setComponent(component);
    }

    void updateResolutionInfosChangeTimestamp() {
        setNodeResolutionInfosChangeTimestamp(ClockUtils.getCurrentTime());
    }

    /**
     * An unregistered node is judged by its machine's account, a registered one by its
     * component's; if both are null, getMachine() returns null and the call fails.
     */
    public boolean isAssignedToAccount(Long accountId) {
        ApplicationComponentEntity component = getComponent();
        if (component == null) {
            return getMachine().isAssignedToAccount(accountId);
        }
        return component.isAssignedToAccount(accountId);
    }

    /**
     * Same fallback as the Long overload, passing the account's id to the machine and the entity
     * itself to the component.
     */
    public boolean isAssignedToAccount(AccountEntity accountEntity) {
        ApplicationComponentEntity component = getComponent();
        if (component == null) {
            return getMachine().isAssignedToAccount(accountEntity.getId());
        }
        return component.isAssignedToAccount(accountEntity);
    }

    /**
     * Registered nodes take the account from component, then application, then account;
     * unregistered nodes take the machine's account id.
     */
    public long getAccountId() {
        if (isUnregistered()) {
            return machine.getAccountId();
        }
        return applicationComponent.getApplication().getAccount().getId();
    }

    public SortedMap<String, String> getMetaInfo() {
        return metaInfo;
    }

    /**
     * NameValuePairComponentUtil.fromDTOs writes the DTO pairs into the existing metaInfo map,
     * which is the one JPA tracks, and does not assign a new map.
     */
    public void setMetaInfo(final NameValuePair[] metaInfoDTOs) {
        NameValuePairComponentUtil.fromDTOs(metaInfo, metaInfoDTOs);
    }

    public boolean isAppAgentPresent() {
        return appAgent != null;
    }

    public AgentEntity getAppAgent() {
        return appAgent;
    }

    /**
     * Mirrors the check in setComponent: an agent whose type differs from the component's non-null
     * agent type throws IllegalStateException, and null clears the agent without any check.
     */
    public void setAppAgent(AgentEntity appAgent) {
        if (appAgent != null && !isUnregistered()) {
            AgentType componentsAgentType = getComponent().getComponentType().getAgentType();
            //if appComponent type set, then it requires match between components type and agent type
            //if type is null then the check is skipped.
            if(componentsAgentType != null && appAgent.getType() != componentsAgentType) {
                throw new IllegalStateException("Application component agent type: " + componentsAgentType +
                    " does not match specified node agent type: " + appAgent.getType());
            }
        }
        this.appAgent = appAgent;
    }

    public int getNumberOfLicenseUnits() {
        return numberOfLicenseUnits;
    }

    public void setNumberOfLicenseUnits(int numberOfLicenseUnits) {
        this.numberOfLicenseUnits = numberOfLicenseUnits;
    }

    /**
     * Write-once: only the first call stores a value, and later calls are ignored, whatever
     * timestamp they pass.
     */
    public void setCreationTimestamp(long timestamp) {
        if (creationTimestamp == null) {
            this.creationTimestamp = timestamp;
        }
    }

    public Long getCreationTimestamp() {
        return creationTimestamp;
    }

    /**
     * Builds the full DTO by adding metaInfo to the summary, which reads the lazy metaInfo
     * collection.
     */
    @Override
    protected ApplicationComponentNode doToDTO() {
        ApplicationComponentNode dto = doToSummaryDTO();
        dto.setMetaInfo(NameValuePairComponentUtil.toDTOs(metaInfo));
        return dto;
    }

    @Override
    protected void doFromDTO(final ApplicationComponentNode dto, final EntityManager entityManager,
        final Optional appOrComponentEntityForBatchInsert)
        throws IllegalObjectStateException {
        setName(dto.getName());
        // if node is not assigned to component then it is assigned to machine
        setComponent(dto.getComponentId(), entityManager);
        // Runs after setComponent so that setMachine can compare the machine's account with the
        // component's.
        setMachine(dto.getMachineId(), entityManager);
        // A node with neither a component nor a machine fails here, before the local id and node
        // type are validated.
        if (isUnmanaged() && isUnregistered()) {
            throw new IllegalObjectStateException("An application component node cannot be both unmanaged and unregistered. " +
                    "It must be assigned to an application component, a machine, or both.");
        }
        // do not allow two nodes on the same machine
        // with the same unique local id
        setUniqueLocalId(dto.getUniqueLocalId());
        // When the flag is on and the node has a machine, every other node on that machine is
        // scanned, and a matching unique local id fails the whole update.
        if (ControllerFlags.getInstance().isNodeUniquenessCheckEnabled() && !isUnmanaged()) {
            for (ApplicationComponentNodeEntity node : getMachine().getApplicationComponentNodes(false)) {
                // Comparing ids keeps the node being updated from matching against itself.
                if (!node.getId().equals(getId())) {
                    if (getUniqueLocalId().equals(node.getUniqueLocalId())) {
                        // two nodes have same unique local id
                        throw new IllegalObjectStateException("Another application component node assigned " +
                            "to machine id:" + getMachine().getId() + " has local id [" + getUniqueLocalId() + "]");
                    }
                }
            }
        }

        // Stays null when the DTO has no node type; setNodeType then throws for a managed node.
        NodeTypeEntity nodeType = null;
        if (dto.getNodeType() != null) {
            nodeType = entityManager.find(NodeTypeEntity.class, dto.getNodeType().getId());
        }
        setNodeType(nodeType);
        setNumberOfLicenseUnits(dto.getNumberOfLicenseUnits());
        setLastKnownTierAppConfig(dto.getLastKnownTierAppConfig());
    }

    /**
     * Derives the unmanaged, unregistered and dummy flags from the current relations, and fills
     * the component, machine and agent fields only when those relations exist. The machine agent
     * version is set only when the machine has an agent.
     */
    @Override
    protected ApplicationComponentNode doToSummaryDTO() {
        ApplicationComponentNode dto = new ApplicationComponentNode();
        dto.setId(getId());
        dto.setVersion(getVersion());
        dto.setName(getName());
        dto.setHistorical(isHistorical());
        dto.setUnmanaged(isUnmanaged());
        dto.setUnregistered(isUnregistered());
        dto.setDummyNode(isDummyNode());
        dto.setUniqueLocalId(getUniqueLocalId());
        dto.setSha1OfUniqueLocalId(getSha1OfUniqueLocalId());
        NodeTypeEntity nodeType = getNodeType();
        if (nodeType != null) {
            dto.setNodeType(nodeType.toDTO());
        }
        ApplicationComponentEntity component = getComponent();
        if (component != null) {
            dto.setComponentId(component.getId());
            dto.setApplicationComponentName(component.getName());
            ComponentType componentType =
                component.getComponentType() != null ? component.getComponentType().doToDTO() : null;
            dto.setComponentType(componentType);
        }

        MachineInstanceEntity machine = getMachine();
        if (machine != null) {
            dto.setMachineId(machine.getId());
            dto.setMachineName(machine.getName());
            dto.setMachineOSType(machine.getOSType().toDTO());
            AgentEntity machineAgentEntity = machine.getMachineAgent();
            if (machineAgentEntity != null) {
                dto.setMachineAgentPresent(true);
                dto.setMachineAgentVersion(machineAgentEntity.getAgentVersionString());
            }
        }

        AgentEntity appAgentEntity = getAppAgent();
        if (appAgentEntity != null) {
            dto.setAppAgentPresent(true);
            dto.setAppAgent(appAgentEntity.toSummaryDTO());
        }
        dto.setNumberOfLicenseUnits(numberOfLicenseUnits);
        dto.setLastKnownTierAppConfig(lastKnownTierAppConfig);
        return dto;
    }

    /**
     * Returns the integer after the prefix, or null when the name is empty, lacks the prefix or
     * has a non-numeric rest. With prefix "node": "node12" gives 12, "node-3" gives -3, and
     * "nodeA" and "node" give null.
     */
    public Integer getNodeSequenceNumber(String nodeNamePrefix) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        if (!name.startsWith(nodeNamePrefix)) {
            return null;
        }
        try {
            Integer nodeSuffix = Integer.parseInt(name.substring(nodeNamePrefix.length()));
            return nodeSuffix;
        } catch (Exception exc) {
            // not a generated node name
        }
        return null;
    }

    public String getLastKnownTierAppConfig() {
        return lastKnownTierAppConfig;
    }

    public void setLastKnownTierAppConfig(String lastKnownTierAppConfig) {
        this.lastKnownTierAppConfig = lastKnownTierAppConfig;
    }

    /**
     * Stores the result of createTierAppConfig, so a missing name stores "" and not null.
     */
    public void setLastKnownTierAppConfig(String applicationName, String applicationComponentName) {
        this.lastKnownTierAppConfig = createTierAppConfig(applicationName, applicationComponentName);
    }

    /**
     * Joins the names with "|" only when both are non-empty: ("App", "Tier") gives "App|Tier",
     * while a null or empty name gives "".
     */
    public static String createTierAppConfig(String applicationName, String applicationComponentName) {
        if (!StringUtils.isEmpty(applicationName) && !StringUtils.isEmpty(applicationComponentName)) {
            return applicationName + "|" + applicationComponentName;
        }
        return "";
    }

    /**
     * For application id 42 this returns "dummy42", which isDummyNode recognises by its prefix.
     */
    public static String getNodeUniqueLocalIdForDummyNode(long applicationId) {
        return PLACEHOLDER_NODE_UNIQUE_LOCAL_ID_FOR_MACHINE_AGENTS_ONLY + applicationId;
    }

    /**
     * Non-safe mode: missing related ids are not turned into a null result, and a failure reading
     * the agent only leaves the agent fields out.
     */
    public NodeProto.Node toProto() {
        return toProto(false);
    }

    /**
     * Calls the safe-mode builder and discards the message, so its only effect is that the agent,
     * machine, component and application it reads are accessed.
     */
    public void preLoadLazyEntitiesForProto() {
        toProto(true);
    }

    // in safe mode, a missing related entity id or a failure while reading the agent yields null
    // instead of a partially filled proto
    private NodeProto.Node toProto(boolean safeMode) {
        NodeProto.Node.Builder builder = NodeProto.Node.newBuilder();
        builder.setId(getId());
        builder.setName(getName());
        if (getUniqueLocalId() != null) {
            builder.setUniqueLocalId(getUniqueLocalId());
        }
        // A failure while reading the agent is logged as a warning; in non-safe mode the message
        // is then built without agent fields.
        try {
            if (isAppAgentPresent()) {
                Long agentId = getAppAgent().getId();
                if (safeMode && agentId == null) {
                    return null;
                }
                builder.setAgent(agentId);
                // The agent type is encoded by its enum ordinal, so reordering AgentType constants
                // changes the values written here.
                builder.setAgentType(getAppAgent().getType().ordinal());
            }
        } catch(Exception e) {
            logger.warning(e.getLocalizedMessage());
            if (safeMode) {
                return null;
            }
        }

        // Uses getAccountId, which falls back to the machine's account when the node has no
        // component.
        builder.setAccount(getAccountId());

        if (machine != null) {
            Long machineId = machine.getId();
            if (safeMode && machineId == null) {
                return null;
            }
            builder.setMachine(machineId);
        }
        if (applicationComponent != null) {
            Long tierId = applicationComponent.getId();
            if (safeMode && tierId == null) {
                return null;
            }
            builder.setTier(tierId);
            builder.setApplication(getComponent().getApplication().getId());
        } else {
            // A node with no component is marked unregistered and carries no tier or application
            // id.
            builder.setUnregistered(true);
        }
        if (isUnmanaged()) {
            builder.setUnmanaged(true);
        }
        if (isHistorical()) {
            builder.setHistorical(true);
        }
        if (isDummyNode()) {
            builder.setDummy(true);
        }
        // The creation timestamp is written only once it has been set, so an unset value leaves
        // the proto field absent.
        if (getCreationTimestamp() != null) {
            builder.setCreationTimestamp(getCreationTimestamp());
        }
        return builder.build();
    }
}
