/*
 * Carries a single account action string; its Bean Validation constraints take effect only when a
 * validator is run on the object, and unknown JSON fields are ignored.
 */
package com.appdynamics.eum.dto.registration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

@JsonIgnoreProperties( ignoreUnknown = true )
public class EUMAccountManagement {
    public static final String MEDIA_TYPE =
            "application/vnd.appd.eum.account.manage";
    public static final String MEDIA_TYPE_JSON =
            MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST =
        	MEDIA_TYPE_JSON + ";v=2.0";
    /**
     * When validated, null and zero-length strings are rejected; NotEmpty already implies the
     * NotNull check.
     */
    @NotNull
    @NotEmpty
    public String accountAction;
    
    /**
     * Assigns without checking, so an empty action is caught only by a later validation pass.
     */
    public EUMAccountManagement withAccountAction( String accountAction ) {
        this.accountAction = accountAction;
        return this;
    }
    
    @Override
    public String toString() {
        return "EUMAccountManagement{" +
                "accountAction=" + accountAction +
                '}';
    }
}
