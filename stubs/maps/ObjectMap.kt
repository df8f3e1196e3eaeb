// Stand-in for the collection library's hash map.
package maps

class ObjectMap<K, V> : HashMap<K, V> {
    constructor() : super()
    constructor(capacity: Int) : super(capacity)
}
