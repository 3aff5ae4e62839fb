/*
 * Starts AndroidLauncher through GameHost without running a frame, then drives the launcher's
 * message handling directly. state() passes a code to the launcher's trackingListener as a
 * Navigator and idles the main looper so the posted message is handled. The tests then check the
 * finishing flag, the ad log lines, the language taken from the locale and the toasts. Private
 * fields are read and written by reflection.
 */
package com.ralronix.sepedaonthel;

import android.os.Looper;

import com.ralronix.android.ads.RewardedAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Locale;

import app.game.GameApp;
import app.game.Navigator;
import host.GameHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
   private GameHost host;

   @Before
   public void start() {
      host = GameHost.start();
   }

   @Test
   public void startsTheGameAsTheLibgdxView() {
      assertTrue(host.game() instanceof GameApp);
      // The launcher's game field holds the same GameApp that libGDX runs, and the libGDX view
      // sits inside rootLayout.
      assertSame(host.game(), field(host.activity, AndroidLauncher.class, "game"));
      assertSame(field(host.activity, AndroidLauncher.class, "rootLayout"), host.graphics.getView().getParent());
   }

   @Test
   public void code1AsksLibgdxToExit() {
      state(1);
      assertTrue(host.activity.isFinishing());
   }

   @Test
   public void code3ShowsAnInterstitialNotAgainWithin30Seconds() {
      // Two codes in a row with no time passing: the first shows an ad and the second, within 30
      // s, is logged as skipped.
      state(3);
      state(3);
      assertEquals(1, count("AdmobAds", "The ad was shown."));
      assertEquals(1, count("AndroidLauncher", "too often ,skippp"));
   }

   @Test
   public void code6TakesTheLanguageFromTheLocale() {
      Locale locale = Locale.getDefault();
      try {
         // "in" is the language code Java's Locale uses for Indonesian; code 6 reads the default
         // locale each time, giving column 1 here and 0 for US.
         Locale.setDefault(new Locale("in", "ID"));
         state(6);
         assertEquals(1, GameApp.strings.getColumn());
         assertEquals(1, GameApp.settings.getLanguage());
         Locale.setDefault(Locale.US);
         state(6);
         assertEquals(0, GameApp.strings.getColumn());
         assertEquals(0, GameApp.settings.getLanguage());
      } finally {
         // The default locale is JVM-wide, so it is restored for the tests that follow.
         Locale.setDefault(locale);
      }
   }

   @Test
   public void code7RewardReachesPauseLevel() throws Exception {
      // The launcher's game is swapped for a GameApp whose pauseLevel only counts calls, so the
      // test sees whether code 7 reaches it.
      int[] paused = {0};
      set(host.activity, AndroidLauncher.class, "game", new GameApp(null) {
         @Override
         public void pauseLevel() {
            paused[0]++;
         }
      });
      state(7);
      assertEquals(1, paused[0]);
   }

   @Test
   public void failedRewardedLoadShowsNoVideoToast() {
      // The test relies on ads.fill=false making the load fail; the property is cleared in finally
      // so it can't reach later loads.
      System.setProperty("ads.fill", "false");
      try {
         ((RewardedAds)field(host.activity, AndroidLauncher.class, "rewardedAds")).load();
         // Runs the failure callback posted to the main looper before the toast is read.
         shadowOf(Looper.getMainLooper()).idle();
      } finally {
         System.clearProperty("ads.fill");
      }
      assertEquals("Sorry, no video available right now..", ShadowToast.getTextOfLatestToast());
   }

   /** What the game does through its Navigator: the launcher's message handler gets the code. */
   private void state(int code) {
      ((Navigator)field(host.activity, AndroidLauncher.class, "trackingListener")).setState(code);
      // Idling runs the message the launcher's handler was posted, so its effect is visible when
      // state() returns.
      shadowOf(Looper.getMainLooper()).idle();
   }

   private static long count(String tag, String message) {
      return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(message)).count();
   }

   /**
    * Reflection errors are wrapped in AssertionError so callers need no throws clause.
    */
   private static Object field(Object owner, Class<?> type, String name) {
      try {
         Field field = type.getDeclaredField(name);
         field.setAccessible(true);
         return field.get(owner);
      } catch (ReflectiveOperationException e) {
         throw new AssertionError(e);
      }
   }

   private static void set(Object owner, Class<?> type, String name, Object value) throws Exception {
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      field.set(owner, value);
   }
}
