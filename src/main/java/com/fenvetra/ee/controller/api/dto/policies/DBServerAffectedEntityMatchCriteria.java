/*
 * Holds the policy scope rule for database servers: a server type, a match type and optional
 * server ids. The constructor fixes aemcType so JSON subtype selection resolves to this class.
 * getCacheKey joins the prefix, server type, ids (only for SPECIFIC_DB_SERVERS), match type and
 * the base class suffix taken from componentMatchCriteria into one string, so that entities
 * matching the same scope share a key.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.DBServerAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;
import com.fenvetra.ee.util.collections.ArrayUtils;

@UiCodeGen
@TSCodeGen(exclude = true)
public class DBServerAffectedEntityMatchCriteria  extends APolicyAffectedEntityMatchCriteria {
	private static final long serialVersionUID = 1L;
	
	/*
	 * Cache key related properties
	 */
	@IgnoreProtoGen
	private static final String CACHE_KEY_PREFIX = "dbsaemctype:";
	
	@IgnoreProtoGen
	private static final String CACHE_KEY_DATABASE_TYPE_PREFIX = "dbServerType:";
	
	@IgnoreProtoGen
	private static final String CACHE_KEY_DB_SERVER_IDS_PREFIX = "dbsIds:";
	
	@IgnoreProtoGen
	private static final String CACHE_KEY_DB_SERVER_MATCH_CRITERIA_TYPE_PREFIX = "mct:";

	private DBServerAffectedEntityMatchCriteriaType type;
	
	private DBServerType dbServerType;
	
	/**
	 * Only read into the cache key when type is SPECIFIC_DB_SERVERS and the array is non-empty;
	 * otherwise ids held here do not change the key.
	 */
	private long[] dbServerIds;
	
	public DBServerAffectedEntityMatchCriteria() {
		// Set here so that every instance, including ones built in code, carries the aemcType
		// value that the base class uses for JSON subtype selection.
		this.setAemcType(APolicyAffectedEntityMatchCriteriaType.DB_SERVER_AFFECTED_EMC);
	}

	public DBServerAffectedEntityMatchCriteriaType getType() {
		return type;
	}

	public void setType(DBServerAffectedEntityMatchCriteriaType type) {
		this.type = type;
	}

	public DBServerType getDbServerType() {
		return dbServerType;
	}

	public void setDbServerType(DBServerType dbServerType) {
		this.dbServerType = dbServerType;
	}

	public long[] getDbServerIds() {
		return dbServerIds;
	}

	public void setDbServerIds(long[] dbServerIds) {
		this.dbServerIds = dbServerIds;
	}
	
	@JsonIgnore
	@Override
	public String getCacheKey() {
		StringBuilder cacheKey = new StringBuilder();
		
		cacheKey.append(CACHE_KEY_PREFIX);
		
		if (dbServerType != null) {
			// No delimiter follows the prefix, so a server type X gives
			// "dbsaemctype:dbServerType:X"; when dbServerType is null the prefix stands alone.
			cacheKey.append(CACHE_KEY_DATABASE_TYPE_PREFIX + dbServerType);
		}
		if (type == DBServerAffectedEntityMatchCriteriaType.SPECIFIC_DB_SERVERS) {
			if (dbServerIds != null && dbServerIds.length > 0) {
				cacheKey.append(CACHE_KEY_OBEJECT_DELIMITER + CACHE_KEY_DB_SERVER_IDS_PREFIX + ArrayUtils.arrayFriendlyToString(this.dbServerIds));
			}
		}
		// Appended even when type is null, giving "mct:null"; for example, no server type, a
		// non-specific type T and no component criteria give "dbsaemctype:-mct:T-".
		cacheKey.append(CACHE_KEY_OBEJECT_DELIMITER + CACHE_KEY_DB_SERVER_MATCH_CRITERIA_TYPE_PREFIX + type);
		//now append the super's cache key suffix
		cacheKey.append(CACHE_KEY_OBEJECT_DELIMITER + super.getCacheKeySuffix());
		return cacheKey.toString();
	}
}
