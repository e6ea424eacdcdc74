/*
 * Search request held in public fields; the Integer paging values may be null.
 */
package com.appdynamics.mobileapp.dto.v7;

import java.io.Serializable;

public class EntitySearchQueryV7 implements Serializable {

    private static final long serialVersionUID = 1L;

    public String searchText;
    public Integer offset;
    public Integer pageSize;
    public String[] entityTypes;
}
