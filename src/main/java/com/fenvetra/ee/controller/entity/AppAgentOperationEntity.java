/*
 * Persists one operation requested for an application agent on a single application component
 * node. It also stores the operation's properties, environment variables, system properties,
 * ordered startup options and meta info. Creation goes through doFromDTO, which resolves the node
 * and checks that the affected entity fits that node. The affected entity is either the node
 * itself or diagnostic data recorded for that node or its component. doFromDTO then fixes the
 * status to PENDING and stamps the start time. Reading goes the other way: doToSummaryDTO copies
 * the scalar columns, and doToDTO adds the five collections plus three GUIDs kept as entries in
 * the properties map.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AppAgentOperation;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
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
import javax.persistence.MapKeyColumn;
import javax.persistence.OrderColumn;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;

@Entity
@Table(name = "app_agent_operation")
public class AppAgentOperationEntity extends AEntity<AppAgentOperation> {

    /**
     * Ids come from the shared sequence table row whose seq_name is app_agent_operation;
     * allocationSize 1 means each insert claims exactly one value rather than a cached block.
     */
    @TableGenerator(
            name = "app_agent_operation",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "app_agent_operation",
            allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "app_agent_operation")
    private Long id;
    @Column(name = "operation_name", nullable = false)
    private String operationName;
    /**
     * Set from ClockUtils.getCurrentTime() during doFromDTO, never taken from the DTO.
     */
    @Column(name = "start_time", nullable = false)
    private long startTime;
    @Column(name = "description")
    private String description;
    /**
     * Stored by enum name, so renaming an EntityType constant stops existing rows from mapping;
     * only APPLICATION_DIAGNOSTIC_DATA and APPLICATION_COMPONENT_NODE get past setAffectedEntity.
     */
    @Column(name = "affected_entity_type", nullable = false)
    @Enumerated(EnumType.STRING)
    private EntityType affectedEntityType;
    /**
     * Read according to affectedEntityType: either an application diagnostic data id or the id of
     * the node below.
     */
    @Column(name = "affected_entity_id", nullable = false)
    private long affectedEntityId;
    /**
     * Loaded lazily; setAffectedEntity and validateADD both read it, so it has to be assigned
     * before they run.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "application_component_node_id", nullable = false)
    private ApplicationComponentNodeEntity applicationComponentNode;
    /**
     * Saved as the enum name; setStatus rejects null, matching the non-null column.
     */
    @Column(nullable = false)
    @Enumerated(EnumType.STRING)
    private AppAgentOperationStatus status;
    /**
     * Free-form name/value pairs kept sorted by name, which also carry the action-guid, event-guid
     * and rsd-guid entries read by addGUIDsToOperation. The utf8_bin key collation compares names
     * byte-wise in the database, so keys differing only in case are separate rows, in line with
     * the case-sensitive TreeMap order.
     */
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "app_agent_operation_property", joinColumns = @JoinColumn(name = "app_agent_operation_id", columnDefinition = "integer", nullable = false))
    @ForeignKey(name = "FK_app_agent_operation_property")
    @MapKeyColumn(name = "name", length = 255, nullable = false, columnDefinition = "varchar(255) COLLATE utf8_bin")
    @Sort(type = SortType.NATURAL)
    @Column(name = "value", length = 5000, nullable = false, columnDefinition = "varchar(5000)")
    private SortedMap<String, String> properties = new TreeMap<String, String>();
    /**
     * Environment variables, stored in their own table with the same name/value layout as
     * properties.
     */
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "app_agent_operation_environment_variable", joinColumns = @JoinColumn(name = "app_agent_operation_id", columnDefinition = "integer", nullable = false))
    @ForeignKey(name = "FK_app_agent_operation_environment_variable")
    @MapKeyColumn(name = "name", length = 255, nullable = false, columnDefinition = "varchar(255) COLLATE utf8_bin")
    @Sort(type = SortType.NATURAL)
    @Column(name = "value", length = 5000, nullable = false, columnDefinition = "varchar(5000)")
    private SortedMap<String, String> environment = new TreeMap<String, String>();
    /**
     * System properties, same layout and sorting as properties.
     */
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "app_agent_operation_system_property", joinColumns = @JoinColumn(name = "app_agent_operation_id", columnDefinition = "integer", nullable = false))
    @ForeignKey(name = "FK_app_agent_operation_system_property")
    @MapKeyColumn(name = "name", length = 255, nullable = false, columnDefinition = "varchar(255) COLLATE utf8_bin")
    @Sort(type = SortType.NATURAL)
    @Column(name = "value", length = 5000, nullable = false, columnDefinition = "varchar(5000)")
    private SortedMap<String, String> systemProperties = new TreeMap<String, String>();

    /**
     * Unlike the maps, this list persists its order in the ordinal column, so options come back in
     * the order given, and duplicates are kept.
     */
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "app_agent_operation_startup_option", joinColumns = @JoinColumn(name = "app_agent_operation_id", columnDefinition = "integer", nullable = false))
    @ForeignKey(name = "FK_app_agent_operation_startup_option")
    @OrderColumn(name = "app_agent_operation_ordinal", nullable = false)
    @Column(name = "value", length = 5000, nullable = false, columnDefinition = "varchar(5000)")
    private List<String> startupOptions = new ArrayList<String>();

    /**
     * Meta info pairs, same layout and sorting as properties.
     */
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "app_agent_operation_meta_info", joinColumns = @JoinColumn(name = "app_agent_operation_id", columnDefinition = "integer", nullable = false))
    @ForeignKey(name = "FK_app_agent_operation_meta_info")
    @MapKeyColumn(name = "name", length = 255, nullable = false, columnDefinition = "varchar(255) COLLATE utf8_bin")
    @Sort(type = SortType.NATURAL)
    @Column(name = "value", length = 5000, nullable = false, columnDefinition = "varchar(5000)")
    private SortedMap<String, String> metaInfo = new TreeMap<String, String>();

    /**
     * Not persisted: transient fields are skipped by JPA as well as by Java serialization; only
     * setAccount writes it.
     */
    private transient AccountEntity account;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public ApplicationComponentNodeEntity getApplicationComponentNode() {
        return applicationComponentNode;
    }

    public void setAccount(AccountEntity account) {
        this.account = account;
    }

    public AppAgentOperationStatus getStatus() {
        return status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    protected void doFromDTO(AppAgentOperation dto, EntityManager entityManager, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        setOperationName(dto.getOperationName());
        setApplicationComponentNode(dto.getApplicationComponentNodeId(), entityManager);
        setAffectedEntity(dto.getAffectedEntity(), entityManager);
        setProperties(dto.getProperties());
        setStatus(AppAgentOperationStatus.PENDING);
        setStartTime(ClockUtils.getCurrentTime());
        setDescription(dto.getDescription());
        setEnvironment(dto.getEnvironment());
        setStartupOptions(dto.getStartupOptions());
        setMetaInfo(dto.getMetaInfo());
        setSystemProperties(dto.getSystemProperties());

    }

    /**
     * Any status may replace any other here; only null is rejected, with IllegalArgumentException.
     */
    public void setStatus(AppAgentOperationStatus status) {
        if (status == null)
            throw new IllegalArgumentException("Status is not specified");

        this.status = status;
    }

    /**
     * Returns the field itself, not a copy, so callers change the entity's own map.
     */
    public SortedMap<String, String> getProperties() {
        return properties;
    }

    /**
     * Hands the target map and the DTO array to NameValuePairComponentUtil.fromDTOs; the
     * environment, system property, startup option and meta info setters follow the same pattern.
     */
    private void setProperties(NameValuePair[] propertyDTOs) {
        NameValuePairComponentUtil.fromDTOs(properties, propertyDTOs);
    }

    /**
     * The type is checked before the id is used. Example: type APPLICATION_COMPONENT_NODE with id
     * 7 passes only when the resolved node's id is 7, and id 8 throws. Any other type than the two
     * handled throws IllegalArgumentException. Both fields are written before validation, so after
     * an exception they hold the rejected values.
     */
    public void setAffectedEntity(EntityDefinition affectedEntity, EntityManager entityManager) throws IllegalObjectStateException {
        if (affectedEntity == null) {
            throw new IllegalArgumentException("Affected entity is not specified");
        }
        affectedEntityType = affectedEntity.getEntityType();
        if (affectedEntityType == null)
            throw new IllegalArgumentException("Affected entity type is not specified");

        affectedEntityId = affectedEntity.getEntityId();
        if (affectedEntityType == EntityType.APPLICATION_DIAGNOSTIC_DATA) {
            validateADD(entityManager);
        } else if (affectedEntityType == EntityType.APPLICATION_COMPONENT_NODE) {
            if (affectedEntityId != this.applicationComponentNode.getId()) {
                throw new IllegalArgumentException("Affected entity of type node MUST be same as the specified node");
            }
        } else {
            throw new IllegalArgumentException("Invalid affected entity type " + affectedEntityType + "is specified ");
        }
    }

    /**
     * Loads the diagnostic data by affectedEntityId and requires it to belong to this operation's
     * node. Which record it is checked against depends on what it was recorded for: either the
     * node's component or the node itself. A missing diagnostic data row raises
     * IllegalArgumentException; an unsupported recorded type raises IllegalObjectStateException.
     */
    private void validateADD(EntityManager entityManager) throws IllegalObjectStateException {
        ApplicationDiagnosticDataEntity aDD = entityManager.find(ApplicationDiagnosticDataEntity.class, affectedEntityId);
        if (aDD == null) {
            throw new IllegalArgumentException("Invalid affected entity id:" + affectedEntityId + " is specified");
        } else {
            EntityType entityType = aDD.getEntityType();
            switch (entityType) {
                case APPLICATION_COMPONENT:
                    ApplicationComponentEntity component = entityManager.find(ApplicationComponentEntity.class, aDD.getEntityId());
                    if (!component.equals(this.applicationComponentNode.getComponent())) {
                        throw new IllegalArgumentException("Affected entity should is not of the same tier as the application node specified");
                    }
                    break;
                case APPLICATION_COMPONENT_NODE:
                    ApplicationComponentNodeEntity node = entityManager.find(ApplicationComponentNodeEntity.class, aDD.getEntityId());
                    // A recorded node that no longer exists is let through; only a different
                    // existing node is rejected.
                    if (node != null && !node.equals(this.applicationComponentNode)) {
                        throw new IllegalArgumentException("Cannot apply this operation as the diagnostic data is created for application component node " +
                                node.getName());
                    }
                    break;

                default:
                    throw new IllegalObjectStateException("Type " + entityType + " is not supported");
            }
        }
    }


    @VisibleForTesting
    public void setApplicationComponentNode(long nodeId, EntityManager entityManager) {
        this.applicationComponentNode = entityManager.find(ApplicationComponentNodeEntity.class, nodeId);
        if (this.applicationComponentNode == null) {
            throw new IllegalArgumentException("Invalid application component node id:" + nodeId + " is specified");
        }
    }

    @VisibleForTesting
    public void setOperationName(String operationName) {
        if (StringUtils.isBlank(operationName))
            throw new IllegalArgumentException("Operation name is not specified");
        this.operationName = operationName;
    }

    private void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    protected AppAgentOperation doToSummaryDTO() {
        AppAgentOperation dto = new AppAgentOperation();
        dto.setId(this.id);
        dto.setOperationName(operationName);
        dto.setAffectedEntity(new EntityDefinition(affectedEntityType, affectedEntityId));
        dto.setApplicationComponentNodeId(this.applicationComponentNode.getId());
        dto.setStatus(status);
        dto.setStartTime(startTime);
        dto.setDescription(description);
        return dto;
    }

    @Override
    protected AppAgentOperation doToDTO() {
        AppAgentOperation dto = doToSummaryDTO();
        dto.setProperties(NameValuePairComponentUtil.toDTOs(properties));
        dto.setEnvironment(NameValuePairComponentUtil.toDTOs(environment));
        dto.setSystemProperties(NameValuePairComponentUtil.toDTOs(systemProperties));
        dto.setStartupOptions(NameValuePairComponentUtil.toDTOs(startupOptions));
        dto.setMetaInfo(NameValuePairComponentUtil.toDTOs(metaInfo));
        addGUIDsToOperation(dto);
        return dto;
    }

    public String getOperationName() {
        return operationName;
    }

    public SortedMap<String, String> getSystemProperties() {
        return systemProperties;
    }

    private void setSystemProperties(NameValuePair[] systemPropertyDTOs) {
        NameValuePairComponentUtil.fromDTOs(systemProperties, systemPropertyDTOs);
    }

    public SortedMap<String, String> getEnvironment() {
        return environment;
    }

    private void setEnvironment(NameValuePair[] environmentDTOs) {
        NameValuePairComponentUtil.fromDTOs(environment, environmentDTOs);
    }

    public List<String> getStartupOptions() {
        return startupOptions;
    }

    private void setStartupOptions(NameValuePair[] startupOptionDTOs) {
        NameValuePairComponentUtil.fromDTOs(startupOptions, startupOptionDTOs);
    }

    public SortedMap<String, String> getMetaInfo() {
        return metaInfo;
    }

    private void setMetaInfo(NameValuePair[] metaInfoDTOs) {
        NameValuePairComponentUtil.fromDTOs(metaInfo, metaInfoDTOs);
    }


    /**
     * Copies three GUIDs out of the properties map; a key that was never supplied puts null into
     * the DTO.
     */
    public void addGUIDsToOperation(AppAgentOperation operation) {
        operation.setActionGUID(getActionGuid());
        operation.setEventGUID(getEventId());
        operation.setRsdGUID(getRSDId());
    }

    private String getEventId() {
        return properties.get("event-guid");
    }

    private String getRSDId() {
        return properties.get("rsd-guid");
    }

    private String getActionGuid() {
        return properties.get("action-guid");
    }


}
