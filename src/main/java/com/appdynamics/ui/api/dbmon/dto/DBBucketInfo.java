/*
 * Describes one bucket by id and name with a map of long keys to double stats. It is built either
 * empty, through the no-argument constructor and the setters, or in one step through the
 * three-argument constructor.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;
import java.util.Map;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)

@UiCodeGen
public class DBBucketInfo {
    private long id;
    private String name;
    Map<Long, Double> stats;

    public DBBucketInfo() {}

    /**
     * ConstructorProperties names the arguments in order, so bean-aware deserializers can call
     * this constructor with the id, name and stats properties.
     */
    @ConstructorProperties({"id", "name", "stats"})
    public DBBucketInfo(long id, String name, Map<Long, Double> stats) {
        this.id = id;
        this.name = name;
        this.stats = stats;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Map<Long, Double> getStats() {
        return stats;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStats(Map<Long, Double> stats) {
        this.stats = stats;
    }
}
