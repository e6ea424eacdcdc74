/*
 * Mutable holder for the database user, password and URL that bridge steps connect with, plus a
 * global account name.
 */
package com.appdynamics.controller.mds.base.upgrade;

public class BridgeUpgradeConfiguration {
    private String globalAccountName;
    private String dbUser;
    private String dbPassword;
    private String dbUrl;

    public String getGlobalAccountName() {
        return globalAccountName;
    }

    public String getDbUser() {
        return dbUser;
    }

    public void setDbUser(String dbUser) {
        this.dbUser = dbUser;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    /**
     * MappingConsistencyChecker inserts /controller before any query string of this URL, so the
     * URL must not already name a schema.
     */
    public String getDbUrl() {
        return dbUrl;
    }

    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
    }
}
