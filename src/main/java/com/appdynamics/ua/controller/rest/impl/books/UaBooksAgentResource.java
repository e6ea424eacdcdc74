/*
 * Serves two book operations for the calling account. registerBook upserts a ua_book row by name.
 * It resolves the newest id for that name, then inserts the book at version 1 or updates that row
 * with its version raised by one, and finally reloads the row through the book DAO. UaBookEntity
 * is used only to serialize config and rules to JSON. getCurrentBooks finds the agents with the
 * given name, resolves the book named in each registration, and collects those books as DTOs.
 * findId is the shared name-to-id lookup, and each database step opens its own handle.
 */
package com.appdynamics.ua.controller.rest.impl.books;

import com.appdynamics.ua.controller.db.agents.IUaAgentDao;
import com.appdynamics.ua.controller.db.agents.UaAgentEntity;
import com.appdynamics.ua.controller.db.books.IUaBookDao;
import com.appdynamics.ua.controller.db.books.UaBookEntity;
import com.appdynamics.ua.controller.rest.books.UaBookDto;
import com.appdynamics.ua.controller.rest.books.UaBooksAgentService;
import com.appdynamics.ua.controller.rest.books.UaBooksDtoFactory;
import com.appdynamics.ua.controller.rest.impl.UaAgentSupport;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.UriInfo;

/**
 * The rule books of the calling account's universal agents: a book is registered under its name
 * (a known name gets the new content and the next version), and an agent's current books are the
 * book named by the agent's registration.
 */
@Singleton
public class UaBooksAgentResource implements UaBooksAgentService {

    /**
     * ORDER BY id DESC makes first() return the highest id when several rows share a name, so both
     * operations act on the newest row; for example, ids 4 and 11 for one name resolve to 11.
     */
    private static final String FIND_ID_BY_NAME = "SELECT id FROM ua_book WHERE account_id = :accountId AND name = :name"
            + " ORDER BY id DESC";
    /**
     * A new book always starts at version 1.
     */
    private static final String INSERT_BOOK = "INSERT INTO ua_book (account_id, name, comments, version, config_entity, config,"
            + " rules) VALUES (:accountId, :name, :comments, 1, :configEntity, :config, :rules)";
    /**
     * The version is raised inside the database, so a name registered three times ends at version
     * 3.
     */
    private static final String UPDATE_BOOK = "UPDATE ua_book SET comments = :comments, version = version + 1,"
            + " config_entity = :configEntity, config = :config, rules = :rules WHERE account_id = :accountId AND id = :id";

    private final DBI dbi;
    private final IUaBookDao bookDao;
    private final IUaAgentDao agentDao;
    private final UaAgentSupport support;

    @Inject
    public UaBooksAgentResource(DBI dbi, IUaBookDao bookDao, IUaAgentDao agentDao, UaAgentSupport support) {
        this.dbi = dbi;
        this.bookDao = bookDao;
        this.agentDao = agentDao;
        this.support = support;
    }

    @Override
    public UaBookDto registerBook(String name, UaBookDto bookDto) {
        // A missing body is rejected with 400 before the account is resolved, so this check comes
        // ahead of any authorization failure.
        if (bookDto == null) {
            throw new WebApplicationException(400);
        }
        long accountId = support.currentAccountId();
        // The entity is never stored as such; it only turns the DTO's config and rules into JSON
        // text, null when they are absent.
        UaBookEntity book = new UaBookEntity();
        book.setConfig(bookDto.getConfig());
        book.setRules(bookDto.getRules());
        // Resolved on a separate handle before the write opens its own.
        Long id = findId(accountId, name);
        try (Handle handle = dbi.open()) {
            if (id == null) {
                handle.createStatement(INSERT_BOOK).bind("accountId", accountId).bind("name", name)
                        .bind("comments", bookDto.getComments()).bind("configEntity", bookDto.getconfigEntity())
                        .bind("config", book.getConfigAsString()).bind("rules", book.getRulesAsString()).execute();
            } else {
                handle.createStatement(UPDATE_BOOK).bind("accountId", accountId).bind("id", id)
                        .bind("comments", bookDto.getComments()).bind("configEntity", bookDto.getconfigEntity())
                        .bind("config", book.getConfigAsString()).bind("rules", book.getRulesAsString()).execute();
            }
        }
        // The id is looked up again because the insert does not return the generated key; get()
        // relies on the row just written being found.
        return UaBooksDtoFactory.fromEntityToDto(bookDao.findByAccountIdAndId(accountId, findId(accountId, name)).get(),
                null);
    }

    @Override
    public List<UaBookDto> getCurrentBooks(String agentName, UriInfo uriInfo) {
        long accountId = support.currentAccountId();
        List<UaBookDto> books = new ArrayList<>();
        for (UaAgentEntity agent : agentDao.findByAccountIdAndAgentNames(accountId, Collections.singleton(agentName))) {
            // An agent with no book name contributes nothing, and a book name with no matching
            // ua_book row is skipped as well.
            Long id = agent.getBookName() == null ? null : findId(accountId, agent.getBookName());
            if (id != null) {
                // Results are not deduplicated, so two agents that share a name and name the same
                // book add that book twice.
                for (UaBookEntity book : bookDao.findByAccountIdAndIds(accountId, Collections.singleton(id))) {
                    books.add(UaBooksDtoFactory.fromEntityToDto(book, null));
                }
            }
        }
        return books;
    }

    private Long findId(long accountId, String name) {
        try (Handle handle = dbi.open()) {
            Map<String, Object> row = handle.createQuery(FIND_ID_BY_NAME).bind("accountId", accountId).bind("name", name)
                    .first();
            // No matching row gives null, which registerBook treats as a new book and
            // getCurrentBooks as nothing to add.
            return row == null ? null : ((Number) row.get("id")).longValue();
        }
    }
}
