package app.core.business.virtual.init;

import android.app.Application;

import com.app.lib.c.core.VirtualCore;

/**
 * The program's set-up of the virtual app core, handed to VirtualCore.initialize once the
 * operation is allowed. The host process needs no more than the core's own main-process step.
 */
public class AppVirtualInitializer extends VirtualCore.VirtualInitializer {

    private final Application application;
    private final VirtualCore core;

    public AppVirtualInitializer(Application application, VirtualCore core) {
        this.application = application;
        this.core = core;
    }
}
