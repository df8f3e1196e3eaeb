// Stand-in for the library's source type.
package G1

interface a_2
