package com.fenvetra.ee.util.data.pipeline;

/**
 * This is meant to build the splitter if information needs to be obtained from a source other than the factory.
 * If you are statically instantiating the Splitter beforehand the factory can't be shared among many collectors.
 *
 */
public interface ISplitterFactory {
    public ISplitter getSplitter() throws Exception;
}
