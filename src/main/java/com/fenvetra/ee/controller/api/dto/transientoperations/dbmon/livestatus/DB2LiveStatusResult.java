/*
 * Carries the live-status answer as a single map of string keys to string values, set and read
 * through one getter and setter pair. Equality and hashing depend only on that map's contents, so
 * two results whose maps are equal, or both null, compare equal and hash alike.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.livestatus;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationResult;

import java.util.HashMap;

/**
 * Transfer object to hold the Result of DB2 get Live Status operation required by DB Monitor
 * 
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DB2LiveStatusResult implements ITransientOperationResult
{
    private static final long                    serialVersionUID = 1L;

    /**
     * Held by reference: the setter stores the caller's map and the getter returns that same map,
     * so later changes made through either side show up in equals and hashCode.
     */
    private HashMap<String, String>              systemInformation;

    public HashMap<String, String> getSystemInformation()
    {
        return systemInformation;
    }

    public void setSystemInformation(HashMap<String, String> systemInformation)
    {
        this.systemInformation = systemInformation;
    }

    @Override
    public String toString()
    {
        return "DB2LiveStatusResult{" +
                "systemInformation=" + systemInformation +
                '}';
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (!(o instanceof DB2LiveStatusResult)) return false;
        DB2LiveStatusResult other = (DB2LiveStatusResult) o;
        // Asks the other object whether it accepts this class as a peer, so a subclass that
        // narrows canEqual keeps equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        Object this$systemInformation = this.getSystemInformation();
        Object other$systemInformation = other.getSystemInformation();
        if (this$systemInformation == null ? other$systemInformation != null : !this$systemInformation.equals(other$systemInformation)) return false;
        return true;
    }

    protected boolean canEqual(Object other)
    {
        return other instanceof DB2LiveStatusResult;
    }

    @Override
    public int hashCode()
    {
        int PRIME = 59;
        int result = 1;
        Object $systemInformation = this.getSystemInformation();
        // A null map adds 43 instead of a hash, so a result with no map hashes to 1*59+43 = 102.
        result = result * PRIME + ($systemInformation == null ? 43 : $systemInformation.hashCode());
        return result;
    }
}
