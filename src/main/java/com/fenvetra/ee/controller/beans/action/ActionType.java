/*
 * Declares two constants, RULE and EVENT, with no fields or behavior.
 */
package com.fenvetra.ee.controller.beans.action;

public enum ActionType{
    RULE,
    EVENT
}
