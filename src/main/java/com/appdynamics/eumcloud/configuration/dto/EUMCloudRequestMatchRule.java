/*
 * Describes one request match rule. It holds an enabled flag, a name, an int priority, string
 * matches on the URL and on the mobile application name, a page naming config, and an int percent.
 * Each field has a getter and a setter that store and return values as given.
 */
package com.appdynamics.eumcloud.configuration.dto;

import java.io.Serializable;

public class EUMCloudRequestMatchRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean enabled;
    private String name;
    /**
     * The priority is only stored here; this class does no ordering or comparing of rules by it.
     */
    private int priority;
    /**
     * Both match fields start null, and the page naming config does too, so readers must allow for
     * a rule with no URL match.
     */
    private EUMCloudStringMatch matchOnURL;
    private EUMCloudPageNamingConfig pageNamingConfig;
    private EUMCloudStringMatch matchOnMobileApplicationName;
    /**
     * The percent is not range-checked, so values such as -5 or 250 are stored unchanged.
     */
    private int percent;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public EUMCloudStringMatch getMatchOnURL() {
        return matchOnURL;
    }

    public void setMatchOnURL(EUMCloudStringMatch matchOnURL) {
        this.matchOnURL = matchOnURL;
    }

    public EUMCloudPageNamingConfig getPageNamingConfig() {
        return pageNamingConfig;
    }

    /**
     * Keeps the reference, so one page naming config set on two rules is shared, and a change made
     * through either rule shows in both.
     */
    public void setPageNamingConfig(EUMCloudPageNamingConfig pageNamingConfig) {
        this.pageNamingConfig = pageNamingConfig;
    }

    public void setMatchOnMobileApplicationName(EUMCloudStringMatch matchOnMobileApplicationName) {
        this.matchOnMobileApplicationName = matchOnMobileApplicationName;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public EUMCloudStringMatch getMatchOnMobileApplicationName() {
        return matchOnMobileApplicationName;
    }

    public int getPercent() {
        return percent;
    }
}
