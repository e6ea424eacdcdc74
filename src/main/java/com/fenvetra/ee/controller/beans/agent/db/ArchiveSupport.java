/*
 * Contract to check and record which ids are archived.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import java.util.Set;

public interface ArchiveSupport
{
    boolean isArchived(long id);

    void markAsArchived(Set<Long> agentNodeIds);
}
