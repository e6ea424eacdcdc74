package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@AS3CodeGen(exclude = true)
@UiCodeGen

@TSCodeGen(exclude = true)
public class AuditHelper {

    /**
     * Compares fields of the oldConfigs and newConfigs Map objects and generates PropertyChangeEvent based
     * on the differences
     *
     * @param source the source of the generated events
     * @param oldConfigs old configuration object
     * @param newConfigs new configuration object
     * @param parameters array of comparable parameters
     * @return a collection of PropertyChangeEvent objects
     */
    private static Collection<PropertyChangeEvent> generatePropertyChangeEvents(Object source, Map<String, Object> oldConfigs, Map<String, Object> newConfigs, String[] parameters) {

        // Always returns a new list, never null.
        Collection<PropertyChangeEvent> changes = new ArrayList<PropertyChangeEvent>();

        // No keys means no events, even if the two maps differ.
        if (parameters == null || parameters.length <= 0) {
            return changes;
        }

        for (String key : parameters) {

            // A missing map counts as one whose every value is null, so keys present only in the
            // other map still yield events.
            Object oldValue = oldConfigs == null ? null : oldConfigs.get(key);
            Object newValue = newConfigs == null ? null : newConfigs.get(key);

            // Only non-empty collections take this path; an empty or null new value falls through
            // to the plain equality test below.
            if (isNonEmptyCollection(newValue)) {

                // This handles the special case when the new value is a nested collection of PropertyChangeEvents
                // instead of a simple value field
                if (isPropertyChangeEventCollection((Collection)newValue)) {
                    // Only the first element is checked, which cannot fail because the collection
                    // is non-empty here; the nested events keep their own source.
                    Collection<PropertyChangeEvent> events = ((Collection<PropertyChangeEvent>) newValue);
                    changes.addAll(events);
                }
                // Add a PropertyChangeEvent for a modified collection of simple values
                else {
                    // A non-empty new collection always yields an event, even when it holds the
                    // same values as before; both sides are reported as arrays.
                    changes.add(new PropertyChangeEvent(source, key, convertCollectionToArray(oldValue), convertCollectionToArray(newValue)));
                }

            } else if (newValue != null && newValue instanceof Map) {
                // Map values always yield an event without being compared.
                changes.add(new PropertyChangeEvent(source, key, oldValue, newValue));
            } else if (!equals(oldValue, newValue)) {
                changes.add(new PropertyChangeEvent(source, key, oldValue, newValue));
            }

        }

        return changes;

    }

    /**
     * Compares every key present in either map. Example: old keys {a, b}, new keys {b, c} means a,
     * b and c are all checked. Either map may be null.
     */
    public static Collection<PropertyChangeEvent> generatePropertyChangeEvents(Object source, Map<String, Object> oldConfigs, Map<String, Object> newConfigs) {

        // Generate a unified list of string keys to compare between the two sets
        Set<String> oldKeys = null;
        Set<String> newKeys = null;

        if (oldConfigs != null) {
            oldKeys = oldConfigs.keySet();
        }

        if (newConfigs != null) {
            newKeys = newConfigs.keySet();
        }

        return AuditHelper.generatePropertyChangeEvents(source, oldConfigs, newConfigs, getParameters(oldKeys, newKeys));

    }

    private static String[] getParameters(Set<String> oldKeys, Set<String> newKeys) {

        Set<String> mergedKeys = new HashSet<String>();

        if (oldKeys != null) {
            mergedKeys.addAll(oldKeys);
        }

        if (newKeys != null) {
            mergedKeys.addAll(newKeys);
        }

        // A HashSet has no fixed order, so events come out in no particular key order.
        return mergedKeys.toArray(new String[mergedKeys.size()]);

    }

    private static boolean isNonEmptyCollection(Object object) {
        return object != null && object instanceof Collection && !((Collection)object).isEmpty();
    }

    private static boolean isPropertyChangeEventCollection(Collection collection) {
        return collection != null && collection.iterator().next() instanceof PropertyChangeEvent;
    }

    /**
     * If the given object is a collection, convert it to an array, otherwise return the object as is.
     *
     * @param value the object value
     * @return either an array or the value object
     */
    public static Object convertCollectionToArray(Object value) {
        if (value != null && value instanceof Collection) {
            Collection<Object> collections = (Collection<Object>) value;
            return collections.toArray(new Object[collections.size()]);
        }
        return value;
    }

    /**
     * An equality test for 2 Objects.
     *
     * @param object1
     * @param object2
     * @return <code>true</code> if object1 and object2 are the same reference (including both <code>null</code>)
     *         or if object1 is not <code>null</code> and <code>object1.equals(object2)</code>, otherwise <code>false</code>
     */
    public static boolean equals(Object object1, Object object2) {
        // Null equals only null; otherwise object1's own equals decides.
        return object1 == object2 ? true : object1 == null ? false : object1.equals(object2);
    }

    public static Collection<PropertyChangeEvent> mergePropertyChangeEvents(Collection<PropertyChangeEvent> currentChanges, Collection<PropertyChangeEvent> newChanges) {

        // Returns a new list with current changes first; neither argument is changed, and both
        // must be non-null.
        Collection<PropertyChangeEvent> mergedChanges = new ArrayList<PropertyChangeEvent>();
        mergedChanges.addAll(currentChanges);
        mergedChanges.addAll(newChanges);
        return mergedChanges;

    }

}
