// Stand-in for the library's logger holder type.
package holders

class Loggers {
    class LoggerHolder
}
