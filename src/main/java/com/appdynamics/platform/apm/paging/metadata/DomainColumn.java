package com.appdynamics.platform.apm.paging.metadata;

/*
 * Interface to designate a domain column
 */
public interface DomainColumn {
    /**
     * Implementations may return null; AppAgentColumn does so for every constant.
     */
    public String getCanonicalName();
}
