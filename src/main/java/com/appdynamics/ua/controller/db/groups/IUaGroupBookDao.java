package com.appdynamics.ua.controller.db.groups;

import java.util.Collection;
import java.util.List;

/**
 * Reads the stored groups of universal agents.
 */
public interface IUaGroupBookDao {

    List<UaGroupBookEntity> findByAccountIdAndIds(long accountId, Collection<Long> ids);
}
