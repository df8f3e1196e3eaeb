// Stand-in for the JSON library's object constructor.
package factories

interface Disposable {
    fun create(): Any?
}
