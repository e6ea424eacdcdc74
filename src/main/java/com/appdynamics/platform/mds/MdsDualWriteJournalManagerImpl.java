/*
 * Forwards dual-write journal calls to an internal journal manager fetched lazily from the global
 * bean context. init must run first, because it fills the shared static reference and addJournal
 * before then dereferences null. The reference is static, so every instance shares one internal
 * manager.
 */
package com.appdynamics.platform.mds;

import com.appdynamics.controller.mds.base.MdsDualWriteJournal;
import com.appdynamics.controller.mds.base.MdsDualWriteJournalManager;
import com.appdynamics.controller.mds.base.MdsDualWriteJournalManagerInternal;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.ContextImpl;

@Singleton
public class MdsDualWriteJournalManagerImpl implements MdsDualWriteJournalManager {

    private static volatile MdsDualWriteJournalManagerInternal journalManagerInternal;

    @Override
    public void addJournal(MdsDualWriteJournal journal) {
        journalManagerInternal.addJournal(journal);
    }

    @Override
    public void init() {
        initJournalManager();
        journalManagerInternal.init();
    }

    @Override
    public void shutdown() {
        // Shutdown before init finds no manager and does nothing.
        if(journalManagerInternal != null){
            journalManagerInternal.shutdown();
        }
    }

    /**
     * Double-checked lookup; the volatile field makes the fetched manager visible to other
     * threads.
     */
    private void initJournalManager() {
        if(journalManagerInternal == null) {
            synchronized(this){
                if(journalManagerInternal == null) {
                    journalManagerInternal = ContextImpl.getInstance().getGlobalBeanInstance(MdsDualWriteJournalManagerInternal.class);
                }
            }
        }
    }
}
