package dev.openmobile.ui

import android.content.pm.ProviderInfo
import androidx.startup.InitializationProvider

/**
 * Robolectric runs this in place of OpenMobileApplication (a Test-named class beside the manifest's one). Android
 * creates the manifest's providers before Application.onCreate and Robolectric does not: this does the host's part
 * for androidx.startup's provider, which hands Settings() its Context.
 */
class TestOpenMobileApplication : OpenMobileApplication() {
    override fun onCreate() {
        InitializationProvider().attachInfo(this, ProviderInfo())
        super.onCreate()
    }
}
