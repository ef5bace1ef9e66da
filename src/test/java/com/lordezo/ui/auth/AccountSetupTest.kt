package com.lordezo.ui.auth

import android.app.Activity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lordezo.data.repository.AccountRepository
import com.lordezo.data.security.CredentialStore
import com.lordezo.testing.AppHarness
import com.lordezo.testing.DeviceApps
import com.lordezo.testing.RcloneServer
import com.lordezo.testing.SftpTestServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import stubs.DropboxStandIn
import stubs.GoogleDriveStandIn
import stubs.GraphDriveStandIn
import stubs.ServiceHostsServer
import stubs.SignInStandIn

/** Adding accounts through the app: Settings, Add account, a provider, its form or sign-in, test, save. */
@RunWith(AndroidJUnit4::class)
class AccountSetupTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var activity: Activity

    private fun start() {
        AppHarness.start()
        AppHarness.launch().onActivity { activity = it }
    }

    private fun shows(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Waits up to 15 seconds for a node containing the text and throws on timeout.
     */
    private fun waitFor(text: String) = compose.waitUntil(15_000) { shows(text) }
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun type(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
    private fun testConnection(expect: String) {
        // The button may sit below the visible form, so it is scrolled into view first.
        compose.onNodeWithText("Test connection").performScrollTo().performClick()
        waitFor(expect)
    }

    private fun addAccount(provider: String) {
        // More than one node may carry the Settings text, so the first is clicked rather than
        // demanding a single match.
        compose.onAllNodes(hasText("Settings"))[0].performClick()
        click("Add account")
        click(provider)
    }

    /** The saved account's credentials, as the repository gives them back, and the row's own. */
    private fun saved(): Pair<Map<String, String>, String> = runBlocking {
        val repo = AccountRepository(AppHarness.db.cloudAccountDao(), CredentialStore(AppHarness.app))
        // The last row of the observed list is taken to be the account just saved.
        val row = repo.observeAll().first().last()
        // getAccount returns the row with its credentials filled in, while row.credentialJson is
        // what the table itself holds.
        val creds = Json.parseToJsonElement(repo.getAccount(row.id)!!.credentialJson).jsonObject
        creds.mapValues { it.value.jsonPrimitive.content } to row.credentialJson
    }

    @Test fun webDavAccountValidatedTestedSavedAndRemoved() {
        RcloneServer(tmp.newFolder("dav")).use { dav ->
            start()
            addAccount("WebDAV")
            // An empty form is rejected with the required-fields message.
            testConnection("Fill in all required fields first")
            type("Server URL", dav.url)
            // An http URL brings up the plain-http warning while the user types, before any
            // connection test.
            waitFor("Plain http")
            type("Username", RcloneServer.USER)
            type("Password", "wrong")
            testConnection("Connection failed")
            // A failed connection test leaves Save disabled.
            compose.onNodeWithText("Save").assertIsNotEnabled()
            type("Password", RcloneServer.PASS)
            testConnection("Connection successful")
            click("Save")
            waitFor("WebDAV · ${RcloneServer.USER}")
            val (creds, rowCreds) = saved()
            assertEquals(mapOf("username" to RcloneServer.USER, "password" to RcloneServer.PASS), creds)
            // The secret is kept only in the credential store; the account row's own credentials
            // field is empty.
            assertEquals("", rowCreds)

            val id = runBlocking { AppHarness.db.cloudAccountDao().observeAll().first().single().id }
            compose.onNode(hasContentDescription("Remove WebDAV")).performClick()
            waitFor("No accounts yet")
            // Removing the account also deletes its stored credentials.
            assertNull(CredentialStore(AppHarness.app).getCredJson(id))
        }
    }

    @Test fun sftpAccountWithPasswordThenKey() {
        val server = SftpTestServer()
        val port = server.start(tmp.newFolder("sftp"))
        try {
            start()
            addAccount("SFTP")
            type("Host", "127.0.0.1")
            type("Port", "$port")
            type("Username", SftpTestServer.USER)
            type("Password", SftpTestServer.PASS)
            testConnection("Connection successful")
            // Switching to the key user, clearing the password and pasting the OpenSSH private key
            // must also connect.
            type("Username", SftpTestServer.KEY_USER)
            type("Password", "")
            type("Private key (PEM, optional)", server.privateKey)
            testConnection("Connection successful")
            click("Save")
            waitFor("SFTP · ${SftpTestServer.KEY_USER}")
            // The emptied password is not saved, so the credentials hold only username and
            // private_key.
            assertEquals(mapOf("username" to SftpTestServer.KEY_USER, "private_key" to server.privateKey), saved().first)
        } finally {
            server.stop()
        }
    }

    @Test fun dropboxAndOneDriveSignInThroughRedirectGoogleThroughChooser() {
        val root = tmp.newFolder("cloud")
        val google = "alice@example.org"
        val hosts = ServiceHostsServer().apply {
            SignInStandIn(TOKEN).mountOn(this)
            DropboxStandIn(root, TOKEN).mountOn(this)
            GraphDriveStandIn(root, TOKEN).mountOn(this)
            GoogleDriveStandIn(root, DeviceApps.addGoogleAccount(AppHarness.app, google)).mountOn(this)
        }.start()
        try {
            start()
            // Each row breaks into four strings: the provider name, its sign-in button, the
            // expected email and the access token that should be saved.
            for ((provider, button, email, token) in listOf(
                listOf("Dropbox", "Sign in with Dropbox", "stand-in@localhost", TOKEN),
                listOf("OneDrive", "Sign in with OneDrive", "stand-in@localhost", TOKEN),
                listOf("Google Drive", "Choose Google account", google, "google_account:$google"),
            )) {
                addAccount(provider)
                click(button)
                // Answers whatever the button just started: the browser redirect for Dropbox and
                // OneDrive, or the account chooser for Google Drive.
                DeviceApps.handleStarted(activity)
                waitFor("Signed in as $email")
                testConnection("Connection successful")
                click("Save")
                waitFor("$provider · $email")
                // For Google Drive the saved access_token is google_account: followed by the
                // chosen email, not the token put on the device.
                assertEquals(mapOf("access_token" to token), saved().first)
            }
        } finally {
            hosts.stop()
        }
    }

    private companion object {
        const val TOKEN = "signed-in-token"
    }
}
