package com.appdynamics.synthetic.mapper;

public class SynthDTOMapper {
}
