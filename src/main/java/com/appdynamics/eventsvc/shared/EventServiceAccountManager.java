/*
 * Stores one pair of read and write flags per account name in a concurrent map. Registration
 * creates an entry with both flags false, enable and disable calls create or update an entry, and
 * queries answer false for unknown or null names. The state can be written to a string and loaded
 * back; loading replaces the flags of each listed account and leaves other accounts as they are.
 */
package com.appdynamics.eventsvc.shared;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps, per global account name, whether the account is registered with the event service and
 * whether reads and writes go to it.
 */
public class EventServiceAccountManager {

    private static final String READ = "read";
    private static final String WRITE = "write";

    private final Map<String, Enablement> accounts = new ConcurrentHashMap<>();

    public void registerAccount(String globalAccountName) {
        // An account that is already registered keeps its flags. A null name throws, since
        // ConcurrentHashMap rejects null keys.
        accounts.putIfAbsent(globalAccountName, new Enablement());
    }

    public boolean isAccountRegistered(String globalAccountName) {
        return globalAccountName != null && accounts.containsKey(globalAccountName);
    }

    public Set<String> getAllRegisteredAccounts() {
        // Returns a sorted copy, so later changes to the map do not show in it, and serialization
        // follows alphabetical order.
        return new TreeSet<>(accounts.keySet());
    }

    public boolean isReadEnabled(String globalAccountName) {
        Enablement enablement = globalAccountName == null ? null : accounts.get(globalAccountName);
        return enablement != null && enablement.read;
    }

    public boolean isWriteEnabled(String globalAccountName) {
        Enablement enablement = globalAccountName == null ? null : accounts.get(globalAccountName);
        return enablement != null && enablement.write;
    }

    public void enableRead(String globalAccountName) {
        // Enabling or disabling also registers an account that was unknown.
        accounts.computeIfAbsent(globalAccountName, k -> new Enablement()).read = true;
    }

    public void disableRead(String globalAccountName) {
        accounts.computeIfAbsent(globalAccountName, k -> new Enablement()).read = false;
    }

    public void enableWrite(String globalAccountName) {
        accounts.computeIfAbsent(globalAccountName, k -> new Enablement()).write = true;
    }

    public void disableWrite(String globalAccountName) {
        accounts.computeIfAbsent(globalAccountName, k -> new Enablement()).write = false;
    }

    /**
     * For example "read=true write=false".
     */
    public String getEnablementSummary(String globalAccountName) {
        return READ + "=" + isReadEnabled(globalAccountName) + " " + WRITE + "=" + isWriteEnabled(globalAccountName);
    }

    /**
     * One "account:read,write" entry per registered account, joined by ';'. For example
     * "acme:true,false;demo:true,true".
     */
    public String getSerializedEnablementState() {
        StringBuilder sb = new StringBuilder();
        for (String account : getAllRegisteredAccounts()) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(account).append(':').append(isReadEnabled(account)).append(',').append(isWriteEnabled(account));
        }
        return sb.toString();
    }

    /**
     * Restores the state written by {@link #getSerializedEnablementState()}; malformed entries
     * are skipped.
     */
    public void loadSerializedEnablementState(String state) {
        if (state == null || state.isEmpty()) {
            return;
        }
        for (String entry : state.split(";")) {
            // lastIndexOf lets an account name contain ':'. A colon at index 0, or no colon at
            // all, means there is no name, so the entry is skipped.
            int colon = entry.lastIndexOf(':');
            if (colon <= 0) {
                continue;
            }
            // "a:true," splits into one flag, because split drops trailing empty strings, and so
            // the entry is skipped.
            String[] flags = entry.substring(colon + 1).split(",");
            if (flags.length != 2) {
                continue;
            }
            Enablement enablement = new Enablement();
            // Any text other than "true", ignoring case, parses as false.
            enablement.read = Boolean.parseBoolean(flags[0]);
            enablement.write = Boolean.parseBoolean(flags[1]);
            accounts.put(entry.substring(0, colon), enablement);
        }
    }

    private static final class Enablement {
        /**
         * Volatile makes each flag change visible to other threads, but the two flags are set
         * independently, not as one unit.
         */
        private volatile boolean read;
        private volatile boolean write;
    }
}
