// Stand-in for the crash reporter's rollout assignment (W_2), its builder and its variant (X_2).
package J2

data class X_2(val rolloutId: String, val variantId: String)

data class W_2(val rolloutVariant: X_2, val parameterKey: String, val parameterValue: String, val templateVersion: Long) {
    class a_2 {
        @JvmField var a: X_2? = null
        @JvmField var b: String? = null
        @JvmField var c: String? = null
        @JvmField var d = 0L

        /** Bit 1: templateVersion was set. */
        @JvmField var e = 0

        fun a(): W_2 {
            val variant = a
            val parameterKey = b
            val parameterValue = c
            if (variant == null || parameterKey == null || parameterValue == null || e and 1 == 0) {
                val missing = StringBuilder()
                if (variant == null) missing.append(" rolloutVariant")
                if (parameterKey == null) missing.append(" parameterKey")
                if (parameterValue == null) missing.append(" parameterValue")
                if (e and 1 == 0) missing.append(" templateVersion")
                throw IllegalStateException("Missing required properties:$missing")
            }
            return W_2(variant, parameterKey, parameterValue, d)
        }
    }
}
