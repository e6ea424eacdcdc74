// Stand-in for Hibernate 4's org.hibernate.annotations.QueryHints, which Hibernate 3.6 (the provider here) lacks:
// only the hint names that the code names, with the values Hibernate 3.6's entity manager reads
// (the same strings as org.hibernate.ejb.QueryHints.HINT_CACHEABLE / HINT_CACHE_REGION).
package org.hibernate.annotations;

/**
 * Names of the Hibernate-specific JPA query hints.
 */
public final class QueryHints {
    /** Whether the query's results go through the second-level query cache. */
    public static final String CACHEABLE = "org.hibernate.cacheable";

    /** The query-cache region that holds the query's results. */
    public static final String CACHE_REGION = "org.hibernate.cacheRegion";

    private QueryHints() {
    }
}
