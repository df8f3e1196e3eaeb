// Stand-in for the config library's value source.
package configsource

import configvalue.ConfigValue

interface ConfigListener {
    fun get(key: String): ConfigValue?
}
