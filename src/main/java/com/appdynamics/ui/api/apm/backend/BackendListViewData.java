/*
 * A bean for one view that adds two arrays to whatever AAppViewData holds: list entries and
 * application components. Both stay null until their setters run.
 */
package com.appdynamics.ui.api.apm.backend;

import com.appdynamics.ui.api.apm.app.AAppViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;

@UiCodeGen
@TSCodeGen(exclude = true)
public class BackendListViewData
        extends AAppViewData {

    /**
     * The getters return these arrays themselves, not copies, so a caller that edits an element
     * edits this object.
     */
    private BackendListEntry[] backendListEntries;

    private ApplicationComponent[] databaseTiers;

    public BackendListViewData() {
    }

    public BackendListEntry[] getBackendListEntries() {
        return backendListEntries;
    }

    public void setBackendListEntries(BackendListEntry[] backendListEntries) {
        this.backendListEntries = backendListEntries;
    }

    public ApplicationComponent[] getDatabaseTiers() {
        return databaseTiers;
    }

    public void setDatabaseTiers(ApplicationComponent[] databaseTiers) {
        this.databaseTiers = databaseTiers;
    }
}
