/*
 * Same three calls as MdsDualWriteJournalManager, declared in another order.
 */
package com.appdynamics.controller.mds.base;

public interface MdsDualWriteJournalManagerInternal {

    void init();

    void shutdown();

    void addJournal(MdsDualWriteJournal journal);
}
