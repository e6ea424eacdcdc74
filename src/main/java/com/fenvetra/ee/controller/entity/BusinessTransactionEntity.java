/*
 * JPA entity for one business transaction, stored in its own table and joined to its parent table
 * by id. doFromDTO fills it from a BusinessTransaction DTO in a fixed order and falls back to the
 * application's default settings when the DTO has no configuration. doToSummaryDTO and doToDTO
 * turn it back into DTOs, while getConfigForAgent and toProto export it for agents and as a
 * protobuf message. Many mutators also update the change timestamp on the owned
 * BusinessTransactionConfigurationEntity. That entity must therefore be set first, or those calls
 * throw NullPointerException.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.metadata.protobuf.generated.BTProto;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EumAutoEnablePossibleType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionInternal;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.RequestThreshold;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ThresholdEvaluationType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.util.NameValuePairConverter;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;
import com.fenvetra.ee.rest.controller.request.BTConfiguration;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@DiscriminatorValue("business_transaction")
@Table(name = "business_transaction")
@PrimaryKeyJoinColumn(name = "id")
@MappedEntityType(EntityType.BUSINESS_TRANSACTION)
public class BusinessTransactionEntity extends ABusinessTransactionEntity<BusinessTransaction>
{
    private static final long serialVersionUID = 1L;

    /**
     * Metric path segments built from the monitor name. This one yields "<monitor>|BTs", the next
     * "<monitor>|BTs|BT", and the full prefix "<monitor>|BTs|BT:", ready for a
     * transaction-specific suffix.
     */
    public static final String BTS_METRIC_CATEGORY_TRIMMED = BusinessTransactionMetrics.MONITOR_NAME
            + "|" + "BTs";
    public static final String BT_METRIC_CATEGORY_PREFIX_TRIMMED = BTS_METRIC_CATEGORY_TRIMMED
            + "|" + "BT";
    public static final String BT_METRIC_CATEGORY_PREFIX = BT_METRIC_CATEGORY_PREFIX_TRIMMED
            + ":";

    @Column(name = "internal_name", nullable = false)
    private String internalName;

    @Column(name = "entry_point_type", nullable = false, updatable = false)
    private String entryPointType;

    /**
     * Owning tier, loaded lazily. setComponent resolves it, and during batch import it is taken
     * directly from the supplied parent entity.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "application_component_id", nullable = false)
    @ExcludeFromBatchPersist
    private ApplicationComponentEntity component;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "match_point_id", nullable = true)
    @ExcludeFromBatchPersist
    private CustomMatchPointDefinitionEntity matchPoint;

    /**
     * Null when no discovery naming scheme applies; setNamingConfig turns a blank scheme into
     * null. properties holds the scheme's name/value pairs in the string format of
     * NameValuePairConverter.
     */
    @Column(name = "naming_scheme_type", nullable = true)
    private String namingSchemeType;

    @Column(nullable = true)
    private String properties;

    @Column(nullable = false)
    private boolean excluded;

    @Column(nullable = false, updatable = true)
    private boolean background;

    /**
     * Set by setBackground each time the flag is written, even when the value does not change.
     */
    @Column(name = "background_change_timestamp", nullable = false, updatable = true)
    private long backgroundChangeTimestamp;

    @Column(name = "analytics_enabled", nullable = false, updatable = true)
    private boolean analyticsDataCollectionEnabled;

    /**
     * Set by setAnalyticsDataCollectionEnabled, and set to createdOn when doFromDTO creates the
     * entity.
     */
    @Column(name = "analytics_enabled_change_timestamp", nullable = false, updatable = true)
    private long analyticsDataCollectionEnabledChangeTimestamp;

    @Column(name = "diagnostic_session_guid", nullable = true)
    private String diagnosticSessionGuid;

    @ManyToMany
    @JoinTable(name = "business_transaction_adata_gatherer_config_mapping", 
       joinColumns = @JoinColumn(name = "business_transaction_id"),
        inverseJoinColumns = @JoinColumn(name = "adata_gatherer_config_id")
    )
    @ExcludeFromBatchPersist
    private Set<ADataGathererConfigEntity> dataGathererConfigs;
    
    @ManyToMany
    @JoinTable(name = "business_transaction_async_transaction_config_mapping",
        joinColumns = @JoinColumn(name = "business_transaction_id"),
        inverseJoinColumns = @JoinColumn(name = "async_transaction_config_id")
    )
    private Set<AsyncTransactionConfigEntity> asyncTransactionConfigs;
    
    @Column(name = "created_on", nullable = false, updatable = false)
    private long createdOn;

    @Column(name = "created_node_id", nullable = true)
    private Long createdNodeId;
    
    /**
     * Owned configuration, cascaded for all operations. Almost every mutator calls
     * updateConfigChangeTimestamp on it, so it must be non-null before those mutators run.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "configuration_id", nullable = true)
    private BusinessTransactionConfigurationEntity configuration;

    @Column(name = "enabled_for_eum", nullable = false)
    private boolean enabledForEUM;

    /**
     * Stored as the enum's toString text and read back with valueOf, so both must produce the same
     * constant name.
     */
    @Column(name = "eum_auto_enable_possible", nullable = false, updatable = true)
    private String eumAutoEnablePossible;

    /**
     * Initialized at declaration so that setOriginatingNodesInDevMode can clear and refill this
     * same collection instance instead of replacing it.
     */
    @OneToMany(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
    @JoinTable(name = "business_transaction_node_dev_mode_config_mapping",
            joinColumns = {@JoinColumn(name = "business_transaction_id")},
            inverseJoinColumns = {@JoinColumn(name = "application_component_node_id")}
    )
    @ExcludeFromBatchPersist
    private Collection<ApplicationComponentNodeEntity> originatingNodesInDevMode = new ArrayList<ApplicationComponentNodeEntity>();

    @Column(name = "is_permanent", nullable = false, updatable = true)
    private boolean bPermanent;
    
    /**
     * Sets start empty so that add, remove and clear work on a new entity before any data is
     * loaded.
     */
    public BusinessTransactionEntity()
    {
        dataGathererConfigs = new HashSet<ADataGathererConfigEntity>();
        asyncTransactionConfigs = new HashSet<AsyncTransactionConfigEntity>();
    }

    public void setEnabledForEUM(boolean enabledForEUM)
    {
        this.enabledForEUM = enabledForEUM;
        // Changing EUM enablement counts as a configuration change, so the owned configuration's
        // timestamp is updated.
        configuration.updateConfigChangeTimestamp();
    }

    public void setBackground(boolean background)
    {
        this.background = background;
        // Records when the background flag was last written, using the shared clock rather than
        // the system time directly.
        this.backgroundChangeTimestamp = ClockUtils.getCurrentTime();
    }

    /**
     * A null argument clears the match point with no checks. Otherwise the match point's attached
     * entity must be this transaction's application or its component, with the same id. Any other
     * attached entity type is rejected. Because the field is assigned only after the checks pass,
     * a rejected call leaves the previous match point in place.
     */
    public void setMatchPoint(CustomMatchPointDefinitionEntity matchPointEntity) throws IllegalObjectStateException
    {
        if (matchPointEntity != null) {
            HierarchicalConfigKeyEmbeddable key = matchPointEntity.getHierarchicalConfigKey();

            switch (key.getAttachedEntityType()) {
            case APPLICATION:
                // For example, a match point attached to application 5 is rejected when this
                // transaction belongs to application 7.
                if (key.getAttachedEntityId() != this.getApplication().getId()) {
                    throw new IllegalObjectStateException("BT application id: " + this.getApplication().getId()
                            + " and the custom match point application id:" + key.getAttachedEntityId()
                            + "are not same");
                }
                break;
            case APPLICATION_COMPONENT:
                if (key.getAttachedEntityId() != this.getComponent().getId()) {
                    throw new IllegalObjectStateException("BT component id: " + this.getComponent().getId()
                            + " and the custom match point component id:" + key.getAttachedEntityId()
                            + "are not same");
                }
                break;
            default:
                throw new IllegalObjectStateException(key.getAttachedEntityType() + " is not supported, id "
                        + key.getAttachedEntityId());
            }
        }

        this.matchPoint = matchPointEntity;
    }

    public CustomMatchPointDefinitionEntity getMatchPoint()
    {
        return matchPoint;
    }

    public void setEntryPointType(String entryPointType)
    {
        // Checked explicitly because the column is non-nullable and cannot be updated, so a
        // missing value has to fail here.
        if (entryPointType == null) {
            throw new IllegalArgumentException("Entry point type not specified for " + getName());
        }

        this.entryPointType = entryPointType;
    }

    public String getInternalName()
    {
        return internalName;
    }

    public String getEntryPointType()
    {
        return entryPointType;
    }

    public ApplicationComponentEntity getComponent()
    {
        return component;
    }

    /**
     * exclude and unExclude only flip the flag and update the configuration timestamp. They do not
     * touch the match point or any other state.
     */
    public void exclude()
    {
        this.excluded = true;
        configuration.updateConfigChangeTimestamp();
    }

    public boolean isExcluded()
    {
        return excluded;
    }

    public void unExclude()
    {
        this.excluded = false;
        configuration.updateConfigChangeTimestamp();
    }

    /**
     * Delegates the duration and rate to the configuration entity, which may throw
     * IllegalObjectStateException before the GUID or timestamp changes. If it throws, the previous
     * session GUID is kept.
     */
    public void setOnDemandSnapshotCollection(String diagnosticSessionGuid, int durationInMinutes,
            int snapshotsToCollectPerMinute) throws IllegalObjectStateException
    {
        this.configuration.setOnDemandSnapshotCollection(durationInMinutes, snapshotsToCollectPerMinute);
        this.diagnosticSessionGuid = diagnosticSessionGuid;
        configuration.updateConfigChangeTimestamp();
    }

    public void removeConfig(ADataGathererConfigEntity config)
    {
        this.dataGathererConfigs.remove(config);
        configuration.updateConfigChangeTimestamp();
    }

    /**
     * Replaces the whole set. It clears the set and updates the timestamp first, so a null array
     * leaves the transaction with no data gatherers. Each id is looked up and passed through
     * addConfig, which enforces the same-application rule. An unknown id throws after earlier ids
     * were already added, leaving the set partly filled.
     */
    public void setDataGathererConfigs(long[] configIds, EntityManager entityMgr)
    {
        dataGathererConfigs.clear();

        configuration.updateConfigChangeTimestamp();

        if (configIds == null) {
            return;
        }

        for (long configId : configIds) {
            ADataGathererConfigEntity config =
                    entityMgr.find(ADataGathererConfigEntity.class, configId);
            if (config != null) {
                addConfig(config);
            } else {
                throw new IllegalArgumentException("Invalid POJO data gatherer config id:" + configId + " is specified");
            }
        }
    }
    
    /**
     * Rejects a config from a different application, comparing with equals on the application
     * entities. Duplicates are absorbed by the set, but the timestamp is still updated.
     */
    public void addConfig(ADataGathererConfigEntity config)
    {
        if (!config.getApplication().equals(this.getApplication())) {
            throw new IllegalArgumentException("Data gatherer config id:" + config.getId()
                    + " is not of the same application as that of Business Transaction");
        }
        
        this.dataGathererConfigs.add(config);
        configuration.updateConfigChangeTimestamp();
    }

    /**
     * Same rule as addConfig: the async config must belong to this transaction's application.
     */
    public void addAsyncTransactionConfig(AsyncTransactionConfigEntity asyncTransactionConfigEntity)
    {
        if (!asyncTransactionConfigEntity.getApplication().equals(this.getApplication())) {
            throw new IllegalArgumentException("Async transaction config id: "
                    + asyncTransactionConfigEntity.getId()
                    + " is not in the same Application as that of this business transaction");
        }
        this.asyncTransactionConfigs.add(asyncTransactionConfigEntity);
        configuration.updateConfigChangeTimestamp();
    }

    public void removeAsyncTransactionConfig(AsyncTransactionConfigEntity asyncTransactionConfigEntity)
    {
        this.asyncTransactionConfigs.remove(asyncTransactionConfigEntity);
        configuration.updateConfigChangeTimestamp();
    }


    /**
     * Builds the configuration object sent to agents. It combines the SLA, the snapshot policy,
     * the EUM injection rule ids and the request thresholds from the owned configuration with this
     * entity's data gatherer ids, async config ids, EUM flag and dev-mode node ids.
     */
    public BTConfiguration getConfigForAgent()
    {
        BTConfiguration config = new BTConfiguration();

        config.setSla(getSLA());
        config.setPolicy(this.configuration.getSnapshotCollectionPolicy());

        config.setDataGathererIds(getDataGathererConfigIds());
        config.setAsyncTransactionConfigIds(getAsyncTransactionConfigIds());

        config.setRequestThresholds(configuration.getRequestThresholds());

        config.setEnabledForEUM(this.enabledForEUM);
        config.setHeaderInjectionRuleId(configuration.getHeaderInjectionRuleId());
        config.setFooterInjectionRuleId(configuration.getFooterInjectionRuleId());

        config.setOriginatingNodesIdsInDevMode(this.getOriginatingNodesInDevMode());

        return config;
    }

    public BusinessTransactionConfigurationEntity getConfiguration()
    {
        return configuration;
    }

    public boolean isBackground()
    {
        return background;
    }

    public void setCreatedNodeId(Long createdNodeId)
    {
        this.createdNodeId = createdNodeId;
    }

    public Long getCreatedNodeId()
    {
        return createdNodeId;
    }

    /**
     * Enum.valueOf throws if the stored text is null or matches no constant.
     */
    public EumAutoEnablePossibleType getEumAutoEnablePossible()
    {
        return EumAutoEnablePossibleType.valueOf(this.eumAutoEnablePossible);
    }

    /**
     * Dereferences the owned configuration, so this cannot run before setConfiguration. In
     * doFromDTO it is called after that step.
     */
    public void setEumAutoEnablePossible(EumAutoEnablePossibleType eumAutoEnablePossible)
    {
        this.eumAutoEnablePossible = eumAutoEnablePossible.toString();
        this.configuration.updateConfigChangeTimestamp();
    }

    /**
     * Unlike most mutators, the permanent flag does not update the configuration timestamp.
     */
    public void setPermanent(boolean permanent)
    {
        bPermanent = permanent;
    }

    public boolean isPermanent()
    {
        return bPermanent;
    }

    public boolean isAnalyticsDataCollectionEnabled()
    {
        return analyticsDataCollectionEnabled;
    }

    public void setAnalyticsDataCollectionEnabled(boolean analyticsDataCollectionEnabled)
    {
        this.analyticsDataCollectionEnabled = analyticsDataCollectionEnabled;
        this.analyticsDataCollectionEnabledChangeTimestamp = ClockUtils.getCurrentTime();
    }

    /**
     * Copies the elements into the existing mapped collection. A null or empty argument leaves it
     * empty, and the configuration timestamp is updated in every case.
     */
    public void setOriginatingNodesInDevMode(Collection<ApplicationComponentNodeEntity> originatingNodesInDevMode)
    {
        this.originatingNodesInDevMode.clear();
        if (originatingNodesInDevMode != null && !originatingNodesInDevMode.isEmpty()) {
            for (ApplicationComponentNodeEntity applicationComponentNodeEntity : originatingNodesInDevMode) {
                this.originatingNodesInDevMode.add(applicationComponentNodeEntity);
            }
        }
        this.configuration.updateConfigChangeTimestamp();
    }

    public long[] getOriginatingNodesInDevMode()
    {
        // Returns an empty array directly when there are no dev-mode nodes, without calling the id
        // helper.
        if(originatingNodesInDevMode.isEmpty()){
            return new long[0];
        }
        return AEntity.getIds(originatingNodesInDevMode);
    }

    /**
     * Name and entry point type are set only when non-null, because generated protobuf builder
     * setters throw on null. Application, account and tier are required here and are dereferenced
     * without checks.
     */
    public BTProto.BT toProto()
    {
        BTProto.BT.Builder builder = BTProto.BT.newBuilder();
        builder.setApplicationId(getApplication().getId());
        builder.setId(getId());
        builder.setExcluded(excluded);
        builder.setAccountId(this.getApplication().getAccount().getId());
        if (getName() != null) {
            builder.setName(getName());
        }
        if (getEntryPointType() != null) {
            builder.setEntryPointType(getEntryPointType());
        }
        builder.setTierId(getComponent().getId());
        return builder.build();
    }

    /**
     * Steps run in a required order. The internal name and the background flag are set before
     * setConfiguration, which reads both to choose and adjust defaults. The configuration is
     * created before setDataGathererConfigs and setEumAutoEnablePossible, which update its
     * timestamp. The component comes after super.doFromDTO, so that getApplication is available
     * for the assignment check.
     */
    @Override
    protected void doFromDTO(ABusinessTransactionObject obj, EntityManager entityManager, Optional superEntityForBatchImport)
            throws IllegalObjectStateException
    {
        BusinessTransaction dto = (BusinessTransaction) obj;
        // When the DTO has no display name, the internal name is written into it before the DTO is
        // handed to the superclass.
        if (dto.getName() == null) {
            dto.setName(dto.getInternalName());
        }

        super.doFromDTO(obj, entityManager, superEntityForBatchImport);

        setInternalName(dto.getInternalName());
        setEntryPointType(dto.getEntryPointTypeString());

        setComponent(dto.getComponentId(), entityManager, superEntityForBatchImport);
        setMatchCriteria(dto.getMatchCriteria());
        setBackground(dto.isBackground());
        setConfiguration(dto.getConfiguration(), entityManager);
        setDataGathererConfigs(dto.getDataGathererConfigIds(), entityManager);
        setPermanent(dto.isPermanent());
        // The creating node id is kept only for discovered transactions. doToDTO reverses this: a
        // non-null createdNodeId marks the DTO as discovered.
        if (dto.isDiscovered()) {
            setCreatedNodeId(dto.getCreatedNodeId());
        }

        // A newly created transaction always starts included, with EUM off and EUM auto-enable
        // status NOT_DISCOVERED, whatever the DTO says.
        this.excluded = false;
        this.enabledForEUM = false;
        this.setEumAutoEnablePossible(EumAutoEnablePossibleType.NOT_DISCOVERED);

        createdOn = ClockUtils.getCurrentTime();

        // disable analytics data collection for _APPDYNAMICS_DEFAULT_TX_
        this.analyticsDataCollectionEnabled = !"_APPDYNAMICS_DEFAULT_TX_".equals(internalName);
        // Uses the same instant as createdOn, so a new transaction shows no later analytics
        // change.
        this.analyticsDataCollectionEnabledChangeTimestamp = createdOn;
    }

    /**
     * Summary form: identity and flags from the superclass and this entity. It leaves out the SLA,
     * match criteria, config ids and full configuration, which doToDTO adds. It reads the
     * component's id and name, so the lazily loaded component must be loadable.
     */
    @Override
    protected BusinessTransaction doToSummaryDTO()
    {
        BusinessTransaction bt = new BusinessTransaction();
        super.populate(bt);

        bt.setEntryPointTypeString(entryPointType);
        bt.setInternalName(this.internalName);
        bt.setComponentId(this.component.getId());
        bt.setApplicationComponentName(this.component.getName());
        bt.setBackground(background);
        bt.setEnabledForEUM(enabledForEUM);
        bt.setEumAutoEnablePossible(getEumAutoEnablePossible());
        bt.setExcluded(this.excluded);
        bt.setAnalyticsDataCollectionEnabled(this.analyticsDataCollectionEnabled);
        bt.setPermanent(bPermanent);
        return bt;
    }


    @Override
    protected BusinessTransaction doToDTO()
    {
        BusinessTransaction bt = doToSummaryDTO();

        bt.setSla(getSLA());

        // Match criteria are always present in the full DTO. They may be empty when there is no
        // match point and no naming scheme.
        MatchCriteria criteria = new MatchCriteria();

        if (matchPoint != null) {
            criteria.setMatchRule(matchPoint.toDTO());
        }

        // Naming properties are parsed back from their stored string only when a scheme is set,
        // which matches setNamingConfig writing them only in that case.
        if (this.namingSchemeType != null) {
            DiscoveryNamingConfig namingConfig = new DiscoveryNamingConfig();
            namingConfig.setNamingSchemeType(this.namingSchemeType);
            namingConfig.setProperties(NameValuePairFieldUtil.parseAndInternNameValuePairs(this.properties));
            criteria.setNamingConfig(namingConfig);
        }

        if (matchPoint != null) {
            criteria.setMatchRule(matchPoint.toDTO());
        }

        bt.setMatchCriteria(criteria);

        bt.setDataGathererConfigIds(getDataGathererConfigIds());
        bt.setAsync2ConfigurationIds(getAsyncTransactionConfigIds());
        bt.setConfiguration(configuration.toDTO());
        bt.setCreatedOn(new Date(createdOn));

        // A null createdNodeId leaves the DTO's discovered flag at its default.
        if (createdNodeId != null) {
            bt.setDiscovered(true);
            bt.setCreatedNodeId(createdNodeId);
        }
        bt.setExcluded(excluded);
        bt.setPermanent(bPermanent);
        return bt;
    }

    /**
     * The full DTO plus the ids of this transaction's metrics, collected into a long array in the
     * order the collection returns them.
     */
    public BusinessTransaction toDTOWithMetrics()
    {
        BusinessTransaction bt = this.toDTO();

        Collection<MetricEntity> metrics = this.getMetrics();
        bt.setMetrics(metrics.stream().mapToLong(MetricEntity::getId).toArray());

        return bt;
    }

    /**
     * Wraps the full DTO and adds the account id taken from the owning application.
     */
    public BusinessTransactionInternal toInternalDTO()
    {
        BusinessTransaction bt = this.toDTO();
        BusinessTransactionInternal btInternal = new BusinessTransactionInternal(bt);
        btInternal.setAccountId(this.getApplication().getAccount().getId());
        return btInternal;
    }

    /**
     * With no DTO configuration, copies the application's default background or default
     * transaction configuration, depending on the background flag already set. For the built-in
     * default transaction, the starting-node slow and extremely slow thresholds are forced to
     * static values of 1000 ms and 2000 ms. Either way, a new configuration entity is built from
     * the DTO.
     */
    private void setConfiguration(BusinessTransactionConfiguration config, EntityManager entityManager)
            throws IllegalObjectStateException
    {
        ApplicationEntity application = getApplication();
        if (config == null) {
            config = background ? application.getApplicationConfiguration().getDefaultBackgroundTransactionConfiguration().toDTO() : application.getApplicationConfiguration().getDefaultTransactionConfiguration().toDTO();
            // static slow thresholds for _APPDYNAMICS_DEFAULT_TX_
            if ("_APPDYNAMICS_DEFAULT_TX_".equals(internalName)) {
                {
                    RequestThreshold startingNodeSlowThreshold = config.getRequestThresholds().getStartingNodeSlowThreshold();
                    startingNodeSlowThreshold.setEvaluationType(ThresholdEvaluationType.STATIC);
                    startingNodeSlowThreshold.setStaticThresholdInMillis(1000);
                }

                {
                    RequestThreshold startingNodeExtremelySlowThreshold = config.getRequestThresholds().getStartingNodeExtremelySlowThreshold();
                    startingNodeExtremelySlowThreshold.setEvaluationType(ThresholdEvaluationType.STATIC);
                    startingNodeExtremelySlowThreshold.setStaticThresholdInMillis(2000);
                }
            }

            // Marks the copied default DTO as new before it is converted into a new entity.
            AEntity.setObjectsStateAsNew(new APersistentObject[]{config});
        }

        this.configuration = new BusinessTransactionConfigurationEntity();
        this.configuration.fromDTO(config, entityManager);
    }

    /**
     * A null criteria argument leaves the naming scheme and properties unchanged. Only the naming
     * part is read here; the match rule is not.
     */
    private void setMatchCriteria(MatchCriteria matchCriteria)
    {
        if (matchCriteria == null) {
            return;
        }

        setNamingConfig(matchCriteria.getNamingConfig());
    }

    private void setNamingConfig(DiscoveryNamingConfig namingConfig)
    {
        if (namingConfig == null) {
            return;
        }

        this.namingSchemeType = namingConfig.getNamingSchemeType();
        // A whitespace-only scheme such as "  " becomes null, so no naming config is treated as
        // present later.
        if (this.namingSchemeType != null && this.namingSchemeType.trim().length() == 0)
        {
            this.namingSchemeType = null;
        }
        // Properties are written only when a scheme remains; otherwise any previously stored
        // properties string is kept.
        if (this.namingSchemeType != null)
        {
            NameValuePairConverter converter = new NameValuePairConverter();
            this.properties = converter.convertToStringFormat(namingConfig.getProperties());
        }
    }

    /**
     * During batch import the supplied parent entity is used as the component, with no lookup and
     * no application check. Otherwise the component is looked up by id and must be assigned to
     * this transaction's application, or an IllegalArgumentException is thrown.
     */
    private void setComponent(long componentId, EntityManager entityManager, Optional superEntityForBatchImport)
    {
        if (superEntityForBatchImport.isPresent()) {
            this.component = (ApplicationComponentEntity) superEntityForBatchImport.get();
            return;
        }
        component = entityManager.find(ApplicationComponentEntity.class, componentId);
        if (!AAppConfigEntity.isEntityAssignedToApplication(component, this.getApplication())) {
            throw new IllegalArgumentException("Invalid component id:" + componentId);
        }
    }

    /**
     * Required because the column is non-nullable and because setConfiguration and the analytics
     * default compare against it.
     */
    private void setInternalName(String internalName)
    {
        if (internalName == null) {
            throw new IllegalArgumentException("Internal name is not specified");
        }
        
        this.internalName = internalName;
    }

    /**
     * Both helpers return the ids of the mapped entities. They are used by the agent configuration
     * and by the full DTO.
     */
    private long[] getDataGathererConfigIds()
    {
        return AEntity.getIds(this.dataGathererConfigs);
    }

    private long[] getAsyncTransactionConfigIds()
    {
        return AEntity.getIds(this.asyncTransactionConfigs);
    }
}
