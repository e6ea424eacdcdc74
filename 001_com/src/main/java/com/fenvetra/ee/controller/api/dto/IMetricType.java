package com.fenvetra.ee.controller.api.dto;

public interface IMetricType
{
    String getMetricName();
}
