/**
 * What a player does with the phone, for the tests: keys into the running game and waiting
 * for frames and screens. Loaded by the MIDlet's class loader (see Emulated).
 */
public final class Phone {
   static final int LEFT_SOFT = -6;
   static final int RIGHT_SOFT = -7;

   static GameCanvas game() {
      return Pool.midlet.canvas;
   }

   /** Waits for n frames of the game's own loop. */
   static void frames(int n) throws InterruptedException {
      int end = GameCanvas.frameTick + n;
      for (int wait = 0; GameCanvas.frameTick < end && wait < 500; wait++) {
         Thread.sleep(10);
      }
   }

   /** Presses and releases a key, as a player would. */
   static void press(int key) throws InterruptedException {
      game().keyPressed(key);
      frames(2);
      game().keyReleased(key);
      frames(2);
   }

   /** Waits up to 15 s for a screen and for its slide-in to end; fails if it does not come. */
   static void await(int screen) throws InterruptedException {
      for (int wait = 0; wait < 1500; wait++) {
         if (GameCanvas.screenId == screen && game().transitionDir % 2 == 0 && GameCanvas.screenShift == 0) {
            frames(8);
            return;
         }
         Thread.sleep(10);
      }
      throw new AssertionError("screen " + screen + " not reached; at " + GameCanvas.screenId);
   }

   /** From the start: waits through the splash and loading, answers the sound prompt. */
   static void toMainMenu(boolean sound) throws InterruptedException {
      await(27);
      if (!sound) {
         press('8');
      }
      press('5');
      await(1);
   }
}
