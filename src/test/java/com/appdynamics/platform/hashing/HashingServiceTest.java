/*
 * Checks HashingService on a freshly made hash and on a stored hash with a low iteration count:
 * both verify the right password, and only the stored one is flagged by shouldUpdateHash.
 */
package com.appdynamics.platform.hashing;

import org.testng.Assert;
import org.testng.annotations.Test;

public class HashingServiceTest {

    /**
     * "welcome" hashed with 1000 iterations, as stored before the work factor was raised.
     */
    private static final String OLD_HASH = "PBKDF2WithHmacSHA512:1000:"
            + "80ec8c05cb83ecd2b3c0800846c03b42df7bc91985f612705f10f40b2ddee1fb:"
            + "b3f5f1798a72aa12a07bb1ac993c8c64748bac6a0a1378d6c4d64eace5fc33ea";

    private final HashingService hashingService = new HashingService();

    @Test
    public void testNewHashUsesCurrentWorkFactorAndOldHashStillVerifies() {
        // The new hash is parsed again through HashedValueWithSchema, so its iteration count is
        // read the same way as a stored value's.
        HashedWithSchema hashed = new HashedValueWithSchema(
                hashingService.hash("welcome".toCharArray()).getHashedValueWithSchema());
        // New hashes must use at least 210000 iterations, while OLD_HASH carries 1000 in its
        // middle field.
        Assert.assertTrue(hashed.getIterations() >= 210000);
        Assert.assertTrue(hashingService.isValueCorrect(hashed, "welcome".toCharArray()));
        Assert.assertFalse(hashingService.shouldUpdateHash(hashed));

        HashedWithSchema old = new HashedValueWithSchema(OLD_HASH);
        Assert.assertTrue(hashingService.isValueCorrect(old, "welcome".toCharArray()));
        // A password one character off must fail, so the older hash is still compared and not
        // simply accepted.
        Assert.assertFalse(hashingService.isValueCorrect(old, "welcome1".toCharArray()));
        Assert.assertTrue(hashingService.shouldUpdateHash(old));
    }
}
