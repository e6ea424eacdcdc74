package com.appdynamics.platform.services.entitystore.model.features;

import com.appdynamics.platform.services.cache.CacheObjectKeyBucket;

/**
 * This interface allows caching engine to store and retrieve certain objects from its cache on local or global scope.
 */
public interface CacheConfiguration<V> {

	/**
	 * Short names label each entity family in the cache; toString joins the short name and
	 * version, so ACCOUNT prints "ACCT:0".
	 */
	public enum CacheFamily {
		/**
		 * Changing a short name changes the toString output of its family.
		 */
		ACCOUNT("ACCT"),
		MACHINE("MACH"),
		APPLICATION("APP"),
		NODE("NODE"),
		TEST("TEST"),
		TIER("TIER"),
		LICENSE_RULE("LICR"),
		ACCOUNT_LICENSE("ACC_LIC"),
		ENTERPRISE_LICENSE("ENT_LIC"),
		API_CLIENT("API_CLT"),
		MEMORY_POOL("MEM_POOL"),
		CATEGORY("CATEGORY"),
		METRIC("METRIC"),
		METER_CONFIG("METER_CONFIG"),
		METER_TOTAL("METER_TOTAL"),
		METER_RATE("METER_RATE"),
		FED_FRIEND("FED_FRIEND"),
		BACKEND("BKND"),
		BUSINESS_TRANSACTION("BT"),
		INFRA_SERVER("SERV"),
		INFRA_AGENT("AGEN"),
		INFRA_PROCESS("PROC"),
		INFRA_GROUP("GROU");

		private String shortName;
		/**
		 * Set only in the constructor and never changed, so every family carries version 0.
		 */
		private int version;

		private CacheFamily(String shortName) {
			this.shortName = shortName;
			this.version = 0;
		}

		public String getShortName() {
			return shortName;
		}

		public int getVersion() {
			return version;
		}

		/**
		 * Returns the short name with the version rather than the constant name.
		 */
		@Override
		public String toString() {
			return shortName + ":" + version;
		}
	}

	/**
	 * It designates attribute key for cache engine.
	 *
	 * @return cache attribute key mapping.
	 */
	String getName();

	/**
	 * It provides type of value object so that type erasure can be applied by caching engine.
	 *
	 * @return value type.
	 */
	Class<V> getType();

	/**
	 * Data coherence protocol shall define its local cache expiry and it should always be less than the same for global
	 * cache expiry.
	 *
	 * @return ttl in seconds.
	 */
	int getLocalCacheTtlInSeconds();

	/**
	 * Size bucket that applies to entities of this kind stored within global cache engine.
	 *
	 * @return maximum capacity in cache.
	 */
	CacheObjectKeyBucket.Size getBucketSize();

	/**
	 * Time to live for a cache entry.
	 *
	 * @return object ttl.
	 */
	CacheObjectKeyBucket.Life getExpiry();

	/**
	 * Every entity type family should be labeled with short names for hashing purposes in cache.
	 *
	 * @return entity family.
	 */
	CacheFamily getCacheFamily();
}
