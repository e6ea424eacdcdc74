/*
 * Carries the live-status answer as a map of string keys to Double values plus one boolean flag,
 * isSqlAzure. Equality and hashing combine both, so results with equal maps but different flags
 * are distinct.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.livestatus;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationResult;

import java.util.HashMap;

/**
 * Transfer object to hold the Result of MSSql get Live Status operation required by DB Monitor
 * 
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class MSSqlLiveStatusResult implements ITransientOperationResult
{
    private static final long serialVersionUID = 1L;

    private HashMap<String, Double> systemInformation;
    
    /**
     * Stays false until setSqlAzure is called.
     */
    private boolean isSqlAzure;
    
    public HashMap<String, Double> getSystemInformation()
    {
        return systemInformation;
    }

    public void setSystemInformation(HashMap<String, Double> systemInformation)
    {
        this.systemInformation = systemInformation;
    }

    public boolean isSqlAzure() {
        return isSqlAzure;
    }

    public void setSqlAzure(boolean sqlAzure) {
        isSqlAzure = sqlAzure;
    }

    @Override
    public String toString() {
        return "MSSqlLiveStatusResult{" +
                "systemInformation=" + systemInformation +
                ", isSqlAzure=" + isSqlAzure +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MSSqlLiveStatusResult)) return false;
        MSSqlLiveStatusResult other = (MSSqlLiveStatusResult) o;
        if (!other.canEqual((Object) this)) return false;
        Object this$systemInformation = this.getSystemInformation();
        Object other$systemInformation = other.getSystemInformation();
        // Returns false when the maps differ (null matching only null) or when the flags differ,
        // and true otherwise.
        return (this$systemInformation == null ? other$systemInformation != null : !this$systemInformation.equals(other$systemInformation)) || this.isSqlAzure() != other.isSqlAzure() ? false : true;
    }

    /**
     * Overridable peer test that equals calls as other.canEqual(this); a subclass that narrows it
     * stops comparing equal to plain instances.
     */
    protected boolean canEqual(Object other) {
        return other instanceof MSSqlLiveStatusResult;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $systemInformation = this.getSystemInformation();
        result = result * 59 + ($systemInformation == null ? 43 : $systemInformation.hashCode());
        // The flag adds 79 when true and 97 when false, so with a null map the result is 102*59+79
        // = 6097 or 102*59+97 = 6115.
        result = result * 59 + (this.isSqlAzure() ? 79 : 97);
        return result;
    }
}
