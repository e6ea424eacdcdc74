/*
 * Contract to add journals, with init and shutdown lifecycle calls.
 */
package com.appdynamics.controller.mds.base;

public interface MdsDualWriteJournalManager {

    void addJournal(MdsDualWriteJournal journal);

    void init();

    void shutdown();
}
