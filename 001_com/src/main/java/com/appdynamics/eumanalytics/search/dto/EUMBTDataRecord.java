package com.appdynamics.eumanalytics.search.dto;

public class EUMBTDataRecord extends Record {

    private static final long serialVersionUID = 1L;
}
