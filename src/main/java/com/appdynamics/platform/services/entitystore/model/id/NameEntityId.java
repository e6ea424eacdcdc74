/*
 * Wraps a non-null name as an entity ID whose text form is the name in brackets after the name
 * prefix, with equality and hashing on the name alone.
 */
package com.appdynamics.platform.services.entitystore.model.id;

import com.appdynamics.platform.services.common.interning.InternedObjectsStore;

import javax.validation.constraints.NotNull;

/**
 * An entity ID of the form <code>[name:{entityname}]</code>.
 */
public class NameEntityId extends EntityId {

    private static final long serialVersionUID=-1L;

    public static final String PREFIX = "[name:";
    private static final char SUFFIX = ']';

    private final String name;

    /**
     * Checks the closing bracket and the prefix, then strips both, so "[name:host1]" gives the
     * name "host1". A string lacking either gives null rather than an exception.
     */
    public static NameEntityId fromNameString(@NotNull String toString) {
        if(toString.charAt(toString.length()-(1)) == NameEntityId.SUFFIX &&
                toString.startsWith(NameEntityId.PREFIX)) {
            String name = toString.substring(PREFIX.length(), toString.length() - 1);
            return new NameEntityId(name);
        }
        return null;
    }

    public NameEntityId(String name) {
        if(name == null) {
            throw new IllegalArgumentException("null name");
        }
        // The stored value is whatever InternedObjectsStore.maybeIntern returns. equals and
        // hashCode use String content, so they do not depend on which instance is kept.
        this.name = InternedObjectsStore.maybeIntern(name);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the bare name without the brackets and prefix that toString adds.
     */
    @Override
    public String getIdString() {
        return name;
    }

    @Override
    public String toString() {
        return PREFIX+""+name+SUFFIX;
    }

    @Override
    public boolean equals(Object o) {
        boolean result=false;
        if(o instanceof NameEntityId) {
            result = name.equals(((NameEntityId)o).name);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
