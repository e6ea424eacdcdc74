/*
 * Each report builds one instance from its filter array, and the constructor sorts the filters
 * into include and exclude lists once. isMatch then tests an entry against those lists, and each
 * test goes through matches. matches reads the entry field that the filter names through
 * fieldValue and compares it with a pattern that toPattern builds from the filter value on every
 * call.
 */
package com.fenvetra.ee.controller.beans.scheduledreport;

import com.fenvetra.ee.controller.api.dto.AuditFilter;
import com.fenvetra.ee.controller.api.dto.ControllerAuditEntry;
import com.fenvetra.ee.controller.api.dto.scheduledreports.AuditFilterType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Decides which audit entries a report keeps. A filter names a field of the entry (userName,
 * accountName, action, objectType, objectName, objectId, securityProviderType, applicationName,
 * apiKeyName, apiKeyId; case is ignored) and a value, where '*' stands for any text. An entry is
 * kept when it matches at least one include filter, if there are any, and no exclude filter.
 */
public class ScheduledReportFilterUtility {

    private final List<AuditFilter> includeFilters = new ArrayList<AuditFilter>();
    private final List<AuditFilter> excludeFilters = new ArrayList<AuditFilter>();

    /**
     * @param auditFilters the filters; null or empty keeps every entry
     */
    public ScheduledReportFilterUtility(AuditFilter[] auditFilters) {
        if (auditFilters == null) {
            return;
        }
        for (AuditFilter filter : auditFilters) {
            if (filter == null) {
                continue;
            }
            // Any filter type other than INCLUDE, null included, goes to the exclude list.
            if (filter.getFilterType() == AuditFilterType.INCLUDE) {
                includeFilters.add(filter);
            } else {
                excludeFilters.add(filter);
            }
        }
    }

    public boolean isMatch(ControllerAuditEntry entry) {
        // Exclude filters are checked first, so an entry that matches both an include and an
        // exclude filter is dropped.
        for (AuditFilter filter : excludeFilters) {
            if (matches(filter, entry)) {
                return false;
            }
        }
        // When there are no include filters, any entry that got past the excludes is kept.
        if (includeFilters.isEmpty()) {
            return true;
        }
        for (AuditFilter filter : includeFilters) {
            if (matches(filter, entry)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(AuditFilter filter, ControllerAuditEntry entry) {
        String name = filter.getName();
        if (name == null) {
            return false;
        }
        // The name is trimmed and lower-cased, so " UserName " finds the username case. An unknown
        // name yields null, and that filter then matches nothing.
        String fieldValue = fieldValue(name.trim().toLowerCase(Locale.ENGLISH), entry);
        if (fieldValue == null || filter.getValue() == null) {
            return false;
        }
        // The whole field must match, ignoring case: "adm*" matches "Admin" but not "sysadmin".
        return toPattern(filter.getValue().trim()).matcher(fieldValue).matches();
    }

    private static String fieldValue(String name, ControllerAuditEntry entry) {
        switch (name) {
            // Some names have a short alias, so "user" reads the same field as "username".
            case "username":
            case "user":
                return entry.getUserName();
            case "accountname":
            case "account":
                return entry.getAccountName();
            case "action":
                return entry.getAction();
            case "objecttype":
                return entry.getObjectType();
            case "objectname":
                return entry.getObjectName();
            case "objectid":
                return String.valueOf(entry.getObjectId());
            case "securityprovidertype":
                return entry.getSecurityProviderType();
            case "applicationname":
            case "application":
                return entry.getApplicationName();
            case "apikeyname":
                return entry.getApiKeyName();
            case "apikeyid":
                return entry.getApiKeyId();
            default:
                return null;
        }
    }

    private static Pattern toPattern(String value) {
        StringBuilder regex = new StringBuilder();
        // The limit of -1 keeps trailing empty parts, so a trailing '*' still adds ".*". For "a*b"
        // the parts are "a" and "b", which give \Qa\E.*\Qb\E. Quoting makes '.' and similar
        // characters match only themselves.
        for (String part : value.split("\\*", -1)) {
            if (regex.length() > 0 || value.startsWith("*")) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(part));
        }
        // A lone "*" matches any value, the empty string included.
        if (value.equals("*")) {
            return Pattern.compile(".*");
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }
}
