package com.fenvetra.ee.controller.api.util;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.ProductType;

import java.util.Optional;

/**
 * Decides the product type (see ProductType) reported for a component type.
 */
public final class ProductTypeMapper
{
    private ProductTypeMapper()
    {
    }

    /**
     * @return the explicit product type when there is one; otherwise the product type implied by
     *         the agent type, or empty when there is neither
     */
    public static Optional<String> getProductType(AgentType agentType, String productType)
    {
        if (productType != null && !productType.trim().isEmpty())
        {
            return Optional.of(productType);
        }
        if (agentType == null)
        {
            return Optional.empty();
        }
        switch (agentType)
        {
            case NATIVE_WEB_SERVER:
                return Optional.of(ProductType.WEBSERVER);
            case DB_AGENT:
            case DB_COLLECTOR:
                return Optional.of(ProductType.DATABASE);
            case MACHINE_AGENT:
            case SIM_MACHINE_AGENT:
                return Optional.of(ProductType.HOST);
            case WMB_AGENT:
                return Optional.of(ProductType.MESSAGE_MIDDLEWARE);
            default:
                return Optional.of(ProductType.GENERIC);
        }
    }
}
