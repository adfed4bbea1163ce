/*
 * Runs as a test so a cold launch can be started in Robolectric with native graphics, reporting
 * where it ends up.
 */
package com.calnetor

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): taps the launcher icon, lets the splash run, then prints the
 * screen it lands on with its visible texts and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = AppRunner()
        app.launch()
        // A long settle gives the splash time to route before the screen is read.
        val screen = app.settle(3000)
        println("Landed on: ${screen.javaClass.simpleName}")
        app.visibleTexts().forEach { println("  $it") }
        app.screenshot(File("target/start-screen.png"))
        println("Screenshot: target/start-screen.png")
    }
}
