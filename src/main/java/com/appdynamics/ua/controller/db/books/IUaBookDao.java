package com.appdynamics.ua.controller.db.books;

import com.google.common.base.Optional;
import java.util.Collection;
import java.util.List;

/**
 * Reads the stored rule books of the universal agent.
 */
public interface IUaBookDao {

    Optional<UaBookEntity> findByAccountIdAndId(long accountId, long id);

    List<UaBookEntity> findByAccountIdAndIds(long accountId, Collection<Long> ids);
}
