// Stand-in for Firebase's component container and component factory.
package A2

interface B_2

interface e {
    fun l(container: B_2): Any?
}
