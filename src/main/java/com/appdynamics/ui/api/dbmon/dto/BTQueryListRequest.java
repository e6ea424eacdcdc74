/*
 * Request that carries a btId on top of the fields held by DBRequestData.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Request object for getting a listing of queries associated with a given bt.
 *
 */
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
@UiCodeGen
public class BTQueryListRequest extends DBRequestData {

    private long btId;

    public BTQueryListRequest() {
    }

    /**
     * The parent copies its own state first, then btId is read straight from requestData, which
     * therefore must be non-null.
     */
    public BTQueryListRequest(BTQueryListRequest requestData) {
        super(requestData);
        this.btId = requestData.btId;
    }

    public long getBtId() {
        return btId;
    }

    public void setBtId(long btId) {
        this.btId = btId;
    }
}
