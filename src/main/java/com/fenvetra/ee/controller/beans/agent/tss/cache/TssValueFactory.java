/*
 * Holds a growing list of long ids and changes its form as the list grows. addIdToValue turns null
 * into a one-id value, and that becomes a two-id value on the next add. The third id moves
 * everything into a byte array of protobuf varints, which keeps growing in place after that. The
 * one- and two-id forms are immutable and return a new object from add, while the array form
 * changes itself and returns this, so callers must always keep the returned value. Ids are not
 * de-duplicated, and collectIds yields them in insertion order.
 */
package com.fenvetra.ee.controller.beans.agent.tss.cache;

import com.google.common.annotations.VisibleForTesting;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TssValueFactory
{
    private TssValueFactory()
    {
    }

    /**
     * A tss value with a single id in it
     */
    private static class Value1 implements TssValue, Serializable
    {
        private final long id;

        private Value1(long id)
        {
            this.id = id;
        }

        @Override
        public void collectIds(Collection<Long> c)
        {
            c.add(this.id);
        }

        @Override
        public TssValue add(long id)
        {
            // Leaves this object unchanged and hands back a new Value2, so a caller that drops the
            // result loses the id.
            return new Value2(this.id, id);
        }

        @Override
        public int size()
        {
            return 1;
        }
    }

    /**
     * A value with two id's in it.
     */
    private static class Value2 implements TssValue, Serializable
    {
        private final long id1;
        private final long id2;

        private Value2(long id1, long id2)
        {
            this.id1 = id1;
            this.id2 = id2;
        }

        @Override
        public void collectIds(Collection<Long> c)
        {
            c.add(this.id1);
            c.add(this.id2);
        }

        @Override
        public TssValue add(long id)
        {
            // The third id moves to the array form, which encodes all three ids in one pass.
            return new IdArrayTssValue(this.id1, this.id2, id);
        }

        @Override
        public int size()
        {
            return 2;
        }
    }

    /**
     * A regular container of tss values, uses a byte array to store the uids saved
     * to save memory.
     */
    private static class IdArrayTssValue implements TssValue, Serializable
    {

        private static final Logger logger = Logger.getLogger(IdArrayTssValue.class.getName());
        /**
         * Holds the ids as varints written back to back; it is null until the first add and is
         * replaced by a new array on each add rather than written into.
         */
        private byte[] data;
        /**
         * Needed because the byte length does not give the number of ids, since each varint can
         * take one to ten bytes.
         */
        private int count = 0;

        IdArrayTssValue(long... ids)
        {
            internalAdd(ids);
        }

        @Override
        public TssValue add(long id)
        {
            return internalAdd(id);
        }

        @Override
        public int size()
        {
            return count;
        }

        @Override
        public void collectIds(Collection<Long> c)
        {
            if (count < 1)
            {
                return;
            }

            byte[] localData;
            int localCount;

            // Reads data and count together under the lock so they match; internalAdd swaps in a
            // new array instead of changing the old one, so the snapshot can be decoded outside
            // the lock.
            synchronized (this)
            {
                localData = data;
                localCount = count;
            }

            CodedInputStream stream = CodedInputStream.newInstance(localData, 0, localData.length);

            for (int i = 0; i < localCount; i++)
            {
                try
                {
                    c.add(stream.readUInt64());
                }
                catch (IOException e)
                {
                    logger.log(Level.SEVERE, "ID000049", e);
                }
            }
        }

        TssValue internalAdd(long... ids)
        {

            // Adds up the varint sizes; for example, ids 5 and 300 need 1 + 2 = 3 bytes, and a
            // negative id takes 10 bytes.
            int extraSize = computeSize(ids);

            // This is zero only for an empty ids array, because every varint takes at least one
            // byte.
            if (extraSize < 1)
            {
                return this;
            }

            int newSize = extraSize;

            synchronized (this)
            {
                if (data != null)
                {
                    newSize += data.length;
                }

                byte newData[] = new byte[newSize];

                int beginForNewIds = 0;

                if (data != null)
                {
                    // The old bytes are copied first and the new ids are written after them, so
                    // decoding gives the ids back in the order they were added.
                    System.arraycopy(data, 0, newData, 0, data.length);

                    beginForNewIds = data.length;
                }

                // The stream is limited to exactly the extraSize bytes reserved at the end of the
                // new array.
                CodedOutputStream stream = CodedOutputStream.newInstance(newData, beginForNewIds, extraSize);

                for (long id : ids)
                {
                    try
                    {
                        stream.writeUInt64NoTag(id);
                    }
                    catch (IOException e)
                    {
                        logger.log(Level.SEVERE, "ID000049", e);
                    }
                }

                count += ids.length;

                data = newData;
            }

            return this;
        }

        @VisibleForTesting
        long appxMemoryUsageInBytes()
        {
            // For three one-byte ids this gives 20 + 16 + 3 = 39; with no data it gives 20.
            return 20 + (data == null ? 0 : 16 + data.length);
        }

        private static int computeSize(long... values)
        {
            int ret = 0;

            for (long v : values)
            {
                ret += CodedOutputStream.computeUInt64SizeNoTag(v);
            }

            return ret;
        }
    }

    /**
     * Null means no ids yet; otherwise the call goes to the value's own add, whose result may be a
     * different object.
     */
    static TssValue addIdToValue(TssValue value, long id)
    {
        if (value == null)
        {
            return new Value1(id);
        }
        else
        {
            return value.add(id);
        }
    }

}
