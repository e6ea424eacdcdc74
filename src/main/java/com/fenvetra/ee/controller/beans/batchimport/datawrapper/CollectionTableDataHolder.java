package com.fenvetra.ee.controller.beans.batchimport.datawrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The column values of one row of a collection (join) table, in column order.
 */
public class CollectionTableDataHolder {

    private final List<Object> objectList = new ArrayList<Object>();

    public List<Object> getObjectList() {
        return objectList;
    }

    @Override
    public String toString() {
        return "CollectionTableDataHolder" + objectList;
    }
}
