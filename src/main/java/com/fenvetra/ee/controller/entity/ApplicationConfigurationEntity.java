/*
 * Persists an application's monitoring configuration as a JPA entity: the instrumentation level,
 * default business-transaction SLA thresholds, snapshot timing, per-language call-graph and error
 * settings, default transaction settings, EUM settings, a sorted property map and
 * business-transaction cleanup settings. Child settings live in separate one-to-one entities that
 * are cascaded and lazily loaded. doFromDTO copies an ApplicationConfiguration DTO in through
 * validating setters, which throw IllegalObjectStateException on missing or out-of-range input.
 * doToDTO reads every child back into a new DTO. Many setters report the change through the
 * inherited firePropertyChange before assigning, and several also stamp configChangeTimestamp with
 * the current clock time.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.InstrumentationLevel;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.CallGraphConfiguration;
import com.fenvetra.ee.controller.api.dto.DotNetErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.EUMConfiguration;
import com.fenvetra.ee.controller.api.dto.ErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NodeJsErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.PhpErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.PythonErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.RubyErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.Threshold;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SLA;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.SortedMap;
import java.util.TreeMap;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;

@Entity
@Table(name = "application_configuration")
@MappedEntityType(EntityType.APPLICATION_CONFIGURATION)
public class ApplicationConfigurationEntity extends APropertyChangeAuditingEntity<ApplicationConfiguration>
{

    private static final long serialVersionUID = 1L;

    /**
     * Each new row takes its key from the "sequence" table row named application_configuration. An
     * allocation size of 1 means every insert reads and bumps that row, with no block of ids
     * cached in memory.
     */
    @TableGenerator( name = "application_configuration", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "application_configuration", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "application_configuration")
    private Long id;

    /**
     * Holds the enum constant's name as text. getInstrumentationLevel maps it back and yields an
     * absent Optional when the text matches no constant.
     */
    @Column(name = "instrumentation_level", nullable = false)
    private String instrumentationLevel;

    /**
     * Only this entity's own change time is stored here. getConfigChangeTimestamp also takes the
     * two default transaction configurations' timestamps into account.
     */
    @Column(name = "config_change_timestamp", nullable = false)
    private long configChangeTimestamp;

    /**
     * The four threshold columns hold null when that side of the threshold is disabled.
     * setARTThreshold and setErrorsThreshold store null for any side whose enabled flag is off.
     */
    @Column(name = "response_time_warning_threshold", nullable = true)
    private Integer responseTimeWarningThreshold;

    @Column(name = "response_time_critical_threshold", nullable = true)
    private Integer responseTimeCriticalThreshold;

    @Column(name = "errors_warning_threshold", nullable = true)
    private Integer errorsWarningThreshold;

    @Column(name = "errors_critical_threshold", nullable = true)
    private Integer errorsCriticalThreshold;

    /**
     * Both snapshot timing values are kept at 1 or more by their setters, which reject anything
     * smaller.
     */
    @Column(name = "snapshot_quiet_time_post_sla_failure_in_minutes", nullable = false)
    private int snapshotQuietTimePostSLAFailureInMinutes;

    @Column(name = "snapshot_evaluation_interval_in_minutes", nullable = false)
    private int snapshotEvaluationIntervalInMinutes;

    /**
     * Each child configuration is saved, merged and removed together with this entity (cascade
     * ALL) and loaded only on first access. Every join column is non-nullable, so all of these
     * children must be set before the row is flushed.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "call_graph_configuration_id", nullable = false)
    private CallGraphConfigurationEntity callGraphConfiguration;

    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "dotnet_call_graph_configuration_id", nullable = false)
    private CallGraphConfigurationEntity dotNetCallGraphConfiguration;

    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "php_call_graph_configuration_id", nullable = false)
    private CallGraphConfigurationEntity phpCallGraphConfiguration;

    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "nodejs_call_graph_configuration_id", nullable = false)
    private CallGraphConfigurationEntity nodeJSCallGraphConfiguration;

    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "python_call_graph_configuration_id", nullable = false)
    private CallGraphConfigurationEntity pythonCallGraphConfiguration;

    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "ruby_call_graph_configuration_id", nullable = false)
    private CallGraphConfigurationEntity rubyCallGraphConfiguration;


    /**
     * Error children, unlike call-graph children, get their back-reference to this entity only
     * when they are first created by the DTO-taking setters.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "error_configuration_id", nullable = false)
    private ErrorConfigurationEntity errorConfiguration;

    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "dotnet_error_configuration_id", nullable = false)
    private DotNetErrorConfigurationEntity dotNetErrorConfiguration;

    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "php_error_configuration_id", nullable = false)
    private PhpErrorConfigurationEntity phpErrorConfiguration;

    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "nodejs_error_configuration_id", nullable = false)
    private NodeJsErrorConfigurationEntity nodeJSErrorConfiguration;

    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "python_error_configuration_id", nullable = false)
    private PythonErrorConfigurationEntity pythonErrorConfiguration;

    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "ruby_error_configuration_id", nullable = false)
    private RubyErrorConfigurationEntity rubyErrorConfiguration;

    @Column(name = "rule_processing_enabled", nullable = false)
    private boolean ruleProcessingEnabled;

    /**
     * Both default transaction configurations must be present: getConfigChangeTimestamp and
     * doToDTO dereference them without a null check.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "default_transaction_configuration_id", nullable = false)
    private BusinessTransactionConfigurationEntity defaultTransactionConfiguration;

    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "default_background_transaction_configuration_id", nullable = false)
    private BusinessTransactionConfigurationEntity defaultBackgroundTransactionConfiguration;

    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "eum_configuration_id", nullable = false)
    private EUMConfigurationEntity eumConfiguration;

    /**
     * Stored as one row per entry in application_configuration_property, keyed by name. In memory
     * the TreeMap keeps keys unique and in natural String order. The binary collation on the name
     * column makes keys compare case-sensitively in the database, so "Foo" and "foo" are separate
     * entries.
     */
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "application_configuration_property", joinColumns = @JoinColumn(name = "application_configuration_id", columnDefinition = "integer", nullable = false))
    @ForeignKey(name = "FK_application_configuration_property")
    @MapKeyColumn(name = "name", length = 255, nullable = false, columnDefinition = "varchar(255) COLLATE utf8_bin")
    @Sort(type = SortType.NATURAL)
    @Column(name = "value", length = 5000, nullable = false, columnDefinition = "varchar(5000)")
    private SortedMap<String, String> properties = new TreeMap<String, String>();

    @Column(name = "async_activity_supported", nullable = false)
    private boolean asyncActivitySupported;

    @Column(name = "eum_cloud_page_config", nullable = true)
    private String eumCloudPageConfig;

    @Column(name = "eum_cloud_page_config_version", nullable = true)
    private String eumCloudPageConfigVersion;

    @Column(name = "eum_cloud_mobile_config", nullable = true)
    private String eumCloudMobileConfig;

    @Column(name = "eum_cloud_iot_config", nullable = true)
    private String eumCloudIotConfig;

    @Column(name = "data_gatherer_config_timestamp_millis", nullable = false)
    private long dataGathererConfigTimestampMillis;

    @Column(name = "bt_discovery_locked", nullable = false)
    private boolean btDiscoveryLocked;


    @Column(name = "all_agents_disabled", nullable = false)
    private boolean allAgentsDisabled;

    /**
     * These three defaults apply only to a freshly constructed entity; doFromDTO overwrites all
     * three from the DTO.
     */
    @Column(name = "bt_cleanup_timeframe_in_minutes", nullable = false)
    private int btCleanupTimeframeInMinutes = 15;

    @Column(name = "bt_cleanup_call_count_threshold", nullable = false)
    private int btCleanupCallCountThreshold = 1;

    @Column(name = "bt_retention_period_in_hours", nullable = false)
    private int btRetentionPeriodInHours = 0;
    
    @Column(name = "eum_mobile_agent_config", nullable = true)
    private String eumMobileAgentConfig;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * A null level is rejected before anything changes. The change event receives the old stored
     * name and the new enum value, then the name is stored and the change time refreshed.
     */
    public void setInstrumentationLevel(InstrumentationLevel instrumentationLevel) throws IllegalObjectStateException {
        if(instrumentationLevel == null) {
            throw new IllegalObjectStateException("instrumentation level is not specified");
        }
        firePropertyChange("instrumentationLevel", this.instrumentationLevel, instrumentationLevel);
        this.instrumentationLevel = instrumentationLevel.toString();
        updateConfigChangeTimestamp();
    }

    public Optional<InstrumentationLevel> getInstrumentationLevel() {
        return Enums.getIfPresent(InstrumentationLevel.class, this.instrumentationLevel);
    }

    public long getConfigChangeTimestamp() {
        // Reports the latest of three change times, so a newer edit to either default transaction
        // configuration counts as a change here. For example, with own 100, background 250 and
        // default 180, the result is max(max(100, 250), 180) = 250. Both default configurations
        // must be non-null or this throws.
        return Math.max(Math.max(this.configChangeTimestamp, this.defaultBackgroundTransactionConfiguration.getConfigChangeTimestamp()), this.defaultTransactionConfiguration.getConfigChangeTimestamp());
    }

    public void setConfigChangeTimestamp(long configChangeTimestamp) {
        this.configChangeTimestamp = configChangeTimestamp;
    }

    public void updateConfigChangeTimestamp() {
        this.configChangeTimestamp = ClockUtils.getCurrentTime();
    }

    /**
     * Rebuilds a fresh SLA on each call from the four nullable threshold columns, passing nulls
     * through unchanged, so callers can modify the result without touching the entity.
     */
    public SLA getDefaultBusinessTransactionSLA() {
        SLA sla = new SLA();
        sla.setAverageResponseTimeThreshold(new Threshold(responseTimeWarningThreshold, responseTimeCriticalThreshold));
        sla.setErrorsPerMinuteThreshold(new Threshold(errorsWarningThreshold, errorsCriticalThreshold));
        return sla;
    }

    /**
     * The change time is refreshed first, so it moves even when validation then fails.
     * Response-time thresholds are applied before error thresholds. If the error threshold is
     * invalid, the new response-time values are already stored when the wrapped
     * IllegalObjectStateException leaves. A null SLA clears all four columns.
     */
    public void setDefaultBusinessTransactionSLA(SLA sla) throws IllegalObjectStateException {
        updateConfigChangeTimestamp();
        if(sla == null) {
            setARTThreshold(null);
            setErrorsThreshold(null);
        } else {
            try {
                setARTThreshold(sla.getAverageResponseTimeThreshold());
                setErrorsThreshold(sla.getErrorsPerMinuteThreshold());
            } catch (IllegalArgumentException iae) {
                throw new IllegalObjectStateException(iae);
            }
        }
    }

    /**
     * Translates one Threshold into the two error columns. A null Threshold clears both. A
     * disabled side becomes null. An invalid Threshold throws IllegalArgumentException before any
     * field or event changes. Example: critical enabled at 10 and warning disabled gives
     * errorsCriticalThreshold 10 and errorsWarningThreshold null. Both events are fired on every
     * call, each with the old and new value.
     */
    private void setErrorsThreshold(Threshold t) {
        Integer newErrorsCriticalThreshold = null;
        Integer newErrorsWarningThreshold = null;
        if(t != null) {
            if(!t.isValid()) {
                throw new IllegalArgumentException("Errors Critical threshold cannot be less than warning threshold for business transactions.");
            }
            if(t.isCriticalThresholdEnabled()) {
                newErrorsCriticalThreshold = t.getCriticalThreshold();
            }
            if(t.isWarningThresholdEnabled()) {
                newErrorsWarningThreshold = t.getWarningThreshold();
            }
        }
        firePropertyChange("errorsCriticalThreshold", this.errorsCriticalThreshold, newErrorsCriticalThreshold);
        this.errorsCriticalThreshold = newErrorsCriticalThreshold;
        firePropertyChange("errorsWarningThreshold", this.errorsWarningThreshold, newErrorsWarningThreshold);
        this.errorsWarningThreshold = newErrorsWarningThreshold;
    }

    /**
     * Same translation as setErrorsThreshold, applied to the two response-time columns. It runs
     * first inside setDefaultBusinessTransactionSLA.
     */
    private void setARTThreshold(Threshold t) {
        Integer newResponseTimeCriticalThreshold = null;
        Integer newResponseTimeWarningThreshold = null;
        if(t != null) {
            if(!t.isValid()) {
                throw new IllegalArgumentException("Response Critical time cannot be less than warning time and also cannot take -1 for business transactions.");
            }
            if(t.isCriticalThresholdEnabled()) {
                newResponseTimeCriticalThreshold = t.getCriticalThreshold();
            }
            if(t.isWarningThresholdEnabled()) {
                newResponseTimeWarningThreshold = t.getWarningThreshold();
            }
        }
        firePropertyChange("responseTimeCriticalThreshold", this.responseTimeCriticalThreshold, newResponseTimeCriticalThreshold);
        this.responseTimeCriticalThreshold = newResponseTimeCriticalThreshold;
        firePropertyChange("responseTimeWarningThreshold", this.responseTimeWarningThreshold, newResponseTimeWarningThreshold);
        this.responseTimeWarningThreshold = newResponseTimeWarningThreshold;
    }

    public CallGraphConfigurationEntity getCallGraphConfiguration() {
        return callGraphConfiguration;
    }

    /**
     * Rejects a null DTO, then creates the child entity only if none exists yet, so a later call
     * updates the existing row and keeps its id. The back-reference is set on every call, before
     * fromDTO copies the DTO in. The other five call-graph setters follow this same pattern.
     */
    public void setCallGraphConfiguration(CallGraphConfiguration config, EntityManager entityManager) throws IllegalObjectStateException {
        if (config == null) {
            throw new IllegalObjectStateException("Java call graph configuration is not specified");
        }
        if (this.callGraphConfiguration == null) {
            this.callGraphConfiguration = new CallGraphConfigurationEntity();
        }
        this.callGraphConfiguration.setApplicationConfiguration(this);
        this.callGraphConfiguration.fromDTO(config, entityManager);
    }

    /**
     * The .NET, PHP, Python, Ruby and Node.js call-graph children below use the same null check,
     * create-if-missing step and back-reference-before-copy order as the Java one.
     */
    public CallGraphConfigurationEntity getDotNetCallGraphConfiguration() {
        return dotNetCallGraphConfiguration;
    }

    public void setDotNetCallGraphConfiguration(CallGraphConfiguration config, EntityManager entityManager) throws IllegalObjectStateException {
        if (config == null) {
            throw new IllegalObjectStateException(".NET call graph configuration is not specified");
        }
        if (this.dotNetCallGraphConfiguration == null) {
            this.dotNetCallGraphConfiguration = new CallGraphConfigurationEntity();
        }
        this.dotNetCallGraphConfiguration.setApplicationConfiguration(this);
        this.dotNetCallGraphConfiguration.fromDTO(config, entityManager);
    }

    public CallGraphConfigurationEntity getPhpCallGraphConfiguration() {
        return phpCallGraphConfiguration;
    }

    public void setPhpCallGraphConfiguration(CallGraphConfiguration phpCallGraphConfiguration, EntityManager entityManager)
            throws IllegalObjectStateException {
        if (phpCallGraphConfiguration == null) {
            throw new IllegalObjectStateException("PHP call graph is not specified");
        }
        if (this.phpCallGraphConfiguration == null) {
            this.phpCallGraphConfiguration = new CallGraphConfigurationEntity();
        }
        this.phpCallGraphConfiguration.setApplicationConfiguration(this);
        this.phpCallGraphConfiguration.fromDTO(phpCallGraphConfiguration, entityManager);
    }

    public CallGraphConfigurationEntity getPythonCallGraphConfiguration() {
        return pythonCallGraphConfiguration;
    }

    public void setPythonCallGraphConfiguration(CallGraphConfiguration pythonCallGraphConfiguration, EntityManager entityManager)
            throws IllegalObjectStateException {
        if (pythonCallGraphConfiguration == null) {
            throw new IllegalObjectStateException("Python call graph is not specified");
        }
        if (this.pythonCallGraphConfiguration == null) {
            this.pythonCallGraphConfiguration = new CallGraphConfigurationEntity();
        }
        this.pythonCallGraphConfiguration.setApplicationConfiguration(this);
        this.pythonCallGraphConfiguration.fromDTO(pythonCallGraphConfiguration, entityManager);
    }


    public CallGraphConfigurationEntity getRubyCallGraphConfiguration() {
        return rubyCallGraphConfiguration;
    }

    public void setRubyCallGraphConfiguration(CallGraphConfiguration rubyCallGraphConfiguration, EntityManager entityManager)
            throws IllegalObjectStateException {
        if (rubyCallGraphConfiguration == null) {
            throw new IllegalObjectStateException("Ruby call graph is not specified");
        }
        if (this.rubyCallGraphConfiguration == null) {
            this.rubyCallGraphConfiguration = new CallGraphConfigurationEntity();
        }
        this.rubyCallGraphConfiguration.setApplicationConfiguration(this);
        this.rubyCallGraphConfiguration.fromDTO(rubyCallGraphConfiguration, entityManager);
    }


    public CallGraphConfigurationEntity getNodeJsCallGraphConfiguration() {
        return nodeJSCallGraphConfiguration;
    }

    public void setNodeJsCallGraphConfiguration(CallGraphConfiguration nodeJsCallGraphConfiguration, EntityManager entityManager)
            throws IllegalObjectStateException {
        if (nodeJsCallGraphConfiguration == null) {
            throw new IllegalObjectStateException("Node.js call graph is not specified");
        }
        if (this.nodeJSCallGraphConfiguration == null) {
            this.nodeJSCallGraphConfiguration = new CallGraphConfigurationEntity();
        }
        this.nodeJSCallGraphConfiguration.setApplicationConfiguration(this);
        this.nodeJSCallGraphConfiguration.fromDTO(nodeJsCallGraphConfiguration, entityManager);
    }

    public ErrorConfigurationEntity getErrorConfiguration() {
        return errorConfiguration;
    }

    /**
     * Unlike the call-graph setters, the back-reference is set only when the child is created
     * here. An error child already present keeps whatever owner it was given when it was attached.
     */
    public void setErrorConfiguration(ErrorConfiguration config, EntityManager entityManager) throws IllegalObjectStateException {
        if (config == null) {
            throw new IllegalObjectStateException("BT Java error configuration is not specified");
        }
        if (this.errorConfiguration == null) {
            this.errorConfiguration = new ErrorConfigurationEntity();
            this.errorConfiguration.setApplicationConfiguration(this);
        }
        this.errorConfiguration.fromDTO(config, entityManager);
    }

    /**
     * The remaining language error setters repeat the Java pattern: reject null, create and link
     * the child once, then copy the DTO into it.
     */
    public DotNetErrorConfigurationEntity getDotNetErrorConfiguration() {
        return dotNetErrorConfiguration;
    }

    public void setDotNetErrorConfiguration(DotNetErrorConfiguration config, EntityManager entityManager)
            throws IllegalObjectStateException {
        if (config == null) {
            throw new IllegalObjectStateException("BT .NET error configuration is not specified");
        }
        if (this.dotNetErrorConfiguration == null) {
            this.dotNetErrorConfiguration = new DotNetErrorConfigurationEntity();
            this.dotNetErrorConfiguration.setApplicationConfiguration(this);
        }
        this.dotNetErrorConfiguration.fromDTO(config, entityManager);
    }

    public PhpErrorConfigurationEntity getPhpErrorConfiguration() {
        return phpErrorConfiguration;
    }

    public void setPhpErrorConfiguration(PhpErrorConfiguration phpErrorConfiguration, EntityManager entityManager)
            throws IllegalObjectStateException {
        if (phpErrorConfiguration == null) {
            throw new IllegalObjectStateException("PHP Error Configuration is null");
        }
        if (this.phpErrorConfiguration == null) {
            this.phpErrorConfiguration = new PhpErrorConfigurationEntity();
            this.phpErrorConfiguration.setApplicationConfiguration(this);
        }
        this.phpErrorConfiguration.fromDTO(phpErrorConfiguration, entityManager);
    }

    public NodeJsErrorConfigurationEntity getNodeJsErrorConfiguration() {
        return nodeJSErrorConfiguration;
    }

    public void setNodeJsErrorConfiguration(NodeJsErrorConfiguration nodeJSErrorConfiguration, EntityManager entityManager)
            throws IllegalObjectStateException {
        if (nodeJSErrorConfiguration == null) {
            throw new IllegalObjectStateException("Node.js Error Configuration is null");
        }
        if (this.nodeJSErrorConfiguration == null) {
            this.nodeJSErrorConfiguration = new NodeJsErrorConfigurationEntity();
            this.nodeJSErrorConfiguration.setApplicationConfiguration(this);
        }
        this.nodeJSErrorConfiguration.fromDTO(nodeJSErrorConfiguration, entityManager);
    }

    public PythonErrorConfigurationEntity getPythonErrorConfiguration() {
        return pythonErrorConfiguration;
    }

    public void setPythonErrorConfiguration(PythonErrorConfiguration pythonErrorConfiguration, EntityManager entityManager)
            throws IllegalObjectStateException {
        if (pythonErrorConfiguration == null) {
            throw new IllegalObjectStateException("Python Error Configuration is null");
        }
        if (this.pythonErrorConfiguration == null) {
            this.pythonErrorConfiguration = new PythonErrorConfigurationEntity();
            this.pythonErrorConfiguration.setApplicationConfiguration(this);
        }
        this.pythonErrorConfiguration.fromDTO(pythonErrorConfiguration, entityManager);
    }


    public RubyErrorConfigurationEntity getRubyErrorConfiguration() {
        return rubyErrorConfiguration;
    }

    public void setRubyErrorConfiguration(RubyErrorConfiguration rubyErrorConfiguration, EntityManager entityManager)
            throws IllegalObjectStateException {
        if (rubyErrorConfiguration == null) {
            throw new IllegalObjectStateException("Ruby Error Configuration is null");
        }
        if (this.rubyErrorConfiguration == null) {
            this.rubyErrorConfiguration = new RubyErrorConfigurationEntity();
            this.rubyErrorConfiguration.setApplicationConfiguration(this);
        }
        this.rubyErrorConfiguration.fromDTO(rubyErrorConfiguration, entityManager);
    }

    /**
     * Always replaces the child with a new entity rather than updating the existing one. The
     * previous entity and its id are dropped from this association on every call. No
     * back-reference is set on the new child.
     */
    private void setDefaultBackgroundTransactionConfiguration(BusinessTransactionConfiguration config, EntityManager entityManager)
            throws IllegalObjectStateException {
        if (config == null) {
            throw new IllegalObjectStateException("Default background transaction configuration is not specified");
        }
        this.defaultBackgroundTransactionConfiguration = new BusinessTransactionConfigurationEntity();
        this.defaultBackgroundTransactionConfiguration.fromDTO(config, entityManager);
    }

    /**
     * Same replace-on-every-call behaviour as the background variant. The new entity's change time
     * then feeds getConfigChangeTimestamp.
     */
    private void setDefaultTransactionConfiguration(BusinessTransactionConfiguration config, EntityManager entityManager)
            throws IllegalObjectStateException {
        if (config == null) {
            throw new IllegalObjectStateException("Default transaction configuration is not specified");
        }
        this.defaultTransactionConfiguration = new BusinessTransactionConfigurationEntity();
        this.defaultTransactionConfiguration.fromDTO(config, entityManager);
    }

    public int getSnapshotQuietTimePostSLAFailureInMinutes() {
        return snapshotQuietTimePostSLAFailureInMinutes;
    }

    /**
     * Values below 1 are rejected before any state changes. For example, 0 throws and leaves both
     * the old value and the change time intact, while 5 fires an event, is stored and refreshes
     * the change time.
     */
    public void setSnapshotQuietTimePostSLAFailureInMinutes(int snapshotQuietTimePostSLAFailureInMinutes) throws IllegalObjectStateException {
        if(snapshotQuietTimePostSLAFailureInMinutes < 1) {
            throw new IllegalObjectStateException("Snapshot quiet time cannot be less than 1");
        }
        firePropertyChange("snapshotQuietTimePostSLAFailureInMinutes", this.snapshotQuietTimePostSLAFailureInMinutes, snapshotQuietTimePostSLAFailureInMinutes);
        this.snapshotQuietTimePostSLAFailureInMinutes = snapshotQuietTimePostSLAFailureInMinutes;
        updateConfigChangeTimestamp();
    }

    public int getSnapshotEvaluationIntervalInMinutes() {
        return snapshotEvaluationIntervalInMinutes;
    }

    /**
     * The range check runs first, so an invalid value such as 0 leaves the interval and the change
     * time as they were.
     */
    public void setSnapshotEvaluationIntervalInMinutes(int snapshotEvaluationIntervalInMinutes) throws IllegalObjectStateException  {
        if(snapshotEvaluationIntervalInMinutes < 1) {
            throw new IllegalObjectStateException("Snapshot evaluation interval cannot be less than 1");
        }
        this.snapshotEvaluationIntervalInMinutes = snapshotEvaluationIntervalInMinutes;
        updateConfigChangeTimestamp();
    }

    public boolean isRuleProcessingEnabled() {
        return ruleProcessingEnabled;
    }

    /**
     * Fires the change event but leaves the change time alone.
     */
    public void setRuleProcessingEnabled(boolean ruleProcessingEnabled) {
        firePropertyChange("ruleProcessingEnabled", this.ruleProcessingEnabled, ruleProcessingEnabled);
        this.ruleProcessingEnabled = ruleProcessingEnabled;
    }

    public BusinessTransactionConfigurationEntity getDefaultBackgroundTransactionConfiguration() {
        return defaultBackgroundTransactionConfiguration;
    }

    public BusinessTransactionConfigurationEntity getDefaultTransactionConfiguration() {
        return defaultTransactionConfiguration;
    }

    /**
     * A null DTO throws IllegalArgumentException rather than the declared checked exception. The
     * id guard lets the call through when no child exists yet, when ids match, or when the
     * incoming id is 0. Example: with an existing child of id 7, a DTO id of 7 or 0 passes and
     * updates that child in place, while 9 throws.
     */
    public void setEUMConfiguration(EUMConfiguration eumConfiguration, EntityManager entityManager) throws IllegalObjectStateException {
        if (eumConfiguration == null) {
            throw new IllegalArgumentException("EUM configuration is not specified");
        }

        if (this.eumConfiguration != null && !this.eumConfiguration.getId().equals(eumConfiguration.getId()) && eumConfiguration.getId() != 0L) {
            throw new IllegalArgumentException("EUM Configuration cannot change");
        }

        if (null == this.eumConfiguration) {
            this.eumConfiguration = new EUMConfigurationEntity();
        }
        this.eumConfiguration.fromDTO(eumConfiguration, entityManager);
        updateConfigChangeTimestamp();
    }

    public EUMConfigurationEntity getEumConfiguration() {
        return eumConfiguration;
    }

    @SuppressWarnings("unchecked")
	@Override
    protected void doFromDTO(ApplicationConfiguration dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // The SLA is applied first and the call-graph children next. Any null child DTO or
        // out-of-range value throws partway through, leaving every field set before it already
        // changed on this instance.
        setDefaultBusinessTransactionSLA(dto.getDefaultBusinessTransactionSLA());
        setCallGraphConfiguration(dto.getCallGraphConfiguration(), entityManager);
        setDotNetCallGraphConfiguration(dto.getDotNetCallGraphConfiguration(), entityManager);
        setPhpCallGraphConfiguration(dto.getPhpCallGraphConfiguration(), entityManager);
        setNodeJsCallGraphConfiguration(dto.getNodeJsCallGraphConfiguration(), entityManager);
        setPythonCallGraphConfiguration(dto.getPythonCallGraphConfiguration(), entityManager);
        setRubyCallGraphConfiguration(dto.getRubyCallGraphConfiguration(), entityManager);
        setSnapshotEvaluationIntervalInMinutes(dto.getSnapshotEvaluationIntervalInMinutes());
        setSnapshotQuietTimePostSLAFailureInMinutes(dto.getSnapshotQuietTimePostSLAFailureInMinutes());
        setErrorConfiguration(dto.getErrorConfig(), entityManager);
        setDotNetErrorConfiguration(dto.getDotNetErrorConfig(), entityManager);
        setPhpErrorConfiguration(dto.getPhpErrorConfiguration(), entityManager);
        setNodeJsErrorConfiguration(dto.getNodeJsErrorConfiguration(), entityManager);
        setPythonErrorConfiguration(dto.getPythonErrorConfiguration(), entityManager);
        setRubyErrorConfiguration(dto.getRubyErrorConfiguration(), entityManager);
        setInstrumentationLevel(dto.getInstrumentationLevel());
        setDefaultTransactionConfiguration(dto.getDefaultTransactionConfiguration(), entityManager);
        setDefaultBackgroundTransactionConfiguration(dto.getDefaultBackgroundTransactionConfiguration(), entityManager);
        // This overwrites the change time set by the earlier setters with the DTO's value. The
        // later setters that refresh the change time (EUM, async support, discovery lock, agents
        // disabled) then set it to the current clock time again.
        setConfigChangeTimestamp(dto.getLastModificationTimestamp());
        setRuleProcessingEnabled(dto.isRuleProcessingEnabled());
        setEUMConfiguration(dto.getEumConfiguration(), entityManager);
        // Properties are merged into the existing map instance by the helper rather than replacing
        // the map object.
        setProperties(dto.getProperties());
        setAsyncActivitySupported(dto.isAsyncActivitySupported());
        setDataGathererConfigTimestampMillis(dto.getDataGathererConfigTimestampMillis());
        setBtDiscoveryLocked(dto.isBtDiscoveryLocked());
        setAllAgentsDisabled(dto.isAllAgentsDisabled());
        setBtCleanupCallCountThreshold(dto.getBtCleanupCallCountThreshold());
        setBtCleanupTimeframeInMinutes(dto.getBtCleanupTimeframeInMinutes());
        setBtRetentionPeriodInHours(dto.getBtRetentionPeriodInHours());
    }

    @Override
    protected ApplicationConfiguration doToDTO() {
        // Every child entity is dereferenced without a null check, so all must be present. Lazy
        // children are loaded here, which needs an open persistence context.
        ApplicationConfiguration dto = new ApplicationConfiguration();
        dto.setDefaultBusinessTransactionSLA(getDefaultBusinessTransactionSLA());
        dto.setCallGraphConfiguration(getCallGraphConfiguration().toDTO());
        dto.setDotNetCallGraphConfiguration(this.getDotNetCallGraphConfiguration().toDTO());
        dto.setCallGraphConfiguration(getCallGraphConfiguration().toDTO());
        dto.setPhpCallGraphConfiguration(getPhpCallGraphConfiguration().toDTO());
        dto.setNodeJsCallGraphConfiguration(getNodeJsCallGraphConfiguration().toDTO());
        dto.setPythonCallGraphConfiguration(getPythonCallGraphConfiguration().toDTO());
        dto.setRubyCallGraphConfiguration(getRubyCallGraphConfiguration().toDTO());
        dto.setSnapshotEvaluationIntervalInMinutes(getSnapshotEvaluationIntervalInMinutes());
        dto.setSnapshotQuietTimePostSLAFailureInMinutes(getSnapshotQuietTimePostSLAFailureInMinutes());
        dto.setErrorConfig(getErrorConfiguration().toDTO());
        dto.setDotNetErrorConfig(this.getDotNetErrorConfiguration().toDTO());
        dto.setPhpErrorConfiguration(getPhpErrorConfiguration().toDTO());
        dto.setNodeJsErrorConfiguration(getNodeJsErrorConfiguration().toDTO());
        dto.setPythonErrorConfiguration(getPythonErrorConfiguration().toDTO());
        dto.setRubyErrorConfiguration(getRubyErrorConfiguration().toDTO());
        // An instrumentation name that matches no enum constant becomes null in the DTO.
        dto.setInstrumentationLevel(getInstrumentationLevel().orNull());
        // Uses the combined timestamp, so the DTO shows the latest of this entity's and the two
        // default transaction configurations' change times.
        dto.setLastModificationTimestamp(getConfigChangeTimestamp());
        dto.setRuleProcessingEnabled(isRuleProcessingEnabled());
        dto.setDefaultTransactionConfiguration(getDefaultTransactionConfiguration().toDTO());
        dto.setDefaultBackgroundTransactionConfiguration(getDefaultBackgroundTransactionConfiguration().toDTO());
        dto.setEumConfiguration(getEumConfiguration().toDTO());
        // The helper turns the sorted map into name/value pairs.
        dto.setProperties(NameValuePairComponentUtil.toDTOs(this.properties));
        dto.setAsyncActivitySupported(isAsyncActivitySupported());
        dto.setDataGathererConfigTimestampMillis(getDataGathererConfigTimestampMillis());
        dto.setBtDiscoveryLocked(isBtDiscoveryLocked());
        dto.setAllAgentsDisabled(isAllAgentsDisabled());
        dto.setBtCleanupTimeframeInMinutes(getBtCleanupTimeframeInMinutes());
        dto.setBtCleanupCallCountThreshold(getBtCleanupCallCountThreshold());
        dto.setBtRetentionPeriodInHours(getBtRetentionPeriodInHours());
        return dto;
    }

    /**
     * Returns the live managed map, so any change a caller makes to it is persisted with this
     * entity.
     */
    public SortedMap<String, String> getProperties() {
        return properties;
    }

    /**
     * The existing map instance is handed to the helper to fill, so the collection Hibernate
     * tracks stays the same object.
     */
    private void setProperties(NameValuePair[] propertyDTOs) {
        NameValuePairComponentUtil.fromDTOs(this.properties, propertyDTOs);
    }

    public boolean isAsyncActivitySupported() {
        return asyncActivitySupported;
    }

    /**
     * Fires the change event, stores the value and refreshes the change time.
     */
    public void setAsyncActivitySupported(boolean supported) {
        firePropertyChange("asyncActivitySupported", asyncActivitySupported, supported);
        this.asyncActivitySupported = supported;
        updateConfigChangeTimestamp();
    }

    public String getEumCloudPageConfig() {
        return eumCloudPageConfig;
    }

    /**
     * Fires a change event but does not touch the change time. doFromDTO and doToDTO do not copy
     * any of the four EUM cloud strings.
     */
    public void setEumCloudPageConfig(String eumCloudPageConfig) {
        firePropertyChange("eumCloudPageConfig", this.eumCloudPageConfig, eumCloudPageConfig);
        this.eumCloudPageConfig = eumCloudPageConfig;
    }

    public String getEumCloudPageConfigVersion() {
        return eumCloudPageConfigVersion;
    }

    /**
     * Plain assignment with no event and no change-time update. The mobile and IoT cloud config
     * setters below behave the same way.
     */
    public void setEumCloudPageConfigVersion(String eumCloudPageConfigVersion) {
        this.eumCloudPageConfigVersion = eumCloudPageConfigVersion;
    }

    public String getEumCloudMobileConfig() {
        return eumCloudMobileConfig;
    }

    public void setEumCloudMobileConfig(String eumCloudMobileConfig) {
        this.eumCloudMobileConfig = eumCloudMobileConfig;
    }

    public String getEumCloudIotConfig() {
        return eumCloudIotConfig;
    }

    public void setEumCloudIotConfig(String eumCloudIotConfig) {
        this.eumCloudIotConfig = eumCloudIotConfig;
    }

    public long getDataGathererConfigTimestampMillis() {
        return dataGathererConfigTimestampMillis;
    }

    /**
     * Stored as given and kept separate from configChangeTimestamp; getConfigChangeTimestamp never
     * reads it.
     */
    public void setDataGathererConfigTimestampMillis(long dataGathererConfigTimestampMillis) {
        this.dataGathererConfigTimestampMillis = dataGathererConfigTimestampMillis;
    }

    public boolean isBtDiscoveryLocked() {
        return btDiscoveryLocked;
    }

    /**
     * Fires the change event, stores the flag and refreshes the change time, so toggling discovery
     * lock counts as a configuration change.
     */
    public void setBtDiscoveryLocked(boolean btDiscoveryLocked) {
        firePropertyChange("btDiscoveryLocked", this.btDiscoveryLocked, btDiscoveryLocked);
        this.btDiscoveryLocked = btDiscoveryLocked;
        updateConfigChangeTimestamp();
    }

    public boolean isAllAgentsDisabled() {
        return allAgentsDisabled;
    }

    /**
     * Same event-then-refresh sequence as the discovery lock setter.
     */
    public void setAllAgentsDisabled(boolean allAgentsDisabled) {
        firePropertyChange("allAgentsDisabled", this.allAgentsDisabled, allAgentsDisabled);
        this.allAgentsDisabled = allAgentsDisabled;
        updateConfigChangeTimestamp();
    }

    /**
     * The entity-taking setters from here on assign directly. They do no null check, set no
     * back-reference, fire no event and leave the change time alone, bypassing every rule the
     * DTO-taking setters apply.
     */
    public void setCallGraphConfiguration(CallGraphConfigurationEntity callGraphConfiguration) {
        this.callGraphConfiguration = callGraphConfiguration;
    }

    /**
     * This public overload takes an entity, while the private one above takes a DTO and an
     * EntityManager and always builds a new child.
     */
    public void setDefaultBackgroundTransactionConfiguration(
            BusinessTransactionConfigurationEntity defaultBackgroundTransactionConfiguration) {
        this.defaultBackgroundTransactionConfiguration = defaultBackgroundTransactionConfiguration;
    }

    public void setDefaultTransactionConfiguration(BusinessTransactionConfigurationEntity defaultTransactionConfiguration) {
        this.defaultTransactionConfiguration = defaultTransactionConfiguration;
    }

    public void setDotNetCallGraphConfiguration(CallGraphConfigurationEntity dotNetCallGraphConfiguration) {
        this.dotNetCallGraphConfiguration = dotNetCallGraphConfiguration;
    }

    public void setPhpCallGraphConfiguration(CallGraphConfigurationEntity phpCallGraphConfiguration) {
        this.phpCallGraphConfiguration = phpCallGraphConfiguration;
    }

    /**
     * The name is spelled with "JS", so this is a separate method from
     * setNodeJsCallGraphConfiguration(CallGraphConfiguration, EntityManager), not an overload of
     * it.
     */
    public void setNodeJSCallGraphConfiguration(CallGraphConfigurationEntity nodeJSCallGraphConfiguration) {
        this.nodeJSCallGraphConfiguration = nodeJSCallGraphConfiguration;
    }


    public void setPythonCallGraphConfiguration(CallGraphConfigurationEntity pythonCallGraphConfiguration) {
        this.pythonCallGraphConfiguration = pythonCallGraphConfiguration;
    }

    public void setRubyCallGraphConfiguration(CallGraphConfigurationEntity rubyCallGraphConfiguration) {
        this.rubyCallGraphConfiguration = rubyCallGraphConfiguration;
    }

    public void setErrorConfiguration(ErrorConfigurationEntity errorConfiguration) {
        this.errorConfiguration = errorConfiguration;
    }

    public void setDotNetErrorConfiguration(DotNetErrorConfigurationEntity dotNetErrorConfiguration) {
        this.dotNetErrorConfiguration = dotNetErrorConfiguration;
    }

    public void setPhpErrorConfiguration(PhpErrorConfigurationEntity phpErrorConfiguration) {
        this.phpErrorConfiguration = phpErrorConfiguration;
    }

    /**
     * The name is spelled with "JS", like the call-graph one, so it is a separate method from
     * setNodeJsErrorConfiguration.
     */
    public void setNodeJSErrorConfiguration(NodeJsErrorConfigurationEntity nodeJSErrorConfiguration) {
        this.nodeJSErrorConfiguration = nodeJSErrorConfiguration;
    }

    public void setPythonErrorConfiguration(PythonErrorConfigurationEntity pythonErrorConfiguration) {
        this.pythonErrorConfiguration = pythonErrorConfiguration;
    }

    public void setRubyErrorConfiguration(RubyErrorConfigurationEntity rubyErrorConfiguration) {
        this.rubyErrorConfiguration = rubyErrorConfiguration;
    }

    public void setEumConfiguration(EUMConfigurationEntity eumConfiguration) {
        this.eumConfiguration = eumConfiguration;
    }

    public int getBtCleanupCallCountThreshold() {
        return btCleanupCallCountThreshold;
    }

    /**
     * The three cleanup setters fire a change event but apply no range check and leave the change
     * time unchanged. Any int, including 0 or negatives, is stored as given.
     */
    public void setBtCleanupCallCountThreshold(int btCleanupCallCountThreshold) {
        firePropertyChange("btCleanupCallCountThreshold", this.btCleanupCallCountThreshold, btCleanupCallCountThreshold);
        this.btCleanupCallCountThreshold = btCleanupCallCountThreshold;
    }

    public int getBtCleanupTimeframeInMinutes() {
        return btCleanupTimeframeInMinutes;
    }

    /**
     * Replaces the default of 15 minutes. doFromDTO sets the call-count threshold first, then this
     * timeframe, then the retention period.
     */
    public void setBtCleanupTimeframeInMinutes(int btCleanupTimeframeInMinutes) {
        firePropertyChange("btCleanupTimeframeInMinutes", this.btCleanupTimeframeInMinutes, btCleanupTimeframeInMinutes);
        this.btCleanupTimeframeInMinutes = btCleanupTimeframeInMinutes;
    }

    public int getBtRetentionPeriodInHours() {
        return btRetentionPeriodInHours;
    }

    /**
     * Replaces the default of 0 hours with whatever value the caller passes.
     */
    public void setBtRetentionPeriodInHours(int btRetentionPeriodInHours) {
        firePropertyChange("btRetentionPeriodInHours", this.btRetentionPeriodInHours, btRetentionPeriodInHours);
        this.btRetentionPeriodInHours = btRetentionPeriodInHours;
    }

	public String getEumMobileAgentConfig() {
		return eumMobileAgentConfig;
	}

	/**
	 * Fires a change event with no change-time update. doFromDTO and doToDTO do not copy this
	 * field, so it changes only through this setter.
	 */
	public void setEumMobileAgentConfig(String eumMobileAgentConfig) {
		firePropertyChange("eumMobileAgentConfig", this.eumMobileAgentConfig, eumMobileAgentConfig);
		this.eumMobileAgentConfig = eumMobileAgentConfig;
	}
}
