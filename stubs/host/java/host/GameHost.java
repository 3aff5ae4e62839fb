// Robolectric host stand-in for the phone and its GL thread (compiled with the tests; used by the
// tests and by the start, host.Play). Call it only inside a Robolectric test
// (@RunWith(RobolectricTestRunner.class)).
//
// API:
//   GameHost h = GameHost.start();  builds AndroidLauncher (onCreate, onStart, onResume), sets the
//                                   GL stand-in, surface 800 x 480 (GameApp.create and resize) when
//                                   the view is attached, runs the main looper (ads SDK start,
//                                   launcher messages); no frame yet
//   h.activity, h.graphics          the AndroidLauncher and its AndroidGraphics
//   h.game()                        the ApplicationListener libGDX runs (the GameApp)
//   h.frames(n)                     n frames of 1/60 s game time each (getDeltaTime() is 1/60); the
//                                   main looper runs 1/60 s after each frame
//   h.tap(x, y)                     touch down, a frame, up, a frame; screen pixels, origin top-left
//   h.press(x, y, n)                touch down, n frames, up, a frame
//   h.key(keycode)                  key down, a frame, up, a frame (Input.Keys codes; they equal
//                                   Android's for the usual keys)
//   h.hold(keycode, n)              key down, n frames, key up, a frame
//   h.describe()                    the current screen's class, then per stage (by field name) each
//                                   actor that shows on the screen (it and its parents visible, its
//                                   alpha times theirs over 0): class, x,y and size on its stage,
//                                   the screen pixel at its centre (for tap) and what it shows (atlas
//                                   region name, label text, image file); a group with one child of
//                                   its own bounds shares the child's line ("Button/Image")
//   h.echo(System.out)              from now on print the app's new log lines, toasts and started
//                                   intents there after each frame (the start does this)
package host;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.ralronix.sepedaonthel.AndroidLauncher;

import app.ui.BaseScene;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

public class GameHost {
   public static final int WIDTH = 800, HEIGHT = 480;
   /** Log tags of the host itself, left out of the echo. */
   private static final List<String> HOST_TAGS = List.of("LifecycleMonitor", "OverlayConfig");
   public AndroidLauncher activity;
   public AndroidGraphics graphics;
   private GL10 gl10;
   private PrintStream echo;
   private int logsSeen, toastsSeen;
   private boolean finishing;

   public static GameHost start() {
      // Robolectric's MediaPlayer needs media info for each music file.
      ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
      GameHost host = new GameHost();
      ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).create();
      host.activity = controller.get();
      host.graphics = (AndroidGraphics)host.activity.getGraphics();
      Object gl = GlStandIn.create();
      host.gl10 = (GL10)gl;
      host.graphics.setGL20((GL20)gl);
      // As on a phone, the surface comes when the view is attached to the window, before the
      // messages that follow, such as the ads SDK's answers.
      host.graphics.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
         @Override
         public void onViewAttachedToWindow(View view) {
            host.graphics.onSurfaceChanged(host.gl10, WIDTH, HEIGHT);
         }

         @Override
         public void onViewDetachedFromWindow(View view) {
         }
      });
      controller.start().postCreate(null).resume().visible().topActivityResumed(true);
      shadowOf(Looper.getMainLooper()).idle();
      return host;
   }

   public ApplicationListener game() {
      return Gdx.app.getApplicationListener();
   }

   public void frames(int n) {
      for (int i = 0; i < n; i++) {
         graphics.onDrawFrame(gl10);
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(16_666_667));
         if (echo != null) echoNews();
      }
   }

   public void tap(float x, float y) {
      press(x, y, 1);
   }

   public void press(float x, float y, int n) {
      touch(MotionEvent.ACTION_DOWN, x, y);
      frames(n);
      touch(MotionEvent.ACTION_UP, x, y);
      frames(1);
   }

   public void key(int keycode) {
      hold(keycode, 1);
   }

   public void hold(int keycode, int n) {
      sendKey(KeyEvent.ACTION_DOWN, keycode);
      frames(n);
      sendKey(KeyEvent.ACTION_UP, keycode);
      frames(1);
   }

   private void touch(int action, float x, float y) {
      long now = SystemClock.uptimeMillis();
      MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
      graphics.getView().dispatchTouchEvent(event);
      event.recycle();
   }

   private void sendKey(int action, int keycode) {
      long now = SystemClock.uptimeMillis();
      graphics.getView().dispatchKeyEvent(new KeyEvent(now, now, action, keycode, 0));
   }

   public void echo(PrintStream out) {
      echo = out;
      echoNews();
   }

   private void echoNews() {
      List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
      for (; logsSeen < logs.size(); logsSeen++) {
         ShadowLog.LogItem item = logs.get(logsSeen);
         if (HOST_TAGS.contains(item.tag)) continue;
         echo.println("log " + "VDIWEA".charAt(Math.max(0, Math.min(5, item.type - Log.VERBOSE))) + "/" + item.tag + ": " + item.msg);
      }
      if (ShadowToast.shownToastCount() != toastsSeen) {
         toastsSeen = ShadowToast.shownToastCount();
         echo.println("toast: " + ShadowToast.getTextOfLatestToast());
      }
      Intent intent;
      while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
         echo.println("intent: " + intent.getAction() + " " + (intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString()));
      }
      if (activity.isFinishing() && !finishing) echo.println("the activity finishes (the app exits)");
      finishing = activity.isFinishing();
   }

   public String describe() {
      ApplicationListener game = game();
      Object screen = game instanceof Game ? ((Game)game).getScreen() : null;
      StringBuilder out = new StringBuilder("screen: " + (screen == null ? "none" : screen.getClass().getName()) + "\n");
      List<Class<?>> classes = new ArrayList<>();
      for (Class<?> c = screen == null ? Object.class : screen.getClass(); c != Object.class; c = c.getSuperclass()) classes.add(0, c);
      List<Object> seen = new ArrayList<>();
      for (Class<?> c : classes) {
         for (Field field : c.getDeclaredFields()) {
            Object value = read(field, screen);
            if (!(value instanceof Stage) || seen.contains(value)) continue;
            seen.add(value);
            Stage stage = (Stage)value;
            out.append("  stage ").append(field.getName()).append('\n');
            // BaseScene draws (and touches) every stage but rootGroup with a centred, unzoomed camera.
            Camera camera = stage.getCamera();
            Vector3 position = camera.position.cpy();
            float zoom = camera instanceof OrthographicCamera ? ((OrthographicCamera)camera).zoom : 1;
            if (screen instanceof BaseScene && !field.getName().equals("rootGroup")) {
               camera.position.set(stage.getWidth() / 2, stage.getHeight() / 2, 0);
               if (camera instanceof OrthographicCamera) ((OrthographicCamera)camera).zoom = 1;
            }
            camera.update();
            describe(stage, stage.getRoot(), stage.getRoot().getColor().a, "    ", out);
            camera.position.set(position);
            if (camera instanceof OrthographicCamera) ((OrthographicCamera)camera).zoom = zoom;
            camera.update();
         }
      }
      return out.toString();
   }

   /**
    * Each actor on the screen that shows: it and its parents are visible and its alpha times
    * theirs is over 0. A group with one child of the same bounds shares its line.
    */
   private static void describe(Stage stage, Group group, float parentAlpha, String indent, StringBuilder out) {
      for (Actor actor : group.getChildren()) {
         String names = simpleName(actor);
         float alpha = parentAlpha * actor.getColor().a;
         while (actor.isVisible() && actor instanceof Group && ((Group)actor).getChildren().size == 1 && sameBounds(actor, ((Group)actor).getChild(0))) {
            actor = ((Group)actor).getChild(0);
            names += "/" + simpleName(actor);
            alpha *= actor.getColor().a;
         }
         if (!actor.isVisible() || alpha <= 0) continue;
         Vector2 corner = actor.localToStageCoordinates(new Vector2());
         Vector2 low = stage.stageToScreenCoordinates(corner.cpy());
         Vector2 high = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth(), actor.getHeight())));
         boolean onScreen = Math.max(low.x, high.x) >= 0 && Math.min(low.x, high.x) <= WIDTH && Math.max(low.y, high.y) >= 0 && Math.min(low.y, high.y) <= HEIGHT;
         if (onScreen) {
            out.append(indent).append(names).append(' ').append(Math.round(corner.x)).append(',').append(Math.round(corner.y))
               .append(' ').append(Math.round(actor.getWidth())).append('x').append(Math.round(actor.getHeight()))
               .append(" tap ").append(Math.round((low.x + high.x) / 2)).append(',').append(Math.round((low.y + high.y) / 2))
               .append(shows(actor)).append('\n');
         }
         if (actor instanceof Group) describe(stage, (Group)actor, alpha, onScreen ? indent + "  " : indent, out);
      }
   }

   private static String simpleName(Actor actor) {
      String name = actor.getClass().getName();
      return name.substring(name.lastIndexOf('.') + 1);
   }

   private static boolean sameBounds(Actor a, Actor b) {
      return b.getX() == 0 && b.getY() == 0 && a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight();
   }

   /** An Image's atlas region (or a region held in a field of another actor), a Label's text. */
   private static String shows(Actor actor) {
      if (actor instanceof Label) return " \"" + ((Label)actor).getText() + "\"";
      Object shown = actor instanceof Image ? ((Image)actor).getDrawable() : null;
      if (shown instanceof TextureRegionDrawable) shown = ((TextureRegionDrawable)shown).getRegion();
      for (Class<?> c = actor.getClass(); shown == null && c != Actor.class && c != Group.class; c = c.getSuperclass()) {
         for (Field field : c.getDeclaredFields()) {
            if (TextureRegion.class.isAssignableFrom(field.getType()) && (shown = read(field, actor)) != null) break;
         }
      }
      if (shown instanceof TextureAtlas.AtlasRegion) return " [" + ((TextureAtlas.AtlasRegion)shown).name + "]";
      if (shown instanceof TextureRegion && ((TextureRegion)shown).getTexture().getTextureData() instanceof FileTextureData) {
         return " [" + ((FileTextureData)((TextureRegion)shown).getTexture().getTextureData()).getFileHandle().path() + "]";
      }
      return shown == null ? "" : " [" + shown.getClass().getSimpleName() + "]";
   }

   private static Object read(Field field, Object owner) {
      if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) return null;
      try {
         field.setAccessible(true);
         return field.get(owner);
      } catch (ReflectiveOperationException | RuntimeException e) {
         return null;
      }
   }
}
