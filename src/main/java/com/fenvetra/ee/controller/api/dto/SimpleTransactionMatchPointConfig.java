/*
 * Serializable type that declares no fields or methods of its own.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class SimpleTransactionMatchPointConfig implements Serializable
{
    private static final long serialVersionUID = 1L;
}
