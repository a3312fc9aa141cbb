/*
 * Drives a running Pool MIDlet through the Emulated runner, reading GameCanvas's static fields to
 * check the outcome. Each method starts at the sound prompt through Phone.toMainMenu, then either
 * presses keys screen by screen or writes GameCanvas fields and calls its methods to jump to a
 * table. Phone.await blocks until a screen id is current and its slide-in has ended, so each key
 * press lands on the screen it is meant for. onTheEight is also called by SavedTest; it leaves the
 * 8 already struck, so the frame ends through the physics alone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.runner.RunWith;

/**
 * Emulated runs only public static methods, so the package-private onTheEight is a helper and is
 * never run on its own.
 */
@RunWith(Emulated.class)
public class MatchTest {
   /** Play → Quick Match → 9-Ball → 1 Frame → name → character → opponent → versus → stake → coin toss → the table. */
   public static void quickMatchSetUp() throws Exception {
      Phone.toMainMenu(false);
      Phone.confirm();
      Phone.await(17);
      Phone.confirm();
      Phone.await(12);
      Phone.down(2);
      Phone.confirm();
      Phone.await(21);
      Phone.confirm();
      Phone.await(32);
      Phone.press(Phone.LEFT_SOFT);
      Phone.frames(16);
      assertEquals("an empty name is refused", 32, GameCanvas.screenId);
      Phone.confirm();
      // Phone.type maps key index 0 to 'A' and moves right with '6', so this types 'A' then 'B';
      // four rows down reach index 26, and confirming there removes the 'B', which leaves the name
      // "A" checked below.
      Phone.press('6');
      Phone.confirm();
      Phone.down(4);
      assertEquals("the delete key", 26, Phone.game().keyIndex);
      Phone.confirm();
      Phone.press(Phone.LEFT_SOFT);
      Phone.await(18);
      assertEquals("A", GameCanvas.playerNames[0]);
      Phone.press('6');
      Phone.confirm();
      Phone.await(16);
      assertEquals(1, GameCanvas.playerCharacter);
      Phone.press('6');
      Phone.confirm();
      Phone.await(19);
      assertEquals("Dusty", GameCanvas.getString(47 + GameCanvas.opponentCharacter));
      Phone.confirm();
      Phone.await(20);
      Phone.confirm();
      // One press of '2' gives a stake of 10 here; three presses give 30 in SavedTest.
      Phone.press('2');
      assertEquals(10, GameCanvas.stakes[0]);
      Phone.confirm();
      Phone.await(30);
      Phone.confirm();
      Phone.await(2);
      assertEquals(2, GameCanvas.gameMode);
      assertEquals("the 9-ball rack", 10, Phone.game().numBalls);
      // Turn 1 is the computer's side, so a toss result of 2 lets the computer break and any other
      // result lets the player break.
      assertEquals(GameCanvas.tossResult == 2 ? 1 : 0, GameCanvas.turn);
   }

   /** Ball in hand, choosing a ball, the guide, zoom, the spin wheel and the stroke at the oscillating power. */
   public static void aimingAndTheStroke() throws Exception {
      Phone.toMainMenu(false);
      GameCanvas game = Phone.game();
      // startGame and setScreen(2) skip the menus; the cue ball starts in hand, so '4' moves it
      // left (smaller x) until fire places it.
      game.startGame(true);
      game.setScreen(2);
      Phone.await(2);
      int x = GameCanvas.ballX[0];
      Phone.press('4');
      assertTrue("the cue ball in hand moves", GameCanvas.ballX[0] < x);
      Phone.confirm();
      assertEquals("and is placed", 0, GameCanvas.setupPhase);
      int camera = GameCanvas.cameraAngle;
      Phone.press('6');
      assertTrue("right turns the cue", GameCanvas.cameraAngle != camera);
      Phone.press('2');
      assertEquals(game.visibleBalls[game.visibleIndex], game.aimBall);
      // angleTo returns degrees and cameraAngle uses 4096 steps per turn, so a ball at 90 degrees
      // gives 90 * 4096 / 360 = 1024.
      assertEquals("up aims at the next ball", game.angleTo(GameCanvas.ballX[0], GameCanvas.ballY[0], GameCanvas.ballX[game.aimBall],
            GameCanvas.ballY[game.aimBall]) * 4096 / 360, GameCanvas.cameraAngle);
      Phone.press('0');
      assertEquals("key 0 hides the guide", 0, game.showGuide);
      Phone.press(Phone.LEFT_SOFT);
      assertEquals("the left soft key zooms", 1, game.zoomMode);
      Phone.press(Phone.LEFT_SOFT);
      Phone.confirm();
      assertTrue("fire chooses the spin", game.guideMode && game.spinSelect == 1);
      Phone.press('6');
      assertTrue(GameCanvas.spinSide > 0);
      // The power keeps oscillating while the confirm press waits its frames, so the strike is
      // only required to land within 16 of the value read here.
      Phone.frames(7);
      int power = GameCanvas.cuePull;
      Phone.confirm();
      assertTrue("fire again strikes at the power shown", GameCanvas.strokePhase > 0 && Math.abs(GameCanvas.cuePullTarget - power) <= 16);
      // Waits at most 100 frames for viewLock to turn 1, which happens once the stroke has set the
      // balls rolling.
      for (int wait = 0; wait < 100 && GameCanvas.viewLock == 0; wait++) {
         Phone.frames(1);
      }
      assertEquals("the balls move", 1, GameCanvas.viewLock);
   }

   /** The computer's ball in hand, its shot search and its stroke pot the one clear ball. */
   public static void theComputerPotsAClearBall() throws Exception {
      Phone.toMainMenu(false);
      GameCanvas game = Phone.game();
      game.startGame(true);
      game.firstShot = 0;
      GameCanvas.setupPhase = 0;
      // Difficulty 3 makes the miss in Pool.scanDone (3 - 3) * 8 = 0, so the computer's aim is
      // exact; only the 3 and the 8 are left.
      GameCanvas.difficulty = 3;
      Phone.place(new int[]{3, 60, 170, 8, -80, -200});
      GameCanvas.turn = 1;
      game.aiPlacementPending = 1;
      game.aiScanStep = 1;
      game.setScreen(2);
      // aimReady is set at the end of Pool.scanDone; placement and the shot scan are started by
      // the two flags above.
      for (int wait = 0; wait < 600 && GameCanvas.aimReady == 0; wait++) {
         Phone.frames(1);
      }
      int x = GameCanvas.ballX[0] >> 16;
      int y = GameCanvas.ballY[0] >> 16;
      assertTrue("the cue ball is placed behind the 3", x < 60 && y < 170 && GameCanvas.distance(x << 16, y << 16, 60 << 16, 170 << 16) < 50 << 16);
      // Phone.aim gives the heading to the ghost ball behind the 3 for pocket 1; with no miss the
      // computer's aiAngle must match it within 2 tenths of a degree.
      int heading = Phone.aim(3, 1);
      assertTrue("it aims at the clear pot", Math.abs(GameCanvas.aiAngle - heading) <= 2);
      for (int wait = 0; wait < 600 && GameCanvas.pocketState[3] == 0; wait++) {
         Phone.frames(1);
      }
      assertEquals(1, GameCanvas.pocketState[3]);
      assertEquals(2, game.pocketSlot[3]);
   }

   /** The player's reds are down; only the 8 is left, in line with the bottom right pocket. */
   static void onTheEight(GameCanvas game) {
      GameCanvas.teamMode = 1;
      GameCanvas.turn = 0;
      game.firstShot = 0;
      GameCanvas.setupPhase = 0;
      // Only the cue ball at (0, 100) and the 8 at (60, 170) stay; -40 lies inside the -68..-4
      // power range.
      Phone.place(new int[]{0, 0, 100, 8, 60, 170});
      Phone.strike(Phone.aim(8, 1), -40);
   }

   /** Best of 3: a frame won, the match score, the next frame; the second frame wins the match and the stake. */
   public static void framesAndTheMatchWon() throws Exception {
      Phone.toMainMenu(false);
      GameCanvas game = Phone.game();
      // In a best of 3 two frames win the match; cash starts at 100 and rises by the stake of 50
      // only when the match is won.
      GameCanvas.framesToPlay = 3;
      GameCanvas.stakes[0] = 50;
      GameCanvas.seatNames[0] = "A";
      game.startGame(true);
      game.setScreen(2);
      // The breaker is kept so the second frame can be checked to open with the other side.
      int breaker = GameCanvas.turn;
      onTheEight(game);
      Phone.await(14);
      assertEquals(1, game.framesWon[0]);
      assertEquals("no money after a frame", 100, GameCanvas.seatCash[0]);
      Phone.confirm();
      Phone.await(22);
      Phone.confirm();
      Phone.await(2);
      assertEquals(2, GameCanvas.currentFrame);
      assertEquals("the players take turns to break", 1 - breaker, GameCanvas.turn);
      onTheEight(game);
      Phone.await(14);
      assertEquals(2, game.framesWon[0]);
      assertEquals("the stake is won", 150, GameCanvas.seatCash[0]);
      Phone.confirm();
      Phone.await(15);
      // The winner and the match cash of 150 land at index 7 of the high-score lists.
      assertEquals("A", game.scores.highScoreNames[7]);
      assertEquals(150, game.scores.highScores[7]);
      Phone.confirm();
      Phone.await(1);
   }
}
