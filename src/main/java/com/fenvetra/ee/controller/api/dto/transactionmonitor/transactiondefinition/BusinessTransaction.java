/*
 * Carries one business transaction of an application: its internal name, the tier it enters at
 * (componentId and component name), its entry point type, match criteria, configuration, linked
 * data gatherer and async configuration ids, and flags for discovery, exclusion, background, EUM
 * and analytics. It extends ABusinessTransactionObject and is a plain holder: setters store values
 * as given and nothing keeps the fields in step with each other. The static
 * getDefaultPrettyNameForComponent is the only logic, building the display name of a tier's
 * default transaction.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EumAutoEnablePossibleType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionEntryPointType;

import java.util.Date;

/**
 * A business transaction of an application, entered at one tier.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BusinessTransaction extends ABusinessTransactionObject {
    private static final long serialVersionUID = 1L;

    private String internalName;
    private long componentId;
    private String applicationComponentName;
    /**
     * The entry point type is held twice, as a string and as an enum; neither setter updates the
     * other, so a caller that sets one must also set the other if both are read.
     */
    private String entryPointTypeString;
    private TransactionEntryPointType entryPointType;
    private MatchCriteria matchCriteria;
    private boolean background;
    /**
     * Null on a new object; BusinessTransactionConfiguration.getDefaultValue gives the starting
     * values, and getDefaultBackgroundValue gives a variant with periodic snapshots off.
     */
    private BusinessTransactionConfiguration configuration;
    /**
     * Both id arrays are stored and returned by reference, so changing an element through the
     * getter changes this object; they are null until set.
     */
    private long[] dataGathererConfigIds;
    private long[] async2ConfigurationIds;
    /**
     * java.util.Date is mutable and stored by reference, so a caller that later changes the Date
     * it passed in also changes createdOn.
     */
    private Date createdOn;
    private boolean discovered;
    private long createdNodeId;
    private boolean excluded;
    private boolean permanent;
    private boolean enabledForEUM;
    /**
     * Null until set, unlike the boolean flags, which default to false.
     */
    private EumAutoEnablePossibleType eumAutoEnablePossible;
    private boolean analyticsDataCollectionEnabled;

    public BusinessTransaction() {
    }

    public String getInternalName() {
        return internalName;
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public String getApplicationComponentName() {
        return applicationComponentName;
    }

    public void setApplicationComponentName(String applicationComponentName) {
        this.applicationComponentName = applicationComponentName;
    }

    public String getEntryPointTypeString() {
        return entryPointTypeString;
    }

    public void setEntryPointTypeString(String entryPointTypeString) {
        this.entryPointTypeString = entryPointTypeString;
    }

    public TransactionEntryPointType getEntryPointType() {
        return entryPointType;
    }

    public void setEntryPointType(TransactionEntryPointType entryPointType) {
        this.entryPointType = entryPointType;
    }

    public MatchCriteria getMatchCriteria() {
        return matchCriteria;
    }

    public void setMatchCriteria(MatchCriteria matchCriteria) {
        this.matchCriteria = matchCriteria;
    }

    public boolean isBackground() {
        return background;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    public BusinessTransactionConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(BusinessTransactionConfiguration configuration) {
        this.configuration = configuration;
    }

    public long[] getDataGathererConfigIds() {
        return dataGathererConfigIds;
    }

    public void setDataGathererConfigIds(long[] dataGathererConfigIds) {
        this.dataGathererConfigIds = dataGathererConfigIds;
    }

    public long[] getAsync2ConfigurationIds() {
        return async2ConfigurationIds;
    }

    public void setAsync2ConfigurationIds(long[] async2ConfigurationIds) {
        this.async2ConfigurationIds = async2ConfigurationIds;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public boolean isDiscovered() {
        return discovered;
    }

    public void setDiscovered(boolean discovered) {
        this.discovered = discovered;
    }

    public long getCreatedNodeId() {
        return createdNodeId;
    }

    public void setCreatedNodeId(long createdNodeId) {
        this.createdNodeId = createdNodeId;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public boolean isPermanent() {
        return permanent;
    }

    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    public boolean isEnabledForEUM() {
        return enabledForEUM;
    }

    public void setEnabledForEUM(boolean enabledForEUM) {
        this.enabledForEUM = enabledForEUM;
    }

    public EumAutoEnablePossibleType getEumAutoEnablePossible() {
        return eumAutoEnablePossible;
    }

    public void setEumAutoEnablePossible(EumAutoEnablePossibleType eumAutoEnablePossible) {
        this.eumAutoEnablePossible = eumAutoEnablePossible;
    }

    public boolean isAnalyticsDataCollectionEnabled() {
        return analyticsDataCollectionEnabled;
    }

    public void setAnalyticsDataCollectionEnabled(boolean analyticsDataCollectionEnabled) {
        this.analyticsDataCollectionEnabled = analyticsDataCollectionEnabled;
    }

    /**
     * Display name of the default business transaction of a tier.
     */
    public static String getDefaultPrettyNameForComponent(String componentName) {
        // Concatenates a fixed prefix, " for " and the component name; for "orders" the result
        // ends in " for orders", and a null name ends it in the text "null", as Java string
        // concatenation does.
        return "_APPDYNAMICS_DEFAULT_TX_ for " + componentName;
    }
}
