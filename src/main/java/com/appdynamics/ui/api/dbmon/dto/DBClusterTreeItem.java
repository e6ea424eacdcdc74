/*
 * Models one node of a database cluster tree. It inherits status data from DBStatusInfo and nests
 * its child nodes in an array, so the whole tree is reached from its root. Each node carries a
 * string id alongside a long database server id, a name, a role and a ClusterTreeItemType, plus
 * two kinds of metrics: long totals rolled up over its children, and MetricData values for the
 * node alone. Nothing here computes the roll-ups; they are stored exactly as given by whatever
 * builds the tree.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.dbmon.DBStatusInfo;

@AS3CodeGen(exclude = true)

@UiCodeGen

@TSCodeGen(exclude = true)
public class DBClusterTreeItem extends DBStatusInfo {

    private String id;
    private long dbServerId;
    private String name;
    private String role;
    private ClusterTreeItemType type;


    /**
     * Null until set, so code that walks the tree should treat a null array like a leaf with no
     * children.
     */
    private DBClusterTreeItem[] children;

    //roll up metrics
    private long rolledUpNumQueriesPerMin;
    /**
     * Both roll-ups are kept as plain longs, so an unset roll-up reads 0, while the per-item
     * MetricData fields below read null.
     */
    private long rolledUpTimeSpentInDb;

    //metrics for value of this item and not roll up of all children
    private MetricData numQueriesPerMin;
    private MetricData timeSpentInDb;

    public DBClusterTreeItem() {
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DBClusterTreeItem[] getChildren() {
        return children;
    }

    public void setChildren(DBClusterTreeItem[] children) {
        this.children = children;
    }

    public long getDbServerId() {
        return dbServerId;
    }

    public void setDbServerId(long dbServerId) {
        this.dbServerId = dbServerId;
    }

    public ClusterTreeItemType getType() {
        return type;
    }

    public void setType(ClusterTreeItemType type) {
        this.type = type;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public long getRolledUpNumQueriesPerMin() {
        return rolledUpNumQueriesPerMin;
    }

    public void setRolledUpNumQueriesPerMin(long rolledUpNumQueriesPerMin) {
        this.rolledUpNumQueriesPerMin = rolledUpNumQueriesPerMin;
    }

    public long getRolledUpTimeSpentInDb() {
        return rolledUpTimeSpentInDb;
    }

    public void setRolledUpTimeSpentInDb(long rolledUpTimeSpentInDb) {
        this.rolledUpTimeSpentInDb = rolledUpTimeSpentInDb;
    }

    public MetricData getNumQueriesPerMin() {
        return numQueriesPerMin;
    }

    public void setNumQueriesPerMin(MetricData numQueriesPerMin) {
        this.numQueriesPerMin = numQueriesPerMin;
    }

    public MetricData getTimeSpentInDb() {
        return timeSpentInDb;
    }

    public void setTimeSpentInDb(MetricData timeSpentInDb) {
        this.timeSpentInDb = timeSpentInDb;
    }
}
