// Stand-in for the library's event list (c_2) and what it builds (d_2).
package L4

class d_2

interface c_2 {
    fun a(): d_2
}
