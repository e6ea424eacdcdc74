/*
 * Abstract base that holds an application container, a mobile application and a platform string
 * for subclasses to inherit. It declares no abstract methods, so it is used only by extending it.
 * Access goes through plain getters and setters that do no validation.
 */
package com.appdynamics.ui.api.eum.mobile;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.MobileApplication;

@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class AMobileViewData {
    /**
     * All three fields stay null until their setters run. Nothing here checks that they describe
     * the same app.
     */
    private Application application;
    private MobileApplication mobileApp;
    private String platform;

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public MobileApplication getMobileApp() {
        return mobileApp;
    }

    public void setMobileApp(MobileApplication mobileApp) {
        this.mobileApp = mobileApp;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
