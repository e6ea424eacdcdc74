/*
 * Pairs an SQL string with a list of ByteBuffers and a collection of AEntity-typed entities. The
 * three-argument constructor sets all three at once; the no-argument constructor leaves all three
 * null.
 */
package com.fenvetra.ee.controller.beans.batchimport.datawrapper;

import com.fenvetra.ee.controller.entity.AEntity;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;

public class MySQLBatchWrapper<T extends AEntity>
{
    private String sql;
    private List<ByteBuffer> buffers =null;
    private Collection<T> entities = null;

    public Collection<T> getEntities() {
        return entities;
    }

    /**
     * Only the entities can be changed after construction; sql and buffers have no setter.
     */
    public void setEntities(List<T> entities) {
        this.entities = entities;
    }

    public MySQLBatchWrapper()
    {
    }

    public MySQLBatchWrapper(String sql, List<ByteBuffer> buffers, Collection<T> entities)
    {
        this.sql = sql;
        this.buffers = buffers;
        this.entities = entities;
    }

    public List<ByteBuffer> getByteBuffers() {
        return buffers;
    }

    public String getSql() {
        return sql;
    }

}
