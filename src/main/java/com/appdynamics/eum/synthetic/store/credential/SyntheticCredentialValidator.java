package com.appdynamics.eum.synthetic.store.credential;

/**
 * Checks a synthetic credential before it is sent to the credential store. Both methods throw
 * {@link InvalidCredentialException} with a message for the user when a check fails.
 */
public interface SyntheticCredentialValidator {

    void validateCredentialKey(String key);

    /**
     * @param appKey the application key the credential is limited to, or null when it is not
     */
    void validateCredential(String key, String value, String lastEditUserId, String lastEditUser, String appKey);
}
