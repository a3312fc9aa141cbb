import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class MenusTest {
   /** Options → Sound turns sound off; the setting is read back after the MIDlet restarts. */
   public static void soundSettingSurvivesRestart(int run) throws Exception {
      if (run == 0) {
         // Sound is answered "on" at the prompt, so switching it off in Options is a real change
         // to store.
         Phone.toMainMenu(true);
         Phone.down(1);
         Phone.confirm();
         Phone.await(33);
         // The demo flag trims Options to a single row.
         assertEquals("demo: Options shows only Sound", 1, GameCanvas.flags[93]);
         Phone.confirm();
         assertEquals(0, GameCanvas.soundOn);
         assertFalse(GameCanvas.sound.enabled);
      } else {
         // After the restart the test stops at the sound prompt; the stored setting must already
         // be loaded by then.
         Phone.await(27);
         assertEquals(0, GameCanvas.soundOn);
      }
   }

   /** Exit, refused then confirmed: the demo's closing text, the exit splash, then the frame loop stops. */
   public static void exitEndsTheLoop() throws Exception {
      Phone.toMainMenu(false);
      Phone.down(5);
      Phone.confirm();
      Phone.await(40);
      // Refusing returns to the menu with row 5 still selected.
      Phone.back();
      Phone.await(1);
      assertEquals("the menu keeps its row", 5, GameCanvas.menuSelection);
      Phone.confirm();
      Phone.await(40);
      Phone.press(Phone.LEFT_SOFT);
      Phone.await(28);
      Phone.back();
      assertEquals(38, GameCanvas.screenId);
      // Nothing in the test clears running here; only the game itself can end the loop. The wait
      // is at most 100 × 50 ms = 5 s.
      for (int wait = 0; wait < 100 && Pool.running; wait++) {
         Thread.sleep(50);
      }
      assertFalse("the frame loop has ended", Pool.running);
   }

   /** Help's long texts scroll with up/down and stop at their ends; Back leaves; the score list scrolls to its end. */
   public static void helpAndHighScoresScroll() throws Exception {
      Phone.toMainMenu(false);
      Phone.down(2);
      Phone.confirm();
      Phone.await(5);
      Phone.confirm();
      Phone.await(80);
      // '2' is up; at the top it must not scroll.
      Phone.press('2');
      assertEquals("no scrolling above the top", 0, GameCanvas.listOffset);
      Phone.down(1);
      assertTrue(GameCanvas.listOffset > 0);
      // 30 rows is more than the text holds, so this reaches the bottom.
      Phone.down(30);
      int end = GameCanvas.listOffset;
      Phone.down(1);
      assertEquals("the text stops at its end", end, GameCanvas.listOffset);
      Phone.press('2');
      assertTrue(GameCanvas.listOffset < end);
      Phone.back();
      Phone.await(5);
      Phone.back();
      Phone.await(1);
      Phone.down(1);
      Phone.confirm();
      Phone.await(3);
      GameCanvas game = Phone.game();
      assertEquals(0, game.listEndVisible);
      Phone.down(40);
      assertEquals(1, game.listEndVisible);
      int last = game.scrollTarget;
      Phone.down(2);
      assertEquals("no scrolling past the last row", last, game.scrollTarget);
      // The score list scrolls by a negative offset.
      assertTrue(last < 0);
   }

   /** Right soft key and the phone's interruption pause play; after 120 s of play the demo is over. */
   public static void pauseAndDemoLimit() throws Exception {
      Phone.toMainMenu(false);
      GameCanvas game = Phone.game();
      game.startGame(true);
      game.setScreen(2);
      Phone.await(2);
      Phone.back();
      Phone.await(4);
      assertEquals(1, game.pauseFlag);
      Phone.confirm();
      Phone.await(2);
      // Called directly, as the phone does on an interruption; the game must show the pause
      // screen.
      game.hideNotify();
      Phone.await(4);
      Phone.confirm();
      Phone.await(2);
      assertTrue(game.demoDeadline > System.currentTimeMillis() + 100000L);
      // Moving the deadline to now makes the demo end on the next frames.
      game.demoDeadline = System.currentTimeMillis();
      Phone.await(28);
   }
}
