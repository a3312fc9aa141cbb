/*
 * Checks HighScoreManager.updateRound without playing shots. table() starts a game while the menu
 * is showing and clears the break and ball-in-hand state; each case then writes the shot's outcome
 * into GameCanvas (contactBall, railHitCount, potted balls through pot) and calls updateRound
 * once. The result is read from turn, aiPlacementPending, setupPhase, messageActive, frameWinner
 * and the message text rejoined by Phone.shown. Because table() calls startGame every time, one
 * method can set up several tables in a row in the same MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.runner.RunWith;

/** The rules after a shot (HighScoreManager.updateRound), on tables set up while the game waits in its menu. */
@RunWith(Emulated.class)
public class RulesTest {
   /** A frame in progress: no ball moving, the break played, nothing potted or hit this shot. */
   static GameCanvas table(int gameMode, int teamMode, int turn) throws Exception {
      Phone.await(27);
      GameCanvas game = Phone.game();
      // Modes 0, 1 and 2 are used here; 2 is the 9-ball game, whose rack MatchTest counts as 10
      // balls.
      GameCanvas.gameMode = gameMode;
      game.startGame(true);
      game.firstShot = 0;
      GameCanvas.setupPhase = 0;
      // teamMode 0 means no group is chosen yet and 1 gives the player the reds, balls 1..7.
      GameCanvas.teamMode = teamMode;
      GameCanvas.turn = turn;
      return game;
   }

   /** Pots a ball in this shot, as the physics does. */
   static void pot(GameCanvas game, int ball) {
      // pocketState 1 marks a ball potted this shot, unlike the 3 that Phone.place uses for balls
      // already gone; only the first pot() call sets firstPottedBall, so the order of calls
      // matters.
      GameCanvas.pocketState[ball] = 1;
      game.potted[ball] = 1;
      if (game.firstPottedBall == 0) {
         game.firstPottedBall = ball;
      }
   }

   /** Plays the rules for a foul by the player and checks its text and the computer's ball in hand. */
   static void assertFoul(GameCanvas game, int reason) {
      HighScoreManager.updateRound(game);
      // The text is "FOUL! " followed by the reason string; shown() rejoins the wrapped lines with
      // single spaces.
      assertEquals("FOUL! " + GameCanvas.getString(reason), Phone.shown());
      assertEquals(1, GameCanvas.turn);
      assertEquals("the computer places the cue ball", 1, game.aiPlacementPending);
   }

   public static void foulsGiveTheOpponentBallInHand() throws Exception {
      // The player hits red 3 off one cushion and pots the cue ball (ball 0): reason 36, and the
      // cue ball comes back.
      GameCanvas game = table(0, 1, 0);
      game.contactBall = 3;
      game.railHitCount = 1;
      pot(game, 0);
      assertFoul(game, 36);
      assertEquals("the cue ball is back on the table", 0, GameCanvas.pocketState[0]);

      // First contact with 9, outside the reds: reason 38; contact with the 8 while reds remain:
      // reason 39.
      game = table(0, 1, 0);
      game.contactBall = 9;
      assertFoul(game, 38);

      game = table(0, 1, 0);
      game.contactBall = 8;
      assertFoul(game, 39);

      // With teamMode 2, no contact ball is written, which gives reason 40.
      game = table(0, 2, 0);
      assertFoul(game, 40);

      // Red 2 hit legally but 12 potted: reason 41; red 2 hit with no cushion and no pot: reason
      // 45.
      game = table(0, 1, 0);
      game.contactBall = 2;
      game.railHitCount = 1;
      pot(game, 12);
      assertFoul(game, 41);

      game = table(0, 1, 0);
      game.contactBall = 2;
      assertFoul(game, 45);

      // In 9-ball, with pickBall 1 the first contact is the 3: reason 42.
      game = table(2, 0, 0);
      GameCanvas.pickBall = 1;
      game.contactBall = 3;
      assertFoul(game, 42);

      // When the computer fouls, the turn passes to the player and setupPhase 1 gives the player
      // ball in hand instead of aiPlacementPending.
      game = table(0, 1, 1);
      game.contactBall = 2;
      HighScoreManager.updateRound(game);
      assertEquals(0, GameCanvas.turn);
      assertEquals("the player places the cue ball", 1, GameCanvas.setupPhase);
   }

   public static void theBreakNeedsCushions() throws Exception {
      GameCanvas game = table(0, 0, 0);
      // firstShot 1 makes this the break: in mode 0, three cushions are a foul and firstShot stays
      // 1, while four pass the turn; in mode 1, one cushion gives strings 43 and 44.
      game.firstShot = 1;
      game.contactBall = 1;
      game.railHitCount = 3;
      HighScoreManager.updateRound(game);
      assertEquals("FOUL! " + GameCanvas.getString(37), Phone.shown());
      assertEquals("the same player breaks again", 0, GameCanvas.turn);
      assertEquals(1, game.firstShot);

      game = table(1, 0, 0);
      game.firstShot = 1;
      game.contactBall = 1;
      game.railHitCount = 1;
      HighScoreManager.updateRound(game);
      // The two strings come back as one wrapped text, so ". " is turned back into a line break
      // before comparing.
      assertEquals("FOUL! " + GameCanvas.getString(43) + "\n" + GameCanvas.getString(44), Phone.shown().replace(". ", ".\n"));

      game = table(0, 0, 0);
      game.firstShot = 1;
      game.contactBall = 1;
      game.railHitCount = 4;
      HighScoreManager.updateRound(game);
      assertEquals("a legal break without a pot passes the turn", 1, GameCanvas.turn);
      assertEquals(0, GameCanvas.isTextActive() ? 1 : 0);
   }

   public static void groupsAndTheEightBall() throws Exception {
      // With no group chosen, a red potted by the player gives teamMode 1, and a yellow (12)
      // potted by the computer also leaves the reds to the player, with the turn passing.
      GameCanvas game = table(0, 0, 0);
      game.contactBall = 3;
      pot(game, 3);
      HighScoreManager.updateRound(game);
      assertEquals("potting a red gives the player the reds", 1, GameCanvas.teamMode);
      assertEquals("and another shot", 0, GameCanvas.turn);

      game = table(0, 0, 1);
      game.contactBall = 12;
      pot(game, 12);
      HighScoreManager.updateRound(game);
      assertEquals("the computer potting a yellow leaves the reds to the player", 1, GameCanvas.teamMode);
      assertEquals(1, GameCanvas.turn);

      game = table(0, 1, 0);
      for (int ball = 1; ball < 8; ball++) {
         GameCanvas.pocketState[ball] = 1;
      }
      game.contactBall = 8;
      pot(game, 8);
      HighScoreManager.updateRound(game);
      assertEquals("the 8 after the group wins the frame", 1, GameCanvas.messageActive);
      assertEquals(0, GameCanvas.frameWinner);
      assertEquals(1, game.framesWon[0]);

      // {group, another ball potted with the 8, reds already down, reason}
      int[][] losses = {{1, 8, 0, 72}, {0, 8, 0, 73}, {1, 0, 0, 71}, {1, 9, 1, 74}};
      // Row {1, 0, 0, 71}: the player holds the reds, none are down, and the 8 goes in with the
      // cue ball (ball 0); row {1, 9, 1, 74}: all reds are down, but the 9 drops with the 8.
      for (int i = 0; i < losses.length; i++) {
         game = table(0, losses[i][0], 0);
         for (int ball = 1; ball < 8 && losses[i][2] == 1; ball++) {
            GameCanvas.pocketState[ball] = 1;
         }
         game.contactBall = 8;
         pot(game, 8);
         if (losses[i][1] != 8) {
            pot(game, losses[i][1]);
         }
         HighScoreManager.updateRound(game);
         assertEquals(1, GameCanvas.messageActive);
         assertEquals("the player loses the frame", 1, GameCanvas.frameWinner);
         assertEquals(GameCanvas.getString(losses[i][3]), Phone.shown());
      }
   }

   public static void nineBallWinAndThreeFouls() throws Exception {
      GameCanvas game = table(2, 0, 0);
      GameCanvas.pickBall = 1;
      game.contactBall = 1;
      pot(game, 9);
      HighScoreManager.updateRound(game);
      assertEquals("the 9 on a legal shot wins", 1, GameCanvas.messageActive);
      assertEquals(0, GameCanvas.frameWinner);

      game = table(2, 0, 0);
      GameCanvas.pickBall = 2;
      for (int foul = 1; foul <= 3; foul++) {
         // Each foul hands the turn to the computer, so turn is set back to 0 for the player to
         // foul again; foulCounts[0] reads 1, 2, 3.
         GameCanvas.turn = 0;
         game.contactBall = 5;
         HighScoreManager.updateRound(game);
         assertEquals(foul, game.foulCounts[0]);
      }
      assertEquals("three fouls in a row lose", 1, GameCanvas.messageActive);
      assertEquals(1, GameCanvas.frameWinner);
   }

   /** A four-player tournament match: after each turn the next player of that team is up. */
   public static void teamPlayersTakeTurns() throws Exception {
      GameCanvas game = table(0, 1, 0);
      GameCanvas.aiMode = 1;
      game.playerCount = 4;
      // Rows give turn, rotatedA and rotatedB after each shot that passes the turn: 1,1,0 then
      // 0,1,1 then 1,0,1 then 0,0,0, so rotatedA flips after side 0's turn and rotatedB after side
      // 1's, switching between each side's two players.
      int[][] after = {{1, 1, 0}, {0, 1, 1}, {1, 0, 1}, {0, 0, 0}};
      for (int shot = 0; shot < after.length; shot++) {
         game.contactBall = GameCanvas.turn == 0 ? 2 : 10;
         game.railHitCount = 1;
         HighScoreManager.updateRound(game);
         assertEquals(after[shot][0], GameCanvas.turn);
         assertEquals(after[shot][1], game.rotatedA);
         assertEquals(after[shot][2], game.rotatedB);
      }
   }
}
