/*
 * Drives the whole app for manual exploration. run starts the WebDAV, OWNCLOUD-path,
 * NextcloudStandIn, SFTP and ServiceHostsServer endpoints and records their addresses in vars. It
 * then launches MainActivity through AppHarness and feeds each script line, after variable
 * substitution, to step. step carries out one user action, then brings the device to rest: Compose
 * idles, DeviceApps handles what the activity started, enqueued work is released, and the screen
 * is printed as text and saved as an image. run sets main and scenario before the first step, and
 * the servers stay up until the last step ends.
 */
package com.lordezo.start

import android.app.Activity
import android.graphics.Bitmap
import android.hardware.biometrics.BiometricManager
import android.os.Environment
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lordezo.MainActivity
import com.lordezo.testing.AppHarness
import com.lordezo.testing.DeviceApps
import com.lordezo.testing.RcloneServer
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import com.lordezo.testing.SftpTestServer
import stubs.DropboxStandIn
import stubs.GoogleDriveStandIn
import stubs.GraphDriveStandIn
import stubs.NextcloudStandIn
import stubs.ServiceHostsServer
import stubs.SignInStandIn

/**
 * The start command's driver (see README): starts the servers and stand-ins, launches the app under
 * Robolectric and plays a script of user steps from the file named by -Dscript, printing what the
 * screen shows after each step (and a PNG under target/start/ where native graphics work).
 *
 * Steps, one a line: `show`, `click <text or content description>`, `type <field label> = <text>`,
 * `back`, `wait <ms>`, `background`, `biometric none|succeed|cancel`, `write <path> = <text>`. `${name}` in a step is replaced by a server's URL (printed at the start).
 * Web pages the app opens go to the device's browser and account choosers get the device's
 * Google account ([DeviceApps]).
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppDriver {
    /**
     * An empty rule: AppHarness launches the activity, and the rule only finds its Compose nodes
     * and acts on them.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * Set from onActivity at launch and passed to DeviceApps after every step.
     */
    private lateinit var main: Activity

    @Test fun run() {
        // Cleared on every run, so images and server folders from an earlier run don't mix in.
        val work = File("target/start").apply { deleteRecursively(); mkdirs() }
        // The WebDAV root starts with a Documents folder.
        val dav = File(work, "webdav").apply { File(this, "Documents").mkdirs() }
        // Names usable as ${name} in steps; server addresses are added once they are known.
        val vars = mutableMapOf("user" to RcloneServer.USER, "password" to RcloneServer.PASS)
        // The two RcloneServers close through use when run ends; the other servers are stopped in
        // the finally below, after the last step.
        RcloneServer(dav).use { webdav ->
            RcloneServer(File(work, "owncloud").apply { mkdirs() }, "/remote.php/webdav").use { owncloud ->
                val nextcloud = NextcloudStandIn(File(work, "nextcloud").apply { mkdirs() }, RcloneServer.USER, RcloneServer.PASS).start()
                val sftp = SftpTestServer()
                // start returns the port the SFTP server listens on.
                val sftpPort = sftp.start(File(work, "sftp").apply { mkdirs() })
                // DropboxStandIn, GraphDriveStandIn and GoogleDriveStandIn all serve this one
                // folder, so the same files show under each service.
                val cloud = File(work, "cloud").apply { mkdirs() }
                // All handlers share one ServiceHostsServer, whose URL becomes ${apiBase}.
                val hosts = ServiceHostsServer().apply {
                    DropboxStandIn(cloud, CLOUD_TOKEN).mountOn(this)
                    GraphDriveStandIn(cloud, CLOUD_TOKEN).mountOn(this)
                    GoogleDriveStandIn(cloud, DeviceApps.addGoogleAccount(AppHarness.app, GOOGLE_ACCOUNT)).mountOn(this)
                    SignInStandIn(CLOUD_TOKEN).mountOn(this)
                }.start()
                vars += mapOf(
                    "webdav" to webdav.url, "owncloud" to "http://127.0.0.1:${owncloud.port}", "nextcloud" to nextcloud.url,
                    "sftpPort" to "$sftpPort", "sftpKey" to sftp.privateKey, "apiBase" to hosts.url,
                )
                // Prints each variable as ${name} = value; sftpKey can be used in steps but is
                // left out of the printout.
                vars.filterKeys { it != "sftpKey" }.forEach { (k, v) -> println("\${$k} = $v") }
                try {
                    AppHarness.start()
                    // the device's shared storage, with the folders a phone has
                    listOf("DCIM/Camera", "DCIM/Screenshots", "Pictures/Screenshots", "Download").forEach { File(Environment.getExternalStorageDirectory(), it).mkdirs() }
                    // The storage path is added after AppHarness.start and printed the same way.
                    vars["storage"] = Environment.getExternalStorageDirectory().path.also { println("\${storage} = $it") }
                    scenario = AppHarness.launch().onActivity { main = it }
                    // Without -Dscript, start/sample.txt is played.
                    val script = File(System.getProperty("script") ?: "start/sample.txt")
                    // Blank lines and # lines are dropped before numbering, so step numbers count
                    // real steps only. Each ${name} is then replaced, e.g. "type Server =
                    // ${webdav}" gets the WebDAV URL.
                    script.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
                        .forEachIndexed { i, line -> step(i + 1, vars.entries.fold(line) { l, (k, v) -> l.replace("\${$k}", v) }, work) }
                } finally {
                    hosts.stop()
                    sftp.stop()
                    nextcloud.stop()
                }
            }
        }
    }

    private companion object {
        /**
         * One token, given to every cloud handler and to SignInStandIn.
         */
        const val CLOUD_TOKEN = "start-token"
        const val GOOGLE_ACCOUNT = "alice@example.org"
    }

    private fun step(n: Int, line: String, work: File) {
        // Splits at the first space only: "type Folder name = My Docs" gives the verb type and the
        // arg "Folder name = My Docs", and a step with no argument gets "".
        val (verb, arg) = line.split(' ', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        println("\n== $n. $line")
        // click prefers a node with the text, falls back to a content description, and always
        // takes the first match. A node with no scrollable parent can't be scrolled, so that
        // failure is ignored.
        when (verb) {
            "click" -> (compose.onAllNodes(hasText(arg)).fetchSemanticsNodes().takeIf { it.isNotEmpty() }
                ?.let { compose.onAllNodes(hasText(arg))[0] } ?: compose.onAllNodes(hasContentDescription(arg))[0])
                .also { runCatching { it.performScrollTo() } }.performClick() // scrolled into view first, as a user would
            "type" -> arg.split(" = ", limit = 2).let { (label, text) ->
                compose.onAllNodes(hasSetTextAction() and hasText(label))[0].performTextReplacement(text)
            }
            "back" -> Espresso.pressBackUnconditionally()
            "background" -> { // the user leaves the app for a moment and comes back
                // CREATED stops the activity; the main looper then runs for half a second before
                // the activity is resumed.
                scenario.moveToState(Lifecycle.State.CREATED)
                (System.currentTimeMillis() + 500).let { until -> AppHarness.waitFor { System.currentTimeMillis() >= until } }
                scenario.moveToState(Lifecycle.State.RESUMED)
            }
            "biometric" -> when (arg) { // the device's sensor, through Robolectric's shadows
                "none" -> Shadow.extract<ShadowBiometricManager>(AppHarness.app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
                "succeed" -> ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
                else -> ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "Cancelled")
            }
            "wait" -> (System.currentTimeMillis() + arg.toLong()).let { until ->
                AppHarness.waitFor(arg.toLong() + 5_000) { System.currentTimeMillis() >= until }
            }
            "write" -> arg.split(" = ", limit = 2).let { (path, text) -> // another app or device changes a file
                File(path).apply { parentFile!!.mkdirs() }.writeText(text)
            }
            "show" -> Unit
            else -> error("unknown step: $line")
        }
        // Every step, even show, ends with the same settling and printing.
        compose.waitForIdle()
        // getTestDriver below is non-null because AppHarness.start set up the test WorkManager.
        DeviceApps.handleStarted(main)
        // the device is online and charged: queued work's constraints are met, so it runs
        WorkManager.getInstance(AppHarness.app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()
            .forEach { WorkManagerTestInitHelper.getTestDriver(AppHarness.app)!!.setAllConstraintsMet(it.id) }
        // Each root prints as an indented text tree. Afterwards, each service started since the
        // last step is taken off Robolectric's queue, so it is reported only once.
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { printScreen(it) } // a dialog is a root of its own
        // a service the app started shows on a device as its foreground notification
        generateSequence { shadowOf(AppHarness.app).nextStartedService }.forEach { println("[service started] ${it.component?.shortClassName}") }
        runCatching {
            // The last root found is the one captured.
            val image = compose.onAllNodes(isRoot()).onLast().captureToImage().asAndroidBitmap()
            // Named after the step number and kept next to the server folders.
            File(work, "step-$n.png").outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun printScreen(node: SemanticsNode, depth: Int = 0) {
        // Builds one line from the node's own texts, its editable text in brackets and its content
        // descriptions in parentheses, then tags it.
        val c = node.config
        val text = (c.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(c.getOrNull(SemanticsProperties.EditableText)?.text?.let { "[$it]" }) +
            c.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "($it)" }).joinToString(" ")
        // Tags are button (only for a clickable node with text), selected, and the toggle state;
        // e.g. a checked switch labelled Wi-Fi only prints "Wi-Fi only <toggle On>".
        val actions = listOfNotNull("button".takeIf { SemanticsActions.OnClick in c && text.isNotEmpty() },
            "selected".takeIf { c.getOrNull(SemanticsProperties.Selected) == true },
            c.getOrNull(SemanticsProperties.ToggleableState)?.let { "toggle $it" })
        // A node with nothing to show prints nothing.
        if (text.isNotEmpty()) println("  ".repeat(depth) + text + actions.joinToString("") { " <$it>" })
        // Children indent one level only under a printed node, so layout wrappers add no depth.
        node.children.forEach { printScreen(it, if (text.isNotEmpty()) depth + 1 else depth) }
    }
}
