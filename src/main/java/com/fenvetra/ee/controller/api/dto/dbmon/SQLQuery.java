/*
 * Describes one SQL query as a persistent object: its text, a display name, two hash strings,
 * group and account ids, and the database server type. The id itself lives in APersistentObject
 * and is set through its setId.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class SQLQuery extends APersistentObject {

	private static final long serialVersionUID = 1L;

    private String                      queryText;
    private String                      displayName;
    private String                      queryHashCode;
    private String                      queryJavaHashCode;
    private String                      groupId;
    /**
     * Boxed Long, so an account id that was never set is null rather than 0.
     */
    private Long                        accountId;
    private DBServerType                dbType;

    public SQLQuery() {
    }

    /**
     * Sets only the id, the text and the first hash; the display name, second hash, group, account
     * and server type stay null until their setters run.
     */
    public SQLQuery(long id, String queryText, String queryHashCode) {
        setId(id);
        setQueryText(queryText);
        setQueryHashCode(queryHashCode);
    }

    public String getQueryText() {
        return queryText;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getQueryHashCode() {
        return queryHashCode;
    }

    public void setQueryHashCode(String queryHashCode) {
        this.queryHashCode = queryHashCode;
    }
    
    public String getQueryJavaHashCode() {
        return queryJavaHashCode;
    }

    public void setQueryJavaHashCode(String queryJavaHashCode) {
        this.queryJavaHashCode = queryJavaHashCode;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public DBServerType getDbType() {
        return dbType;
    }

    public void setDbType(DBServerType dbType) {
        this.dbType = dbType;
    }

    @Override
    public String toString() {
        // The inherited id is not printed, so two queries with different ids can render alike;
        // string fields are wrapped in quotes, so a null text prints as 'null'.
        return "SQLQuery{" +
                "queryText='" + queryText + '\'' +
                ", displayName='" + displayName + '\'' +
                ", queryHashCode='" + queryHashCode + '\'' +
                ", queryJavaHashCode='" + queryJavaHashCode + '\'' +
                ", groupId='" + groupId + '\'' +
                ", accountId=" + accountId +
                ", dbType=" + dbType +
                '}';
    }
}
