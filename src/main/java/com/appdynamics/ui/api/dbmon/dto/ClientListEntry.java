/*
 * Extends DBQueryListEntry with four arrays of DBCorrelationListEntity for clients, applications,
 * tiers and nodes.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ClientListEntry extends DBQueryListEntry {
    /**
     * The arrays are stored and returned by reference without copying and are null until set.
     * equals and hashCode are not overridden here, so these arrays play no part in whatever
     * comparison the parent defines.
     */
    private DBCorrelationListEntity[] clients;
    private DBCorrelationListEntity[] applications;
    private DBCorrelationListEntity[] tiers;
    private DBCorrelationListEntity[] nodes;

    public DBCorrelationListEntity[] getClients() {
        return clients;
    }

    public void setClients(DBCorrelationListEntity[] clients) {
        this.clients = clients;
    }

    public DBCorrelationListEntity[] getApplications() {
        return applications;
    }

    public void setApplications(DBCorrelationListEntity[] applications) {
        this.applications = applications;
    }

    public DBCorrelationListEntity[] getTiers() {
        return tiers;
    }

    public void setTiers(DBCorrelationListEntity[] tiers) {
        this.tiers = tiers;
    }

    public DBCorrelationListEntity[] getNodes() {
        return nodes;
    }

    public void setNodes(DBCorrelationListEntity[] nodes) {
        this.nodes = nodes;
    }
}
