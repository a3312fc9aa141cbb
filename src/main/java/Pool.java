import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// ═══════════════════════════════════════════════════════════════════════════════
//  Pool — the MIDlet: starts the game canvas and runs its frame loop. Also picks
//  the computer's shot once GameCanvas has scanned the table.
// ═══════════════════════════════════════════════════════════════════════════════
public final class Pool extends MIDlet implements Runnable {
   static boolean running = false;
   static Pool midlet;
   GameCanvas canvas;

   protected final void startApp() {
      // startApp runs again after pauseApp; returning when the canvas exists keeps the game in
      // progress and its frame thread.
      if (canvas != null) {
         return;
      }
      midlet = this;
      GameCanvas.checkDemoFlag();
      canvas = new GameCanvas();
      Display.getDisplay(this).setCurrent(canvas);
      // Set before the thread starts, or run() could read false and end at once.
      running = true;
      new Thread(this).start();
   }

   protected final void pauseApp() {
   }

   protected final void destroyApp(boolean unconditional) {
      canvas.release();
   }

   /** The frame loop: all game logic runs in paint. Ends the program when it stops. */
   public final void run() {
      while (running) {
         canvas.waitFrame();
      }
      // notifyDestroyed does not call destroyApp, so the loop releases the canvas itself before
      // ending.
      destroyApp(true);
      notifyDestroyed();
   }

   /**
    * The computer's choice after the shot scan: the clear pot with the smallest
    * error, or else any angle that hits one of its balls first. Its aim error and
    * how often it steers the object ball follow the difficulty.
    */
   static void scanDone(GameCanvas game) {
      int best = -1;
      for (int ball = game.firstBall; ball < game.lastBall; ball++) {
         // A ball off the table (pocketState not 0) ends this loop at once, so it gets no
         // candidate.
         for (int pocket = 0; pocket < 6 && GameCanvas.pocketState[ball] == 0; pocket++) {
            int i = ball * 6 + pocket;
            // Both flags must be 1. The strict < keeps the first of equal errors, so ties go to
            // the lower ball, then the lower pocket.
            if (game.shotValid[i] == 1 && game.shotFallback[i] == 1 && (best < 0 || game.shotError[i] < game.shotError[best])) {
               best = i;
            }
         }
      }
      // Defaults for when no pot is found: no steered ball and a pull of -40.
      game.steerBall = 0;
      GameCanvas.cuePullTarget = -40;
      if (best < 0) {
         GameCanvas.aiAngle = game.findClearAngle(game.firstBall, game.lastBall);
      } else {
         int ball = best / 6;
         int pocket = best % 6;
         // Aim error in tenths of a degree: difficulty 3 gives 0, difficulty 0 gives 24. Adding
         // 3600 before % keeps the angle in 0..3599.
         int miss = (3 - GameCanvas.difficulty) * 8;
         GameCanvas.aiAngle = (game.shotAngle[best] + miss - game.randomInt(miss * 2 + 1) + 3600) % 3600;
         if (game.randomInt(4) < GameCanvas.difficulty) {
            game.steerBall = ball;
            game.steerAngle = (game.angleTenths(GameCanvas.ballX[ball], GameCanvas.ballY[ball], Constants.pocketX[pocket],
                  Constants.pocketY[pocket]) + 2700) % 3600;
         }
         int length = GameCanvas.distance(GameCanvas.ballX[0], GameCanvas.ballY[0], GameCanvas.ballX[ball], GameCanvas.ballY[ball])
               + GameCanvas.distance(GameCanvas.ballX[ball], GameCanvas.ballY[ball], Constants.pocketX[pocket], Constants.pocketY[pocket]);
         // Length is 16.16 fixed point, so >> 16 gives whole units. A 320-unit path gives 12 + 40
         // = 52, a pull of -52. The result stays within -68..-4.
         GameCanvas.cuePullTarget = -Math.min(68, Math.max(4, 12 + (length >> 16) / 8));
      }
      // Set last, so a reader that waits on aimReady finds the angle, steer and pull already in
      // place.
      GameCanvas.aimReady = 1;
   }
}
