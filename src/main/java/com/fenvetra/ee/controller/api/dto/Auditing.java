package com.fenvetra.ee.controller.api.dto;

import java.util.Map;

public interface Auditing
{
    /**
     * The fields of this object that an audit record shows, by name.
     */
    Map<String, Object> toAuditMap();
}
