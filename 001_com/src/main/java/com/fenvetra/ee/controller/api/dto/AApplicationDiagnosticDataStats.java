package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public abstract class AApplicationDiagnosticDataStats implements Serializable
{
    private static final long serialVersionUID = 1L;
}
