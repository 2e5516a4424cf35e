package dev.openmobile

import android.content.pm.PackageManager
import android.net.Uri
import dev.openmobile.stubs.BackendStub
import dev.openmobile.ui.idleMain
import org.robolectric.RuntimeEnvironment

private fun setting(name: String): String {
    val app = RuntimeEnvironment.getApplication()
    return app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData.getString(name)!!
}

/** The base URL that the manifest's settings give the application's NetworkManager. */
fun baseUrl() = setting("dev.openmobile.BASE_URL")

/** The backend stand-in at that base URL, with the key that the settings give. */
fun startBackend() = BackendStub(Uri.parse(baseUrl()).port, setting("dev.openmobile.PK_LIVE")).start()

/** Idles the main looper, where callbacks and toasts arrive, until [result] gives a value. */
fun <T : Any> awaitOnMain(result: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        idleMain()
        result()?.let { return it }
        check(System.currentTimeMillis() < end) { "nothing arrived in 10 s" }
        Thread.sleep(20)
    }
}
