/*
 * Four fixed states for an account's purge status.
 */
package com.fenvetra.ee.controller.api.dto;

public enum EnumAccountPurgeStatus
{
    ACCOUNT_NOT_FOUND,
    ACTIVE,
    SOFT_DELETED,
    UNDER_PROCESS;
}
