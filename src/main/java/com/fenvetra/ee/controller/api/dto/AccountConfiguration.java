/*
 * Per-account configuration record on APersistentObject holding the owning account id, a cross-app
 * resolution flag and a name/value property array, each read and written through plain accessors
 * with no checks.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AccountConfiguration extends APersistentObject
{
    private long accountId;

    private boolean crossAppResolutionEnabled;
    
    private NameValuePair[] properties;
    

    public long getAccountId()
    {
        return accountId;
    }

    public void setAccountId(long accountId)
    {
        this.accountId = accountId;
    }

    public boolean isCrossAppResolutionEnabled()
    {
        return crossAppResolutionEnabled;
    }

    public void setCrossAppResolutionEnabled(boolean crossAppResolutionEnabled)
    {
        this.crossAppResolutionEnabled = crossAppResolutionEnabled;
    }

    /**
     * Name value pairs that store information relevant to the account configuration.
     */
    public NameValuePair[] getProperties()
    {
        return properties;
    }

    /**
     * Sets the name value pairs that store information relevant to the account configuration.
     */
    public void setProperties(NameValuePair[] properties)
    {
        this.properties = properties;
    }

    /**
     * Builds the default: properties set to the shared empty array rather than null and cross-app
     * resolution switched on, whereas the no-arg constructor leaves null and false; accountId
     * stays 0 until set.
     */
    public static AccountConfiguration getDefaultValue()
    {
        AccountConfiguration dto = new AccountConfiguration();
        dto.setProperties(NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY);
        dto.setCrossAppResolutionEnabled(true);
        return dto;
    }
    
    
}
