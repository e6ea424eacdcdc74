package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class PolicyAggregationScopeStateV2 implements Serializable
{
    private static final long serialVersionUID = 1L;
}
