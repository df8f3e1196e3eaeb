// Stand-in for Play services' remote call interface.
package remotecall

interface RemoteCall {
    fun writeTelemetryData(client: Any?, completion: Any?)
}
