package com.appdynamics.arc;

public interface TransientOperationsService {
}
