/*
 * Stands in for the outside apps that the add-account screen starts, so a test can finish a
 * sign-in without leaving Robolectric. addGoogleAccount puts an account and a Drive auth token
 * into the shadow account manager. handleStarted then drains the activity's queue of started
 * intents in order and answers each browser or account-chooser request. Call handleStarted after
 * the click that launches the outside app; intents started later wait for the next call.
 */
package com.lordezo.testing

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.SignInStandIn

/**
 * The device's apps the add-account screen hands off to, for tests and the start driver: the
 * browser (opens a web page, here the sign-in stand-in's, and follows its redirect back into the
 * app through the manifest's intent filter) and the system account chooser (the user picks the
 * device's first account of an allowed type).
 */
object DeviceApps {
    /** Puts Google account [name] on the device; its account manager hands out the returned Drive token. */
    fun addGoogleAccount(context: Context, name: String): String = Account(name, "com.google").let { account ->
        shadowOf(AccountManager.get(context)).addAccount(account)
        "ya29.token-of-$name".also { AccountManager.get(context).setAuthToken(account, "oauth2:https://www.googleapis.com/auth/drive", it) }
    }

    /** Plays the browser or chooser for each activity [activity] started since the last call. */
    fun handleStarted(activity: Activity) {
        val shadow = shadowOf(activity)
        while (true) {
            // Returns once the queue is empty; intents that are neither a web page nor the chooser
            // are taken off the queue and ignored.
            val intent = shadow.nextStartedActivity ?: return
            if (intent.action == Intent.ACTION_VIEW && intent.data?.scheme?.startsWith("http") == true) {
                val back = Intent(Intent.ACTION_VIEW, Uri.parse(SignInStandIn.browse(intent.data.toString())))
                // Resolving through the package manager finds the app activity that the manifest
                // registers for the redirect URI; if there is none, the test fails here.
                val target = activity.packageManager.resolveActivity(back, 0)?.activityInfo ?: error("no activity takes $back")
                // the app's activity that takes the redirect runs until it finishes itself, then is gone
                val redirect = Robolectric.buildActivity(Class.forName(target.name).asSubclass(Activity::class.java), back).setup()
                // setup has already run create, start and resume; the wait ends when the activity
                // finishes itself, and the teardown that follows keeps it from lingering.
                AppHarness.waitFor { redirect.get().isFinishing }
                redirect.pause().stop().destroy()
            } else if (intent.component?.className == "android.accounts.ChooseTypeAndAccountActivity") {
                val types = intent.getStringArrayExtra("allowableAccountTypes").orEmpty()
                // Throws if no device account has an allowed type; a missing extra gives an empty
                // list and so always throws.
                val account = AccountManager.get(activity).accounts.first { it.type in types }
                shadow.receiveResult(intent, Activity.RESULT_OK, Intent()
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                    .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type))
            }
        }
    }
}
