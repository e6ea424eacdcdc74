/*
 * Abstract base holding what every explain-query request shares: the query text, its hash code, a
 * flag for whether the text came from a cache, and a username and password. Each accessor stores
 * or returns its field as given, with no checks. The flag defaults to false and the strings to
 * null. Subclasses add database-specific fields and build their own toString on top of this one.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.explainquery;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationParameters;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class ExplainQueryParameters implements ITransientOperationParameters {

    private static final long serialVersionUID = 1L;

    private String queryText;

    private String queryHashCode;

    private boolean isQueryTextFromCache = false;

    private String username;

    private String password;

    public String getQueryHashCode() {
        return queryHashCode;
    }

    public void setQueryHashCode(String queryHashCode) {
        this.queryHashCode = queryHashCode;
    }

    /**
     * The parameter name differs from the field, but the value is stored unchanged in queryText.
     */
    public void setQueryText(String queryToExplain) {
        this.queryText = queryToExplain;
    }

    public String getQueryText() {
        return queryText;
    }

    public void setQueryTextFromCache(boolean fromCache) {
        this.isQueryTextFromCache = fromCache;
    }

    public boolean isQueryTextFromCache() {
        return isQueryTextFromCache;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        // Lists only the query text, hash code and username. The password and the cache flag never
        // appear in this text, including in subclass output that appends it.
        return "ExplainQueryParameters{" +
                "queryText='" + queryText + '\'' +
                ", queryHashCode=" + queryHashCode +
                ", username=" + username +
                '}';
    }
}
