package com.appdynamics.eventsvc.util;

/**
 * A translator between an event service data point and its controller DTO.
 *
 * @param <T> the event service type
 * @param <U> the controller type
 */
public interface EventServiceDTOTranslator<T, U> {

    T toEventServiceDTO(U controllerDTO) throws Exception;

    U fromEventServiceDTO(T eventServiceDTO) throws Exception;
}
