/*
 * Runs LDAP searches with server-side sorting plus the virtual list view control, either fetching
 * one page at a requested position or walking every page until the server's reported content count
 * is covered. Each call sets both controls on the given SearchRequest, replacing any controls it
 * had, and reads the position, content count and context ID from the
 * VirtualListViewResponseControl in the reply. Search failures become LDAPAccessException with
 * VIRTUAL_LIST_VIEW_SEARCH_FAILURE.
 */
package com.fenvetra.ee.controller.beans.model.ldap;

import com.fenvetra.ee.controller.api.constants.LDAPExceptionType;
import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.dto.ldap.VirtualListViewSearchControlCursor;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.LDAPAccessException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.controls.ServerSideSortRequestControl;
import com.unboundid.ldap.sdk.controls.SortKey;
import com.unboundid.ldap.sdk.controls.VirtualListViewRequestControl;
import com.unboundid.ldap.sdk.controls.VirtualListViewResponseControl;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

public class VirtualListViewSearchControl implements PagedSearchControl {

    private static final Logger logger = Logger.getLogger(VirtualListViewSearchControl.class.getName());

    /**
     * Fetches up to resultsCount entries starting at the 1-based position offset, sorted by
     * sortField. Returns them with a cursor holding the offset, the next offset and the content
     * count; the next offset stays -1 when no further full page follows.
     */
    public LdapSearchResults search(LDAPConfiguration configuration, LDAPConnection connection, SearchRequest request, int offset, int resultsCount, String sortField) throws ServerException {

        // A page may not be larger than the configured page size.
        if (resultsCount > configuration.getPageSize()) {
            throw new InternalServerException("Page size cannot exceed threshold set in ldap configuration.");
        }

        List<SearchResultEntry> results = new LinkedList<SearchResultEntry>();
        
        // Without a sort field, entries sort by cn.
        if (sortField == null || sortField.length() == 0) {
            sortField = "cn";
        }
        ServerSideSortRequestControl sortRequest = new ServerSideSortRequestControl(new SortKey(sortField));


        // VLV positions start at 1, so a zero or negative offset means the first entry.
        if (offset <= 0) {
            offset = 1;
        }

        int contentCount = 0;

        int nextOffset = -1;

        ASN1OctetString contextID = null;

        try {
            // Zero entries before the target and resultsCount - 1 after it ask for a window of at
            // most resultsCount entries. A content count of 0 and no context ID tell the server no
            // earlier state exists.
            VirtualListViewRequestControl vlvRequest =
                    new VirtualListViewRequestControl(offset, 0, resultsCount - 1, contentCount, contextID);

            request.setControls(sortRequest, vlvRequest);


            SearchResult searchResult = connection.search(request);

            results.addAll(searchResult.getSearchEntries());

            for (Control c : searchResult.getResponseControls()) {
                if (c instanceof VirtualListViewResponseControl) {
                    VirtualListViewResponseControl vlvResponse = (VirtualListViewResponseControl) c;

                    contentCount = vlvResponse.getContentCount();
                    contextID = vlvResponse.getContextID();

                    // A target position below the requested offset means the server placed the
                    // target earlier than asked, so no next page is reported.
                    if (vlvResponse.getTargetPosition() < offset) {
                        // target position is before the requested offset, there is no next page
                        nextOffset = -1;
                        break;
                    }
                    else {
                        // A next offset is set only for a full page that still lies within the
                        // list. Example: offset 1, resultsCount 10, target 1, 10 entries and
                        // content count 25 give 1 + 10 = 11; a short page leaves -1.
                        if (results.size() >= resultsCount && vlvResponse.getTargetPosition() + results.size() <= contentCount) {
                           // we got the full payload, calculate new offset
                            nextOffset = vlvResponse.getTargetPosition() + results.size();
                        }
                    }
                    break;
                }
            }

        } catch (LDAPSearchException lse) {
            throw new LDAPAccessException(lse, LDAPExceptionType.VIRTUAL_LIST_VIEW_SEARCH_FAILURE);
        }

        String cookieValue = contextID != null ? contextID.stringValue() : null;

        VirtualListViewSearchControlCursor cursor = new VirtualListViewSearchControlCursor(offset, nextOffset, contentCount);

        VirtualListViewSearchControlResults controlResults = new VirtualListViewSearchControlResults(results, cursor);

        return controlResults;
    }

    /**
     * Collects every entry by requesting pages of the configured page size, sorted by cn, until
     * the offset passes the content count. For example, page size 100 and content count 250 issue
     * requests at offsets 1, 101 and 201, then stop at 301.
     */
    public List<SearchResultEntry> search(LDAPConfiguration configuration, LDAPConnection connection, SearchRequest request) throws ServerException {
        List<SearchResultEntry> results = new LinkedList<SearchResultEntry>();

        // sort by cn
        ServerSideSortRequestControl sortRequest = new ServerSideSortRequestControl(new SortKey("cn"));


        int offset = 1;
        int contentCount = 0;

        ASN1OctetString contextID = null;

        try {
            do {
                logger.fine(" pagination loop start ");
                // Each request passes back the content count and context ID from the previous
                // reply, so the server can keep its position in the same list.
                VirtualListViewRequestControl vlvRequest =
                        new VirtualListViewRequestControl(offset, 0, configuration.getPageSize() - 1, contentCount, contextID);


                request.setControls(sortRequest, vlvRequest);

                SearchResult searchResult = connection.search(request);

                results.addAll(searchResult.getSearchEntries());

                // Reset to -1 so that a reply without a VLV response control ends the loop, since
                // the offset is always above -1.
                contentCount = -1;
                for (Control c : searchResult.getResponseControls()) {
                    if (c instanceof VirtualListViewResponseControl) {
                        VirtualListViewResponseControl vlvResponse = (VirtualListViewResponseControl) c;
                        contentCount = vlvResponse.getContentCount();
                        logger.fine("content count is " + contentCount);
                        contextID = vlvResponse.getContextID();
                    }
                }

                offset += configuration.getPageSize();
                logger.fine(" pagination loop end, offset is  " + offset);
            }
            while (offset <= contentCount);
        } catch (LDAPSearchException lse) {
            throw new LDAPAccessException(lse, LDAPExceptionType.VIRTUAL_LIST_VIEW_SEARCH_FAILURE);
        }

        return results;
    }
}
