/*
 * Runs the AppStart test through JUnit from a plain main, prints each failure's trace, and exits
 * with 0 on success or 1 otherwise. The test starts the shared StubServer, builds MainActivity
 * under Robolectric with native graphics, runs the main looper for three seconds, and then draws
 * the window into a PNG and prints its visible texts.
 */
package com.dorneria.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorneria.app.activity.MainActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.system.exitProcess

/**
 * The app's start here: the stand-in server on this machine, then APP and MainActivity under
 * Robolectric. Writes target/app-start.png and prints the texts the first screen shows.
 */
fun main() {
    val result = JUnitCore.runClasses(AppStart::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        println("stand-in server: " + TestServer.server.url)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 3000
        // The condition is only the deadline, so waitUntil keeps idling the main looper for the
        // full three seconds, which lets queued server answers reach the screen before it is
        // drawn.
        waitUntil { System.currentTimeMillis() > end }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)
        File("target/app-start.png").writeBytes(png.toByteArray())
        println("screenshot: target/app-start.png")
        println("the screen shows: " + texts(root).joinToString(" | "))
    }

    private fun texts(view: View): List<String> = when {
        // An invisible or gone view drops its whole subtree, so only text that is on screen is
        // printed.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        // Children are visited depth first in child order, so the texts come out in view-tree
        // order.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
