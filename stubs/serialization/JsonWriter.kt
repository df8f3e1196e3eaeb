// Stand-in for the JSON library's writer and its settings: writes maps, lists, strings, numbers, booleans and null.
package serialization

import java.io.Writer

/** settings: whether map entries whose value is null are written. */
class SerializationConfig(
    @JvmField val settings: Boolean,
    @JvmField val indent: String,
    @JvmField val lineSeparator: String,
    @JvmField val pretty: Boolean,
)

class JsonWriter(
    @JvmField val writer: Writer,
    private val serializeNulls: Boolean,
    private val indent: String,
    private val lineSeparator: String,
    private val pretty: Boolean,
) {
    fun writeValue(src: Any?) = write(src, 0)

    /** Ends the document: pretty text closes with a line separator. */
    fun finish() {
        if (pretty) writer.write(lineSeparator)
    }

    private fun write(value: Any?, depth: Int) {
        when (value) {
            // NaN and infinities are written as bare text here, while Gson's JsonWriter rejects
            // them unless it is lenient.
            null, is Boolean, is Number -> writer.write(value.toString())
            is Map<*, *> -> {
                val entries = value.entries.filter { serializeNulls || it.value != null }
                container('{', '}', entries, depth) { entry ->
                    string(entry.key.toString())
                    writer.write(if (pretty) ": " else ":")
                    write(entry.value, depth + 1)
                }
            }
            is Iterable<*> -> container('[', ']', value.toList(), depth) { write(it, depth + 1) }
            is Array<*> -> write(value.asList(), depth)
            else -> string(value.toString())
        }
    }

    private fun <T> container(open: Char, close: Char, items: List<T>, depth: Int, item: (T) -> Unit) {
        writer.write(open.code)
        items.forEachIndexed { index, element ->
            if (index > 0) writer.write(",")
            newLine(depth + 1)
            item(element)
        }
        if (items.isNotEmpty()) newLine(depth)
        writer.write(close.code)
    }

    private fun newLine(depth: Int) {
        if (pretty) writer.write(lineSeparator + indent.repeat(depth))
    }

    private fun string(text: String) {
        writer.write("\"")
        for (c in text) {
            when {
                c == '"' || c == '\\' -> writer.write("\\" + c)
                c == '\n' -> writer.write("\\n")
                c < ' ' -> writer.write(String.format("\\u%04x", c.code))
                else -> writer.write(c.code)
            }
        }
        writer.write("\"")
    }
}
