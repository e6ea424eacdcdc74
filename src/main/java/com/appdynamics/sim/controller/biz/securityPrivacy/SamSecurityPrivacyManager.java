/*
 * Lists the HTTP service availability targets of the current user's account. The account id comes
 * from the user account manager. One query on a short-lived DBI handle reads that account's rows
 * in id order, and each row is copied into a full target DTO that is wrapped for the interface.
 * Nothing is kept between calls, so each call reads the table again.
 */
package com.appdynamics.sim.controller.biz.securityPrivacy;

import com.appdynamics.sim.common.rest.sam.SamTargetHttpFullDto;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the HTTP targets of service availability monitoring of the current account from the
 * sam_target_http table.
 */
@Singleton
public class SamSecurityPrivacyManager implements ISamSecurityPrivacyManager {

    /**
     * Only the five columns copied into the DTO are read. Ordering by id keeps the returned list
     * in the same order from call to call.
     */
    private static final String FIND_TARGETS = "SELECT id, name, url, method, last_updated_timestamp FROM sam_target_http"
            + " WHERE account_id = :accountId ORDER BY id";

    private final DBI dbi;
    private final IUserAccountManager userAccountManager;

    @Inject
    public SamSecurityPrivacyManager(DBI dbi, IUserAccountManager userAccountManager) {
        this.dbi = dbi;
        this.userAccountManager = userAccountManager;
    }

    @Override
    public List<ISamTargetHttpWrapper> getSamTargets() {
        long accountId;
        try {
            // If no account can be resolved, the caller gets an unchecked IllegalStateException
            // rather than an empty list. A missing account therefore cannot be mistaken for an
            // account with no targets.
            accountId = userAccountManager.getCurrentAccountDTO().getId();
        } catch (UnauthorizedAccessException e) {
            throw new IllegalStateException("No current account to read the service availability targets of", e);
        }
        List<ISamTargetHttpWrapper> targets = new ArrayList<>();
        // Try-with-resources closes the handle even when a row fails to map.
        try (Handle handle = dbi.open()) {
            for (Map<String, Object> row : handle.createQuery(FIND_TARGETS).bind("accountId", accountId).list()) {
                SamTargetHttpFullDto target = new SamTargetHttpFullDto();
                // Ids and timestamps are cast to Number and narrowed with longValue, so any
                // numeric type the driver returns for these columns is accepted. A null in either
                // column would throw here.
                target.setId(((Number) row.get("id")).longValue());
                target.setName((String) row.get("name"));
                target.setUrl((String) row.get("url"));
                target.setMethod((String) row.get("method"));
                target.setLastUpdatedTimestamp(((Number) row.get("last_updated_timestamp")).longValue());
                targets.add(new SamTargetHttpWrapper(target));
            }
        }
        return targets;
    }
}
