/*
 * Carries the name of an account to register, guarded by Bean Validation constraints that apply
 * only when a validator runs against the object.
 */
package com.appdynamics.eum.dto.registration;

import com.appdynamics.eum.dto.registration.validation.CheckCharacters;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

@JsonIgnoreProperties( ignoreUnknown = true )
public class EUMAccountRegistration {
    public static final String MEDIA_TYPE =
            "application/vnd.appd.eum.account.register";
    public static final String MEDIA_TYPE_JSON =
            MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST =
        MEDIA_TYPE_JSON + ";v=2.0";
    /**
     * The name must be non-null and non-empty and must also satisfy the CheckCharacters
     * constraint.
     */
    @NotEmpty
    @NotNull
    @CheckCharacters
    public String accountName;

    /**
     * Assigns without any check; a bad name is reported only when the object is validated.
     */
    public EUMAccountRegistration withAccountName( String accountName ) {
        this.accountName = accountName;
        return this;
    }

    @Override
    public String toString() {
        return "EUMAccountRegistration{" +
            "accountName=" + accountName +
            '}';
    }
}
