// Stand-in for Play services' telemetry client and its binder proxy.
package telemetry

import android.os.IBinder

class RemoteProxy(@JvmField val binder: IBinder, @JvmField val interfaceToken: String)

class RemoteClient(private val service: RemoteProxy) {
    fun getService(): RemoteProxy = service
}
