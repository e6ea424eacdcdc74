package com.fenvetra.ee.snapshot;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.ADThrowable;
import com.fenvetra.ee.snapshot.pb.DotNetSnapshot;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Reads the stack traces of an application diagnostic data item uploaded by a .NET agent: the
 * protocol-buffer form (DotNetSnapshot.Throwables) of the throwables, not a Java serialization.
 */
public class ProtobufADThrowablesConverter
{
    /**
     * @return the throwables the bytes hold, in their order
     */
    public ADThrowable[] getADThrowables(ByteString bytes) throws InvalidProtocolBufferException
    {
        DotNetSnapshot.Throwables throwables = DotNetSnapshot.Throwables.parseFrom(bytes);
        ADThrowable[] result = new ADThrowable[throwables.getThrowableCount()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = toADThrowable(throwables.getThrowable(i));
        }
        return result;
    }

    private ADThrowable toADThrowable(DotNetSnapshot.Throwable pb)
    {
        ADThrowable throwable = new ADThrowable();
        if (pb.hasClassName())
        {
            throwable.setClassName(pb.getClassName());
        }
        if (pb.hasMessage())
        {
            throwable.setMessage(pb.getMessage());
        }
        throwable.setStackTraceElements(pb.getStackTraceElementList().toArray(new String[0]));
        if (pb.hasCause())
        {
            throwable.setCause(toADThrowable(pb.getCause()));
        }
        return throwable;
    }
}
