/*
 * Carries one SQL query's text, display name, hash codes, group, account and server type. Its
 * identity is the pair of account id and queryHashCode. equals and hashCode read only those two
 * fields, so queries differing in id, text, display name, group or server type still compare equal
 * and hash alike.
 */
package com.appdynamics.dbmon.api.dtos;

import com.google.common.base.MoreObjects;

public class SQLQuery {
    private long id;
    private String queryText;
    private String queryHashCode;
    private String displayName;
    private String queryJavaHashCode;
    private String groupId;
    private long accountId;
    private DBServerType dbType;

    public SQLQuery() {
    }

    /**
     * Copies every field. The delegated constructor takes displayName before queryHashCode, the
     * reverse of field order, so keep this argument order when editing.
     */
    public SQLQuery(SQLQuery query) {
        this(query.id, query.queryText, query.displayName, query.queryHashCode, query.queryJavaHashCode, query.groupId);
        this.accountId = query.accountId;
        this.dbType = query.dbType;
    }

    /**
     * Leaves displayName, queryJavaHashCode and groupId null, accountId 0 and dbType null.
     */
    public SQLQuery(long id, String queryText, String queryHashCode) {
        this(id, queryText, null, queryHashCode, null, null);
    }

    public SQLQuery(long id, String queryText, String displayName, String queryHashCode, String queryJavaHashCode, String groupId) {
        this.id = id;
        this.queryText = queryText;
        this.displayName = displayName;
        this.queryHashCode = queryHashCode;
        this.queryJavaHashCode = queryJavaHashCode;
        this.groupId = groupId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    /**
     * Boxes the primitive field. setAccountId unboxes its argument, so passing null throws
     * NullPointerException.
     */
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
        return MoreObjects.toStringHelper(this)
                .add("queryText", queryText)
                .add("displayName", displayName)
                .add("queryHashCode", queryHashCode)
                .add("queryJavaHashCode", queryJavaHashCode)
                .add("groupId", groupId)
                .add("accountId",accountId)
                .add("dbType",dbType)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SQLQuery sqlQuery = (SQLQuery) o;

        if (accountId != sqlQuery.accountId) return false;
        // Two null queryHashCode values count as equal.
        if (queryHashCode != null ? !queryHashCode.equals(sqlQuery.queryHashCode) : sqlQuery.queryHashCode != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = queryHashCode != null ? queryHashCode.hashCode() : 0;
        // Folds the 64-bit account id into 32 bits by XOR of its halves. For example, accountId 5
        // contributes 5, giving 31*h+5, where h is queryHashCode's hash, or 0 when it is null.
        result = 31 * result + (int) (accountId ^ (accountId >>> 32));
        return result;
    }
}
