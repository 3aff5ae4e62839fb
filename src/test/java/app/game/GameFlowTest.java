/*
 * Drives the whole app through GameHost. Each test gets a fresh Robolectric-built launcher and one
 * frame, then taps screen pixels, presses keys and runs frames. It then checks the libGDX Game's
 * current screen, the launcher's log lines under the "AndroidLauncher" tag, GameApp's settings and
 * strings, and the text from host.describe(). Some tests start a second host partway through to
 * check what the saved settings bring back. Others reach into LevelScreen's private fields by
 * reflection to move bodies or read the player.
 */
package app.game;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import app.actors.BodyUserData;
import app.actors.LevelScreen;
import app.actors.PlayerVehicle;
import app.actors.RiderRagdoll;
import game.screens.MainMenuScreen;
import game.screens.TutorialScreen;
import game.screens.WorldSelectScreen;
import host.GameHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The game's flow between screens, through AndroidLauncher with taps and keys (800 x 480, top-left origin). */
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {
   private GameHost host;

   @Before
   public void start() {
      host = GameHost.start();
      // GameHost.start() runs no frame, and the tests expect the main menu to be the current
      // screen after this single frame.
      host.frames(1);
   }

   @Test
   public void menuShowsAfterStart() {
      assertTrue(screen() instanceof MainMenuScreen);
      // logged() counts exact matches, so this also fails if the menu reports itself twice.
      assertEquals(1, logged("trackScreen : MainMenu"));
      assertEquals(1, logged("sendMessage : 6"));
   }

   @Test
   public void playLeadsToWorldSelectAndALevelButtonToItsLevel() {
      host.tap(400, 420);
      assertTrue(screen() instanceof WorldSelectScreen);
      // 60 frames are 1 s of game time, long enough for the fades noted below to run before
      // describe() takes its snapshot.
      host.frames(60);
      String world = host.describe();
      // the first world: no previous-world button, the other worlds' backgrounds faded out
      assertFalse(world.contains("tap 40,240"));
      assertFalse(world.contains("bgs/world2_bg"));
      host.tap(172, 173);
      assertTrue(screen() instanceof LevelScreen);
      assertEquals(1, logged("trackScreen : Level 1"));
   }

   @Test
   public void backOnTheMenuExits() {
      host.key(Input.Keys.BACK);
      assertEquals(1, logged("sendMessage : 1"));
      assertTrue(host.activity.isFinishing());
   }

   @Test
   public void tipsOpensTheTutorialAndOkReturns() {
      host.tap(80, 430);
      assertTrue(screen() instanceof TutorialScreen);
      host.tap(710, 410);
      host.frames(30);
      host.tap(710, 410);
      host.frames(30);
      host.tap(400, 448);
      assertTrue(screen() instanceof MainMenuScreen);
   }

   @Test
   public void languagePanelSetsColumnAndSavedLanguageKeptAtRestart() {
      // The language button, then the second entry of the panel; both settings and the string
      // column become 1, and string 1 is then read from that column.
      host.tap(585, 55);
      host.tap(363, 65);
      assertEquals(1, GameApp.strings.getColumn());
      assertEquals(1, GameApp.settings.getLanguage());
      assertEquals("Kamu butuh", GameApp.strings.get(1));
      // A new host over the same saved settings; the column must still be 1 without the panel
      // being touched again.
      host = GameHost.start();
      host.frames(1);
      assertEquals(1, GameApp.strings.getColumn());
      assertEquals(1, logged("sendMessage : 6"));
   }

   @Test
   public void soundToggleMutes() {
      // The music is started directly through the sound player so there is a Music object whose
      // playing state the toggle at 715,50 can be seen to change.
      Music music = GameApp.soundPlayer.playFor("music2.ogg", true, 1, 0);
      assertTrue(music.isPlaying());
      host.tap(715, 50);
      assertTrue(host.describe().contains("tap 715,50 [ui/sound_off]"));
      assertFalse(music.isPlaying());
      host.tap(715, 50);
      assertTrue(host.describe().contains("tap 715,50 [ui/sound_on]"));
      assertTrue(music.isPlaying());
   }

   @Test
   public void lockedLevelTakesNoTapStarGatedLevelShowsDialog() {
      // Level cells form a grid: level 1 is at 172,173, level 2 at 286,173, level 6 at 172,307 and
      // level 7 at 286,307. That makes columns 114 px apart and rows 134 px apart, five levels to
      // a row.
      GameApp.settings.unlockLevel(6);
      host.tap(400, 420);
      host.tap(286, 307); // level 7, locked
      assertTrue(screen() instanceof WorldSelectScreen);
      assertFalse(host.describe().contains("NotEnoughStarsDialog"));
      host.tap(172, 307); // level 6, needs 12 stars
      assertTrue(screen() instanceof WorldSelectScreen);
      assertTrue(host.describe().contains("NotEnoughStarsDialog"));
      host.tap(400, 344);
      assertFalse(host.describe().contains("NotEnoughStarsDialog"));
      // The sum is 0 only if neither level was ever started.
      assertEquals(0, logged("trackScreen : Level 6") + logged("trackScreen : Level 7"));
   }

   @Test
   public void finishingLevel1SavesStarsAndUnlocksLevel2AfterRestart() {
      startLevel1();
      // Holding A for 600 frames (10 s of game time) has to carry the vehicle to the finish, or
      // the finish event below is never logged.
      host.hold(Input.Keys.A, 600);
      assertEquals(1, logged("firebase track event : level 1 finish"));
      // Extra frames after the finish, before the saved stars and unlock are read.
      host.frames(100);
      assertTrue(GameApp.settings.getStars(1) >= 1);
      assertEquals(2, GameApp.settings.getUnlockedLevel());
      // The restart proves the stars and the unlock were saved, not just held in memory: level 1's
      // star sits at 148,191, and level 2's cell at 286,173 now shows the open icon.
      host = GameHost.start();
      host.frames(1);
      host.tap(400, 420);
      String world = host.describe();
      assertTrue(world.contains("tap 148,191 [out/icon_star_on]"));
      assertTrue(world.contains("tap 286,173 [out/icon]"));
      host.tap(286, 173);
      assertEquals(1, logged("trackScreen : Level 2"));
   }

   @Test
   public void crashOffersRetryAndAfterACheckpointTheContinue() throws Exception {
      startLevel1();
      crash();
      assertEquals(1, logged("firebase track event : level 1 crash"));
      assertEquals(1, logged("sendMessage : 3"));
      String dialog = host.describe();
      assertTrue(dialog.contains("tap 312,334 \"Retry\""));
      assertFalse(dialog.contains("\"Checkpoint\""));
      host.tap(312, 334); // Retry
      // Retry starts level 1 again, so the screen is tracked a second time.
      assertEquals(2, logged("trackScreen : Level 1"));

      host.frames(30);
      // Dismisses the level's instructions, as in startLevel1().
      host.tap(400, 373);
      LevelScreen failed = (LevelScreen)screen();
      // Steps one frame at a time, up to 300 frames (5 s), and stops as soon as the checkpoint is
      // recorded.
      for (int i = 0; i < 300 && failed.getCheckpoint() == null; i++) host.frames(1);
      assertNotNull(failed.getCheckpoint());
      crash();
      assertTrue(host.describe().contains("tap 576,334 \"Checkpoint\""));
      host.tap(576, 334); // Checkpoint
      // The Checkpoint choice goes out as launcher code 7, the code LauncherTest shows reaching
      // GameApp.pauseLevel.
      assertEquals(1, logged("sendMessage : 7"));
      host.frames(30);
      LevelScreen resumed = (LevelScreen)screen();
      // Resuming builds a new LevelScreen rather than reusing the failed one, so the coins and
      // stars below must have been carried over.
      assertNotSame(failed, resumed);
      // The player spawns 64 px before the checkpoint (x 1100); a fresh start is at about x 250.
      assertTrue(((PlayerVehicle)field(resumed, "player")).getX() > 1036);
      assertTrue(failed.getCoinCount() > 0);
      assertEquals(failed.getCoinCount(), resumed.getCoinCount());
      assertEquals(failed.getStarCount(), resumed.getStarCount());
   }

   @Test
   public void nextAfterTheLastPlayableLevelReturnsToWorldSelect() throws Exception {
      // Three stars on levels 1 to 19 and level 20 unlocked, so no star gate or lock stops the tap
      // on level 20.
      for (int level = 1; level < 20; level++) GameApp.settings.saveStars(level, 3);
      GameApp.settings.unlockLevel(20);
      try {
         host.tap(400, 420);
         // 760,240 is the next-world button, the mirror of the previous-world button at 40,240
         // that the first world lacks.
         host.tap(760, 240); // the next world
         host.frames(60);
         host.tap(628, 307); // level 20
         host.frames(30);
         // The finish body is moved onto the rider's torso, so the level ends by contact without
         // any driving; 628,307 is the fifth column of the second row (172 + 4 × 114).
         Body finish = (Body)field(screen(), "finishBody");
         finish.setTransform(((RiderRagdoll)field(screen(), "rider")).torsoBody().getPosition(), 0);
         host.frames(120);
         host.tap(224, 334); // Next
         assertTrue(screen() instanceof WorldSelectScreen);
         assertEquals(0, logged("trackScreen : Level 21"));
      } finally {
         // currentWorld is static (it is set with a null owner), so it is put back to 1 to keep
         // later tests in the same JVM opening on the first world.
         Field currentWorld = WorldSelectScreen.class.getDeclaredField("currentWorld");
         currentWorld.setAccessible(true);
         currentWorld.set(null, 1);
      }
   }

   private Object screen() {
      // The host's ApplicationListener is cast to Game, so this assumes GameApp extends libGDX's
      // Game.
      return ((Game)host.game()).getScreen();
   }

   /**
    * Counts every message on the launcher's tag that equals the text exactly; substrings don't
    * count.
    */
   private static long logged(String message) {
      return ShadowLog.getLogsForTag("AndroidLauncher").stream().filter(item -> item.msg.equals(message)).count();
   }

   /** From the menu to level 1 and past its instructions. */
   private void startLevel1() {
      // Play, level 1's cell, 30 frames for the level to appear, then the instructions' button.
      host.tap(400, 420);
      host.tap(172, 173);
      host.frames(30);
      host.tap(400, 373);
   }

   /** As the level's contact rules crash the rider: a box hits the torso; the fail dialog follows 2 s later. */
   private void crash() throws Exception {
      // Every body whose BodyUserData label is "box" is moved onto the torso, so the contact rules
      // see a box hit.
      Array<Body> bodies = new Array<>();
      ((World)field(screen(), "world")).getBodies(bodies);
      Body torso = ((RiderRagdoll)field(screen(), "rider")).torsoBody();
      for (Body body : bodies) {
         if (body.getUserData() instanceof BodyUserData && ((BodyUserData)body.getUserData()).label.equals("box")) {
            body.setTransform(torso.getPosition(), 0);
         }
      }
      // 130 frames are about 2.17 s of game time, just past the 2 s delay before the fail dialog.
      host.frames(130);
   }

   /**
    * The field is always looked up on LevelScreen itself, so the owner must be a LevelScreen and
    * only fields declared there are found.
    */
   private static Object field(Object owner, String name) throws Exception {
      Field field = LevelScreen.class.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
   }
}
