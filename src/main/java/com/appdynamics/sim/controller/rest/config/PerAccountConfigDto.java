/*
 * A mutable bean that carries one key and value pair for one account. Both key and value are plain
 * strings, so any parsing of the value is left to the code that reads it.
 */
package com.appdynamics.sim.controller.rest.config;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A configuration value of server infrastructure monitoring for one account.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class PerAccountConfigDto {

    /**
     * A primitive long, so a DTO whose account was never set reads 0 rather than null.
     */
    private long accountId;
    private String configKey;
    private String configValue;

    public PerAccountConfigDto() {
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getConfigKey() {
        return configKey;
    }

    public void setConfigKey(String configKey) {
        this.configKey = configKey;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
}
