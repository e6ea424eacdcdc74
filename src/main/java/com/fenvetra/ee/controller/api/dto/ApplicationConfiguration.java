/*
 * Holds one application's monitoring settings as a mutable bean. These cover the default
 * business-transaction SLA and transaction configurations, a call-graph and an error configuration
 * per agent kind, snapshot timing, the instrumentation level, feature flags, free-form name/value
 * properties and business-transaction cleanup and retention thresholds. Every setter stores its
 * argument as given with no range or null checks, so callers validate. getDefaultValue is the one
 * place that builds a fully populated instance. A bare constructor leaves object fields null and
 * primitives at zero or false, except the three bt cleanup and retention fields, which have
 * initializers.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.InstrumentationLevel;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SLA;
import com.fenvetra.ee.util.clock.ClockUtils;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationConfiguration extends APersistentObject {

    /**
     * Fixed at 1, so Java serialization treats instances written before a field change as
     * compatible; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null on a bare instance; getDefaultValue fills it from
     * ABusinessTransactionObject.getDefaultSLA().
     */
    private SLA defaultBusinessTransactionSLA;

    /**
     * Regular and background transactions keep separate configurations, filled by different
     * BusinessTransactionConfiguration factories in getDefaultValue.
     */
    private BusinessTransactionConfiguration defaultTransactionConfiguration;

    private BusinessTransactionConfiguration defaultBackgroundTransactionConfiguration;

    /**
     * Gets the Java agent default in getDefaultValue; the five fields below hold independent
     * call-graph settings for the other agent kinds, and each must be set on its own.
     */
    private CallGraphConfiguration callGraphConfiguration;

    private CallGraphConfiguration dotNetCallGraphConfiguration;

    private CallGraphConfiguration phpCallGraphConfiguration;

    private CallGraphConfiguration nodeJsCallGraphConfiguration;

    private CallGraphConfiguration pythonCallGraphConfiguration;

    private CallGraphConfiguration rubyCallGraphConfiguration;

    /**
     * 30 from getDefaultValue but 0 on a bare instance; negative values are accepted unchanged.
     */
    private int snapshotQuietTimePostSLAFailureInMinutes;

    /**
     * 1 from getDefaultValue, 0 on a bare instance.
     */
    private int snapshotEvaluationIntervalInMinutes;

    /**
     * Transient, so Java serialization skips it and a deserialized instance reads 0 here until it
     * is set again.
     */
    private transient long lastModificationTimestamp;

    /**
     * The Java-side errorConfig and dotNetErrorConfig use accessors ending in Config, while the
     * four other language fields use ones ending in Configuration; keep the exact names when
     * calling or renaming them.
     */
    private ErrorConfiguration errorConfig;

    private DotNetErrorConfiguration dotNetErrorConfig;

    private PhpErrorConfiguration phpErrorConfiguration;

    private NodeJsErrorConfiguration nodeJsErrorConfiguration;

    private PythonErrorConfiguration pythonErrorConfiguration;

    private RubyErrorConfiguration rubyErrorConfiguration;

    /**
     * PRODUCTION from getDefaultValue, null on a bare instance.
     */
    private InstrumentationLevel instrumentationLevel;

    private boolean ruleProcessingEnabled;

    private StallConfiguration stallConfig;

    private EUMConfiguration eumConfiguration;

    /**
     * setProperties keeps the caller's array reference and getProperties returns that same
     * reference, so element changes on either side show through. getDefaultValue never sets it, so
     * it stays null even on defaults.
     */
    private NameValuePair[] properties;

    /**
     * true from getDefaultValue but false on a bare instance, so the two ways of creating an
     * instance disagree here.
     */
    private boolean asyncActivitySupported;

    private boolean btDiscoveryLocked;

    private boolean allAgentsDisabled;

    /**
     * These initializers (15, 1 and 0 below) match what getDefaultValue sets, so bare and default
     * instances agree; change both places together to keep that.
     */
    private int btCleanupTimeframeInMinutes = 15;
    private int btCleanupCallCountThreshold = 1;

    private int btRetentionPeriodInHours = 0;

    /**
     * Also transient and lost under Java serialization; getDefaultValue stamps it with a clock
     * read separate from lastModificationTimestamp, so the two may differ slightly.
     */
    private transient long dataGathererConfigTimestampMillis;

    public int getSnapshotQuietTimePostSLAFailureInMinutes() {
        return snapshotQuietTimePostSLAFailureInMinutes;
    }

    public void setSnapshotQuietTimePostSLAFailureInMinutes(int snapshotQuietTimePostSLAFailureInMinutes) {
        this.snapshotQuietTimePostSLAFailureInMinutes = snapshotQuietTimePostSLAFailureInMinutes;
    }

    public int getSnapshotEvaluationIntervalInMinutes() {
        return snapshotEvaluationIntervalInMinutes;
    }

    public void setSnapshotEvaluationIntervalInMinutes(int snapshotEvaluationIntervalInMinutes) {
        this.snapshotEvaluationIntervalInMinutes = snapshotEvaluationIntervalInMinutes;
    }

    public SLA getDefaultBusinessTransactionSLA() {
        return defaultBusinessTransactionSLA;
    }

    public void setDefaultBusinessTransactionSLA(SLA defaultBusinessTransactionSLA) {
        this.defaultBusinessTransactionSLA = defaultBusinessTransactionSLA;
    }

    public ErrorConfiguration getErrorConfig() {
        return errorConfig;
    }

    public void setErrorConfig(ErrorConfiguration errorConfig) {
        this.errorConfig = errorConfig;
    }

    public DotNetErrorConfiguration getDotNetErrorConfig() {
        return dotNetErrorConfig;
    }

    public void setDotNetErrorConfig(DotNetErrorConfiguration dotNetErrorConfig) {
        this.dotNetErrorConfig = dotNetErrorConfig;
    }

    public CallGraphConfiguration getCallGraphConfiguration() {
        return callGraphConfiguration;
    }

    public void setCallGraphConfiguration(CallGraphConfiguration callGraphConfiguration) {
        this.callGraphConfiguration = callGraphConfiguration;
    }

    public CallGraphConfiguration getDotNetCallGraphConfiguration() {
        return dotNetCallGraphConfiguration;
    }

    public void setDotNetCallGraphConfiguration(CallGraphConfiguration dotNetCallGraphConfiguration) {
        this.dotNetCallGraphConfiguration = dotNetCallGraphConfiguration;
    }

    public InstrumentationLevel getInstrumentationLevel() {
        return instrumentationLevel;
    }

    public void setInstrumentationLevel(InstrumentationLevel instrumentationLevel) {
        this.instrumentationLevel = instrumentationLevel;
    }

    public long getLastModificationTimestamp() {
        return lastModificationTimestamp;
    }

    public void setLastModificationTimestamp(long lastModificationTimestamp) {
        this.lastModificationTimestamp = lastModificationTimestamp;
    }

    public void setRuleProcessingEnabled(boolean ruleProcessingEnabled) {
        this.ruleProcessingEnabled = ruleProcessingEnabled;
    }

    public boolean isRuleProcessingEnabled() {
        return ruleProcessingEnabled;
    }

    public BusinessTransactionConfiguration getDefaultTransactionConfiguration() {
        return defaultTransactionConfiguration;
    }

    public void setDefaultTransactionConfiguration(
            BusinessTransactionConfiguration defaultTransactionConfiguration) {
        this.defaultTransactionConfiguration = defaultTransactionConfiguration;
    }

    public BusinessTransactionConfiguration getDefaultBackgroundTransactionConfiguration() {
        return defaultBackgroundTransactionConfiguration;
    }

    public void setDefaultBackgroundTransactionConfiguration(
            BusinessTransactionConfiguration defaultBackgroundTransactionConfiguration) {
        this.defaultBackgroundTransactionConfiguration = defaultBackgroundTransactionConfiguration;
    }

    /**
     * getDefaultValue never sets the stall configuration, so it is null unless a caller sets it.
     */
    @Deprecated
    public void setStallConfig(StallConfiguration stallConfiguration) {
        this.stallConfig = stallConfiguration;
    }

    @Deprecated
    public StallConfiguration getStallConfig() {
        return stallConfig;
    }

    public EUMConfiguration getEumConfiguration() {
        return eumConfiguration;
    }

    public void setEumConfiguration(EUMConfiguration eumConfiguration) {
        this.eumConfiguration = eumConfiguration;
    }

    public CallGraphConfiguration getPhpCallGraphConfiguration() {
        return phpCallGraphConfiguration;
    }

    public void setPhpCallGraphConfiguration(CallGraphConfiguration phpCallGraphConfiguration) {
        this.phpCallGraphConfiguration = phpCallGraphConfiguration;
    }

    public PhpErrorConfiguration getPhpErrorConfiguration() {
        return phpErrorConfiguration;
    }

    public void setPhpErrorConfiguration(PhpErrorConfiguration phpErrorConfiguration) {
        this.phpErrorConfiguration = phpErrorConfiguration;
    }

    public CallGraphConfiguration getNodeJsCallGraphConfiguration() {
        return nodeJsCallGraphConfiguration;
    }

    public void setNodeJsCallGraphConfiguration(CallGraphConfiguration nodeJsCallGraphConfiguration) {
        this.nodeJsCallGraphConfiguration = nodeJsCallGraphConfiguration;
    }

    public NodeJsErrorConfiguration getNodeJsErrorConfiguration() {
        return nodeJsErrorConfiguration;
    }

    public void setNodeJsErrorConfiguration(NodeJsErrorConfiguration nodeJsErrorConfiguration) {
        this.nodeJsErrorConfiguration = nodeJsErrorConfiguration;
    }

    public CallGraphConfiguration getPythonCallGraphConfiguration() {
        return pythonCallGraphConfiguration;
    }

    public void setPythonCallGraphConfiguration(CallGraphConfiguration pythonCallGraphConfiguration) {
        this.pythonCallGraphConfiguration = pythonCallGraphConfiguration;
    }

    public CallGraphConfiguration getRubyCallGraphConfiguration() {
        return rubyCallGraphConfiguration;
    }

    public void setRubyCallGraphConfiguration(CallGraphConfiguration rubyCallGraphConfiguration) {
        this.rubyCallGraphConfiguration = rubyCallGraphConfiguration;
    }

    public PythonErrorConfiguration getPythonErrorConfiguration() {
        return pythonErrorConfiguration;
    }

    public void setPythonErrorConfiguration(PythonErrorConfiguration pythonErrorConfiguration) {
        this.pythonErrorConfiguration = pythonErrorConfiguration;
    }

    public RubyErrorConfiguration getRubyErrorConfiguration() {
        return rubyErrorConfiguration;
    }

    public void setRubyErrorConfiguration(RubyErrorConfiguration rubyErrorConfiguration) {
        this.rubyErrorConfiguration = rubyErrorConfiguration;
    }

    public long getDataGathererConfigTimestampMillis() {
        return dataGathererConfigTimestampMillis;
    }

    public void setDataGathererConfigTimestampMillis(long dataGathererConfigTimestampMillis) {
        this.dataGathererConfigTimestampMillis = dataGathererConfigTimestampMillis;
    }

    public boolean isBtDiscoveryLocked() {
        return btDiscoveryLocked;
    }

    public void setBtDiscoveryLocked(boolean btDiscoveryLocked) {
        this.btDiscoveryLocked = btDiscoveryLocked;
    }

    public int getBtCleanupTimeframeInMinutes() {
        return btCleanupTimeframeInMinutes;
    }

    public void setBtCleanupTimeframeInMinutes(int btCleanupTimeframeInMinutes) {
        this.btCleanupTimeframeInMinutes = btCleanupTimeframeInMinutes;
    }

    public int getBtCleanupCallCountThreshold() {
        return btCleanupCallCountThreshold;
    }

    public void setBtCleanupCallCountThreshold(int btCleanupCallCountThreshold) {
        this.btCleanupCallCountThreshold = btCleanupCallCountThreshold;
    }

    public int getBtRetentionPeriodInHours() {
        return btRetentionPeriodInHours;
    }

    public void setBtRetentionPeriodInHours(int btRetentionPeriodInHours) {
        this.btRetentionPeriodInHours = btRetentionPeriodInHours;
    }

    /**
     * Returns a new instance on each call, filled step by step through the public setters.
     * stallConfig and properties are left null. For example, the snapshot evaluation interval
     * becomes 1 and the quiet time after an SLA failure becomes 30, both in minutes per their
     * names.
     */
    public static ApplicationConfiguration getDefaultValue() {
        ApplicationConfiguration config = new ApplicationConfiguration();
        config.setDefaultBusinessTransactionSLA(ABusinessTransactionObject.getDefaultSLA());
        // Each agent kind takes its own factory default, so adding an agent kind needs a new
        // field, accessor pair and line here.
        config.setCallGraphConfiguration(CallGraphConfiguration.getJavaAgentDefaultValue());
        config.setDotNetCallGraphConfiguration(CallGraphConfiguration.getDotNetAgentDefaultValue());
        config.setPhpCallGraphConfiguration(CallGraphConfiguration.getPhpAgentDefaultValue());
        config.setNodeJsCallGraphConfiguration(CallGraphConfiguration.getNodeJSAgentDefaultValue());
        config.setPythonCallGraphConfiguration(CallGraphConfiguration.getPythonAgentDefaultValue());
        config.setRubyCallGraphConfiguration(CallGraphConfiguration.getRubyAgentDefaultValue());
        config.setSnapshotEvaluationIntervalInMinutes(1);
        config.setSnapshotQuietTimePostSLAFailureInMinutes(30);
        config.setInstrumentationLevel(InstrumentationLevel.PRODUCTION);
        // ClockUtils.getCurrentTime() is read here and again further down, so the two transient
        // timestamps come from separate reads.
        config.setLastModificationTimestamp(ClockUtils.getCurrentTime());
        config.setPhpErrorConfiguration(PhpErrorConfiguration.getDefaultValue());
        config.setNodeJsErrorConfiguration(NodeJsErrorConfiguration.getDefaultValue());
        config.setPythonErrorConfiguration(PythonErrorConfiguration.getDefaultValue());
        config.setRubyErrorConfiguration(RubyErrorConfiguration.getDefaultValue());

        // Java and .NET error settings come from differently named factories, getDefaultValue and
        // getDefaultDotNetValue.
        config.setErrorConfig(ErrorConfiguration.getDefaultValue());
        config.setDotNetErrorConfig(DotNetErrorConfiguration.getDefaultDotNetValue());
        config.setDefaultBackgroundTransactionConfiguration(BusinessTransactionConfiguration
                .getDefaultBackgroundValue());
        config.setDefaultTransactionConfiguration(BusinessTransactionConfiguration.getDefaultValue());
        config.setRuleProcessingEnabled(true);
        config.setEumConfiguration(EUMConfiguration.getDefaultValue());
        config.setAsyncActivitySupported(true);
        config.setDataGathererConfigTimestampMillis(ClockUtils.getCurrentTime());

        // These explicitly repeat the field initializers and Java defaults, so the default is
        // stated in one place even if an initializer changes.
        config.setBtDiscoveryLocked(false);
        config.setAllAgentsDisabled(false);
        config.setBtCleanupTimeframeInMinutes(15);
        config.setBtCleanupCallCountThreshold(1);
        config.setBtRetentionPeriodInHours(0);
        return config;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public NameValuePair[] getProperties() {
        return properties;
    }

    public void setProperties(NameValuePair[] properties) {
        this.properties = properties;
    }

    public boolean isAsyncActivitySupported() {
        return asyncActivitySupported;
    }

    public void setAsyncActivitySupported(boolean asyncActivitySupported) {
        this.asyncActivitySupported = asyncActivitySupported;
    }


    public boolean isAllAgentsDisabled() {
        return allAgentsDisabled;
    }

    public void setAllAgentsDisabled(boolean allAgentsDisabled) {
        this.allAgentsDisabled = allAgentsDisabled;
    }
}
