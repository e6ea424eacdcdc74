/*
 * Carries a live-status snapshot: a map of named Long sizes in systemGlobalArea, an instance-state
 * table, a map of session statistics, and a session table. Each table is a column-name array plus
 * an array of one string map per row. Setters store the caller's references and getters return
 * them unchanged. equals and hashCode walk the six fields in declaration order, comparing maps by
 * content and arrays element by element, so results built separately from equal data match and
 * hash alike.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.livestatus;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationResult;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Transfer Object to hold the Result of Oracle get Live Status operation required by DB Monitor
 *
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class OracleLiveStatusResult implements ITransientOperationResult
{
    private static final long serialVersionUID = 1L;
    
    /**
     * The only map here with Long values; the others hold strings. In equals, a null map matches
     * only another null.
     */
    private HashMap<String, Long> systemGlobalArea;
    /**
     * Column names for the instanceState rows below; the two arrays are set separately, and no
     * code here ties the names to the row keys.
     */
    private String[] instanceStateColumns;
    private HashMap<String, String>[] instanceState;
    private HashMap<String, String> sessionStatistics;
    /**
     * Column names for the sessions rows, set separately from them in the same way as the
     * instance-state pair.
     */
    private String[] sessionColumns;
    
    private HashMap<String, String>[] sessions;
    public HashMap<String, Long> getSystemGlobalArea()
    {
        return systemGlobalArea;
    }
    public void setSystemGlobalArea(HashMap<String, Long> systemGlobalArea)
    {
        this.systemGlobalArea = systemGlobalArea;
    }
    public String[] getInstanceStateColumns()
    {
        return instanceStateColumns;
    }
    public void setInstanceStateColumns(String[] instanceStateColumns)
    {
        this.instanceStateColumns = instanceStateColumns;
    }
    public HashMap<String, String>[] getInstanceState()
    {
        return instanceState;
    }
    public void setInstanceState(HashMap<String, String>[] instanceState)
    {
        this.instanceState = instanceState;
    }
    public HashMap<String, String> getSessionStatistics()
    {
        return sessionStatistics;
    }
    public void setSessionStatistics(HashMap<String, String> sessionStatistics)
    {
        this.sessionStatistics = sessionStatistics;
    }
    public String[] getSessionColumns()
    {
        return sessionColumns;
    }
    public void setSessionColumns(String[] sessionColumns)
    {
        this.sessionColumns = sessionColumns;
    }
    public HashMap<String, String>[] getSessions()
    {
        return sessions;
    }
    public void setSessions(HashMap<String, String>[] sessions)
    {
        this.sessions = sessions;
    }
    @Override
    public String toString()
    {
        // Arrays go through Arrays.toString so that their elements appear in the output; a null
        // array prints as null.
        return "OracleLiveStatusResult{systemGlobalArea=" + systemGlobalArea +
                ", instanceStateColumns=" + Arrays.toString(instanceStateColumns) +
                ", instanceState=" + Arrays.toString(instanceState) + ", sessionStatistics=" +
                sessionStatistics +
                ", sessionColumns=" + Arrays.toString(sessionColumns) + ", sessions=" +
                Arrays.toString(sessions) + '}';
    }
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof OracleLiveStatusResult)) return false;
        OracleLiveStatusResult other = (OracleLiveStatusResult) o;
        // Asks the other object whether it accepts this class as a peer, so a subclass that
        // narrows canEqual keeps equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        Object this$systemGlobalArea = this.getSystemGlobalArea();
        Object other$systemGlobalArea = other.getSystemGlobalArea();
        if (this$systemGlobalArea == null ? other$systemGlobalArea != null : !this$systemGlobalArea.equals(other$systemGlobalArea)) return false;
        // Arrays.deepEquals treats two null arrays as equal but a null array and an empty array as
        // different, then compares the maps in each row with equals.
        if (!Arrays.deepEquals(this.getInstanceStateColumns(), other.getInstanceStateColumns())) return false;
        if (!Arrays.deepEquals(this.getInstanceState(), other.getInstanceState())) return false;
        Object this$sessionStatistics = this.getSessionStatistics();
        Object other$sessionStatistics = other.getSessionStatistics();
        if (this$sessionStatistics == null ? other$sessionStatistics != null : !this$sessionStatistics.equals(other$sessionStatistics)) return false;
        if (!Arrays.deepEquals(this.getSessionColumns(), other.getSessionColumns())) return false;
        if (!Arrays.deepEquals(this.getSessions(), other.getSessions())) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof OracleLiveStatusResult;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $systemGlobalArea = this.getSystemGlobalArea();
        // A null map adds 43 and a null array adds 0, so with every field unset the first four
        // steps give 102, 6018, 355062 and 20948701. The later multiplications exceed the int
        // range and wrap silently, which is harmless for a hash.
        result = result * 59 + ($systemGlobalArea == null ? 43 : $systemGlobalArea.hashCode());
        result = result * 59 + Arrays.deepHashCode(this.getInstanceStateColumns());
        result = result * 59 + Arrays.deepHashCode(this.getInstanceState());
        Object $sessionStatistics = this.getSessionStatistics();
        result = result * 59 + ($sessionStatistics == null ? 43 : $sessionStatistics.hashCode());
        result = result * 59 + Arrays.deepHashCode(this.getSessionColumns());
        result = result * 59 + Arrays.deepHashCode(this.getSessions());
        return result;
    }
}
