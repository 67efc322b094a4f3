/*
 * Lists the audio files under the mp3 folder of Firebase Storage and shows them in a list. It
 * streams the chosen file through one MediaPlayer, with a seek bar, elapsed and total time, and a
 * play/pause button. It also hosts banner, native and interstitial ads. The storage listing goes
 * into a LiveData whose observer builds the list, and a tap calls onPlay. onPlay resolves a
 * download URL and prepares the player asynchronously; once prepared, two main-thread loops keep
 * the seek bar and elapsed time in step. clearPlayer replaces the shared player field with a fresh
 * instance, and requiredResume and fromUser are flags shared by the button, the seek bar listener
 * and the player callbacks.
 */
package com.pn.chalisa

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.ktx.component1
import com.google.firebase.storage.ktx.component2
import com.pn.chalisa.customviews.AppRater
import com.pn.chalisa.databinding.ActivityMainBinding
import com.pn.chalisa.extensions.initBannerAd
import com.pn.chalisa.extensions.show
import com.pn.chalisa.models.MyMedia
import java.util.concurrent.TimeUnit

class MainActivity : AppCompatActivity() {

    /**
     * Set while the user drags the seek bar so playRunnable stops overwriting the thumb position;
     * cleared once the drag ends and the seek is applied.
     */
    var fromUser = false
    private var storageRef: StorageReference? = null
    /**
     * True only when the current player holds a track that start() can play again: after a button
     * pause or a completed track. onPlay with an empty name checks it, and clearPlayer clears it.
     */
    private var requiredResume= false
    /**
     * Replaced, not reused, by clearPlayer, since a released MediaPlayer cannot be started again.
     */
    var player=MediaPlayer()
    private var adLoader: AdLoader? = null
    private var adView: AdView? = null
    /**
     * handler drives the seek bar loop and handler2 the elapsed-time loop; both post to the main
     * looper, so their runnables can touch the views.
     */
    val handler= Handler(Looper.getMainLooper())
    val handler2= Handler(Looper.getMainLooper())
    lateinit var binding:ActivityMainBinding
    var interstitial: InterstitialAd? = null

    /**
     * Updates the seek bar every millisecond while playing. Once isPlaying is false nothing is
     * reposted, so the loop ends by itself and onPlay posts it again on each start. An exception
     * from the player also ends the loop silently.
     */
    private val playRunnable = object : Runnable {
        override fun run() {
            try {
                if (player.isPlaying){
                    runOnUiThread {
                        if (!fromUser){
                            binding.seekbar.progress=player.currentPosition
                        }
                    }

                    handler.postDelayed(this, 1)
                }
            }catch (e: Exception){}

        }
    }

    /**
     * Same self-ending pattern as playRunnable, refreshing the elapsed-time text once a second.
     */
    private val playTimeRunnable = object : Runnable {
        override fun run() {
            try {
                if (player.isPlaying){
                    runOnUiThread {
                        playTime()
                    }

                    handler2.postDelayed(this, 1000)
                }
            }catch (e: Exception){}

        }
    }

    /**
     * Holds the storage listing; postValue is used because the listing arrives in a task callback,
     * and the observer in onCreate builds the list from it.
     */
    private val _data=MutableLiveData<List<MyMedia>>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        binding= ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initAdView()
        initAdNative()
        storageRef = FirebaseStorage.getInstance().reference

        // The ListResult is split into files and prefixes (subfolders) by the storage ktx
        // component functions.
        storageRef!!.child("mp3").listAll().addOnSuccessListener { (items, prefixes)->
            val myList=ArrayList<MyMedia>()
            for (prefix in prefixes) {
                // prefixes contains all the "folders" under your root
                // listRef.
            }
            for (item in items){
                val myMedia=MyMedia()
                myMedia.name=item.name
                // Drops the last four characters, the extension, for the title: "track.mp3"
                // becomes "track".
                myMedia.displayName = item.name.substring(0,item.name.length-4)
                myList.add(myMedia)
            }
            _data.postValue(myList)
        }
            .addOnFailureListener {
                it.printStackTrace()
            }

        // An empty listing shows the empty message and hides the player UI; otherwise the list
        // gets a vertical layout, a divider and an adapter whose click callback plays the tapped
        // item.
        _data.observe(this, {
            binding.emptyMsg.show(it.isEmpty())
            binding.ui.show(it.isNotEmpty())
            if (it.isNotEmpty()){

                binding.recyclerview.setHasFixedSize(true)
                val layoutManager = LinearLayoutManager(this@MainActivity)
                layoutManager.orientation=RecyclerView.VERTICAL
                binding.recyclerview.layoutManager = layoutManager
                binding.recyclerview.addItemDecoration(
                    DividerItemDecoration(
                        this@MainActivity,
                        layoutManager.orientation
                    )
                )
                val adapter =
                    ListAdapter(this@MainActivity, it)
                {
                    // Counts this tap toward the interstitial cadence before the track switches.
                    displayInterstitial()
                    if (binding.mediaControl.visibility==GONE)
                        binding.mediaControl.visibility=VISIBLE
                    // A playing track is released and replaced first; a paused or finished one is
                    // left for the reset in onPlay.
                    if (player.isPlaying){
                        clearPlayer()
                    }
                    binding.title.text=it.displayName
                    onPlay(it.name)
                }
                binding.recyclerview.adapter = adapter
            }
        })

        // Marks the stream as music for audio routing.
        player.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())

        // A pause sets requiredResume so the next press resumes in place through onPlay(""); with
        // nothing playing and requiredResume false, the press does nothing.
        binding.btnPlayPause.setOnClickListener {
            if (player.isPlaying){
                requiredResume=true
                binding.btnPlayPause.setState(2)
                binding.btnPlayPause.fadeIn()
                player.pause()
            }else {
                onPlay("")
            }

        }

        binding.seekbar.setOnSeekBarChangeListener( object : SeekBar.OnSeekBarChangeListener {

            // Only user-driven changes raise the flag; updates from playRunnable arrive with
            // fromUser false and are ignored.
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    this@MainActivity.fromUser=fromUser
                }
            }
            override fun onStartTrackingTouch(seek: SeekBar) {
            }
            // The seek is applied once, on release, to the final thumb position in milliseconds,
            // since the seek bar max is the track duration.
            override fun onStopTrackingTouch(seek: SeekBar) {
                if (fromUser){
                    player.seekTo(seek.progress)
                    fromUser=false
                }

            }
        })

    }

    private fun initAdView(){
        // Banner width comes from the stored adWidth preference, 0 when absent.
        adView = initBannerAd(this,PreferenceManager.getDefaultSharedPreferences(this).getInt("adWidth",0))
        binding.adContainer.addView(adView)
    }

    /**
     * Loads at most one interstitial at a time; the loaded ad is kept until it is dismissed, when
     * the field is cleared so a later call can load another.
     */
    private fun initAdInter(){
        // Create the InterstitialAd and set it up.
        if (interstitial!=null) return

        InterstitialAd.load(
            this, getString(R.string.interstitial_ad_unit_id), AdRequest.Builder().build(),
            object: InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitial = ad
                    ad.fullScreenContentCallback = object: FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            interstitial=null
                        }
                    }
                }

                // A failed load leaves interstitial null, so the next due displayInterstitial call
                // tries again.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                }
            })
    }

    /**
     * Starts at 1, so an ad is due on every second tap. Call one raises the count to 2 with no ad.
     * Call two shows a loaded ad and resets the count to 1, or starts a load and keeps 2 so the
     * next tap shows the ad once ready.
     */
    private var adShowedCount=1
    fun displayInterstitial() {
        if (adShowedCount>=2){
            if (interstitial!=null) {
                adShowedCount=1
                interstitial?.show(this)
            }else{
                initAdInter()
            }
        }else{
            adShowedCount++
        }

    }


    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        // clearPlayer releases the current player and creates a new one, which is released here in
        // turn.
        clearPlayer()
        player.release()
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * Listeners set by onPlay belong to the released instance, so the next onPlay sets them again
     * on the new player.
     */
    fun clearPlayer() {
        player.stop()
        player.release()
        requiredResume=false
        binding.seekbar.progress=0
        binding.title.text=""
        binding.btnPlayPause.setState(2)
        binding.btnPlayPause.fadeIn()
        player=MediaPlayer()
    }

    fun onPlay(name: String) {
        try {
            // An empty name means "resume". It only resumes when the player was paused through the
            // play/pause button or its track finished, which set requiredResume. Otherwise there is
            // nothing loaded to resume and the call does nothing.
            if (name.isEmpty() && requiredResume){
                player.start()
                binding.btnPlayPause.setState(1)
                binding.btnPlayPause.fadeOut()
                handler.postDelayed(playRunnable, 0)
                handler2.postDelayed(playTimeRunnable, 0)
                return
            }else if (name.isEmpty() && !requiredResume){
                return
            }
            // The play button stays disabled and the spinner visible until the player is prepared
            // or the URL lookup fails.
            binding.btnPlayPause.isEnabled=false
            binding.progress.visibility=VISIBLE
            val mFileRef = storageRef?.child("mp3/$name")
            // Listeners are attached before prepareAsync so the prepared event is caught; on
            // prepare the seek bar max becomes the duration in milliseconds, the total time is
            // shown and both loops start.
            player.setOnPreparedListener {
                binding.btnPlayPause.setState(1)
                binding.btnPlayPause.fadeOut()
                binding.btnPlayPause.isEnabled=true
                binding.progress.visibility=GONE
                binding.seekbar.max=player.duration
                totalTime()
                player.start()
                handler.postDelayed(playRunnable, 0)
                handler2.postDelayed(playTimeRunnable, 0)
            }
            player.setOnBufferingUpdateListener { mp, percent ->
                Log.d("task", "on update $percent")
                // Buffered share of the track in seek bar units: 40 percent of a 300000 ms max
                // gives 120000.
                binding.seekbar.secondaryProgress = percent * binding.seekbar.max / 100
            }
            // After completion start() plays the track again from the beginning, so requiredResume
            // is set to let the button replay it.
            player.setOnCompletionListener {
                binding.seekbar.progress=0
                binding.btnPlayPause.setState(2)
                binding.btnPlayPause.fadeIn()
                binding.txtCurrentTime.text = "0:00"
                requiredResume=true
                AppRater.appLaunched(this, this)

            }
            // Resolves the file's download URL asynchronously; the player streams from that URL
            // instead of downloading the file first.
            mFileRef!!.downloadUrl.addOnCompleteListener {
                if (it.isSuccessful) {
                    // A finished or paused track still holds its source: back to idle first.
                    player.reset()
                    player.setDataSource(it.result.toString())
                    player.prepareAsync()
                }else{
                    // Re-enables the button and reports the error in the log and with a toast.
                    binding.btnPlayPause.isEnabled=true
                    it.exception?.apply {
                        printStackTrace()
                        Log.e("task", "task failed ${message}")
                        Toast.makeText(this@MainActivity, "Something goes wrong, please try again after some time.", Toast.LENGTH_LONG).show()
                    }
                }
            }

        }catch (e: Exception){
            // A synchronous exception re-enables the button so the user can try again.
            e.printStackTrace()
            binding.btnPlayPause.isEnabled=true
        }
    }

    /**
     * Formats the elapsed position as minutes and seconds: 125000 ms gives 2 minutes and 125 - 120
     * = 5 seconds, shown as 02:05.
     */
    fun playTime(){
        val timeL: Long = player.currentPosition.toLong()
        binding.txtCurrentTime.text= String.format(
                    "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(timeL),
                TimeUnit.MILLISECONDS.toSeconds(timeL) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeL))
            )


    }

    /**
     * Same formatting for the full duration; called once per prepared track.
     */
    private fun totalTime() {
        val timeL: Long = player.duration.toLong()
        binding.txtTime.text = String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(timeL),
            TimeUnit.MILLISECONDS.toSeconds(timeL) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(
                    timeL
                )
            )
        )
    }

    /**
     * Requests native ads and shows one in the template view with a transparent background.
     */
    private fun initAdNative(){
        val builder = AdLoader.Builder(this@MainActivity, getString(R.string.native_ad_unit_id))
            .forUnifiedNativeAd { ad: UnifiedNativeAd ->
                if (adLoader!!.isLoading) {
                    return@forUnifiedNativeAd
                }
                val styles = NativeTemplateStyle.Builder().withMainBackgroundColor(ColorDrawable(Color.TRANSPARENT)).build()
                val template = findViewById<View>(R.id.my_template) as TemplateView
                template.visibility= VISIBLE
                template.setStyles(styles)
                template.setNativeAd(ad)
            }

        adLoader = builder.build()
        val adRequest = AdRequest.Builder().build()
        adLoader?.loadAd(adRequest)

    }

    /**
     * Back asks for confirmation; only the positive button finishes the activity.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.exit) { di, i -> finish() }
                .setNegativeButton(R.string.cancel, null)
                .create().show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /**
     * Only the share item is handled here; other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share -> {
                onShareApp()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onShareApp() {
        // Sends the share subject and text as a plain-text ACTION_SEND intent.
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject))
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text))
        intent.type = "text/plain"
        startActivity(intent)

    }
}
