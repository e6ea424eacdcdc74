/*
 * Persists one application diagnostic data record, such as an error, memory structure, tracked
 * object, page, request or service endpoint, and converts it to and from the
 * ApplicationDiagnosticData DTO and the AddProto.Add protobuf message. doFromDTO fills the fields
 * in a fixed order: it validates summary, type and key, then picks the owning entity from the
 * diagnostic type, stamps the creation time, rebuilds the config links, creates the details file
 * and applies exclusion. doToSummaryDTO and doToDTO read the fields back into a DTO, while toProto
 * and the static doToSummaryDTO(Add) carry enums as ordinals. The transient account must be set
 * through setAccount before doFromDTO if the details file should carry an account id.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.metadata.protobuf.generated.AddProto;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataTypeHelper;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EntityTypeHelper;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.File;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;

@Entity
@EntityListeners({MetadataChangeListenerProxy.class})
@Table(name = "application_diagnostic_data")
@MappedEntityType(EntityType.APPLICATION_DIAGNOSTIC_DATA)
public class ApplicationDiagnosticDataEntity extends AConfigEntity<ApplicationDiagnosticData> {

    private static final long serialVersionUID = 1L;

    // Root metric category for diagnostic data under the business transaction monitor name; each
    // constant below appends a type label, in a trimmed form and a colon-terminated form, e.g.
    // ADD_CATEGORY + "Error" + ":" for errors.
    public static final String ADD_CATEGORY = BusinessTransactionMetrics.MONITOR_NAME + "|Application Diagnostic Data|";

    public static final String ADD_ERROR_CATEGORY_PREFIX_TRIMMED = ADD_CATEGORY + "Error";
    public static final String ADD_ERROR_CATEGORY_PREFIX = ADD_ERROR_CATEGORY_PREFIX_TRIMMED + ":";
    public static final String ADD_MEMORY_CATEGORY_PREFIX_TRIMMED = ADD_CATEGORY + "Memory";
    public static final String ADD_MEMORY_CATEGORY_PREFIX = ADD_MEMORY_CATEGORY_PREFIX_TRIMMED + ":";
    public static final String ADD_TRACKED_OBJECT_CATEGORY_PREFIX_TRIMMED = ADD_CATEGORY + "Tracked Object";
    public static final String ADD_TRACKED_OBJECT_CATEGORY_PREFIX = ADD_TRACKED_OBJECT_CATEGORY_PREFIX_TRIMMED + ":";
    public static final String ADD_COLLECTIONS_CATEGORY_PREFIX_TRIMMED = ADD_CATEGORY + "Collection";
    public static final String ADD_COLLECTIONS_CATEGORY_PREFIX = ADD_COLLECTIONS_CATEGORY_PREFIX_TRIMMED + ":";

    public static final String ADD_BASE_PAGE_CATEGORY_PREFIX_TRIMMED = ADD_CATEGORY + "Base Page";
    public static final String ADD_BASE_PAGE_CATEGORY_PREFIX = ADD_BASE_PAGE_CATEGORY_PREFIX_TRIMMED + ":";
    public static final String ADD_IFRAME_CATEGORY_PREFIX_TRIMMED = ADD_CATEGORY + "IFrame";
    public static final String ADD_IFRAME_CATEGORY_PREFIX = ADD_IFRAME_CATEGORY_PREFIX_TRIMMED + ":";
    public static final String ADD_VIRTUAL_PAGE_CATEGORY_PREFIX_TRIMMED = ADD_CATEGORY + "Virtual Page";
    public static final String ADD_VIRTUAL_PAGE_CATEGORY_PREFIX = ADD_VIRTUAL_PAGE_CATEGORY_PREFIX_TRIMMED + ":";
    public static final String ADD_AJAX_CATEGORY_PREFIX_TRIMMED = ADD_CATEGORY + "AJAX Request";
    public static final String ADD_AJAX_CATEGORY_PREFIX = ADD_AJAX_CATEGORY_PREFIX_TRIMMED + ":";
    public static final String ADD_SYNTH_JOB_REF_CATEGORY_PREFIX_TRIMMED = ADD_CATEGORY + "Synthetic Job";
    public static final String ADD_SYNTH_JOB_REF_CATEGORY_PREFIX = ADD_SYNTH_JOB_REF_CATEGORY_PREFIX_TRIMMED + ":";

    public static final String ADD_MOBILE_REQUEST_CATEGORY_PREFIX_TRIMMED = ADD_CATEGORY + "MOBILE_REQUEST";
    public static final String ADD_MOBILE_REQUEST_CATEGORY_PREFIX = ADD_MOBILE_REQUEST_CATEGORY_PREFIX_TRIMMED + ":";

    public static final String ADD_SERVICE_END_POINT_CATEGORY_PREFIX_TRIMMED = ADD_CATEGORY + "SEP";
    public static final String ADD_SERVICE_END_POINT_CATEGORY_PREFIX = ADD_SERVICE_END_POINT_CATEGORY_PREFIX_TRIMMED + ":";

    // Upper bound applied by setSummary through truncateStringIfRequired, so a longer summary is
    // cut rather than rejected.
    public static final int MAX_SUMMARY_LENGTH = 5000;

    public static final long ADD_REGISTRATION_LIMITED_ADD_ID = -3L;

    // Ids come from the "sequence" table row named application_diagnostic_data; with
    // allocationSize 1 each insert reads and bumps that row once instead of reserving a block.
    @TableGenerator(name = "application_diagnostic_data", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "application_diagnostic_data", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "application_diagnostic_data")
    private Long id;

    // Cannot change after insert; setKey rejects blank keys and keys over 760 characters before
    // storing them here.
    @Column(name = "unique_key", updatable = false, nullable = false)
    private String uniqueKey;

    // Derived from uniqueKey by setKey and never set on its own, so the hash and the key stay in
    // step; the key is lowercased before hashing.
    @Column(name = "unique_key_sha1", updatable = false, nullable = false)
    private String sha1OfUniqueKey;

    // Stored by enum name, so renaming a constant breaks existing rows, while reordering constants
    // would instead break the ordinal encoding used by toProto and doToSummaryDTO(Add).
    @Enumerated(EnumType.STRING)
    @Column(name = "diagnostic_type", updatable = false, nullable = false)
    private ApplicationDiagnosticDataType diagnosticType;

    // Together with entityId identifies the owning entity; both are chosen by setEntityDefinition
    // from the diagnostic type and fixed after insert.
    @Column(name = "entity_type", nullable = false, updatable = false)
    @Enumerated(EnumType.STRING)
    private EntityType entityType;

    @Column(name = "entity_id", nullable = false, updatable = false)
    private Long entityId;

    // Holds at most MAX_SUMMARY_LENGTH characters because setSummary truncates before assigning.
    @Column(updatable = false)
    private String summary;

    // Sorted by name in natural order, with a binary collation on the key column so names
    // differing only in case are kept as separate rows; values are limited to 5000 characters.
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "application_diagnostic_data_meta_info", joinColumns = @JoinColumn(name = "application_diagnostic_data_id", columnDefinition="integer", nullable = false))
    @ForeignKey(name = "FK_application_diagnostic_data_meta_info")
    @MapKeyColumn(name = "name", length = 255, nullable = false, columnDefinition = "varchar(255) COLLATE utf8_bin")
    @Sort(type = SortType.NATURAL)
    @Column(name = "value", length = 5000, nullable = false, columnDefinition = "varchar(5000)")
    private SortedMap<String, String> metaInfo = new TreeMap<String, String>();

    // Changed only through exclude and unExclude, which also refresh setExcludedTimestamp.
    @Column(nullable = false)
    private boolean excluded;

    @Column(name = "set_excluded_timestamp", nullable = false)
    private long setExcludedTimestamp;

    // Set by setCreatedOn, which doFromDTO calls with the current clock time.
    @Column(name = "created_on", nullable = false, updatable = false)
    private long createdOn;

    // The only timestamp column that may be updated; it starts equal to createdOn because
    // setCreatedOn copies the value here.
    @Column(name = "last_used_timestamp", nullable = false, updatable = true)
    private long lastUsedTimestamp;

    // Owned children: cascade ALL persists and deletes them with this record, and orphanRemoval
    // deletes any child dropped from the collection, as setConfigEntities does when it clears the
    // list.
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "applicationDiagnosticData", orphanRemoval = true)
    private Collection<ApplicationDiagnosticDataConfigMapEntity> configMapEntities = new ArrayList<ApplicationDiagnosticDataConfigMapEntity>();

    // Optional details file, created by setDetails and saved or deleted together with this record
    // through the cascade.
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "details_id", nullable = true)
    private FileEntity details;

    // Not persisted; read only by setDetails to copy the account id onto the new FileEntity, so it
    // is null after loading from the database.
    transient private AccountEntity account;

    public void setAccount(AccountEntity account) {
        this.account = account;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    // Always re-stamps the exclusion time with the current clock, even if the record was already
    // excluded.
    public void exclude() {
        this.excluded = true;
        setSetExcludedTimestamp(ClockUtils.getCurrentTime());
    }

    public boolean isExcluded() {
        return excluded;
    }

    // Like exclude, records the time of the change even when the record was not excluded.
    public void unExclude() {
        this.excluded = false;
        setSetExcludedTimestamp(ClockUtils.getCurrentTime());
    }

    public ApplicationDiagnosticDataType getDiagnosticType() {
        return diagnosticType;
    }

    @VisibleForTesting
    public void setDiagnosticType(ApplicationDiagnosticDataType type) {
        diagnosticType = type;
    }

    // Maps a diagnostic type to its entity type and is the inverse of getADDTypeOfEntityType, e.g.
    // MEMORY becomes CUSTOM_MEMORY_STRUCTURE and MOBILE_REQUEST becomes MOBILE_NETWORK_REQUEST; a
    // new diagnostic type needs a case in both switches.
    public static EntityType getEntityTypeOfADDType(ApplicationDiagnosticDataType diagnosticType) {
        switch (diagnosticType) {
            case ERROR:
                return EntityType.ERROR;
            case MEMORY:
                return EntityType.CUSTOM_MEMORY_STRUCTURE;
            case TRACKED_OBJECT:
                return EntityType.OBJECT_INSTANCE_TRACKING;
            case COLLECTIONS:
                return EntityType.AUTOMATIC_LEAK_DETECTION;
            case STACK_TRACE:
                return EntityType.STACK_TRACE;
            case THREAD_TASK:
                return EntityType.THREAD_TASK;
            case BASE_PAGE:
                return EntityType.BASE_PAGE;
            case IFRAME:
                return EntityType.IFRAME;
            case VIRTUAL_PAGE:
                return EntityType.VIRTUAL_PAGE;
            case AJAX_REQUEST:
                return EntityType.AJAX_REQUEST;
            case SYNTH_JOB_REF:
                return EntityType.SYNTH_JOB_REF;
            case MOBILE_REQUEST:
                return EntityType.MOBILE_NETWORK_REQUEST;
            case SERVICE_ENDPOINT:
                return EntityType.SERVICE_END_POINT;
        }
        // Reached when no case matches; a null argument never gets here because switching on a
        // null enum throws NullPointerException.
        throw new UnsupportedOperationException("Type " + diagnosticType + " is not supported");
    }

    // Inverse of getEntityTypeOfADDType; entity types without a diagnostic counterpart, such as
    // APPLICATION, end in UnsupportedOperationException.
    public static ApplicationDiagnosticDataType getADDTypeOfEntityType(EntityType entityType) {
        switch (entityType) {
            case ERROR:
                return ApplicationDiagnosticDataType.ERROR;
            case CUSTOM_MEMORY_STRUCTURE:
                return ApplicationDiagnosticDataType.MEMORY;
            case OBJECT_INSTANCE_TRACKING:
                return ApplicationDiagnosticDataType.TRACKED_OBJECT;
            case AUTOMATIC_LEAK_DETECTION:
                return ApplicationDiagnosticDataType.COLLECTIONS;
            case STACK_TRACE:
                return ApplicationDiagnosticDataType.STACK_TRACE;
            case THREAD_TASK:
                return ApplicationDiagnosticDataType.THREAD_TASK;
            case BASE_PAGE:
                return ApplicationDiagnosticDataType.BASE_PAGE;
            case IFRAME:
                return ApplicationDiagnosticDataType.IFRAME;
            case VIRTUAL_PAGE:
                return ApplicationDiagnosticDataType.VIRTUAL_PAGE;
            case AJAX_REQUEST:
                return ApplicationDiagnosticDataType.AJAX_REQUEST;
            case SYNTH_JOB_REF:
                return ApplicationDiagnosticDataType.SYNTH_JOB_REF;
            case MOBILE_NETWORK_REQUEST:
                return ApplicationDiagnosticDataType.MOBILE_REQUEST;
            case SERVICE_END_POINT:
                return ApplicationDiagnosticDataType.SERVICE_ENDPOINT;
        }
        throw new UnsupportedOperationException("Type " + entityType + " is not supported");
    }

    public SortedMap<String, String> getMetaInfo() {
        return metaInfo;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    @Deprecated
    public ApplicationEntity getApplication(EntityManager entityManager) {
        return getApplication(entityManager, entityType, entityId);
    }

    // Walks upward to the application: a component gives its application directly, a node goes
    // through its component, and a missing component or node gives null; any owner type outside
    // the four cases throws RuntimeException.
    private ApplicationEntity getApplication(EntityManager entityManager, EntityType entityType, long entityId) {
        switch (entityType) {
            case APPLICATION:
                return entityManager.find(ApplicationEntity.class, entityId);

            case APPLICATION_COMPONENT:
                ApplicationComponentEntity component = entityManager.find(ApplicationComponentEntity.class, entityId);
                return component == null ? null : component.getApplication();

            case APPLICATION_COMPONENT_NODE:
                ApplicationComponentNodeEntity node = entityManager.find(ApplicationComponentNodeEntity.class, entityId);
                return node == null || node.getComponent() == null ? null : node.getComponent().getApplication();

            case MOBILE_APPLICATION:
                final MobileApplicationEntity mobileApplicationEntity = entityManager.find(MobileApplicationEntity.class, entityId);
                return mobileApplicationEntity.getApplication();

            default:
                throw new RuntimeException(entityType + " is not supported");
        }
    }

    // Uses the stored owner, so it only succeeds when this record belongs to a mobile application.
    public MobileApplicationEntity getMobileApplication(EntityManager entityManager){
        return getMobileApplication(entityManager, entityType, entityId);
    }

    // Works from the arguments rather than the fields, so callers can resolve any mobile
    // application id; other entity types throw RuntimeException.
    public MobileApplicationEntity getMobileApplication(EntityManager entityManager, EntityType entityType, long entityId){
        switch (entityType){
            case MOBILE_APPLICATION:
                return entityManager.find(MobileApplicationEntity.class, entityId);
            default:
                throw new RuntimeException(entityType + " is not supported");
        }
    }

    public long getCreatedOn() {
        return createdOn;
    }

    // Also resets lastUsedTimestamp, so a record created at time T reports its last use as T until
    // something updates it.
    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
        lastUsedTimestamp = createdOn;
    }

    public String getKey() {
        return uniqueKey;
    }

    // Blank covers null, empty and whitespace-only keys; a key of 761 characters fails the length
    // check while one of exactly 760 is accepted, and each accepted key also recomputes the SHA-1
    // column.
    public void setKey(String key) {
        if (StringUtils.isBlank(key)) {
            throw new IllegalArgumentException("Error key is not specified for error " + getName());
        }
        if (key.length() > 760) {
            throw new IllegalArgumentException("Error key length is more than 760. Key: " + key );
        }
        uniqueKey = key;
        sha1OfUniqueKey = computeSha1ForStringLowerCase(uniqueKey);
    }

    public long getLastUsedTimestamp() {
        return lastUsedTimestamp;
    }

    // Order matters: setType must run before setEntityDefinition because that method reads
    // diagnosticType to pick the owner, and a validation failure partway leaves the earlier fields
    // already assigned.
    @Override
    protected void doFromDTO(ApplicationDiagnosticData dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        super.doFromDTO(dto, entityManager,AppOrComponentEntityForBatchInsert);
        setSummary(dto.getSummary());
        setType(dto.getDiagnosticType());
        setKey(dto.getKey());
        setMetaInfo(dto.getMetaInfo());
        setEntityDefinition(dto, entityManager);
        // Uses the current clock rather than any timestamp in the DTO, which also sets
        // lastUsedTimestamp to the same value.
        setCreatedOn(ClockUtils.getCurrentTime());

        setConfigEntities(dto.getConfigEntities());
        setDetails(dto.getDetails(), entityManager);
        // Only a true flag changes state; a false flag leaves excluded at its current value, which
        // is false for a new entity.
        if (dto.isExcluded()) {
            exclude();
        }

    }

    // A null array means no details entity is created; otherwise a FileEntity named "ADDFile" is
    // built, with a null account id unless setAccount ran first.
    private void setDetails(byte[] details, EntityManager entityManager) throws IllegalObjectStateException {
        if (details == null) return;
        File dto = new File();
        dto.setFileName("ADDFile");
        this.details = new FileEntity();
        Long accountId = account != null ? account.getId() : null;
        this.details.setAccountId(accountId);
        this.details.fromDTO(dto, entityManager);
    }

    // Clearing first makes repeated calls replace rather than append; a null array leaves the
    // collection empty, and each child gets a back reference because the mappedBy side owns the
    // join column.
    private void setConfigEntities(EntityDefinition[] configMapEntities) {
        this.configMapEntities.clear();
        if (configMapEntities == null) return;
        for (EntityDefinition def : configMapEntities) {
            ApplicationDiagnosticDataConfigMapEntity mapE = new ApplicationDiagnosticDataConfigMapEntity();
            mapE.setEntityDefinition(def);
            mapE.setApplicationDiagnosticData(this);
            this.configMapEntities.add(mapE);
        }
    }

    // The owner is chosen by the parent entity type of diagnosticType: components and nodes are
    // loaded and must exist, a node must also belong to a component, mobile applications take the
    // id from the DTO's entity definition without a lookup, and other types copy both type and id
    // from that definition.
    public void setEntityDefinition(ApplicationDiagnosticData aDD, EntityManager entityManager) {
        EntityType typeRepresentedTheCurrentEntityType = ApplicationDiagnosticDataTypeHelper.getParentEntityType(diagnosticType);
        switch (typeRepresentedTheCurrentEntityType) {
            case APPLICATION_COMPONENT:
                long componentId = aDD.getApplicationComponentId();
                ApplicationComponentEntity component = entityManager.find(ApplicationComponentEntity.class, componentId);
                if (component == null) {
                    throw new IllegalArgumentException("Invalid application component id:" + componentId);
                }
                entityType = EntityType.APPLICATION_COMPONENT;
                entityId = componentId;
                break;
            case APPLICATION_COMPONENT_NODE:
                long nodeId = aDD.getApplicationComponentNodeId();
                ApplicationComponentNodeEntity applicationComponentNode = entityManager.find(ApplicationComponentNodeEntity.class, nodeId);
                if (applicationComponentNode == null) {
                    throw new IllegalArgumentException("Invalid application component node id:" + nodeId);
                }
                ApplicationComponentEntity component2 = applicationComponentNode.getComponent();
                if (component2 == null) {
                    throw new IllegalArgumentException("Application component node id:" + nodeId + " is not a registered node");
                }
                entityType = EntityType.APPLICATION_COMPONENT_NODE;
                entityId = nodeId;
                break;
            case MOBILE_APPLICATION:
                entityType = EntityType.MOBILE_APPLICATION;
                entityId = aDD.getEntityDefinition().getEntityId();
                break;

            default:
                entityType = aDD.getEntityDefinition().getEntityType();
                entityId = aDD.getEntityDefinition().getEntityId();
                break;
        }
    }

    // Makes the same owner choice as setEntityDefinition but without database checks, so it can
    // run on a bare DTO; for example a component-parented type yields (APPLICATION_COMPONENT,
    // componentId) even if no such component exists.
    public static EntityDefinition getEntityDefinitionOfADD(ApplicationDiagnosticData aDD) {
        EntityType entityType;
        long entityId;
        EntityType typeRepresentedTheCurrentEntityType = ApplicationDiagnosticDataTypeHelper.getParentEntityType(aDD.getDiagnosticType());

        switch (typeRepresentedTheCurrentEntityType) {
            case APPLICATION_COMPONENT:
                entityType = EntityType.APPLICATION_COMPONENT;
                entityId = aDD.getApplicationComponentId();
                break;
            case APPLICATION_COMPONENT_NODE:
                entityType = EntityType.APPLICATION_COMPONENT_NODE;
                entityId = aDD.getApplicationComponentNodeId();
                break;
            case MOBILE_APPLICATION:
                entityType = EntityType.MOBILE_APPLICATION;
                entityId = aDD.getEntityDefinition().getEntityId();
                break;
            default:
                entityType = aDD.getEntityDefinition().getEntityType();
                entityId = aDD.getEntityDefinition().getEntityId();
                break;
        }

        return new EntityDefinition(entityType, entityId);
    }

    // Null is rejected here, which keeps diagnosticType non-null for setEntityDefinition and the
    // not-null column.
    public void setType(ApplicationDiagnosticDataType type) {
        if (type == null) {
            throw new IllegalArgumentException("Type is not specified");
        }
        diagnosticType = type;
    }

    // Blank summaries are rejected before truncation, so a stored summary is never empty.
    private void setSummary(String summary) {
        if (StringUtils.isBlank(summary)) {
            throw new IllegalArgumentException("Summary is not specified");
        }
        this.summary = truncateStringIfRequired(summary, MAX_SUMMARY_LENGTH);
    }

    // Fills the existing sorted map in place through NameValuePairComponentUtil rather than
    // replacing the mapped collection.
    public void setMetaInfo(NameValuePair[] metaInfoDTOs) {
        NameValuePairComponentUtil.fromDTOs(metaInfo, metaInfoDTOs);
    }

    @Override
    protected ApplicationDiagnosticData doToDTO() {
        ApplicationDiagnosticData dto = doToSummaryDTO();
        dto.setMetaInfo(NameValuePairComponentUtil.toDTOs(metaInfo));
        dto.setConfigEntities(AConfigDefinitionEntity.getAsEntityDefinitions(configMapEntities));

        return dto;
    }



    @Override
    protected ApplicationDiagnosticData doToSummaryDTO() {
        ApplicationDiagnosticData dto = new ApplicationDiagnosticData();
        populate(dto);
        dto.setSummary(summary);
        dto.setDiagnosticType(diagnosticType);
        dto.setKey(uniqueKey);
        dto.setExcluded(excluded);
        dto.setEntityDefinition(new EntityDefinition(entityType, entityId));
        switch (entityType) {
            case APPLICATION_COMPONENT:
                dto.setApplicationComponentId(entityId);
                dto.setApplicationComponentDiagnosticData(true);
                break;
            case APPLICATION_COMPONENT_NODE:
                dto.setApplicationComponentNodeId(entityId);
                break;
        }

        // The stored longs are passed to Date(long), which reads them as milliseconds since the
        // epoch.
        dto.setCreatedOn(new Date(createdOn));
        dto.setLastUsedTimestamp(new Date(lastUsedTimestamp));
        // The details id is sent only when a details file exists, so the DTO field stays unset
        // otherwise.
        if (details != null) {
            dto.setDetailsId(details.getId());
        }
        return dto;

    }
    // Rebuilds a summary DTO from the protobuf form by decoding enum ordinals, so the enum
    // constant order must match what toProto wrote; owner handling mirrors the entity's
    // doToSummaryDTO.
    public static ApplicationDiagnosticData doToSummaryDTO(AddProto.Add aDD) {
        ApplicationDiagnosticData data = new ApplicationDiagnosticData();
        data.setId(aDD.getId());
        data.setName(aDD.getName());
        data.setSummary(aDD.getSummary());
        data.setDiagnosticType(ApplicationDiagnosticDataType.fromOrdinal(aDD.getDiagnosticType()));
        data.setKey(aDD.getKey());
        data.setExcluded(aDD.getExcluded());
        EntityType entityType = EntityTypeHelper.fromOrdinal(aDD.getEntityType());
        data.setEntityDefinition(new EntityDefinition(entityType, (aDD.getEntity())));
        switch (entityType) {
            case APPLICATION_COMPONENT:
                data.setApplicationComponentId(aDD.getEntity());
                data.setApplicationComponentDiagnosticData(true);
                break;
            case APPLICATION_COMPONENT_NODE:
                data.setApplicationComponentNodeId(aDD.getEntity());
                break;
        }

        data.setCreatedOn(new Date(aDD.getCreatedOn()));
        data.setLastUsedTimestamp(new Date(aDD.getLastUsedTimestamp()));
        data.setDetailsId(aDD.getDetail());
        return data;

    }

    public void setSetExcludedTimestamp(long setExcludedTimestamp) {
        this.setExcludedTimestamp = setExcludedTimestamp;
    }

    public long getSetExcludedTimestamp() {
        return setExcludedTimestamp;
    }

    public FileEntity getDetails() {
        return details;
    }

    // Optional string and enum fields are written only when non-null, and excluded only when true,
    // so a reader sees the message defaults for anything left unset.
    public AddProto.Add toProto() {

        AddProto.Add.Builder builder = AddProto.Add.newBuilder();
        builder.setId(getId());
        builder.setName(getName());
        if (getKey() != null)
            builder.setKey(getKey());
        if (summary != null)
            builder.setSummary(summary);
        // The owner is written only as a pair, so the message never carries an entity id without
        // its type or a type without its id.
        if(getEntityId() != null & getEntityType() !=null) {
            builder.setEntity(getEntityId());
            builder.setEntityType(getEntityType().ordinal());
        }

        if (getDiagnosticType() != null)
            builder.setDiagnosticType(getDiagnosticType().ordinal());
        if (getDetails() != null){
            builder.setDetail(getDetails().getId());
        }

        if (isExcluded()) builder.setExcluded(true);
        // Timestamps are always written, since both are primitive longs and have no unset state.
        builder.setCreatedOn(getCreatedOn());
        builder.setLastUsedTimestamp(getLastUsedTimestamp());
        return builder.build();

    }


}
