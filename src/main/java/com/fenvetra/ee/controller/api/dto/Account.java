/*
 * Holds one account's settings as a mutable bean on top of AConfigObject: display name, controller
 * URL, key and access strings, notification and SAML settings, security provider, per-agent-type
 * license unit counts, edition, trial and expiration dates, EUM settings, original contact details
 * and purge bookkeeping. Every setter stores its argument as given, with no validation or copying,
 * and every getter returns the stored reference, so Date and array values stay shared with
 * callers. equals and hashCode read one fixed subset of fields plus the superclass state, in the
 * same order, so accounts that compare equal also hash alike.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.util.object.ObjectComparisonUtils;

import java.util.Date;

@TSCodeGen(exclude = true)
@UiCodeGen
public class Account extends AConfigObject
{

    /**
     * Epoch-millisecond value used as the initial expirationDate of each new Account, so an
     * account built by the no-arg constructor has a non-null expiration before setExpirationDate
     * is ever called.
     */
    public static final long NO_EXPIRATION_DATE = 2145916800000L;
    public static final long DEFAULT_ACCOUNT_ID = -1;

    private String displayName;
    private String controllerURL;
    private NotificationConfig notificationConfig;
    private SAMLAuthenticationConfig samlAuthenticationConfig;
    /**
     * Starts as INTERNAL; setSecurityProvider replaces it with whatever it is given, null
     * included, since the setter makes no check.
     */
    private SecurityProviderType securityProvider = SecurityProviderType.INTERNAL;
    private String accessKey;
    /**
     * deleted and the four purge fields below are status only as far as this class goes: equals
     * and hashCode skip all five, so two accounts that differ only in deletion or purge progress
     * compare equal and hash alike.
     */
    private boolean deleted;
    private boolean markedForPurge;
    private boolean purgeErrorOccurred;
    private String purgeErrorMessage;
    private int purgeTaskRetryCount;
    /**
     * License unit counts, one int per agent type, all starting at 0 through Java field
     * initialisation. All sixteen take part in equals via == and in hashCode by adding the raw
     * value, and no setter rejects a negative count.
     */
    private int numberOfApmAgentLicenseUnits;
    private int numberOfAppAgentLicenseUnits;
    private int numberOfMachineAgents;
    private int numberOfNetVizAgents;
    private int numberOfPhpNetLicenseUnits;
    private int numberOfNodeJsLicenseUnits;
    private int numberOfDotNetLicenseUnits;
    private int numberOfPythonLicenseUnits;
    private int numberOfNativeLicenseUnits;
    private int numberOfNativeSDKLicenseUnits;
    private int numberOfNativeDynamicLicenseUnits;
    private int numberOfNativeWebServerLicenseUnits;
    private int numberOfGolangSDKLicenseUnits;
    private int numberOfWMBAgentLicenseUnits;
    private int numberOfDBCollectorLicenseUnits;
    private int numberOfRubyLicenseUnits;
    private String key;
    /**
     * Left out of equals and hashCode, unlike key just above, so two accounts with the same key
     * but different encryptionScheme values compare equal.
     */
    private String encryptionScheme;
    private String globalAccountName;
    /**
     * A new Date is built for each instance, so accounts never share this initial object;
     * setExpirationDate later stores whatever Date reference it receives.
     */
    private Date expirationDate = new Date(NO_EXPIRATION_DATE);
    /**
     * Free-form name/value array, stored and returned by reference; it plays no part in equals or
     * hashCode.
     */
    private NameValuePair[] properties;
    private String coradiantIntegrationUrl;
    private boolean coradiantIntegrationEnabled;
    private AccountEdition edition;
    /**
     * Both trial dates are compared and hashed; nothing in this class checks that the start falls
     * before the end or that either is set.
     */
    private Date startDateOfTrial;
    private Date endDateOfTrial;

    private String originalEmail;
    private String originalFirstName;
    private String originalLastName;
    private String originalCompanyName;

    private String eumAccountName;
    /**
     * eumAccountName and eumCloudLicenseKey take part in equality, while eumEventServiceKey on the
     * next line does not.
     */
    private String eumCloudLicenseKey;
    private String eumEventServiceKey;
    /**
     * Written out as false, the same as Java's default; this flag is outside equals and hashCode,
     * while legacyEUMAccount on the next line is inside both.
     */
    private boolean licensedForEum=false;
    private boolean legacyEUMAccount = false;
    
    private boolean requireStrongPasswords;

    /**
     * Outside equals and hashCode, so two accounts with identical settings but different createdOn
     * values still compare equal.
     */
    private long createdOn;

    /**
     * Included in equals and hashCode through ObjectComparisonUtils, which receives the primitive
     * boxed as a Boolean rather than compared with ==.
     */
    private boolean initializedWithLicenses;

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getEncryptionScheme()
    {
        return encryptionScheme;
    }

    public void setEncryptionScheme(String encryptionScheme)
    {
        this.encryptionScheme = encryptionScheme;
    }

    public String getGlobalAccountName()
    {
        return globalAccountName;
    }

    public void setGlobalAccountName(String name)
    {
        this.globalAccountName = name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getControllerURL()
    {
        return controllerURL;
    }

    public void setControllerURL(String controllerURL)
    {
        this.controllerURL = controllerURL;
    }

    public NotificationConfig getNotificationConfig()
    {
        return notificationConfig;
    }

    public void setNotificationConfig(NotificationConfig notificationConfig)
    {
        this.notificationConfig = notificationConfig;
    }

    public SAMLAuthenticationConfig getSamlAuthenticationConfig()
    {
        return samlAuthenticationConfig;
    }

    public void setSamlAuthenticationConfig(SAMLAuthenticationConfig samlAuthenticationConfig)
    {
        this.samlAuthenticationConfig = samlAuthenticationConfig;
    }

    /**
     * displayName is the only Account field that toString prints.
     */
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getAccessKey()
    {
        return accessKey;
    }

    public void setAccessKey(String accessKey)
    {
        this.accessKey = accessKey;
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

    public boolean isMarkedForPurge()
    {
        return markedForPurge;
    }

    public void setMarkedForPurge(boolean markedForPurge)
    {
        this.markedForPurge = markedForPurge;
    }

    public boolean isPurgeErrorOccurred()
    {
        return purgeErrorOccurred;
    }

    public void setPurgeErrorOccurred(boolean purgeErrorOccurred)
    {
        this.purgeErrorOccurred = purgeErrorOccurred;
    }

    public String getPurgeErrorMessage()
    {
        return purgeErrorMessage;
    }

    public void setPurgeErrorMessage(String purgeErrorMessage)
    {
        this.purgeErrorMessage = purgeErrorMessage;
    }

    public int getPurgeTaskRetryCount()
    {
        return purgeTaskRetryCount;
    }

    public void setPurgeTaskRetryCount(int purgeTaskRetryCount)
    {
        this.purgeTaskRetryCount = purgeTaskRetryCount;
    }

    public int getNumberOfApmAgentLicenseUnits()
    {
        return numberOfApmAgentLicenseUnits;
    }

    public void setNumberOfApmAgentLicenseUnits(int numberOfApmAgentLicenseUnits)
    {
        this.numberOfApmAgentLicenseUnits = numberOfApmAgentLicenseUnits;
    }

    public int getNumberOfAppAgentLicenseUnits()
    {
        return numberOfAppAgentLicenseUnits;
    }

    public void setNumberOfAppAgentLicenseUnits(int numberOfAppAgentLicenseUnits)
    {
        this.numberOfAppAgentLicenseUnits = numberOfAppAgentLicenseUnits;
    }

    public int getNumberOfMachineAgents()
    {
        return numberOfMachineAgents;
    }

    public void setNumberOfMachineAgents(int numberOfMachineAgents)
    {
        this.numberOfMachineAgents = numberOfMachineAgents;
    }

    public int getNumberOfNetVizAgents()
    {
        return numberOfNetVizAgents;
    }

    public void setNumberOfNetVizAgents(int numberOfNetVizAgents)
    {
        this.numberOfNetVizAgents = numberOfNetVizAgents;
    }

    /**
     * Returns the very Date object held in the field, so changing it through this reference also
     * changes this account's equality and hash code.
     */
    public Date getExpirationDate()
    {
        return expirationDate;
    }

    /**
     * Accepts null as well as any Date, replacing the NO_EXPIRATION_DATE default; nothing in this
     * class restores that default afterwards.
     */
    public void setExpirationDate(Date expirationDate)
    {
        this.expirationDate = expirationDate;
    }

    public int getNumberOfDotNetLicenseUnits()
    {
        return numberOfDotNetLicenseUnits;
    }

    public void setNumberOfDotNetLicenseUnits(int numberOfDotNetLicenseUnits)
    {
        this.numberOfDotNetLicenseUnits = numberOfDotNetLicenseUnits;
    }

    public NameValuePair[] getProperties()
    {
        return properties;
    }

    /**
     * The parameter name differs from the field, but the array is stored in properties exactly as
     * passed, without a copy.
     */
    public void setProperties(NameValuePair[] licenseProperties)
    {
        this.properties = licenseProperties;
    }

    public String getCoradiantIntegrationUrl()
    {
        return coradiantIntegrationUrl;
    }

    public void setCoradiantIntegrationUrl(String coradiantIntegrationUrl)
    {
        this.coradiantIntegrationUrl = coradiantIntegrationUrl;
    }

    public boolean isCoradiantIntegrationEnabled()
    {
        return coradiantIntegrationEnabled;
    }

    public void setCoradiantIntegrationEnabled(boolean coradiantIntegrationEnabled)
    {
        this.coradiantIntegrationEnabled = coradiantIntegrationEnabled;
    }

    public AccountEdition getEdition() { return edition; }

    public void setEdition(AccountEdition edition) {
        this.edition = edition;
    }

    public Date getStartDateOfTrial()
    {
        return startDateOfTrial;
    }

    public void setStartDateOfTrial(Date startDateOfTrial)
    {
        this.startDateOfTrial = startDateOfTrial;
    }

    public Date getEndDateOfTrial()
    {
        return endDateOfTrial;
    }

    public void setEndDateOfTrial(Date endDateOfTrial)
    {
        this.endDateOfTrial = endDateOfTrial;
    }

    public String getOriginalEmail()
    {
        return originalEmail;
    }

    public void setOriginalEmail(String originalEmail)
    {
        this.originalEmail = originalEmail;
    }

    public String getOriginalFirstName()
    {
        return originalFirstName;
    }

    public void setOriginalFirstName(String originalFirstName)
    {
        this.originalFirstName = originalFirstName;
    }

    public String getOriginalLastName()
    {
        return originalLastName;
    }

    public void setOriginalLastName(String originalLastName)
    {
        this.originalLastName = originalLastName;
    }

    public String getOriginalCompanyName()
    {
        return originalCompanyName;
    }

    public void setOriginalCompanyName(String originalCompanyName)
    {
        this.originalCompanyName = originalCompanyName;
    }

    public SecurityProviderType getSecurityProvider()
    {
        return securityProvider;
    }

    public void setSecurityProvider(SecurityProviderType securityProvider)
    {
        this.securityProvider = securityProvider;
    }

    public int getNumberOfPhpNetLicenseUnits()
    {
        return numberOfPhpNetLicenseUnits;
    }
    
    /**
     * Declared final, unlike the other license getters, so subclasses cannot change how the NodeJs
     * count is read; its setter below is final as well.
     */
    public final int getNumberOfNodeJsLicenseUnits()
    {
        return numberOfNodeJsLicenseUnits;
    }

    public void setNumberOfPhpNetLicenseUnits(int numberOfPhpNetLicenseUnits)
    {
        this.numberOfPhpNetLicenseUnits = numberOfPhpNetLicenseUnits;
    }
    
    public final void setNumberOfNodeJsLicenseUnits(int numberOfNodeJsLicenseUnits)
    {
        this.numberOfNodeJsLicenseUnits = numberOfNodeJsLicenseUnits;
    }

    public String getEumAccountName() {
        return eumAccountName;
    }

    public void setEumAccountName(String eumAccountName) {
        this.eumAccountName = eumAccountName;
    }

    public String getEumCloudLicenseKey() {
        return eumCloudLicenseKey;
    }

    public void setEumCloudLicenseKey(String eumCloudLicenseKey) {
        this.eumCloudLicenseKey = eumCloudLicenseKey;
    }

    public boolean isLicensedForEum() {
        return licensedForEum;
    }

    public void setLicensedForEum(boolean licensedForEum) {
        this.licensedForEum = licensedForEum;
    }

    public String getEumEventServiceKey() {
        return eumEventServiceKey;
    }

    public void setEumEventServiceKey(String eumEventServiceKey) {
        this.eumEventServiceKey = eumEventServiceKey;
    }

    public boolean isLegacyEUMAccount() {
        return legacyEUMAccount;
    }

    public void setLegacyEUMAccount(boolean isLegacyEUMAccount) {
        this.legacyEUMAccount = isLegacyEUMAccount;
    }

    public boolean isInitializedWithLicenses() {
        return initializedWithLicenses;
    }

    public void setInitializedWithLicenses(boolean initializedWithLicenses) {
        this.initializedWithLicenses = initializedWithLicenses;
    }

    public int getNumberOfPythonLicenseUnits() {
        return numberOfPythonLicenseUnits;
    }

    public void setNumberOfPythonLicenseUnits(int numberOfPythonLicenseUnits) {
        this.numberOfPythonLicenseUnits = numberOfPythonLicenseUnits;
    }

    public int getNumberOfRubyLicenseUnits() {
        return numberOfRubyLicenseUnits;
    }

    public void setNumberOfRubyLicenseUnits(int numberOfRubyLicenseUnits) {
        this.numberOfRubyLicenseUnits = numberOfRubyLicenseUnits;
    }

    public int getNumberOfNativeLicenseUnits() {
        return numberOfNativeLicenseUnits;
    }

    public void setNumberOfNativeLicenseUnits(int numberOfNativeLicenseUnits) {
        this.numberOfNativeLicenseUnits = numberOfNativeLicenseUnits;
    }

    public boolean isRequireStrongPasswords()
    {
        return requireStrongPasswords;
    }

    public void setRequireStrongPasswords(boolean requireStrongPasswords)
    {
        this.requireStrongPasswords = requireStrongPasswords;
    }

    /**
     * Output holds only the superclass text and displayName, separated by a tab; license counts,
     * keys and dates never appear in it.
     */
    @Override
    public String toString()
    {
        return "Account ( " + super.toString() + "\t" + "displayName = " + this.displayName + " )";
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * Named account states; this class itself records purge and expiry through the markedForPurge
     * boolean and the expirationDate field, not through a Status value.
     */
    @UiCodeGen
    @TSCodeGen(exclude = true)
    public static enum Status
    {
        MARKED_FOR_PURGE, EXPIRED
    }

    public int getNumberOfNativeSDKLicenseUnits()
    {
        return numberOfNativeSDKLicenseUnits;
    }

    public void setNumberOfNativeSDKLicenseUnits(int numberOfNativeSDKLicenseUnits)
    {
        this.numberOfNativeSDKLicenseUnits = numberOfNativeSDKLicenseUnits;
    }

    public int getNumberOfNativeDynamicLicenseUnits()
    {
        return numberOfNativeDynamicLicenseUnits;
    }

    public void setNumberOfNativeDynamicLicenseUnits(int numberOfNativeDynamicLicenseUnits)
    {
        this.numberOfNativeDynamicLicenseUnits = numberOfNativeDynamicLicenseUnits;
    }

    public int getNumberOfNativeWebServerLicenseUnits()
    {
        return numberOfNativeWebServerLicenseUnits;
    }

    public void setNumberOfNativeWebServerLicenseUnits(int numberOfNativeWebServerLicenseUnits)
    {
        this.numberOfNativeWebServerLicenseUnits = numberOfNativeWebServerLicenseUnits;
    }

    public int getNumberOfGolangSDKLicenseUnits()
    {
        return numberOfGolangSDKLicenseUnits;
    }

    public void setNumberOfGolangSDKLicenseUnits(int numberOfGolangSDKLicenseUnits)
    {
        this.numberOfGolangSDKLicenseUnits = numberOfGolangSDKLicenseUnits;
    }

    public int getNumberOfWMBAgentLicenseUnits()
    {
        return numberOfWMBAgentLicenseUnits;
    }

    public void setNumberOfWMBAgentLicenseUnits(int numberOfWMBAgentLicenseUnits)
    {
        this.numberOfWMBAgentLicenseUnits = numberOfWMBAgentLicenseUnits;
    }

    public int getNumberOfDBCollectorLicenseUnits()
    {
        return numberOfDBCollectorLicenseUnits;
    }

    public void setNumberOfDBCollectorLicenseUnits(int numberOfDBCollectorLicenseUnits)
    {
        this.numberOfDBCollectorLicenseUnits = numberOfDBCollectorLicenseUnits;
    }

    /**
     * Two accounts are equal when super.equals holds and every field in the chain below matches.
     * Any field added to hashCode must also be compared here, or two accounts judged equal could
     * hash differently and misbehave as keys in hash-based collections.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Testing instanceof before anything else means a null argument returns false without a
        // cast; it also admits subclass instances, leaving the decision to super.equals and the
        // field chain.
        if (!(obj instanceof Account))
        {
            return false;
        }

        // Identity shortcut that skips the long field-by-field chain when an account is compared
        // with itself.
        if (this == obj)
        {
            return true;
        }

        // This cast cannot throw, because the instanceof test above has already passed.
        Account account = (Account) obj;

        // Evaluated left to right and stops at the first mismatch; object fields go through
        // ObjectComparisonUtils.compareEquals, booleans and ints use ==, except
        // initializedWithLicenses, which is boxed and passed to compareEquals.
        return super.equals(obj)
                && ObjectComparisonUtils.compareEquals(this.accessKey, account.accessKey)
                && ObjectComparisonUtils.compareEquals(this.key, account.key)
                && ObjectComparisonUtils.compareEquals(this.globalAccountName, account.globalAccountName)
                && ObjectComparisonUtils.compareEquals(this.expirationDate, account.expirationDate)
                && ObjectComparisonUtils.compareEquals(this.displayName, account.displayName)
                && ObjectComparisonUtils.compareEquals(this.controllerURL, account.controllerURL)
                && ObjectComparisonUtils.compareEquals(this.notificationConfig, account.notificationConfig)
                && ObjectComparisonUtils.compareEquals(this.samlAuthenticationConfig, account.samlAuthenticationConfig)
                && ObjectComparisonUtils.compareEquals(this.securityProvider, account.securityProvider)
                && ObjectComparisonUtils.compareEquals(this.coradiantIntegrationUrl, account.coradiantIntegrationUrl)
                && this.coradiantIntegrationEnabled == account.coradiantIntegrationEnabled
                && ObjectComparisonUtils.compareEquals(this.edition, account.edition)
                && ObjectComparisonUtils.compareEquals(this.startDateOfTrial, account.startDateOfTrial)
                && ObjectComparisonUtils.compareEquals(this.endDateOfTrial, account.endDateOfTrial)
                && ObjectComparisonUtils.compareEquals(this.initializedWithLicenses, account.initializedWithLicenses)
                && this.numberOfApmAgentLicenseUnits == account.numberOfApmAgentLicenseUnits
                && this.numberOfAppAgentLicenseUnits == account.numberOfAppAgentLicenseUnits
                && this.numberOfDBCollectorLicenseUnits == account.numberOfDBCollectorLicenseUnits
                && this.numberOfDotNetLicenseUnits == account.numberOfDotNetLicenseUnits
                && this.numberOfMachineAgents == account.numberOfMachineAgents
                && this.numberOfNetVizAgents == account.numberOfNetVizAgents
                && this.numberOfNativeLicenseUnits == account.numberOfNativeLicenseUnits
                && this.numberOfNativeSDKLicenseUnits == account.numberOfNativeSDKLicenseUnits
                && this.numberOfGolangSDKLicenseUnits == account.numberOfGolangSDKLicenseUnits
                && this.numberOfWMBAgentLicenseUnits == account.numberOfWMBAgentLicenseUnits
                && this.numberOfNativeDynamicLicenseUnits == account.numberOfNativeDynamicLicenseUnits
                && this.numberOfNativeWebServerLicenseUnits == account.numberOfNativeWebServerLicenseUnits
                && this.numberOfNodeJsLicenseUnits == account.numberOfNodeJsLicenseUnits
                && this.numberOfPhpNetLicenseUnits == account.numberOfPhpNetLicenseUnits
                && this.numberOfPythonLicenseUnits == account.numberOfPythonLicenseUnits
                && this.numberOfRubyLicenseUnits == account.numberOfRubyLicenseUnits
                && ObjectComparisonUtils.compareEquals(this.originalCompanyName, account.originalCompanyName)
                && ObjectComparisonUtils.compareEquals(this.originalEmail, account.originalEmail)
                && ObjectComparisonUtils.compareEquals(this.originalFirstName, account.originalFirstName)
                && ObjectComparisonUtils.compareEquals(this.originalLastName, account.originalLastName)
                && ObjectComparisonUtils.compareEquals(this.eumAccountName, account.eumAccountName)
                && ObjectComparisonUtils.compareEquals(this.eumCloudLicenseKey, account.eumCloudLicenseKey)
                && this.legacyEUMAccount == account.legacyEUMAccount
                && this.requireStrongPasswords == account.requireStrongPasswords;
    }

    /**
     * Mixes the same fields, in the same order, as equals, using a seed of 17 and a multiplier of
     * 37; int arithmetic wraps silently on overflow, which only scrambles the value further and
     * never throws.
     */
    @Override
    public int hashCode()
    {
        int result = 17;
        // With a superclass hash of 5 this gives 37 * 17 + 5 = 634; the next line then yields 37 *
        // 634 + hash(accessKey) = 23458 + hash(accessKey), and each later line repeats the
        // multiply-and-add.
        result = 37 * result + super.hashCode();
        result = 37 * result + ObjectComparisonUtils.hashCode(this.accessKey);
        result = 37 * result + ObjectComparisonUtils.hashCode(this.key);
        result = 37 * result + ObjectComparisonUtils.hashCode(this.globalAccountName);
        result = 37 * result + ObjectComparisonUtils.hashCode(this.expirationDate);
        result = 37 * result + ObjectComparisonUtils.hashCode(this.displayName);
        result = 37 * result + ObjectComparisonUtils.hashCode(this.controllerURL);
        result = 37 * result + ObjectComparisonUtils.hashCode(this.notificationConfig);
        result = 37 * result + ObjectComparisonUtils.hashCode(this.samlAuthenticationConfig);
        result = 37 * result + ObjectComparisonUtils.hashCode(this.securityProvider);
        result = 37 * result + ObjectComparisonUtils.hashCode(this.coradiantIntegrationUrl);
        // Booleans are handed to ObjectComparisonUtils.hashCode in boxed form, whereas the license
        // counts below are added as raw ints.
        result = 37 * result + ObjectComparisonUtils.hashCode(this.coradiantIntegrationEnabled);
        result = 37 * result + ObjectComparisonUtils.hashCode(this.edition);
        result = 37 * result + ObjectComparisonUtils.hashCode(this.startDateOfTrial);
        result = 37 * result + ObjectComparisonUtils.hashCode(this.endDateOfTrial);
        result = 37 * result + ObjectComparisonUtils.hashCode(this.initializedWithLicenses);
        // Each count is added as is: an account with one more APM unit than another shifts this
        // intermediate result by exactly 1, and the later multiplications by 37 spread that
        // difference through the final hash.
        result = 37 * result + this.numberOfApmAgentLicenseUnits;
        result = 37 * result + this.numberOfAppAgentLicenseUnits;
        result = 37 * result + this.numberOfDBCollectorLicenseUnits;
        result = 37 * result + this.numberOfDotNetLicenseUnits;
        result = 37 * result + this.numberOfMachineAgents;
        result = 37 * result + this.numberOfNetVizAgents;
        result = 37 * result + this.numberOfNativeLicenseUnits;
        result = 37 * result + this.numberOfNativeSDKLicenseUnits;
        result = 37 * result + this.numberOfGolangSDKLicenseUnits;
        result = 37 * result + this.numberOfWMBAgentLicenseUnits;
        result = 37 * result + this.numberOfNativeDynamicLicenseUnits;
        result = 37 * result + this.numberOfNativeWebServerLicenseUnits;
        result = 37 * result + this.numberOfNodeJsLicenseUnits;
        result = 37 * result + this.numberOfPhpNetLicenseUnits;
        result = 37 * result + this.numberOfPythonLicenseUnits;
        result = 37 * result + this.numberOfRubyLicenseUnits;
        result = 37 * result + ObjectComparisonUtils.hashCode(this.originalCompanyName);
        result = 37 * result + ObjectComparisonUtils.hashCode(this.originalEmail);
        result = 37 * result + ObjectComparisonUtils.hashCode(this.originalFirstName);
        result = 37 * result + ObjectComparisonUtils.hashCode(this.originalLastName);
        result = 37 * result + ObjectComparisonUtils.hashCode(this.eumAccountName);
        result = 37 * result + ObjectComparisonUtils.hashCode(this.eumCloudLicenseKey);
        result = 37 * result + ObjectComparisonUtils.hashCode(this.legacyEUMAccount);
        result = 37 * result + ObjectComparisonUtils.hashCode(this.requireStrongPasswords);
        return result;
    }

}
