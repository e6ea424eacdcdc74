/*
 * Plain holder for one group row: its id, account, name, comments and the id of its current rule
 * book, as read by UaGroupBookDao.
 */
package com.appdynamics.ua.controller.db.groups;

/**
 * A stored group of universal agents and the rule book currently assigned to it.
 */
public class UaGroupBookEntity {

    private long id;
    private long accountId;
    private String name;
    private String comments;
    /**
     * A primitive long cannot hold null, so 0 stands for "no current book", the value
     * UaGroupBookDao sets when the column is NULL.
     */
    private long currentBookId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public long getCurrentBookId() {
        return currentBookId;
    }

    public void setCurrentBookId(long currentBookId) {
        this.currentBookId = currentBookId;
    }
}
