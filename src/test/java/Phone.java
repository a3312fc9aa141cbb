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
      // Returns after at most 500 × 10 ms = 5 s even if fewer frames were drawn; callers check the
      // state themselves.
      int end = GameCanvas.animTick + n;
      for (int wait = 0; GameCanvas.animTick < end && wait < 500; wait++) {
         Thread.sleep(10);
      }
   }

   /** Presses and releases a key, as a player would. */
   static void press(int key) throws InterruptedException {
      game().keyPressed(key);
      // Two frames after the press and two after the release, so the loop handles each state
      // before the next key.
      frames(2);
      game().keyReleased(key);
      frames(2);
   }

   /** Waits up to 15 s for a screen and for its slide-in to end; fails if it does not come. */
   static void await(int screen) throws InterruptedException {
      for (int wait = 0; wait < 1500; wait++) {
         // The table (screen 2) has no slide-in to wait for. Other screens wait for transitionDir
         // 0, then 8 more frames.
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

   /** The cue ball's heading (tenths of a degree) that sends a ball into a pocket: at the ghost ball behind it. */
   static int aim(int ball, int pocket) {
      GameCanvas game = game();
      int line = game.angleTenths(GameCanvas.ballX[ball], GameCanvas.ballY[ball], Constants.pocketX[pocket], Constants.pocketY[pocket]);
      // A quarter turn (900 tenths) from the line to the pocket; the ghost point lies 224 ×
      // sinOf/cosOf from the ball along it.
      int back = (line + 900) % 3600;
      return game.angleTenths(GameCanvas.ballX[0], GameCanvas.ballY[0], GameCanvas.ballX[ball] + game.sinOf(back) * 224,
            GameCanvas.ballY[ball] + game.cosOf(back) * 224);
   }

   /** Strikes as the fire key does after the spin: along a heading, at a power (-68..-4). */
   static void strike(int heading, int power) {
      GameCanvas.ballHeading[0] = heading;
      GameCanvas.cuePullTarget = power;
      // Set last, so the stroke starts with heading and power already in place.
      GameCanvas.strokePhase = 1;
   }

   /** Puts the balls on a table: the cue ball and the listed balls at whole-unit points; the rest are potted. */
   static void place(int[] balls) {
      // Balls 1–15 are all marked potted first, then the listed ones are put back. Coordinates
      // shift into 16.16, e.g. 60 becomes 3932160.
      for (int ball = 1; ball < 16; ball++) {
         GameCanvas.pocketState[ball] = 3;
      }
      for (int i = 0; i < balls.length; i += 3) {
         GameCanvas.pocketState[balls[i]] = 0;
         GameCanvas.ballX[balls[i]] = balls[i + 1] << 16;
         GameCanvas.ballY[balls[i]] = balls[i + 2] << 16;
      }
   }

   /** The message text that the game wrapped to show, its lines joined again. */
   static String shown() {
      String text = "";
      for (int i = 0; i < GameCanvas.wrappedLines.size(); i++) {
         // Lines are joined with one space. RulesTest turns ". " back into line breaks to compare
         // a two-line message.
         text += (i > 0 ? " " : "") + GameCanvas.wrappedLines.elementAt(i);
      }
      return text;
   }

   /** Name entry: types a name of letters and accepts it with the left soft key. */
   static void type(String name) throws InterruptedException {
      for (int i = 0; i < name.length(); i++) {
         // Letters only, A to Z as keys 0 to 25; '6' and '4' move one key per press.
         int key = name.charAt(i) - 'A';
         while (game().keyIndex < key) {
            press('6');
         }
         while (game().keyIndex > key) {
            press('4');
         }
         confirm();
      }
      press(LEFT_SOFT);
   }

   /** From the start: waits through the splash and loading, answers the sound prompt. */
   static void toMainMenu(boolean sound) throws InterruptedException {
      await(27);
      if (!sound) {
         // '8' moves the prompt to its second answer before '5' confirms it.
         press('8');
      }
      press('5');
      await(1);
   }
}
