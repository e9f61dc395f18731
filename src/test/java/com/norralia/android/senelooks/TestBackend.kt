package com.norralia.android.senelooks

import stubs.backend.BackendServer
import java.nio.file.Paths

/**
 * One replacement backend for the test run, on 127.0.0.1; the app's clients are pointed at it
 * through the BuildConfig endpoint settings before any of them is built.
 */
object TestBackend {
    val server: BackendServer by lazy {
        BackendServer.start(0, Paths.get(System.getProperty("backend.data"))).also { server ->
            for (name in listOf("ANALYTICS_ENDPOINT", "MOBILE_ENDPOINT", "PRODUCT_URL", "DISTRIBUTOR_URL")) {
                System.setProperty("senelooks.$name", server.baseUrl())
            }
        }
    }
}
