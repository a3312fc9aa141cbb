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

   /** Waits for n frames drawn by the game's own loop (each frame advances animTick). */
   static void frames(int n) throws InterruptedException {
      int end = GameCanvas.animTick + n;
      for (int wait = 0; GameCanvas.animTick < end && wait < 500; wait++) {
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
         if (GameCanvas.screenId == screen && (screen == 2 || game().transitionDir == 0)) {
            frames(8);
            return;
         }
         Thread.sleep(10);
      }
      throw new AssertionError("screen " + screen + " not reached; at " + GameCanvas.screenId);
   }

   static void confirm() throws InterruptedException {
      press('5');
   }

   static void back() throws InterruptedException {
      press(RIGHT_SOFT);
   }

   /** Moves a menu's cursor down n rows. */
   static void down(int n) throws InterruptedException {
      for (int i = 0; i < n; i++) {
         press('8');
      }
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
