/*
 * Drives MainActivity under Robolectric, with a temporary folder as the storage bucket and
 * ShadowMediaPlayer in place of real playback. Every test calls launch first, which sets the
 * bucket property and builds the activity. The test then taps rows and advances the main looper's
 * clock with idle, so preparation, progress updates and track ends happen on demand.
 */
package com.pn.chalisa

import android.app.AlertDialog.BUTTON_NEGATIVE
import android.app.AlertDialog.BUTTON_NEUTRAL
import android.app.AlertDialog.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val bucket = TemporaryFolder()
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * These read through the controller on each use, so they work only after launch.
     */
    private val activity get() = controller.get()
    private val b get() = activity.binding

    /** Starts MainActivity on a bucket whose mp3 folder holds these tracks, each durationMs long. */
    private fun launch(vararg tracks: String, durationMs: Int = 125000, preparationMs: Int = 0) {
        // newFolder throws if mp3 already exists, so launch runs only once per test.
        val mp3 = bucket.newFolder("mp3")
        for (track in tracks) {
            val file = File(mp3, track).apply { writeText("") }
            // The files are empty; the duration and preparation time the player sees come from the
            // MediaInfo registered for each file's Uri.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(file).toString()), MediaInfo(durationMs, preparationMs))
        }
        // Set before the activity is built, since the storage stub reads this property whenever a
        // reference is taken.
        System.setProperty("storage.bucket", bucket.root.path)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    /**
     * Advances the paused main looper's clock by ms and runs whatever falls due, so timed player
     * events fire exactly when a test asks.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun rows() = rowsOf(b.recyclerview)

    private fun tap(row: Int) {
        rows()[row].performClick()
        idle()
    }

    /**
     * Each pass taps the first row and waits 1.5 s, past the end of the 1 s tracks these tests
     * use.
     */
    private fun finishTracks(count: Int) = repeat(count) {
        tap(0)
        idle(1500)
    }

    /**
     * Gives the most recent dialog shown, even if it has since been dismissed, so assertSame with
     * a saved one proves that no new dialog appeared.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun answer(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        idle()
    }

    @Test
    fun listsTheTracksWithoutTheirExtension() {
        launch("Aarti.mp3", "Chalisa.mp3")
        assertEquals(listOf("Aarti", "Chalisa"), rows().map { it.text.toString() })
        assertEquals(VISIBLE, b.ui.visibility)
        assertEquals(GONE, b.emptyMsg.visibility)
    }

    @Test
    fun anEmptyFolderShowsTheEmptyMessage() {
        launch()
        assertEquals(VISIBLE, b.emptyMsg.visibility)
        assertEquals(GONE, b.ui.visibility)
    }

    @Test
    fun tappingARowPlaysItAndAnotherRowReplacesIt() {
        launch("Aarti.mp3", "Chalisa.mp3", preparationMs = 500)
        tap(0)
        assertEquals(VISIBLE, b.progress.visibility)
        assertFalse(activity.player.isPlaying)
        idle(500)
        assertEquals(GONE, b.progress.visibility)
        assertEquals(VISIBLE, b.mediaControl.visibility)
        assertEquals("Aarti", b.title.text.toString())
        // 125000 ms is 2 min 5 s, shown as 02:05.
        assertEquals("02:05", b.txtTime.text.toString())
        assertEquals(125000, b.seekbar.max)
        assertEquals("Pause", b.btnPlayPause.text.toString())
        idle(2000)
        assertEquals("00:02", b.txtCurrentTime.text.toString())
        // Progress is in ms like max; only 1900 of the 2000 ms played is required.
        assertTrue(b.seekbar.progress >= 1900)
        val first = activity.player
        tap(1)
        idle(500)
        // The replaced player must be released, which the shadow records as END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
        assertEquals("Chalisa", b.title.text.toString())
        assertTrue(activity.player.isPlaying)
    }

    @Test
    fun playPauseButtonPausesAndResumesOnlyALoadedTrack() {
        launch("Aarti.mp3")
        b.btnPlayPause.performClick()
        assertFalse(activity.player.isPlaying)
        tap(0)
        b.btnPlayPause.performClick()
        assertFalse(activity.player.isPlaying)
        assertEquals("Play", b.btnPlayPause.text.toString())
        b.btnPlayPause.performClick()
        assertTrue(activity.player.isPlaying)
        assertEquals("Pause", b.btnPlayPause.text.toString())
    }

    @Test
    fun draggingTheSeekBarSeeksWhereTheDragEnds() {
        launch("Aarti.mp3")
        tap(0)
        val listener = shadowOf(b.seekbar).onSeekBarChangeListener
        // setProgress alone reports fromUser as false, so the test feeds the listener a user
        // change and then a touch end; the player should then stand at 60000 ms.
        b.seekbar.progress = 60000
        listener.onProgressChanged(b.seekbar, 60000, true)
        listener.onStopTrackingTouch(b.seekbar)
        idle()
        assertEquals(60000, activity.player.currentPosition)
    }

    @Test
    fun theEndOfATrackResetsTheControls() {
        launch("Aarti.mp3", durationMs = 3000)
        tap(0)
        // 3500 ms runs past the 3000 ms track, so its completion has been handled.
        idle(3500)
        assertEquals(0, b.seekbar.progress)
        assertEquals("0:00", b.txtCurrentTime.text.toString())
        assertEquals("Play", b.btnPlayPause.text.toString())
        b.btnPlayPause.performClick()
        assertTrue(activity.player.isPlaying)
        tap(0)
        assertTrue(activity.player.isPlaying)
    }

    @Test
    fun finishedTracksLeadToTheRatingPrompt() {
        launch("Aarti.mp3", durationMs = 1000)
        // Two finished tracks give no prompt and the third does. Later resets the count, so two
        // more give none and the third shows a new dialog. Rate then opens the store page, and
        // three more tracks show nothing new.
        finishTracks(2)
        assertNull(dialog())
        finishTracks(1)
        val later = dialog()!!
        answer(later, BUTTON_NEUTRAL)
        finishTracks(2)
        assertSame(later, dialog())
        finishTracks(1)
        answer(dialog()!!, BUTTON_POSITIVE)
        val market = shadowOf(activity).nextStartedActivity
        // com.pn.chalisa is the package under test, which the prompt puts in the market URI.
        assertEquals(Uri.parse("market://details?id=com.pn.chalisa"), market.data)
        val rated = dialog()
        finishTracks(3)
        assertSame(rated, dialog())
    }

    @Test
    fun noThanksStopsTheRatingPrompt() {
        launch("Aarti.mp3", durationMs = 1000)
        finishTracks(3)
        val declined = dialog()!!
        answer(declined, BUTTON_NEGATIVE)
        finishTracks(3)
        assertSame(declined, dialog())
    }

    @Test
    fun aFileTheBucketCannotGiveShowsAToast() {
        launch("Aarti.mp3")
        // Deleting the file after the listing makes the storage stub fail its downloadUrl.
        File(bucket.root, "mp3/Aarti.mp3").delete()
        tap(0)
        assertTrue(b.btnPlayPause.isEnabled)
        assertEquals("Something goes wrong, please try again after some time.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theSecondTapLoadsAnInterstitialAndTheThirdShowsIt() {
        launch("Aarti.mp3")
        // The first tap loads no ad and the second loads one. The third shows it, the stub
        // dismisses it at once, and interstitial is null again.
        tap(0)
        assertNull(activity.interstitial)
        tap(0)
        assertNotNull(activity.interstitial)
        tap(0)
        assertNull(activity.interstitial)
    }

    @Test
    fun startsTheBannerAndNativeAds() {
        launch()
        assertTrue(b.adContainer.getChildAt(0) is AdView)
        // The stub AdLoader delivers its native ad during loadAd, so the template is expected to
        // be visible right after launch.
        assertEquals(VISIBLE, activity.findViewById<View>(R.id.my_template)!!.visibility)
    }

    @Test
    fun backAsksBeforeExiting() {
        launch()
        activity.onBackPressed()
        answer(dialog()!!, BUTTON_NEGATIVE)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        answer(dialog()!!, BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shareSendsTheShareText() {
        launch()
        // The share item is triggered through the action bar menu, found by appcompat's action_bar
        // id.
        activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar)!!.menu.performIdentifierAction(R.id.action_share, 0)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertEquals(activity.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun leavingReleasesThePlayer() {
        launch("Aarti.mp3")
        tap(0)
        val player = activity.player
        controller.destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }
}
