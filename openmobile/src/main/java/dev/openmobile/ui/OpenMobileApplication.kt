package dev.openmobile.ui

import android.app.Application
import android.content.pm.PackageManager
import dev.openmobile.core.ManagerType
import dev.openmobile.core.OpenMobileCore
import dev.openmobile.network.NetworkManager
import dev.openmobile.notification.OMNotificationManager

/**
 * The library's start: creates OpenMobileCore's client and registers the UI, network and notification managers.
 * The backend's base URL and key are the manifest's meta-data dev.openmobile.BASE_URL and dev.openmobile.PK_LIVE.
 */
open class OpenMobileApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        val metaData = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        OpenMobileCore.initialize()
        OpenMobileCore.registerActionManager(ManagerType.UI, UIManager.initialize(this))
        OpenMobileCore.registerActionManager(
            ManagerType.NETWORK,
            NetworkManager(metaData.getString("dev.openmobile.BASE_URL")!!, metaData.getString("dev.openmobile.PK_LIVE")!!, null)
        )
        OpenMobileCore.registerActionManager(ManagerType.NOTIFICATION, OMNotificationManager(this))
    }
}
