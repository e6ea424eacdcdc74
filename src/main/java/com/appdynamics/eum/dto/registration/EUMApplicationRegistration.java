/*
 * Carries an account name, app name and global account name for app registration, with no
 * validation annotations, so any field may be null. Each with-method sets one field and returns
 * this, letting callers build the request in one chained expression; unknown JSON properties are
 * ignored on read.
 */
package com.appdynamics.eum.dto.registration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EUMApplicationRegistration {
    public static final String MEDIA_TYPE =
            "application/vnd.appd.eum.app.register";
    public static final String MEDIA_TYPE_JSON =
            MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST =
            MEDIA_TYPE_JSON + ";v=2.0";
    public String accountName;
    public String appName;
    public String globalAccountName;
    
    public EUMApplicationRegistration withAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }
    
    public EUMApplicationRegistration withAppName(String appName) {
        this.appName = appName;
        return this;
    }
    
    public EUMApplicationRegistration withGlobalAccountName(String globalAccountName) {
        this.globalAccountName = globalAccountName;
        return this;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes, so a null field prints as 'null'.
        return "EUMApplicationRegistration{" +
                "accountName='" + accountName + '\'' +
                ", appName='" + appName + '\'' +
                ", globalAccountName='" + globalAccountName + '\'' +
                '}';
    }
}
