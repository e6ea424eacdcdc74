package com.appdynamics.controller.piidelete.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;

import java.util.ArrayList;
import java.util.List;

/**
 * Scope of a PII delete over request snapshots, optionally only of some URIs and user
 * experiences.
 */
public class RsdQueryScope extends QueryScope {

    private List<String> uris = new ArrayList<>();
    private List<RequestUserExperience> experiences = new ArrayList<>();

    public List<String> getUris() {
        return uris;
    }

    public void setUris(List<String> uris) {
        this.uris = uris;
    }

    public List<RequestUserExperience> getExperiences() {
        return experiences;
    }

    public void setExperiences(List<RequestUserExperience> experiences) {
        this.experiences = experiences;
    }
}
