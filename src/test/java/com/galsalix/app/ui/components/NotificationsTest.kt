/*
 * Signs in through the login screen and checks the notification features of MainActivity. Posted
 * notifications and started activities are read through Robolectric shadows. The first test seeds
 * two notifications, waits for the bell to show 2, opens the list and marks all read. It then
 * checks the stored lu flags and the system notifications posted. The second publishes version 2
 * with a download link and checks that the update button starts a view intent for it.
 */
package com.galsalix.app.ui.components

import android.Manifest
import com.galsalix.app.StoreRule
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galsalix.app.MainActivity
import com.galsalix.app.TestStore
import com.galsalix.app.data.model.Notif
import com.galsalix.app.di.AppContainer
import com.galsalix.app.ui.auth.attendre
import com.galsalix.app.ui.auth.cliquer
import com.galsalix.app.ui.auth.seConnecter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The notifications bell, list and mark-all-read; the update offer. */
@RunWith(AndroidJUnit4::class)
class NotificationsTest {
    @get:Rule(order = 0) val store = StoreRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Application context, used to grant the permission, fetch the notification manager and read
     * started activities.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()

    @After fun fin() = TestStore.deconnecter()

    @Test
    fun cloche_liste_toutLu_etNotificationsAndroid() {
        // Granted first: posting system notifications needs POST_NOTIFICATIONS at runtime from
        // Android 13.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val uid = TestStore.compte("notif@exemple.cd"); TestStore.deconnecter()
        // Two notifications for the new user. Their titles are checked in the list and as system
        // notifications, and their ids are kept to check lu.
        val ids = listOf("Commande expédiée", "Nouveau message").map { t ->
            TestStore.ajouter("notifications") { Notif(it, uid, "vendeur1", t, "Détail", "COMMANDE") }
        }
        rule.seConnecter("notif@exemple.cd")
        // Waits for a node described as Notifications that also shows 2, the count of the two
        // seeded notifications.
        rule.waitUntil(5_000) { rule.onAllNodes(hasContentDescription("Notifications") and hasText("2")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Notifications").performClick()
        rule.attendre("Commande expédiée", partiel = true)
        rule.attendre("Nouveau message", partiel = true)
        rule.cliquer("Tout lu")
        // Tout lu must set lu on both stored documents, not just in the UI.
        rule.waitUntil(5_000) { ids.all { TestStore.lire("notifications", it, Notif::class.java)!!.lu } }
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Titles of every notification posted to the system, compared as a set so their order does
        // not matter.
        val titres = shadowOf(nm).allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }
        assertEquals(setOf("Commande expédiée", "Nouveau message"), titres.toSet())
    }

    @Test
    fun versionPublieeSuperieure_offreLeLien() {
        TestStore.compte("maj@exemple.cd"); TestStore.deconnecter()
        // The version is published before login; the offer is looked for once the user is signed
        // in.
        runBlocking { AppContainer.financeRepository.publierVersion(2, "https://exemple.cd/app.apk") }
        rule.seConnecter("maj@exemple.cd")
        rule.attendre("Mise à jour disponible")
        rule.cliquer("Mettre à jour")
        // Drains every started activity, so an activity launched before the update click does not
        // hide the view intent.
        val lances = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertTrue(lances.any { it.action == Intent.ACTION_VIEW && it.dataString == "https://exemple.cd/app.apk" })
    }
}
