package com.appdynamics.platform.dashboard.cache;

import java.util.Collections;
import java.util.Set;

/**
 * Key of a cached entry, made of a role id set and a suffix and compared by value.
 */
public class UiCacheKey {
    private final Set<Long> roleIdSet;
    private final String cacheKeySuffix;

    public Set<Long> getRoleIdSet() {
        if (roleIdSet != null) {
            // The returned view is read-only but reflects later changes to the set given to the
            // constructor, which is stored without copying.
            return Collections.unmodifiableSet(roleIdSet);
        } else {
            return null;
        }
    }

    public Long[] getRoleIdArray() {
        Long[] array = new Long[roleIdSet.size()];

        roleIdSet.toArray(array);

        return array;
    }

    public String getCacheKeySuffix() {
        return cacheKeySuffix;
    }

    public UiCacheKey(Set<Long> roleIdSet, String cacheKeySuffix) {
        this.roleIdSet = roleIdSet;
        this.cacheKeySuffix = cacheKeySuffix;
    }

    /**
     * Performs an equality comparison between two UiCacheKeys
     *
     * @param o
     * @return true if the input object is an instance of a UiCacheKey and all the key data members are equal
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final UiCacheKey theKey = (UiCacheKey) o;

        // Each field is checked from both sides, so a null on one side only equals a null on the
        // other.
        if (this.getRoleIdSet() != null && !this.getRoleIdSet().equals(theKey.getRoleIdSet())) {
            return false;
        }

        if (theKey.getRoleIdSet() != null && !theKey.getRoleIdSet().equals(this.getRoleIdSet())) {
            return false;
        }

        if (this.getCacheKeySuffix() != null && !this.getCacheKeySuffix().equals(theKey.getCacheKeySuffix())) {
            return false;
        }

        if (theKey.getCacheKeySuffix() != null && !theKey.getCacheKeySuffix().equals(this.getCacheKeySuffix())) {
            return false;
        }
        return true;
    }

    /**
     * @return a hashCode built from the cache key suffix and the role id set
     */

    @Override
    public int hashCode() {
        final int prime = 89;
        int result = 1;
        // Built from the same two fields as equals, so equal keys always share a hash code.
        result = prime * result + ((cacheKeySuffix == null) ? 0 : cacheKeySuffix.hashCode());
        result = prime * result + (roleIdSet == null ? 0 : roleIdSet.hashCode());
        return result;
    }
}
