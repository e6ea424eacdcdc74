package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.platform.services.cache.VerificationFactorGetter;
import com.fenvetra.ee.controller.beans.ControllerFlags;

/**
 * Creates the verification factor callback for the metadata cache.
 */
public class VerificationFactorGetterFactory {

    /**
     * @return a getter reading the current verification factor, or null when verification is off.
     */
    public static VerificationFactorGetter get()
    {
    	VerificationFactorGetter verificationFactorCallback;
        float factor = ControllerFlags.getInstance().getMetadataCacheVerificationFactor();

        // The 1e-9 threshold treats zero, negative and tiny factors alike.
        if (factor < 1e-09F) {
            // Verification is off when the factor is effectively zero.
            verificationFactorCallback = null;
        }
        else {
            // The getter re-reads the flag on every call, so later changes apply. Enabling the
            // flag after a null return is not seen by whoever got the null.
            verificationFactorCallback = new VerificationFactorGetter() {
                @Override
                public float getValue() {
                    return ControllerFlags.getInstance().getMetadataCacheVerificationFactor();
                }
            };
        }
        return verificationFactorCallback;
    }
}
