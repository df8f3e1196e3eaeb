// Stand-in for Remote Config's rollouts interop: a() registers the rollouts subscriber.
package g3

class a_2 {
    var subscriberRegistered = false
        private set

    fun a() {
        subscriberRegistered = true
    }
}
