package com.appdynamics.platform.services.cache;

/**
 * Supplies the fraction (0 to 1) of local cache hits that are verified against the value loader.
 */
public interface VerificationFactorGetter {

    float getValue();
}
