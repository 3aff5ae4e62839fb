// Robolectric host stand-in piece (compiled with the tests): the start. It runs the game under
// Robolectric as a phone would and carries out the script in -Dplay, printing the app's log as it
// goes and what the screen shows at `shot` and at the end. See README.md:
//   mvn -q test-compile exec:exec -Dplay="frames 60; tap 400 420; frames 60; tap 172 173; frames 60; tap 400 373; hold A 600; frames 120; shot"
// Words: frames N | tap X Y (screen pixels, origin top-left) | press X Y N | key NAME | hold NAME N | shot
// (NAME: a com.badlogic.gdx.Input.Keys name). Not a test: the name matches no surefire pattern.
package host;

import com.badlogic.gdx.Input;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Play {

   public static void main(String[] args) {
      try {
         parse(System.getProperty("play", ""));
      } catch (IllegalArgumentException e) {
         System.out.println("play: " + e.getMessage());
         System.exit(2);
      }
      Result result = JUnitCore.runClasses(Play.class);
      for (Failure failure : result.getFailures()) System.out.println("play failed: " + failure.getTrace());
      System.exit(result.wasSuccessful() ? 0 : 1);
   }

   @Test
   public void play() {
      GameHost host = GameHost.start();
      host.echo(System.out);
      for (String[] step : parse(System.getProperty("play", ""))) {
         System.out.println("> " + String.join(" ", step));
         switch (step[0]) {
            case "frames": host.frames(Integer.parseInt(step[1])); break;
            case "tap": host.tap(Float.parseFloat(step[1]), Float.parseFloat(step[2])); break;
            case "press": host.press(Float.parseFloat(step[1]), Float.parseFloat(step[2]), Integer.parseInt(step[3])); break;
            case "key": host.key(keycode(step[1])); break;
            case "hold": host.hold(keycode(step[1]), Integer.parseInt(step[2])); break;
            default: System.out.print(host.describe());
         }
      }
      System.out.println("> end");
      System.out.print(host.describe());
   }

   /** The script's steps; an unknown word, key name or a missing number stops it with a message. */
   static List<String[]> parse(String script) {
      List<String[]> steps = new ArrayList<>();
      for (String part : script.split(";")) {
         String[] step = part.trim().split("\\s+");
         if (step[0].isEmpty()) continue;
         int numbers = step[0].equals("frames") || step[0].equals("hold") ? 1 : step[0].equals("tap") ? 2 : step[0].equals("press") ? 3 : 0;
         int words = step[0].equals("key") || step[0].equals("hold") ? 1 : 0;
         if (numbers + words == 0 && !step[0].equals("shot")) throw new IllegalArgumentException("unknown word '" + step[0] + "' in \"" + part.trim() + "\"");
         if (step.length != 1 + words + numbers) throw new IllegalArgumentException("'" + step[0] + "' takes " + (words > 0 ? "a key name and " : "") + numbers + " number(s): \"" + part.trim() + "\"");
         if (words > 0) keycode(step[1]);
         for (int i = 1 + words; i < step.length; i++) {
            if (!step[i].matches("\\d+")) throw new IllegalArgumentException("not a number: '" + step[i] + "' in \"" + part.trim() + "\"");
         }
         steps.add(step);
      }
      return steps;
   }

   static int keycode(String name) {
      try {
         return Input.Keys.class.getField(name.toUpperCase()).getInt(null);
      } catch (ReflectiveOperationException e) {
         throw new IllegalArgumentException("unknown key '" + name + "' (use an Input.Keys name: BACK, ESCAPE, P, R, D, SPACE ...)");
      }
   }
}
