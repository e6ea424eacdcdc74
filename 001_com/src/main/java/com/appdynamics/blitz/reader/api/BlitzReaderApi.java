package com.appdynamics.blitz.reader.api;

public interface BlitzReaderApi {
}
