/*
 * Mutable bean with one field per ua_agent column the DAO maps; ids are primitives and read 0 when
 * unset, the strings null.
 */
package com.appdynamics.ua.controller.db.agents;

/**
 * A stored universal agent: name, version, the rule book it runs and its environment.
 */
public class UaAgentEntity {

    private long id;
    /**
     * Filled from the row's account_id; the DAO only returns rows of the account it was asked for.
     */
    private long accountId;
    private String name;
    private String agentVersion;
    private String bookName;
    private String environment;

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

    public String getAgentVersion() {
        return agentVersion;
    }

    public void setAgentVersion(String agentVersion) {
        this.agentVersion = agentVersion;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }
}
