/*
 * Derives the names under which a monitored database config appears: tier, node, machine internal
 * name and database server name. There are two naming schemes, and a boolean on each public static
 * method picks one. The legacy scheme builds every name from the config name under one fixed tier.
 * The latest scheme keys names on the config id plus the host, port or custom connection string.
 * getConfigIdByTierName turns a latest-scheme tier name back into the id, and the two scheme
 * objects hold no fields, so all methods can be called from any thread.
 */
package com.fenvetra.ee.controller.beans.dbmon;

import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.google.common.primitives.Longs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.binary.StringUtils;

public class DBMonNamingHelper {

    /**
     * Contract shared by the two naming schemes; each method reads at most the given config.
     */
    private interface INamingHelper {

        String getTierName(DBMonitorConfig config);

        String getNodeName(DBMonitorConfig config);

        String getMachineInternalName(DBMonitorConfig config);

        String getDBServerName(DBMonitorConfig config);

    }

    /**
     * Legacy scheme: every config shares one tier, and node, machine and server names all come
     * from the config name, so two configs with equal names also get equal names here.
     */
    private static final INamingHelper legacyNamingHelper = new INamingHelper() {

        @Override
        public String getTierName(DBMonitorConfig config) {
            return "Database Monitoring";
        }

        @Override
        public String getNodeName(DBMonitorConfig config) {
            return config.getName();
        }

        @Override
        public String getMachineInternalName(DBMonitorConfig config) {
            return "Database Monitoring." + config.getName();
        }

        @Override
        public String getDBServerName(DBMonitorConfig config) {
            return config.getName();
        }

    };

    private static final INamingHelper latestNamingHelper = new INamingHelper() {

        @Override
        public String getTierName(DBMonitorConfig config) {
            return "dbmon:" + config.getId();
        }

        // Host and port win over the custom connection string, and both are needed: a non-empty
        // host and a port above zero. Example: id 7, host db1, port 1521 gives
        // dbmon:7|host:db1|port:1521. With port 0 and a custom string set, it gives dbmon:7|
        // followed by that string. With neither, it throws IllegalArgumentException.
        @Override
        public String getNodeName(DBMonitorConfig config) {
            long configId = config.getId();
            long port = config.getPort();
            String host = config.getHostname();
            String customUrl = config.getCustomConnectionString();

            if (host != null && host.length() > 0 && port > 0) {
                return new StringBuilder()
                        .append("dbmon:").append(configId)
                        .append("|")
                        .append("host:").append(host)
                        .append("|")
                        .append("port:").append(port).toString();
            } else if (customUrl != null && customUrl.length() > 0) {
                return "dbmon:" + configId + "|" + customUrl;
            } else {
                throw new IllegalArgumentException("Can't find valid node name for config " + configId);
            }
        }

        @Override
        public String getMachineInternalName(DBMonitorConfig config) {
            // The machine name should not depend on the configured port,
            // but only on the host name or the custom connection string.
            String internalName = null;
            String host = config.getHostname();
            // Unlike the node name, a non-empty host is enough here even when the port is zero,
            // and the custom string is used only when the host is null or empty.
            if (host != null && host.length() > 0) {
                internalName = host;
            } else {
                String customUrl = config.getCustomConnectionString();
                if (customUrl != null && customUrl.length() > 0) {
                    internalName = customUrl;
                }
            }

            if (internalName == null) {
                throw new IllegalArgumentException("Can't find valid machine instance name for config " + config.getId());
            }

            // A name over 200 characters is cut to 160 and the 40 hex characters of its SHA-1
            // digest are appended, giving exactly 200. Names that share their first 160 characters
            // are still told apart by the digest. Example: a 250-character host yields its first
            // 160 characters plus the digest of all 250.
            if (internalName.length() > 200) {
                // internal names have a maximum length
                String sha1;
                try {
                    sha1 = Hex.encodeHexString(MessageDigest.getInstance("SHA-1").digest(StringUtils.getBytesUtf8(internalName)));
                } catch (NoSuchAlgorithmException nsa) {
                    // SHA-1 is a MessageDigest algorithm every Java platform must provide, so this
                    // unchecked wrap is not expected to fire.
                    throw new RuntimeException(nsa);
                }
                internalName = internalName.substring(0, 200 - 40);
                internalName += sha1;
            }

            return internalName;
        }

        @Override
        public String getDBServerName(DBMonitorConfig config) {
            return "dbmon:" + config.getId();
        }

    };

    /**
     * Anchored at both ends, so only the latest tier form dbmon:<digits> matches; the legacy tier
     * name never does.
     */
    private static final Pattern tierNamePattern = Pattern.compile("^dbmon:(\\d+)$");

    public DBMonNamingHelper() {
    }

    /**
     * Returns 0 when the name does not match or when the digits overflow a long, because
     * Longs.tryParse then yields null. Example: dbmon:42 gives 42, dbmon:abc gives 0, and a
     * 20-digit id gives 0.
     */
    public static long getConfigIdByTierName(String tierName) {
        Matcher matcher = tierNamePattern.matcher(tierName);
        if (!matcher.find()) {
            return 0;
        } else {
            Long configId = Longs.tryParse(matcher.group(1));
            if (configId == null) {
                return 0;
            } else {
                return configId;
            }
        }
    }

    /**
     * Each public getter sends the call to the latest scheme when latest is true and to the legacy
     * one otherwise; names of one config stay in one scheme only if callers pass the same flag
     * every time.
     */
    public static String getTierName(DBMonitorConfig config, boolean latest) {
        return latest ? latestNamingHelper.getTierName(config) : legacyNamingHelper.getTierName(config);
    }

    public static String getNodeName(DBMonitorConfig config, boolean latest) {
        return latest ? latestNamingHelper.getNodeName(config) : legacyNamingHelper.getNodeName(config);
    }

    public static String getMachineInternalName(DBMonitorConfig config, boolean latest) {
        return latest ? latestNamingHelper.getMachineInternalName(config) : legacyNamingHelper.getMachineInternalName(config);
    }

    public static String getDBServerName(DBMonitorConfig config, boolean latest) {
        return latest ? latestNamingHelper.getDBServerName(config) : legacyNamingHelper.getDBServerName(config);
    }

}
