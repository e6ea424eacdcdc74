/*
 * Mutable serializable holder for the settings of a directory user lookup: a base DN, a search
 * filter and the attribute names read for login, email, display name and group membership. Values
 * can be set one by one or gathered in the nested builder, whose createLDAPUserQuery copies each
 * gathered setting into a fresh query. The builder covers only the six string settings, so id and
 * version keep their default of 0 unless set directly afterwards.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class LDAPUserQuery implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The base DN is not combined with the filter here; each is passed on separately through its
     * own getter.
     */
    private String baseDN;
    private String displayNameAttribute;
    private String emailAttribute;
    /**
     * Held as given; nothing in this class checks its syntax or escapes its contents.
     */
    private String filter;
    private String groupsMembershipAttribute;
    private long id;
    private String loginAttribute;
    private int version;

    /**
     * Collects the query settings and builds the query; unset values stay null.
     */
    public static class QueryBuilder
    {
        private String baseDN;
        private String filter;
        private String loginAttribute;
        private String emailAttribute;
        private String displayNameAttribute;
        private String groupsMembershipAttribute;

        /**
         * Each setter stores its value and returns the same builder so calls can chain; calling
         * one twice keeps only the last value.
         */
        public QueryBuilder setBaseDN(String baseDN)
        {
            this.baseDN = baseDN;
            return this;
        }

        public QueryBuilder setFilter(String filter)
        {
            this.filter = filter;
            return this;
        }

        public QueryBuilder setLoginAttribute(String loginAttribute)
        {
            this.loginAttribute = loginAttribute;
            return this;
        }

        public QueryBuilder setEmailAttribute(String emailAttribute)
        {
            this.emailAttribute = emailAttribute;
            return this;
        }

        public QueryBuilder setDisplayNameAttribute(String displayNameAttribute)
        {
            this.displayNameAttribute = displayNameAttribute;
            return this;
        }

        public QueryBuilder setGroupsMembershipAttribute(String groupsMembershipAttribute)
        {
            this.groupsMembershipAttribute = groupsMembershipAttribute;
            return this;
        }

        /**
         * Each call builds a new query from the builder's current values, so one builder can yield
         * several independent queries, and later setter calls do not change queries already built.
         */
        public LDAPUserQuery createLDAPUserQuery()
        {
            LDAPUserQuery query = new LDAPUserQuery();
            query.setBaseDN(baseDN);
            query.setFilter(filter);
            query.setLoginAttribute(loginAttribute);
            query.setEmailAttribute(emailAttribute);
            query.setDisplayNameAttribute(displayNameAttribute);
            query.setGroupsMembershipAttribute(groupsMembershipAttribute);
            return query;
        }
    }

    public String getBaseDN()
    {
        return baseDN;
    }

    public void setBaseDN(String baseDN)
    {
        this.baseDN = baseDN;
    }

    public String getDisplayNameAttribute()
    {
        return displayNameAttribute;
    }

    public void setDisplayNameAttribute(String displayNameAttribute)
    {
        this.displayNameAttribute = displayNameAttribute;
    }

    public String getEmailAttribute()
    {
        return emailAttribute;
    }

    public void setEmailAttribute(String emailAttribute)
    {
        this.emailAttribute = emailAttribute;
    }

    public String getFilter()
    {
        return filter;
    }

    public void setFilter(String filter)
    {
        this.filter = filter;
    }

    public String getGroupsMembershipAttribute()
    {
        return groupsMembershipAttribute;
    }

    public void setGroupsMembershipAttribute(String groupsMembershipAttribute)
    {
        this.groupsMembershipAttribute = groupsMembershipAttribute;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getLoginAttribute()
    {
        return loginAttribute;
    }

    public void setLoginAttribute(String loginAttribute)
    {
        this.loginAttribute = loginAttribute;
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }
}
