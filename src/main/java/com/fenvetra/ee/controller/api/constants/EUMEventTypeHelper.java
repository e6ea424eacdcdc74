/*
 * Builds fixed sets of end user monitoring event types when the class loads and hands them out
 * read-only through static getters. Four base sets are declared directly, and the static block
 * derives three combined sets from them, so the base fields must already be set when that block
 * runs. isSynthetic tests membership in the synthetic set, and validateEventTypeOrDie throws for
 * any type outside a collection the caller supplies.
 */
package com.fenvetra.ee.controller.api.constants;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Groups of end user monitoring event types.
 */
public final class EUMEventTypeHelper
{
    /**
     * EnumSet gives constant-time contains and iterates in ordinal order; the unmodifiable wrapper
     * stops callers from changing the shared set.
     */
    private static final Set<EventType> SYNTHETIC_EVENT_TYPES = Collections.unmodifiableSet(EnumSet.of(
            EventType.EUM_CLOUD_SYNTHETIC_BROWSER_EVENT,
            EventType.EUM_CLOUD_SYNTHETIC_HEALTHY_EVENT,
            EventType.EUM_CLOUD_SYNTHETIC_WARNING_EVENT,
            EventType.EUM_CLOUD_SYNTHETIC_CONFIRMED_WARNING_EVENT,
            EventType.EUM_CLOUD_SYNTHETIC_ONGOING_WARNING_EVENT,
            EventType.EUM_CLOUD_SYNTHETIC_ERROR_EVENT,
            EventType.EUM_CLOUD_SYNTHETIC_CONFIRMED_ERROR_EVENT,
            EventType.EUM_CLOUD_SYNTHETIC_ONGOING_ERROR_EVENT,
            EventType.EUM_CLOUD_SYNTHETIC_PERF_HEALTHY_EVENT,
            EventType.EUM_CLOUD_SYNTHETIC_PERF_WARNING_EVENT,
            EventType.EUM_CLOUD_SYNTHETIC_PERF_CONFIRMED_WARNING_EVENT,
            EventType.EUM_CLOUD_SYNTHETIC_PERF_ONGOING_WARNING_EVENT,
            EventType.EUM_CLOUD_SYNTHETIC_PERF_CRITICAL_EVENT,
            EventType.EUM_CLOUD_SYNTHETIC_PERF_CONFIRMED_CRITICAL_EVENT,
            EventType.EUM_CLOUD_SYNTHETIC_PERF_ONGOING_CRITICAL_EVENT));

    /**
     * EUM_CLOUD_SYNTHETIC_BROWSER_EVENT is also in the synthetic set, so it appears only once when
     * the two sets are merged below.
     */
    private static final Set<EventType> BROWSER_SNAPSHOT_EVENT_TYPES = Collections.unmodifiableSet(EnumSet.of(
            EventType.EUM_CLOUD_BROWSER_EVENT,
            EventType.EUM_CLOUD_SYNTHETIC_BROWSER_EVENT));

    private static final Set<EventType> MOBILE_SNAPSHOT_EVENT_TYPES = Collections.unmodifiableSet(EnumSet.of(
            EventType.MOBILE_SNAPSHOT_IOS_EVENT,
            EventType.MOBILE_SNAPSHOT_ANDROID_EVENT));

    private static final Set<EventType> MOBILE_CRASH_EVENT_TYPES = Collections.unmodifiableSet(EnumSet.of(
            EventType.MOBILE_NEW_CRASH_EVENT,
            EventType.MOBILE_CRASH_IOS_EVENT,
            EventType.MOBILE_CRASH_ANDROID_EVENT));

    /**
     * These three sets are assigned only in the static block below.
     */
    private static final Set<EventType> ALL_MOBILE_EVENT_TYPES;
    private static final Set<EventType> ALL_EUM_SNAPSHOT_EVENT_TYPES;
    private static final Set<EventType> ALL_EUM_EVENT_TYPES;

    /**
     * Static initializers run in the order they appear in the text, so the base sets above already
     * exist here; placed before them, copyOf would meet null and throw NullPointerException.
     */
    static
    {
        // The wrapped set is not itself an EnumSet, so copyOf takes the Collection path, which
        // throws IllegalArgumentException on an empty input; the copy is a new mutable set, so the
        // base set stays untouched.
        EnumSet<EventType> mobile = EnumSet.copyOf(MOBILE_SNAPSHOT_EVENT_TYPES);
        mobile.addAll(MOBILE_CRASH_EVENT_TYPES);
        // Two snapshot types plus three crash types give five members.
        ALL_MOBILE_EVENT_TYPES = Collections.unmodifiableSet(mobile);

        EnumSet<EventType> snapshots = EnumSet.copyOf(BROWSER_SNAPSHOT_EVENT_TYPES);
        snapshots.addAll(MOBILE_SNAPSHOT_EVENT_TYPES);
        // Two browser snapshot types and two mobile snapshot types give four members.
        ALL_EUM_SNAPSHOT_EVENT_TYPES = Collections.unmodifiableSet(snapshots);

        // The sources list 2 browser, 15 synthetic, 5 mobile and 1 internal error type, 23 entries
        // in all; the synthetic browser event appears twice, so the set holds 22.
        EnumSet<EventType> all = EnumSet.copyOf(BROWSER_SNAPSHOT_EVENT_TYPES);
        all.addAll(SYNTHETIC_EVENT_TYPES);
        all.addAll(ALL_MOBILE_EVENT_TYPES);
        all.add(EventType.EUM_INTERNAL_ERROR);
        ALL_EUM_EVENT_TYPES = Collections.unmodifiableSet(all);
    }

    private EUMEventTypeHelper()
    {
    }

    /**
     * Each getter returns the shared set itself, not a copy, so writing through it throws
     * UnsupportedOperationException.
     */
    public static Set<EventType> getBrowserSnapshotEventTypes()
    {
        return BROWSER_SNAPSHOT_EVENT_TYPES;
    }

    public static Set<EventType> getMobileSnapshotEventTypes()
    {
        return MOBILE_SNAPSHOT_EVENT_TYPES;
    }

    public static Set<EventType> getMobileCrashEventTypes()
    {
        return MOBILE_CRASH_EVENT_TYPES;
    }

    public static Set<EventType> getAllMobileEventTypes()
    {
        return ALL_MOBILE_EVENT_TYPES;
    }

    public static Set<EventType> getAllEumSnapshotEventTypes()
    {
        return ALL_EUM_SNAPSHOT_EVENT_TYPES;
    }

    public static Set<EventType> getAllEumEventTypes()
    {
        return ALL_EUM_EVENT_TYPES;
    }

    public static boolean isSynthetic(EventType type)
    {
        // A null type counts as not synthetic.
        return type != null && SYNTHETIC_EVENT_TYPES.contains(type);
    }

    /**
     * @throws IllegalArgumentException when the type is not one of the valid types
     */
    public static void validateEventTypeOrDie(EventType type, Collection<EventType> validEventTypes)
    {
        // A null type, a null collection and a type outside the collection are all rejected the
        // same way; when the type is valid the method just returns.
        if (type == null || validEventTypes == null || !validEventTypes.contains(type))
        {
            // The message shows the rejected type, or "null", together with the collection's
            // toString, which lists the accepted types.
            throw new IllegalArgumentException("Invalid event type [" + type + "], expected one of " + validEventTypes);
        }
    }
}
