/*
 * Fetches groups of an account by their ids and maps each row into a UaGroupBookEntity, including
 * the id of the book the group currently uses. The SQL is built the same way as for memberships:
 * one named placeholder per id inside an IN list, and one JDBI handle per call.
 */
package com.appdynamics.ua.controller.db.groups;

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
 * Reads universal agent groups, with the book each group currently uses, from the ua_group table.
 */
@Singleton
public class UaGroupBookDao implements IUaGroupBookDao {

    static final String TABLE = "ua_group";
    /**
     * Ends open after "IN (" so that per-call placeholders and ")" complete it.
     */
    private static final String SELECT = "SELECT id, account_id, name, comments, current_book_id FROM " + TABLE
            + " WHERE account_id = :accountId AND id IN (";

    private final DBI dbi;

    @Inject
    public UaGroupBookDao(DBI dbi) {
        this.dbi = dbi;
    }

    @Override
    public List<UaGroupBookEntity> findByAccountIdAndIds(long accountId, Collection<Long> ids) {
        // Avoids sending an empty IN () list; null or empty ids give an empty result.
        if (ids == null || ids.isEmpty()) {
            return Collections.emptyList();
        }
        // Fixed indexes let placeholder i and bind i refer to the same id; for example, ids {3, 8}
        // give "id IN (:id0, :id1)".
        List<Long> idList = new ArrayList<>(ids);
        StringBuilder sql = new StringBuilder(SELECT);
        for (int i = 0; i < idList.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(":id").append(i);
        }
        sql.append(")");
        try (Handle handle = dbi.open()) {
            Query<Map<String, Object>> query = handle.createQuery(sql.toString()).bind("accountId", accountId);
            for (int i = 0; i < idList.size(); i++) {
                query.bind("id" + i, idList.get(i));
            }
            List<UaGroupBookEntity> groups = new ArrayList<>();
            // Ids with no row in this account are silently absent from the result, so it may be
            // shorter than the input.
            for (Map<String, Object> row : query.list()) {
                UaGroupBookEntity group = new UaGroupBookEntity();
                group.setId(((Number) row.get("id")).longValue());
                group.setAccountId(((Number) row.get("account_id")).longValue());
                group.setName((String) row.get("name"));
                group.setComments((String) row.get("comments"));
                // current_book_id may be NULL; it is stored as 0, so 0 marks a group without a
                // current book.
                Object currentBookId = row.get("current_book_id");
                group.setCurrentBookId(currentBookId == null ? 0L : ((Number) currentBookId).longValue());
                groups.add(group);
            }
            return groups;
        }
    }
}
