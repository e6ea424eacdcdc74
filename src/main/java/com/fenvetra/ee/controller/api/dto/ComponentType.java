/*
 * Persistent configuration object that records a component's AgentType and its language, platform
 * and product type as free strings. It holds state only.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.AgentType;

public class ComponentType extends AConfigObject
{
    private static final long serialVersionUID = 1L;

    /**
     * The one typed field; the other three are unchecked strings.
     */
    private AgentType agentType;
    private String language;
    private String platform;
    private String productType;

    public AgentType getAgentType()
    {
        return agentType;
    }

    public void setAgentType(AgentType agentType)
    {
        this.agentType = agentType;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public String getPlatform()
    {
        return platform;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public String getProductType()
    {
        return productType;
    }

    public void setProductType(String productType)
    {
        this.productType = productType;
    }
}
