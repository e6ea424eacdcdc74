package com.appdynamics.eum.synthetic.store.credential;

import com.google.inject.Singleton;

import java.util.regex.Pattern;

/**
 * Checks of the synthetic credential vault. A key is the name a synthetic script refers to the
 * credential by, so it is limited to letters, digits, '_', '-' and '.'; the value is the secret and
 * may hold any characters. The checks run in the controller before anything is sent to the
 * synthetic service.
 */
@Singleton
public class SyntheticCredentialValidatorImpl implements SyntheticCredentialValidator {

    static final int MAX_KEY_LENGTH = 128;
    static final int MAX_VALUE_LENGTH = 4096;

    private static final Pattern KEY_PATTERN = Pattern.compile("[A-Za-z0-9_.\\-]+");

    @Override
    public void validateCredentialKey(String key) {
        if (key == null || key.trim().isEmpty()) {
            throw new InvalidCredentialException("Credential name must not be empty");
        }
        if (key.length() > MAX_KEY_LENGTH) {
            throw new InvalidCredentialException("Credential name must not be longer than " + MAX_KEY_LENGTH + " characters");
        }
        if (!KEY_PATTERN.matcher(key).matches()) {
            throw new InvalidCredentialException("Credential name may only contain letters, digits, '_', '-' and '.'");
        }
    }

    @Override
    public void validateCredential(String key, String value, String lastEditUserId, String lastEditUser, String appKey) {
        validateCredentialKey(key);
        if (value == null || value.isEmpty()) {
            throw new InvalidCredentialException("Credential value must not be empty");
        }
        if (value.length() > MAX_VALUE_LENGTH) {
            throw new InvalidCredentialException("Credential value must not be longer than " + MAX_VALUE_LENGTH + " characters");
        }
        if (lastEditUserId == null || lastEditUserId.isEmpty() || lastEditUser == null || lastEditUser.isEmpty()) {
            throw new InvalidCredentialException("Credential has no editing user");
        }
        if (appKey != null && appKey.trim().isEmpty()) {
            throw new InvalidCredentialException("Application key of the credential must not be empty");
        }
    }
}
