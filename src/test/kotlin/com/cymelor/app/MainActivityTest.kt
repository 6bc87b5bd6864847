/*
 * Drives MainActivity through Robolectric with a Compose test rule: each test clicks or types into
 * nodes found by their visible Spanish text, then checks the screen, the shadowed MediaPlayer
 * state, captured pixels, started intents or toasts. The player tests register the stream's media
 * info with ShadowMediaPlayer before any click so that prepare and start can succeed. Contact
 * tests share writeContact, and the last one relies on the dialog staying open after a failed send
 * so it can add text and send again.
 */
package com.cymelor.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaPlayer
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.net.URLDecoder

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Opens the contact dialog, types into each field found as an editable node showing its label,
     * then presses send; callers read the outcome from started activities or toasts.
     */
    private fun writeContact(nombre: String, mensaje: String) {
        rule.onNodeWithText("Contacto").performClick()
        rule.onNode(hasSetTextAction() and hasText("Nombre completo")).performTextInput(nombre)
        rule.onNode(hasSetTextAction() and hasText("Número de celular")).performTextInput("0991234567")
        rule.onNode(hasSetTextAction() and hasText("Mensaje")).performTextInput(mensaje)
        rule.onNodeWithText("Enviar Mensaje").performClick()
    }

    @Test
    fun launcherOpensThePlayerScreen() {
        val launch = rule.activity.packageManager.getLaunchIntentForPackage("com.cymelor.app")!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        listOf("● EN VIVO", "Radio La Onda", "Reproducir Radio", "Contacto").forEach {
            rule.onNodeWithText(it).assertExists()
        }
        rule.onNodeWithContentDescription("Logo Radio La Onda").assertExists()
        rule.onNodeWithText("© 2010 Radio La Onda.", substring = true).assertExists()
    }

    @Test
    fun playStartsTheStreamAndPauseReleasesIt() {
        // Gives the stream a 60-second duration and no preparation delay, so the player can reach
        // STARTED during the click.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM_URL), MediaInfo(60_000, 0))
        val players = mutableListOf<MediaPlayer>()
        // Every player created after this is appended, so players.last() is the newest and the
        // list size counts creations.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }

        rule.onNodeWithText("Reproducir Radio").performClick()
        rule.onNodeWithText("Pausar Radio").assertExists()
        assertEquals(State.STARTED, shadowOf(players.last()).state)

        rule.onNodeWithText("Pausar Radio").performClick()
        rule.onNodeWithText("Reproducir Radio").assertExists()
        // END rather than PAUSED shows that pausing released the player.
        assertEquals(State.END, shadowOf(players.last()).state)

        // The next play starts a new player.
        rule.onNodeWithText("Reproducir Radio").performClick()
        rule.onNodeWithText("Pausar Radio").assertExists()
        // Two entries prove that the second play built a fresh player instead of reusing the
        // released one.
        assertEquals(2, players.size)
        assertEquals(State.STARTED, shadowOf(players.last()).state)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun playingBarsMoveWithoutAJumpWhenTheWaveCycleRestarts() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM_URL), MediaInfo(60_000, 0))
        // The test clock runs infinite animations only when it is advanced by hand from their start.
        rule.mainClock.autoAdvance = false
        // Recreating after disabling auto-advance makes the screen's animations start under the
        // manual clock.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("Reproducir Radio").performClick()

        val view = rule.activity.window.decorView
        // 90 frames of 16 ms cover the 1200 ms restart of the wave's phase.
        val frames = List(90) {
            rule.mainClock.advanceTimeByFrame()
            // NATIVE graphics mode makes draw fill this ARGB bitmap with real pixels, so each
            // frame is a full snapshot of the window.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            IntArray(view.width * view.height).also { bitmap.getPixels(it, 0, view.width, 0, 0, view.width, view.height) }
        }
        // Counts the pixels that differ between consecutive frames, giving 89 counts for 90
        // frames.
        val changes = frames.zipWithNext { a, b -> a.indices.count { a[it] != b[it] } }
        // Every frame must change some pixels, so the bars never freeze.
        assertTrue(changes.min() > 0)
        // For example, if the smallest change is 400 pixels, no step may reach 800, which a jump
        // at the cycle restart would exceed.
        assertTrue("pixels changed per frame: $changes", changes.max() < 2 * changes.min())
    }

    @Test
    fun contactOpensTheWhatsAppLinkWithTheMessage() {
        writeContact("Ana Pérez", "Saludos a la radio")

        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        val url = intent.dataString!!
        assertTrue(url.startsWith("https://api.whatsapp.com/send?phone=593900000000&text="))
        // Decoding as UTF-8 turns escaped spaces and accents back into the typed values before
        // comparing.
        val text = URLDecoder.decode(url.substringAfter("&text="), "UTF-8")
        listOf("Ana Pérez", "0991234567", "Saludos a la radio").forEach { assertTrue(text.contains(it)) }
        // A successful send closes the dialog.
        rule.onNodeWithText("Enviar Mensaje").assertDoesNotExist()
    }

    @Test
    fun contactShowsToastsOnMissingFieldsOrNoAppAndCancelCloses() {
        writeContact("Ana", "")
        assertEquals("Llena tu nombre y el mensaje", ShadowToast.getTextOfLatestToast())
        // An empty message fails validation, so no intent is started.
        assertNull(shadowOf(rule.activity).nextStartedActivity)

        // With activity checking on, starting an intent that no installed activity resolves
        // throws, which the screen reports with a toast.
        shadowOf(rule.activity.application).checkActivities(true)
        rule.onNode(hasSetTextAction() and hasText("Mensaje")).performTextInput("Hola")
        rule.onNodeWithText("Enviar Mensaje").performClick()
        assertEquals("No se pudo abrir WhatsApp", ShadowToast.getTextOfLatestToast())
        // The typed text is still present, so a failed launch keeps the dialog and its input.
        rule.onNode(hasSetTextAction() and hasText("Hola")).assertExists()

        rule.onNodeWithText("Cancelar").performClick()
        // Cancel closes the dialog without sending.
        rule.onNodeWithText("Enviar Mensaje").assertDoesNotExist()
    }
}
