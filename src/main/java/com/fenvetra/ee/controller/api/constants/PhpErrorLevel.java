/*
 * PHP error levels: notice, warning and error.
 */
package com.fenvetra.ee.controller.api.constants;

public enum PhpErrorLevel
{
    NOTICE,
    WARNING,
    ERROR
}
