package com.fenvetra.ee.controller.api.constants;

public final class ApplicationDiagnosticDataTypeHelper
{
    private ApplicationDiagnosticDataTypeHelper()
    {
    }

    /**
     * @return the type of the entity an application diagnostic data of this type belongs to: a
     *         node for memory diagnostics, a tier for errors, thread tasks, stack traces and service
     *         end points, the application for browser (EUM) data and the mobile application for
     *         mobile requests
     */
    public static EntityType getParentEntityType(ApplicationDiagnosticDataType type)
    {
        switch (type)
        {
            case MEMORY:
            case CACHE:
            case TRACKED_OBJECT:
            case COLLECTIONS:
                return EntityType.APPLICATION_COMPONENT_NODE;
            case ERROR:
            case STACK_TRACE:
            case THREAD_TASK:
            case SERVICE_ENDPOINT:
                return EntityType.APPLICATION_COMPONENT;
            case MOBILE_REQUEST:
                return EntityType.MOBILE_APPLICATION;
            case BASE_PAGE:
            case IFRAME:
            case AJAX_REQUEST:
            case SYNTH_JOB_REF:
            case VIRTUAL_PAGE:
            default:
                return EntityType.APPLICATION;
        }
    }
}
