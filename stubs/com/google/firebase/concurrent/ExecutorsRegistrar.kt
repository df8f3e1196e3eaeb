// Stand-in for Firebase's executors registrar: b gives the shared background executor.
package com.google.firebase.concurrent

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.function.Supplier

class ExecutorsRegistrar {
    companion object {
        private val background: ExecutorService by lazy { Executors.newCachedThreadPool() }

        @JvmField
        val b = Supplier { background }
    }
}
