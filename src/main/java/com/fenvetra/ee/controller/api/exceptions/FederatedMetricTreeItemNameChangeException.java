package com.fenvetra.ee.controller.api.exceptions;

/**
 * Thrown (unchecked) when a federated metric tree item cannot be renamed.
 */
public class FederatedMetricTreeItemNameChangeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public FederatedMetricTreeItemNameChangeException(String message)
    {
        super(message);
    }

    public FederatedMetricTreeItemNameChangeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
