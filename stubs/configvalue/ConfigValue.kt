// Stand-in for the config library's value type.
package configvalue

class ConfigValue
