/*
 * Kinds of SQL statement: query, insert, update, delete, callable or DDL.
 */
package com.fenvetra.ee.controller.api.constants;

public enum SQLStatementType
{
    QUERY,
    INSERT,
    UPDATE,
    DELETE,
    CALLABLE,
    DDL
}
