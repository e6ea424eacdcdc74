package com.fenvetra.ee.util.collections.bounded;

/**
 * Chooses what a bounded collection does when an add would pass its limit: log, stay silent,
 * throw, or call a custom action.
 */
public enum BoundsPolicy
{

    WARN_IF_BOUND_EXCEEDED, // default behaviour, items exceeding the bound will not be added and a debug warning logged

    SILENT_FAIL_BOUND_EXCEEDED, // do not add the item but do not log a message about the failed to add

    EXCEPTION_IF_BOUND_EXCEEDED, // throw an exception for any item being added that is beyond the bounds

    CALL_ACTION_IF_BOUND_EXCEEDED; //do not add items beyond the boundary. Instead the action specified in the action
                                   //given when constructing the boundedcollection is called

}
