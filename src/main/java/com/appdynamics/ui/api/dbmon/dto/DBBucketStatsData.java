/*
 * Wraps a list of DBBucketInfo entries that is set either through the setter or through the
 * constructor, whose ConstructorProperties annotation lets bean-aware deserializers pass the
 * bucketStatsList property straight in.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;
import java.util.List;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)

@UiCodeGen
public class DBBucketStatsData {
    /**
     * Package-private and stored as given, so the list stays null under the no-argument
     * constructor until it is set.
     */
    List<DBBucketInfo> bucketStatsList;

    public DBBucketStatsData() {
    }

    @ConstructorProperties({"bucketStatsList"})
    public DBBucketStatsData(List<DBBucketInfo> bucketStatsList) {
        this.bucketStatsList = bucketStatsList;
    }

    public List<DBBucketInfo> getBucketStatsList() {
        return bucketStatsList;
    }

    public void setBucketStatsList(List<DBBucketInfo> bucketStatsList) {
        this.bucketStatsList = bucketStatsList;
    }
}
