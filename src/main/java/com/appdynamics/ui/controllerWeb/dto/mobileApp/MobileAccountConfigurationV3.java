/*
 * Carries the settings a mobile client uses to connect: account, username and port as strings, and
 * flags for SSL and SAML. It is a plain bean with a no-argument constructor and a getter and
 * setter per field, so every field starts null or false until set.
 */
package com.appdynamics.ui.controllerWeb.dto.mobileApp;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * What the mobile app needs to connect to the controller: account, user, port, SSL and whether SAML login is used.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class MobileAccountConfigurationV3 {

    private String account;
    private String username;
    /**
     * The port is kept as a String, so no number or range check is made here.
     */
    private String port;
    private boolean useSsl;
    private boolean useSaml;

    public MobileAccountConfigurationV3() {
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public boolean isUseSsl() {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public boolean isUseSaml() {
        return useSaml;
    }

    public void setUseSaml(boolean useSaml) {
        this.useSaml = useSaml;
    }
}
