/*
 * Loads books of one account by id: the single-id lookup delegates to the multi-id lookup with a
 * one-element set and wraps the first row, if any, in a Guava Optional. The multi-id lookup builds
 * one named placeholder per id, opens and closes its own handle, and maps each row, handing the
 * JSON text columns to the entity's string-parsing setters.
 */
package com.appdynamics.ua.controller.db.books;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads universal agent rule books from the ua_book table. The config and rules columns hold
 * JSON.
 */
@Singleton
public class UaBookDao implements IUaBookDao {

    static final String TABLE = "ua_book";
    private static final String SELECT = "SELECT id, account_id, name, comments, version, config_entity, config, rules FROM "
            + TABLE + " WHERE account_id = :accountId";

    private final DBI dbi;

    @Inject
    public UaBookDao(DBI dbi) {
        this.dbi = dbi;
    }

    @Override
    public Optional<UaBookEntity> findByAccountIdAndId(long accountId, long id) {
        List<UaBookEntity> books = findByAccountIdAndIds(accountId, Collections.singleton(id));
        // Returns absent when no row matches; otherwise the first row the query returned.
        return books.isEmpty() ? Optional.<UaBookEntity>absent() : Optional.of(books.get(0));
    }

    @Override
    public List<UaBookEntity> findByAccountIdAndIds(long accountId, Collection<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return Collections.emptyList();
        }
        List<Long> idList = new ArrayList<>(ids);
        // SELECT already ends in the account filter, so the id list is joined with AND; e.g. ids 7
        // and 9 give AND id IN (:id0, :id1).
        StringBuilder sql = new StringBuilder(SELECT).append(" AND id IN (");
        for (int i = 0; i < idList.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(":id").append(i);
        }
        sql.append(")");
        try (Handle handle = dbi.open()) {
            Query<Map<String, Object>> query = handle.createQuery(sql.toString()).bind("accountId", accountId);
            for (int i = 0; i < idList.size(); i++) {
                query.bind("id" + i, idList.get(i));
            }
            List<UaBookEntity> books = new ArrayList<>();
            for (Map<String, Object> row : query.list()) {
                UaBookEntity book = new UaBookEntity();
                book.setId(((Number) row.get("id")).longValue());
                book.setAccountId(((Number) row.get("account_id")).longValue());
                book.setName((String) row.get("name"));
                book.setComments((String) row.get("comments"));
                // Read as an int through Number, so a wider column value is narrowed to int.
                book.setVersion(((Number) row.get("version")).intValue());
                book.setConfigEntity((String) row.get("config_entity"));
                // The raw JSON text is passed as is to setters that parse it into the entity.
                book.setConfigFromString((String) row.get("config"));
                book.setRulesFromString((String) row.get("rules"));
                books.add(book);
            }
            return books;
        }
    }
}
