/*
 * Tests the music list against a LocalMusicServer that serves the temporary folder. Each test
 * writes WAV files into a collection subfolder, for example tmp/pop for the collection "pop".
 * MusicFetcher's static host points at the server, and the list fragment or DefaultMusicActivity
 * loads through it. A song that is used reaches the editor as a SelectedMusicInfo posted on the
 * LiveDataBus key "key_add_audio". tearDown stops the server and nulls the editor statics that
 * setUp filled.
 */
package com.ss.ugc.android.editor.components.music

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ss.ugc.android.editor.base.data.MusicCollection
import com.ss.ugc.android.editor.base.music.IMusicFetcher
import com.ss.ugc.android.editor.base.music.MusicFetcher
import com.ss.ugc.android.editor.components.R
import com.ss.ugc.android.editor.components.base.api.MusicConfig
import com.ss.ugc.android.editor.components.base.model.SelectedMusicInfo
import com.ss.ugc.android.editor.components.music.fragment.DefaultMusicActivity
import com.ss.ugc.android.editor.components.music.fragment.MusicListFragment
import com.ss.ugc.android.editor.core.EditorCoreInitializer
import com.ss.ugc.android.editor.core.utils.LiveDataBus
import com.ss.ugc.android.editor.server.LocalMusicServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectOutputStream
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class MusicListMusicTest {

    /**
     * A new folder per test, so every test starts with no collections.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var server: LocalMusicServer

    @Before
    fun setUp() {
        server = LocalMusicServer(tmp.root).start()
        // The host is kept statically on MusicFetcher and set before the service is initialised
        // with a fetcher.
        MusicFetcher.host = server.host
        OnlineMusicService().init(MusicConfig.Builder().musicFetcher(MusicFetcher()).build())
        // Fills EditorCoreInitializer's appContext; resetEditorStatics in tearDown clears it
        // again.
        EditorCoreInitializer.getInstance().init(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        server.stop()
        resetEditorStatics()
    }

    /**
     * commitNow attaches the fragment synchronously, so its views exist when the pair is returned.
     */
    private fun open(collection: String): Pair<FragmentActivity, MusicListFragment> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MusicListFragment.newInstance(MusicCollection(collection, collection), "hot")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment
    }

    @Test
    fun aSongOfTheLoadedPageIsDownloadedAndPicked() {
        val source = MusicTestKit.writeWav(File(tmp.root, "pop/song.wav"), 1.5, "Morning", "Ann")
        // Gives every data source a default MediaInfo, which ShadowMediaPlayer needs before it
        // will prepare a source.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val (_, fragment) = open("pop")
        val list = fragment.recyclerView!!
        // Title and author shown in the row come from the LIST INFO chunk writeWav put into the
        // file.
        MusicTestKit.waitFor { list.childCount == 1 }
        val row = list.getChildAt(0)
        assertEquals("Morning", row.findViewById<TextView>(R.id.music_item_title).text.toString())
        assertEquals("Ann", row.findViewById<TextView>(R.id.music_item_author).text.toString())

        var picked: SelectedMusicInfo? = null
        // The bus value is cleared first so that a value left by another test can't set picked
        // when the observer subscribes.
        LiveDataBus.getInstance().with("key_add_audio", SelectedMusicInfo::class.java).apply { value = null }
            .observeForever { picked = it }
        row.performClick()
        // The row is rebound after the click, so its view is fetched again instead of reusing row.
        MusicTestKit.waitFor {
            list.getChildAt(0).findViewById<View>(R.id.music_item_wave).visibility == View.VISIBLE
        }
        list.getChildAt(0).findViewById<View>(R.id.music_item_use).performClick()
        MusicTestKit.waitFor { picked != null }
        assertEquals("Morning", picked!!.title)
        // The picked path is a downloaded copy whose bytes must equal the served source.
        assertArrayEquals(source.readBytes(), File(picked!!.path).readBytes())
    }

    @Test
    fun usingASongOfTheMusicScreenClosesIt() {
        MusicTestKit.writeWav(File(tmp.root, "pop/song.wav"), 1.0, "Evening", "Bo")
        LiveDataBus.getInstance().with("key_add_audio", SelectedMusicInfo::class.java).value = null
        val controller = Robolectric.buildActivity(DefaultMusicActivity::class.java).setup()
        val activity = controller.get()
        // The list is found inside the ViewPager's current page.
        val list = activity.findViewById<ViewPager>(R.id.viewpager).findViewById<RecyclerView>(R.id.music_list)
        MusicTestKit.waitFor { list.childCount == 1 }
        list.getChildAt(0).performClick()
        MusicTestKit.waitFor { list.getChildAt(0).findViewById<View>(R.id.music_item_use).visibility == View.VISIBLE }
        list.getChildAt(0).findViewById<View>(R.id.music_item_use).performClick()
        // Using a song finishes the screen; the picked value stays on the bus and is checked
        // afterwards.
        MusicTestKit.waitFor { activity.isFinishing }
        assertEquals("Evening", LiveDataBus.getInstance().with("key_add_audio", SelectedMusicInfo::class.java).value!!.title)
    }

    @Test
    fun aFailedLoadShowsRetryAndRetryLoads() {
        // No "jazz" folder exists yet, so the first load fails and the retry view is shown instead
        // of the list.
        val (activity, fragment) = open("jazz")
        val retry = activity.findViewById<View>(R.id.music_retry)
        MusicTestKit.waitFor { retry.visibility == View.VISIBLE }
        assertEquals(View.GONE, fragment.recyclerView!!.visibility)

        // The file is written only after the failure, so the list can come only from the reload
        // that retry starts.
        MusicTestKit.writeWav(File(tmp.root, "jazz/a.wav"), 0.5)
        retry.performClick()
        MusicTestKit.waitFor { fragment.recyclerView!!.childCount == 1 }
        assertEquals(View.GONE, retry.visibility)
    }

    @Test
    fun aSubConfigWithExtrasCanBeSerialized() {
        // The test passes only if writeObject does not throw, i.e. a sub-config carrying a Bundle
        // can be written by Java serialization.
        val config = IMusicFetcher.MusicSubConfig(IMusicFetcher.TYPE_SEARCH, "rain", android.os.Bundle())
        ObjectOutputStream(ByteArrayOutputStream()).writeObject(config)
    }
}
