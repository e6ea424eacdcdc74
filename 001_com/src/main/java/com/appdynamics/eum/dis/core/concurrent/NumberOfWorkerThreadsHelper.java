package com.appdynamics.eum.dis.core.concurrent;

public class NumberOfWorkerThreadsHelper {
}
