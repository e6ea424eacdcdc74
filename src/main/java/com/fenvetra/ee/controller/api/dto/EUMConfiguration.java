package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ServletMatchRule;

/**
 * Class which encapsulates EUM server configuration settings.
 *
 */
@GenProto
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMConfiguration extends APersistentObject {
    /**
     * Fields marked IgnoreProtoGen get no field position in the generated proto code.
     */
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    /**
     * Positions run from 2 to 20 without gaps. A new proto field takes the next free number, and
     * existing numbers stay as they are.
     */
    @FieldPosition(2)
    private boolean enabled;

    @FieldPosition(3)
    private String injectedJSTemplate;

    @FieldPosition(4)
    private String externalJSFetchURL;

    @FieldPosition(5)
    private String heartBeatURL;

    @FieldPosition(6)
    private boolean automatic;

    @FieldPosition(7)
    private boolean manual;

    @FieldPosition(8)
    private String eumCloudApplicationKey;

    @FieldPosition(9)
    private String eumBeaconUrl;

    @FieldPosition(10)
    private String eumJSUrl;

    @FieldPosition(11)
    private long[] targetTierIDs;

    @FieldPosition(12)
    private ServletMatchRule[] excludeRules;

    @FieldPosition(13)
    private ServletMatchRule[] includeRules;

    @FieldPosition(14)
    private String frameworksToEnableAttributeInjection;

    @FieldPosition(15)
    private boolean mobileEnabled;

    @FieldPosition(16)
    private String globalAccountName;

    @FieldPosition(17)
    private boolean btHeaderInjectionEnabled;

    @FieldPosition(18)
    private ServletMatchRule[] btExcludeRules;

    @FieldPosition(19)
    private ServletMatchRule[] btIncludeRules;

    @FieldPosition(20)
    private boolean iotEnabled;

    /**
     * From here on, fields carry IgnoreProtoGen instead of a position. The HTTPS URL variants
     * therefore have no proto counterpart, unlike the plain URLs at positions 4, 9 and 10.
     */
    @IgnoreProtoGen
    private boolean webEnabled;

    @IgnoreProtoGen
    private EUMInjectionRule[] injectionRules;

    @IgnoreProtoGen
    private EUMParserRule[] parsingRules;
    
    @IgnoreProtoGen
    private String eumJSUrlHttps;
    
    @IgnoreProtoGen
    private String eumBeaconHttpsUrl;

    @IgnoreProtoGen
    private String externalJSFetchURLHttps;
    
    /**
     * Boxed, so unlike the other ids this one can be null.
     */
    @IgnoreProtoGen
    private Long targetedEUMAppId;

    @IgnoreProtoGen
    private int hostOption;

    @IgnoreProtoGen
    private boolean enableCrossDomainSessionCorrelation;
    
    /**
     * Advanced configuration in JSON format
     */
    @IgnoreProtoGen
    private String eumCustomConfig;
       
    public EUMConfiguration() {
    }

    /**
     * Indicates whether EUM is enabled.
     *
     * @return boolean
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets EUM enabled flag.
     *
     * @param enabled flag
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isMobileEnabled() {
        return mobileEnabled;
    }

    /**
     * Turning mobile on also turns the master enabled flag on. Turning it off leaves enabled as it
     * was, so clearing every sub-flag does not disable EUM.
     */
    public void setMobileEnabled(boolean mobileEnabled) {
        this.mobileEnabled = mobileEnabled;
        if(this.mobileEnabled) {
            setEnabled(true);
        }
    }

    public boolean isWebEnabled() {
        return webEnabled;
    }

    /**
     * Same rule as mobile: true forces enabled on, and false never turns it off.
     */
    public void setWebEnabled(boolean enabled) {
        this.webEnabled = enabled;
        if(this.webEnabled) {
            setEnabled(true);
        }
    }

    public boolean isIotEnabled() {
        return iotEnabled;
    }

    /**
     * Same rule as mobile: true forces enabled on, and false never turns it off.
     */
    public void setIotEnabled(final boolean iotEnabled) {
        this.iotEnabled = iotEnabled;
        if(this.iotEnabled) {
            setEnabled(true);
        }
    }

    public String getGlobalAccountName() {
        return globalAccountName;
    }

    public void setGlobalAccountName(String globalAccountName) {
        this.globalAccountName = globalAccountName;
    }

    /**
     * Gets the JS snippet injected into end user pages.
     *
     * @return injectedJSTemplate
     */
    public String getInjectedJSTemplate() {
        return injectedJSTemplate;
    }

    /**
     * Sets the JS snippet template injected into end user pages.
     *
     * @param injectedJSTemplate template
     */
    public void setInjectedJSTemplate(String injectedJSTemplate) {
        this.injectedJSTemplate = injectedJSTemplate;
    }

    /**
     * Gets the URL against which the JS will FETCH some settings at runtime.
     *
     * @return externalJSFetchURL string URL
     */
    public String getExternalJSFetchURL() {
        return externalJSFetchURL;
    }

    /**
     * Sets the URL against which the JS FETCHES some settings at runtime.
     *
     * @param externalJSFetchURL URL
     */
    public void setExternalJSFetchURL(String externalJSFetchURL) {
        this.externalJSFetchURL = externalJSFetchURL;
    }
    
    /**
     * Gets the HTTPs URL against which the JS will FETCH some settings at runtime.
     *
     * @return externalJSFetchURLHttps string URL
     */
    public String getExternalJSFetchURLHttps() {
        return externalJSFetchURLHttps;
    }

    /**
     * Sets the HTTPs URL against which the JS FETCHES some settings at runtime.
     *
     * @param externalJSFetchURLHttps URL
     */
    public void setExternalJSFetchURLHttps(String externalJSFetchURLHttps) {
        this.externalJSFetchURLHttps = externalJSFetchURLHttps;
    }

    /**
     * Gets the Heart Beat URL.
     *
     * @return heartBeatURL string URL
     */
    public String getHeartBeatURL() {
        return heartBeatURL;
    }

    /**
     * Sets the Heart Beat URL.
     *
     * @param heartBeatURL URL
     */
    public void setHeartBeatURL(String heartBeatURL) {
        this.heartBeatURL = heartBeatURL;
    }

    /**
     * Gets the "automatic" flag
     *
     * @return automatic flag
     */
    public boolean isAutomatic() {
        return automatic;
    }

    /**
     * Sets the "automatic" flag.
     *
     * @param automatic flag
     */
    public void setAutomatic(boolean automatic) {
        this.automatic = automatic;
    }

    /**
     * Gets the "manual" flag
     *
     * @return manual flag
     */
    public boolean isManual() {
        return manual;
    }

    /**
     * Sets the "manual" flag.
     *
     * @param manual flag
     */
    public void setManual(boolean manual) {
        this.manual = manual;
    }

    /**
     * Gets a collection of URIs that are to be excluded from the JS instrumentation.
     *
     * @return collection of URIs
     */
    public ServletMatchRule[] getExcludeRules() {
        // The rule arrays are stored and returned as given, without copying, and may be null. A
        // varargs call with no arguments stores an empty array.
        return excludeRules;
    }

    /**
     * Sets a collection of URIs that are to be excluded from the JS instrumentation.
     *
     * @param excludeRules collection of URIs
     */
    public void setExcludeRules(ServletMatchRule... excludeRules) {
        this.excludeRules = excludeRules;
    }

    /**
     * Get a collection of URIs that are to be included to have JS instrumentation.
     *
     * @return collection of URIs
     */
    public ServletMatchRule[] getIncludeRules() {
        return includeRules;
    }

    /**
     * Sets a collection of URIs that are to be included for having JS instrumentation.
     *
     * @param includeRules collection of URIs
     */
    public void setIncludeRules(ServletMatchRule... includeRules) {
        this.includeRules = includeRules;
    }

    public ServletMatchRule[] getBtExcludeRules() {
        return btExcludeRules;
    }

    public void setBtExcludeRules(ServletMatchRule... excludeRules) {
        this.btExcludeRules = excludeRules;
    }

    public ServletMatchRule[] getBtIncludeRules() {
        return btIncludeRules;
    }

    public void setBtIncludeRules(ServletMatchRule... includeRules) {
        this.btIncludeRules = includeRules;
    }

    /**
     * Gets an array of injection rules.
     *
     * @return array of injection rules
     */
    public EUMInjectionRule[] getInjectionRules() {
        return injectionRules;
    }

    /**
     * Sets an array of injection rules.
     *
     * @param injectionRules array of injection rules
     */
    public void setInjectionRules(EUMInjectionRule... injectionRules) {
        this.injectionRules = injectionRules;
    }

    /**
     * Get a comma separated list of Framework names where custom data attributes will be injected as cookies instead of
     * HTTP headers.
     *
     * @return String representing a comma separated list of names
     */
    public String getFrameworksToEnableAttributeInjection() {
        return frameworksToEnableAttributeInjection;
    }

    /**
     * Sets a comma separated list of Framework names where custom data attributes will be injected as cookies instead of
     * HTTP headers.
     *
     * @param frameworksToEnableAttributeInjection String representing a comma separated list of names
     */
    public void setFrameworksToEnableAttributeInjection(String frameworksToEnableAttributeInjection) {
        this.frameworksToEnableAttributeInjection = frameworksToEnableAttributeInjection;
    }

    /**
     * Gets an array of parsing rules.
     *
     * @return array of parsing rules.
     */
    public EUMParserRule[] getParsingRules() {
        return parsingRules;
    }

    /**
     * Sets an array of parsing rules.
     *
     * @param parsingRules array of parsing rules.
     */
    public void setParsingRules(EUMParserRule... parsingRules) {
        this.parsingRules = parsingRules;
    }

    /**
     * Returns a configuration with EUM, mobile and web disabled.
     *
     * @return default configuration
     */
    public static EUMConfiguration getDefaultValue() {
        // setEnabled(false) comes last because the sub-flag setters can only switch enabled on.
        // iotEnabled is not set and keeps its field default of false.
        EUMConfiguration config = new EUMConfiguration();
        

        config.setMobileEnabled(false);
        config.setWebEnabled(false);
        config.setEnabled(false);

        return config;
    }
    
	public String getEumCloudApplicationKey() {
		return eumCloudApplicationKey;
	}

	public void setEumCloudApplicationKey(String eumCloudApplicationKey) {
		this.eumCloudApplicationKey = eumCloudApplicationKey;
	}

	public String getEumBeaconUrl() {
		return eumBeaconUrl;
	}

	public void setEumBeaconUrl(String eumBeaconUrl) {
		this.eumBeaconUrl = eumBeaconUrl;
	}

	public String getEumBeaconHttpsUrl() {
		return eumBeaconHttpsUrl;
	}

	public void setEumBeaconHttpsUrl(String eumBeaconHttpsUrl) {
		this.eumBeaconHttpsUrl = eumBeaconHttpsUrl;
	}	
	
	public String getEumJSUrl() {
		return eumJSUrl;
	}

	public void setEumJSUrl(String eumJSUrl) {
		this.eumJSUrl = eumJSUrl;
	}

	public String getEumJSUrlHttps() {
		return eumJSUrlHttps;
	}

	public void setEumJSUrlHttps(String eumJSUrlHttps) {
		this.eumJSUrlHttps = eumJSUrlHttps;
	}

	public long[] getTargetTierIDs() {
		return targetTierIDs;
	}

	/**
	 * The array is kept by reference, so later changes by the caller show through.
	 */
	public void setTargetTierIDs(long[] targetTierIDs) {
		this.targetTierIDs = targetTierIDs;
	}

    /**
	 * Set the UEM application id which is targeted for injection.
	 *
	 * @param eumAppId UEM application id which is targeted for injection.
	 */
    public void setTargetedEUMAppId(Long eumAppId) {
        this.targetedEUMAppId = eumAppId;
    }

    /**
	 * Return the UEM application id which is targeted for injection.
	 *
	 * @return Return the UEM application id which is targeted for injection.
	 */
    public Long getTargetedEUMAppId() {
        return targetedEUMAppId;
    }

    /**
     * Set to enable the injection of eum headers from the agent.
     * @param enabled to enable the injection of eum headers in business transactions.
     */
    public void setBtHeaderInjectionEnabled(boolean enabled) {
        this.btHeaderInjectionEnabled = enabled;
    }

    /**
     * To detect if the injection of eum headers from the agent is enabled.
     * @return whether the injection is enabled.
     */
    public boolean isBtHeaderInjectionEnabled() {
        return btHeaderInjectionEnabled;
    }

    /**
     * Indicates whether Cross Domain Session Correlation feature is enabled
     *
     * @return bool
     */
    public boolean isEnableCrossDomainSessionCorrelation() {
        return enableCrossDomainSessionCorrelation;
    }

    /**
     * Sets Cross Domain Session Correlation feature enabled flag
     *
     * @param enableCDSC flag
     */
    public void setEnableCrossDomainSessionCorrelation(boolean enableCDSC) {
        this.enableCrossDomainSessionCorrelation = enableCDSC;
    }
    
    /**
     * Gets any advanced config value in JSON
     *
     * @return String
     */
    public String getEumCustomConfig() {
        return eumCustomConfig;
    }
    

    /**
	 * Sets any advanced config in JSON
	 *
	 * @param customConfig String
	 */
    public void setEumCustomConfig(String customConfig) {
        this.eumCustomConfig = customConfig;
    }

    public int getHostOption() {
        return hostOption;
    }

    public void setHostOption(int hostOption) {
        this.hostOption = hostOption;
    }
}
