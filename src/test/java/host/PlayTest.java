/*
 * Play.parse splits a script on semicolons into one step per command, so five known words give
 * five steps. The first unknown word, here 'jump', stops it with an IllegalArgumentException
 * naming the word and its command.
 */
package host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class PlayTest {
   @Test
   public void scriptWordsAndAnUnknownWord() {
      assertEquals(5, Play.parse("frames 60; tap 400 40; press 730 410 60; key BACK; hold d 30").size());
      IllegalArgumentException stop = assertThrows(IllegalArgumentException.class, () -> Play.parse("frames 2; jump 3; shot"));
      assertEquals("unknown word 'jump' in \"jump 3\"", stop.getMessage());
   }
}
