/*
 * Carries an account name and access key pair. The constructor properties annotation lets
 * property-aware tools, such as JSON deserializers, bind constructor parameters by name.
 */
package com.appdynamics.analytics.scheduledquery;

import java.beans.ConstructorProperties;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

public class AccountAuthInfo {
    @NotNull
    @Getter @Setter
    String accountName;
    @NotNull
    @Getter @Setter
    String accessKey;

    @ConstructorProperties({"accountName", "accessKey"})
    public AccountAuthInfo(String accountName, String accessKey) {
        this.accountName = accountName;
        this.accessKey = accessKey;
    }
}
