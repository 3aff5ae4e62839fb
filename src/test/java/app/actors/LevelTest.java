/*
 * Plays level 1 end to end in a Robolectric GameHost. Tests tap through the menu into the level,
 * then drive frames, taps and keys, and move Box2D bodies onto each other by hand. Assertions read
 * LevelScreen's private state by reflection (field), walk the stages' actor trees (actors,
 * collect), find bodies by their user-data label (body), and count analytics lines in the Android
 * log (events). A body move only makes contact during the following steps, so each move is
 * followed by host.frames(2).
 */
package app.actors;

import android.view.KeyEvent;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dialog.FailDialog;
import dialog.MenuDialog;
import dialog.PauseDialog;
import host.GameHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Level 1 as GameApp builds it (menu, world screen, level), played through the Robolectric host.
 * State codes: 1 Run, 2 Pause, 3 Fail, 4 Finish.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {
   private GameHost host;
   private LevelScreen level;

   /** The level screen GameApp has just built; its scene starts 0.4 s later. */
   @Before
   public void openLevel1() {
      // Sixty frames pass before each tap so the next screen is showing. The two taps go from the
      // menu through the world screen to level 1.
      host = GameHost.start();
      host.frames(60);
      host.tap(400, 420);
      host.frames(60);
      host.tap(172, 173);
      // The host's game is a libGDX Game, and its current screen is now the level.
      level = (LevelScreen)((Game)host.game()).getScreen();
   }

   @Test
   public void coinAndCheckpointAreTakenOnceAndTheirBodiesGoAfterTheStep() {
      play();
      CoinObject coin = actors(stage("rootGroup"), CoinObject.class).get(0);
      Body coinBody = coin.getBody();
      // Putting the coin's body on the bike's makes them touch. Two frames let the contact begin
      // and the coin's body be destroyed after the step.
      moveOnto(coinBody, player().getBody(), 0);
      host.frames(2);
      assertEquals(1, level.getCoinCount());
      // The collected ids hold the coin's own index.
      assertArrayEquals(new int[] {coin.index}, level.getCollectedCoinIds());
      assertNull(coin.getParent());
      assertFalse(bodies().contains(coinBody, true));

      Checkpoint cp = actors(stage("rootGroup"), Checkpoint.class).get(0);
      Body sensor = body("cp");
      moveOnto(sensor, player().getBody(), 0);
      host.frames(2);
      assertSame(cp, level.getCheckpoint());
      assertTrue(field(cp, "lightSprite", Actor.class).isVisible());
      // Taking the checkpoint lights it and adds exactly one label.
      assertEquals(1, actors(stage("rootGroup"), Checkpoint.CheckpointLabel.class).size());
      assertFalse(bodies().contains(sensor, true));
      // Taking a checkpoint leaves the level running (state 1).
      assertEquals(1, state());
      // the label rises for 1 s and goes
      host.frames(70);
      assertTrue(actors(stage("rootGroup"), Checkpoint.CheckpointLabel.class).isEmpty());
   }

   @Test
   public void theTorsoOnABoxOrStickCrashesOnceWheelsAndLimbsDoNotAndNoFinishFollows() {
      play();
      // A stick on the front wheel does not fail the level; only a hit on the torso does.
      moveOnto(body("stick"), body("player_front_wheel"), 0);
      host.frames(2);
      assertEquals(1, state());
      // the box (64 px) just over the head, clear of the torso
      moveOnto(body("box"), rider().headBody(), 36);
      host.frames(2);
      assertEquals(1, state());

      crash("box");
      // The box on the torso fails the level (state 3) and logs one crash event.
      assertEquals(3, state());
      assertEquals(1, events("crash"));
      // Reaching the finish after failing changes nothing: the state stays 3 and no finish event
      // is logged.
      moveOnto(field(level, "finishBody", Body.class), rider().torsoBody(), 0);
      host.frames(2);
      assertEquals(3, state());
      assertEquals(0, events("finish"));

      restart();
      play();
      crash("stick");
      assertEquals(3, state());
      // The restart rebuilds level 1 for the stick. The log keeps both runs of this test, so the
      // crash count is 2.
      assertEquals(2, events("crash"));
   }

   @Test
   public void tntExplodesOnStonesBoxesAndSticksAndPushesOnlyAPlayerWithin200px() {
      for (String label : new String[] {"stone", "box"}) {
         play();
         TntActor tnt = actors(stage("rootGroup"), TntActor.class).get(0);
         Body tntBody = tnt.getBody();
         float vx = player().getBody().getLinearVelocity().x;
         moveOnto(body(label), tntBody, 0);
         host.frames(2);
         assertNull(label, tnt.getParent());
         assertFalse(label, bodies().contains(tntBody, true));
         assertEquals(label, 1, actors(stage("rootGroup"), ExplosionEffect.class).size());
         assertEquals(label, 1, state());
         // Stone and box each set off the TNT. The TNT and its body go, one explosion shows, the
         // level runs on, and the distant bike keeps its x speed within 1.
         assertEquals(label, vx, player().getBody().getLinearVelocity().x, 1);
         restart();
      }

      play();
      // 120 px left of the bike and 60 px up, within 200 px: the blast pushes it right
      Body tntBody = actors(stage("rootGroup"), TntActor.class).get(0).getBody();
      Vector2 bike = player().getBody().getPosition();
      // Body units are 30 px each, as in moveOnto's dy / 30, so 4 and 2 are 120 and 60 px: about
      // 134 px away, inside 200.
      tntBody.setTransform(bike.x - 4, bike.y + 2, 0);
      host.frames(1);
      // The speed is read after one step, so the comparison is with the speed just before the
      // blast.
      float vx = player().getBody().getLinearVelocity().x;
      moveOnto(body("stick"), tntBody, 0);
      host.frames(2);
      assertEquals(1, actors(stage("rootGroup"), ExplosionEffect.class).size());
      assertEquals(3, state());
      // This blast also fails the level (state 3), and the bike's x speed rises by more than 5.
      assertTrue(player().getBody().getLinearVelocity().x > vx + 5);
   }

   @Test
   public void theFinishCompletesTheLevelOnceWithItsStars() {
      play();
      // A (the bike leans forward) held through the jump after the checkpoint lands on the wheels
      lean(KeyEvent.ACTION_DOWN);
      ride(() -> level.getCoinCount() == 1);
      // two coins: the coin star comes at (int)(2 * 0.9) = 1 coin, and not again
      assertEquals(1, level.getStarCount());
      ride(() -> level.getCoinCount() == 2);
      assertEquals(1, level.getStarCount());
      ride(() -> state() == 4);
      // With both coins taken and time left, the finish gives 3 stars.
      assertEquals(3, level.getStarCount());
      host.frames(90);
      assertEquals(1, events("finish"));
      // After 90 more frames the finish has been logged once and one MenuDialog is on the dialog
      // stage.
      assertEquals(1, actors(stage("childrenGroup"), MenuDialog.class).size());

      // no time left: no time star
      restart();
      // restoreState is called before play, so the shortened time applies from the start.
      level.restoreState(0, 0.5f, 0, new int[0]);
      play();
      lean(KeyEvent.ACTION_DOWN);
      ride(() -> state() == 4);
      assertEquals(2, level.getStarCount());
   }

   @Test
   public void restoreStateAndTheCheckpointBeforeTheSceneStarts() {
      // Both calls come before the scene starts, 0.4 s after the screen was built, so they shape
      // the level as it begins.
      level.setCheckpoint(0, new Vector2(1100, 640));
      // This restores one coin, time 12.3, one star and coin 0 taken. After the start only coin 1
      // is left.
      level.restoreState(1, 12.3f, 1, new int[] {0});
      host.frames(30);
      assertEquals(1, level.getCoinCount());
      List<CoinObject> coins = actors(stage("rootGroup"), CoinObject.class);
      assertEquals(1, coins.size());
      assertEquals(1, coins.get(0).index);
      assertEquals(13, level.getTimeLeft(), 0);
      assertEquals(1, level.getStarCount());
      Checkpoint cp = actors(stage("rootGroup"), Checkpoint.class).get(0);
      assertSame(cp, level.getCheckpoint());
      assertTrue(field(cp, "lightSprite", Actor.class).isVisible());
      // deactivated, not taken: its sensor stays without user data, and no label shows
      Body sensor = field(cp, "body", Body.class);
      assertTrue(bodies().contains(sensor, true));
      assertNull(sensor.getUserData());
      assertTrue(actors(stage("rootGroup"), Checkpoint.CheckpointLabel.class).isEmpty());
      // the spawn (80 px wide) starts 64 px left of the checkpoint; the bike rolls on downhill
      float spawn = cp.getX() - 64 + 40;
      // The bike must be within 300 px of the spawn's centre, which allows for rolling downhill
      // during the 30 frames.
      assertTrue(player().getX() > spawn && player().getX() < spawn + 300);

      // OK on the instructions starts play; the counter then reads 12.
      host.tap(400, 373);
      assertEquals("12", text(field(level, "timeCounter", Actor.class)));
      crash("box");
      host.frames(120);
      // After a crash with a checkpoint held, the fail dialog offers a Checkpoint button.
      assertNotNull(button(actors(stage("childrenGroup"), FailDialog.class).get(0), "Checkpoint"));
   }

   @Test
   public void pauseAndResumeUnloadAndLoadThePhysicsActors() {
      play();
      host.key(Input.Keys.ESCAPE);
      // ESC pauses with a PauseDialog. Over 10 frames the bike's body does not move at all.
      assertEquals(2, state());
      PauseDialog pause = actors(stage("childrenGroup"), PauseDialog.class).get(0);
      assertPaused(true);
      Vector2 at = player().getBody().getPosition().cpy();
      host.frames(10);
      assertEquals(at, player().getBody().getPosition());

      tap(button(pause, "Resume"));
      assertEquals(1, state());
      assertNull(pause.getParent());
      assertPaused(false);

      // P toggles pause in the same way but opens no dialog.
      host.key(Input.Keys.P);
      assertEquals(2, state());
      assertTrue(actors(stage("childrenGroup"), PauseDialog.class).isEmpty());
      assertPaused(true);
      host.key(Input.Keys.P);
      assertEquals(1, state());
      assertPaused(false);
   }

   @Test
   public void theOnScreenButtonsLeanTheBikeAsDAndADo() {
      float[] spin = new float[4];
      for (int i = 0; i < 4; i++) {
         play();
         if (i == 0) host.press(730, 410, 20); // forward_btn, bottom right
         if (i == 1) host.hold(Input.Keys.D, 20);
         if (i == 2) host.press(70, 410, 20); // its mirror, bottom left
         if (i == 3) host.hold(Input.Keys.A, 20);
         // The angular velocity after 20 frames of each input. The screen buttons must match D and
         // A exactly, and forward spins more than back.
         spin[i] = player().getBody().getAngularVelocity();
         restart();
      }
      assertEquals(spin[1], spin[0], 0);
      assertEquals(spin[3], spin[2], 0);
      assertTrue(spin[0] > spin[2]);
   }

   private void assertPaused(boolean paused) {
      // While paused both lean buttons are hidden and the player's animator is inactive; resuming
      // reverses all three.
      assertEquals(!paused, field(level, "rightButton", Actor.class).isVisible());
      assertEquals(!paused, field(level, "leftButton", Actor.class).isVisible());
      assertEquals(!paused, field(field(player(), "animator", Object.class), "active", Boolean.class));
   }

   /** Past the 0.4 s start, then OK on the level's instructions. */
   private void play() {
      // 30 frames at 60 fps is 0.5 s, past the 0.4 s start.
      host.frames(30);
      host.tap(400, 373);
   }

   /** R: GameApp builds level 1 again. */
   private void restart() {
      host.key(Input.Keys.R);
      level = (LevelScreen)((Game)host.game()).getScreen();
   }

   /** A down or up, held between frames. */
   private void lean(int action) {
      // The KeyEvent goes straight to the Android view, so A stays down across frames until an
      // ACTION_UP is sent.
      host.graphics.getView().dispatchKeyEvent(new KeyEvent(0, 0, action, KeyEvent.KEYCODE_A, 0));
   }

   private void ride(BooleanSupplier until) {
      // Gives up after 600 frames, 10 s at 60 fps. The assert then fails the test if the condition
      // never held.
      for (int i = 0; i < 600 && !until.getAsBoolean(); i++) host.frames(1);
      assertTrue(until.getAsBoolean());
   }

   /** The box or stick onto the rider's torso. */
   private void crash(String label) {
      moveOnto(body(label), rider().torsoBody(), 0);
      host.frames(2);
   }

   /** Moves the body onto the target, dy px higher; the contacts begin in the second step. */
   private static void moveOnto(Body body, Body target, float dy) {
      // dy is in pixels and is divided by 30 into body units. The target's x and y and the body's
      // own angle are kept.
      body.setTransform(target.getPosition().x, target.getPosition().y + dy / 30, body.getAngle());
      // Waking the body means a sleeping one still takes part in the next step's contacts.
      body.setAwake(true);
   }

   private void tap(Actor actor) {
      Vector2 at = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
      // Stage y grows upward and screen y downward, so y is flipped against the host's height.
      host.tap(at.x, GameHost.HEIGHT - at.y);
   }

   private long events(String what) {
      // Only exact log lines count, so an event that never happened gives 0.
      return ShadowLog.getLogsForTag("AndroidLauncher").stream()
         .filter(item -> item.msg.equals("firebase track event : level 1 " + what)).count();
   }

   private int state() {
      return field(level, "state", Integer.class);
   }

   private PlayerVehicle player() {
      return field(level, "player", PlayerVehicle.class);
   }

   private RiderRagdoll rider() {
      return field(level, "rider", RiderRagdoll.class);
   }

   /** The level's stage of the world (rootGroup) or of the dialogs and buttons (childrenGroup). */
   private Stage stage(String name) {
      return field(level, name, Stage.class);
   }

   private Array<Body> bodies() {
      Array<Body> bodies = new Array<>();
      field(level, "world", World.class).getBodies(bodies);
      return bodies;
   }

   private Body body(String label) {
      for (Body body : bodies()) {
         // Bodies without user data are skipped, and the first one with a matching label wins.
         if (body.getUserData() != null && label.equals(((BodyUserData)body.getUserData()).label)) return body;
      }
      // Fails the test rather than returning null, so a missing body is reported by its label.
      throw new AssertionError("no body " + label);
   }

   /** The button of a dialog that shows the word, or null. */
   private static Actor button(Group dialog, String word) {
      for (Actor actor : dialog.getChildren()) {
         if (word.equals(text(actor))) return actor;
      }
      return null;
   }

   /** A label's text, or that of a group's last child (a button's word, a counter's number). */
   private static String text(Actor actor) {
      // peek gives the group's last child. Any actor that is not a Label gives null.
      if (actor instanceof Group) actor = ((Group)actor).getChildren().peek();
      return actor instanceof Label ? ((Label)actor).getText().toString() : null;
   }

   private static <T> List<T> actors(Stage stage, Class<T> type) {
      List<T> found = new ArrayList<>();
      collect(stage.getRoot(), type, found);
      return found;
   }

   private static <T> void collect(Group group, Class<T> type, List<T> found) {
      for (Actor actor : group.getChildren()) {
         if (type.isInstance(actor)) found.add(type.cast(actor));
         // Depth-first: actors inside nested groups are collected too, right after their parent.
         if (actor instanceof Group) collect((Group)actor, type, found);
      }
   }

   private static <T> T field(Object owner, String name, Class<T> type) {
      // Walks up the class chain because getDeclaredField sees only a class's own fields; the
      // nearest declaration wins.
      for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
         try {
            Field field = c.getDeclaredField(name);
            field.setAccessible(true);
            // Field.get boxes primitives, so Integer.class and Boolean.class read int and boolean
            // fields. A wrong type throws ClassCastException.
            return type.cast(field.get(owner));
         } catch (ReflectiveOperationException e) {
            // declared by a superclass
         }
      }
      throw new AssertionError("no field " + name);
   }
}
