/*
 * Holds an identity's name, its IdentityType and the id of the entity it maps to, with the
 * persistence fields inherited from APersistentObject.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.IdentityType;

public class Identity extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    /**
     * A String, unlike the long ids used elsewhere in this package.
     */
    private String mappedEntityId;
    private String name;
    private IdentityType type;

    public String getMappedEntityId()
    {
        return mappedEntityId;
    }

    public void setMappedEntityId(String mappedEntityId)
    {
        this.mappedEntityId = mappedEntityId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public IdentityType getType()
    {
        return type;
    }

    public void setType(IdentityType type)
    {
        this.type = type;
    }
}
