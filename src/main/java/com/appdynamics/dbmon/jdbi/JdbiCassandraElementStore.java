/*
 * Shares create and getById between the keyspace and column family stores, which differ only in
 * the type value and the element class. Each row carries the type name, so both stores share one
 * table and getById sees only its own type. Rows are read into new objects from the given factory.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.dtos.CassandraElement;
import com.appdynamics.dbmon.api.dtos.CassandraElementType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.tweak.ResultSetMapper;
import org.skife.jdbi.v2.util.LongMapper;

/**
 * The Cassandra elements of one type (keyspaces or column families) of an account, in table
 * dbmon_cassandra_element, each under the element (or data center) of its parent id.
 */
public abstract class JdbiCassandraElementStore<T extends CassandraElement> extends AbstractJdbiStore {

    private final CassandraElementType type;
    private final ResultSetMapper<T> mapper;

    protected JdbiCassandraElementStore(DBI dbi, LongSupplier accountIdSupplier, CassandraElementType type, Supplier<T> factory) {
        super(dbi, accountIdSupplier);
        this.type = type;
        // The type is set from the store rather than read from the row; getById filters on that
        // type, so the two agree.
        this.mapper = (index, rs, ctx) -> {
            T element = factory.get();
            element.setId(rs.getLong("id"));
            element.setName(rs.getString("name"));
            element.setParentId(rs.getLong("parent_id"));
            element.setType(type);
            return element;
        };
    }

    /**
     * Inserts the elements in their order, each with this store's type; returns their ids in the
     * same order.
     */
    public List<Long> create(List<T> newEntities) {
        final long accountId = accountId();
        // Null entries are dropped first, so for [a, null, b] two ids are returned, for a and b.
        final List<T> elements = nonNull(newEntities);
        // All inserts run in one transaction; an exception rolls every insert back and no ids are
        // returned.
        return dbi.inTransaction((handle, status) -> {
            List<Long> ids = new ArrayList<>();
            for (T element : elements) {
                ids.add(handle.createStatement("INSERT INTO dbmon_cassandra_element (account_id, name, parent_id, type)"
                                + " VALUES (:account_id, :name, :parent_id, :type)")
                        .bind("account_id", accountId)
                        .bind("name", element.getName())
                        .bind("parent_id", element.getParentId())
                        .bind("type", type.name())
                        .executeAndReturnGeneratedKeys(LongMapper.FIRST)
                        .first());
            }
            return ids;
        });
    }

    public T getById(long id) {
        // An id of the other element type, or of another account, returns null.
        return queryFirst("SELECT id, name, parent_id FROM dbmon_cassandra_element WHERE id = :id AND account_id = :account_id"
                + " AND type = :type", mapper, q -> q.bind("id", id).bind("type", type.name()));
    }
}
