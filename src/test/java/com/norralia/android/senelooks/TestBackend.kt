package com.norralia.android.senelooks

import android.os.Environment
import stubs.backend.BackendServer
import stubs.contentserver.ContentServer
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

/**
 * The replacement servers for a test class (each runs in its own JVM), on 127.0.0.1, each working
 * on a copy of its data that a test may change. The app's clients are pointed at the backend
 * through the BuildConfig endpoint settings, and the SDK at the content server through its
 * external config file, before either is first used.
 */
object TestBackend {
    val dataDir: Path by lazy { copyOf(Paths.get(System.getProperty("backend.data"))) }

    val server: BackendServer by lazy {
        BackendServer.start(0, dataDir).also { server ->
            for (name in listOf("ANALYTICS_ENDPOINT", "MOBILE_ENDPOINT", "PRODUCT_URL", "DISTRIBUTOR_URL")) {
                System.setProperty("senelooks.$name", server.baseUrl())
            }
        }
    }

    val catalogDir: Path by lazy { copyOf(Paths.get(System.getProperty("content.catalog"))) }

    val content: ContentServer by lazy { ContentServer.start(0, catalogDir) }

    /** Writes the SDK's external config (it is read from the current test's external storage). */
    fun pointSdkAtContentServer() {
        content.writeSdkConfig(File(Environment.getExternalStorageDirectory(), "renvivel/mcsdk/config.json").toPath())
    }

    private fun copyOf(source: Path): Path {
        val target = Files.createTempDirectory("stub-data")
        source.toFile().copyRecursively(target.toFile())
        return target
    }
}
