/*
 * Holds a salted hash together with the settings used to make it, and its single-string form
 * 'algorithm:iterations:salt:hashedValue'. One constructor builds that string from the parts. The
 * other splits a stored string back into the parts.
 */
package com.appdynamics.platform.hashing;

public class HashedValueWithSchema implements HashedWithSchema {
    private static final String SCHEMA_SEPERATOR = ":";
    /**
     * Names the fields in their stored order; the index constants below must match this order.
     */
    private static final String SCHEMA = String.join(SCHEMA_SEPERATOR, "algorithm", "iterations", "salt", "hashedValue");
    private static final int ALGORITHM_INDEX = 0;
    private static final int ITERATIONS_INDEX = 1;
    private static final int SALT_INDEX = 2;
    private static final int HASHED_VALUE_INDEX = 3;
    private final String hashedValue;
    private final String hashedValueWithSchema;
    private final String algorithm;
    private final String salt;
    private final int iterations;

    public HashedValueWithSchema(String hashedValue, String algorithm, String salt, int iterations) {
        this.hashedValue = hashedValue;
        this.algorithm = algorithm;
        this.salt = salt;
        this.iterations = iterations;
        this.hashedValueWithSchema = String.join(
                SCHEMA_SEPERATOR,
                algorithm,
                String.valueOf(iterations),
                salt,
                hashedValue);
    }

    public HashedValueWithSchema(String hashedValueWithSchema) {
        // The input must have at least four colon-separated fields in schema order, and none of
        // the parts may contain a colon. Too few fields throw ArrayIndexOutOfBoundsException, and
        // a non-numeric iterations field throws NumberFormatException.
        String[] pieces = hashedValueWithSchema.split(SCHEMA_SEPERATOR);
        this.hashedValue = pieces[HASHED_VALUE_INDEX];
        this.algorithm = pieces[ALGORITHM_INDEX];
        this.salt = pieces[SALT_INDEX];
        this.iterations = Integer.parseInt(pieces[ITERATIONS_INDEX]);
        // Keeps the input exactly as given rather than rebuilding it from the parsed parts.
        this.hashedValueWithSchema = hashedValueWithSchema;
    }

    @Override
    public String getHashedValue() {
        return this.hashedValue;
    }

    @Override
    public String getHashedValueWithSchema() {
        return this.hashedValueWithSchema;
    }

    @Override
    public String getSchema() {
        return SCHEMA;
    }

    @Override
    public String getAlgorithm() {
        return this.algorithm;
    }

    @Override
    public String getSalt() {
        return this.salt;
    }

    @Override
    public int getIterations() {
        return this.iterations;
    }
}
