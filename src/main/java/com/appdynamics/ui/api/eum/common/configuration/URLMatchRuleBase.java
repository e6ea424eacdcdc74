package com.appdynamics.ui.api.eum.common.configuration;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Name, enabled flag, priority and match criteria shared by every include and exclude rule. This
 * is a plain bean with no validation, so empty names and any priority value are accepted.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class URLMatchRuleBase {
    private String name;
    /**
     * Both match criteria stay null until set; nothing here supplies a default.
     */
    private URLMatchCriteria matchOnMobileApplicationName;
    private boolean enabled;
    /**
     * Primitive, so an unset priority reads 0. Likewise enabled reads false, so a rule built
     * without setEnabled is disabled. No sorting by priority happens here.
     */
    private int priority;
    private URLMatchCriteria matchOnURL;


    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets match on mobile application name.
     *
     * @return the match on mobile application name
     */
    public URLMatchCriteria getMatchOnMobileApplicationName() {
        return matchOnMobileApplicationName;
    }

    /**
     * Sets match on mobile application name.
     *
     * @param matchOnMobileApplicationName the match on mobile application name
     */
    public void setMatchOnMobileApplicationName(URLMatchCriteria matchOnMobileApplicationName) {
        this.matchOnMobileApplicationName = matchOnMobileApplicationName;
    }

    /**
     * Is enabled boolean.
     *
     * @return the boolean
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets enabled.
     *
     * @param enabled the enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Gets priority.
     *
     * @return the priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Sets priority.
     *
     * @param priority the priority
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Gets match on url.
     *
     * @return the match on url
     */
    public URLMatchCriteria getMatchOnURL() {
        return matchOnURL;
    }

    /**
     * Sets match on url.
     *
     * @param matchOnURL the match on url
     */
    public void setMatchOnURL(URLMatchCriteria matchOnURL) {
        this.matchOnURL = matchOnURL;
    }
}
