import static org.junit.Assert.assertTrue;

import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class StartTest {
   /** The host starts the MIDlet: logo, loading, title, sound prompt, then the main menu. */
   public static void startReachesMainMenu() throws Exception {
      Phone.await(27);
      assertTrue("demo: the trial check stays in force", GameCanvas.demoMode);
      // Answers the sound prompt; the check below requires that this key chooses Yes.
      Phone.press('5');
      Phone.await(1);
      assertTrue("Yes turns the sound on", GameCanvas.sound.enabled);
   }
}
