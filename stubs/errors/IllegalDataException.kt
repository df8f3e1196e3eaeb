// Stand-in for the JSON library's JsonIOException.
package errors

/**
 * This extends RuntimeException directly, while Gson's JsonIOException extends JsonParseException.
 */
class IllegalDataException(message: String) : RuntimeException(message)
