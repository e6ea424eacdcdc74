/*
 * Defines a family code and version for each kind of cached controller metadata entity, and builds
 * once, at class load, the shared key buckets that other classes in this package use to address
 * entries in the CONTROLLER_METADATA keyspace. Every bucket pairs a family and version with a size
 * class and a life class. Entity buckets take their family and version from this enum's own
 * constants. Relationship buckets take theirs from MetadataCacheRelationship constants, so both
 * kinds share one keyspace and differ by family and version. Java initializes every enum constant
 * before any static field, which is why the bucket initializers can call getFamily and getVersion
 * on constants such as ACCOUNT.
 */
package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.platform.services.cache.CacheKeyspace;
import com.appdynamics.platform.services.cache.CacheObjectKeyBucket;

/**
 * Each constant carries a family string and a version number. No two constants here share a family
 * string, and versions run from 0 to 2.
 */
public enum CacheKeyFamily {

    /**
     * SYSTEM gets no bucket in this enum. CacheStoreAdapter uses its family and version to build
     * the initialized key, where version 0 becomes the string "0".
     */
    SYSTEM("00", 0),
    ACCOUNT("10", 1),
    APPLICATION("11", 2),
    MACHINE("12", 2),
    METRIC("13", 0),
    NODE("14", 0),
    AGENT("15", 1),
    USER("16", 1),
    BT("17", 1),
    TIER("18", 2),
    IDENTITY("19", 0),
    BASELINE("20", 1),
    ACCOUNT_CONFIGURATION("21", 0),
    JMXRULE("80", 0),
    UARULEBOOK("90", 0),
    UACONFIGURATIONENTITY("91", 0),
    /**
     * Family codes are strings, so "100" and "10" are different families even though they start
     * alike.
     */
    ADD("100", 0),
    SIM_MACHINE("110", 0),
    ACCOUNT_ID_AND_SIM_MACHINE_HOST_ID("111", 0),

    /**
     * The lone semicolon ends the constant list. A new constant goes above it with a trailing
     * comma and needs a family string not used above, or its entries share a family with another
     * kind.
     */
    ;

    /**
     * Code identifying this entity kind. Buckets and keys receive it unchanged through getFamily.
     */
    private final String family;
    /**
     * Passed to buckets and keys together with the family. CacheStoreAdapter turns it into a
     * string key part, so changing it changes the key built from it.
     */
    private final int version;

    /**
     * Enum constructors are implicitly private, so only the constants above create instances, and
     * neither field changes after this.
     */
    CacheKeyFamily(String family, int version) {
        this.family = family;
        this.version = version;
    }

    public String getFamily() {
        return family;
    }

    /**
     * Returned as an int. A caller building a CacheObjectKey directly, as CacheStoreAdapter does,
     * converts it with String.valueOf.
     */
    public int getVersion() {
        return this.version;
    }

    /**
     * The bucket fields are protected static, which gives every class in this package access to
     * them. This one takes its family and version from METRIC_CHILDREN_REVERSE. Like 14 of the 20
     * relationship buckets here, it uses Size.NONE.
     */
    protected static final CacheObjectKeyBucket childMetricIdVsParentVirtualMetricBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, MetadataCacheRelationship.METRIC_CHILDREN_REVERSE.getFamily(), MetadataCacheRelationship.METRIC_CHILDREN_REVERSE.getVersion(),
                    CacheObjectKeyBucket.Size.NONE, CacheObjectKeyBucket.Life.LONG);

    /**
     * Sized HUGE with LONG life. The colon variant below reuses the same
     * APPLICATION_ID_METRIC_NAME family and version with a different size and life.
     */
    protected static final CacheObjectKeyBucket applicationIdVsMetricNameVsMetricIdBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, MetadataCacheRelationship.APPLICATION_ID_METRIC_NAME.getFamily(), MetadataCacheRelationship.APPLICATION_ID_METRIC_NAME.getVersion(),
                    CacheObjectKeyBucket.Size.HUGE, CacheObjectKeyBucket.Life.LONG);

    /**
     * The only IMMORTAL bucket in this enum. Its family and version are identical to the bucket
     * above, and only size and life differ.
     */
    protected static final CacheObjectKeyBucket applicationIdVsMetricNameWithColonVsMetricIdBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, MetadataCacheRelationship.APPLICATION_ID_METRIC_NAME.getFamily(), MetadataCacheRelationship.APPLICATION_ID_METRIC_NAME.getVersion(),
                    CacheObjectKeyBucket.Size.SMALL, CacheObjectKeyBucket.Life.IMMORTAL);

    /**
     * One of the HUGE relationship buckets, along with the two APPLICATION_ID_METRIC_NAME ones,
     * ACCOUNT_ID_MACHINE_NAME and ENTITY_ID_ADD_TYPE.
     */
    protected static final CacheObjectKeyBucket accountWideMetricIdVsAppIdVsMetricIdBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, MetadataCacheRelationship.ACCOUNT_WIDE_METRIC_VS_APP_TO_METRIC.getFamily(), MetadataCacheRelationship.ACCOUNT_WIDE_METRIC_VS_APP_TO_METRIC.getVersion(),
                    CacheObjectKeyBucket.Size.HUGE, CacheObjectKeyBucket.Life.LONG);

    protected static final CacheObjectKeyBucket appIdVsNameVsNodeIdBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, MetadataCacheRelationship.APP_ID_NODE_NAME.getFamily(), MetadataCacheRelationship.APP_ID_NODE_NAME.getVersion(),
                    CacheObjectKeyBucket.Size.MEDIUM, CacheObjectKeyBucket.Life.LONG);

    protected static final CacheObjectKeyBucket accountIdVsMachineNameVsMachineIdBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, MetadataCacheRelationship.ACCOUNT_ID_MACHINE_NAME.getFamily(), MetadataCacheRelationship.ACCOUNT_ID_MACHINE_NAME.getVersion(),
                    CacheObjectKeyBucket.Size.HUGE, CacheObjectKeyBucket.Life.LONG);

    /**
     * The account and account configuration buckets are the only ones with EXTRALONG life, and
     * both are SMALL.
     */
    protected static final CacheObjectKeyBucket accountMapKeyBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, ACCOUNT.getFamily(), ACCOUNT.getVersion(),
                    CacheObjectKeyBucket.Size.SMALL, CacheObjectKeyBucket.Life.EXTRALONG);

    protected static final CacheObjectKeyBucket accountConfigurationMapKeyBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, ACCOUNT_CONFIGURATION.getFamily(), ACCOUNT_CONFIGURATION.getVersion(),
                    CacheObjectKeyBucket.Size.SMALL, CacheObjectKeyBucket.Life.EXTRALONG);

    /**
     * The node and agent buckets use LARGE size with LONG life. The tier bucket further down is
     * the only other LARGE one.
     */
    protected static final CacheObjectKeyBucket nodeMapKeyBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, NODE.getFamily(), NODE.getVersion(),
                    CacheObjectKeyBucket.Size.LARGE, CacheObjectKeyBucket.Life.LONG);

    protected static final CacheObjectKeyBucket agentMapKeyBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, AGENT.getFamily(), AGENT.getVersion(),
                    CacheObjectKeyBucket.Size.LARGE, CacheObjectKeyBucket.Life.LONG);

    /**
     * The machine and sim machine buckets share MEDIUM size and LONG life but pass on different
     * versions: 2 from MACHINE and 0 from SIM_MACHINE.
     */
    protected static final CacheObjectKeyBucket machineInstanceMapKeyBucket =
        CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, MACHINE.getFamily(), MACHINE.getVersion(),
            CacheObjectKeyBucket.Size.MEDIUM, CacheObjectKeyBucket.Life.LONG);

    protected static final CacheObjectKeyBucket simMachineMapKeyBucket =
        CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, SIM_MACHINE.getFamily(), SIM_MACHINE.getVersion(),
            CacheObjectKeyBucket.Size.MEDIUM, CacheObjectKeyBucket.Life.LONG);

    /**
     * The user, identity, bt, add, baseline and application buckets are the only ones with MEDIUM
     * life.
     */
    protected static final CacheObjectKeyBucket userBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, USER.getFamily(), USER.getVersion(),
                    CacheObjectKeyBucket.Size.MEDIUM, CacheObjectKeyBucket.Life.MEDIUM);

    protected static final CacheObjectKeyBucket identityBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, IDENTITY.getFamily(), IDENTITY.getVersion(),
                    CacheObjectKeyBucket.Size.MEDIUM, CacheObjectKeyBucket.Life.MEDIUM);

    protected static final CacheObjectKeyBucket btBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, BT.getFamily(), BT.getVersion(),
                    CacheObjectKeyBucket.Size.SMALL, CacheObjectKeyBucket.Life.MEDIUM);

    protected static final CacheObjectKeyBucket addBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, ADD.getFamily(), ADD.getVersion(),
                    CacheObjectKeyBucket.Size.SMALL, CacheObjectKeyBucket.Life.MEDIUM);

    /**
     * A relationship bucket built from ENTITY_ID_ADD_TYPE. It is separate from addBucket above,
     * which uses ADD's own family "100".
     */
    protected static final CacheObjectKeyBucket entityIdVsAddTypeVsAddIdBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, MetadataCacheRelationship.ENTITY_ID_ADD_TYPE.getFamily(), MetadataCacheRelationship.ENTITY_ID_ADD_TYPE.getVersion(),
                    CacheObjectKeyBucket.Size.HUGE, CacheObjectKeyBucket.Life.LONG);

    /**
     * The machine-to-node and tier-to-node buckets both take Size.NONE and Life.LONG. Only the
     * relationship constant supplying family and version differs.
     */
    protected static final CacheObjectKeyBucket machine2NodesKeyBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, MetadataCacheRelationship.MACHINE_NODE.getFamily(), MetadataCacheRelationship.MACHINE_NODE.getVersion(),
                    CacheObjectKeyBucket.Size.NONE, CacheObjectKeyBucket.Life.LONG);

    protected static final CacheObjectKeyBucket tier2NodesKeyBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, MetadataCacheRelationship.TIER_ID_NODE_ID.getFamily(), MetadataCacheRelationship.TIER_ID_NODE_ID.getVersion(),
                    CacheObjectKeyBucket.Size.NONE, CacheObjectKeyBucket.Life.LONG);

    /**
     * The two mobile app buckets mirror each other, one per direction, through
     * APPLICATION_ID_MOBILE_APP_ID and MOBILE_APP_ID_APPLICATION_ID.
     */
    protected static final CacheObjectKeyBucket app2MobileAppKeyBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA,
                    MetadataCacheRelationship.APPLICATION_ID_MOBILE_APP_ID.getFamily(), MetadataCacheRelationship.APPLICATION_ID_MOBILE_APP_ID.getVersion(),
                    CacheObjectKeyBucket.Size.NONE, CacheObjectKeyBucket.Life.LONG);

    protected static final CacheObjectKeyBucket mobileApp2AppKeyBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA,
                    MetadataCacheRelationship.MOBILE_APP_ID_APPLICATION_ID.getFamily(), MetadataCacheRelationship.MOBILE_APP_ID_APPLICATION_ID.getVersion(),
                    CacheObjectKeyBucket.Size.NONE, CacheObjectKeyBucket.Life.LONG);

    protected static final CacheObjectKeyBucket accountIdVsAppIdsBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, MetadataCacheRelationship.ACCOUNT_ID_APP_ID.getFamily(), MetadataCacheRelationship.ACCOUNT_ID_APP_ID.getVersion(),
                    CacheObjectKeyBucket.Size.NONE, CacheObjectKeyBucket.Life.LONG);

    protected static final CacheObjectKeyBucket accountIdVsSimMachineIdsBucket =
        CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, MetadataCacheRelationship.ACCOUNT_ID_SIM_MACHINE_ID.getFamily(), MetadataCacheRelationship.ACCOUNT_ID_SIM_MACHINE_ID.getVersion(),
            CacheObjectKeyBucket.Size.NONE, CacheObjectKeyBucket.Life.LONG);

    /**
     * The only bucket with SHORT life. It takes CONTROLLER_INSTANCE_ACCOUNT_ID's family and
     * version.
     */
    protected static final CacheObjectKeyBucket allAccountIdsBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, MetadataCacheRelationship.CONTROLLER_INSTANCE_ACCOUNT_ID.getFamily(), MetadataCacheRelationship.CONTROLLER_INSTANCE_ACCOUNT_ID.getVersion(),
                    CacheObjectKeyBucket.Size.NONE, CacheObjectKeyBucket.Life.SHORT);

    protected static final CacheObjectKeyBucket tiersIdBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, MetadataCacheRelationship.APPLICATION_ID_TIER_ID.getFamily(), MetadataCacheRelationship.APPLICATION_ID_TIER_ID.getVersion(),
                    CacheObjectKeyBucket.Size.NONE, CacheObjectKeyBucket.Life.LONG);

    /**
     * Among buckets built from this enum's own constants, baseline is the only one with Size.NONE.
     * The others range from SMALL to LARGE.
     */
    protected static final CacheObjectKeyBucket baselineMapKeyBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, BASELINE.getFamily(), BASELINE.getVersion(),
                    CacheObjectKeyBucket.Size.NONE, CacheObjectKeyBucket.Life.MEDIUM);

    protected static final CacheObjectKeyBucket tierMapKeyBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, TIER.getFamily(), TIER.getVersion(),
                    CacheObjectKeyBucket.Size.LARGE, CacheObjectKeyBucket.Life.LONG);

    /**
     * APPLICATION carries version 2, as do MACHINE and TIER. So this bucket,
     * machineInstanceMapKeyBucket and tierMapKeyBucket are the buckets built with version 2.
     */
    protected static final CacheObjectKeyBucket applicationMapKeyBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, APPLICATION.getFamily(), APPLICATION.getVersion(),
                    CacheObjectKeyBucket.Size.SMALL, CacheObjectKeyBucket.Life.MEDIUM);

    /**
     * These three consecutive buckets take their codes from the ACCOUNT_ID_UA_NAME,
     * ACCOUNT_ID_UA_ID and ACCOUNT_ID_UA_GROUP_ID relationships, all with Size.NONE and Life.LONG.
     */
    protected static final CacheObjectKeyBucket accountIdAndUaNameVsUaIdBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, MetadataCacheRelationship.ACCOUNT_ID_UA_NAME.getFamily(), MetadataCacheRelationship.ACCOUNT_ID_UA_NAME.getVersion(),
                    CacheObjectKeyBucket.Size.NONE, CacheObjectKeyBucket.Life.LONG);

    protected static final CacheObjectKeyBucket accountIdAndUaIdVsUaGroupIdBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, MetadataCacheRelationship.ACCOUNT_ID_UA_ID.getFamily(), MetadataCacheRelationship.ACCOUNT_ID_UA_ID.getVersion(),
                    CacheObjectKeyBucket.Size.NONE, CacheObjectKeyBucket.Life.LONG);

    protected static final CacheObjectKeyBucket accountIdAndUaGroupIdVsUaRulebookIdBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, MetadataCacheRelationship.ACCOUNT_ID_UA_GROUP_ID.getFamily(), MetadataCacheRelationship.ACCOUNT_ID_UA_GROUP_ID.getVersion(),
                    CacheObjectKeyBucket.Size.NONE, CacheObjectKeyBucket.Life.LONG);

    /**
     * The rulebook and configuration entity buckets use this enum's UARULEBOOK ("90") and
     * UACONFIGURATIONENTITY ("91") codes rather than a relationship.
     */
    protected static final CacheObjectKeyBucket uaRulebookMapKeyBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, UARULEBOOK.getFamily(), UARULEBOOK.getVersion(),
                    CacheObjectKeyBucket.Size.MEDIUM, CacheObjectKeyBucket.Life.LONG);

    protected static final CacheObjectKeyBucket uaConfigurationEntityMapKeyBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, UACONFIGURATIONENTITY.getFamily(), UACONFIGURATIONENTITY.getVersion(),
                    CacheObjectKeyBucket.Size.MEDIUM, CacheObjectKeyBucket.Life.LONG);

    protected static final CacheObjectKeyBucket appBtMapKeyBucket =
            CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, MetadataCacheRelationship.APPLICATION_ID_BUSINESS_TRANSACTION_ID.getFamily(), MetadataCacheRelationship.APPLICATION_ID_BUSINESS_TRANSACTION_ID.getVersion(),
                    CacheObjectKeyBucket.Size.NONE, CacheObjectKeyBucket.Life.LONG);

    /**
     * Although keyed by two values, this bucket takes its family "111" from this enum's
     * ACCOUNT_ID_AND_SIM_MACHINE_HOST_ID constant rather than from MetadataCacheRelationship, and
     * it is sized MEDIUM.
     */
    protected static final CacheObjectKeyBucket accountIdAndSimMachineHostIdVsSimMachineIdBucket =
        CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, ACCOUNT_ID_AND_SIM_MACHINE_HOST_ID.getFamily(), ACCOUNT_ID_AND_SIM_MACHINE_HOST_ID.getVersion(),
            CacheObjectKeyBucket.Size.MEDIUM, CacheObjectKeyBucket.Life.LONG);

    /**
     * A new bucket follows the same pattern of keyspace, family, version, size and life. It may
     * read any constant above, since every constant exists before static fields are initialized.
     */
    protected static final CacheObjectKeyBucket accountIdVsMachineInstanceIdsBucket =
        CacheObjectKeyBucket.newInstance(CacheKeyspace.CONTROLLER_METADATA, MetadataCacheRelationship.ACCOUNT_ID_MACHINE_INSTANCE_ID.getFamily(), MetadataCacheRelationship.ACCOUNT_ID_MACHINE_INSTANCE_ID.getVersion(),
            CacheObjectKeyBucket.Size.NONE, CacheObjectKeyBucket.Life.LONG);

}
