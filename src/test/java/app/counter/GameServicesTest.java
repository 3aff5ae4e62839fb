/*
 * Exercises SettingsStore's write-through and cached modes, its value check and its progress
 * rules, then VariantTable lookups by column, then SoundManager playback. The SoundManager tests
 * use the game's own player and step host frames so that its update runs fades, delays and end
 * handling. active() reads SoundManager's private activeSounds list by reflection to show which
 * sounds it tracks.
 */
package app.counter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Array;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.game.GameApp;
import app.ui.SoundManager;
import host.GameHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** SettingsStore, VariantTable and SoundManager in the running game (the real Android backend). */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
   private GameHost host;

   @Before
   public void start() {
      // The host's game provides the GameApp.strings and GameApp.soundPlayer used below.
      host = GameHost.start();
   }

   // ---- SettingsStore

   @Test
   public void intReadsBackAfterPut() {
      new SettingsStore("test", true).putInt("coins", 34);
      // A fresh store with the same name reads what the first wrote, because the true flag writes
      // through at once.
      assertEquals(34, new SettingsStore("test", true).getInt("coins", 0));
   }

   @Test
   public void valueWithMismatchedHashReadsAsDefault() {
      SettingsStore store = new SettingsStore("test", true);
      store.putInt("coins", 5);
      Preferences prefs = Gdx.app.getPreferences("test");
      // This overwrites the check value kept under "coins" + "q" with one that does not match 5,
      // so getInt returns the default -1.
      prefs.putInteger("coinsq", 6 * 17).flush();
      assertEquals(-1, store.getInt("coins", -1));
   }

   @Test
   public void cachedModeWritesOnlyOnCommit() {
      SettingsStore cached = new SettingsStore("test", false);
      cached.putInt("coins", 7);
      assertEquals(7, cached.getInt("coins", 0));
      // Before commit, a write-through store on the same name still reads the default 0.
      assertEquals(0, new SettingsStore("test", true).getInt("coins", 0));
      cached.commit();
      assertEquals(7, new SettingsStore("test", true).getInt("coins", 0));
   }

   @Test
   public void progressKeepsBestStarsAndHighestUnlockedLevel() {
      SettingsStore store = new SettingsStore("progress", true);
      // Empty progress reads as level 1 unlocked and language -1.
      assertEquals(1, store.getUnlockedLevel());
      assertEquals(-1, store.getLanguage());
      // What LevelScreen does at each finish.
      store.saveStars(3, 2);
      store.unlockLevel(4);
      store.saveStars(3, 1);
      store.unlockLevel(2);
      // saveStars keeps the best score, 2 over the later 1, and unlockLevel keeps the highest
      // level, 4 over 2. A better score, 3, still replaces 2.
      assertEquals(2, store.getStars(3));
      assertEquals(4, store.getUnlockedLevel());
      store.saveStars(3, 3);
      assertEquals(3, store.getStars(3));
   }

   // ---- VariantTable (the game's own, from strings.csv)

   @Test
   public void lookupReadsTheSelectedColumn() {
      GameApp.strings.setLanguage(0);
      // setLanguage picks the column that get reads for an id.
      assertEquals("You need", GameApp.strings.get(1));
      GameApp.strings.setLanguage(1);
      assertEquals("Kamu butuh", GameApp.strings.get(1));
   }

   @Test
   public void unknownIdGivesNull() {
      // An id with no row gives null rather than throwing.
      assertNull(GameApp.strings.get(99999));
   }

   // ---- SoundManager (the game's own GameApp.soundPlayer; GameApp.render calls its update)

   @Test
   public void startedSoundIsTrackedAndStoppedByName() {
      SoundManager sounds = GameApp.soundPlayer;
      // The arguments of playFor are name, looping, volume and start delay in seconds: here
      // looping, at full volume, with no delay.
      Music bike = sounds.playFor("bike.ogg", true, 1, 0);
      assertTrue(bike.isPlaying());
      // Starting it again gives the same sound and no second record.
      assertSame(bike, sounds.resume("bike.ogg"));
      assertEquals(List.of("bike.ogg"), active(sounds));
      // Stopping by name stops the sound and drops its record.
      sounds.stop("bike.ogg");
      assertFalse(bike.isPlaying());
      assertEquals(List.of(), active(sounds));
   }

   // A name ending in .ogg reaches the .mp3 file of that name when only that is loaded.
   @Test
   public void oggNameFallsBackToTheMp3() {
      // A short effect: the game loads only bike_ring.mp3.
      assertNotNull(GameApp.soundPlayer.getMusic("bike_ring.ogg"));
      // Both names give the very same Music object.
      assertSame(GameApp.soundPlayer.getMusic("bike_ring.mp3"), GameApp.soundPlayer.getMusic("bike_ring.ogg"));
      // A tracked sound, from an asset manager that holds only the .mp3 as a Music.
      AssetManager assets = new AssetManager();
      assets.load("sounds/bike_ring.mp3", Music.class);
      assets.finishLoading();
      SoundManager sounds = new SoundManager(assets, "sounds", "sounds");
      Music ring = sounds.playFor("bike_ring.ogg", true, 1, 0);
      assertSame(assets.get("sounds/bike_ring.mp3", Music.class), ring);
      assertTrue(ring.isPlaying());
      // The record keeps the .mp3 name that was found, not the .ogg name asked for; stop with the
      // .ogg name still finds it.
      assertEquals(List.of("bike_ring.mp3"), active(sounds));
      sounds.stop("bike_ring.ogg");
      assertFalse(ring.isPlaying());
      assertEquals(List.of(), active(sounds));
      assets.dispose();
   }

   @Test
   public void fadeOutEndsByStopping() {
      SoundManager sounds = GameApp.soundPlayer;
      Music music = sounds.playFor("music2.ogg", true, 1, 0);
      sounds.fade("music2.ogg", 0.5f);
      host.frames(20);
      assertTrue(music.isPlaying());
      // After 20 frames (1/3 s) of a 0.5 s fade, the volume is 1 - 0.333 / 0.5 ≈ 0.33 and the
      // sound still plays.
      assertEquals(1 - 20 / 60f / 0.5f, music.getVolume(), 0.01f);
      host.frames(15);
      // By 35 frames (0.58 s) the fade is past its end, so the sound has stopped and left the
      // list.
      assertFalse(music.isPlaying());
      assertEquals(List.of(), active(sounds));
   }

   // Muting pauses the playing sounds and holds back one started meanwhile; unmuting plays both.
   @Test
   public void pausedSoundsResume() {
      SoundManager sounds = GameApp.soundPlayer;
      Music bike = sounds.playFor("bike.ogg", true, 1, 0);
      sounds.setMuted(true);
      assertFalse(bike.isPlaying());
      Music failed = sounds.playFor("failed.ogg", true, 0.5f, 0);
      assertFalse(failed.isPlaying());
      // Both stay recorded, in start order, while muted.
      assertEquals(List.of("bike.ogg", "failed.ogg"), active(sounds));
      sounds.setMuted(false);
      assertTrue(bike.isPlaying());
      assertTrue(failed.isPlaying());
      assertTrue(failed.isLooping());
      // Unmuting starts the held-back sound with the loop flag and volume it was given.
      assertEquals(0.5f, failed.getVolume(), 0);
   }

   // Unmuting gives a sound started while muted its end listener and leaves a delayed one waiting.
   @Test
   public void soundsStartedWhileMutedEndAndKeepTheirDelay() {
      SoundManager sounds = GameApp.soundPlayer;
      sounds.setMuted(true);
      Music failed = sounds.playFor("failed.ogg", false, 1, 0);
      Music bike = sounds.playFor("bike.ogg", true, 1, 0.5f);
      sounds.setMuted(false);
      assertTrue(failed.isPlaying());
      // The bike's 0.5 s delay still runs after unmuting, so it is not playing yet.
      assertFalse(bike.isPlaying());
      host.frames(40);
      // 40 frames (0.67 s) later the delay has passed and the bike plays.
      assertTrue(bike.isPlaying());
      // failed.ogg lasts 1 s here
      host.frames(40);
      // After 80 frames (1.33 s) the non-looping failed.ogg has ended, and its record is gone.
      assertEquals(List.of("bike.ogg"), active(sounds));
   }

   /** The names of the sounds SoundManager tracks. */
   private static List<String> active(SoundManager sounds) {
      try {
         Field field = SoundManager.class.getDeclaredField("activeSounds");
         field.setAccessible(true);
         List<String> names = new ArrayList<>();
         for (Object record : (Array<?>)field.get(sounds)) {
            // getField finds only public fields, so each record's name must be public.
            Field name = record.getClass().getField("name");
            name.setAccessible(true);
            names.add((String)name.get(record));
         }
         return names;
      } catch (ReflectiveOperationException e) {
         // Any reflection failure fails the test, with the cause attached.
         throw new AssertionError(e);
      }
   }
}
