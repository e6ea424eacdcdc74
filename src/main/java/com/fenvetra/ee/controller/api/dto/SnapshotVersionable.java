/*
 * Exposes a master-copy flag and a master copy id, read and written separately.
 */
package com.fenvetra.ee.controller.api.dto;

public interface SnapshotVersionable
{
    boolean isMasterCopy();

    void setMasterCopy(boolean masterCopy);

    long getMasterCopyId();

    void setMasterCopyId(long id);
}
