package com.appdynamics.platform.auth.hash;

/**
 * Hashes passwords and checks passwords against stored hashes.
 */
public interface IPasswordHasher {

    /**
     * The hashing algorithms of stored passwords: PBKDF2 hashes carry their schema (algorithm,
     * iterations, salt); SHA1 hashes are the legacy plain hex digests.
     */
    enum Algorithm {
        PBKDF2_ALGORITHM,
        SHA1_ALGORITHM
    }

    String hash(String password);

    boolean validate(String password, String hashedPassword);
}
