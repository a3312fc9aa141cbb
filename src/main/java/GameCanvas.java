/*
 * Simulates and draws a pool table in fixed-point integer maths on a 128-pixel square canvas.
 * simulatePhysics runs two sub-steps per frame: collideBodies resolves ball contacts, then
 * moveBall handles cushions, rail knuckles and pockets, and applyFriction slows the balls once at
 * the end of the frame. The computer's shot search is spread over frames by updateTurnState, which
 * steps a counter through prepareShots, scanPrep and scanShots; these fill four 96-slot tables
 * indexed ball * 6 + pocket and then hand off to Pool.scanDone. Key events are gathered by
 * keyPressed and keyReleased and folded into keyState once per paint by updateInput, before
 * ScreenPainter draws. The prediction helpers canShoot, hitsKnuckle and clipToCushions return
 * their results by overwriting shared fields such as traceX, traceY, bounceX, bounceY and
 * deflectX/deflectY, so a caller must read them before the next helper call.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ═══════════════════════════════════════════════════════════════════════════════
//  GameCanvas — main game canvas of the pool game.
//
//  Handles ball physics (movement, collisions, cushions, pockets), the AI shot
//  search, key input, text loading/wrapping and many drawing helpers. Screen
//  drawing itself is delegated to ScreenPainter.
// ═══════════════════════════════════════════════════════════════════════════════
public final class GameCanvas extends FullCanvas implements Constants {
   // ── Application Metadata ─────────────────────────────────────────────────────
   String version = "0.0.1";
   // ── Static Game Objects ──────────────────────────────────────────────────────
   static Font font = new Font("/rectfont");
   /**
    * Shared sound player; playSound goes through it unless soundMuted is set, and hideNotify stops
    * it.
    */
   static Sound sound = new Sound();
   static Resources music = new Resources();
   public static int bootCount = 0;
   public boolean wasPaused = false;
   /**
    * Replaced by font.getHeight() on the first showNotify; drawMessages spaces wrapped lines by it
    * and drawSoftKeys puts labels this far above the bottom edge.
    */
   public static int lineHeight = 10;                       // Pixel height of one text line
   public long lastTick = 0L;
   public static int gameMode = 0;
   int lastInput = 0;
   int lastFrame = 0;
   public static boolean useAltFont = false;
   /**
    * Stored without centerX/centerY added; drawCueStick adds the centre back when it positions the
    * stick.
    */
   public static int cueScreenX;                            // Cue ball screen X (set while drawing)
   public static int cueScreenY;                            // Cue ball screen Y
   int centerX;                                             // Screen origin X of the table view
   int centerY;                                             // Screen origin Y of the table view
   int viewTargetX;
   int viewTargetY;
   int cueAngle;                                            // Cue direction used by drawCueStick()
   int praiseStage = 0;
   int praiseY = 128;
   int praiseIndex = 0;
   int anyPotted = 0;                                       // 1 = a ball was pocketed
   /**
    * Shot record: slots 0-1 hold the cue ball's start position (set in shoot), slots 2-5 the first
    * ball struck, its position and the signed deflection angle (set in collideBodies), and slot 6
    * the most recently pocketed ball.
    */
   int[] eventBuffer = new int[8];
   /**
    * Divisor from 16.16 table units to pixels. At the default 271183 one pixel spans about 4.1
    * table units, and drawBalls derives a ball size of 950000 / 271183 = 3 pixels.
    */
   int zoomScale = 271183;                                  // World units per screen pixel
   /**
    * startGame sets this to 0 for game modes 2 and 3 and to 1 for all other modes.
    */
   static int groupGame = 1;

   // ── Per-Ball Per-Pocket AI Arrays ([ball * 6 + pocket]) ─────────────────────
   int[] shotValid = new int[96];
   /**
    * Together with shotValid, indexed ball * 6 + pocket over 16 balls and 6 pockets (96 slots).
    * prepareShots sets both to 1 and the scans clear them. chooseCueBallSpot prefers slots still
    * valid and falls back to slots still marked here.
    */
   int[] shotFallback = new int[96];
   /**
    * Cue-ball bearing in tenths of a degree toward the spot behind the object ball. scanPrep
    * writes it and scanShots reads it.
    */
   int[] shotAngle = new int[96];
   /**
    * Absolute angle, in tenths, between that cue bearing and the ball-to-pocket bearing; scanPrep
    * rejects values above 800.
    */
   int[] shotError = new int[96];
   /**
    * Whole-unit x, y pairs chosen by resetPositions. resetBall indexes them by ball * 2 and shifts
    * them left by 16, so the array must hold a pair for every ball slot in use.
    */
   int[] spawnPoints;
   int levelIndex = 0;
   int idleTicks = 0;
   int pauseTicks = 0;
   int soundMuted = 0;                                      // 1 = sound effects muted
   /**
    * The four pending arrays form two hint slots. showPending fills a slot and zeroes its timer;
    * expirePending sets both timers to 100.
    */
   static int[] pendingTextId = new int[2];
   static int[] pendingRise = new int[2];
   static int[] pendingTimer = new int[2];
   static String[] pendingText = new String[2];
   int phase = 0;
   int inputLocked = 0;
   /**
    * Filled by computeVisibleBalls with ball numbers ordered by bearing; only the first
    * visibleCount entries are meaningful.
    */
   int[] visibleBalls = new int[ballTotal];
   int visibleIndex = 0;
   int visibleCount = 0;
   /**
    * drawCueStick puts the stick -(cuePull * 20) + 50 units behind the ball, so the default -70
    * gives 1450 and the 0 set by shoot gives 50.
    */
   public static int cuePull = -70;
   public static int cuePullTarget = -70;
   public static int aimReady = 0;
   int steerAngle = 0;
   int steerBall = 0;
   public static int ballSpeed = 1;
   public static int ballCount = 1;
   int pendingUpdate = 0;
   int shotState = 0;
   static int setupPhase = 1;
   /**
    * Set by giveBallInHand when the computer gets ball-in-hand; updateTurnState consumes it by
    * calling chooseCueBallSpot once.
    */
   int aiPlacementPending = 0;
   int headStringRule = 0;
   int blinkTicks = 0;
   int flashBall = 0;
   int flashCount = 0;
   static int aiMode = 0;
   public static int grabState = 0;
   public static int opponentCharacter = 0;
   int scoreTicks = 0;
   int foulState = 0;
   int bonusState = 0;
   int comboCount = 0;
   int[] detailValues = new int[9];
   int playerCount = 0;
   public static int highlight = 0;
   static int menuItem = 0;
   public static int menuSelection = 0;
   int rowOffset = 0;
   /**
    * Fouls per side; countFoul awards the frame to the other side on the third.
    */
   int[] foulCounts = {0, 0};
   static int teamMode = 0;
   int firstShot = 1;
   int railHitCount = 0;
   int extraShots = 0;
   /**
    * The scan cursors scanBall, scanPocket, scanX and scanY are shared by prepareShots, scanPrep,
    * scanShots and chooseCueBallSpot, which all overwrite them, so they carry no meaning between
    * calls.
    */
   int scanBall = 0;
   int scanPocket = 0;
   int scanX = 0;
   int scanY = 0;
   /**
    * firstBall and lastBall form the half-open range [firstBall, lastBall) of target balls set by
    * prepareShots; the defaults 1 and 16 cover balls 1-15.
    */
   int firstBall = 1;
   int lastBall = 16;
   int bestDistance;
   int angleTemp;
   int angleNow = 0;
   int approachAngle = 0;
   int angleRef = 0;
   int probeX;
   int probeY;
   /**
    * -2 is idle, -1 is armed by a hard stroke in shoot, and 0 or more is an index into
    * Constants.ballShakeOffsets read by drawBalls once collideBodies sees the first contact.
    */
   int shakeFrame = -2;
   int aiBreak = 0;
   /**
    * Cleared by shoot so that collideBodies plays the contact sound only once per shot.
    */
   int hitSoundPlayed = 0;
   /**
    * Frame counter for the staged search in updateTurnState; 0 means the search is idle.
    */
   int aiScanStep = 0;
   /**
    * The computer's shot angle in tenths of a degree; updateTurnState copies it into
    * ballHeading[0], and drawCueStick aims the stick along it during the computer's turn.
    */
   public static int aiAngle = 0;
   /**
    * spinPower and spinSide hold the stroke's spin. shoot scales speed by 100 - spinPower * 5
    * percent, collideBodies cuts the cue ball's speed by spinPower percent on contact, and
    * railContact clears spinPower.
    */
   public static int spinPower = 0;
   public static int spinSide = 0;
   static int messageActive = 0;
   long messageExpire = 0L;
   public static boolean hasName = false;
   public static String[] playerNames = {"Player 1", "Player 2", "Player 3", "Player 4"};
   public static String[] teamSlots = {"#", "#", "#", "#", "#", "#", "#", "#", "#", "#", "#", "#"};
   public int rosterIndex = 0;
   public static int[] teamIcons = {0, 1, 2, 3, 4, 5, 0, 1, 0, 0, 0, 0};
   public static int[] teamCash = {100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100};
   public static int teamCursor = 0;
   public static int teamPage = 0;
   public static int[] selectedTeams = {-1, -1};
   public static int listOffset = 0;
   public static String[] seatNames = {"", "", "", ""};
   int[] seatCharacters = {0, 0, 0, 0};
   public static int[] seatCash = {100, 100, 100, 100};
   public static int[] stakes = {0, 0, 0, 0};
   int rosterCount = 0;
   static int turn = 0;
   int rotatedA = 0;
   int rotatedB = 0;
   int turnDelay = 0;
   int contactBall = 0;                                     // First ball struck by the cue ball
   int contactY = 0;
   int firstPottedBall = 0;                                 // First ball pocketed this shot
   static int pickBall = 1;
   /**
    * Four message slots. showScoreMessage fills slot 0 and drawMessages draws it, while
    * isTextActive checks all four.
    */
   static int[] textActive = new int[4];
   static long[] textExpire = new long[4];
   int[] textX = new int[4];
   static int[] textY = new int[4];
   int waitFrames = 60;
   int[] framesWon = {0, 0};
   public static int frameWinner = -1;
   int messageTarget = -1;
   public static int messageFlag = 0;
   long messageTime;
   public static int ballKind = 0;
   public static int coinSpin = 0;

   // ── Scroll Animation State ───────────────────────────────────────────────────
   public int coinLift;
   public int scrollY;
   public int coinLiftStep;
   public int tossStage;
   public int scrollTarget;
   public int scrollHome;
   // Camera rotation, 12-bit (0-4095 = full turn)
   public static int cameraAngle = 0;
   int wheelWidth;
   int wheelHeight;
   int animTicks;
   int dotX;
   int dotY;
   int zoomTicks;
   public int fadeIn;
   public int fadeOut;
   public int introPos;
   public int introDelay;
   int bgOffset;
   char[] nameChars;
   static int cursorX;
   static int cursorY;
   int cursorSize;
   Image frameImage;
   static int ballTotal = 16;
   public static int menuX = 0;
   public static int menuY = 0;
   public static int menuWidth = 0;
   public static int menuHeight = 0;
   public static int menuItems = 0;
   public static int menuFirst = 0;
   public static int[] menuValues = new int[4];
   public static int menuCount = 0;
   public static int menuTarget = 0;
   public static int menuTicks = 0;
   public static int menuChoice = -1;
   public static int screenTicks = 0;
   public static int screenShift = 0;
   public static int slideOffset = -128;
   public static int slideTarget = 0;
   public static int slideSpeed = 0;
   public static int spinnerIndex = 0;
   public static int spinnerSet = 0;
   int screenTimer;
   int transitionDir;
   int subState;
   boolean isTrans;

   // ── Ball State (fixed point, one slot per ball) ──────────────────────────────
   static int[] ballX = new int[ballTotal];
   /**
    * With ballX, these are positions in 16.16 fixed point, with the table centre at 0. The cushion
    * lines that moveBall tests lie at x = ±108 and y = ±236 whole units.
    */
   static int[] ballY = new int[ballTotal];
   /**
    * Advanced by moveSpeed / 5 on each sub-step in simulatePhysics.
    */
   static int[] ballRoll = new int[ballTotal];
   /**
    * For the cue ball this is the stroke heading in tenths of a degree, read by shoot.
    */
   static int[] ballHeading = new int[ballTotal];
   /**
    * Speed magnitude, recomputed by applyFriction as isqrt of the velocity shifted down 8 bits;
    * shoot uses the cue ball's value as the stroke power.
    */
   static int[] moveSpeed = new int[ballTotal];
   static int[] pocketState = new int[ballTotal];           // 0 = on the table, >0 = pocketed
   /**
    * Pocket index doubled, so it points at the x entry of that pocket's pair in
    * Constants.pocketPoints.
    */
   static int[] pocketSlot = new int[ballTotal];
   /**
    * Balls in the order they were pocketed; startGame fills it with -1 and resetBall closes gaps
    * when a ball returns.
    */
   static int[] pocketOrder = new int[ballTotal];
   static int[] railHit = new int[ballTotal];
   /**
    * velX and velY are per-step displacements in the same 16.16 units as the positions.
    */
   static int[] velX = new int[ballTotal];
   static int[] velY = new int[ballTotal];
   /**
    * Side-spin push that moveBall adds to the cue ball's velocity. spinForce decays to 80% on each
    * step and is cleared when the cue ball stops.
    */
   static int spinDX;
   static int spinDY;
   static int spinForce;
   static int viewLock = 0;
   static int shotTicks = 0;
   int shotFrames;
   int numBalls;                                            // Number of balls in the current game
   /**
    * pocketCount indexes pocketOrder and stops rising at 31; pocketTotal counts every pot without
    * a limit.
    */
   int pocketCount;
   int pocketTotal;
   int turnSpeed;                                           // Camera rotation speed
   /**
    * Set to 1 for each ball pocketed since startGame; the group tests pottedLow, pottedHigh,
    * pottedBelowNine and pottedOneGroup read it.
    */
   int[] potted;
   int zoomMode;
   boolean guideMode;
   static int extraState = 0;
   int shotIndex;
   int[] replayX;
   int[] replayY;
   HighScoreManager scores;
   ScreenPainter painter;
   Random rng;
   Image titleImage;
   static int titleX;
   static int titleY;
   Image logoImage;
   Image backgroundImage;
   Image chrsImage;
   Image coinsImage;
   public static int prevScreen = 0;
   public static int screenId = 0;
   int lineCount;

   // ── Shot Trace State ─────────────────────────────────────────────────────────
   int traceX;
   /**
    * traceX is shared. The prediction helpers store a world X in it, but setScreenPos overwrites
    * it with a screen X next to this screen Y, so drawAimGuide saves and restores it around each
    * conversion.
    */
   int traceScreenY;
   int traceY;
   /**
    * Pixel ball size set by drawBalls and reused for the aim guide's dots.
    */
   int dotSize;
   /**
    * Set by canShoot and hitsKnuckle and compared by callers to pick the nearest hit. canShoot
    * stores the remaining gap in >> 11 units; hitsKnuckle stores the 16.16 distance to the
    * contact.
    */
   int traceDist;
   /**
    * Velocity the struck ball would take, as computed by canShoot; drawAimGuide draws the object
    * ball's path from it.
    */
   int deflectX;
   int deflectY;
   /**
    * Step of the guide's moving dot; it advances on every drawAimGuide call and wraps after steps
    * + 8.
    */
   int dotFrame;
   /**
    * bounceX and bounceY hold the probe velocity, or the rebound velocity after a knuckle hit;
    * callers flip one component for a cushion bounce.
    */
   int bounceX;
   int bounceY;
   /**
    * railTimeY and railTimeX hold the 16-bit path fraction at which clipToCushions found a cushion
    * on each axis. Callers preset both to Integer.MAX_VALUE and flip the velocity component of the
    * smaller one.
    */
   int railTimeY;
   int railTimeX;
   /**
    * Centre distance to the probed target, in 16.16; findClearAngle uses it to find the nearest
    * ball.
    */
   int targetDist;
   /**
    * Set by clipToCushions when the path passes any cushion line, even if it passes through a
    * pocket mouth; it gates the knuckle test.
    */
   boolean crossedRail;
   boolean kickFound;
   int pauseFlag;
   int resumeFlag;
   int pendingScreen;
   public static int frameTick = 0;
   public static int animTick = 0;
   public static int tickCount = 0;
   /**
    * sinFull and cosFull are 360-entry degree tables filled by initTrig; sineQuarter and
    * angleLookup serve the tenths-of-a-degree helpers.
    */
   short[] sinFull;
   short[] cosFull;
   short[] sineQuarter;
   short[] angleLookup;
   public boolean loaded;

   // Rail knuckle points next to the pockets (x, y pairs)
   public static final int[] kickPoints = {
         -7995392, -1310720,
         -7995392,  1310720,
          7995392, -1310720,
          7995392,  1310720,
         -7995392, -14548992,
         -6422528, -16384000,
         -7995392,  14548992,
         -6422528,  16384000,
          7995392, -14548992,
          6422528, -16384000,
          7995392,  14548992,
          6422528,  16384000
   };
   /**
    * Pocket mouth that moveBall noted for a ball on the previous step, or -1; prevX and prevY hold
    * the position after that step.
    */
   int[] nearPocket;
   int[] prevX;
   int[] prevY;
   /**
    * Set during the break's first frame after contact, so only one object ball skips friction for
    * that frame (see applyFriction).
    */
   int spreadFlag;
   /**
    * iconFill and iconBorder hold three colour styles, indexed by drawIconBar's style argument.
    */
   int[] iconFill;
   int[] iconBorder;
   int[] gradientBands;

   // ── HUD String Cache ─────────────────────────────────────────────────────────
   String leftText;
   String rightText;
   /**
    * lastLeft and lastRight are cache keys for the soft-key strings; -1 forces a lookup on the
    * first draw.
    */
   int lastLeft;
   int lastRight;

   // ── Key State ────────────────────────────────────────────────────────────────
   public int keyState;             // Keys currently held
   public int prevKeys;             // Keys held in the previous frame
   public int pressedKeys;          // Newly pressed keys
   protected int keyDown;           // Key presses collected since the last frame
   protected int keyUp;             // Key releases collected since the last frame

   // ── Text Resources ───────────────────────────────────────────────────────────
   public static Vector wrappedLines = null;
   public static String currentLine = "";
   public static int lastTextKey = -1;
   /**
    * Whole string table read by loadStrings; getString rewinds a stream over it for every lookup.
    */
   static byte[] stringData;
   static byte localeIndex = 0;
   protected static DataInputStream stringStream;
   public static final String[] locales = {"en-GB"};
   /**
    * 219 entries, cleared on the first showNotify and then seeded from flagPairs.
    */
   public static int[] flags = new int[219];
   /**
    * Index, value pairs; for example the pair 2, 2 sets flags[2] to 2, and the pair 0, 0 leaves
    * flags[0] at 0.
    */
   public static int[] flagPairs = {1, 0, 2, 2, 6, 1, 7, 4, 20, 1, 27, 4, 64, 3, 78, 1, 79, 7, 86, 6, 92, 1, 93, 3, 97, 1, 83,
         1, 99, 1, 100, 2, 101, 2, 108, 1, 109, 4, 121, 6, 135, 1, 136, 4, 150, 4, 162, 2, 164, 2, 151, 6, 0, 0, 181,
         5};
   public static boolean demoMode = false;

   // ── Menus and Screens ────────────────────────────────────────────────────────
   public static int pauseSelection = 0;
   public static int helpSelection = 0;
   public static int gameTypeSelection = 0;
   public static int difficultySelection = 0;
   public static int modeSelection = 0;
   public static int tournamentSelection = 0;
   public static int frameCountSelection = 0;
   public static int optionsSelection = 0;
   public static int titleHeight = 0;
   public static int frameWidth = 0;                        // Width of frame.png (a framed avatar)
   public static int soundOn = 1;                           // Sound setting, kept in "hstable"
   int loadStep = 0;
   long splashUntil = 0L;
   long demoDeadline = 0L;                                  // End of the demo's play time
   int listEndVisible = 0;                                  // 1 = the last high score row is shown
   int repeatCounter = 0;
   int keyIndex = 0;                                        // Name entry: selected key
   int nameLength = 0;

   // ── Match Set-Up, Career and Tournament ──────────────────────────────────────
   public static int playerCharacter = 0;
   public static int difficulty = 0;
   public static int framesToPlay = 1;
   public static int currentFrame = 1;
   public static int betTeam = 0;
   public static int scoreApplied = 0;
   public static int tossResult = 0;
   int playMode = 0;                                        // 0 quick match, 1 career, 2 tournament
   int careerLevel = 0;
   int lastReward = 0;
   int tournamentRound = 0;
   int startingPlayer = 0;
   int shownCharacter = -1;
   int opponentNameIndex = 1;
   boolean editingRoster = false;
   int confirmDelete = 0;
   int betStage = 0;
   int betMessage = 0;
   int coinChoice = 0;
   int coinFrame = 0;
   int tossTimer = 0;
   int trickProgress = 0;
   int shotsTaken = 0;
   int playTicks = 0;

   // ── Cue Stroke and HUD ───────────────────────────────────────────────────────
   public static int strokePhase = 0;                       // 1-2 pull back to the power, 13 strike, 16 done
   int spinSelect = 0;
   int powerFalling = 0;
   int cueReturn = 0;
   int cueOffset = 0;
   int cueOffsetTarget = 0;
   int cueDistance = 0;
   int cueDistanceTarget = 0;
   int cueScale = 0;
   int aimBall = 0;
   int hudSlide = 0;
   int showGuide = 1;

   /**
    * The constructor only allocates buffers and sets defaults; saved data and the trig tables are
    * loaded on the first showNotify.
    */
   public GameCanvas() {
      messageTime = 0L;
      coinLift = 0;
      scrollY = 0;
      coinLiftStep = 0;
      tossStage = 0;
      scrollTarget = 0;
      scrollHome = 0;
      wheelWidth = 800;
      wheelHeight = 0;
      animTicks = 0;
      dotX = 0;
      dotY = 0;
      zoomTicks = 0;
      bgOffset = 0;
      nameChars = new char[10];
      cursorX = 0;
      cursorY = 0;
      cursorSize = 0;
      screenTimer = 3900;
      transitionDir = 2;
      subState = 0;
      isTrans = false;
      shotFrames = 0;
      numBalls = 16;
      pocketCount = 0;
      pocketTotal = 0;
      turnSpeed = 0;
      potted = new int[ballTotal];
      zoomMode = 0;
      guideMode = false;
      shotIndex = 0;
      replayX = new int[4];
      replayY = new int[4];
      scores = new HighScoreManager();
      painter = new ScreenPainter();
      rng = new Random();
      chrsImage = null;
      coinsImage = null;
      lineCount = 0;
      dotFrame = 0;
      crossedRail = false;
      kickFound = false;
      pauseFlag = 0;
      resumeFlag = 0;
      pendingScreen = 0;
      // One entry per degree. sineQuarter holds 902 entries to cover indices 0-900 for sinOf and
      // cosOf, and angleLookup holds 1002 to cover slope indices 0-1000.
      sinFull = new short[360];
      cosFull = new short[360];
      sineQuarter = new short[902];
      angleLookup = new short[1002];
      loaded = false;
      nearPocket = new int[ballTotal];
      prevX = new int[ballTotal];
      prevY = new int[ballTotal];
      spreadFlag = 0;
      iconFill = new int[]{6066336, 192, 64};
      iconBorder = new int[]{16777200, 12632304, 8421568};
      // Ten colour, height pairs drawn from y = 64 down by drawBackground, which scales heights
      // above 1 by 128/300.
      gradientBands = new int[]{0, 1, 8404992, 8, 7350928, 4, 6298240, 2, 5245552, 6, 3145792, 8, 5245552, 10, 6298240, 20,
            7350928, 30, 8403616, 200};
      leftText = "";
      rightText = "";
      lastLeft = -1;
      lastRight = -1;
      keyState = 0;
      prevKeys = 0;
      pressedKeys = 0;
      keyDown = 0;
      keyUp = 0;
   }

   // ── Canvas Lifecycle ──────────────────────────────────────────────────────────

   /**
    * Called when the canvas becomes visible. The first call loads all resources;
    * later calls clear the key state.
    */
   protected final void showNotify() {
      // loaded guards the one-time set-up. An exception inside it returns before loaded and
      // Pool.running are set, so the next showNotify tries again from the start.
      if (!loaded) {
         try {
            // ── One-time initialisation ───────────────────────────────
            lineHeight = font.getHeight();
            for (int i = 0; i < flags.length; i++) {
               flags[i] = 0;
            }
            // Seeds the flags from the index, value pairs, after the loop above has zeroed all 219
            // entries.
            for (int i = 0; i < flagPairs.length; i += 2) {
               flags[flagPairs[i]] = flagPairs[i + 1];
            }
            centerX = 64;
            centerY = 64;
            flags[162] = 1;
            if (demoMode) {
               flags[93] = 1;
               flags[162] = 1;
               flags[164] = 1;
            }
            // Argument 0 here against 1 in release; release passes 1 for its save.
            scores.syncHighScores(this, 0);
            scores.syncTeams(this, 0);
            // Ten spaces fill the 10-character name buffer before any saved name is read over it.
            nameChars = "          ".toCharArray();
            if (scores.hasSaveData("name")) {
               hasName = true;
               scores.syncName(this, 0);
            }
            screenId = 37;
            // Must run before anything reads sinFull or cosFull, such as separateBalls or
            // chooseCueBallSpot.
            initTrig();
            Pool.running = true;
            loaded = true;
         } catch (Exception e) {
            return;
         }
      } else {
         // ── Resume from background ────────────────────────────────
         keyState = 0;
         pressedKeys = 0;
         // Every screen except 4, 2, 36, 37, 38 and 0 gets pendingUpdate = 1 on resume.
         if (screenId != 4 && screenId != 2 && screenId != 36 && screenId != 37 && screenId != 38 && screenId != 0) {
            pendingUpdate = 1;
         }
      }
      Pool.running = true;
   }

   /**
    * Fills the two 360-entry trig tables from Trig.quarterWave[] using symmetry.
    */
   private void initTrig() {
      // Each i in 0-89 writes one entry in each quadrant of both tables. cosFull starts at
      // quarterWave[0] and sinFull at quarterWave[90], so the two are a quarter turn apart, and
      // the second half-turn repeats the first negated. quarterWave needs 91 entries because 90 -
      // i reaches index 90 when i is 0.
      for (int i = 0; i < 90; i++) {
         cosFull[i] = Trig.quarterWave[i];
         cosFull[i + 270] = Trig.quarterWave[90 - i];
         cosFull[i + 180] = (short) -Trig.quarterWave[i];
         cosFull[i + 90] = (short) -Trig.quarterWave[90 - i];
         sinFull[i] = Trig.quarterWave[90 - i];
         sinFull[i + 90] = Trig.quarterWave[i];
         sinFull[i + 180] = (short) -Trig.quarterWave[90 - i];
         sinFull[i + 270] = (short) -Trig.quarterWave[i];
      }
   }

   /**
    * Sound stops on any hide, but only the game screen (2) switches to the pause screen (4), with
    * pauseFlag set.
    */
   protected final void hideNotify() {
      if (sound != null) {
         sound.stop();
      }
      // While playing, switch to the pause screen
      if (screenId == 2) {
         screenId = 4;
         pauseFlag = 1;
         return;
      }
   }

   /**
    * Saves the high scores and drops the title image.
    */
   public final void release() {
      scores.syncHighScores(this, 1);
      Pool.running = false;
      titleImage = null;
      System.gc();
   }

   // ═══════════════════════════════════════════════════════════════════════════════
   // State Initialisation
   // ═══════════════════════════════════════════════════════════════════════════════

   /**
    * Puts the balls back on their spawn positions for the current game mode
    * and clears their motion.
    */
   public final void resetPositions() {
      // Spawn table by game mode: mode 2 uses spawnsSingle, mode 3 uses the level entry at
      // levelIndex, and all other modes use spawnsDefault.
      if (gameMode == 2) {
         spawnPoints = Constants.spawnsSingle;
      } else if (gameMode == 3) {
         spawnPoints = Constants.spawnsByLevel[levelIndex];
      } else {
         spawnPoints = Constants.spawnsDefault;
      }
      // Positions and velocities are rewritten only when screenId is not 0; the visible-ball list
      // and the fields below are reset either way.
      if (screenId != 0) {
         for (int i = 0; i < numBalls; i++) {
            ballX[i] = spawnPoints[i * 2] << 16;
            ballY[i] = spawnPoints[i * 2 + 1] << 16;
            ballHeading[i] = 0;
            velX[i] = 0;
            velY[i] = 0;
         }
      }
      computeVisibleBalls();
      // On the first shot outside mode 3 the cue ball's x is jittered. (8 - randomInt(16)) << 14
      // gives quarter units from -7 to 8, so a random value of 3 places the ball at 5 << 14, 1.25
      // units right of centre.
      if (firstShot > 0 && gameMode != 3) {
         ballX[0] = 8 - randomInt(16) << 14;
      }
      shakeFrame = -2;
      praiseStage = 0;
      anyPotted = 0;
      spinDX = 0;
      spinDY = 0;
      guideMode = false;
   }

   /**
    * Resets all game state and starts a new game in the current game mode.
    */
   public final void startGame(boolean resetCamera) {
      // Resets the zoom, turn, foul, spin and placement state; resetCamera decides whether
      // cameraAngle also returns to 0.
      zoomScale = 271183;
      groupGame = 1;
      if (gameMode == 2 || gameMode == 3) {
         groupGame = 0;
      }
      waitFrames = 60;
      shotFrames = 0;
      shotTicks = 0;
      viewLock = 0;
      railHitCount = 0;
      firstShot = 1;
      messageActive = 0;
      coinLift = 0;
      turn = 0;
      rotatedA = 0;
      rotatedB = 0;
      aiScanStep = 0;
      shotState = 0;
      foulState = 0;
      extraShots = 0;
      aiBreak = 0;
      setupPhase = 1;
      aimReady = 0;
      zoomTicks = 0;
      System.currentTimeMillis();
      teamMode = 0;
      firstPottedBall = 0;
      headStringRule = 0;
      contactBall = 0;
      spreadFlag = 0;
      zoomMode = 0;
      foulCounts[0] = 0;
      foulCounts[1] = 0;

      // ── Set ball count based on game mode ──
      if (gameMode == 2) {
         // Mode 2 uses 10 ball slots (cue ball plus nine), and mode 3 takes half the length of the
         // level's spawn array, one slot per x, y pair.
         numBalls = 10;
      } else if (gameMode == 3) {
         numBalls = Constants.spawnsByLevel[levelIndex].length / 2;
      } else {
         numBalls = 16;
      }
      // Speeds and pocket states are cleared before resetPositions so that its computeVisibleBalls
      // call sees every ball as on the table.
      for (int i = 0; i < ballTotal; i++) {
         moveSpeed[i] = 0;
         pocketState[i] = 0;
      }
      resetPositions();
      for (int i = 0; i < ballTotal; i++) {
         railHit[i] = 0;
      }
      for (int i = 0; i < 4; i++) {
         textActive[i] = 0;
      }
      cuePull = -70;
      if (resetCamera) {
         cameraAngle = 0;
      }
      pickBall = 1;
      for (int i = 0; i < ballTotal; i++) {
         potted[i] = 0;
         pocketOrder[i] = -1;
      }
      pocketCount = 0;
      aiPlacementPending = 0;
      pauseFlag = 0;
      messageActive = 0;
      replayX[0] = 0;
      replayY[0] = 0;
      scrollHome = -60;
   }

   // ── Canvas Control ────────────────────────────────────────────────────────────

   /** Requests a repaint and sleeps for one frame. */
   public final void waitFrame() {
      // repaint only queues a paint. The 40 ms sleep paces the caller's loop at about 25 frames a
      // second, and frameTick counts the frames for blinking effects.
      repaint();
      try {
         Thread.sleep(40L);
         Thread.yield();
      } catch (Exception e) {
         // Ignore
      }
      frameTick++;
   }

   public final void paint(Graphics graphics) {
      // Input is folded in once per painted frame, so pressedKeys stays the same for the whole
      // ScreenPainter pass.
      updateInput();
      painter.render(graphics, this);
   }

   // ── Physics Simulation ───────────────────────────────────────────────────────

   public final void simulatePhysics() {
      // Two sub-steps per frame
      for (int pass = 0; pass < 2; pass++) {
         // Resolve collisions, up to 8 rounds until none happen
         int moving = 1;
         // Collision rounds repeat while the previous round found a contact, up to 8 rounds per
         // sub-step. A pair is tested only when both balls are on the table and at least one of
         // them moves. Balls then move once per sub-step, so each frame moves a ball by twice its
         // velocity, and friction is applied once after both sub-steps.
         for (int iter = 0; moving != 0 && iter < 8; iter++) {
            int contacts = 0;
            for (int i = 0; i < numBalls; i++) {
               if (pocketState[i] <= 0) {
                  for (int j = i + 1; j < numBalls; j++) {
                     if (pocketState[j] <= 0 && (velX[i] != 0 || velY[i] != 0 || velX[j] != 0 || velY[j] != 0)
                           && collideBodies(i, j)) {
                        contacts++;
                     }
                  }
               }
            }
            if (contacts == 0) {
               moving = 0;
            }
         }
         // Move all balls
         for (int i = 0; i < numBalls; i++) {
            if (pocketState[i] <= 0 && (velX[i] != 0 || velY[i] != 0)) {
               moveBall(i);
               // Uses the moveSpeed computed by the previous applyFriction call, so the roll lags
               // the velocity by one frame.
               if (moveSpeed[i] > 0) {
                  ballRoll[i] += moveSpeed[i] / 5;
               }
            }
         }
      }
      applyFriction();
   }

   // ── Collision Physics ────────────────────────────────────────────────────────

   /**
    * Checks whether two balls touch during this step and, if so, moves them to
    * the contact point and exchanges the velocity along the contact normal.
    *
    * @return true if the balls collided and are still moving
    */
   private boolean collideBodies(int first, int second) {
      // Positions and velocities are shifted down 11 bits, so one table unit is 32, and the
      // contact distance 448 is 14 units, two ball radii. The test is swept: the first ball's
      // motion relative to the second must close the gap within this step.
      int ax = ballX[first] >> 11;
      int ay = ballY[first] >> 11;
      int bx = ballX[second] >> 11;
      int by = ballY[second] >> 11;
      int avx = velX[first] >> 11;
      int avy = velY[first] >> 11;
      int bvx = velX[second] >> 11;
      int bvy = velY[second] >> 11;
      int dx = avx - bvx;
      int dy = avy - bvy;
      int dist = isqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by));
      // Gap between the surfaces; a relative travel shorter than this cannot reach contact.
      int reach = dist - 448;
      // Relative velocity
      int relSpeed = isqrt(dx * dx + dy * dy);
      if (relSpeed < reach) {
         return false;
      }
      // Unit direction of the relative motion, scaled to 16 bits (65536 = 1).
      int nx = dx;
      int ny = dy;
      if (relSpeed != 0) {
         nx = (nx << 16) / relSpeed;
         ny = (ny << 16) / relSpeed;
      }
      int sx = bx - ax;
      int sy = by - ay;
      // Projection of the centre offset onto that direction; zero or negative means the balls are
      // moving apart.
      int proj = sx * nx + sy * ny >> 16;
      if (proj <= 0) {
         return false;
      }
      int sd = isqrt(sx * sx + sy * sy);
      // Squared perpendicular distance of the second centre from the relative path; at 448 squared
      // or more the paths miss.
      int perp = sd * sd - proj * proj;
      int ballSq = 448 * 448;
      if (perp >= ballSq) {
         return false;
      }
      int chord = ballSq - perp;
      if (chord < 0) {
         return false;
      }
      // Distance along the relative path to the touching point, with the chord half-length taken
      // off the projection.
      int back = proj - isqrt(chord);
      if (relSpeed < back) {
         return false;
      }
      // Move balls to the touching position
      int shiftA = avx * ((back << 8) / relSpeed) >> 8;
      int shiftB = avy * ((back << 8) / relSpeed) >> 8;
      ballX[first] = ballX[first] + (shiftA << 11);
      ballY[first] = ballY[first] + (shiftB << 11);
      int shiftC = bvx * ((back << 8) / relSpeed) >> 8;
      int shiftD = bvy * ((back << 8) / relSpeed) >> 8;
      ballX[second] = ballX[second] + (shiftC << 11);
      ballY[second] = ballY[second] + (shiftD << 11);
      int hitAx = ballX[first] >> 11;
      int hitAy = ballY[first] >> 11;
      int hitBx = ballX[second] >> 11;
      int hitBy = ballY[second] >> 11;
      // Contact normal from the second ball to the first, measured at the touching positions and
      // normalised to 16 bits.
      int cx = hitAx - hitBx;
      int cy = hitAy - hitBy;
      int len = isqrt(cx * cx + cy * cy);
      if (len != 0) {
         cx = (cx << 16) / len;
         cy = (cy << 16) / len;
      }
      // Exchange the velocity components along the collision normal
      int impulse = 2 * ((avx * cx + avy * cy >> 16) - (bvx * cx + bvy * cy >> 16)) / 2;
      int outAx = avx - (impulse * cx >> 16);
      int outAy = avy - (impulse * cy >> 16);
      int outBx = bvx + (impulse * cx >> 16);
      int outBy = bvy + (impulse * cy >> 16);
      // 98% of each result is kept, and the values are shifted back up to 16.16.
      velX[first] = outAx * 98 / 100 << 11;
      velY[first] = outAy * 98 / 100 << 11;
      velX[second] = outBx * 98 / 100 << 11;
      velY[second] = outBy * 98 / 100 << 11;

      // Spin handling when the cue ball hits a ball
      if (turn == 1 && aiMode == 0) {
         if (first == 0 && second == steerBall && steerBall != 0) {
            int keep = 100 - spinPower;
            velX[first] = velX[first] * keep / 100;
            velY[first] = velY[first] * keep / 100;
            int mag = isqrt((velX[second] >> 8) * (velX[second] >> 8) + (velY[second] >> 8) * (velY[second] >> 8));
            velX[second] = sinOf(steerAngle) * mag >> 4;
            velY[second] = cosOf(steerAngle) * mag >> 4;
         } else if (first == 0) {
            int keep = 100 - spinPower;
            velX[first] = velX[first] * keep / 100;
            velY[first] = velY[first] * keep / 100;
         }
      } else if (first == 0 && (spinPower != 0 || spinSide != 0)) {
         int keep = 100 - spinPower;
         velX[first] = velX[first] * keep / 100;
         velY[first] = velY[first] * keep / 100;
         int ang = angleTo(ballX[second], ballY[second], ballX[second] + velX[second], ballY[second] + velY[second]);
         // off is wrapped into 0-359 for the degree tables; for example ang 30 with spinSide 10
         // gives 30 - 10 - 90 = -70, which becomes 290.
         int off = ang - spinSide;
         off -= 90;
         if (off < 0) {
            off += 360;
         }
         if (off >= 360) {
            off -= 360;
         }
         int mag = isqrt((velX[second] >> 8) * (velX[second] >> 8) + (velY[second] >> 8) * (velY[second] >> 8));
         velX[second] = cosFull[off] * mag >> 4;
         velY[second] = sinFull[off] * mag >> 4;
      }

      // Remember the first ball the cue ball hits
      if (first == 0 && contactBall == 0) {
         contactBall = second;
         contactY = ballY[second];
         eventBuffer[2] = second;
         eventBuffer[3] = ballX[second];
         eventBuffer[4] = ballY[second];
         eventBuffer[5] = angleDiff(angleTo(hitAx << 11, hitAy << 11, (hitAx << 11) + (avx << 11), (hitAy << 11) + (avy << 11)),
               angleTo(ballX[second], ballY[second], ballX[second] + velX[second], ballY[second] + velY[second]));
         // A shakeFrame of -1, armed by a hard stroke in shoot, becomes 0 here and starts the
         // shake in drawBalls.
         if (shakeFrame == -1 && gameMode != 3) {
            shakeFrame = 0;
         }
      }
      // A collision that leaves all four velocity components at zero is not reported, so it does
      // not keep simulatePhysics looping.
      if (velX[first] == 0 && velY[first] == 0 && velX[second] == 0 && velY[second] == 0) {
         return false;
      }
      // Sound on the first contact of the cue ball
      if (first == 0 && hitSoundPlayed == 0) {
         hitSoundPlayed = 1;
         playSound(1);
      }
      return true;
   }

   /**
    * Called when a ball bounces off a cushion. Marks the ball and recounts the
    * balls that touched a cushion.
    */
   private void railContact(int ball) {
      // The cue ball's cushion touches are ignored while it is being placed.
      if (ball == 0 && setupPhase > 0) {
         return;
      }
      // Any counted cushion contact, by any ball, cancels spinPower for the rest of the shot.
      spinPower = 0;
      // A ball is marked only on the break (firstShot 1) or after the cue ball has hit a ball; the
      // count is then rebuilt from all 16 slots, so marking the same ball twice does not inflate
      // it.
      if (firstShot == 1 || contactBall > 0) {
         railHit[ball] = 1;
      }
      railHitCount = 0;
      for (int i = 0; i < ballTotal; i++) {
         if (railHit[i] > 0) {
            railHitCount++;
         }
      }
   }

   // ── Shot Prediction ──────────────────────────────────────────────────────────

   /**
    * Tests whether a ball shot from ball {@code from} at {@code angle} hits ball
    * {@code target}. Stores the contact point in traceX/traceY and the direction
    * the target would take in deflectX/deflectY.
    */
   public final boolean canShoot(int from, int target, int length, int angle) {
      // The probe velocity is the table value times 5120 >> 4, and length multiplies it into the
      // path that is tested; the callers in this class pass 26. Unlike collideBodies the target is
      // at rest, so the probe path is the whole relative motion.
      int vx = sinOf(angle) * 5120 >> 4;
      int vy = cosOf(angle) * 5120 >> 4;
      bounceX = vx;
      bounceY = vy;
      int ax = ballX[from] >> 11;
      int ay = ballY[from] >> 11;
      int bx = ballX[target] >> 11;
      int by = ballY[target] >> 11;
      int sx = vx * length >> 11;
      int sy = vy * length >> 11;
      int ox = sx;
      int oy = sy;
      int dist = isqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by));
      // Centre distance, shifted back to 16.16 for comparison across targets.
      targetDist = dist << 11;
      traceDist = 0;
      int reach = dist - 448;
      int travel = isqrt(ox * ox + oy * oy);
      // With no hit, traceX/traceY stay at the far end of the probe path; findClearAngle and
      // clipToCushions rely on this.
      traceX = ballX[from] + (sx << 11);
      traceY = ballY[from] + (sy << 11);
      if (travel < reach) {
         return false;
      }
      int nx = ox;
      int ny = oy;
      if (travel != 0) {
         nx = (nx << 16) / travel;
         ny = (ny << 16) / travel;
      }
      int px = bx - ax;
      int py = by - ay;
      int proj;
      if ((proj = px * nx + py * ny >> 16) <= 0) {
         return false;
      }
      int sd = isqrt(px * px + py * py);
      int perp = sd * sd - proj * proj;
      int ballSq = 448 * 448;
      if (perp >= ballSq) {
         return false;
      }
      int chord;
      if ((chord = ballSq - perp) < 0) {
         return false;
      }
      int back = proj - isqrt(chord);
      if (travel < back) {
         return false;
      }
      // Contact point: the probe path scaled by back / travel as a 16-bit fraction.
      int fx = sx * ((back << 16) / travel) >> 16;
      int fy = sy * ((back << 16) / travel) >> 16;
      traceX = ballX[from] + (fx << 11);
      traceY = ballY[from] + (fy << 11);
      // Stores the surface gap (reach, in >> 11 units) rather than the path length; callers
      // compare it only against other canShoot results.
      traceDist = reach;
      int hx = traceX >> 11;
      int hy = traceY >> 11;
      int tx = ballX[target] >> 11;
      int ty = ballY[target] >> 11;
      int ux = hx - tx;
      int uy = hy - ty;
      int ul;
      if ((ul = isqrt(ux * ux + uy * uy)) != 0) {
         ux = (ux << 16) / ul;
         uy = (uy << 16) / ul;
      }
      // With the target at rest, its new velocity is the probe's velocity component along the
      // contact normal; the zero terms are the target's own velocity.
      int imp = 2 * (((vx >> 11) * ux + (vy >> 11) * uy >> 16) - (0 * ux + 0 * uy >> 16)) / 2;
      int ix = 0 + (imp * 1 * ux >> 16);
      int iy = 0 + (imp * 1 * uy >> 16);
      deflectX = ix << 11;
      deflectY = iy << 11;
      int ang;
      // Direction of the deflection in tenths, shifted by -900 into the same convention as angle
      // and wrapped into 0-3599.
      if ((ang = angleTenths(tx, ty, tx + deflectX, ty + deflectY) - 900) < 0) {
         ang += 3600;
      }
      // Cuts of 85 degrees (850 tenths) or more are refused, so a grazing touch does not count as
      // a hit.
      if (angleDiff(angle, ang) >= 850) {
         return false;
      }
      return true;
   }

   /**
    * Tests whether a ball moving along {@code dir} (or its own velocity when
    * {@code dir} is -1) hits the rail knuckle {@code kick}. On a hit, stores the
    * contact point in traceX/traceY and the rebound velocity in bounceX/bounceY.
    */
   private boolean hitsKnuckle(int ball, int length, int dir, int kick) {
      // When dir is -1 the ball's own velocity is used, and moveBall passes length 1 for a single
      // step; otherwise a probe velocity is built from dir as in canShoot.
      int vx;
      int vy;
      if (dir == -1) {
         vx = velX[ball];
         vy = velY[ball];
      } else {
         vx = sinOf(dir) * 5120 >> 4;
         vy = cosOf(dir) * 5120 >> 4;
      }
      bounceX = vx;
      bounceY = vy;
      int ax = ballX[ball] >> 11;
      int ay = ballY[ball] >> 11;
      // kickPoints holds x, y pairs, so knuckle k starts at index 2k.
      int bx = kickPoints[kick << 1] >> 11;
      int by = kickPoints[(kick << 1) + 1] >> 11;
      int sx = vx * length >> 11;
      int sy = vy * length >> 11;
      int ox = sx;
      int oy = sy;
      int dist = isqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by));
      targetDist = dist << 11;
      traceDist = 0;
      int reach = dist - 448;
      int travel = isqrt(ox * ox + oy * oy);
      traceX = ballX[ball] + (sx << 11);
      traceY = ballY[ball] + (sy << 11);
      if (travel < reach) {
         return false;
      }
      int nx = ox;
      int ny = oy;
      if (travel != 0) {
         nx = (nx << 16) / travel;
         ny = (ny << 16) / travel;
      }
      int qx = bx - ax;
      int qy = by - ay;
      int proj;
      if ((proj = qx * nx + qy * ny >> 16) <= 0) {
         return false;
      }
      int sd = isqrt(qx * qx + qy * qy);
      int perp = sd * sd - proj * proj;
      int ballSq = 448 * 448;
      if (perp >= ballSq) {
         return false;
      }
      int chord;
      if ((chord = ballSq - perp) < 0) {
         return false;
      }
      int back = proj - isqrt(chord);
      if (travel < back) {
         return false;
      }
      int fx = sx * ((back << 16) / travel) >> 16;
      int fy = sy * ((back << 16) / travel) >> 16;
      traceX = ballX[ball] + (fx << 11);
      traceY = ballY[ball] + (fy << 11);
      // Here traceDist is the real 16.16 distance from the ball to its contact point, which
      // moveBall and clipToCushions use to pick the nearest knuckle.
      traceDist = distance(ballX[ball], ballY[ball], traceX, traceY);
      int hx = traceX >> 11;
      int hy = traceY >> 11;
      int ux = hx - bx;
      int uy = hy - by;
      int ul;
      if ((ul = isqrt(ux * ux + uy * uy)) != 0) {
         ux = (ux << 16) / ul;
         uy = (uy << 16) / ul;
      }
      int vxs = vx >> 11;
      int vys = vy >> 11;
      // imp = 2(v·u)/11 applied ten times removes 20/11 of the normal component, so the rebound
      // keeps 9/11 of it with the sign reversed: a normal speed of 110 gives imp 20 and comes back
      // as 110 - 200 = -90.
      int imp = 2 * ((vxs * ux + vys * uy >> 16) - (0 * ux + 0 * uy >> 16)) / 11;
      bounceX = vxs - (imp * 10 * ux >> 16);
      bounceY = vys - (imp * 10 * uy >> 16);
      bounceX <<= 11;
      bounceY <<= 11;
      kickFound = true;
      return true;
   }

   // ── Physics: Ball Movement ───────────────────────────────────────────────────

   /**
    * Moves one ball by its velocity, then handles the four cushions, the rail
    * knuckles at the pockets and pocketing.
    */
   private void moveBall(int ball) {
      // Old position in >> 10 units, where one table unit is 64; the cushion lines lie at x =
      // ±6912 (108 units) and y = ±15104 (236 units).
      int x = ballX[ball] >> 10;
      int y = ballY[ball] >> 10;
      int t = 0;
      int hitPosX = 0;
      int hitPosY = 0;
      int kickVelX = 0;
      int kickVelY = 0;
      int distNew = 0;
      int distOld = 0;
      int best = Integer.MAX_VALUE;
      // Side spin bends the cue ball's path
      if (ball == 0 && spinForce != 0) {
         int ang;
         if ((ang = angleTenths(ballX[ball], ballY[ball], ballX[ball] + velX[ball], ballY[ball] + velY[ball]) - 1800) < 0) {
            ang += 3600;
         }
         spinDX = sinOf(ang) * spinForce / 32;
         spinDY = cosOf(ang) * spinForce / 32;
         velX[ball] += spinDX;
         velY[ball] += spinDY;
         spinForce = spinForce * 80 / 100;
      }
      ballX[ball] += velX[ball];
      ballY[ball] += velY[ball];
      int nx = ballX[ball] >> 10;
      int ny = ballY[ball] >> 10;
      int hitWall = 0;
      int bounced = 0;
      int pocket = -1;
      // Top cushion. t is the 16-bit fraction of this step's path at which the ball crossed y =
      // -15104. Moving from y -15000 to -15200 gives num 13824 × 104 = 1437696 and den >> 16 = 42,
      // so t = 34230, about 0.52 of the path, matching 104 of 200.
      if (ballY[ball] < -15466496) {
         hitWall = 1;
         int num = 13824 * (y - -15104) - 0 * (x - -6912);
         int den;
         if ((den = 0 * (nx - x) - 13824 * (ny - y)) >> 16 != 0) {
            t = num / (den >> 16);
         }
         int ix = x + (t * (nx - x) >> 16);
         int iy = y + (t * (ny - y) >> 16);
         hitPosX = ix << 10;
         hitPosY = iy << 10;
         nx = hitPosX >> 10;
         ny = hitPosY >> 10;
         // Distances from the crossing point and from the previous position to the pocket mouth
         // remembered last step.
         if (nearPocket[ball] >= 0) {
            distNew = distance(hitPosX, hitPosY, Constants.pocketPoints[nearPocket[ball] << 1],
                  Constants.pocketPoints[(nearPocket[ball] << 1) + 1]);
            distOld = distance(prevX[ball], prevY[ball], Constants.pocketPoints[nearPocket[ball] << 1],
                  Constants.pocketPoints[(nearPocket[ball] << 1) + 1]);
         }
         // The ball is pocketed if it was within 8 units (524288) of that pocket's point, or had
         // already passed the point's y. Otherwise it bounces if no mouth was remembered or it is
         // not moving away from the mouth, and only inside the cushion span |x| < 99 units.
         if (nearPocket[ball] >= 0 && (distOld < 524288 || prevY[ball] < Constants.pocketPoints[(nearPocket[ball] << 1) + 1])) {
            pocket = nearPocket[ball];
         } else if ((nearPocket[ball] < 0 || distNew <= distOld) && hitPosX < 6488064 && hitPosX > -6488064) {
            ballX[ball] = hitPosX;
            ballY[ball] = hitPosY;
            velY[ball] = -velY[ball];
            railContact(ball);
            bounced = 1;
         }
      }
      // Right cushion, tested the same way. The rebound span is 20 to 227 units from the centre
      // line on either side, so the gap at the middle and the corners let the ball into a pocket
      // mouth.
      if (ballX[ball] > 7077888) {
         hitWall = 1;
         int num = 0 * (y - -15104) - 30208 * (x - 6912);
         int den;
         if ((den = 30208 * (nx - x) - 0 * (ny - y)) >> 16 != 0) {
            t = num / (den >> 16);
         }
         int ix = x + (t * (nx - x) >> 16);
         int iy = y + (t * (ny - y) >> 16);
         hitPosX = ix << 10;
         hitPosY = iy << 10;
         nx = hitPosX >> 10;
         ny = hitPosY >> 10;
         if (nearPocket[ball] >= 0) {
            distNew = distance(hitPosX, hitPosY, Constants.pocketPoints[nearPocket[ball] << 1],
                  Constants.pocketPoints[(nearPocket[ball] << 1) + 1]);
            distOld = distance(prevX[ball], prevY[ball], Constants.pocketPoints[nearPocket[ball] << 1],
                  Constants.pocketPoints[(nearPocket[ball] << 1) + 1]);
         }
         if (nearPocket[ball] >= 0 && (distOld < 524288 || prevX[ball] > Constants.pocketPoints[nearPocket[ball] << 1])) {
            pocket = nearPocket[ball];
         } else if ((nearPocket[ball] < 0 || distNew <= distOld)
               && (hitPosY >= -14876672 && hitPosY < -1310720 || hitPosY <= 14876672 && hitPosY > 1310720)) {
            ballX[ball] = hitPosX;
            ballY[ball] = hitPosY;
            velX[ball] = -velX[ball];
            railContact(ball);
            bounced = 1;
         }
      }
      // Left cushion, mirroring the right-hand test.
      if (ballX[ball] < -7077888) {
         hitWall = 1;
         int num = 0 * (y - -15104) - 30208 * (x - -6912);
         int den;
         if ((den = 30208 * (nx - x) - 0 * (ny - y)) >> 16 != 0) {
            t = num / (den >> 16);
         }
         hitPosX = x + (t * (nx - x) >> 16) << 10;
         hitPosY = y + (t * (ny - y) >> 16) << 10;
         nx = hitPosX >> 10;
         ny = hitPosY >> 10;
         if (nearPocket[ball] >= 0) {
            distNew = distance(hitPosX, hitPosY, Constants.pocketPoints[nearPocket[ball] << 1],
                  Constants.pocketPoints[(nearPocket[ball] << 1) + 1]);
            distOld = distance(prevX[ball], prevY[ball], Constants.pocketPoints[nearPocket[ball] << 1],
                  Constants.pocketPoints[(nearPocket[ball] << 1) + 1]);
         }
         if (nearPocket[ball] >= 0 && (distOld < 524288 || prevX[ball] < Constants.pocketPoints[nearPocket[ball] << 1])) {
            pocket = nearPocket[ball];
         } else if ((nearPocket[ball] < 0 || distNew <= distOld)
               && (hitPosY >= -14876672 && hitPosY < -1310720 || hitPosY <= 14876672 && hitPosY > 1310720)) {
            velX[ball] = -velX[ball];
            ballX[ball] = hitPosX;
            ballY[ball] = hitPosY;
            railContact(ball);
            bounced = 1;
         }
      }
      // Bottom cushion, mirroring the top.
      if (ballY[ball] > 15466496) {
         hitWall = 1;
         int num = 13824 * (y - 15104) - 0 * (x - -6912);
         int den;
         if ((den = 0 * (nx - x) - 13824 * (ny - y)) >> 16 != 0) {
            t = num / (den >> 16);
         }
         hitPosX = x + (t * (nx - x) >> 16) << 10;
         hitPosY = y + (t * (ny - y) >> 16) << 10;
         if (nearPocket[ball] >= 0) {
            distNew = distance(hitPosX, hitPosY, Constants.pocketPoints[nearPocket[ball] << 1],
                  Constants.pocketPoints[(nearPocket[ball] << 1) + 1]);
            distOld = distance(prevX[ball], prevY[ball], Constants.pocketPoints[nearPocket[ball] << 1],
                  Constants.pocketPoints[(nearPocket[ball] << 1) + 1]);
         }
         if (nearPocket[ball] >= 0 && (distOld < 524288 || prevY[ball] > Constants.pocketPoints[(nearPocket[ball] << 1) + 1])) {
            pocket = nearPocket[ball];
         } else if ((nearPocket[ball] < 0 || distNew <= distOld) && hitPosX < 6488064 && hitPosX > -6488064) {
            ballX[ball] = hitPosX;
            ballY[ball] = hitPosY;
            velY[ball] = -velY[ball];
            railContact(ball);
            bounced = 1;
         }
      }
      // nearPocket is cleared and the position saved on every step, so only a mouth entered on the
      // immediately previous step can pocket the ball.
      nearPocket[ball] = -1;
      prevX[ball] = ballX[ball];
      prevY[ball] = ballY[ball];

      // Ball is in a pocket mouth: remember the pocket and bounce off its knuckles
      if (hitWall != 0 && bounced == 0 && pocket == -1) {
         int side;
         if (prevX[ball] > 0 && prevY[ball] < -7733248) {
            side = 3;
         } else if (prevX[ball] > 0 && prevY[ball] > 7733248) {
            side = 1;
         } else if (prevX[ball] > 0) {
            side = 4;
         } else if (prevY[ball] < -7733248) {
            side = 2;
         } else if (prevY[ball] > 7733248) {
            side = 0;
         } else {
            side = 5;
         }
         nearPocket[ball] = side;
         // Every knuckle is tested with the ball's own velocity; the nearest contact wins, and its
         // reflected velocity replaces the old one.
         for (int p = 0; p < kickPoints.length >> 1; p++) {
            if (hitsKnuckle(ball, 1, -1, p) && traceDist < best) {
               best = traceDist;
               hitPosX = traceX;
               hitPosY = traceY;
               kickVelX = bounceX;
               kickVelY = bounceY;
               railContact(ball);
            }
         }
         if (best != Integer.MAX_VALUE) {
            ballX[ball] = hitPosX;
            ballY[ball] = hitPosY;
            velX[ball] = kickVelX;
            velY[ball] = kickVelY;
            prevX[ball] = ballX[ball];
            prevY[ball] = ballY[ball];
         }
      }
      // Ball drops into the pocket
      if (pocket >= 0) {
         ballX[ball] = Constants.pocketPoints[pocket << 1];
         ballY[ball] = Constants.pocketPoints[(pocket << 1) + 1];
         pocketBall(ball);
         pocketSlot[ball] = pocket << 1;
      }
   }

   // ── Physics: Friction & Deceleration ─────────────────────────────────────────

   /**
    * Slows every moving ball by 4% per step and stops it once its speed falls
    * below the threshold.
    */
   private void applyFriction() {
      // Runs once per frame after both sub-steps. Each moving ball keeps 96% of its velocity, so
      // 100000 becomes 96000, and the cue ball's spin push keeps 80%.
      for (int i = 0; i < numBalls; i++) {
         if (pocketState[i] <= 0 && (velX[i] != 0 || velY[i] != 0 || moveSpeed[i] != 0)) {
            // On the break, the first object ball reached here after the first contact skips the
            // slow-down once and sets spreadFlag, so every later ball slows as usual.
            if (contactBall > 0 && spreadFlag == 0 && firstShot > 0 && i != 0) {
               spreadFlag = 1;
            } else {
               velX[i] = velX[i] * 96 / 100;
               velY[i] = velY[i] * 96 / 100;
               if (i == 0) {
                  spinDX = spinDX * 80 / 100;
                  spinDY = spinDY * 80 / 100;
               }
            }
            // The ball stops when moveSpeed is below 64. Because the velocity is shifted down 8
            // bits first, that is a speed under about 64 << 8 = 16384, a quarter of a unit per
            // step.
            moveSpeed[i] = isqrt((velX[i] >> 8) * (velX[i] >> 8) + (velY[i] >> 8) * (velY[i] >> 8));
            if (moveSpeed[i] < 64) {
               velX[i] = 0;
               velY[i] = 0;
               moveSpeed[i] = 0;
               if (i == 0) {
                  spinForce = 0;
               }
            }
         }
      }
   }

   // ── Win Check ────────────────────────────────────────────────────────────────

   public final boolean checkWin() {
      // teamMode 1 gives side 0 balls 1-7 and side 1 balls 9-15, and teamMode 2 the reverse. The
      // side whose turn it is wins when its whole group is off the table; the 8-ball is not
      // checked here.
      if (lowGroupCleared() && teamMode == 1 && turn == 0) {
         return true;
      }
      if (highGroupCleared() && teamMode == 2 && turn == 0) {
         return true;
      }
      if (lowGroupCleared() && teamMode == 2 && turn == 1) {
         return true;
      }
      if (highGroupCleared() && teamMode == 1 && turn == 1) {
         return true;
      }
      return false;
   }

   /**
    * Returns true if the balls potted so far all belong to one group (1-7 or 9-15).
    */
   public final boolean pottedOneGroup() {
      // Ball 8 counts for neither group; no pots at all, or pots from both groups, give false.
      int[] sides = {0, 0};
      for (int i = 1; i < 16; i++) {
         if (potted[i] > 0 && i < 8) {
            sides[0] = 1;
         } else if (potted[i] > 0 && i > 8) {
            sides[1] = 1;
         }
      }
      if (sides[0] == 1 && sides[1] == 1 || sides[0] == 0 && sides[1] == 0) {
         return false;
      }
      return true;
   }

   /** Counts a foul for the current player; the third one shows a message for the other side. */
   public final void countFoul() {
      // showMessage also credits framesWon for the awarded side.
      foulCounts[turn]++;
      if (foulCounts[turn] == 3) {
         frameWinner = 1 - turn;
         showMessage(frameWinner, 75);
      }
   }

   // ── AI: Cue Ball Placement ───────────────────────────────────────────────────

   /**
    * Chooses a cue ball position for a ball-in-hand: tries points behind each
    * object ball in line with each pocket and picks the most direct one.
    */
   private void chooseCueBallSpot() {
      // candidates holds triples of ball + (pocket << 8), x and y. count advances by 3 only while
      // it is below 500, so once the array is nearly full, later finds overwrite the last triple.
      int count = 0;
      int[] candidates = new int[512];
      int fallbackX = 0;
      int fallbackY = 0;
      int startY = 0;
      // Mode 1 places the cue ball at (0, 160 units), separates it from other balls, and keeps
      // that spot without searching.
      if (gameMode == 1) {
         startY = 10485760;
      }
      ballX[0] = 0;
      ballY[0] = startY;
      separateBalls();
      if (gameMode == 1) {
         return;
      }
      // Runs both stages of the shot scan at once, rather than over frames as updateTurnState
      // does.
      prepareShots();
      scanPrep();
      scanBall = firstBall;
      while (scanBall < lastBall) {
         if (pocketState[scanBall] == 0) {
            scanPocket = 0;
            while (scanPocket < 6) {
               // angleRef is in whole degrees. The steps below leave angleTemp at angleRef + 180 -
               // 90 - 180, that is angleRef - 90 wrapped into 0-359, the degree tables'
               // convention.
               angleRef = angleTo(ballX[scanBall], ballY[scanBall], Constants.pocketX[scanPocket], Constants.pocketY[scanPocket]);
               angleNow = angleRef + 180;
               if (angleNow >= 360) {
                  angleNow -= 360;
               }
               angleTemp = angleNow - 90;
               if (angleTemp < 0) {
                  angleTemp += 360;
               }
               int clear = 1;
               angleTemp -= 180;
               if (angleTemp < 0) {
                  angleTemp += 360;
               }
               // Thirteen directions 30 degrees apart are tried from that start. Only steps -3 to
               // 3 store candidates, while any clear direction updates the fallback point.
               int step = -6;
               while (step < 7) {
                  // Probe points run from reach 230 to 410 in steps of 10, multiplied by the table
                  // values. Leaving the cushion box, or the head-string rule with the object ball
                  // beyond y = 130 units, makes the direction unusable, and another ball within 14
                  // units of any probe point blocks it.
                  for (int reach = 230; reach < 420; reach += 10) {
                     probeX = ballX[scanBall] + cosFull[angleTemp] * reach;
                     probeY = ballY[scanBall] + sinFull[angleTemp] * reach;
                     if (probeX < -7077888 || probeX > 7077888 || probeY > 15466496 || probeY < -15466496
                           || headStringRule > 0 && ballY[scanBall] > 8519680) {
                        clear = 0;
                        shotFallback[scanBall * 6 + scanPocket] = 0;
                        break;
                     }
                     for (int other = 1; other < numBalls; other++) {
                        if (other != scanBall && pocketState[other] == 0
                              && distance(probeX, probeY, ballX[other], ballY[other]) < 917504) {
                           shotFallback[scanBall * 6 + scanPocket] = 0;
                           clear = 0;
                           // Setting reach to 420 ends the outer probe loop once the inner loop
                           // breaks.
                           reach = 420;
                           break;
                        }
                     }
                  }
                  if (clear != 0) {
                     if (step >= -3 && step <= 3) {
                        candidates[count] = scanBall + (scanPocket << 8);
                        candidates[count + 1] = ballX[scanBall] + cosFull[angleTemp] * 410;
                        candidates[count + 2] = ballY[scanBall] + sinFull[angleTemp] * 410;
                        if (count < 500) {
                           count += 3;
                        }
                     }
                     fallbackX = ballX[scanBall] + cosFull[angleTemp] * 410;
                     fallbackY = ballY[scanBall] + sinFull[angleTemp] * 410;
                  }
                  clear = 1;
                  angleTemp += 30;
                  step++;
                  if (angleTemp >= 360) {
                     angleTemp -= 360;
                  }
               }
               scanPocket++;
            }
         }
         scanBall++;
      }
      if (count == 0) {
         ballX[0] = fallbackX;
         ballY[0] = fallbackY;
      } else {
         // The winner is the candidate with a valid pot and the smallest angle between the
         // ball-to-pocket and spot-to-ball bearings, so an error of 12 beats 40. 1000 is larger
         // than any difference of two 0-359 bearings, so it marks "none found".
         int bestError = 1000;
         for (int i = 0; i < count; i += 3) {
            scanBall = candidates[i] & 0xff;
            scanPocket = candidates[i] >> 8 & 0xff;
            if (shotValid[scanBall * 6 + scanPocket] == 1) {
               angleRef = angleTo(ballX[scanBall], ballY[scanBall], Constants.pocketX[scanPocket], Constants.pocketY[scanPocket]);
               approachAngle = angleTo(candidates[i + 1], candidates[i + 2], ballX[scanBall], ballY[scanBall]);
               int error;
               if ((error = angleDiff(angleRef, approachAngle)) < 0) {
                  error = -error;
               }
               if (error < bestError) {
                  ballX[0] = candidates[i + 1];
                  ballY[0] = candidates[i + 2];
                  bestError = error;
               }
            }
         }
         // With no valid pot, the first candidate still marked in shotFallback is used; with no
         // candidates at all, the last clear spot found, which is (0, 0) if none was clear.
         if (bestError == 1000) {
            for (int i = 0; i < count; i += 3) {
               scanBall = candidates[i] & 0xff;
               scanPocket = candidates[i] >> 8 & 0xff;
               if (shotFallback[scanBall * 6 + scanPocket] == 1) {
                  ballX[0] = candidates[i + 1];
                  ballY[0] = candidates[i + 2];
                  break;
               }
            }
         }
      }
      // Under the head-string rule the cue ball is kept at y = 130 units (8519680) or more.
      if (headStringRule > 0 && ballY[0] < 8519680) {
         ballY[0] = 8519680;
      }
   }

   /**
    * For each candidate ball and pocket, computes the cue angle needed to send
    * the ball into the pocket and marks shots that are too sharp or blocked.
    */
   private void scanPrep() {
      // For every target ball and pocket, angleNow is the ball-to-pocket bearing in tenths. back
      // points the opposite way in the sin/cos convention, and probe is the spot 224 × table units
      // behind the ball where the cue ball must arrive.
      scanBall = firstBall;
      while (scanBall < lastBall) {
         scanPocket = 0;
         while (scanPocket < 6) {
            // Pocketed balls, and balls beyond the head string when that rule applies, clear both
            // tables for every pocket.
            if (pocketState[scanBall] <= 0 && (headStringRule <= 0 || ballY[scanBall] <= 8519680)) {
               scanX = ballX[scanBall];
               scanY = ballY[scanBall];
               angleNow = angleTenths(scanX, scanY, Constants.pocketX[scanPocket], Constants.pocketY[scanPocket]);
               angleTemp = angleNow - 900;
               if (angleTemp < 0) {
                  angleTemp += 3600;
               }
               int back;
               if ((back = angleTemp + 1800) >= 3600) {
                  back -= 3600;
               }
               probeX = scanX + sinOf(back) * 224;
               probeY = scanY + cosOf(back) * 224;
               shotAngle[scanBall * 6 + scanPocket] = angleTenths(ballX[0], ballY[0], probeX, probeY);
               int error;
               if ((error = angleDiff(shotAngle[scanBall * 6 + scanPocket], angleNow)) < 0) {
                  error = -error;
               }
               shotError[scanBall * 6 + scanPocket] = error;
               // Needing more than 80 degrees (800 tenths) between the cue line and the pot line
               // makes a slot invalid. Otherwise the object ball's own path toward the pocket is
               // tested against every other ball, including the cue ball at index 0.
               if (error <= 800) {
                  for (int other = 0; other < numBalls; other++) {
                     if (scanBall != other && pocketState[other] < 1 && canShoot(scanBall, other, 26, angleTemp)) {
                        shotValid[scanBall * 6 + scanPocket] = 0;
                        break;
                     }
                  }
               } else {
                  shotValid[scanBall * 6 + scanPocket] = 0;
               }
            } else {
               shotValid[scanBall * 6 + scanPocket] = 0;
               shotFallback[scanBall * 6 + scanPocket] = 0;
            }
            scanPocket++;
         }
         scanBall++;
      }
   }

   /** Marks shots whose cue ball path is blocked by another ball. */
   private void scanShots() {
      // Tests the cue ball's line toward each ghost-ball spot. If it meets any ball other than the
      // target, only that slot's shotFallback is cleared; shotValid keeps what scanPrep set.
      scanBall = firstBall;
      while (scanBall < lastBall) {
         if (pocketState[scanBall] <= 0) {
            scanPocket = 0;
            while (scanPocket < 6) {
               angleNow = shotAngle[scanBall * 6 + scanPocket];
               angleTemp = angleNow - 900;
               if (angleTemp < 0) {
                  angleTemp += 3600;
               }
               for (int other = 1; other < numBalls; other++) {
                  if (pocketState[other] < 1 && canShoot(0, other, 26, angleTemp) && other != scanBall) {
                     shotFallback[scanBall * 6 + scanPocket] = 0;
                     break;
                  }
               }
               scanPocket++;
            }
         }
         scanBall++;
      }
   }

   /** Sets pickBall to the lowest-numbered ball (1-9) still on the table. */
   public static void pickLowestBall() {
      // If balls 1-9 are all off the table, pickBall keeps its previous value.
      for (int i = 1; i < 10; i++) {
         if (pocketState[i] == 0) {
            pickBall = i;
            return;
         }
      }
   }

   // ── AI: Setup & Aiming ───────────────────────────────────────────────────────

   public final void giveBallInHand() {
      // In mode 1, ball-in-hand also grants extraShots.
      if (gameMode == 1) {
         extraShots = 1;
      }
      // When turn is not 0 and aiMode is not 1, placement is left to chooseCueBallSpot through
      // aiPlacementPending; otherwise the player places the cue ball under setupPhase 1.
      if (turn != 0 && aiMode != 1) {
         aiPlacementPending = 1;
         return;
      }
      setupPhase = 1;
      phase = 0;
      waitFrames = 60;
      cameraAngle = 0;
   }

   // ═══════════════════════════════════════════════════════════════════════════════
   // Turn Management
   // ═══════════════════════════════════════════════════════════════════════════════

   /** Pushes balls apart that overlap (only the cue ball while it is being placed). */
   public final void separateBalls() {
      // A pair closer than 14 units (917504) moves ball i to 3584 × table / 16 from ball j, along
      // the bearing shifted by 90 degrees into the degree tables' convention. While setupPhase > 0
      // only i == 0 moves, so placing the cue ball never shifts the object balls.
      for (int i = 0; i < numBalls; i++) {
         for (int j = 0; j < numBalls; j++) {
            if (i != j && pocketState[j] <= 0 && (setupPhase <= 0 || i == 0)
                  && distance(ballX[i], ballY[i], ballX[j], ballY[j]) < 917504) {
               int ang = angleTo(ballX[i], ballY[i], ballX[j], ballY[j]);
               int idx;
               if ((idx = ang + 90) >= 360) {
                  idx -= 360;
               }
               ballX[i] = ballX[j] + (cosFull[idx] * 3584 >> 4);
               ballY[i] = ballY[j] + (sinFull[idx] * 3584 >> 4);
            }
         }
      }
   }

   /** Passes the turn to the other player. */
   public final void switchTurn() {
      // With three players, a side rotates its shooter only if the slot after its selected team
      // does not hold the "#" placeholder; with four, the side that just played always rotates.
      if (playerCount == 3) {
         if (turn == 0 && teamSlots[selectedTeams[0] + 1].compareTo("#") != 0) {
            rotatedA = 1 - rotatedA;
         }
         if (turn == 1 && teamSlots[selectedTeams[1] + 1].compareTo("#") != 0) {
            rotatedB = 1 - rotatedB;
         }
      }
      if (playerCount == 4) {
         if (turn == 0) {
            rotatedA = 1 - rotatedA;
         } else {
            rotatedB = 1 - rotatedB;
         }
      }
      turn = 1 - turn;
      // The turn flips, any extra shots are dropped, and turnDelay starts at 20.
      turnDelay = 20;
      extraShots = 0;
   }

   /** Returns true if balls 1-7 have all been pocketed. */
   public static boolean lowGroupCleared() {
      // pocketState 0 means on the table; any other value counts as gone.
      for (int i = 1; i < 8; i++) {
         if (pocketState[i] == 0) {
            return false;
         }
      }
      return true;
   }

   /** Returns true if any of balls 1-7 was potted. */
   public final boolean pottedLow() {
      for (int i = 1; i < 8; i++) {
         if (potted[i] == 1) {
            return true;
         }
      }
      return false;
   }

   /** Returns true if any of balls 1-8 was potted. */
   public final boolean pottedBelowNine() {
      for (int i = 1; i < 9; i++) {
         if (potted[i] == 1) {
            return true;
         }
      }
      return false;
   }

   /** Returns true if any of balls 9-15 was potted. */
   public final boolean pottedHigh() {
      for (int i = 9; i < 16; i++) {
         if (potted[i] == 1) {
            return true;
         }
      }
      return false;
   }

   /** Returns true if balls 9-15 have all been pocketed. */
   public static boolean highGroupCleared() {
      for (int i = 9; i < 16; i++) {
         if (pocketState[i] == 0) {
            return false;
         }
      }
      return true;
   }

   // ═══════════════════════════════════════════════════════════════════════════════
   // Ball Pocketing & Respawn
   // ═══════════════════════════════════════════════════════════════════════════════

   /** Returns a ball to its spawn position and removes it from the pocketed list. */
   public final void resetBall(int ball) {
      // The ball returns to its spawn point. Its first matching pocketOrder entry is removed by
      // shifting later entries down, and both pot counters drop by one.
      int idx = ball * 2;
      if (ball == 0) {
         cameraAngle = 0;
      }
      pocketState[ball] = 0;
      ballX[ball] = spawnPoints[idx] << 16;
      ballY[ball] = spawnPoints[idx + 1] << 16;
      moveSpeed[ball] = 0;
      velX[ball] = 0;
      velY[ball] = 0;
      int i = 0;
      while (i < pocketCount) {
         if (pocketOrder[i] != ball) {
            i++;
            continue;
         }
         for (int k = i; k < 15; k++) {
            pocketOrder[k] = pocketOrder[k + 1];
         }
         if (pocketCount > 0) {
            pocketCount--;
            pocketTotal--;
            return;
         }
         break;
      }
   }

   /** Marks a ball as pocketed. */
   private void pocketBall(int ball) {
      // Ignored during placement (setupPhase 1), so a cue ball pushed into a pocket while being
      // placed is not pocketed.
      if (setupPhase == 1) {
         return;
      }
      if (firstPottedBall == 0) {
         firstPottedBall = ball;
      }
      pocketState[ball] = 1;
      potted[ball] = 1;
      moveSpeed[ball] = 0;
      eventBuffer[6] = ball;
      // The ball is written at pocketCount before the capped increment; pocketTotal rises without
      // a cap.
      pocketOrder[pocketCount] = ball;
      if (pocketCount < 31) {
         pocketCount++;
      }
      pocketTotal++;
      playSound(1);
      anyPotted = 1;
   }

   /** Resets the AI scan tables and chooses which balls the AI may target. */
   private void prepareShots() {
      // Does nothing while the view is locked. For an AI break it only sets the break aim and ends
      // the staged search.
      if (viewLock > 0) {
         return;
      }
      if (aiBreak == 1) {
         aimBreakShot();
         aiScanStep = 0;
         return;
      }
      for (int i = 0; i < 96; i++) {
         shotValid[i] = 1;
         shotFallback[i] = 1;
         shotAngle[i] = 0;
         shotError[i] = 0;
      }
      bestDistance = 10000000;
      // Mode 2 targets only pickBall. Otherwise teamMode 0 allows 1-15, 1 allows 9-15 and 2 allows
      // 1-7, narrowing to the 8-ball once the side's group is cleared.
      if (gameMode == 2) {
         firstBall = pickBall;
         lastBall = pickBall + 1;
      } else {
         if (teamMode == 0) {
            firstBall = 1;
            lastBall = 16;
         } else if (teamMode == 1) {
            firstBall = 9;
            lastBall = 16;
         } else {
            firstBall = 1;
            lastBall = 8;
         }
         // Only the 8-ball is left for this side
         if (teamMode == 1 && highGroupCleared()) {
            firstBall = 8;
            lastBall = 9;
         } else if (teamMode == 2 && lowGroupCleared()) {
            firstBall = 8;
            lastBall = 9;
         }
      }
      // With all balls allowed, the 8-ball is excluded
      if (firstBall == 1 && lastBall == 16) {
         scanPocket = 0;
         while (scanPocket < 6) {
            shotValid[48 + scanPocket] = 0;
            shotFallback[48 + scanPocket] = 0;
            scanPocket++;
         }
      }
      scanBall = firstBall;
      scanPocket = 0;
   }

   /** Sets up a quick AI shot with a slightly random angle and power. */
   private void aimBreakShot() {
      // A random value of 30 gives aiAngle 3610, which wraps to 10 tenths. cuePullTarget lands
      // between -70 and -67.
      if (gameMode == 2) {
         aiAngle = 0;
      } else {
         aiAngle = 3580 + randomInt(40);
      }
      if (aiAngle >= 3600) {
         aiAngle -= 3600;
      }
      steerBall = 0;
      cuePullTarget = -70 + randomInt(4);
      aimReady = 1;
   }

   /**
    * Searches angles in 1-degree steps for a shot whose first contact (directly
    * or after up to two cushions) is a ball in [from, to).
    */
   public final int findClearAngle(int from, int to) {
      // The cue ball is moved to each cushion bounce point during the search and restored at the
      // end. For each angle the nearest ball is found by centre distance: a ball in range ends the
      // search, and any other ball hit first abandons that angle. When nothing is hit, up to two
      // cushion bounces are tried, with the end of the last canShoot probe path as the path end.
      int startX = ballX[0];
      int startY = ballY[0];
      int angle = 0;
      int found = 0;
      int fallback = 900;
      while (angle < 3600 && found == 0) {
         int aim = angle;
         int resolved = 0;
         int nearest = 0;
         ballX[0] = startX;
         ballY[0] = startY;
         int best = Integer.MAX_VALUE;
         for (int ball = 1; ball < numBalls; ball++) {
            if (pocketState[ball] <= 0 && canShoot(0, ball, 26, aim) && targetDist < best) {
               best = targetDist;
               nearest = ball;
            }
         }
         if (nearest >= from && nearest < to) {
            found = 1;
            resolved = 1;
         } else if (nearest > 0) {
            resolved = 1;
         }
         int bounce = 0;
         while (bounce < 2 && resolved == 0) {
            railTimeY = Integer.MAX_VALUE;
            railTimeX = Integer.MAX_VALUE;
            // The axis crossed first (smaller railTime) has its velocity component reversed, and
            // the bounce point becomes the new start.
            if (clipToCushions(aim, false)) {
               if (railTimeY < railTimeX) {
                  bounceY = -bounceY;
               } else {
                  bounceX = -bounceX;
               }
               ballX[0] = traceX;
               ballY[0] = traceY;
               if ((aim = angleTenths(traceX, traceY, traceX + bounceX, traceY + bounceY) - 900) < 0) {
                  aim += 3600;
               }
               resolved = 0;
               int bestAfter = Integer.MAX_VALUE;
               int nearAfter = 0;
               for (int ball = 1; ball < numBalls; ball++) {
                  if (pocketState[ball] <= 0 && canShoot(0, ball, 26, aim)) {
                     // A target in range hit after the second bounce is kept as the fallback
                     // angle, shifted by 900 like the final result.
                     if (bounce == 1 && ball >= from && ball < to) {
                        fallback = (angle + 900) % 3600;
                     }
                     if (targetDist < bestAfter) {
                        bestAfter = targetDist;
                        nearAfter = ball;
                     }
                  }
               }
               if (nearAfter >= from && nearAfter < to) {
                  found = 1;
                  resolved = 1;
               } else if (nearAfter > 0) {
                  resolved = 1;
               }
               bounce++;
               continue;
            }
            resolved = 1;
         }
         if (found == 0) {
            angle += 10;
         }
      }
      // Restore original position
      ballX[0] = startX;
      ballY[0] = startY;
      // The result is shifted by 900 and wrapped, so an angle found at 3000 returns 300. When
      // nothing is found the fallback is used, which is 900 unless a two-cushion route was
      // recorded.
      angle += 900;
      if (angle >= 3600) {
         angle -= 3600;
      }
      if (found == 0) {
         angle = fallback;
      }
      return angle;
   }

   /**
    * Clips the cue ball path (cue ball to traceX/traceY) against the cushions.
    * On a cushion hit, stores the hit point in traceX/traceY. With
    * {@code tryKicks}, a path into a pocket mouth is also tested against the
    * rail knuckles.
    */
   private boolean clipToCushions(int angle, boolean tryKicks) {
      // Uses the same line intersection as moveBall, with the cue ball as start and traceX/traceY
      // as end. Only crossings inside a cushion's span count as hits; later axes overwrite earlier
      // ones.
      int t = 0;
      boolean hit = false;
      int hitPosX = 0;
      int hitPosY = 0;
      int kickVelX = 0;
      int kickVelY = 0;
      int best = Integer.MAX_VALUE;
      int x = ballX[0] >> 10;
      int y = ballY[0] >> 10;
      int tx = traceX >> 10;
      int ty = traceY >> 10;
      if (traceY < -15466496) {
         int num = 13824 * (y - -15104) - 0 * (x - -6912);
         int den;
         if ((den = 0 * (tx - x) - 13824 * (ty - y)) >> 16 != 0) {
            t = num / (den >> 16);
         }
         hitPosX = x + (t * (tx - x) >> 16) << 10;
         hitPosY = y + (t * (ty - y) >> 16) << 10;
         crossedRail = true;
         if (hitPosX < 6488064 && hitPosX > -6488064) {
            traceX = hitPosX;
            traceY = hitPosY;
            railTimeY = t;
            hit = true;
         }
      }
      if (traceX > 7077888) {
         int num = 0 * (y - -15104) - 30208 * (x - 6912);
         int den;
         if ((den = 30208 * (tx - x) - 0 * (ty - y)) >> 16 != 0) {
            t = num / (den >> 16);
         }
         hitPosX = x + (t * (tx - x) >> 16) << 10;
         hitPosY = y + (t * (ty - y) >> 16) << 10;
         crossedRail = true;
         if (hitPosY >= -14876672 && hitPosY < -1310720 || hitPosY <= 14876672 && hitPosY > 1310720) {
            railTimeX = t;
            hit = true;
            traceX = hitPosX;
            traceY = hitPosY;
         }
      }
      if (traceX < -7077888) {
         int num = 0 * (y - -15104) - 30208 * (x - -6912);
         int den;
         if ((den = 30208 * (tx - x) - 0 * (ty - y)) >> 16 != 0) {
            t = num / (den >> 16);
         }
         hitPosX = x + (t * (tx - x) >> 16) << 10;
         hitPosY = y + (t * (ty - y) >> 16) << 10;
         crossedRail = true;
         if (hitPosY >= -14876672 && hitPosY < -1310720 || hitPosY <= 14876672 && hitPosY > 1310720) {
            traceX = hitPosX;
            traceY = hitPosY;
            railTimeX = t;
            hit = true;
         }
      }
      if (traceY > 15466496) {
         int num = 13824 * (y - 15104) - 0 * (x - -6912);
         int den;
         if ((den = 0 * (tx - x) - 13824 * (ty - y)) >> 16 != 0) {
            t = num / (den >> 16);
         }
         hitPosX = x + (t * (tx - x) >> 16) << 10;
         hitPosY = y + (t * (ty - y) >> 16) << 10;
         crossedRail = true;
         if (hitPosX < 6488064 && hitPosX > -6488064) {
            railTimeY = t;
            hit = true;
            traceX = hitPosX;
            traceY = hitPosY;
         }
      }
      // Knuckles are tested only when a line was crossed outside every cushion span, that is
      // through a pocket mouth.
      if (crossedRail && !hit && tryKicks) {
         for (int p = 0; p < kickPoints.length >> 1; p++) {
            if (hitsKnuckle(0, 26, angle, p) && traceDist < best) {
               best = traceDist;
               hitPosX = traceX;
               hitPosY = traceY;
               kickVelX = bounceX;
               kickVelY = bounceY;
               hit = true;
            }
         }
         if (best != Integer.MAX_VALUE) {
            traceX = hitPosX;
            traceY = hitPosY;
            bounceX = kickVelX;
            bounceY = kickVelY;
         }
      }
      return hit;
   }

   /**
    * Shows a message for a side; a non-zero text id is word-wrapped and shown
    * for 4 seconds.
    */
   public final void showMessage(int team, int textId) {
      // Each call credits framesWon for the given side. A textId of 0 skips the text, and an id
      // equal to lastTextKey keeps the lines already wrapped.
      messageActive = 1;
      frameWinner = team;
      messageTarget = -1;
      framesWon[team]++;
      if (textId != 0) {
         wrapLines(null, textId, 112);
         messageExpire = System.currentTimeMillis() + 4000L;
      }
   }

   // ── Player Marker ────────────────────────────────────────────────────────────

   /** Draws the marker of the ball group (or the 9-ball target) for a side. */
   static void drawAimMarker(Graphics g, int x, int y, int team) {
      // In mode 2, pickBall's badge is drawn in its team colour unless the view is locked, the
      // computer is playing, or a message is showing. Otherwise red shows badge 1 (balls 1-7) and
      // yellow badge 9; with teamMode 0 no badge is drawn.
      if (gameMode == 2) {
         if (viewLock > 0 || aiMode == 0 && turn == 1 || isTextActive() || messageActive > 0) {
            return;
         }
         drawBadge(g, pickBall, x, y, Constants.teamColors[pickBall * 3]);
      } else {
         int markColor;
         if (teamMode == 1) {
            if (team == 0) {
               markColor = 0xFF0000;
            } else {
               markColor = 0xFFFF00;
            }
         } else if (team == 0) {
            markColor = 0xFFFF00;
         } else {
            markColor = 0xFF0000;
         }
         if (teamMode > 0) {
            if (markColor == 0xFF0000) {
               drawBadge(g, 1, x, y, markColor);
            } else if (markColor == 0xFFFF00) {
               drawBadge(g, 9, x, y, markColor);
            } else {
               drawBadge(g, 0, x, y, markColor);
            }
         }
      }
      g.setClip(0, 0, 128, 128);
   }

   // ── Message Text ─────────────────────────────────────────────────────────────

   /** Builds a message from up to four string ids and shows it for 3 seconds. */
   public final void showScoreMessage(int id1, int id2, int id3, int id4, int x, int y) {
      // Joins the non-zero ids in order; mode 1 adds string 44 on a new line.
      String text = "";
      if (id1 > 0) {
         text = text + getString(id1);
      }
      if (id2 > 0) {
         text = text + getString(id2);
      }
      if (id3 > 0) {
         text = text + getString(id3);
      }
      if (id4 > 0) {
         text = text + getString(id4);
      }
      if (gameMode == 1) {
         text = text + "\n" + getString(44);
      }
      // Wrapping literal text sets lastTextKey to -1, so the next id-based wrap is not skipped.
      wrapLines(text, 0, 112);
      textExpire[0] = System.currentTimeMillis() + 3000L;
      textX[0] = x;
      textY[0] = y;
      textActive[0] = 1;
   }

   /** Draws the current message lines until they expire. */
   public static void drawMessages(Graphics g) {
      // Nothing is drawn while a showMessage message is active. Once textExpire[0] has passed,
      // slot 0 is marked inactive so isTextActive can turn false.
      int step = lineHeight;
      if (messageActive > 0) {
         return;
      }
      if (textExpire[0] > System.currentTimeMillis()) {
         for (int i = 0; i < wrappedLines.size(); i++) {
            currentLine = (String) wrappedLines.elementAt(i);
            drawCenteredText(g, currentLine, textY[0] + step * i, 0, 128);
         }
      } else {
         textActive[0] = 0;
      }
   }

   /** Returns true if any message is currently shown. */
   static boolean isTextActive() {
      for (int i = 0; i < 4; i++) {
         if (textActive[i] > 0) {
            return true;
         }
      }
      return false;
   }

   // ── Trig Helpers ─────────────────────────────────────────────────────────────

   /** Sine-table value for an angle in tenths of a degree (0-3599). */
   public final int sinOf(int angle) {
      // An angle in tenths (0-3599) is folded into sineQuarter indices 0-900. 0-899 read directly,
      // 900-1799 are mirrored and negated (1000 reads -sineQuarter[800]), 1800-2699 are negated,
      // and 2700-3599 are mirrored. Callers wrap angles into 0-3599 first.
      if (angle < 900) {
         return sineQuarter[angle];
      }
      if (angle < 1800) {
         return -sineQuarter[900 - (angle - 900)];
      }
      if (angle < 2700) {
         return -sineQuarter[angle - 1800];
      }
      return sineQuarter[900 - (angle - 2700)];
   }

   /** Cosine-table value for an angle in tenths of a degree (0-3599). */
   public final int cosOf(int angle) {
      // Same folding as sinOf, shifted a quarter turn: 1000 reads sineQuarter[100], and 0 reads
      // sineQuarter[900].
      if (angle < 900) {
         return sineQuarter[900 - angle];
      }
      if (angle < 1800) {
         return sineQuarter[angle - 900];
      }
      if (angle < 2700) {
         return -sineQuarter[900 - (angle - 1800)];
      }
      return -sineQuarter[angle - 2700];
   }

   /** Direction from (x1, y1) to (x2, y2) in whole degrees (0-359). */
   public final int angleTo(int x1, int y1, int x2, int y2) {
      // Same computation as angleTenths, with the result divided by 10, so 2705 tenths returns
      // 270.
      int slope = 0;
      int dx = x1 - x2;
      int dyScaled;
      if ((dyScaled = (y1 - y2) / 1000) != 0) {
         slope = dx / dyScaled;
      }
      int absSlope;
      int angle;
      if ((absSlope = Math.abs(slope)) > 1000) {
         int dxScaled = (x1 - x2) / 1000;
         int dy = y1 - y2;
         int inverse = 0;
         if (dxScaled != 0) {
            inverse = dy / dxScaled;
         }
         int absInverse;
         if ((absInverse = Math.abs(inverse)) > 1000) {
            absInverse = 1000;
         }
         angle = 900 - angleLookup[absInverse];
      } else {
         angle = angleLookup[absSlope];
      }
      int ddx = x1 - x2;
      int ddy = y1 - y2;
      if (ddx < 0 && ddy == 0) {
         angle = 900;
      } else if (ddx == 0 && ddy < 0) {
         angle = 1800;
      } else if (ddx == 0 && ddy > 0) {
         angle = 0;
      } else if (ddy == 0 && ddx > 0) {
         angle = 2700;
      } else if (ddx <= 0) {
         if (ddx < 0 && ddy <= 0) {
            angle = 900 - angle + 900;
         }
      } else if (ddy >= 0) {
         angle = 900 - angle;
         angle += 2700;
      } else {
         angle += 1800;
      }
      return angle / 10;
   }

   /** Direction from (x1, y1) to (x2, y2) in tenths of a degree (0-3599). */
   public final int angleTenths(int x1, int y1, int x2, int y2) {
      // slope is roughly 1000 × dx / dy, because dy is divided by 1000 first. A |slope| up to 1000
      // indexes angleLookup directly; steeper lines use 900 minus the lookup of the inverse ratio,
      // capped at 1000. When |dy| is under 1000, the slope stays 0.
      int slope = 0;
      int dx = x1 - x2;
      int dyScaled;
      if ((dyScaled = (y1 - y2) / 1000) != 0) {
         slope = dx / dyScaled;
      }
      int absSlope;
      int angle;
      if ((absSlope = Math.abs(slope)) > 1000) {
         int dxScaled = (x1 - x2) / 1000;
         int dy = y1 - y2;
         int inverse = 0;
         if (dxScaled != 0) {
            inverse = dy / dxScaled;
         }
         int absInverse;
         if ((absInverse = Math.abs(inverse)) > 1000) {
            absInverse = 1000;
         }
         angle = 900 - angleLookup[absInverse];
      } else {
         angle = angleLookup[absSlope];
      }
      int ddx = x1 - x2;
      int ddy = y1 - y2;
      // Exact axis directions are fixed first: a target to the right (ddx < 0, ddy 0) gives 900,
      // one at larger y gives 1800, one at smaller y gives 0, and one to the left gives 2700. The
      // other cases map the first-quadrant angle into the right quadrant.
      if (ddx < 0 && ddy == 0) {
         angle = 900;
      } else if (ddx == 0 && ddy < 0) {
         angle = 1800;
      } else if (ddx == 0 && ddy > 0) {
         angle = 0;
      } else if (ddy == 0 && ddx > 0) {
         angle = 2700;
      } else if (ddx <= 0) {
         if (ddx < 0 && ddy <= 0) {
            angle = 900 - angle + 900;
         }
      } else if (ddy >= 0) {
         angle = 900 - angle;
         angle += 2700;
      } else {
         angle += 1800;
      }
      return angle;
   }

   /** Signed difference b - a, wrapped into (-1800, 1800). */
   private static int angleDiff(int a, int b) {
      // a = 100, b = 3500 gives d = -3400, so the result is -3600 + 3400 = -200. a = 3500, b = 100
      // gives 3600 - 3400 = 200.
      int d;
      int result;
      if ((d = a - b) <= -1800) {
         result = -3600 - d;
      } else if (d >= 1800) {
         result = 3600 - d;
      } else {
         result = -d;
      }
      return result;
   }

   /** Advances opponentCharacter, wrapping at 6. */
   public static void nextOpponent(boolean step) {
      // Without step, this only clamps an out-of-range value back to 0.
      if (step) {
         opponentCharacter++;
      }
      if (opponentCharacter >= 6) {
         opponentCharacter = 0;
      }
   }

   /**
    * Runs the AI work spread over several frames: cue ball placement or the
    * shot scan steps.
    */
   public final void updateTurnState() {
      // The strike check runs before the pause and message tests, so the computer can start its
      // stroke while text is showing.
      if (pauseTicks > 0) {
         pauseTicks--;
      }
      // Strike once the computer has chosen its shot
      if (turn == 1 && aiMode == 0 && aimReady == 1 && viewLock == 0 && strokePhase == 0 && aiScanStep == 0
            && aiPlacementPending == 0) {
         ballHeading[0] = aiAngle;
         strokePhase = 1;
      }
      // The stages advance only while no message is shown and pauseTicks has run out. A pending
      // placement is handled first and uses up the whole call.
      if (!isTextActive() && pauseTicks <= 0) {
         if (aiPlacementPending > 0) {
            chooseCueBallSpot();
            aiPlacementPending = 0;
            return;
         }
         // The search is spread over frames: step 2 prepares, steps 3-12 wait, step 13 runs
         // scanPrep, step 14 runs scanShots, step 15 hands off to Pool.scanDone, and step 16 goes
         // back to idle.
         if (aiScanStep > 0) {
            aiScanStep++;
            if (aiScanStep == 2) {
               prepareShots();
               return;
            }
            if (aiScanStep == 13) {
               scanPrep();
               return;
            }
            if (aiScanStep == 14) {
               scanShots();
               return;
            }
            if (aiScanStep == 15) {
               Pool.scanDone(this);
               return;
            }
            if (aiScanStep == 16) {
               aiScanStep = 0;
            }
         }
      }
   }

   /** Loads the character image, dropping the title image. */
   public final void loadChrs() {
      // Only one of the two large images is kept at a time; a failed load leaves chrsImage null,
      // so the next call tries again.
      if (chrsImage == null) {
         titleImage = null;
         try {
            chrsImage = Image.createImage("/chrs.png");
            return;
         } catch (Exception e) {
            return;
         }
      }
   }

   /** Draws the title image centred horizontally at the given Y. */
   public final void drawTitle(Graphics g, int y) {
      // The title image is reloaded only on screen 1, which also drops the character image. A
      // 100-pixel-wide title is drawn at x = (128 - 100) >> 1 = 14.
      if (screenId == 1 && titleImage == null) {
         chrsImage = null;
         try {
            titleImage = Image.createImage("/title.png");
         } catch (Exception e) {
         }
      }
      if (titleImage != null) {
         g.drawImage(titleImage, 128 - titleImage.getWidth() >> 1, y, 0);
      }
   }

   // ── Draw Code ────────────────────────────────────────────────────────────────

   /**
    * Draws a framed panel; a zero x or y centres it on that axis.
    */
   static void drawPanel(Graphics g, int width, int height, int x, int y) {
      // Draws a grey 1-pixel border, a dark fill and an inner panel inset by 2. A width of 100
      // with x 0 gives ux = 14; height grows by 2 before use.
      height += 2;
      int ux;
      if (x != 0) {
         ux = x;
      } else {
         ux = 128 - width >> 1;
      }
      int uy;
      if (y != 0) {
         uy = y;
      } else {
         uy = 128 - height >> 1;
      }
      g.setColor(0x909090);
      g.fillRect(ux - 1, uy - 1, width + 2, height + 2);
      g.setColor(0x201841);
      g.fillRect(ux, uy, width, height);
      g.setColor(0x4A4280);
      g.fillRect(ux + 2, uy + 2, width - 4, height - 4);
   }

   /** Collects the balls of the current group in camera-angle order. */
   public final void computeVisibleBalls() {
      // Sweeps 360 one-degree bearings, starting at the camera direction (cameraAngle 1024 gives
      // 90). Each group ball whose bearing from the cue ball equals the current degree is appended
      // once, so the list is ordered by bearing from the camera. Ball 8 is excluded, and an offset
      // of 8 selects balls 9-15.
      int found = 0;
      int angle = cameraAngle * 360 / 4096;
      int offset = 0;
      int limit = 8;
      if (teamMode == 0) {
         limit = 16;
      }
      if (teamMode == 1 && turn == 1) {
         offset = 8;
      }
      if (teamMode == 2 && turn == 0) {
         offset = 8;
      }
      for (int i = 0; i < ballTotal; i++) {
         visibleBalls[i] = 0;
      }
      for (int step = 0; step < 360; step++) {
         for (int n = 1; n < limit; n++) {
            if (n != 8 && n + offset < numBalls && pocketState[n + offset] == 0
                  && angleTo(ballX[0], ballY[0], ballX[n + offset], ballY[n + offset]) == angle) {
               int listed = 0;
               for (int k = 0; k < found; k++) {
                  if (visibleBalls[k] == n + offset) {
                     listed = 1;
                  }
               }
               if (listed == 0) {
                  visibleBalls[found] = n + offset;
                  found++;
               }
            }
         }
         if (++angle >= 360) {
            angle -= 360;
         }
      }
      visibleCount = found;
      visibleIndex = 0;
   }

   public static void expirePending() {
      pendingTimer[0] = 100;
      pendingTimer[1] = 100;
   }

   /**
    * A zero timer restarts the slot's display; getString may store null if the id cannot be read.
    */
   public static void showPending(int textId, int slot) {
      pendingTextId[slot] = textId;
      pendingText[slot] = getString(textId);
      pendingTimer[slot] = 0;
   }

   /** Rotates the camera while left/right keys are held, accelerating up to 40. */
   public final void updateCamera() {
      // Left (LEFT or key 4, bits 0x10010) counts turnSpeed down and right (RIGHT or key 6,
      // 0x4040) counts it up, by one per frame up to ±40; left wins if both are held, and
      // releasing both stops at once. Holding right for three frames adds 1 + 2 + 3 = 6, and the
      // mask keeps the angle in 0-4095.
      if (guideMode) {
         return;
      }
      if ((setupPhase == 0 || phase == 1 && setupPhase == 1) && inputLocked == 0) {
         if ((keyState & 0x10010) == 0 && (keyState & 0x10) == 0) {
            if ((keyState & 0x4040) == 0 && (keyState & 0x40) == 0) {
               turnSpeed = 0;
            } else {
               turnSpeed++;
               if (turnSpeed > 40) {
                  turnSpeed = 40;
               }
            }
         } else {
            turnSpeed--;
            if (turnSpeed < -40) {
               turnSpeed = -40;
            }
         }
         cameraAngle += turnSpeed;
         cameraAngle &= 0xfff;
      }
   }

   /** Clears the computer's aim and the spin after a shot. */
   public final void resetCue() {
      aimReady = 0;
      spinSide = 0;
      spinPower = 0;
   }

   public final void startPraise() {
      praiseStage = 1;
      praiseY = 128;
      // The mask keeps the index in 0-3.
      praiseIndex = randomInt(4) & 3;
   }

   /** Strikes the cue ball along its heading with its current power and spin. */
   public final void shoot() {
      // The heading is shifted by -900 into the sin/cos convention, and the speed becomes the
      // table value times moveSpeed >> 4.
      cuePull = 0;
      shotTicks = 20;
      playSound(1);
      hitSoundPlayed = 0;
      eventBuffer[0] = ballX[0];
      eventBuffer[1] = ballY[0];
      if (cuePullTarget < -55) {
         shakeFrame = -1;
      }
      int heading = ballHeading[0];
      heading -= 900;
      if (heading < 0) {
         heading += 3600;
      }
      velX[0] = sinOf(heading) * moveSpeed[0] >> 4;
      velY[0] = cosOf(heading) * moveSpeed[0] >> 4;
      // Spin applies only when both spinPower and spinSide are non-zero. With moveSpeed 3000,
      // power is 20; spinSide 2 and spinPower 3 give a force of 2 × 3 × 20 = 120, negated because
      // the side is positive, and the velocity keeps 100 - 15 = 85%.
      if (spinPower != 0 && spinSide != 0) {
         int power = moveSpeed[0] / 150;
         spinForce = Math.abs(spinSide) * Math.abs(spinPower) * power;
         if (spinSide > 0) {
            spinForce = -spinForce;
         }
         velX[0] = velX[0] * (100 - spinPower * 5) / 100;
         velY[0] = velY[0] * (100 - spinPower * 5) / 100;
      }
   }

   /** Converts a table position to screen coordinates (traceX, traceScreenY). */
   private void setScreenPos(int x, int y) {
      // At the default zoom, x = 271183 × 10 maps to 10 + 64 = 74.
      traceX = x / zoomScale + centerX;
      traceScreenY = y / zoomScale + centerY;
   }

   /**
    * Draws the aim guide: a dotted line from the cue ball to its first contact
    * and the expected path of the struck ball (or the cue ball after a cushion).
    */
   public final void drawAimGuide(Graphics g, int x, int y, int mode, int ballNo) {
      // Drawn only when no spin is set, the table is not in placement, no message is active and
      // guide mode is off. The nearest ball along the camera's aim gives the contact point; with
      // none, the cushion or knuckle bounce is used, and noPath suppresses the second path.
      if (spinSide == 0 && spinPower == 0) {
         if (setupPhase <= 0 && messageActive <= 0 && !guideMode) {
            int hitPosX = 0;
            int hitPosY = 0;
            int stepX = 0;
            int stepY = 0;
            int colorIndex = 0;
            int target = 0;
            int targetDX = 0;
            int targetDY = 0;
            int noPath = 0;
            railTimeY = Integer.MAX_VALUE;
            railTimeX = Integer.MAX_VALUE;
            traceX = 0;
            traceY = 0;
            deflectX = 0;
            deflectY = 0;
            int best = Integer.MAX_VALUE;
            // Shot angle from the camera
            int angle = (cameraAngle & 0xfff) * 3600 / 4096;
            angle -= 900;
            if (angle < 0) {
               angle += 3600;
            }
            for (int ball = 1; ball < numBalls; ball++) {
               if (pocketState[ball] == 0 && canShoot(0, ball, 26, angle) && traceDist < best) {
                  best = traceDist;
                  hitPosX = traceX;
                  hitPosY = traceY;
                  target = ball;
                  targetDX = deflectX;
                  targetDY = deflectY;
               }
            }
            if (best == Integer.MAX_VALUE) {
               crossedRail = false;
               kickFound = false;
               if (!clipToCushions(angle, true)) {
                  noPath = 1;
               } else if (!kickFound) {
                  if (railTimeY < railTimeX) {
                     bounceY = -bounceY;
                  } else {
                     bounceX = -bounceX;
                  }
               }
            } else {
               traceX = hitPosX;
               traceY = hitPosY;
            }
            // Line from the cue ball to the contact point
            int endX = traceX;
            int endY = traceY;
            setScreenPos(ballX[0], ballY[0]);
            int startScreenX = traceX;
            int startScreenY = traceScreenY;
            setScreenPos(endX, endY);
            g.setColor(0xF0F0F0);
            g.drawLine(startScreenX, startScreenY, traceX, traceScreenY);
            g.fillArc(traceX - (dotSize >> 1), traceScreenY - (dotSize >> 1), dotSize, dotSize, 0, 360);
            traceX = endX;
            traceY = endY;
            // Moving dot along that line
            int fromX = ballX[0];
            int fromY = ballY[0];
            int toX = traceX;
            int toY = traceY;
            int steps;
            // One dot position per ball diameter (14 units) along the first line; the dot shown is
            // the one whose index equals dotFrame.
            if ((steps = distance(fromX, fromY, toX, toY) / 917504) > 0) {
               stepX = (toX - fromX) / steps;
               stepY = (toY - fromY) / steps;
            }
            for (int i = 1; i < steps + 1; i++) {
               int px = fromX + i * stepX;
               int py = fromY + i * stepY;
               if (dotFrame == i) {
                  fromX = traceX;
                  fromY = traceY;
                  setScreenPos(px, py);
                  g.setColor(0xF0F0F0);
                  g.fillArc(traceX - (dotSize >> 1), traceScreenY - (dotSize >> 1), dotSize, dotSize, 0, 360);
                  traceX = fromX;
                  traceY = fromY;
               }
            }
            // Path after the contact
            int dirX;
            int dirY;
            // After a ball contact the second path starts at that ball and follows its deflection;
            // after a cushion it continues from the bounce point along the rebound.
            if (target > 0) {
               dirX = targetDX;
               dirY = targetDY;
               traceX = ballX[target];
               traceY = ballY[target];
            } else {
               dirX = bounceX;
               dirY = bounceY;
            }
            int scale;
            // The direction is rescaled so that each step covers about one ball diameter: scale is
            // the 80-step length in diameters, and dividing 80 × dir by it gives one diameter per
            // step.
            if ((scale = distance(traceX, traceY, traceX + 80 * dirX, traceY + 80 * dirY) / 917504) > 0) {
               dirX = 80 * dirX / scale;
               dirY = 80 * dirY / scale;
            }
            if (noPath == 0) {
               for (int i = 0; i < Constants.ballCounts[ballKind]; i++) {
                  int px = traceX + i * dirX;
                  int py = traceY + i * dirY;
                  int[] palette = Constants.colorCue;
                  if (gameMode != 2 && gameMode != 3) {
                     if (target != 0) {
                        if (target < 8) {
                           palette = Constants.colorRed;
                        } else if (target == 8) {
                           palette = Constants.colorBlack;
                        } else {
                           palette = Constants.colorYellow;
                        }
                     }
                  } else {
                     palette = Constants.teamColors;
                     colorIndex = target * 3;
                  }
                  g.setColor(palette[colorIndex]);
                  // At step 7 a line is drawn from the path start to that point; the dot indices
                  // then continue from where the first line left off (i + steps).
                  if (i == 7) {
                     setScreenPos(traceX, traceY);
                     int lineX = traceX;
                     int lineY = traceScreenY;
                     setScreenPos(px, py);
                     g.drawLine(traceX, traceScreenY, lineX, lineY);
                  }
                  if (dotFrame == i + steps) {
                     int savedX = traceX;
                     int savedY = traceY;
                     setScreenPos(px, py);
                     g.fillArc(traceX - (dotSize >> 1), traceScreenY - (dotSize >> 1), dotSize, dotSize, 0, 360);
                     traceX = savedX;
                     traceY = savedY;
                  }
               }
            }
            dotFrame++;
            if (dotFrame > steps + 8) {
               dotFrame = 0;
            }
         }
      }
   }

   /** Draws the balls (shadows first) on the table. */
   public final void drawBalls(Graphics g) {
      // A pocketed ball is drawn for one frame more. Its pocketState rises from 1 to 2 in the
      // shadow pass and from 2 to 3 in the ball pass, and values at or beyond those bounds are
      // skipped. With flashCount > 0 the flashing ball is hidden on even counts, and during
      // placement the cue ball blinks.
      int shake = 0;
      if (shakeFrame >= 0) {
         shake = -Constants.ballShakeOffsets[shakeFrame];
      }
      int size;
      // At the default zoom, 950000 / 271183 gives the minimum size of 3, so half is 1 and the
      // shadow offset becomes 1.
      if ((size = 950000 / zoomScale) < 3) {
         size = 3;
      }
      int half = size >> 1;
      int shadowOffset;
      if ((shadowOffset = size / 4) == 0) {
         shadowOffset = 1;
      }
      dotSize = size;
      // Shadows
      for (int k = 0; k < numBalls; k++) {
         if (pocketState[k] > 0) {
            if (pocketState[k] >= 2) {
               continue;
            }
            pocketState[k]++;
         }
         if ((flashCount <= 0 || flashBall != k || (flashCount & 1) != 0) && (k != 0 || setupPhase <= 0 || (animTick & 3) >= 2)) {
            int bx = ballX[k] / zoomScale + shake;
            int by = ballY[k] / zoomScale;
            int sx = bx - half + centerX + shadowOffset;
            int sy = by - half + centerY + shadowOffset;
            g.setColor(0x2000);
            g.fillArc(sx, sy, size, size, 0, 360);
         }
      }
      // Balls
      for (int k = 0; k < numBalls; k++) {
         if (pocketState[k] > 0) {
            if (pocketState[k] >= 3) {
               continue;
            }
            pocketState[k]++;
         }
         if ((flashCount <= 0 || flashBall != k || (flashCount & 1) != 0) && (k != 0 || setupPhase <= 0 || (frameTick & 1) != 0)) {
            int bx = ballX[k] / zoomScale + shake;
            int by = ballY[k] / zoomScale;
            if (k == 0 && viewLock == 0) {
               cueScreenX = bx;
               cueScreenY = by;
            }
            int index = 0;
            int[] color;
            if (gameMode != 2 && gameMode != 3) {
               if (k == 0) {
                  color = Constants.colorCue;
               } else if (k < 8) {
                  color = Constants.colorRed;
               } else if (k == 8) {
                  color = Constants.colorBlack;
               } else {
                  color = Constants.colorYellow;
               }
            } else {
               color = Constants.teamColors;
               index = k * 3;
            }
            g.setColor(color[index]);
            if (size < 3) {
               g.fillRect(bx - half + centerX, by - half + centerY, 2, 2);
            } else {
               g.fillArc(bx - half + centerX, by - half + centerY, size, size, 0, 360);
               g.setColor(0xF0F0F0);
               int shine;
               if ((shine = size >> 2) != 0) {
                  g.fillRect(bx - half + shine + centerX, by - half + shine + centerY, shine + 1, shine + 1);
               }
            }
            // Ball numbers while key 1 is held in 9-ball
            if ((keyState & 2) != 0 && gameMode == 2 && viewLock == 0 && k != 0) {
               drawTextRegion(g, "" + k, bx - half + centerX, by - half + centerY, 0, 128);
            }
         }
      }
      g.setClip(0, 0, 128, 128);
      if (flashCount > 0) {
         flashCount--;
      }
   }

   /**
    * Draws the cue stick behind the cue ball; its distance from the ball follows
    * the shot power.
    */
   public final void drawCueStick(Graphics g) {
      // The stick is drawn only when the view is free and the table is not in placement. In the
      // computer's turn it is aimed from aiAngle plus 900, wrapped. Before the aim is ready the
      // stick waits at 250 units.
      if (viewLock <= 0 && setupPhase <= 0) {
         if (turn == 1 && aiMode == 0) {
            cueAngle = aiAngle + 900;
            if (cueAngle >= 3600) {
               cueAngle -= 3600;
            }
            if (cueAngle < 0) {
               cueAngle += 3600;
            }
         }
         int d = -(cuePull * 20) + 50;
         if (aimReady == 0 && !guideMode) {
            d = 250;
         }
         int x0 = cueScreenX + sinOf(cueAngle) * d / zoomScale + centerX;
         int y0 = cueScreenY + cosOf(cueAngle) * d / zoomScale + centerY;
         int x1 = cueScreenX + sinOf(cueAngle) * (d + 50) / zoomScale + centerX;
         int y1 = cueScreenY + cosOf(cueAngle) * (d + 50) / zoomScale + centerY;
         int x2 = cueScreenX + sinOf(cueAngle) * (d + 150) / zoomScale + centerX;
         int y2 = cueScreenY + cosOf(cueAngle) * (d + 150) / zoomScale + centerY;
         int x3 = cueScreenX + sinOf(cueAngle) * (d + 3150) / zoomScale + centerX;
         int y3 = cueScreenY + cosOf(cueAngle) * (d + 3150) / zoomScale + centerY;
         int x4 = cueScreenX + sinOf(cueAngle) * (d + 4150) / zoomScale + centerX;
         int y4 = cueScreenY + cosOf(cueAngle) * (d + 4150) / zoomScale + centerY;
         // Offset for the extra lines that make the stick thicker
         int w = 0;
         // The extra lines that thicken the stick are offset vertically for angles near 0 or 180
         // degrees and horizontally otherwise; at high zoom (zoomScale under 80000) a third line
         // is added.
         int h = 0;
         if (cueAngle < 450) {
            h = 1;
         } else if (cueAngle < 1350) {
            w = 1;
         } else if (cueAngle < 2250) {
            h = 1;
         } else if (cueAngle < 3150) {
            w = 1;
         } else if (cueAngle < 3600) {
            h = 1;
         }
         int thick = 0;
         if (zoomScale < 80000) {
            thick = 1;
         }
         // The white segment runs from d to d + 150, and the blue tip is drawn over its first 50.
         // The brown shaft runs from d + 150 to d + 4150, and orange overdraws it up to d + 3150,
         // leaving the last 1000 units brown.
         g.setColor(0xF0F0F0);
         g.drawLine(x0, y0, x2, y2);
         g.drawLine(x0 + w, y0 + h, x2 + w, y2 + h);
         if (thick == 1) {
            g.drawLine(x0 + w * 2, y0 + h * 2, x2 + w * 2, y2 + h * 2);
         }
         g.setColor(0x80FF);
         g.drawLine(x0, y0, x1, y1);
         g.drawLine(x0 + w, y0 + h, x1 + w, y1 + h);
         if (thick == 1) {
            g.drawLine(x0 + w * 2, y0 + h * 2, x1 + w * 2, y1 + h * 2);
         }
         g.setColor(0xA06000);
         g.drawLine(x2, y2, x4, y4);
         g.drawLine(x2 + w, y2 + h, x4 + w, y4 + h);
         g.drawLine(x2 + w, y2 + h, x4 + w * 2, y4 + h * 2);
         if (thick == 1) {
            g.drawLine(x2 + w * 2, y2 + h * 2, x4 + w * 3, y4 + h * 3);
         }
         g.setColor(0xFFA000);
         g.drawLine(x2, y2, x3, y3);
         g.drawLine(x2 + w, y2 + h, x3 + w, y3 + h);
         g.drawLine(x2 + w, y2 + h, x3 + w * 2, y3 + h * 2);
         if (thick == 1) {
            g.drawLine(x2 + w * 2, y2 + h * 2, x3 + w * 3, y3 + h * 3);
         }
      }
   }

   /** Draws up/down arrows at the horizontal screen centre. */
   public static void drawUpDownArrows(Graphics g, int topY, int bottomY, int showUp, int showDown) {
      // Nothing is drawn while screenShift is non-zero. Each arrow is a five-row triangle centred
      // on x = 64, pointing up at topY and down at bottomY + 4.
      if (screenShift != 0) {
         return;
      }
      g.setColor(0xFFFFF0);
      if (showUp == 1) {
         for (int i = 0; i < 5; i++) {
            g.drawLine(64 + i, topY + i, 64 - i, topY + i);
         }
      }
      if (showDown == 1) {
         for (int i = 0; i < 5; i++) {
            g.drawLine(64 + i, bottomY + 4 - i, 64 - i, bottomY + 4 - i);
         }
      }
   }

   /** Draws left/right arrows beside a line at the given Y. */
   public static void drawLeftRightArrows(Graphics g, int leftX, int rightX, int cy, int showLeft, int showRight) {
      // Five-row triangles with their tips 6 pixels outside leftX and rightX, centred vertically
      // on cy.
      g.setColor(0xFFFFF0);
      if (showLeft == 1) {
         for (int i = 0; i < 5; i++) {
            g.drawLine(leftX + i - 6, cy - i, leftX + i - 6, cy + i);
         }
      }
      if (showRight == 1) {
         for (int i = 0; i < 5; i++) {
            g.drawLine(rightX - i + 6, cy - i, rightX - i + 6, cy + i);
         }
      }
   }

   // ── Spinner Animation ─────────────────────────────────────────────────────────

   /** Draws the red ball icon, shaking it along an offset table while animating. */
   public static void drawSpinner(Graphics g, int x, int y) {
      // An index of 0 draws the icon at rest. Any positive index is advanced on every draw until
      // it reaches the shake table's length and returns to 0, so setting spinnerIndex to 1 starts
      // one pass.
      int spSize = Constants.spinnerSize;
      int ox = 0;
      int oy = 0;
      int[] shakeX;
      int[] shakeY;
      if (spinnerSet == 0) {
         shakeX = Constants.spinnerShakeX;
         shakeY = Constants.spinnerShakeY;
      } else {
         shakeX = Constants.spinnerShakeXAlt;
         shakeY = Constants.spinnerShakeYAlt;
      }
      if (spinnerIndex > 0) {
         ox = shakeX[spinnerIndex];
         oy = shakeY[spinnerIndex];
      }
      g.setColor(0x000000);
      g.fillArc(x + spSize + ox, y + oy, Constants.ballSizes[2], Constants.ballSizes[3], 0, 360);
      g.setColor(0xFF0000);
      g.fillArc(x + spSize + ox + 1, y + oy + 1, Constants.ballSizes[2] - 2, Constants.ballSizes[3] - 2, 0, 360);
      g.setColor(0xFF8080);
      g.fillArc(x + spSize + ox + (Constants.ballSizes[2] >> 2), y + oy + (Constants.ballSizes[3] >> 2),
            Constants.ballSizes[2] >> 1, Constants.ballSizes[3] >> 1, 0, 360);
      if (spinnerIndex > 0) {
         spinnerIndex++;
      }
      if (spinnerIndex >= shakeX.length) {
         spinnerIndex = 0;
      }
   }

   /** Draws a centred rounded bar in one of three colour styles. */
   public final void drawIconBar(Graphics g, int y, int style) {
      // MENU_SIZES holds four values per style, with the width at offset 2 and the height at
      // offset 3; the bar is centred and moved by screenShift.
      int idx = style << 2;
      g.setColor(iconBorder[style]);
      g.fillRoundRect((128 - Constants.MENU_SIZES[idx + 2] >> 1) + screenShift,
            y, Constants.MENU_SIZES[idx + 2], Constants.MENU_SIZES[idx + 3], 6, 6);
      g.setColor(iconFill[style]);
      g.fillRoundRect((128 - Constants.MENU_SIZES[idx + 2] >> 1) + screenShift + 1,
            y + 1, Constants.MENU_SIZES[idx + 2] - 2, Constants.MENU_SIZES[idx + 3] - 2, 4, 4);
   }

   /** Starts a transition to another screen. */
   public final void navigate(int screen, int transition) {
      // Transition 0 sets direction 1 and transition 1 sets direction 3, both with screenTimer
      // 3082 and the target kept in pendingScreen. Any other value applies only the
      // screen-specific resets above it. Screen 1 restarts the game but keeps the camera angle.
      if (screen == 30) {
         coinLiftStep = -12;
         tossStage = 0;
         // Starts the coin at one of four quarter turns (0, 1024, 2048 or 3072).
         coinSpin = (animTick & 3) * 1024;
         coinLift = 0;
      }
      listOffset = 0;
      if (screen == 33) {
         subState = 0;
      }
      if (screen == 17 && hasName) {
         scores.syncName(this, 0);
      }
      if (screen == 1) {
         startGame(false);
      }
      if (transition == 0) {
         transitionDir = 1;
         screenTimer = 3082;
         pendingScreen = screen;
         return;
      }
      if (transition == 1) {
         screenTimer = 3082;
         transitionDir = 3;
         pendingScreen = screen;
      }
   }

   // ── Background ───────────────────────────────────────────────────────────────

   /** Draws the screen background (scrolling image or gradient) and the status labels. */
   public final void drawBackground(Graphics g, int leftId, int rightId) {
      // Without a background image the screen is filled with a flat colour; with one, bars above
      // and below it take the colours of painter.loadedBar. On the game screen the image is raised
      // and its scroll offset follows animTicks.
      int y = 0;
      int bandY = 64;
      if (backgroundImage == null) {
         g.setColor(5855610);
      } else {
         g.setColor(0);
      }
      g.fillRect(0, 0, 128, 128);
      if (backgroundImage != null) {
         int[] topColors = {9194588, 5690, 13119511};
         int[] bottomColors = {4992000, 2090, 6821901};
         y = 128 - backgroundImage.getHeight() >> 1;
         g.setColor(topColors[painter.loadedBar]);
         g.fillRect(0, 0, 128, y);
         g.setColor(bottomColors[painter.loadedBar]);
         g.fillRect(0, y + backgroundImage.getHeight(), 128, 128 - (y + backgroundImage.getHeight()));
         if (screenId == 2) {
            if (backgroundImage.getHeight() >= 128) {
               y = 0 - (backgroundImage.getHeight() >> 1);
            } else {
               y = 0 - (backgroundImage.getHeight() >> 2);
            }
            bgOffset = -(animTicks / 10) * 2;
         }
      }
      if (screenId == 30) {
         if (backgroundImage != null) {
            g.drawImage(backgroundImage, 0, 0, 0);
         }
         // Band heights above 1 are scaled to the 128-pixel screen: 200 becomes 85, 30 becomes 12
         // and 8 becomes 3, while height 1 stays 1.
         for (int i = 0; i < gradientBands.length; i += 2) {
            int height;
            if ((height = gradientBands[i + 1]) > 1) {
               height = height * 128 / 300;
            }
            g.setColor(gradientBands[i]);
            g.fillRect(0, bandY, 128, height);
            bandY += height;
         }
      } else if (backgroundImage != null) {
         g.drawImage(backgroundImage, bgOffset, y, 0);
         g.drawImage(backgroundImage, bgOffset + backgroundImage.getWidth(), y, 0);
         // Two copies side by side scroll one pixel per frame and wrap after a full image width,
         // which keeps the strip seamless.
         bgOffset--;
         if (bgOffset < -backgroundImage.getWidth()) {
            bgOffset += backgroundImage.getWidth();
         }
      }
      drawSoftKeys(g, leftId, rightId);
   }

   /** Draws the left and right soft-key labels, caching their strings. */
   public final void drawSoftKeys(Graphics g, int leftId, int rightId) {
      // Strings are looked up only when an id changes; id 0 caches an empty label and draws
      // nothing.
      if (leftId != lastLeft) {
         lastLeft = leftId;
         if (leftId == 0) {
            leftText = "";
         } else {
            leftText = getString(leftId);
         }
      }
      if (rightId != lastRight) {
         lastRight = rightId;
         if (rightId == 0) {
            rightText = "";
         } else {
            rightText = getString(rightId);
         }
      }
      if (leftId > 0) {
         drawTextRegion(g, leftText, softKeyX(leftText, 0), 128 - lineHeight, 0, 128);
      }
      if (rightId > 0) {
         drawTextRegion(g, rightText, softKeyX(rightText, 1), 128 - lineHeight, 0, 128);
      }
   }

   /** X position of a soft-key label (0 = left, otherwise right), including the slide offset. */
   private int softKeyX(String text, int side) {
      // The left label sits at x = 2 and the right one 2 pixels from the right edge, each moved by
      // slideOffset in opposite directions; transitionDir 3 or more reverses both. With
      // slideOffset -128 the left label starts at -126, off screen.
      int tw = font.textWidth(text);
      int shift = slideOffset;
      if (transitionDir >= 3) {
         shift = -shift;
      }
      int x;
      if (side == 0) {
         x = 2;
      } else {
         shift = -shift;
         x = 128 - tw - 2;
      }
      return x + shift;
   }

   /** Plays a sound effect unless sound is muted. */
   public final void playSound(int soundId) {
      if (soundMuted == 0) {
         sound.play(soundId);
      }
   }

   /** Switches to a screen; entering the game screen queues its hint texts. */
   public final void setScreen(int screen) {
      listOffset = 0;
      // Entering the game screen queues hint 180 in guide mode, or 31 when not zoomed, unless the
      // table is in placement, and hint 4 in the second slot.
      if (screen == 2) {
         if (setupPhase <= 0) {
            if (guideMode) {
               showPending(180, 0);
            } else if (zoomMode == 0) {
               showPending(31, 0);
            }
         }
         showPending(4, 1);
      }
      screenId = screen;
      screenTicks = 0;
      menuItem = 0;
      menuTicks = 0;
      screenShift = 0;
   }

   /** Draws a small ball badge; in 9-ball mode with its number. */
   static void drawBadge(Graphics g, int num, int x, int y, int color) {
      // A 13-pixel black ring, an 11-pixel coloured disc and a 4-pixel highlight; the number
      // appears only in mode 2.
      g.setColor(0x000000);
      g.fillArc(x - 1, y - 1, 13, 13, 0, 360);
      g.setColor(color);
      g.fillArc(x, y, 11, 11, 0, 360);
      g.setColor(0xFFFFF0);
      g.fillArc(x + 1, y + 1, 4, 4, 0, 360);
      if (num > 0 && gameMode == 2) {
         drawTextRegion(g, "" + num, x + 2, y, 0, 128);
      }
   }

   // ── Vector Math ──────────────────────────────────────────────────────────────

   /**
    * Integer square root using a lookup table and Newton iterations.
    */
   private static int isqrt(int n) {
      // The range of n selects a table index and shift so the first guess comes from the table's
      // top bits. Large inputs get one or two Newton steps (g + n / g) / 2, and a final check
      // lowers the root by one if its square exceeds n. For n = 200000 the guess is sqrtTable[195]
      // << 1 followed by one Newton step. Negative input returns 0.
      if (n >= 65536) {
         if (n >= 16777216) {
            int g;
            if (n >= 268435456) {
               if (n >= 1073741824) {
                  g = Constants.sqrtTable[n >> 24] << 8;
               } else {
                  g = Constants.sqrtTable[n >> 22] << 7;
               }
            } else if (n >= 67108864) {
               g = Constants.sqrtTable[n >> 20] << 6;
            } else {
               g = Constants.sqrtTable[n >> 18] << 5;
            }
            int first = g + 1 + n / g >> 1;
            int root;
            if ((root = first + 1 + n / first >> 1) * root > n) {
               root--;
               return root;
            }
            return root;
         }
         int g;
         if (n >= 1048576) {
            if (n >= 4194304) {
               g = Constants.sqrtTable[n >> 16] << 4;
            } else {
               g = Constants.sqrtTable[n >> 14] << 3;
            }
         } else if (n >= 262144) {
            g = Constants.sqrtTable[n >> 12] << 2;
         } else {
            g = Constants.sqrtTable[n >> 10] << 1;
         }
         int root;
         if ((root = g + 1 + n / g >> 1) * root > n) {
            root--;
            return root;
         }
         return root;
      }
      if (n >= 256) {
         int g;
         if (n >= 4096) {
            if (n >= 16384) {
               g = Constants.sqrtTable[n >> 8] + 1;
            } else {
               g = (Constants.sqrtTable[n >> 6] >> 1) + 1;
            }
         } else if (n >= 1024) {
            g = (Constants.sqrtTable[n >> 4] >> 2) + 1;
         } else {
            g = (Constants.sqrtTable[n >> 2] >> 3) + 1;
         }
         if (g * g > n) {
            g--;
            return g;
         }
         return g;
      }
      if (n >= 0) {
         return Constants.sqrtTable[n] >> 4;
      }
      return 0;
   }

   /**
    * Distance between two 16.16 fixed-point positions.
    */
   public static int distance(int x1, int y1, int x2, int y2) {
      // Coordinates drop to whole units before squaring, which keeps the products within int
      // range; for example (3, 4) against the origin squares to 25 before isqrt and the shift back
      // up.
      int ax = x1 >> 16;
      int ay = y1 >> 16;
      int bx = x2 >> 16;
      int by = y2 >> 16;
      return isqrt((ay - by) * (ay - by) + (ax - bx) * (ax - bx)) << 16;
   }

   /** Random int in [0, bound). Returns 0 on exception. */
   public final int randomInt(int bound) {
      int n;
      try {
         // The magnitude of a remainder is below bound, so a bound of 16 gives 0-15; a bound of 0
         // throws ArithmeticException and yields 0.
         n = Math.abs(rng.nextInt() % bound);
      } catch (Exception e) {
         n = 0;
      }
      return n;
   }

   // ── Input ────────────────────────────────────────────────────────────────────

   /** Applies the key events collected since the last frame. */
   private void updateInput() {
      // Presses and releases collected since the last frame are applied in that order, so a key
      // pressed and released within one frame is not seen. Holding FIRE (0x1000) and pressing UP
      // (0x2000) gives keyState 0x3000 and pressedKeys 0x2000.
      prevKeys = keyState;
      keyState |= keyDown;
      keyState &= ~keyUp;
      pressedKeys = keyState & ~prevKeys;
      keyDown = 0;
      keyUp = 0;
   }

   /** Clears all input state. */
   final void clearInput() {
      keyUp = 0;
      keyDown = 0;
      prevKeys = 0;
      pressedKeys = 0;
      keyState = 0;
   }

   /**
    * Maps a key code to its key-state bit: digits, soft keys, '*', '#' and
    * the game actions.
    */
   private int keyMask(int k) {
      // Digits map to bits 0-9 ('5' gives 0x20). The soft keys -6 and -7 map to 0x20000 and
      // 0x40000, and the game actions UP, LEFT, RIGHT, DOWN and FIRE map to the bits
      // 0x2000-0x10000. A code with no game action is matched against those action numbers
      // directly.
      if (k >= 48 && k <= 57) {
         return 1 << k - 48;
      }
      switch (k) {
         case -7:
            return 0x40000;
         case -6:
            return 0x20000;
         case 35:  // '#'
            return 0x800;
         case 42:  // '*'
            return 0x400;
         default: {
            int mask = 0;
            int gc;
            if ((gc = getGameAction(k)) == 0) {
               gc = k;
            }
            switch (gc) {
               case 1:
                  mask = 0x2000;   // UP
                  break;
               case 2:
                  mask = 0x10000;  // LEFT
                  break;
               case 5:
                  mask = 0x4000;   // RIGHT
                  break;
               case 6:
                  mask = 0x8000;   // DOWN
                  break;
               case 8:
                  mask = 0x1000;   // FIRE
                  break;
               default:
                  break;
            }
            return mask;
         }
      }
   }

   protected final void keyPressed(int k) {
      keyDown |= keyMask(k);
   }

   protected final void keyReleased(int k) {
      keyUp |= keyMask(k);
   }

   // ── Text Rendering Helpers ──────────────────────────────────────────────────

   /**
    * Word-wraps a text (or the string with id {@code msgId} when text is null)
    * into wrappedLines, breaking at spaces and newlines.
    */
   public static void wrapLines(String text, int msgId, int maxWidth) {
      // Literal text resets the cache. An id equal to lastTextKey keeps the existing lines.
      // lineEnd runs just past each accepted space, so a line that overflows ends at lineEnd - 1,
      // dropping the trailing space.
      if (text == null) {
         if (msgId == lastTextKey) {
            return;
         }
         lastTextKey = msgId;
         wrappedLines = null;
         text = getString(msgId);
      } else {
         wrappedLines = null;
         lastTextKey = -1;
      }
      int len = text.length();
      wrappedLines = new Vector();
      int lineStart = 0;
      int lineEnd = 0;
      int nlPos = text.indexOf("\n", 0);
      try {
         while (lineStart < len) {
            if (lineEnd >= len) {
               wrappedLines.addElement(text.substring(lineStart, lineEnd));
               lineStart = len;
               continue;
            }
            int sp;
            if ((sp = text.indexOf(" ", lineEnd)) == -1) {
               sp = len - 1;
            }
            // A newline before the next space ends the line there; if the text up to the newline
            // is too wide, the words accepted so far go out as a line of their own first.
            if (nlPos != -1 && sp > nlPos) {
               if (font.textWidth(text.substring(lineStart, nlPos)) > maxWidth) {
                  wrappedLines.addElement(text.substring(lineStart, lineEnd - 1));
                  lineStart = lineEnd;
               }
               wrappedLines.addElement(text.substring(lineStart, nlPos));
               lineEnd = lineStart = nlPos + 1;
               nlPos = text.indexOf("\n", lineStart);
               continue;
            }
            if (font.textWidth(text.substring(lineStart, sp)) > maxWidth) {
               // A line with no space left at all is cut one character at a time until it fits.
               if (text.indexOf(" ", lineStart) == -1) {
                  // A single word that is too long is cut where it fits
                  for (; font.textWidth(text.substring(lineStart, sp)) > maxWidth; sp--) {
                  }
                  lineEnd = sp + 1;
                  wrappedLines.addElement(text.substring(lineStart, lineEnd));
                  lineStart = lineEnd;
                  continue;
               }
               wrappedLines.addElement(text.substring(lineStart, lineEnd - 1));
               lineStart = lineEnd;
               continue;
            }
            lineEnd = sp + 1;
         }
         return;
      } catch (Exception ex) {
         return;
      }
   }

   /** Draws text centred horizontally, clipped to the given band. */
   public static void drawCenteredText(Graphics g, String text, int y, int clipY, int clipHeight) {
      // The clip is set to a horizontal band and left in place for later drawing; the centre moves
      // with screenShift.
      g.setClip(0, clipY, 128, clipHeight);
      font.drawText(g, text, screenShift + 64, y, 1, useAltFont);
   }

   /** Draws left-aligned text at (x, y), clipped to the given band. */
   public static void drawTextRegion(Graphics g, String s, int x, int y, int clipY, int clipHeight) {
      g.setClip(0, clipY, 128, clipHeight);
      font.drawText(g, s, x, y, 0, useAltFont);
   }

   /** Draws text centred horizontally at the given Y. */
   public static void drawText(Graphics g, String text, int y) {
      // Unlike drawCenteredText, this ignores screenShift and leaves the clip as it is.
      font.drawText(g, text, 64, y, 1, useAltFont);
   }

   /** Draws left-aligned text at (x, y) over the full screen height. */
   public static void drawTextAt(Graphics g, String s, int x, int y) {
      drawTextRegion(g, s, x, y, 0, 128);
   }

   /** Loads a count-prefixed array of big-endian shorts from a resource. */
   public static void loadShorts(String path, short[] buf) {
      // The resource starts with a count short followed by that many big-endian shorts; buf must
      // hold count entries. A read error ends the load silently.
      DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(path));
      try {
         short len = stream.readShort();
         for (int i = 0; i < len; i++) {
            buf[i] = stream.readShort();
         }
         stream.close();
         return;
      } catch (Exception ex) {
         return;
      }
   }

   /** Loads the string table for the selected locale from a resource. */
   public final void loadStrings(String path, int locale) {
      // Only locale 0 exists in locales. A missing resource for en-GB retries with en-US (and the
      // reverse). The data is a 4-byte length followed by that many bytes, read in a loop because
      // a single read can return fewer bytes.
      InputStream in = null;
      try {
         localeIndex = (byte) (locale & 0x7fff);
         String name = locales[localeIndex];
         if (name.compareTo("fr-FR") == 0) {
            useAltFont = true;
         }
         if ((in = getClass().getResourceAsStream(path + "." + name)) == null) {
            if (name.compareTo("en-GB") == 0) {
               name = "en-US";
            } else if (name.compareTo("en-US") == 0) {
               name = "en-GB";
            }
            in = getClass().getResourceAsStream(path + "." + name);
         }
         DataInputStream header = new DataInputStream(in);
         int len = header.readInt();
         stringData = new byte[len];
         int read = 0;
         while ((read += header.read(stringData, read, len - read)) < len) {
         }
      } catch (Exception ex) {
      }
      try {
         in.close();
      } catch (Exception ex) {
      }
      stringStream = new DataInputStream(new ByteArrayInputStream(stringData));
   }

   /** Returns the string with the given id, or null if it cannot be read. */
   public static String getString(int wordId) {
      // Layout: a table of 4-byte offsets, one per id. The offset read at wordId × 4 is skipped
      // from the end of that slot, then 2 more bytes, before readUTF reads the entry. reset
      // returns to byte 0 because the stream wraps a ByteArrayInputStream.
      try {
         stringStream.reset();
         stringStream.skip(wordId << 2);
         stringStream.skip(stringStream.readInt());
         stringStream.skip(2L);
         return stringStream.readUTF();
      } catch (IOException ex) {
         System.out.println("Couldn't find word " + wordId + " " + ex);
         return null;
      }
   }

   /** Turns demo mode off when the HO-Demo property has the expected value. */
   static void checkDemoFlag() {
      // demoMode starts true and is cleared only when the trimmed HO-Demo application property has
      // the hash code tested on the next line; a missing property keeps demo mode on.
      demoMode = true;
      String prop;
      if ((prop = Pool.midlet.getAppProperty("HO-Demo")) != null && prop.trim().hashCode() == 1703977900) {
         demoMode = false;
      }
   }
}
