/*
 * Local business interface through which callers create, update, delete and read analytics saved
 * searches; the stateless manager bean implements it as its local view. Single and batch forms
 * exist for create and delete, and the batch create returns the array it was given after each
 * element has been processed.
 */
package com.fenvetra.ee.controller.beans.analytics.savedSearch;

import com.fenvetra.ee.controller.api.dto.AnalyticsSavedSearchSummary;
import com.fenvetra.ee.controller.api.dto.analytics.savedsearch.AnalyticsSavedSearch;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IAnalyticsSavedSearchManager {

    AnalyticsSavedSearch createAnalyticsSavedSearch(AnalyticsSavedSearch savedSearchdto)
            throws ObjectAlreadyExistsException, ServerException;

    AnalyticsSavedSearch[] createAnalyticsSavedSearches(AnalyticsSavedSearch[] savedSearchdto)
            throws ObjectAlreadyExistsException, ServerException;

    AnalyticsSavedSearch updateAnalyticsSavedSearch(AnalyticsSavedSearch savedSearchdto)
            throws ObjectAlreadyExistsException, ServerException;

    void deleteAnalyticsSavedSearch(long id)
            throws ObjectNotFoundException, ServerException;

    void deleteAnalyticsSavedSearches(long[] ids)
            throws ObjectNotFoundException, ServerException;

    AnalyticsSavedSearch getAnalyticsSavedSearchById(long id) throws ServerException;

    AnalyticsSavedSearch[] getAllAnalyticsSavedSearches() throws ServerException;

    String[] getAllAnalyticsSavedSearchNames() throws ServerException;

    AnalyticsSavedSearch getAnalyticsSavedSearchByName(String name) throws ServerException;

    AnalyticsSavedSearchSummary[] getAllAnalyticsSearchSummaries() throws ServerException;

    /**
     * Returns a name not yet used by any saved search, adding a numeric suffix to the given one
     * when needed. It may return null.
     */
    String getAvailableAnalyticsSavedSearchName(String name) throws ServerException;

    /**
     * Removes every saved search and every analytics dashboard belonging to the account.
     */
    void deleteAllForAccount(long accountId) throws ServerException;
}
