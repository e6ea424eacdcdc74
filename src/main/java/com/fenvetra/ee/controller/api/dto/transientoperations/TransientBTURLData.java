/*
 * Holds captured URL items plus a separate count. As in TransientBTSnapshotResult, size is not
 * derived from the array and may differ from urlDataItems.length.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * A page of captured URLs and the total number captured.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransientBTURLData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; the array is stored and returned by reference, not copied.
     */
    private TransientBTURLDataItem[] urlDataItems;
    /**
     * A primitive int that is 0 until set, and independent of urlDataItems.length.
     */
    private int size;

    public TransientBTURLDataItem[] getUrlDataItems() {
        return urlDataItems;
    }

    public void setUrlDataItems(TransientBTURLDataItem[] urlDataItems) {
        this.urlDataItems = urlDataItems;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
