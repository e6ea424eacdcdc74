/*
 * Exposes saved analytics searches as JSON REST endpoints, most of which pass straight through to
 * the saved-search manager from the UI service locator. Cloning and save-as-new are built here:
 * each asks the manager for an available name and builds a new AnalyticsSavedSearch from the
 * source and that name. Each then persists it through createAnalyticsSavedSearch. Cloning also
 * gives the copy a search name that no existing summary uses, by applying the copy-suffix rule
 * repeatedly until the candidate is free.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.AnalyticsSavedSearchSummary;
import com.fenvetra.ee.controller.api.dto.analytics.savedsearch.AnalyticsSavedSearch;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Every endpoint below sits under analyticsSavedSearches and exchanges JSON; ids go in the path
 * for single deletes, clones and lookups, and in the body for batch deletes.
 */
@Path("analyticsSavedSearches")
@Produces({MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_JSON})
@UiCodeGen
public class AnalyticsSavedSearchUiService extends AUiService {

    private static Logger logger = Logger.getLogger(AnalyticsSavedSearchUiService.class.getName());

    @GET
    @Path("getAllAnalyticsSavedSearches")
    public AnalyticsSavedSearch[]  getAllSavedSearches() throws ServerException {
        return getUIServiceLocator().getAnalyticsSavedSearchManager().getAllAnalyticsSavedSearches();
    }

    @POST
    @Path("createAnalyticsSavedSearch")
    public AnalyticsSavedSearch createAnalyticsSavedSearch(AnalyticsSavedSearch savedSearch)
            throws ServerException {
        return getUIServiceLocator().getAnalyticsSavedSearchManager().createAnalyticsSavedSearch(savedSearch);
    }

    @POST
    @Path("createAnalyticsSavedSearches")
    public AnalyticsSavedSearch[] createAnalyticsSavedSearches(AnalyticsSavedSearch[] savedSearches)
            throws ServerException {
        return getUIServiceLocator().getAnalyticsSavedSearchManager().createAnalyticsSavedSearches(savedSearches);
    }

    @POST
    @Path("updateAnalyticsSavedSearch")
    public AnalyticsSavedSearch updateAnalyticsSavedSearch(AnalyticsSavedSearch savedSearch)
            throws ServerException {
        return getUIServiceLocator().getAnalyticsSavedSearchManager().updateAnalyticsSavedSearch(savedSearch);
    }

    @POST
    @Path("deleteAnalyticsSavedSearch/{savedSearchId}")
    public void deleteSavedSearch(@PathParam("savedSearchId") long savedSearchId)
            throws ServerException {
        getUIServiceLocator().getAnalyticsSavedSearchManager().deleteAnalyticsSavedSearch(savedSearchId);
    }

    @POST
    @Path("deleteAnalyticsSavedSearches")
    public void deleteSavedSearches(long[] savedSearchIds)
            throws ServerException {
        getUIServiceLocator().getAnalyticsSavedSearchManager().deleteAnalyticsSavedSearches(savedSearchIds);
    }

    @POST
    @Path("cloneAnalyticsSavedSearch/{savedSearchId}")
    public AnalyticsSavedSearch cloneSavedSearch(@PathParam("savedSearchId") long savedSearchId) throws ServerException {
        //get saved search and clone it
        AnalyticsSavedSearch savedSearch = getAnalyticsSavedSearchById(savedSearchId);
        // The copy is built from the source plus a name the manager reports as available for the
        // source's getName value; the search name is handled separately below.
        AnalyticsSavedSearch clonedSearch = new AnalyticsSavedSearch(savedSearch,
                getUIServiceLocator().getAnalyticsSavedSearchManager().getAvailableAnalyticsSavedSearchName(savedSearch.getName()));

        //create a copy of the search with the returned cloned search
        String oldName = savedSearch.getSearchName();
        // getCopyName derives the display name, e.g. "Errors" becomes "Errors (Copy)", or "Errors
        // (Copy 2)" if that is already taken.
        clonedSearch.setSearchName(getCopyName(oldName));

        // Persisting goes through the same manager call as the create endpoint, so the caller gets
        // whatever the manager returns after creation.
        return createAnalyticsSavedSearch(clonedSearch);

    }

    @POST
    @Path("saveAsNewAnalyticsSavedSearch")
    public AnalyticsSavedSearch saveAsNewAnalyticsSavedSearch(AnalyticsSavedSearch savedSearch) throws ServerException {
        // Only getName is made unique here; no copy suffix is applied to the search name, unlike
        // cloning.
        String newName = getUIServiceLocator().getAnalyticsSavedSearchManager().getAvailableAnalyticsSavedSearchName(savedSearch.getName());
        AnalyticsSavedSearch savedAsNewSearch = new AnalyticsSavedSearch(savedSearch, newName);
        return createAnalyticsSavedSearch(savedAsNewSearch);
    }

    @GET
    @Path("getAnalyticsSavedSearchById/{savedSearchId}")
    public AnalyticsSavedSearch getAnalyticsSavedSearchById(@PathParam("savedSearchId") long savedSearchId) throws ServerException {
        return getUIServiceLocator().getAnalyticsSavedSearchManager().getAnalyticsSavedSearchById(savedSearchId);
    }

    // POST is used so the name travels in the request body rather than the path.
    @POST
    @Path("getAnalyticsSavedSearchByName")
    public AnalyticsSavedSearch getAnalyticsSavedSearchByName(String savedSearchName) throws ServerException {
        return getUIServiceLocator().getAnalyticsSavedSearchManager().getAnalyticsSavedSearchByName(savedSearchName);
    }

    @GET
    @Path("getAllAnalyticsSavedSearchNames")
    public String[] getAllAnalyticsSavedSearchNames() throws ServerException {
        return getUIServiceLocator().getAnalyticsSavedSearchManager().getAllAnalyticsSavedSearchNames();
    }

    @GET
    @Path("getAllAnalyticsSavedSearchSummaries")
    public AnalyticsSavedSearchSummary[] getAllAnalyticsSearchSummaries() throws ServerException {
        return getUIServiceLocator().getAnalyticsSavedSearchManager().getAllAnalyticsSearchSummaries();
    }

    // Gathers every summary name, then steps the copy suffix forward until the candidate is
    // absent. For example, with "A (Copy)" and "A (Copy 2)" taken, "A" goes to "A (Copy)", then "A
    // (Copy 2)", and returns "A (Copy 3)". Each contains check is a linear scan of the list.
    private String getCopyName(String currentName) throws ServerException {
        AnalyticsSavedSearchSummary[] allSavedSearches = getAllAnalyticsSearchSummaries();
        List<String> allSavedSearchNames = new ArrayList<String>();
        for (AnalyticsSavedSearchSummary summary : allSavedSearches) {
            allSavedSearchNames.add(summary.getName());
        }
        String newName = getNextCopyName(currentName);
        while (allSavedSearchNames.contains(newName)) {
            newName = getNextCopyName(newName);
        }
        return newName;
    }

    // Produces the next name in the sequence name, name (Copy), name (Copy 2), name (Copy 3); a
    // name with no copy marker just gets " (Copy)" appended.
    private String getNextCopyName (String currentName) {
        String newName = currentName.concat(" (Copy)");
        // REGEX Explained - For "(Copy 1)":
        // group(1) - Catches the opening "(" parenthesis
        // group(2) - Catches "Copy "
        // group(3) - Catches the number between group(2) and the closing ")" parenthesis.
        // group(4) - Catches the closing ")" parenthesis.
        Pattern copyPattern = Pattern.compile("(\\()(Copy\\s)(\\d+)(\\))");
        Matcher copyMatcher = copyPattern.matcher(currentName);

        // A trailing " (Copy)" marks the first copy, so it becomes "(Copy 2)"; String.replace
        // swaps every "(Copy)" in the name, not only the trailing one.
        if (currentName.endsWith(" (Copy)")) {
            newName = currentName.replace("(Copy)", "(Copy 2)");

        } else if (copyMatcher.find()) {
            // find locates the first "(Copy n)" anywhere in the name, and every occurrence of that
            // text is replaced with n plus one, e.g. "Q (Copy 9)" becomes "Q (Copy 10)".
            String copyPart = copyMatcher.group(1) + copyMatcher.group(2) + copyMatcher.group(3) + copyMatcher.group(4);
            String version = copyMatcher.group(3);
            // A number beyond int range makes parseInt throw NumberFormatException.
            Integer newVersion = Integer.parseInt(version) + 1;
            String newCopyPart = copyMatcher.group(1) + copyMatcher.group(2) + newVersion.toString() + copyMatcher.group(4);
            newName = currentName.replace(copyPart, newCopyPart);
        }
        return newName;
    }
}
