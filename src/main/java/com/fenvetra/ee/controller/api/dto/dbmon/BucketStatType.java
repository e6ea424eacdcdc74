/*
 * Lists the bucket statistics, each with a fixed integer id that serves as the key in
 * BucketStatMeasurement's value map. A static id-to-constant lookup is built once, when the enum
 * class loads. The constructor ties every constant to COUCHBASE.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import java.util.HashMap;
import java.util.Map;

@IgnoreProtoGen
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public enum BucketStatType
{
    COUCH_TOTAL_DISK_SIZE           (1),
    COUCH_DOCS_FRAGMENTATION        (2),
    COUCH_VIEWS_FRAGMENTATION       (3),
    HIT_RATIO                       (4),
    BYTES_READ                      (5),
    BYTES_WRITTEN                   (6),
    CMD_GET                         (7),
    CMD_SET                         (8),
    COUCH_VIEWS_OPS                 (9),
    CURR_ITEMS_TOT                  (10),
    DISK_COMMIT_TOTAL               (11),
    DISK_UPDATE_TOTAL               (12),
    DISK_WRITE_QUEUE                (13),
    GET_HITS                        (14),
    GET_MISSES                      (15),
    OPS                             (16);


    /**
     * Returns every constant for COUCHBASE and null for any other type, including a null argument,
     * so callers must handle null.
     */
    public static BucketStatType[] bucketStatTypesForServerType(DBServerType dbType)
    {
    	if (dbType == DBServerType.COUCHBASE)
    	{
    		return BucketStatType.values();
    	}
        return null;
    }

    /**
     * Looks a constant up by id rather than by name; for example valueOf(4) gives HIT_RATIO, and
     * an id with no constant returns null.
     */
    public static BucketStatType valueOf(int id)
    {
        return idToStatType.get(id);
    }
    private int id;
    private DBServerType dbType;
    private static Map<Integer, BucketStatType> idToStatType = new HashMap<Integer, BucketStatType>();
    /**
     * Runs after all constants exist, because enum constants initialize first and the map field is
     * declared above this block. A duplicate id throws here, which fails class loading with an
     * ExceptionInInitializerError.
     */
    static
    {
        for (BucketStatType statType : BucketStatType.values())
        {
        	DBServerType dbType = statType.dbType();
            Integer id = statType.id();
            if (idToStatType.containsKey(id))
            {
                throw new IllegalArgumentException("There are multiple BucketStatTypes with the same ID. Both " +
                        idToStatType.get(id) + " and " + statType + " have an ID of " + id + ".");
            }
            idToStatType.put(id, statType);
        }
    }

    private BucketStatType(int id)
    {
        this.id = id;
        this.dbType = DBServerType.COUCHBASE;
    }


    public DBServerType dbType(){ return this.dbType; }


    public int id()
    {
        return this.id;
    }

}
