/*
 * Checks trick-shot rewards and what record stores keep across a restart. Methods with an int
 * parameter run twice under Emulated: run 0 plays through the menus and saves, run 1 starts a
 * fresh MIDlet on the same stores and checks what it loaded. Shots are played by Phone.strike and
 * the real physics; most moves are key presses awaited screen by screen, while some steps write
 * GameCanvas fields or call navigate to reach a screen directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class SavedTest {
   /** Trick shots: the first, aimed with the up key and potted by the real physics, pays its prize into the cash and the high scores; a miss is retried. */
   public static void trickShotPaysItsReward() throws Exception {
      Phone.toMainMenu(false);
      Phone.confirm();
      Phone.await(17);
      Phone.confirm();
      Phone.await(12);
      Phone.down(3);
      Phone.confirm();
      Phone.await(32);
      // Phone.type moves the key cursor to 'T' from wherever it stands, then accepts the name.
      Phone.type("T");
      Phone.await(18);
      Phone.confirm();
      Phone.await(23);
      GameCanvas game = Phone.game();
      assertEquals(0, game.levelIndex);
      Phone.confirm();
      Phone.await(2);
      // The first trick has two balls: the cue ball and ball 1.
      assertEquals(2, game.numBalls);
      Phone.press('2');
      assertEquals("up aims at the trick's ball", 1, game.aimBall);
      // cameraAngle uses 4096 steps per turn and the stroke heading uses tenths of a degree, so
      // 1024 steps become 1024 * 3600 / 4096 = 900.
      Phone.strike(GameCanvas.cameraAngle * 3600 / 4096, -40);
      for (int wait = 0; wait < 500 && GameCanvas.messageActive == 0; wait++) {
         Phone.frames(1);
      }
      assertEquals("success", 2, GameCanvas.messageActive);
      // A prize of 500 on top of starting cash of 100 gives 600, and that total becomes the entry
      // at index 7 of the high scores.
      assertEquals(600, GameCanvas.seatCash[0]);
      assertEquals(500, game.lastReward);
      assertEquals("T", game.scores.highScoreNames[7]);
      assertEquals(600, game.scores.highScores[7]);
      Phone.confirm();
      Phone.await(23);
      assertEquals("the next trick", 1, game.levelIndex);
      Phone.confirm();
      Phone.await(2);
      // A fixed heading of 0 is expected to miss; messageActive 1 marks the failure, after which
      // the trick index stays at 1.
      Phone.strike(0, -40);
      for (int wait = 0; wait < 500 && GameCanvas.messageActive == 0; wait++) {
         Phone.frames(1);
      }
      assertEquals("failure", 1, GameCanvas.messageActive);
      Phone.confirm();
      Phone.await(23);
      assertEquals("the same trick again", 1, game.levelIndex);
   }

   /** Tournament: two teams added, chosen and bet on; the winners' money goes up; teams and money survive a restart. */
   public static void tournamentTeamsAreKept(int run) throws Exception {
      Phone.toMainMenu(false);
      GameCanvas game = Phone.game();
      if (run == 0) {
         Phone.confirm();
         Phone.await(17);
         Phone.down(2);
         Phone.confirm();
         Phone.await(24);
         Phone.confirm();
         Phone.await(12);
         Phone.confirm();
         Phone.await(21);
         Phone.confirm();
         Phone.await(26);
         Phone.confirm();
         Phone.await(32);
         Phone.back();
         Phone.await(26);
         // "#" marks an empty slot, the same value Reset Data leaves behind.
         assertEquals("Back in name entry leaves the slot empty", "#", GameCanvas.teamSlots[0]);
         Phone.confirm();
         Phone.await(32);
         Phone.type("B");
         Phone.await(18);
         // '6' before confirming picks icon 1 for team B, read back from teamIcons[0].
         Phone.press('6');
         Phone.confirm();
         Phone.await(26);
         Phone.back();
         // One row down leads to the slot that the checks below find at index 2.
         Phone.down(1);
         Phone.confirm();
         Phone.await(32);
         Phone.type("C");
         Phone.await(18);
         Phone.confirm();
         Phone.await(26);
         Phone.back();
         assertEquals("B", GameCanvas.teamSlots[0]);
         assertEquals(1, GameCanvas.teamIcons[0]);
         assertEquals("C", GameCanvas.teamSlots[2]);
         // teamPage is set to 0 so the two confirms choose from the first page of teams.
         GameCanvas.teamPage = 0;
         Phone.confirm();
         Phone.confirm();
         Phone.await(20);
         assertEquals(2, game.playerCount);
         Phone.confirm();
         // Three presses of '2' raise the stake from 0 to 30, 10 each.
         Phone.press('2');
         Phone.press('2');
         Phone.press('2');
         assertEquals(30, GameCanvas.stakes[0]);
         Phone.confirm();
         Phone.await(30);
         Phone.confirm();
         Phone.await(2);
         // The player's side wins on the 8; with both teams starting at 100 and a stake of 30, B
         // ends at 130 and C at 70, as run 1 reads back.
         MatchTest.onTheEight(game);
         Phone.await(14);
         Phone.confirm();
         Phone.await(15);
      } else {
         assertEquals("B", GameCanvas.teamSlots[0]);
         assertEquals(1, GameCanvas.teamIcons[0]);
         assertEquals(130, GameCanvas.teamCash[0]);
         assertEquals("C", GameCanvas.teamSlots[2]);
         assertEquals(70, GameCanvas.teamCash[2]);
         game.subState = 1;
         // subState 1 and navigate(26, 0) open the team screen without walking the menus.
         game.navigate(26, 0);
         Phone.await(26);
         // The left soft key asks before deleting; the confirm that follows clears slot 0 back to
         // "#".
         Phone.press(Phone.LEFT_SOFT);
         assertEquals("Delete asks first", 1, game.confirmDelete);
         Phone.confirm();
         assertEquals("#", GameCanvas.teamSlots[0]);
      }
   }

   /** Career: a frame won, then quit from the pause menu; after a restart Career resumes at the saved frame score. */
   public static void careerIsResumed(int run) throws Exception {
      Phone.toMainMenu(false);
      GameCanvas game = Phone.game();
      Phone.confirm();
      Phone.await(17);
      Phone.down(1);
      Phone.confirm();
      // Both runs take the same path in; with a saved career, run 1 lands on screen 22, the screen
      // framesAndTheMatchWon shows between frames.
      if (run == 0) {
         Phone.await(12);
         Phone.confirm();
         Phone.await(21);
         Phone.down(1);
         Phone.confirm();
         Phone.await(13);
         Phone.confirm();
         Phone.await(32);
         Phone.type("K");
         Phone.await(18);
         Phone.confirm();
         Phone.await(19);
         Phone.confirm();
         Phone.await(20);
         Phone.confirm();
         Phone.confirm();
         Phone.await(30);
         Phone.confirm();
         Phone.await(2);
         MatchTest.onTheEight(game);
         Phone.await(14);
         Phone.confirm();
         Phone.await(22);
         Phone.confirm();
         Phone.await(2);
         // Back opens the pause screen (4); three rows down and confirm open screen 34, where one
         // row down and confirm quit to the main menu.
         Phone.back();
         Phone.await(4);
         Phone.down(3);
         Phone.confirm();
         Phone.await(34);
         Phone.down(1);
         Phone.confirm();
         Phone.await(1);
      } else {
         Phone.await(22);
         assertEquals(1, game.framesWon[0]);
         assertEquals(0, game.framesWon[1]);
         // framesToPlay 3 and currentFrame 2 show that the saved state is the one after the first
         // frame of a best of 3.
         assertEquals(3, GameCanvas.framesToPlay);
         assertEquals(2, GameCanvas.currentFrame);
         assertEquals("K", GameCanvas.playerNames[0]);
      }
   }

   /** Options → Reset Data, confirmed: the name, teams, scores and career are gone, also after a restart. */
   public static void resetDataClearsTheSaves(int run) throws Exception {
      Phone.toMainMenu(false);
      GameCanvas game = Phone.game();
      if (run == 0) {
         // A team, cash, a detail value and a name are set and handed to syncTeams and syncName,
         // so the reset has saved data to clear.
         GameCanvas.teamSlots[0] = "B";
         game.scores.syncTeams(game, 1);
         GameCanvas.seatCash[0] = 900;
         game.detailValues[2] = 1;
         game.scores.syncName(game, 1);
         // navigate(35, 0) opens screen 35 directly; one row down and confirm accept the reset,
         // which returns to screen 33, the Options screen.
         game.navigate(35, 0);
         Phone.await(35);
         Phone.down(1);
         Phone.confirm();
         Phone.await(33);
         assertEquals("#", GameCanvas.teamSlots[0]);
         assertFalse(GameCanvas.hasName);
      } else {
         assertFalse(GameCanvas.hasName);
         assertEquals("#", GameCanvas.teamSlots[0]);
         // After the restart cash is back at 100, the amount a new game starts with, and
         // detailValues[2] is 0 again.
         assertEquals(100, GameCanvas.seatCash[0]);
         assertEquals(0, game.detailValues[2]);
      }
   }
}
