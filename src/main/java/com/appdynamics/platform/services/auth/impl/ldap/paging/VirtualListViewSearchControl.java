package com.appdynamics.platform.services.auth.impl.ldap.paging;

import com.appdynamics.platform.services.auth.dto.Model;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.controls.ServerSideSortRequestControl;
import com.unboundid.ldap.sdk.controls.SortKey;
import com.unboundid.ldap.sdk.controls.VirtualListViewRequestControl;
import com.unboundid.ldap.sdk.controls.VirtualListViewResponseControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging with the virtual list view control, which needs server side sorting: the entries are
 * sorted on the first requested attribute (cn when none is requested) and read one window of
 * page size entries after the other until the content count reported by the server is reached.
 */
public class VirtualListViewSearchControl implements PagedSearchControl {

    private static final String DEFAULT_SORT_ATTRIBUTE = "cn";

    @Override
    public List<SearchResultEntry> search(Model.LdapConfiguration ldapConfiguration, LDAPConnection connection,
                                          SearchRequest request) throws LDAPException {
        int pageSize = ldapConfiguration.getPageSize() > 0 ? ldapConfiguration.getPageSize() : DEFAULT_PAGE_SIZE;
        String[] attributes = request.getAttributes();
        String sortAttribute = attributes.length > 0 && !attributes[0].isEmpty() ? attributes[0] : DEFAULT_SORT_ATTRIBUTE;

        SearchRequest pagedRequest = request.duplicate();
        pagedRequest.replaceControl(new ServerSideSortRequestControl(new SortKey(sortAttribute)));
        List<SearchResultEntry> entries = new ArrayList<>();
        // VLV offsets start at 1.
        int offset = 1;
        int contentCount = 0;
        ASN1OctetString contextId = null;
        while (true) {
            pagedRequest.replaceControl(new VirtualListViewRequestControl(offset, 0, pageSize - 1, contentCount, contextId));
            SearchResult result = connection.search(pagedRequest);
            entries.addAll(result.getSearchEntries());
            VirtualListViewResponseControl response = VirtualListViewResponseControl.get(result);
            if (response == null || result.getEntryCount() == 0) {
                break;
            }
            contentCount = response.getContentCount();
            contextId = response.getContextID();
            offset += pageSize;
            if (offset > contentCount) {
                break;
            }
        }
        return entries;
    }
}
