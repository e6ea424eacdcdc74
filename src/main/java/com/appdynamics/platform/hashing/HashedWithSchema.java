/*
 * Read access to a salted hash, its settings and its stored string form.
 */
package com.appdynamics.platform.hashing;

public interface HashedWithSchema {
    String getHashedValue();

    String getHashedValueWithSchema();

    String getSchema();

    String getAlgorithm();

    String getSalt();

    int getIterations();
}
