/*
 * Carries a live-status snapshot made of numeric server status values, string system variables, a
 * replication-role flag, and a replication table given as column names plus one string map per
 * row. Each setter stores the caller's reference, so maps and arrays are shared with the caller
 * rather than copied. equals and hashCode compare the maps by content and the two arrays element
 * by element through Arrays.deepEquals and Arrays.deepHashCode, so results built from separate but
 * equal arrays match and hash alike.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.livestatus;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationResult;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Transfer object to hold the Result of MySQL get Live Status operation required by DB Monitor
 * 
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class MySQLLiveStatusResult implements ITransientOperationResult
{
    private static final long serialVersionUID = 1L;

    private HashMap<String, Double> serverStatus;
    
    private HashMap<String, String> systemVariables;
    
    /**
     * Stays false until setSlave is called, and takes part in both equals and hashCode.
     */
    private boolean isSlave;
    
    /**
     * Column names listed alongside replicationStatus; the two arrays are set independently, and
     * no code here ties these names to the row keys.
     */
    private String[] replicationColumns;
    
    /**
     * One map per replication row; a null array and an empty array are distinct states, because
     * deepEquals treats null as equal only to null.
     */
    private HashMap<String, String>[] replicationStatus;

    /**
     * @return the serverStatus
     */
    public HashMap<String, Double> getServerStatus()
    {
        return serverStatus;
    }

    /**
     * @param aServerStatus the serverStatus to set
     */
    public void setServerStatus(HashMap<String, Double> aServerStatus)
    {
        serverStatus = aServerStatus;
    }

    /**
     * @return the systemVariables
     */
    public HashMap<String, String> getSystemVariables()
    {
        return systemVariables;
    }

    /**
     * @param aSystemVariables the systemVariables to set
     */
    public void setSystemVariables(HashMap<String, String> aSystemVariables)
    {
        systemVariables = aSystemVariables;
    }

    /**
     * @return the isSlave
     */
    public boolean isSlave()
    {
        return isSlave;
    }

    /**
     * @param aIsSlave the isSlave to set
     */
    public void setSlave(boolean aIsSlave)
    {
        isSlave = aIsSlave;
    }

    /**
     * @return the replicationColumns
     */
    public String[] getReplicationColumns()
    {
        return replicationColumns;
    }

    /**
     * @param aReplicationColumns the replicationColumns to set
     */
    public void setReplicationColumns(String[] aReplicationColumns)
    {
        replicationColumns = aReplicationColumns;
    }

    /**
     * @return the replicationStatus
     */
    public HashMap<String, String>[] getReplicationStatus()
    {
        return replicationStatus;
    }

    /**
     * @param aReplicationStatus the replicationStatus to set
     */
    public void setReplicationStatus(HashMap<String, String>[] aReplicationStatus)
    {
        replicationStatus = aReplicationStatus;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the elements of each array rather than its identity, and prints a
        // null array as null.
        return "MySQLLiveStatusResult{" +
                "serverStatus=" + serverStatus +
                ", systemVariables=" + systemVariables +
                ", isSlave=" + isSlave +
                ", replicationColumns=" + Arrays.toString(replicationColumns) +
                ", replicationStatus=" + Arrays.toString(replicationStatus) +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MySQLLiveStatusResult)) return false;
        MySQLLiveStatusResult other = (MySQLLiveStatusResult) o;
        if (!other.canEqual((Object) this)) return false;
        Object this$serverStatus = this.getServerStatus();
        Object other$serverStatus = other.getServerStatus();
        if (this$serverStatus == null ? other$serverStatus != null : !this$serverStatus.equals(other$serverStatus)) return false;
        Object this$systemVariables = this.getSystemVariables();
        Object other$systemVariables = other.getSystemVariables();
        if (this$systemVariables == null ? other$systemVariables != null : !this$systemVariables.equals(other$systemVariables)) return false;
        if (this.isSlave() != other.isSlave()) return false;
        // Arrays.deepEquals returns true for two null arrays and false when only one is null, then
        // compares the elements pairwise with equals.
        if (!Arrays.deepEquals(this.getReplicationColumns(), other.getReplicationColumns())) return false;
        if (!Arrays.deepEquals(this.getReplicationStatus(), other.getReplicationStatus())) return false;
        return true;
    }

    /**
     * Overridable peer test that equals calls as other.canEqual(this), which keeps equality
     * symmetric for subclasses.
     */
    protected boolean canEqual(Object other) {
        return other instanceof MySQLLiveStatusResult;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $serverStatus = this.getServerStatus();
        result = result * 59 + ($serverStatus == null ? 43 : $serverStatus.hashCode());
        Object $systemVariables = this.getSystemVariables();
        result = result * 59 + ($systemVariables == null ? 43 : $systemVariables.hashCode());
        result = result * 59 + (this.isSlave() ? 79 : 97);
        // Arrays.deepHashCode gives 0 for a null array, so with every field unset and isSlave
        // false, the running result goes 102, 6061, 357696, 21104064 and finally 1245139776.
        result = result * 59 + Arrays.deepHashCode(this.getReplicationColumns());
        result = result * 59 + Arrays.deepHashCode(this.getReplicationStatus());
        return result;
    }
}
