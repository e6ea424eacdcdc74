/*
 * Carries one row of allocation data tied to an id and a snapshot string, holding a count and a
 * total size. @GenProto names TransactionMonitor.proto for this class, each @FieldPosition gives a
 * field a position, and serialVersionUID is kept out by @IgnoreProtoGen.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

@GenProto(protoFile = "TransactionMonitor.proto")
@AS3CodeGen(exclude=true) @UiCodeGen
@TSCodeGen(exclude = true)
public class ProcAllocationElemBTData implements SingularitySerializable
{
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;
    /**
     * Positions here run 2 through 5 in declaration order, and no field in this class uses
     * position 1.
     */
    @FieldPosition(2)
    private long btID;
    @FieldPosition(3)
    private String btSnapGUID;
    @FieldPosition(4)
    private int count;
    /**
     * totalSize is a long while count is an int, so a total above the int range still fits.
     */
    @FieldPosition(5)
    private long totalSize;

    public ProcAllocationElemBTData()
    {
    }

    public long getBtID()
    {
        return btID;
    }

    public void setBtID(long btID)
    {
        this.btID = btID;
    }

    public String getBtSnapGUID()
    {
        return btSnapGUID;
    }

    public void setBtSnapGUID(String btSnapGUID)
    {
        this.btSnapGUID = btSnapGUID;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public long getTotalSize()
    {
        return totalSize;
    }

    public void setTotalSize(long totalSize)
    {
        this.totalSize = totalSize;
    }
}
