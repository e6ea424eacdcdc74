package com.fenvetra.ee.controller.api.dto.preferences.frequentlyvisited;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;

/**
 *  Base interface of frequently visited items.
 *
 * @param <K> type of the item id
 */

@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public interface FrequentlyVisitedItem<K> {
    
    K getId();
    
    long getCount();
    
    void setCount(long count);
            
    /**
     * The raw return type loses K, so callers need a cast to get the typed id back.
     */
    FrequentlyVisitedItem getClone();
    
}
