package com.fenvetra.ee.controller.api.dto;

public class LDAPUser extends User
{
    private static final long serialVersionUID = 1L;

    private LDAPGroup[] groups;

    /**
     * The distinguished names of this user's groups, in group order. No groups give an empty
     * array.
     */
    public String[] generateGroupDNs()
    {
        LDAPGroup[] groups = getGroups();
        if (groups == null)
        {
            return new String[0];
        }
        String[] dns = new String[groups.length];
        for (int i = 0; i < groups.length; i++)
        {
            dns[i] = groups[i].getProviderUniqueName();
        }
        return dns;
    }

    public LDAPGroup[] getGroups()
    {
        return groups;
    }

    public void setGroups(LDAPGroup[] groups)
    {
        this.groups = groups;
    }
}
