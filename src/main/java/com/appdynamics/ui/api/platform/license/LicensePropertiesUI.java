/*
 * Collects one LicensePropertiesViewData per agent or license kind into a single object,
 * twenty-two fields in all, and every field has exactly one getter and one setter. The fields are
 * independent: nothing here derives one from another, checks for null or copies the objects passed
 * in. Each field is therefore null until its setter runs and afterwards holds whatever reference
 * was last given. A caller that fills only some kinds leaves the rest null, and readers have to
 * allow for that.
 */
package com.appdynamics.ui.api.platform.license;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class LicensePropertiesUI {

    /**
     * Every field has the same type, so the compiler cannot catch data for one kind being assigned
     * to another kind's field; only the field name tells them apart.
     */
    private LicensePropertiesViewData appAgentLicenseProperties;
    private LicensePropertiesViewData dotNetLicenseProperties;
    /**
     * The native, native SDK, native dynamic, native web server and golang SDK fields are separate
     * slots; setting nativeLicenseProperties does not fill any of the variants.
     */
    private LicensePropertiesViewData nativeLicenseProperties;
    private LicensePropertiesViewData nativeSDKLicenseProperties;
    private LicensePropertiesViewData nativeDynamicLicenseProperties;
    private LicensePropertiesViewData nativeWebServerLicenseProperties;
    private LicensePropertiesViewData golangSDKLicenseProperties;
    private LicensePropertiesViewData wmbAgentLicenseProperties;
    private LicensePropertiesViewData phpLicenseProperties;
    private LicensePropertiesViewData nodeJsLicenseProperties;
    private LicensePropertiesViewData pythonLicenseProperties;
    private LicensePropertiesViewData dbLicenseProperties;
    private LicensePropertiesViewData machineLicenseProperties;
    private LicensePropertiesViewData transactionAnalyticsLicenseProperties;
    private LicensePropertiesViewData logAnalyticsLicenseProperties;
    private LicensePropertiesViewData mobileAnalyticsLicenseProperties;
    private LicensePropertiesViewData browserAnalyticsLicenseProperties;
    /**
     * apmAgentLicenseProperties and apmLicenseProperties are two distinct fields with their own
     * accessors, and a value set on one is never visible through the other.
     */
    private LicensePropertiesViewData apmAgentLicenseProperties;
    private LicensePropertiesViewData simAgentLicenseProperties;
    private LicensePropertiesViewData serverAvailMonLicenseProperties;
    private LicensePropertiesViewData apmLicenseProperties;
    /**
     * Adding a new kind needs a field, a getter and a setter together, because nothing in this
     * class maps names to fields generically.
     */
    private LicensePropertiesViewData netvizLicenseProperties;

    /**
     * Accessors do not follow field order, and some are written on one line while others span
     * three, so search by name rather than by position when editing.
     */
    public LicensePropertiesViewData getDotNetLicenseProperties() { return dotNetLicenseProperties;}

    public LicensePropertiesViewData getAppAgentLicenseProperties() { return appAgentLicenseProperties; }

    public LicensePropertiesViewData getApmAgentLicenseProperties() { return apmAgentLicenseProperties; }

    public LicensePropertiesViewData getPhpLicenseProperties() { return phpLicenseProperties; }

    public LicensePropertiesViewData getNodeJsLicenseProperties() { return nodeJsLicenseProperties; }

    public LicensePropertiesViewData getMachineLicenseProperties() { return machineLicenseProperties; }

    public LicensePropertiesViewData getNativeLicenseProperties() { return nativeLicenseProperties; }

    public LicensePropertiesViewData getNativeSDKLicenseProperties() { return nativeSDKLicenseProperties; }

    /**
     * Returns the stored reference itself, so any changes made through it, if the view data type
     * allows them, are seen by this object too.
     */
    public LicensePropertiesViewData getNativeDynamicLicenseProperties() {
        return nativeDynamicLicenseProperties;
    }

    public LicensePropertiesViewData getNativeWebServerLicenseProperties() {
        return nativeWebServerLicenseProperties;
    }

    public LicensePropertiesViewData getGolangSDKLicenseProperties() {
        return golangSDKLicenseProperties;
    }

    public LicensePropertiesViewData getWmbAgentLicenseProperties() {
        return wmbAgentLicenseProperties;
    }

    /**
     * Like every getter here, returns null when the matching setter has not been called.
     */
    public LicensePropertiesViewData getPythonLicenseProperties() { return pythonLicenseProperties; }

    public LicensePropertiesViewData getServerAvailMonLicenseProperties() { return serverAvailMonLicenseProperties; }

    public LicensePropertiesViewData getSimAgentLicenseProperties() { return simAgentLicenseProperties; }

    public LicensePropertiesViewData getMobileAnalyticsLicenseProperties() { return mobileAnalyticsLicenseProperties; }

    public LicensePropertiesViewData getDbLicenseProperties() { return dbLicenseProperties; }

    public LicensePropertiesViewData getTransactionAnalyticsLicenseProperties() {
        return transactionAnalyticsLicenseProperties;
    }

    public LicensePropertiesViewData getLogAnalyticsLicenseProperties() {
        return logAnalyticsLicenseProperties;
    }

    /**
     * Returns the APM field, not the APM agent field read by getApmAgentLicenseProperties.
     */
    public LicensePropertiesViewData getApmLicenseProperties() {
        return apmLicenseProperties;
    }

    public LicensePropertiesViewData getNetvizLicenseProperties() {
        return netvizLicenseProperties;
    }

    /**
     * The setters begin here; each overwrites its field unconditionally, and passing null clears a
     * value that was set earlier.
     */
    public void setAppAgentLicenseProperties(LicensePropertiesViewData appAgentLicenseProperties) {
        this.appAgentLicenseProperties = appAgentLicenseProperties;
    }

    public void setDotNetLicenseProperties(LicensePropertiesViewData dotNetLicenseProperties) {
        this.dotNetLicenseProperties = dotNetLicenseProperties;
    }

    public void setPhpLicenseProperties(LicensePropertiesViewData phpLicenseProperties) {
        this.phpLicenseProperties = phpLicenseProperties;
    }

    public void setMachineLicenseProperties(LicensePropertiesViewData machineLicenseProperties) {
        this.machineLicenseProperties = machineLicenseProperties;
    }

    public void setNodeJsLicenseProperties(LicensePropertiesViewData nodeJsLicenseProperties) {
        this.nodeJsLicenseProperties = nodeJsLicenseProperties;
    }

    public void setNativeLicenseProperties(LicensePropertiesViewData nativeLicenseProperties) {
        this.nativeLicenseProperties = nativeLicenseProperties;
    }

    public void setNativeSDKLicenseProperties(LicensePropertiesViewData nativeSDKLicenseProperties) {
        this.nativeSDKLicenseProperties = nativeSDKLicenseProperties;
    }

    public void setNativeDynamicLicenseProperties(LicensePropertiesViewData nativeDynamicLicenseProperties) {
        this.nativeDynamicLicenseProperties = nativeDynamicLicenseProperties;
    }

    public void setNativeWebServerLicenseProperties(LicensePropertiesViewData nativeWebServerLicenseProperties) {
        this.nativeWebServerLicenseProperties = nativeWebServerLicenseProperties;
    }

    public void setGolangSDKLicenseProperties(LicensePropertiesViewData golangSDKLicenseProperties) {
        this.golangSDKLicenseProperties = golangSDKLicenseProperties;
    }

    public void setWmbAgentLicenseProperties(LicensePropertiesViewData wmbAgentLicenseProperties) {
        this.wmbAgentLicenseProperties = wmbAgentLicenseProperties;
    }

    public void setPythonLicenseProperties(LicensePropertiesViewData pythonLicenseProperties) {
        this.pythonLicenseProperties = pythonLicenseProperties;
    }

    public void setDbLicenseProperties(LicensePropertiesViewData dbLicenseProperties) {
        this.dbLicenseProperties = dbLicenseProperties;
    }

    /**
     * Passing the same instance to two setters makes both fields share it, because no setter
     * copies its argument.
     */
    public void setTransactionAnalyticsLicenseProperties(LicensePropertiesViewData transactionAnalyticsLicenseProperties) {
        this.transactionAnalyticsLicenseProperties = transactionAnalyticsLicenseProperties;
    }

    public void setLogAnalyticsLicenseProperties(LicensePropertiesViewData logAnalyticsLicenseProperties) {
        this.logAnalyticsLicenseProperties = logAnalyticsLicenseProperties;
    }

    public void setApmAgentLicenseProperties(LicensePropertiesViewData apmAgentLicenseProperties) {
        this.apmAgentLicenseProperties = apmAgentLicenseProperties;
    }

    public void setSimAgentLicenseProperties(LicensePropertiesViewData simAgentLicenseProperties) {
        this.simAgentLicenseProperties = simAgentLicenseProperties;
    }

    public void setServerAvailMonLicenseProperties(LicensePropertiesViewData serverAvailMonLicenseProperties) {
        this.serverAvailMonLicenseProperties = serverAvailMonLicenseProperties;
    }

    public void setMobileAnalyticsLicenseProperties(LicensePropertiesViewData mobileAnalyticsLicenseProperties) {
        this.mobileAnalyticsLicenseProperties = mobileAnalyticsLicenseProperties;
    }

    /**
     * The browser analytics getter sits among the setters rather than with the other getters, next
     * to its own setter.
     */
    public LicensePropertiesViewData getBrowserAnalyticsLicenseProperties() {
        return browserAnalyticsLicenseProperties;
    }

    public void setBrowserAnalyticsLicenseProperties(LicensePropertiesViewData browserAnalyticsLicenseProperties) {
        this.browserAnalyticsLicenseProperties = browserAnalyticsLicenseProperties;
    }

    /**
     * Sets only the APM field; the APM agent field has its own setter.
     */
    public void setApmLicenseProperties(LicensePropertiesViewData apmLicenseProperties) {
        this.apmLicenseProperties = apmLicenseProperties;
    }

    /**
     * Sets the netviz field, the last of the twenty-two; no setter writes more than one field.
     */
    public void setNetvizLicenseProperties(LicensePropertiesViewData netvizLicenseProperties) {
        this.netvizLicenseProperties = netvizLicenseProperties;
    }
}
