package com.branonor.gzdj.app.support;

import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Supplies what the host (Robolectric) lacks and a device gives, before MyApp starts: the host
 * has no native-library folder, so Fresco's SoLoader is told not to look for one.
 */
public class HostSetup implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
    }
}
