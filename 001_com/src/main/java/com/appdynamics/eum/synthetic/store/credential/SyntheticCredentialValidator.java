package com.appdynamics.eum.synthetic.store.credential;

public interface SyntheticCredentialValidator {

    void validateCredentialKey(String key);

    Object validateCredential(String value, String value2, String value3, String value4, Object value5);
}
