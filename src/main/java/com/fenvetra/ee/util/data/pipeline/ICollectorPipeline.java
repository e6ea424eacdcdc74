package com.fenvetra.ee.util.data.pipeline;

/**
 * A collector pipeline manages the addition, removal and retrieval of {@link ICollector} interfaces.
 *
 */
public interface ICollectorPipeline {

    public void addFirst(String name, ICollector collector);
    
    public void addLast(String name, ICollector collector);
    
    public ICollector get(String name);
    
    public String[] getCollectorNames();
    
}
