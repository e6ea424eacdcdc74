/*
 * Maps each tag key to its list of values and writes that map out as a flat string. toString
 * numbers the map entries, and serializeTagSet writes each value as key,value, with semicolons
 * between pairs. For example, {env:[a,b]} gives "env,a;env,b".
 */
package com.appdynamics.sim.controller.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Data;

/**
 *  Tags set definition
 */
@Data
@TSCodeGen(exclude = true)
@UiCodeGen
public class TagsSetDto  {
    public static final String TAG_KEY_VALUE_DELIMITER = ",";
    public static final String TAG_TUPLE_DELIMITER = ";";
    public static final TagsSetDto NON_MATCHING_TAGS_SET = new TagsSetDto();
    private Map<String, List<String>> tagsSetMap;

    public TagsSetDto() {
        this.tagsSetMap = new HashMap<>();
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        // An AtomicInteger because a lambda may capture only effectively final locals; the first
        // entry gets index 0. Entries follow HashMap order, which is not fixed.
        AtomicInteger counter = new AtomicInteger();
        // With a null map the result is the empty string.
        if(tagsSetMap!=null) {
            tagsSetMap.entrySet()
                    .stream()
                    .forEach (e -> serializeTagSet(e.getKey(),
                                                   e.getValue(),
                                                   sb,
                                                   counter.getAndIncrement()));
        }

        return sb.toString();
    }

    private static void serializeTagSet(String key,
                                       List<String> values,
                                       StringBuilder sb,
                                       int counter){
        // Every entry after the first is set off from the one before it by a semicolon.
        if(counter>0){
            sb.append(TAG_TUPLE_DELIMITER);
        }
        if(values!=null && !values.isEmpty()) {
            ListIterator<String> iter = values.listIterator();
            while (iter.hasNext()) {
                // hasPrevious is false only before the first next() call, so the semicolon falls
                // between values and never before the first one.
                if (iter.hasPrevious()) {
                    sb.append(TAG_TUPLE_DELIMITER);
                }
                sb.append(key);
                sb.append(TAG_KEY_VALUE_DELIMITER);
                sb.append(iter.next());
            }
        }else{
            // A null or empty value list writes the bare key, e.g. "env".
            sb.append(key);
        }
        counter++;
    }
}
