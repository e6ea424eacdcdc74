/*
 * Cache key that pairs an application id with a JMX instance name and path, compared field by
 * field. The package-private factory interns the path and serializes the key as colon-separated
 * UTF-8 text.
 */
package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.platform.services.cache.StructuredKeyFactory;
import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.google.common.base.Charsets;

import java.util.Objects;

import lombok.NonNull;

/**
 * Cache key composed of application id, JMX instance name and path.
 */
public class JMXInstanceNameCompositeKey {

    private final long applicationId;
    private final String name;
    /**
     * Not final so that Factory.intern can replace it with the interned instance.
     */
    private String path;

    /**
     * Arguments come in path-then-name order, unlike the field order; Lombok's NonNull adds checks
     * that throw a NullPointerException when either string is null.
     */
    public JMXInstanceNameCompositeKey(long applicationId, @NonNull String path, @NonNull String name) {
        this.applicationId = applicationId;
        this.name = name;
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        JMXInstanceNameCompositeKey that = (JMXInstanceNameCompositeKey) o;

        // Strings are compared exactly as given, including case, and the class check keeps
        // subclasses from comparing equal.
        return applicationId == that.applicationId
                && name.equals(that.name)
                && path.equals(that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(applicationId, name, path);
    }

    public long getApplicationId() {
        return applicationId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    static class Factory implements StructuredKeyFactory<JMXInstanceNameCompositeKey> {
        @Override
        public JMXInstanceNameCompositeKey intern(JMXInstanceNameCompositeKey key) {
            // Only the path is interned; the name keeps the instance passed to the constructor.
            key.path = InternedObjectsStore.intern(key.getPath());
            return key;
        }

        @Override
        public byte[] serialize(JMXInstanceNameCompositeKey key) {
            // Name and path are lowercased here, so application 7, name "Foo" and path "A/B"
            // serialize as "7:foo:a/b".
            StringBuilder builder = new StringBuilder();
            builder
                    .append(key.applicationId)
                    .append(':')
                    .append(key.name.toLowerCase())
                    .append(':')
                    .append(key.path.toLowerCase());
            return builder.toString().getBytes(Charsets.UTF_8);
        }
    }
}
