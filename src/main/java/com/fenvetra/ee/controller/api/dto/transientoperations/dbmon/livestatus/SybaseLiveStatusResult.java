/*
 * Carries a live-status snapshot made of a version string and two tables, transactions and
 * processes, each given as a column-name array plus an array of one string map per row. Setters
 * keep the caller's references. equals and hashCode use all five fields, comparing the version
 * with String.equals and the arrays element by element, so separately built results with equal
 * data match and hash alike.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.livestatus;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationResult;

import java.util.Arrays;
import java.util.HashMap;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class SybaseLiveStatusResult implements ITransientOperationResult
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Compared with String.equals, so any difference in case or whitespace makes two results
     * unequal; null matches only null.
     */
    private String version;
    
    /**
     * Column names for the transactions rows, set independently of them, with no check against the
     * row keys.
     */
    private String[] transactionColumns;
    
    private HashMap<String, String>[] transactions;
    
    /**
     * Column names for the processes rows, paired with them only by convention.
     */
    private String[] processColumns;
    
    private HashMap<String, String>[] processes;

    public String getVersion()
    {
        return version;
    }
    public void setVersion(String version)
    {
        this.version = version;
    }
    public String[] getTransactionColumns()
    {
        return transactionColumns;
    }
    public void setTransactionColumns(String[] transactionColumns)
    {
        this.transactionColumns = transactionColumns;
    }
    public HashMap<String, String>[] getTransactions()
    {
        return transactions;
    }
    public void setTransactions(HashMap<String, String>[] transactions)
    {
        this.transactions = transactions;
    }
    public String[] getProcessColumns()
    {
        return processColumns;
    }
    public void setProcessColumns(String[] processColumns)
    {
        this.processColumns = processColumns;
    }
    public HashMap<String, String>[] getProcesses()
    {
        return processes;
    }
    public void setProcesses(HashMap<String, String>[] processes)
    {
        this.processes = processes;
    }
    @Override
    public String toString()
    {
        // The version is wrapped in single quotes, so a null version prints as 'null', while the
        // arrays go through Arrays.toString.
        return "SybaseLiveStatusResult{version='" + version + '\'' +
                ", transactionColumns=" + Arrays.toString(transactionColumns) +
                ", transactions=" + Arrays.toString(transactions) +
                ", processColumns=" + Arrays.toString(processColumns) +
                ", processes=" + Arrays.toString(processes) +
                '}';
    }
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SybaseLiveStatusResult)) return false;
        SybaseLiveStatusResult other = (SybaseLiveStatusResult) o;
        // Asks the other object whether it accepts this class as a peer, so a subclass that
        // narrows canEqual keeps equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        Object this$version = this.getVersion();
        Object other$version = other.getVersion();
        if (this$version == null ? other$version != null : !this$version.equals(other$version)) return false;
        if (!Arrays.deepEquals(this.getTransactionColumns(), other.getTransactionColumns())) return false;
        if (!Arrays.deepEquals(this.getTransactions(), other.getTransactions())) return false;
        if (!Arrays.deepEquals(this.getProcessColumns(), other.getProcessColumns())) return false;
        if (!Arrays.deepEquals(this.getProcesses(), other.getProcesses())) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof SybaseLiveStatusResult;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $version = this.getVersion();
        // A null version adds 43 and each null array adds 0, so a result with nothing set hashes
        // to 102, then 6018, 355062, 20948658 and finally 1235970822.
        result = result * 59 + ($version == null ? 43 : $version.hashCode());
        result = result * 59 + Arrays.deepHashCode(this.getTransactionColumns());
        result = result * 59 + Arrays.deepHashCode(this.getTransactions());
        result = result * 59 + Arrays.deepHashCode(this.getProcessColumns());
        result = result * 59 + Arrays.deepHashCode(this.getProcesses());
        return result;
    }

}
