/*
 * Draws and runs the game's screens on a 128 by 128 canvas, one frame per call to render, by
 * switching on GameCanvas.screenId and reading the key masks held on the canvas. Each screen case
 * draws its background and content, mostly through drawMenu, then reacts to input, usually by
 * calling canvas.navigate. While canvas.transitionDir is non-zero, drawMenu steps
 * canvas.screenTimer each frame and, through finishTransition, sets screenId to
 * canvas.pendingScreen. Most state lives in static GameCanvas fields and on the canvas, so cases
 * pass data to later screens by writing those fields before navigating. drawMenu also caches the
 * title and row strings in this object and sets menuTop and itemSpacing, which cases read after
 * calling it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenPainter implements Constants {
   /**
    * Most rows drawMenu shows at once; a longer list scrolls, with scrollOffset as its first shown
    * row.
    */
   int visibleItems = 3;
   int scrollOffset = 0;
   /**
    * Exclusive end row of drawMenu's draw loop: itemCount for a short list, scrollOffset +
    * visibleItems for a scrolling one.
    */
   int itemEnd = 0;
   int itemCount = 0;
   boolean scrolling = false;
   /**
    * Scratch string drawMenu uses while filling itemTexts and while drawing each row.
    */
   String itemText = "";
   /**
    * Row string cache, one slot per row; drawMenu indexes it by row, so a row count above 8 from
    * GameCanvas.flags would throw ArrayIndexOutOfBoundsException.
    */
   String[] itemTexts = new String[]{"", "", "", "", "", "", "", ""};
   String titleText = "";
   /**
    * Ids of the last first-item and title drawn; when either differs, drawMenu refetches its
    * strings. The title's starting value -99 differs from the -1 that title-less screens pass, so
    * those also load on first use.
    */
   int lastItemsId = -1;
   int lastTitleId = -99;
   /**
    * Set by an id change or by finishTransition and cleared at the end of each drawMenu call, so
    * strings are fetched once per screen rather than every frame.
    */
   boolean reloadItems = true;
   /**
    * Y of the first menu row, written by drawMenu; cases read it after their drawMenu call to
    * place text under the title bar.
    */
   public int menuTop = 0;
   /**
    * Row pitch of the menu list (MENU_SIZES[7] + 2), also written by drawMenu.
    */
   public int itemSpacing = 0;
   /**
    * Values picked by frameTick & 3 when the loading screen calls loadBar, so only the first four
    * entries (1, 2, 0, 1) are ever read.
    */
   int[] barIndices = new int[]{1, 2, 0, 1, 2, 0, 1, 2, 0};
   /**
    * Value last recorded by loadBar; -1 means nothing has been loaded through it yet.
    */
   public int loadedBar = -1;

   /**
    * Runs one frame: an optional blocking prompt, then the current screen's draw-and-input step,
    * then per-frame counters and the demo time limit. Nothing is drawn until canvas.loaded is set.
    */
   public final void render(Graphics graphics, GameCanvas canvas) {
      if(!canvas.loaded) {
         return;
      }

      // While pendingUpdate is positive, each frame shows prompt 113 and returns before any screen
      // logic runs. On the first frame with the confirm mask, input is cleared so that press does
      // not also act on the screen, the current screen draws once, and pendingUpdate is reset at
      // the end of render.
      if(canvas.pendingUpdate > 0) {
         GameCanvas.screenShift = 0;
         GameCanvas.slideOffset = 0;
         canvas.drawBackground(graphics, 103, 0);
         // Panel is the prompt's text width plus 8 wide and one line plus 4 tall.
         GameCanvas.drawPanel(graphics, GameCanvas.font.textWidth(GameCanvas.getString(113)) + 8, GameCanvas.lineHeight + 4, 0, 0);
         // 64 - lineHeight / 2 centres one line vertically; e.g. a lineHeight of 10 puts the text
         // at y 59.
         GameCanvas.drawCenteredText(graphics, GameCanvas.getString(113), 64 - (GameCanvas.lineHeight >> 1), 0, 128);
         if((canvas.pressedKeys & 131104) == 0) {
            return;
         }

         canvas.clearInput();
      }

      // Ids not listed fall to default and draw nothing.
      switch(GameCanvas.screenId) {
      case 0:
         // The bar is drawn before loadStep is bumped, so it shows the step finished on the
         // previous frame. One chunk runs per frame: sound at step 2, character and frame images
         // at 3, the background at 4, lookup tables at 6, more images at 9, a garbage collection
         // at 11 and game setup at 12; the other steps only redraw.
         drawLoadingScreen(graphics, canvas);
         ++canvas.loadStep;

         // Any exception from a step is swallowed; loadStep has already advanced, so a failed step
         // is never retried.
         try {
            if(canvas.loadStep == 2) {
               GameCanvas.sound.track = GameCanvas.music;
               GameCanvas.sound.load();
               // Sound is loaded muted; the sound prompt on screen 27 enables it if the player
               // picks that row.
               GameCanvas.sound.setEnabled(false);
            }

            if(canvas.loadStep == 3) {
               canvas.chrsImage = Image.createImage("/chrs.png");
               canvas.frameImage = Image.createImage("/frame.png");
               // frameWidth positions portraits and their scores on later screens, so it has to be
               // set here before any of them runs.
               GameCanvas.frameWidth = canvas.frameImage.getWidth();
            }

            if(canvas.loadStep == 4) {
               this.loadBar(canvas, this.barIndices[GameCanvas.frameTick & 3]);
            }

            if(canvas.loadStep == 6) {
               // Fills canvas.sineQuarter and canvas.angleLookup from binary resources.
               GameCanvas.loadShorts("/costab.bin", canvas.sineQuarter);
               GameCanvas.loadShorts("/atan.bin", canvas.angleLookup);
            }

            if(canvas.loadStep == 9) {
               this.preloadImages(canvas);
            }

            if(canvas.loadStep == 10) {
               break;
            }

            if(canvas.loadStep == 11) {
               System.gc();
            } else if(canvas.loadStep == 12) {
               // startGame(true) runs once here with every resource in place; titleImage must
               // already exist because its height is read next.
               canvas.startGame(true);
               GameCanvas.titleHeight = canvas.titleImage.getHeight();
               GameCanvas.titleY = 3;
               canvas.loadStrings("language", GameCanvas.localeIndex);
               // Hands over to the title splash, which stays up until splashUntil, 2000 ms from
               // now, and then opens screen 27.
               GameCanvas.screenId = 31;
               canvas.splashUntil = System.currentTimeMillis() + 2000L;
               System.gc();
            }
         } catch (Exception e) {
         }
         break;
      case 1:
         canvas.drawBackground(graphics, 179, 199);
         // drawMenu returns the moved selection and sets menuChoice to the row on confirm or 16 on
         // back; acting only when screenShift is 0 ignores choices made during a slide.
         GameCanvas.menuSelection = this.drawMenu(canvas, graphics, 78, 86, GameCanvas.menuSelection, true);
         if(GameCanvas.menuChoice >= 0 && GameCanvas.screenShift == 0) {
            // Back on the main menu opens screen 40, as do rows 5 and 6.
            if(GameCanvas.menuChoice == 16) {
               canvas.navigate(40, 0);
            } else {
               switch(GameCanvas.menuChoice) {
               case 0:
                  canvas.navigate(17, 0);
                  break;
               case 1:
                  canvas.navigate(33, 0);
                  break;
               case 2:
                  // Help always opens on its first topic.
                  GameCanvas.helpSelection = 0;
                  canvas.navigate(5, 0);
                  break;
               case 3:
                  // subState 1 is cleared again when screen 3 is left with back.
                  canvas.subState = 1;
                  canvas.navigate(3, 0);
                  break;
               case 4:
                  canvas.navigate(39, 0);
                  break;
               case 5:
                  canvas.navigate(40, 0);
                  break;
               case 6:
                  canvas.navigate(40, 0);
               }
            }
         }
         break;
      case 2: {
         HighScoreManager.drawTable(canvas, graphics);
         // Table, cue and balls are drawn before physics runs, so each frame shows positions from
         // the end of the previous one.
         canvas.drawCueStick(graphics);
         canvas.drawBalls(graphics);
         // shotFrames keeps last frame's lock so a falling edge (1 then 0) can be detected below.
         canvas.shotFrames = GameCanvas.viewLock;
         GameCanvas.viewLock = 0;

         // viewLock is 1 while any ball has a positive moveSpeed, and physics runs only in that
         // case.
         for(int ball = 0; ball < canvas.numBalls; ++ball) {
            if(GameCanvas.moveSpeed[ball] > 0) {
               GameCanvas.viewLock = 1;
            }
         }

         if(GameCanvas.viewLock > 0) {
            canvas.simulatePhysics();
         }

         // Once the balls stop, shotTicks extra frames keep the lock on, one per frame, which
         // delays the end-of-shot step without running physics.
         if(GameCanvas.viewLock == 0 && GameCanvas.shotTicks > 0) {
            --GameCanvas.shotTicks;
            GameCanvas.viewLock = 1;
         }

         // Falling edge of the lock, so this runs once per shot: shotFrames is taken from viewLock
         // again next frame. It scores the round, resets the cue and pull, clears the potted flags
         // and per-shot counters, recomputes aiming data and queues an AI scan when seat 1 plays
         // against the AI.
         if(canvas.shotFrames == 1 && GameCanvas.viewLock == 0) {
            canvas.shotFrames = 0;
            HighScoreManager.updateRound(canvas);
            canvas.guideMode = false;
            canvas.resetCue();
            GameCanvas.cuePull = -70;
            canvas.flashBall = -1;
            if(GameCanvas.turn == 1 && GameCanvas.aiMode == 0) {
               canvas.aiScanStep = 1;
            }

            for(int ball = 0; ball < GameCanvas.ballTotal; ++ball) {
               canvas.potted[ball] = 0;
            }

            canvas.contactBall = 0;
            canvas.railHitCount = 0;
            canvas.computeVisibleBalls();
            HighScoreManager.updateAim(canvas);
            // Praise needs a shot by seat 0 or an aiMode 1 game, no message up, an expired text
            // slot 0 and something potted; the shot then qualifies if its path is at least 250
            // units, eventBuffer[5] lies outside -60 to 60, or eventBuffer[6] differs from
            // eventBuffer[2].
            if((GameCanvas.turn == 0 || GameCanvas.aiMode == 1) && GameCanvas.messageActive == 0 && GameCanvas.textExpire[0] < System.currentTimeMillis() && canvas.anyPotted > 0) {
               // length of the cue ball path plus the object ball path to its pocket, in 16.16 fixed point
               int shotLength = GameCanvas.distance(canvas.eventBuffer[0], canvas.eventBuffer[1], canvas.eventBuffer[3], canvas.eventBuffer[4]) + GameCanvas.distance(canvas.eventBuffer[3], canvas.eventBuffer[4], GameCanvas.ballX[canvas.eventBuffer[2]], GameCanvas.ballY[canvas.eventBuffer[2]]);
               // Shifting right by 16 drops the fraction; e.g. 16,384,000 becomes exactly 250,
               // which is enough.
               if(shotLength >> 16 >= 250 || canvas.eventBuffer[5] > 60 || canvas.eventBuffer[5] < -60 || canvas.eventBuffer[6] != canvas.eventBuffer[2]) {
                  canvas.startPraise();
               }
            }

            // Cleared only after the check, so the next shot starts with no potted record.
            canvas.anyPotted = 0;
         }

         // Turn logic runs while messageActive is 0 or negative, game scoring only at exactly 0,
         // and the HUD every frame.
         if(GameCanvas.messageActive <= 0) {
            canvas.updateTurnState();
         }

         if(GameCanvas.messageActive == 0) {
            canvas.scores.updateGame(canvas);
         }

         canvas.scores.drawHud(canvas, graphics);
         // Mode 3 shows its own overlays: message 1 draws strings 156 and 157, message 2 draws
         // 158, string 142 with canvas.lastReward, and 159. Confirm opens screen 23 in both cases;
         // back jumps straight to the main menu and leaves messageActive at 1.
         if(GameCanvas.gameMode == 3) {
            if(GameCanvas.messageActive > 0) {
               this.drawMenu(canvas, graphics, 30, 0, 0, true);
               if(GameCanvas.messageActive == 1) {
                  canvas.drawSoftKeys(graphics, 101, 100);
                  GameCanvas.drawCenteredText(graphics, GameCanvas.getString(156), 58, 0, 128);
                  GameCanvas.drawCenteredText(graphics, GameCanvas.getString(157), 69, 0, 128);
               }

               if(GameCanvas.messageActive == 2) {
                  canvas.drawSoftKeys(graphics, 101, 100);
                  GameCanvas.drawCenteredText(graphics, GameCanvas.getString(158), 58, 0, 128);
                  GameCanvas.drawCenteredText(graphics, GameCanvas.getString(142) + canvas.lastReward, 69, 0, 128);
                  GameCanvas.drawCenteredText(graphics, GameCanvas.getString(159), 80, 0, 128);
               }

               if(isConfirmPressed(canvas)) {
                  if(GameCanvas.messageActive == 1) {
                     canvas.navigate(23, 0);
                  } else {
                     canvas.navigate(23, 0);
                  }
               }

               if((canvas.pressedKeys & 262144) != 0) {
                  canvas.setScreen(1);
                  GameCanvas.messageActive = 1;
               }
            }
         } else if(GameCanvas.messageActive == 1) {
            if(canvas.messageExpire > System.currentTimeMillis()) {
               GameCanvas.drawCenteredText(graphics, GameCanvas.getString(70), 36, 0, 128);
               if(GameCanvas.aiMode == 0 && 1 - GameCanvas.frameWinner == 1) {
                  GameCanvas.drawCenteredText(graphics, GameCanvas.getString(47 + GameCanvas.opponentCharacter), 47, 0, 128);
               } else {
                  GameCanvas.drawCenteredText(graphics, GameCanvas.playerNames[1 - GameCanvas.frameWinner], 47, 0, 128);
               }

               for(int lineIndex = 0; lineIndex < GameCanvas.wrappedLines.size(); ++lineIndex) {
                  GameCanvas.currentLine = (String)GameCanvas.wrappedLines.elementAt(lineIndex);
                  GameCanvas.drawCenteredText(graphics, GameCanvas.currentLine, 58 + 11 * lineIndex, 0, 128);
               }
            } else {
               // When the message expires the results screen takes over, with scoreApplied 0 so
               // screen 14 settles the stakes exactly once; in tournament round 0 the two leaders'
               // characters are first restored from the seats.
               if(canvas.playMode == 2 && canvas.tournamentRound == 0) {
                  GameCanvas.playerCharacter = canvas.seatCharacters[0];
                  GameCanvas.opponentCharacter = canvas.seatCharacters[1];
                  // Multiplication binds before the shift: (character * 128) << 8, e.g. character
                  // 3 gives 384 << 8 = 98304.
                  GameCanvas.menuValues[2] = GameCanvas.playerCharacter * 128 << 8;
               }

               GameCanvas.screenId = 14;
               GameCanvas.scoreApplied = 0;
            }
         }

         // Back during play with no message goes straight to the pause screen in its incoming
         // phase: with screenTimer 3900 and direction 2, drawMenu subtracts 160 per frame and
         // reaches 3072 after six frames (3740, 3580, 3420, 3260, 3100, then 2940 clamped).
         // pauseFlag 1 makes later screens return to pause instead of the main menu.
         if((canvas.pressedKeys & 262144) != 0 && GameCanvas.messageActive == 0) {
            GameCanvas.screenId = 4;
            GameCanvas.screenShift = 0;
            canvas.screenTimer = 3900;
            canvas.transitionDir = 2;
            canvas.pauseFlag = 1;
         }
         break;
      }
      case 3:
         // High score list: canvas.scrollTarget is a non-positive offset changed by 10 per frame
         // while a scroll key is held, bounded at 0 above and by listEndVisible below.
         canvas.drawBackground(graphics, 0, 104);
         this.drawMenu(canvas, graphics, 26, 0, 0, false);
         canvas.scores.drawScoreList(canvas, graphics, canvas.scrollTarget);
         // Back clears the subState the main menu set when opening this screen.
         if(isBackPressed(canvas) && canvas.inputLocked == 0) {
            canvas.subState = 0;
            canvas.navigate(1, 1);
         }

         if((canvas.keyState & '\u8100') != 0 && canvas.inputLocked == 0 && canvas.listEndVisible == 0) {
            canvas.scrollTarget -= 10;
         }

         if((canvas.keyState & '\u2004') != 0 && canvas.inputLocked == 0 && canvas.scrollTarget < 0) {
            canvas.scrollTarget += 10;
         }

         // Up arrow while scrolled (scrollTarget below 0), down arrow while the end of the list is
         // still hidden.
         GameCanvas.drawUpDownArrows(graphics, this.menuTop, 128 - Constants.SOFTKEY_SIZES[3] - Constants.ARROW_SIZES[3], canvas.scrollTarget < 0?1:0, canvas.listEndVisible == 0?1:0);
         break;
      case 4:
         canvas.drawBackground(graphics, 179, 104);
         // Back resumes play on screen 2. The switch reads pauseSelection, which equals menuChoice
         // on a confirm frame because drawMenu returns the same selected value it stores there.
         GameCanvas.pauseSelection = this.drawMenu(canvas, graphics, 108, 109, GameCanvas.pauseSelection, true);
         if(GameCanvas.screenShift == 0) {
            if(GameCanvas.menuChoice == 16) {
               canvas.navigate(2, 0);
            } else if(GameCanvas.menuChoice >= 0) {
               switch(GameCanvas.pauseSelection) {
               case 0:
                  canvas.navigate(2, 0);
                  break;
               case 1:
                  canvas.navigate(33, 0);
                  // wasPaused makes the options screen use its paused variant and return here;
                  // finishTransition-driven arrival on screen 4 through direction 3 clears it.
                  canvas.wasPaused = true;
                  break;
               case 2:
                  GameCanvas.helpSelection = 0;
                  canvas.navigate(5, 0);
                  break;
               case 3:
                  // Screen 34 is the quit confirm for a running game.
                  canvas.navigate(34, 0);
               }
            }
         }
         break;
      case 5:
         canvas.drawBackground(graphics, 179, 104);
         // Help reads raw key masks through isBackPressed and isConfirmPressed rather than
         // menuChoice, and ignores them while canvas.inputLocked is set. Back returns to pause
         // when a game is paused, else to the main menu.
         GameCanvas.helpSelection = this.drawMenu(canvas, graphics, 25, 121, GameCanvas.helpSelection, true);
         if(canvas.inputLocked == 0) {
            if(isBackPressed(canvas)) {
               if(canvas.pauseFlag > 0) {
                  canvas.navigate(4, 1);
               } else {
                  canvas.navigate(1, 1);
               }
            } else if(isConfirmPressed(canvas)) {
               // Topic 0 opens page 80 and topics 1 to 5 open pages 6 to 10.
               switch(GameCanvas.helpSelection) {
               case 0:
                  canvas.navigate(80, 0);
                  break;
               case 1:
                  canvas.navigate(6, 0);
                  break;
               case 2:
                  canvas.navigate(7, 0);
                  break;
               case 3:
                  canvas.navigate(8, 0);
                  break;
               case 4:
                  canvas.navigate(9, 0);
                  break;
               case 5:
                  canvas.navigate(10, 0);
               }
            }
         }
         break;
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 39:
      case 80: {
         // Text pages: a title, a bordered panel and wrapped text scrolled a whole line per frame;
         // page 6 is centred and never scrolls.
         canvas.drawBackground(graphics, 0, 104);
         if(GameCanvas.screenId == 11) {
            this.drawMenu(canvas, graphics, 196, 0, 0, true);
         } else if(GameCanvas.screenId == 80) {
            this.drawMenu(canvas, graphics, 121, 0, 0, false);
         } else if(GameCanvas.screenId == 39) {
            this.drawMenu(canvas, graphics, 83, 0, 0, false);
         } else {
            // Remaining pages use title 122 + (screenId - 6); e.g. screen 8 uses 124.
            this.drawMenu(canvas, graphics, 122 + (GameCanvas.screenId - 6), 0, 0, false);
         }

         int textTop = this.menuTop;
         // Panel height is what remains below the menu title after the soft keys, a 4-pixel gap
         // and room for an up and a down arrow.
         int textHeight = 128 - textTop - Constants.SOFTKEY_SIZES[3] - 4 - Constants.ARROW_SIZES[3] * 2;
         int textY = textTop + Constants.ARROW_SIZES[3] + 2;
         int textClipTop = textY;
         int lineHeight = GameCanvas.lineHeight;
         // Body text defaults to 172 (screen 7) and is replaced per screen below; screen 39 wraps
         // 188 instead.
         int textId = 172;
         if(GameCanvas.screenId == 6) {
            textId = 181;
         } else if(GameCanvas.screenId == 80) {
            textId = 171;
         } else if(GameCanvas.screenId == 8) {
            textId = 173;
         } else if(GameCanvas.screenId == 9) {
            textId = 174;
         } else if(GameCanvas.screenId == 10) {
            textId = 175;
         } else if(GameCanvas.screenId == 11) {
            if(!GameCanvas.demoMode) {
               textId = 195;
            } else {
               textId = 197;
            }
         }

         // Text is laid out and drawn only once the slide has finished (transitionDir 0).
         if(canvas.transitionDir == 0) {
            GameCanvas.drawPanel(graphics, 120, textHeight - 2, 0, textY);
            if(GameCanvas.screenId == 39) {
               GameCanvas.wrapLines(null, 188, 116);
            } else {
               GameCanvas.wrapLines(null, textId, 116);
            }

            if(GameCanvas.screenId == 6) {
               // Centres the text in the panel; e.g. a height of 80 with four lines of 10 moves it
               // down 20.
               textY += (textHeight - GameCanvas.wrappedLines.size() * lineHeight) / 2;
            }

            for(int lineIndex = 0; lineIndex < GameCanvas.wrappedLines.size(); ++lineIndex) {
               // A line is drawn only if, after subtracting listOffset, it lies between one line
               // above the panel top and the panel bottom; textY advances for every line, so
               // afterwards it marks the bottom of the whole text.
               if(textY - GameCanvas.listOffset > textClipTop - lineHeight && textY - GameCanvas.listOffset < textClipTop + textHeight - 2) {
                  GameCanvas.currentLine = (String)GameCanvas.wrappedLines.elementAt(lineIndex);
                  if(lineIndex == 1 && GameCanvas.screenId == 39) {
                     // On screen 39 the second wrapped line is replaced by the letter V followed
                     // by canvas.version.
                     GameCanvas.drawCenteredText(graphics, "V" + canvas.version, textY + 3 - GameCanvas.listOffset, textClipTop + 3, textHeight - 4 - 3);
                  } else {
                     GameCanvas.drawCenteredText(graphics, GameCanvas.currentLine, textY + 3 - GameCanvas.listOffset, textClipTop + 3, textHeight - 4 - 3);
                  }
               }

               textY += lineHeight;
            }
         }

         // Restores the full-screen clip before the arrows and later drawing.
         graphics.setClip(0, 0, 128, 128);
         if(GameCanvas.screenId != 6) {
            // Down is allowed while the text bottom, shifted by listOffset, is still below the
            // panel bottom; up while listOffset is positive. During a slide textY never advanced,
            // so down cannot scroll then.
            if((canvas.keyState & '\u8100') != 0 && textY - GameCanvas.listOffset > textTop + textHeight) {
               GameCanvas.listOffset += GameCanvas.lineHeight;
            }

            if((canvas.keyState & '\u2004') != 0 && GameCanvas.listOffset > 0) {
               GameCanvas.listOffset -= GameCanvas.lineHeight;
            }
         }

         // Back from screen 39 returns to the main menu; every other page returns to the help
         // menu.
         if(isBackPressed(canvas) && canvas.inputLocked == 0) {
            if(GameCanvas.screenId == 39) {
               canvas.navigate(1, 1);
            } else {
               canvas.navigate(5, 1);
            }
         }

         if(GameCanvas.screenId != 6) {
            GameCanvas.drawUpDownArrows(graphics, textTop, 128 - Constants.SOFTKEY_SIZES[3] - Constants.ARROW_SIZES[3], GameCanvas.listOffset > 0?1:0, textY - GameCanvas.listOffset > textTop + textHeight?1:0);
         }
         break;
      }
      case 12:
         canvas.drawBackground(graphics, 179, 104);
         // Career and tournament round 0 set the row count at flags[27] to 3, hiding the fourth
         // type (gameMode 3), and pull a selection past row 2 back to 0 so it stays in range;
         // other modes show all four.
         if(canvas.playMode == 2 && canvas.tournamentRound == 0 || canvas.playMode == 1) {
            GameCanvas.flags[27] = 3;
            if(GameCanvas.gameTypeSelection > 2) {
               GameCanvas.gameTypeSelection = 0;
            }
         } else {
            GameCanvas.flags[27] = 4;
         }

         GameCanvas.gameTypeSelection = this.drawMenu(canvas, graphics, 20, 27, GameCanvas.gameTypeSelection, true);
         if(GameCanvas.menuChoice >= 0 && GameCanvas.screenShift == 0) {
            if(GameCanvas.menuChoice == 16) {
               // Back returns to the tournament menu for round 0, else to mode select.
               if(canvas.playMode == 2 && canvas.tournamentRound == 0) {
                  canvas.navigate(24, 1);
               } else {
                  canvas.navigate(17, 1);
               }
            } else {
               // gameMode is the chosen row. Mode 3 opens its intro (23) once a name exists, or
               // name entry (32) first; other modes pick a frame count on screen 21.
               GameCanvas.gameMode = GameCanvas.gameTypeSelection;
               if(GameCanvas.gameMode == 3) {
                  if(GameCanvas.hasName) {
                     canvas.navigate(23, 0);
                  } else {
                     canvas.navigate(32, 0);
                  }
               } else {
                  canvas.navigate(21, 0);
               }
            }
         }
         break;
      case 13:
         canvas.drawBackground(graphics, 179, 104);
         // Difficulty is the chosen row. A named career player goes on to the versus screen with
         // menuValues[2] set from the player's character; otherwise name entry comes first.
         GameCanvas.difficultySelection = this.drawMenu(canvas, graphics, 6, 7, GameCanvas.difficultySelection, true);
         if(GameCanvas.menuChoice >= 0 && GameCanvas.screenShift == 0) {
            if(GameCanvas.menuChoice == 16) {
               canvas.navigate(21, 1);
            } else {
               GameCanvas.difficulty = GameCanvas.menuChoice;
               if(GameCanvas.hasName && canvas.playMode == 1) {
                  canvas.navigate(19, 0);
                  GameCanvas.menuValues[2] = GameCanvas.playerCharacter * 128 << 8;
               } else {
                  canvas.navigate(32, 0);
               }
            }
         }
         break;
      case 14: {
         // matchOver is 0 while frames remain, 1 once the match is decided and 2 when seat 0 wins
         // at careerLevel 5.
         int matchOver = 0;
         // Result lines use a pitch two pixels tighter than the font's line height.
         int lineHeight = GameCanvas.lineHeight - 2;
         canvas.drawBackground(graphics, 103, 0);
         this.drawMenu(canvas, graphics, 70, 0, 0, false);
         // shownCharacter is latched on the first frame here (it arrives as -1), from the side of
         // the frame winner.
         if(canvas.shownCharacter == -1) {
            canvas.shownCharacter = GameCanvas.playerCharacter;
            if(GameCanvas.frameWinner == 1) {
               canvas.shownCharacter = GameCanvas.opponentCharacter;
            }
         }

         // Headline names the winning side: in a tournament with more than two players seat 0 is
         // paired with seatNames[2], and seat 1 with playerNames[3] when there are four; against
         // the AI the latched character's name is used.
         if(GameCanvas.frameWinner == 0) {
            if(canvas.playMode == 2) {
               if(canvas.playerCount == 2) {
                  GameCanvas.drawCenteredText(graphics, GameCanvas.playerNames[0], 21, 0, 128);
               } else {
                  GameCanvas.drawCenteredText(graphics, GameCanvas.playerNames[0] + GameCanvas.getString(114) + GameCanvas.seatNames[2], 21, 0, 128);
               }
            } else {
               GameCanvas.drawCenteredText(graphics, GameCanvas.playerNames[0], 21, 0, 128);
            }
         } else if(canvas.playMode == 2) {
            if(canvas.playerCount < 4) {
               GameCanvas.drawCenteredText(graphics, GameCanvas.playerNames[1], 21, 0, 128);
            } else {
               GameCanvas.drawCenteredText(graphics, GameCanvas.playerNames[1] + GameCanvas.getString(114) + GameCanvas.playerNames[3], 21, 0, 128);
            }
         } else if(GameCanvas.aiMode == 0) {
            GameCanvas.drawCenteredText(graphics, GameCanvas.getString(47 + canvas.shownCharacter), 21, 0, 128);
         } else {
            GameCanvas.drawCenteredText(graphics, GameCanvas.playerNames[1], 21, 0, 128);
         }

         // Play continues while the current frame is not the last and neither side has won more
         // than half of framesToPlay; e.g. best of 5 is decided once either framesWon exceeds 2.
         // During a slide the continuing branch is taken but draws nothing.
         if(GameCanvas.currentFrame != GameCanvas.framesToPlay && canvas.framesWon[0] <= GameCanvas.framesToPlay >> 1 && canvas.framesWon[1] <= GameCanvas.framesToPlay >> 1 || canvas.transitionDir != 0) {
            if(canvas.transitionDir == 0) {
               GameCanvas.drawCenteredText(graphics, GameCanvas.getString(12), 21 + lineHeight * 3, 0, 128);
            }
         } else {
            matchOver = 1;
            if(GameCanvas.frameWinner == 0 && canvas.careerLevel == 5) {
               GameCanvas.drawCenteredText(graphics, GameCanvas.getString(144), 21 + lineHeight, 0, 128);
               GameCanvas.drawCenteredText(graphics, GameCanvas.getString(145), 21 + lineHeight * 2, 0, 128);
               matchOver = 2;
            } else {
               GameCanvas.drawCenteredText(graphics, GameCanvas.getString(11), 21 + lineHeight, 0, 128);
            }

            // scoreApplied makes the settlement happen once however long this screen stays up: the
            // stake moves from loser to winner, between team cash in tournament round 0 and seat
            // cash otherwise, and a career win adds (careerLevel + 1 + difficulty) * 500, e.g.
            // level 2 at difficulty 1 adds 2000.
            if(GameCanvas.scoreApplied == 0) {
               if(canvas.playMode == 2 && canvas.tournamentRound == 0) {
                  GameCanvas.teamCash[GameCanvas.selectedTeams[GameCanvas.frameWinner]] += GameCanvas.stakes[0];
                  GameCanvas.teamCash[GameCanvas.selectedTeams[1 - GameCanvas.frameWinner]] -= GameCanvas.stakes[0];
               } else {
                  GameCanvas.seatCash[GameCanvas.frameWinner] += GameCanvas.stakes[0];
                  GameCanvas.seatCash[1 - GameCanvas.frameWinner] -= GameCanvas.stakes[0];
               }

               if(canvas.playMode == 1 && GameCanvas.frameWinner == 0) {
                  GameCanvas.seatCash[0] += (canvas.careerLevel + 1 + GameCanvas.difficulty) * 500;
               }

               GameCanvas.scoreApplied = 1;
            }

            // The winner sees the stake won and, in a career, the bonus and their sum; the loser
            // sees the stake lost; seat 0's cash is shown outside tournaments.
            if(GameCanvas.frameWinner == 0) {
               if(GameCanvas.stakes[0] > 0) {
                  GameCanvas.drawCenteredText(graphics, GameCanvas.getString(142) + GameCanvas.stakes[0], 21 + lineHeight * 3, 0, 128);
               }

               if(canvas.playMode == 1) {
                  GameCanvas.drawCenteredText(graphics, GameCanvas.getString(146) + (canvas.careerLevel + 1 + GameCanvas.difficulty) * 500, 21 + lineHeight * 4, 0, 128);
                  GameCanvas.drawCenteredText(graphics, GameCanvas.getString(147) + (GameCanvas.stakes[0] + (canvas.careerLevel + 1 + GameCanvas.difficulty) * 500), 21 + lineHeight * 5, 0, 128);
               }
            } else if(GameCanvas.stakes[0] > 0) {
               GameCanvas.drawCenteredText(graphics, GameCanvas.getString(143) + GameCanvas.stakes[0], 21 + lineHeight * 3, 0, 128);
            }

            if(canvas.playMode != 2) {
               GameCanvas.drawCenteredText(graphics, GameCanvas.getString(148) + GameCanvas.seatCash[0], 21 + lineHeight * 6, 0, 128);
            }
         }

         // Any confirmed row other than back moves on, once the slide has stopped.
         if(GameCanvas.menuChoice >= 0 && GameCanvas.menuChoice != 16 && GameCanvas.screenShift == 0) {
            // Frames remain: the tournament characters are refreshed and the between-frames screen
            // 22 follows.
            if(GameCanvas.currentFrame < GameCanvas.framesToPlay && matchOver == 0) {
               if(canvas.playMode == 2) {
                  GameCanvas.menuValues[2] = canvas.seatCharacters[0] * 128 << 8;
                  if(canvas.tournamentRound == 0) {
                     GameCanvas.playerCharacter = canvas.seatCharacters[0];
                     GameCanvas.opponentCharacter = canvas.seatCharacters[1];
                  }
               }

               canvas.navigate(22, 0);
            } else if(canvas.playMode >= 0) {
               // Match finished: the frame counters reset. A seat 0 win below level 5 in a mode
               // other than 0 or 2 advances to the next opponent; tournament round 0 restocks
               // broke teams with 10 and saves them; any other end restocks a broke seat 0 with
               // 10, records its score and, in a career, resets the opponent.
               GameCanvas.currentFrame = 1;
               canvas.framesWon[0] = 0;
               canvas.framesWon[1] = 0;
               if(GameCanvas.frameWinner != 1 && matchOver != 2 && canvas.playMode != 0 && canvas.playMode != 2) {
                  GameCanvas.nextOpponent(true);
                  ++canvas.careerLevel;
                  canvas.navigate(19, 0);
               } else if(canvas.playMode == 2 && canvas.tournamentRound == 0) {
                  // Ten cash slots: five team pages of two slots, matching screen 26.
                  for(int slot = 0; slot < 10; ++slot) {
                     if(GameCanvas.teamCash[slot] <= 0) {
                        GameCanvas.teamCash[slot] = 10;
                     }
                  }

                  canvas.scores.syncTeams(canvas, 1);
                  canvas.navigate(15, 0);
               } else {
                  if(GameCanvas.seatCash[0] == 0) {
                     GameCanvas.seatCash[0] = 10;
                  }

                  canvas.scores.syncName(canvas, 1);
                  canvas.scores.insertScore(canvas, GameCanvas.seatNames[0], GameCanvas.seatCash[0]);
                  if(canvas.playMode == 1) {
                     GameCanvas.opponentCharacter = 0;
                     GameCanvas.nextOpponent(false);
                  }

                  canvas.navigate(15, 0);
               }
            }

            // A career stores its progress in detailValues so mode select can resume it. The stake
            // is split into three bytes, low first; e.g. 70000 stores 112, 17 and 1. Only the low
            // 24 bits are kept, and bytes above 127 turn negative, which mode select undoes by
            // adding 256.
            if(canvas.playMode == 1) {
               canvas.detailValues[0] = canvas.careerLevel;
               canvas.detailValues[1] = GameCanvas.framesToPlay;
               canvas.detailValues[2] = canvas.framesWon[0];
               canvas.detailValues[3] = canvas.framesWon[1];
               canvas.detailValues[4] = GameCanvas.gameMode;
               canvas.detailValues[5] = GameCanvas.difficulty;
               canvas.detailValues[6] = (byte)(GameCanvas.stakes[0] & 255);
               canvas.detailValues[7] = (byte)(GameCanvas.stakes[0] >> 8 & 255);
               canvas.detailValues[8] = (byte)(GameCanvas.stakes[0] >> 16 & 255);
            }
         }
         break;
      }
      case 15:
         canvas.drawBackground(graphics, 179, 0);
         // Acts on any confirm through isConfirmPressed; back does nothing on this screen.
         GameCanvas.menuItem = this.drawMenu(canvas, graphics, 16, 100, GameCanvas.menuItem, true);
         if(isConfirmPressed(canvas)) {
            // Leaving a career clears its level, also in detailValues[0]; the saved frame counts
            // are left as they are.
            if(canvas.playMode == 1) {
               canvas.careerLevel = 0;
               canvas.detailValues[0] = 0;
            }

            switch(GameCanvas.menuItem) {
            case 0:
               canvas.navigate(1, 0);
               break;
            case 1:
               // Playing again: a career returns to the versus screen, other modes go straight to
               // betting, with the stake and bet stage reset.
               if(canvas.playMode == 1) {
                  canvas.navigate(19, 0);
               } else {
                  canvas.navigate(20, 0);
               }

               GameCanvas.stakes[0] = 0;
               canvas.betStage = 0;
            }
         }
         break;
      case 16: {
         // Opponent select: the carousel sets opponentCharacter, and difficulty follows that
         // character's entry in OPPONENT_LEVELS.
         canvas.loadChrs();
         canvas.drawBackground(graphics, 179, 104);
         this.drawMenu(canvas, graphics, 1, 1, 1, false);
         int y = this.menuTop;
         int rowHeight = GameCanvas.lineHeight + 2;
         GameCanvas.opponentCharacter = this.drawCharacterCarousel(canvas, graphics, 8, y, 34, GameCanvas.opponentCharacter);
         // The 26-pixel carousel height plus a 4-pixel gap.
         y += 26;
         y += 4;
         // Info panel fills down to 3 pixels above the soft keys, drawn as three nested rectangles
         // to give it a border.
         int panelHeight = 128 - y - Constants.SOFTKEY_SIZES[3] - 3;
         graphics.setColor(9474192);
         graphics.fillRect(3, y - 1, 122, panelHeight + 2);
         graphics.setColor(2103361);
         graphics.fillRect(4, y, 120, panelHeight);
         graphics.setColor(4866688);
         graphics.fillRect(7, y + 3, 114, panelHeight - 6);
         // Subtraction binds before the shift, centring three rows; e.g. panelHeight 50 and
         // rowHeight 12 start the text (50 - 36) >> 1 = 7 pixels down.
         int textY = y + (panelHeight - rowHeight * 3 >> 1);
         // String 47 + character is its name, 57 + character is shown in quotes and 53 + its level
         // in brackets.
         GameCanvas.drawText(graphics, GameCanvas.getString(47 + GameCanvas.opponentCharacter), textY);
         GameCanvas.drawText(graphics, "\'" + GameCanvas.getString(57 + GameCanvas.opponentCharacter) + "\'", textY + rowHeight);
         GameCanvas.drawText(graphics, "(" + GameCanvas.getString(53 + Constants.OPPONENT_LEVELS[GameCanvas.opponentCharacter]) + ")", textY + rowHeight * 2);
         GameCanvas.difficulty = Constants.OPPONENT_LEVELS[GameCanvas.opponentCharacter];
         if(isConfirmPressed(canvas)) {
            canvas.navigate(19, 0);
         } else if(isBackPressed(canvas)) {
            canvas.navigate(21, 1);
         }
         break;
      }
      case 17:
         canvas.drawBackground(graphics, 179, 104);
         // editingRoster is cleared so later character and name screens act on players, not team
         // slots.
         canvas.editingRoster = false;
         GameCanvas.modeSelection = this.drawMenu(canvas, graphics, 63, 64, GameCanvas.modeSelection, true);
         if(GameCanvas.menuChoice >= 0 && GameCanvas.screenShift == 0) {
            if(GameCanvas.menuChoice == 16) {
               canvas.navigate(1, 1);
            } else {
               switch(GameCanvas.menuChoice) {
               // Row 0: playMode 0 with career and tournament state cleared.
               case 0:
                  canvas.navigate(12, 0);
                  canvas.playMode = 0;
                  canvas.tournamentRound = 0;
                  GameCanvas.aiMode = 0;
                  canvas.careerLevel = 0;
                  break;
               case 1:
                  canvas.playMode = 1;
                  canvas.tournamentRound = 0;
                  GameCanvas.aiMode = 0;
                  canvas.careerLevel = 0;
                  GameCanvas.opponentCharacter = 0;
                  // A career resumes if any of the saved level or frame counts is positive;
                  // otherwise it starts fresh at the game-type screen.
                  if(canvas.detailValues[2] <= 0 && canvas.detailValues[3] <= 0 && canvas.detailValues[0] <= 0) {
                     canvas.navigate(12, 0);
                  } else {
                     canvas.careerLevel = canvas.detailValues[0];
                     GameCanvas.framesToPlay = canvas.detailValues[1];
                     canvas.framesWon[0] = canvas.detailValues[2];
                     canvas.framesWon[1] = canvas.detailValues[3];
                     GameCanvas.gameMode = canvas.detailValues[4];
                     GameCanvas.difficulty = canvas.detailValues[5];
                     // Rebuilds the stake from three saved bytes, adding 256 to each negative one;
                     // e.g. bytes -56, 0, 0 give 200.
                     GameCanvas.stakes[0] = canvas.detailValues[6];
                     if(GameCanvas.stakes[0] < 0) {
                        GameCanvas.stakes[0] = 256 + GameCanvas.stakes[0];
                     }

                     int middleByte = canvas.detailValues[7];
                     if(middleByte < 0) {
                        middleByte = 256 + middleByte;
                     }

                     GameCanvas.stakes[0] += middleByte << 8;
                     int highByte = canvas.detailValues[8];
                     if(highByte < 0) {
                        highByte = 256 + highByte;
                     }

                     GameCanvas.stakes[0] += highByte << 16;
                     // Frame number follows from frames already played; e.g. 1 and 1 won gives
                     // frame 3, which resumes between frames, while frame 1 opens the versus
                     // screen.
                     GameCanvas.currentFrame = canvas.framesWon[0] + canvas.framesWon[1] + 1;
                     // The career opponent is the character whose index equals the level.
                     GameCanvas.opponentCharacter = canvas.careerLevel;
                     if(GameCanvas.currentFrame > 1) {
                        canvas.navigate(22, 0);
                     } else {
                        canvas.navigate(19, 0);
                     }
                  }
                  break;
               case 2:
                  // Tournament play uses aiMode 1.
                  canvas.navigate(24, 0);
                  canvas.playMode = 2;
                  GameCanvas.aiMode = 1;
                  canvas.careerLevel = 0;
               }
            }
         }
         break;
      case 18: {
         // Character select: the carousel edits opponentCharacter in a tournament, where it stands
         // for the seat or roster slot being set up, and playerCharacter otherwise.
         canvas.loadChrs();
         canvas.drawBackground(graphics, 179, 104);
         this.drawMenu(canvas, graphics, 69, 1, 1, false);
         int rowHeight = GameCanvas.lineHeight + 2;
         int nameY = this.menuTop + rowHeight;
         if(canvas.playMode == 2) {
            if(canvas.editingRoster) {
               // When editing the roster the name shown is slot teamPage * 2 + teamCursor - 1;
               // e.g. page 3, cursor 2 is slot 7. It is hidden during a slide or when no member is
               // being named.
               if(GameCanvas.teamCursor > 0 && GameCanvas.screenShift == 0) {
                  GameCanvas.drawText(graphics, GameCanvas.teamSlots[(GameCanvas.teamPage << 1) + (GameCanvas.teamCursor - 1)], nameY);
               }
            } else {
               GameCanvas.drawText(graphics, GameCanvas.playerNames[canvas.rosterIndex], nameY);
            }
         } else {
            GameCanvas.drawText(graphics, GameCanvas.playerNames[0], nameY);
         }

         int carouselY = nameY + rowHeight;
         if(canvas.playMode == 2) {
            GameCanvas.opponentCharacter = this.drawCharacterCarousel(canvas, graphics, 0, carouselY, 34, GameCanvas.opponentCharacter);
         } else {
            GameCanvas.playerCharacter = this.drawCharacterCarousel(canvas, graphics, 0, carouselY, 34, GameCanvas.playerCharacter);
         }

         if(isConfirmPressed(canvas)) {
            // Roster editing stores the character as the slot's icon and returns to the team page;
            // after the second member (teamCursor 2) the cursor and both picks reset. The break
            // skips the back check below.
            if(canvas.editingRoster) {
               GameCanvas.teamIcons[(GameCanvas.teamPage << 1) + (GameCanvas.teamCursor - 1)] = GameCanvas.opponentCharacter;
               canvas.navigate(26, 0);
               if(GameCanvas.teamCursor == 2) {
                  GameCanvas.teamCursor = 0;
                  GameCanvas.selectedTeams[0] = -1;
                  GameCanvas.selectedTeams[1] = -1;
               }
               break;
            }

            // Otherwise the name is saved and marked as present before moving on by mode.
            canvas.scores.syncName(canvas, 1);
            GameCanvas.hasName = true;
            if(canvas.playMode == 0) {
               if(GameCanvas.gameMode == 3) {
                  canvas.navigate(23, 0);
               } else {
                  canvas.navigate(16, 0);
               }
            } else if(canvas.playMode == 2) {
               // Tournament seats are filled one per confirm in rosterIndex order; when the last
               // seat is set the teams are saved, frame count follows and rosterIndex steps back
               // so it stays a valid seat index.
               canvas.seatCharacters[canvas.rosterIndex] = GameCanvas.opponentCharacter;
               ++canvas.rosterIndex;
               if(canvas.rosterIndex == canvas.playerCount) {
                  canvas.scores.syncTeams(canvas, 1);
                  canvas.navigate(21, 0);
                  --canvas.rosterIndex;
               }
            } else {
               canvas.navigate(19, 0);
            }
         }

         // Back goes to name entry when editing the roster or when no name exists yet; otherwise
         // to frame count.
         if(isBackPressed(canvas)) {
            if(canvas.editingRoster) {
               canvas.navigate(32, 1);
            } else if(GameCanvas.hasName) {
               canvas.navigate(21, 1);
            } else {
               canvas.navigate(32, 1);
            }
         }
         break;
      }
      case 19: {
         canvas.loadChrs();
         // A career past level 0 uses a different background, and back does nothing on this screen
         // then.
         if(canvas.playMode == 1 && canvas.careerLevel > 0) {
            canvas.drawBackground(graphics, 103, 0);
         } else {
            canvas.drawBackground(graphics, 103, 104);
         }

         this.drawMenu(canvas, graphics, 68, 1, 1, false);
         if(canvas.playMode == 1) {
            GameCanvas.drawText(graphics, GameCanvas.getString(15), this.menuTop + 4);
            // The reward amount blinks, shown on odd frameTick values.
            if((GameCanvas.frameTick & 1) == 1) {
               GameCanvas.drawText(graphics, "$" + (canvas.careerLevel + 1 + GameCanvas.difficulty) * 500, this.menuTop + 4 + GameCanvas.lineHeight);
            }
         }

         int portraitY = this.menuTop + 32;
         // Player portrait at x 19; the opponent is placed so its frame ends at x 109.
         drawCharacter(canvas, graphics, GameCanvas.playerCharacter, 19, portraitY, true, 128);
         drawCharacter(canvas, graphics, GameCanvas.opponentCharacter, 109 - GameCanvas.frameWidth, portraitY, true, 128);
         GameCanvas.drawText(graphics, GameCanvas.playerNames[0] + GameCanvas.getString(3) + GameCanvas.getString(47 + GameCanvas.opponentCharacter), 86);
         if(isBackPressed(canvas)) {
            if(canvas.playMode == 0) {
               canvas.navigate(16, 1);
            } else if(canvas.playMode == 1) {
               if(canvas.careerLevel == 0) {
                  canvas.navigate(13, 1);
               }
            } else {
               canvas.navigate(18, 1);
            }
         } else if(isConfirmPressed(canvas)) {
            // frameTick & 3 picks one of four intro texts (string 128 to 131) for the betting
            // screen.
            canvas.betStage = 0;
            canvas.betMessage = GameCanvas.frameTick & 3;
            GameCanvas.stakes[0] = 0;
            canvas.navigate(20, 0);
         }
         break;
      }
      case 20: {
         // Betting: stage 0 shows an intro, stage 1 lets the player set stakes[0] in steps of 10
         // up to a cash limit.
         canvas.loadChrs();
         if(canvas.betStage == 0) {
            canvas.drawBackground(graphics, 101, 100);
         } else {
            canvas.drawBackground(graphics, 103, 0);
         }

         this.drawMenu(canvas, graphics, 184, 1, 1, false);
         int y = this.menuTop;
         int rowHeight = GameCanvas.lineHeight + 2;
         // maxRaise is what may still be added: cash minus the current stake. In tournament round
         // 0 the limiting team is fixed once (betTeam 0 means not chosen): the second pick when
         // the first pick's cash minus the stake exceeds it, else the first; e.g. cash 300 and 120
         // with stake 0 limits the raise to 120.
         int maxRaise = GameCanvas.seatCash[0] - GameCanvas.stakes[0];
         if(canvas.playMode == 2 && canvas.tournamentRound == 0) {
            if(GameCanvas.betTeam == 0) {
               GameCanvas.betTeam = 1;
               if(GameCanvas.teamCash[GameCanvas.selectedTeams[0]] - GameCanvas.stakes[0] > GameCanvas.teamCash[GameCanvas.selectedTeams[1]]) {
                  GameCanvas.betTeam = 2;
               }
            }

            if(GameCanvas.betTeam == 2) {
               maxRaise = GameCanvas.teamCash[GameCanvas.selectedTeams[1]] - GameCanvas.stakes[0];
            } else {
               maxRaise = GameCanvas.teamCash[GameCanvas.selectedTeams[0]] - GameCanvas.stakes[0];
            }
         }

         if(canvas.playMode == 2 && canvas.tournamentRound == 0) {
            GameCanvas.drawText(graphics, GameCanvas.seatNames[1] + " :", y + 2);
         } else {
            GameCanvas.drawText(graphics, GameCanvas.getString(47 + GameCanvas.opponentCharacter) + " :", y + 2);
         }

         int textTop = y + (GameCanvas.lineHeight + 4);
         if(canvas.betStage == 0) {
            // Intro text wraps at 112 pixels and its first line gets seat 0's name and " !"
            // appended.
            GameCanvas.wrapLines(null, 128 + canvas.betMessage, 112);
            GameCanvas.drawPanel(graphics, 123, GameCanvas.wrappedLines.size() * rowHeight, 0, textTop);
            textTop += 2;

            for(int lineIndex = 0; lineIndex < GameCanvas.wrappedLines.size(); ++lineIndex) {
               GameCanvas.currentLine = (String)GameCanvas.wrappedLines.elementAt(lineIndex);
               if(lineIndex == 0) {
                  GameCanvas.drawTextRegion(graphics, GameCanvas.currentLine + " " + GameCanvas.playerNames[0] + " !", 6, textTop, 0, 128);
               } else {
                  GameCanvas.drawTextRegion(graphics, GameCanvas.currentLine, 6, textTop + rowHeight * lineIndex, 0, 128);
               }
            }

            // The raw confirm mask moves to stage 1 even during a slide; back skips betting and
            // goes to the coin toss.
            if((canvas.pressedKeys & 131104) != 0) {
               canvas.betStage = 1;
            }

            if(isBackPressed(canvas)) {
               canvas.navigate(30, 0);
            }
            break;
         }

         // Panel holds the wrapped text plus two rows for the current stake and the limit.
         GameCanvas.wrapLines(null, 132, 116);
         GameCanvas.drawPanel(graphics, 123, (GameCanvas.wrappedLines.size() + 2) * rowHeight, 0, textTop);
         textTop += 2;

         int lineIndex;
         for(lineIndex = 0; lineIndex < GameCanvas.wrappedLines.size(); ++lineIndex) {
            GameCanvas.currentLine = (String)GameCanvas.wrappedLines.elementAt(lineIndex);
            GameCanvas.drawTextRegion(graphics, GameCanvas.currentLine, 6, textTop + rowHeight * lineIndex, 0, 128);
         }

         GameCanvas.font.drawText(graphics, GameCanvas.getString(134) + " $" + GameCanvas.stakes[0], 6, textTop + rowHeight * lineIndex, 0, GameCanvas.useAltFont);
         ++lineIndex;
         GameCanvas.font.drawText(graphics, GameCanvas.getString(133) + " $" + maxRaise, 6, textTop + rowHeight * lineIndex, 0, GameCanvas.useAltFont);
         int listBottom = textTop + (GameCanvas.wrappedLines.size() + 2) * rowHeight;
         // Arrows sit one row below the panel: up while raising is possible, down while the stake
         // is positive.
         int arrowsTop = listBottom + rowHeight;
         GameCanvas.drawUpDownArrows(graphics, arrowsTop, arrowsTop + Constants.ARROW_SIZES[3] + 2, maxRaise > 0?1:0, GameCanvas.stakes[0] > 0?1:0);
         // Key repeat: a change applies on the first frame of a hold and every frame after the
         // eighth; any frame with no key down resets the count.
         ++canvas.repeatCounter;
         if((canvas.keyState & '\u2004') != 0 && maxRaise > 0 && (canvas.repeatCounter == 1 || canvas.repeatCounter > 8)) {
            GameCanvas.stakes[0] += 10;
         }

         if((canvas.keyState & '\u8100') != 0 && GameCanvas.stakes[0] > 0 && (canvas.repeatCounter == 1 || canvas.repeatCounter > 8)) {
            GameCanvas.stakes[0] -= 10;
         }

         if(canvas.keyState == 0) {
            canvas.repeatCounter = 0;
         }

         // Confirm goes to the coin toss.
         if(isConfirmPressed(canvas)) {
            canvas.navigate(30, 0);
         }
         break;
      }
      case 21:
         canvas.drawBackground(graphics, 179, 104);
         // Row n gives 2n + 1 frames (0 gives 1, 1 gives 3, 2 gives 5), and the match counters
         // reset on every frame this screen shows.
         GameCanvas.frameCountSelection = this.drawMenu(canvas, graphics, 135, 136, GameCanvas.frameCountSelection, true);
         GameCanvas.framesToPlay = GameCanvas.frameCountSelection * 2 + 1;
         GameCanvas.currentFrame = 1;
         canvas.framesWon[0] = 0;
         canvas.framesWon[1] = 0;
         if(isConfirmPressed(canvas)) {
            // Next step by mode: quick play picks an opponent (or a name first), career picks a
            // difficulty, and tournament round 0 clears both team picks and opens the team page.
            if(canvas.playMode == 0) {
               if(GameCanvas.hasName) {
                  canvas.navigate(16, 0);
               } else {
                  canvas.navigate(32, 0);
               }
            } else if(canvas.playMode == 1) {
               canvas.navigate(13, 0);
            } else if(canvas.tournamentRound == 0) {
               GameCanvas.selectedTeams[0] = -1;
               GameCanvas.selectedTeams[1] = -1;
               canvas.navigate(26, 0);
            }
         } else if(isBackPressed(canvas)) {
            canvas.navigate(12, 1);
         }
         break;
      case 22: {
         // Between frames: both portraits with each side's frame count centred under them and the
         // names below.
         canvas.loadChrs();
         canvas.drawBackground(graphics, 103, 0);
         this.drawMenu(canvas, graphics, 141, 1, 0, false);
         int portraitY = this.menuTop + 25;
         drawCharacter(canvas, graphics, GameCanvas.playerCharacter, 19, portraitY, true, 128);
         drawCharacter(canvas, graphics, GameCanvas.opponentCharacter, 109 - GameCanvas.frameWidth, portraitY, true, 128);
         int scoreY = portraitY + GameCanvas.frameWidth;
         scoreY += 4;
         // Centring: x + ((frameWidth - textWidth) >> 1); e.g. frameWidth 30 and a 6-pixel digit
         // indent it by 12.
         GameCanvas.drawTextRegion(graphics, "" + canvas.framesWon[0], 19 + (GameCanvas.frameWidth - GameCanvas.font.textWidth("" + canvas.framesWon[0]) >> 1), scoreY, 0, 128);
         GameCanvas.drawTextRegion(graphics, "" + canvas.framesWon[1], 109 - GameCanvas.frameWidth + (GameCanvas.frameWidth - GameCanvas.font.textWidth("" + canvas.framesWon[1]) >> 1), scoreY, 0, 128);
         GameCanvas.drawTextRegion(graphics, GameCanvas.playerNames[0], 19, 88, 0, 128);
         GameCanvas.drawTextRegion(graphics, GameCanvas.getString(47 + GameCanvas.opponentCharacter), 109 - GameCanvas.font.textWidth(GameCanvas.getString(47 + GameCanvas.opponentCharacter)), 88, 0, 128);
         if(isConfirmPressed(canvas)) {
            // The previous starter is flipped so frames alternate; the flipped value is saved in
            // startingPlayer and written back after startGame, so it is the one in force when play
            // begins.
            GameCanvas.turn = 1 - GameCanvas.turn;
            canvas.startingPlayer = GameCanvas.turn;
            canvas.startGame(true);
            GameCanvas.turn = canvas.startingPlayer;
            // When seat 1 starts against the AI (aiMode other than 1), the AI is queued to break
            // after 60 pause ticks.
            if(GameCanvas.turn == 1 && GameCanvas.aiMode != 1) {
               canvas.aiBreak = 1;
               GameCanvas.setupPhase = 0;
               canvas.pauseTicks = 60;
               canvas.aiScanStep = 1;
            }

            canvas.setScreen(2);
            ++GameCanvas.currentFrame;
         }
         break;
      }
      case 23: {
         // trickTexts maps levelIndex 0 to 5 to its description, so levelIndex has to stay in that
         // range.
         int lineHeight = GameCanvas.lineHeight - 2;
         int[] trickTexts = new int[]{154, 155, 150, 151, 152, 153};
         canvas.drawBackground(graphics, 179, 104);
         this.drawMenu(canvas, graphics, 149, 0, 0, false);
         int y = this.menuTop;
         GameCanvas.wrapLines(null, trickTexts[canvas.levelIndex], 112);
         // The reward line blinks, shown four frames in eight.
         if((GameCanvas.frameTick & 7) < 4) {
            GameCanvas.drawCenteredText(graphics, GameCanvas.getString(160) + Constants.challengeRewards[canvas.levelIndex], y, 0, 128);
         }

         int textTop = y + lineHeight * 2;

         for(int lineIndex = 0; lineIndex < GameCanvas.wrappedLines.size(); ++lineIndex) {
            GameCanvas.currentLine = (String)GameCanvas.wrappedLines.elementAt(lineIndex);
            GameCanvas.drawCenteredText(graphics, GameCanvas.currentLine, textTop + lineIndex * lineHeight, 0, 128);
         }

         if(GameCanvas.menuChoice >= 0 && GameCanvas.screenShift == 0) {
            if(GameCanvas.menuChoice == 16) {
               canvas.navigate(12, 1);
            } else {
               switch(GameCanvas.menuChoice) {
               case 0:
                  canvas.startGame(true);
                  canvas.trickProgress = 0;
                  GameCanvas.setupPhase = 0;
                  canvas.shotsTaken = 0;
                  canvas.setScreen(2);
                  // Levels 3 and 4 start with cameraAngle 1024, the others with 0.
                  if(canvas.levelIndex != 3 && canvas.levelIndex != 4) {
                     GameCanvas.cameraAngle = 0;
                  } else {
                     GameCanvas.cameraAngle = 1024;
                  }

                  canvas.playTicks = 0;
               }
            }
         }
         break;
      }
      case 24:
         canvas.drawBackground(graphics, 179, 104);
         // Only row 0 acts: it starts round 0 at the game-type screen with difficulty 0; back
         // returns to mode select.
         GameCanvas.tournamentSelection = this.drawMenu(canvas, graphics, 161, 162, GameCanvas.tournamentSelection, true);
         if(GameCanvas.menuChoice >= 0 && GameCanvas.screenShift == 0) {
            if(GameCanvas.menuChoice == 16) {
               canvas.navigate(17, 1);
            } else {
               switch(GameCanvas.menuChoice) {
               case 0:
                  canvas.tournamentRound = 0;
                  canvas.navigate(12, 0);
                  GameCanvas.difficulty = 0;
               }
            }
         }
         break;
      case 26: {
         // Team page: pages 0 to 4 hold two slots each (leader at teamPage * 2, partner next),
         // with "#" marking an empty slot. subState 1 is the manager opened from options, where
         // confirm arms and performs a delete; elsewhere confirm picks a team, or starts naming
         // one on an empty page.
         int slotEmpty = 0;
         // Tournament settings are forced on every frame of this screen.
         canvas.editingRoster = true;
         canvas.playMode = 2;
         canvas.tournamentRound = 0;
         GameCanvas.aiMode = 1;
         if(canvas.subState == 1) {
            if(canvas.confirmDelete == 1) {
               canvas.drawBackground(graphics, 101, 100);
            } else if(GameCanvas.teamSlots[GameCanvas.teamPage << 1].compareTo("#") != 0 && GameCanvas.teamCursor != 1) {
               canvas.drawBackground(graphics, 115, 104);
            } else {
               if(GameCanvas.teamCursor == 1) {
                  canvas.drawBackground(graphics, 168, 169);
               } else {
                  canvas.drawBackground(graphics, 168, 104);
               }

               slotEmpty = 1;
            }
         } else if(GameCanvas.teamSlots[GameCanvas.teamPage << 1].compareTo("#") == 0) {
            canvas.drawBackground(graphics, 168, 104);
            slotEmpty = 1;
         } else if(GameCanvas.teamCursor == 1) {
            canvas.drawBackground(graphics, 168, 169);
         } else {
            canvas.drawBackground(graphics, 179, 104);
         }

         if(canvas.subState == 1) {
            this.drawMenu(canvas, graphics, 94, 0, 0, false);
         } else if(GameCanvas.selectedTeams[0] == -1) {
            this.drawMenu(canvas, graphics, 166, 0, 0, false);
         } else {
            this.drawMenu(canvas, graphics, 170, 0, 0, false);
            // While picking the second team, the page holding the first is skipped; page 4 wraps
            // to 0.
            if(GameCanvas.selectedTeams[0] == GameCanvas.teamPage << 1) {
               ++GameCanvas.teamPage;
               if(GameCanvas.teamPage > 4) {
                  GameCanvas.teamPage = 0;
               }
            }
         }

         HighScoreManager.drawTeamPage(canvas, graphics, GameCanvas.teamPage);
         if(canvas.confirmDelete == 1) {
            // Delete warning: a filled bar two lines above the soft keys holding string 116.
            int warningY = 128 - Constants.SOFTKEY_SIZES[3] - 2 - GameCanvas.lineHeight - GameCanvas.lineHeight;
            graphics.setColor(16711680);
            graphics.fillRect(0, warningY, 128, GameCanvas.lineHeight);
            GameCanvas.drawCenteredText(graphics, GameCanvas.getString(116), warningY, 0, 128);
         }

         // Paging only while no member is being named (teamCursor 0): each press moves one page
         // with wrap, skips the first pick's page and cancels a pending delete; e.g. with the
         // first pick on page 2, down from page 1 lands on page 3.
         if((canvas.pressedKeys & '\u8100') != 0 && canvas.inputLocked == 0 && GameCanvas.teamCursor == 0) {
            ++GameCanvas.teamPage;
            if(GameCanvas.teamPage > 4) {
               GameCanvas.teamPage = 0;
            }

            if(GameCanvas.selectedTeams[0] == GameCanvas.teamPage << 1) {
               ++GameCanvas.teamPage;
            }

            if(GameCanvas.teamPage > 4) {
               GameCanvas.teamPage = 0;
            }

            canvas.confirmDelete = 0;
         }

         if((canvas.pressedKeys & '\u2004') != 0 && canvas.inputLocked == 0 && GameCanvas.teamCursor == 0) {
            --GameCanvas.teamPage;
            if(GameCanvas.teamPage < 0) {
               GameCanvas.teamPage = 4;
            }

            if(GameCanvas.selectedTeams[0] == GameCanvas.teamPage << 1) {
               --GameCanvas.teamPage;
            }

            if(GameCanvas.teamPage < 0) {
               GameCanvas.teamPage = 4;
            }

            canvas.confirmDelete = 0;
         }

         if((canvas.pressedKeys & 131104) != 0) {
            // In the manager a second confirm empties both slots and sets the page's first cash
            // entry to 100; the first confirm on a used page only arms the warning.
            if(canvas.subState == 1) {
               if(canvas.confirmDelete == 1) {
                  GameCanvas.teamSlots[GameCanvas.teamPage << 1] = "#";
                  GameCanvas.teamSlots[(GameCanvas.teamPage << 1) + 1] = "#";
                  GameCanvas.teamCash[GameCanvas.teamPage << 1] = 100;
                  canvas.confirmDelete = 0;
                  break;
               }

               if(GameCanvas.teamSlots[GameCanvas.teamPage << 1].compareTo("#") != 0 && GameCanvas.teamCursor == 0) {
                  canvas.confirmDelete = 1;
                  break;
               }
            }

            // A used page with no member being named is picked: the first pick records its leader
            // slot; the second seats both leaders, then appends each team's partner if present, so
            // playerCount ends between 2 and 4.
            if(slotEmpty != 1 && GameCanvas.teamCursor != 1) {
               if(GameCanvas.selectedTeams[0] == -1) {
                  GameCanvas.selectedTeams[0] = GameCanvas.teamPage << 1;
               } else {
                  GameCanvas.selectedTeams[1] = GameCanvas.teamPage << 1;
                  canvas.playerCount = 2;
                  GameCanvas.seatNames[0] = GameCanvas.teamSlots[GameCanvas.selectedTeams[0]];
                  GameCanvas.seatNames[1] = GameCanvas.teamSlots[GameCanvas.selectedTeams[1]];
                  canvas.seatCharacters[0] = GameCanvas.teamIcons[GameCanvas.selectedTeams[0]];
                  canvas.seatCharacters[1] = GameCanvas.teamIcons[GameCanvas.selectedTeams[1]];
                  if(GameCanvas.teamSlots[GameCanvas.selectedTeams[0] + 1].compareTo("#") != 0) {
                     GameCanvas.seatNames[canvas.playerCount] = GameCanvas.teamSlots[GameCanvas.selectedTeams[0] + 1];
                     canvas.seatCharacters[canvas.playerCount] = GameCanvas.teamIcons[GameCanvas.selectedTeams[0] + 1];
                     ++canvas.playerCount;
                  }

                  if(GameCanvas.teamSlots[GameCanvas.selectedTeams[1] + 1].compareTo("#") != 0) {
                     GameCanvas.seatNames[canvas.playerCount] = GameCanvas.teamSlots[GameCanvas.selectedTeams[1] + 1];
                     canvas.seatCharacters[canvas.playerCount] = GameCanvas.teamIcons[GameCanvas.selectedTeams[1] + 1];
                     ++canvas.playerCount;
                  }

                  // Copies all four seat names; seats beyond playerCount keep whatever seatNames
                  // held before.
                  for(int player = 0; player < 4; ++player) {
                     GameCanvas.playerNames[player] = GameCanvas.seatNames[player];
                  }

                  GameCanvas.playerCharacter = canvas.seatCharacters[0];
                  GameCanvas.opponentCharacter = canvas.seatCharacters[1];
                  GameCanvas.menuValues[2] = GameCanvas.playerCharacter * 128 << 8;
                  canvas.navigate(20, 0);
                  GameCanvas.stakes[0] = 0;
                  canvas.betStage = 0;
                  canvas.scores.syncTeams(canvas, 1);
               }
            } else {
               // Otherwise name entry opens for the next member and teamCursor advances: 1 for the
               // leader, 2 for the partner.
               canvas.navigate(32, 0);
               ++GameCanvas.teamCursor;
            }
         }

         // In the manager, back leaves only with no member being named and no pending delete;
         // outside it, only before any pick and naming. Every back also clears the cursor, both
         // picks and a pending delete.
         if(isBackPressed(canvas)) {
            if(canvas.subState == 1) {
               if(GameCanvas.teamCursor == 0 && canvas.confirmDelete == 0) {
                  canvas.navigate(33, 1);
                  canvas.subState = 0;
                  canvas.scores.syncTeams(canvas, 1);
               }
            } else if(GameCanvas.selectedTeams[0] == -1 && GameCanvas.teamCursor == 0) {
               canvas.navigate(12, 1);
            }

            GameCanvas.teamCursor = 0;
            GameCanvas.selectedTeams[0] = -1;
            GameCanvas.selectedTeams[1] = -1;
            canvas.confirmDelete = 0;
         }

         // Page arrows show only while paging is possible.
         if(GameCanvas.teamCursor == 0) {
            GameCanvas.drawUpDownArrows(graphics, 128 - Constants.ARROW_SIZES[3] * 2 - 3, 128 - Constants.ARROW_SIZES[3] - 1, 1, 1);
         }
         break;
      }
      case 27:
         canvas.drawBackground(graphics, 179, 0);
         // Sound prompt: row 0 turns sound on, row 1 off, and back is ignored; the main menu opens
         // once the choice is made with the screen still.
         GameCanvas.menuItem = this.drawMenu(canvas, graphics, 0, 101, GameCanvas.menuItem, true);
         if(GameCanvas.menuChoice >= 0 && GameCanvas.menuChoice != 16 && canvas.inputLocked == 0) {
            switch(GameCanvas.menuItem) {
            case 0:
               GameCanvas.soundOn = 1;
               GameCanvas.sound.setEnabled(true);
               break;
            case 1:
               GameCanvas.soundOn = 0;
               GameCanvas.sound.setEnabled(false);
            }

            if(GameCanvas.screenShift == 0) {
               canvas.navigate(1, 0);
            }
         }
         break;
      case 28:
         // Demo end screen: back opens the exit splash (38) with a 2000 ms timer.
         this.drawMenu(canvas, graphics, -1, 0, 0, false);
         canvas.drawBackground(graphics, 0, 199);
         drawTextBlock(canvas, graphics, 190, 2);
         if(isBackPressed(canvas)) {
            GameCanvas.screenId = 38;
            canvas.splashUntil = System.currentTimeMillis() + 2000L;
         }
         break;
      case 30: {
         // chrsImage is released before coins.png is created; the reverse swap happens below when
         // play starts.
         if(canvas.coinsImage == null) {
            canvas.chrsImage = null;

            try {
               canvas.coinsImage = Image.createImage("/coins.png");
            } catch (Exception e) {
            }
         }

         // coins.png holds two faces side by side, so one face is half the image width.
         int coinSize = canvas.coinsImage.getWidth() >> 1;
         // Centres the coin in the space below menuTop, which still holds the value from the most
         // recent drawMenu call, made here on the previous frame while tossStage is 0.
         int coinY = this.menuTop + (128 - this.menuTop >> 1) - (canvas.coinsImage.getHeight() >> 1);
         // animTick also advances at the end of render, so it moves by 2 per frame on this screen.
         ++GameCanvas.animTick;
         canvas.tossTimer = 0;
         if(canvas.tossStage == 0) {
            canvas.drawBackground(graphics, 103, 0);
         } else {
            canvas.drawBackground(graphics, 0, 0);
         }

         if(canvas.tossStage == 0) {
            // Choice stage: the picked coin blinks (two frames in four) and the other stays; the
            // left coin shows the image's left face, and the right coin, drawn coinSize further
            // left under its clip, shows the right face.
            GameCanvas.drawLeftRightArrows(graphics, 64 - Constants.ARROW_SIZES[10] - 2, 64 + Constants.ARROW_SIZES[10] + 2, coinY + coinSize, 1, 1);
            if(canvas.transitionDir == 0) {
               if(canvas.coinChoice == 0 && (GameCanvas.frameTick & 3) < 2 || canvas.coinChoice == 1) {
                  graphics.setClip(64 - coinSize - 10, coinY, coinSize, coinSize);
                  graphics.drawImage(canvas.coinsImage, 64 - coinSize - 10, coinY, 0);
               }

               if(canvas.coinChoice == 1 && (GameCanvas.frameTick & 3) < 2 || canvas.coinChoice == 0) {
                  graphics.setClip(74, coinY, coinSize, coinSize);
                  graphics.drawImage(canvas.coinsImage, 74 - coinSize, coinY, 0);
               }

               graphics.setClip(0, 0, 128, 128);
            }
         } else {
            // Once landed the frame is fixed at 1 + 4 * choice when tossResult is 0, else at the
            // other of 1 and 5; while spinning it cycles 0 to 7, one step per two ticks.
            if(canvas.tossStage >= 2) {
               if(GameCanvas.tossResult == 0) {
                  canvas.coinFrame = 1 + 4 * canvas.coinChoice;
               } else {
                  canvas.coinFrame = 1 + 4 * (1 - canvas.coinChoice);
               }
            } else {
               canvas.coinFrame = (GameCanvas.frameTick & 15) >> 1;
            }

            // Frames 3 to 5 show the second face.
            int faceOffset = 0;
            if(canvas.coinFrame >= 3 && canvas.coinFrame <= 5) {
               faceOffset = coinSize;
            }

            // Shadow is an ellipse 8 pixels tall on odd frames and 4 on even ones, centred on y
            // 94.
            int shadowHeight = (canvas.coinFrame & 1) * 4 + 4;
            int shadowY = 94 - (shadowHeight >> 1);
            // coinLift moves the coin from its rest height above the shadow.
            int coinTop = 94 - (coinSize >> 1) + canvas.coinLift;
            graphics.setColor(0);
            graphics.fillArc(64 - (coinSize >> 1), shadowY, coinSize, shadowHeight, 0, 360);
            // Frames 0 and 4 draw a full face, odd frames a squashed face over a dark ellipse, and
            // 2 and 6 an edge-on 2-pixel bar.
            switch(canvas.coinFrame) {
            case 0:
            case 4:
               graphics.setClip(64 - (coinSize >> 1), coinTop, coinSize, coinSize);
               graphics.drawImage(canvas.coinsImage, 64 - (coinSize >> 1) - faceOffset, coinTop, 0);
               break;
            case 1:
            case 3:
            case 5:
            case 7:
               graphics.fillArc(64 - (coinSize >> 1), coinTop + (coinSize >> 2) + 3, coinSize, coinSize / 3, 0, 360);

               // squash the coin face vertically by drawing every other image row
               for(int row = 0; row < coinSize >> 1; ++row) {
                  // The clip row minus the image top equals 2 * row, so screen line row shows
                  // image row 2 * row; e.g. row 3 shows image row 6.
                  graphics.setClip(64 - (coinSize >> 1), coinTop + row + (coinSize >> 2), coinSize, 1);
                  graphics.drawImage(canvas.coinsImage, 64 - (coinSize >> 1) - faceOffset, coinTop - row + (coinSize >> 2), 0);
               }
               break;
            case 2:
            case 6:
               graphics.setColor(8404992);
               graphics.fillRect(64 - (coinSize >> 1), coinTop + (coinSize >> 1) - 2, coinSize, 2);
            }

            graphics.setClip(0, 0, 128, 128);
         }

         if(canvas.tossStage == 0) {
            this.drawMenu(canvas, graphics, 119, 0, 0, false);
            // Left mask picks coin 0, right mask coin 1; confirm starts the toss.
            if((canvas.pressedKeys & 65552) != 0) {
               canvas.coinChoice = 0;
            }

            if((canvas.pressedKeys & 16448) != 0) {
               canvas.coinChoice = 1;
            }

            if((canvas.pressedKeys & 131104) != 0) {
               canvas.tossStage = 1;
               GameCanvas.screenShift = 0;
            }
         }

         // coinSpin turns 400 per frame modulo 4096 while coinLift accumulates coinLiftStep, which
         // grows by 1 each frame, so the lift follows a parabola. Landing requires coinLift to
         // equal 0 exactly.
         if(canvas.tossStage == 1) {
            GameCanvas.coinSpin += 400;
            GameCanvas.coinSpin &= 4095;
            canvas.coinLift += canvas.coinLiftStep;
            ++canvas.coinLiftStep;
            if(canvas.coinLift == 0) {
               canvas.tossStage = 2;
               // Only bit 11 of the spin decides: e.g. spin 2500 keeps 2048, giving tossResult 2,
               // while 1000 keeps 0, giving 0.
               GameCanvas.coinSpin &= 2048;
               GameCanvas.tossResult = 0;
               if(GameCanvas.coinSpin >= 2048) {
                  GameCanvas.tossResult = 2;
               }
            }
         }

         if(canvas.tossStage >= 2) {
            GameCanvas.drawCenteredText(graphics, GameCanvas.getString(140) + GameCanvas.currentFrame, 40 - GameCanvas.lineHeight, 0, 128);
            // tossResult 2 gives the first shot to seat 1, as a queued AI break against the AI or
            // as the second player otherwise; 0 gives it to seat 0.
            if((GameCanvas.tossResult & 2) == 2) {
               if(GameCanvas.aiMode == 0) {
                  GameCanvas.drawCenteredText(graphics, GameCanvas.getString(47 + GameCanvas.opponentCharacter), 40 + GameCanvas.lineHeight, 0, 128);
                  canvas.aiBreak = 1;
               } else {
                  GameCanvas.drawCenteredText(graphics, GameCanvas.playerNames[1], 40 + GameCanvas.lineHeight, 0, 128);
                  canvas.startingPlayer = 1;
                  GameCanvas.turn = 1;
               }

               drawTextBlock(canvas, graphics, 215, 40 + GameCanvas.lineHeight + GameCanvas.lineHeight);
            } else {
               GameCanvas.drawCenteredText(graphics, GameCanvas.playerNames[0], 40 + GameCanvas.lineHeight, 0, 128);
               drawTextBlock(canvas, graphics, 215, 40 + GameCanvas.lineHeight + GameCanvas.lineHeight);
               canvas.startingPlayer = 0;
            }

            // The result shows from tossStage 2 until it reaches 30, 28 frames, then the game
            // starts.
            ++canvas.tossStage;
            if(canvas.tossStage >= 30) {
               // For an AI break the AI state and turn are written after startGame, so these are
               // the values in force when play begins.
               if(canvas.aiBreak == 1) {
                  canvas.startGame(true);
                  canvas.aiBreak = 1;
                  GameCanvas.setupPhase = 0;
                  canvas.pauseTicks = 60;
                  canvas.aiScanStep = 1;
                  GameCanvas.turn = 1;
               } else {
                  canvas.startGame(true);
                  GameCanvas.turn = canvas.startingPlayer;
               }

               GameCanvas.screenShift = 0;
               // Swaps the coin image back out for chrs.png if the characters were released.
               if(canvas.chrsImage == null) {
                  canvas.coinsImage = null;

                  try {
                     canvas.chrsImage = Image.createImage("/chrs.png");
                  } catch (Exception e) {
                  }
               }

               canvas.setScreen(2);
               canvas.playTicks = 0;
            }
         }
         break;
      }
      case 31:
         // Title splash: flat fill and centred title image until splashUntil, then the sound
         // prompt (27).
         graphics.setColor(92, 92, 120);
         graphics.fillRect(0, 0, 128, 128);
         GameCanvas.menuItem = this.drawMenu(canvas, graphics, -1, 0, GameCanvas.menuItem, false);
         if(canvas.titleImage != null) {
            graphics.drawImage(canvas.titleImage, 128 - canvas.titleImage.getWidth() >> 1, 128 - canvas.titleImage.getHeight() >> 1, 0);
         }

         if(System.currentTimeMillis() > canvas.splashUntil) {
            GameCanvas.screenId = 27;
         }
         break;
      case 32: {
         // Name entry: a 4 by 8 on-screen keyboard edits canvas.nameChars up to 6 characters, with
         // nameLength kept between frames.
         int rowHeight = GameCanvas.lineHeight + 2;
         canvas.drawBackground(graphics, 103, 104);
         this.drawMenu(canvas, graphics, 118, 0, 0, false);
         // Only the title is drawn during a slide.
         if(GameCanvas.screenShift != 0) {
            break;
         }

         int length = canvas.nameLength;
         // Keys are squares sized from the width of "W" plus 2, on a pitch 2 larger, and the eight
         // columns are centred; e.g. a 10-pixel key gives pitch 12 and a left edge of (128 - 96)
         // >> 1 = 16.
         int keySize = GameCanvas.font.textWidth("W") + 2;
         int titleY = this.menuTop;
         int nameY = this.menuTop + rowHeight;
         int gridTop = nameY + rowHeight;
         int colStep = keySize + 2;
         int rowStep = colStep;
         int gridLeft = 128 - colStep * 8 >> 1;
         // The name is centred using only its first nameLength characters.
         int nameX = 128 - GameCanvas.font.textWidth(String.valueOf(canvas.nameChars).substring(0, length)) >> 1;
         // Tournament titles show string 13 with the member number and string 14 with the page
         // number plus 1; others show string 13 with rotatedA + 1.
         if(canvas.playMode == 2) {
            GameCanvas.drawCenteredText(graphics, GameCanvas.getString(13) + GameCanvas.teamCursor + " (" + GameCanvas.getString(14) + (GameCanvas.teamPage + 1) + ")", titleY, 0, 128);
         } else {
            GameCanvas.drawCenteredText(graphics, GameCanvas.getString(13) + (canvas.rotatedA + 1), titleY, 0, 128);
         }

         // Cell index is col + row * 8. Each key is a square with a second square one pixel up and
         // left over it; the selected key blinks, changing that fill two frames in four.
         for(int row = 0; row < 4; ++row) {
            for(int col = 0; col < 8; ++col) {
               graphics.setColor(15790320);
               graphics.fillRect(gridLeft + col * colStep, gridTop + row * rowStep, keySize, keySize);
               if(canvas.keyIndex == col + (row << 3) && (GameCanvas.frameTick & 3) < 2) {
                  graphics.setColor(14737632);
               } else {
                  graphics.setColor(6972064);
               }

               graphics.fillRect(gridLeft + col * colStep - 1, gridTop + row * rowStep - 1, keySize, keySize);
               GameCanvas.drawTextRegion(graphics, Constants.KEYBOARD_CHARS[col + (row << 3)], gridLeft + col * colStep, gridTop + row * rowStep - 1, 0, 128);
            }
         }

         GameCanvas.drawTextRegion(graphics, String.valueOf(canvas.nameChars), nameX, nameY, 0, 128);
         // Editing runs only on frames without the commit mask (131072) or the back mask.
         if((canvas.pressedKeys & 131072) == 0 && (canvas.pressedKeys & 262144) == 0) {
            // Typing appends the key's first character while fewer than 6 are held; key 26 instead
            // removes the last character and writes a space over it, at index 0 when already
            // empty.
            if((canvas.pressedKeys & 4128) != 0) {
               // key 26 is the delete key
               if(canvas.keyIndex == 26) {
                  if(length > 0) {
                     --length;
                  }

                  canvas.nameChars[length] = ' ';
               } else {
                  char[] keyChars = Constants.KEYBOARD_CHARS[canvas.keyIndex].toCharArray();
                  if(length < 6) {
                     canvas.nameChars[length] = keyChars[0];
                  }

                  if(length < 6) {
                     ++length;
                  }
               }
            }

            // Right and left step one key within 0 to 26; down moves a row and clamps to 26, e.g.
            // 20 becomes 26 rather than 28; up moves a row only from 8 upward.
            if((canvas.pressedKeys & 16448) != 0 && canvas.keyIndex < 26) {
               ++canvas.keyIndex;
            }

            if((canvas.pressedKeys & 65552) != 0 && canvas.keyIndex > 0) {
               --canvas.keyIndex;
            }

            if((canvas.pressedKeys & '\u8100') != 0) {
               if(canvas.keyIndex < 32) {
                  canvas.keyIndex += 8;
               }

               if(canvas.keyIndex > 26) {
                  canvas.keyIndex = 26;
               }
            }

            if((canvas.pressedKeys & '\u2004') != 0 && canvas.keyIndex >= 8) {
               canvas.keyIndex -= 8;
            }
         }

         // The underscore cursor blinks after the name and is hidden once 6 characters are typed.
         if((GameCanvas.animTick & 3) < 2 && length != 6) {
            GameCanvas.drawTextRegion(graphics, "_", nameX + GameCanvas.font.textWidth(String.valueOf(canvas.nameChars).substring(0, length)), nameY, 0, 128);
         }

         canvas.nameLength = length;
         // Commit ignores an empty name. A roster name goes into the slot being edited, any other
         // into seat rotatedA; the buffer then resets to ten spaces and character select follows.
         if((canvas.pressedKeys & 131072) != 0) {
            String name = String.valueOf(canvas.nameChars).substring(0, length);
            if(name.compareTo("") == 0) {
               break;
            }

            if(canvas.editingRoster) {
               GameCanvas.teamSlots[(GameCanvas.teamPage << 1) + (GameCanvas.teamCursor - 1)] = name;
            } else {
               GameCanvas.seatNames[canvas.rotatedA] = name;
               GameCanvas.playerNames[canvas.rotatedA] = name;
            }

            canvas.nameChars = "          ".toCharArray();
            canvas.keyIndex = 0;
            canvas.nameLength = 0;
            if(canvas.playMode == 2) {
               canvas.navigate(18, 0);
            } else {
               canvas.navigate(18, 0);
            }

            // Saves through syncHighScores after a name is set.
            canvas.scores.syncHighScores(canvas, 1);
         }

         // Back: a tournament returns to the team page and undoes the teamCursor step taken there;
         // quick play returns to game type for mode 3 or to frame count otherwise; a career
         // returns to difficulty.
         if(isBackPressed(canvas)) {
            if(canvas.playMode == 2) {
               canvas.navigate(26, 1);
               --GameCanvas.teamCursor;
            } else if(canvas.playMode == 0) {
               if(GameCanvas.gameMode == 3) {
                  canvas.navigate(12, 1);
               } else {
                  canvas.navigate(21, 1);
               }
            } else {
               canvas.navigate(13, 1);
            }
         }
         break;
      }
      case 33:
         canvas.drawBackground(graphics, 179, 104);
         // Options: the paused variant uses title 110 and rows from 97; back returns to pause or
         // to the main menu.
         if(canvas.wasPaused) {
            GameCanvas.optionsSelection = this.drawMenu(canvas, graphics, 110, 97, 0, true);
         } else {
            GameCanvas.optionsSelection = this.drawMenu(canvas, graphics, 92, 93, GameCanvas.optionsSelection, true);
         }

         if(GameCanvas.menuChoice >= 0 && GameCanvas.screenShift == 0) {
            if(GameCanvas.menuChoice == 16) {
               if(canvas.wasPaused) {
                  canvas.navigate(4, 1);
               } else {
                  canvas.navigate(1, 1);
               }
            } else {
               switch(GameCanvas.menuChoice) {
               case 0:
                  // Row 0 toggles sound, whose label drawMenu builds from string 98 + soundOn, and
                  // saves.
                  GameCanvas.soundOn = 1 - GameCanvas.soundOn;
                  if(GameCanvas.soundOn == 0) {
                     GameCanvas.sound.setEnabled(false);
                  } else {
                     GameCanvas.sound.setEnabled(true);
                  }

                  canvas.scores.syncHighScores(canvas, 1);
                  break;
               case 1:
                  // Row 1 opens the team manager (subState 1) with no picks; row 2 opens the reset
                  // confirm, also with subState 1.
                  canvas.subState = 1;
                  canvas.rotatedA = 0;
                  GameCanvas.selectedTeams[0] = -1;
                  GameCanvas.selectedTeams[1] = -1;
                  canvas.navigate(26, 0);
                  break;
               case 2:
                  canvas.subState = 1;
                  canvas.navigate(35, 0);
               }
            }
         }
         break;
      case 34:
      case 40:
         // Screen 40 (from the main menu) and mode 3 games show text 200 under the menu; screen 34
         // in other modes shows career text 214, or the stake at risk (string 177) when there is
         // one.
         if(GameCanvas.screenId == 40 || GameCanvas.gameMode == 3) {
            canvas.drawBackground(graphics, 101, 100);
         } else {
            canvas.drawBackground(graphics, 179, 104);
         }

         if(GameCanvas.screenId == 34 && GameCanvas.gameMode != 3) {
            if(canvas.playMode == 1) {
               GameCanvas.menuItem = this.drawMenu(canvas, graphics, 106, 100, GameCanvas.menuItem, true);
               drawTextBlock(canvas, graphics, 214, this.menuTop + Constants.MENU_SIZES[7] * 2 + 2);
            } else {
               GameCanvas.menuItem = this.drawMenu(canvas, graphics, 176, 100, GameCanvas.menuItem, false);
               if(GameCanvas.stakes[0] > 0) {
                  GameCanvas.drawCenteredText(graphics, GameCanvas.getString(177) + GameCanvas.stakes[0], this.menuTop + this.itemSpacing * 3, 0, 128);
               }
            }
         } else {
            if(GameCanvas.screenId == 40) {
               GameCanvas.menuItem = this.drawMenu(canvas, graphics, 107, 0, GameCanvas.menuItem, true);
            } else {
               GameCanvas.menuItem = this.drawMenu(canvas, graphics, 106, 0, GameCanvas.menuItem, true);
            }

            drawTextBlock(canvas, graphics, 200, 64);
         }

         if(GameCanvas.menuChoice >= 0 && canvas.transitionDir == 0) {
            if(GameCanvas.menuChoice == 16) {
               if(canvas.pauseFlag == 1) {
                  canvas.navigate(4, 0);
               } else {
                  canvas.navigate(1, 0);
               }
            } else {
               // On screen 40 and in mode 3 any confirmed row counts as row 1.
               if((GameCanvas.screenId == 40 || GameCanvas.gameMode == 3) && GameCanvas.menuItem >= 0) {
                  GameCanvas.menuItem = 1;
               }

               switch(GameCanvas.menuItem) {
               case 0:
                  if(canvas.pauseFlag == 1) {
                     canvas.navigate(4, 0);
                  } else {
                     canvas.navigate(1, 0);
                  }
                  break;
               case 1:
                  // Quitting a paused game sets messageActive 1. Mode 3 returns to the main menu;
                  // other non-career games go to results as a forfeit, with frameWinner 1 (or the
                  // side not on turn in tournament round 0), currentFrame set to the last frame so
                  // screen 14 treats the match as decided, and scoreApplied cleared so the stakes
                  // settle.
                  if(canvas.pauseFlag == 1) {
                     GameCanvas.messageActive = 1;
                     if(canvas.playMode != 1) {
                        if(GameCanvas.gameMode == 3) {
                           canvas.navigate(1, 0);
                           break;
                        }

                        GameCanvas.screenId = 14;
                        if(canvas.playMode == 2 && canvas.tournamentRound == 0) {
                           GameCanvas.frameWinner = 1 - GameCanvas.turn;
                        } else {
                           GameCanvas.frameWinner = 1;
                        }

                        GameCanvas.currentFrame = GameCanvas.framesToPlay;
                        GameCanvas.scoreApplied = 0;
                        canvas.shownCharacter = -1;
                     } else {
                        // Quitting a career restocks a broke seat 0 with 10, saves the name and
                        // returns to the main menu.
                        if(GameCanvas.seatCash[0] == 0) {
                           GameCanvas.seatCash[0] = 10;
                        }

                        if(canvas.playMode != 2 || canvas.tournamentRound != 0) {
                           canvas.scores.syncName(canvas, 1);
                        }

                        canvas.navigate(1, 0);
                     }

                     // Reached on the forfeit and career paths; the mode 3 path has already left
                     // the switch.
                     canvas.pauseFlag = 0;
                  } else {
                     // Quitting with no game paused drops the title image and opens the demo end
                     // screen (28) in demo mode, else the exit splash (38).
                     canvas.titleImage = null;
                     if(GameCanvas.demoMode) {
                        GameCanvas.screenId = 28;
                     } else {
                        GameCanvas.screenId = 38;
                     }
                  }
               }
            }
         }
         break;
      case 35:
         // Reset confirm: row 1 restores every high score entry from the defaults, saves and
         // erases the saves; row 0 or back returns to options.
         canvas.drawBackground(graphics, 179, 104);
         GameCanvas.menuItem = this.drawMenu(canvas, graphics, 95, 100, GameCanvas.menuItem, true);
         drawTextBlock(canvas, graphics, 96, this.menuTop + Constants.MENU_SIZES[7] * 2 + 4);
         if(GameCanvas.menuChoice >= 0 && canvas.inputLocked == 0) {
            if(GameCanvas.menuChoice == 16) {
               canvas.navigate(33, 0);
            } else {
               switch(GameCanvas.menuItem) {
               case 0:
                  canvas.navigate(33, 0);
                  break;
               case 1:
                  for(int entry = 0; entry < canvas.scores.highScoreNames.length; ++entry) {
                     canvas.scores.highScoreNames[entry] = canvas.scores.defaultNames[entry];
                     canvas.scores.highScores[entry] = canvas.scores.defaultScores[entry];
                     canvas.scores.characterIndices[entry] = canvas.scores.defaultCharacterIndices[entry];
                  }

                  canvas.scores.syncHighScores(canvas, 1);
                  HighScoreManager.eraseSaves(canvas);
                  canvas.navigate(33, 0);
               }
            }
         }
         break;
      case 37:
      case 38: {
         // The logo is created on the first frame with a 2000 ms timer; screen 38 releases the
         // background image first. Both screens centre the logo on black, and 38 adds text lines
         // above and below it.
         if(canvas.logoImage == null) {
            if(GameCanvas.screenId == 38) {
               canvas.backgroundImage = null;
            }

            try {
               canvas.logoImage = Image.createImage("/handsonlogo.png");
               canvas.splashUntil = System.currentTimeMillis() + 2000L;
            } catch (Exception e) {
            }
         }

         graphics.setColor(0);
         graphics.fillRect(0, 0, 128, 128);
         int logoY = 128 - canvas.logoImage.getHeight() >> 1;
         graphics.drawImage(canvas.logoImage, 128 - canvas.logoImage.getWidth() >> 1, logoY, 0);
         if(GameCanvas.screenId == 38) {
            GameCanvas.drawCenteredText(graphics, "(C) 2007 EXAMPLE", 1, 0, 128);
            GameCanvas.drawCenteredText(graphics, "SAMPLE GAMES LTD.", 14, 0, 128);
            GameCanvas.drawCenteredText(graphics, "WWW.SAMPLEGAMES.EXAMPLE", logoY + canvas.logoImage.getHeight() + 2, 0, 128);
         }

         if(System.currentTimeMillis() > canvas.splashUntil) {
            // When the timer ends, 37 frees the logo, creates the title image and starts loading
            // at screen 0; 38 saves high scores and clears Pool.running.
            if(GameCanvas.screenId == 37) {
               GameCanvas.screenId = 0;
               canvas.logoImage = null;

               try {
                  canvas.titleImage = Image.createImage("/title.png");
               } catch (Exception e) {
               }
            } else {
               canvas.scores.syncHighScores(canvas, 1);
               Pool.running = false;
            }
         }
         break;
      }
      default:
         break;
      }

      // The blocking prompt is cleared only after the screen has run one full frame.
      if(canvas.pendingUpdate > 0) {
         canvas.pendingUpdate = 0;
      }

      ++GameCanvas.animTick;
      // The first gameplay frame in demo mode sets a deadline 120000 ms (two minutes) ahead; once
      // it passes, every frame not on the exit splash is sent to the demo end screen, and nothing
      // here resets it.
      if(GameCanvas.demoMode) {
         if(GameCanvas.screenId == 2 && canvas.demoDeadline == 0L) {
            canvas.demoDeadline = System.currentTimeMillis() + 120000L;
         }

         if(canvas.demoDeadline > 0L && canvas.demoDeadline < System.currentTimeMillis() && GameCanvas.screenId != 38) {
            GameCanvas.screenId = 28;
         }
      }
   }

   /**
    * Confirm mask 131104, ignored while a slide shifts the screen.
    */
   private static boolean isConfirmPressed(GameCanvas canvas) {
      return (canvas.pressedKeys & 131104) != 0 && GameCanvas.screenShift == 0;
   }

   /**
    * Back mask 262144, likewise ignored during a slide.
    */
   private static boolean isBackPressed(GameCanvas canvas) {
      return (canvas.pressedKeys & 262144) != 0 && GameCanvas.screenShift == 0;
   }

   /**
    * Draws a strip of five portraits centred on selected, handles left and right, and returns the
    * new selection in 0 to 5. menuValues[0] holds the strip's offset in 1/256 pixel.
    */
   private int drawCharacterCarousel(GameCanvas canvas, Graphics graphics, int id, int y, int spacing, int selected) {
      // Leftmost slot starts two spacings left of 51, moved by the whole-pixel part of the offset.
      int x = 51 - spacing * 2 + (GameCanvas.menuValues[0] >> 8);
      graphics.setColor(9474192);
      graphics.fillRect(0, y - 1, 128, 28);
      graphics.setColor(2103361);
      graphics.fillRect(0, y, 128, 26);
      // Starts two characters before the selection, wrapping over six; e.g. selected 1 draws 5, 0,
      // 1, 2 and 3.
      int character = selected - 2;
      if(character < 0) {
         character += 6;
      }

      for(int slot = 0; slot < 5; ++slot) {
         drawCharacter(canvas, graphics, character, x, y, false, 128);
         ++character;
         if(character >= 6) {
            character = 0;
         }

         x += spacing;
      }

      // The frame image is centred over the middle slot and sprite 7 is drawn on both neighbours;
      // the areas beyond them are then painted over, leaving three slots visible.
      graphics.drawImage(canvas.frameImage, 128 - GameCanvas.frameWidth >> 1, y - 2, 0);
      drawCharacter(canvas, graphics, 7, 51 - spacing, y, false, 128);
      drawCharacter(canvas, graphics, 7, 51 + spacing, y, false, 128);
      graphics.setColor(2103361);
      graphics.fillRect(51 + spacing + 26, y, 52, 26);
      graphics.fillRect(0, y, 51 - spacing - 2, 26);
      GameCanvas.drawLeftRightArrows(graphics, 51 - spacing - Constants.ARROW_SIZES[10] * 2, 51 + spacing + 26 + Constants.ARROW_SIZES[10], y + (26 - Constants.ARROW_SIZES[11] >> 1), 1, 1);
      // The offset loses a quarter per frame and snaps to 0 within plus or minus 128 (half a
      // pixel); e.g. 8704 (34 pixels) becomes 6528, then 4896.
      GameCanvas.menuValues[0] -= GameCanvas.menuValues[0] / 4;
      if(GameCanvas.menuValues[0] > -128 && GameCanvas.menuValues[0] < 128) {
         GameCanvas.menuValues[0] = 0;
      }

      // Left steps back and moves the offset one spacing negative, right steps forward and moves
      // it positive, so the strip starts a slot away and eases into place.
      if((canvas.pressedKeys & 65552) != 0) {
         --selected;
         if(selected < 0) {
            selected = 5;
         }

         GameCanvas.menuValues[0] -= spacing << 8;
      }

      if((canvas.pressedKeys & 16448) != 0) {
         ++selected;
         if(selected >= 6) {
            selected = 0;
         }

         GameCanvas.menuValues[0] += spacing << 8;
      }

      return selected;
   }

   /**
    * Draws one 26-pixel portrait cell from chrsImage, inset 2 pixels inside the frame image when
    * framed, clipped to a centred band clipWidth wide.
    */
   public static void drawCharacter(GameCanvas canvas, Graphics graphics, int index, int x, int y, boolean framed, int clipWidth) {
      int frameOffset = 0;
      int inset = 0;
      // Bitwise and binds after the addition, so phase cycles over 128 ticks, shifted 27 per
      // character so poses differ; e.g. index 2 at frameTick 74 gives (74 + 54) & 127 = 0.
      int phase = GameCanvas.frameTick + index * 27 & 127;
      int margin = 128 - clipWidth >> 1;
      if(framed) {
         inset = 2;
      }

      // the second sprite row holds the alternate pose shown briefly during each cycle
      if(canvas.chrsImage.getHeight() > 26 && (phase < 2 || phase == 30 || phase == 31)) {
         frameOffset = -26;
      }

      // Clips a portrait that crosses the band edge; e.g. margin 0 and x + inset of -10 give a
      // clip at x 0, 16 wide.
      if(x + inset < margin) {
         graphics.setClip(margin, y + inset, 26 - (margin - (x + inset)), 26);
      } else if(x + inset + 26 > 128 - margin) {
         graphics.setClip(x + inset, y + inset, 26 - (x + inset + 26 - (128 - margin)), 26);
      } else {
         graphics.setClip(x + inset, y + inset, 26, 26);
      }

      // Shifting the image left by index * 26 selects the cell, and frameOffset -26 moves up to
      // the second row.
      graphics.drawImage(canvas.chrsImage, x + inset - index * 26, y + inset + frameOffset, 0);
      graphics.setClip(0, 0, 128, 128);
      if(framed) {
         graphics.drawImage(canvas.frameImage, x, y, 0);
      }

   }

   /**
    * Wraps the text id at 120 pixels and centres its lines from y, two pixels tighter than
    * lineHeight; it refills the shared wrappedLines, replacing text wrapped earlier in the frame.
    */
   private static void drawTextBlock(GameCanvas canvas, Graphics graphics, int textId, int y) {
      GameCanvas.wrapLines(null, textId, 120);

      for(int lineIndex = 0; lineIndex < GameCanvas.wrappedLines.size(); ++lineIndex) {
         GameCanvas.currentLine = (String)GameCanvas.wrappedLines.elementAt(lineIndex);
         GameCanvas.drawCenteredText(graphics, GameCanvas.currentLine, y + lineIndex * (GameCanvas.lineHeight - 2), 0, 128);
      }

   }

   /**
    * Draws the title bar, the row list and the selection spinner, advances any slide, handles up,
    * down, confirm and back, and returns the updated selection. firstItemId is both the first
    * row's string id and the index into GameCanvas.flags that gives the row count. menuChoice ends
    * as -1, the row on confirm, or 16 on back.
    */
   private int drawMenu(GameCanvas canvas, Graphics graphics, int titleId, int firstItemId, int selected, boolean withTitle) {
      int top = GameCanvas.titleY;
      int rowOffset = 0;
      int rowHeight = Constants.MENU_SIZES[7] + 2;
      // Text is centred within title and row bars of heights MENU_SIZES[3] and MENU_SIZES[7].
      int titleTextOffset = (Constants.MENU_SIZES[3] - GameCanvas.lineHeight >> 1) + 2;
      int itemTextOffset = (Constants.MENU_SIZES[7] - GameCanvas.lineHeight >> 1) + 1;
      // withTitle moves the bar and list below the title image.
      if(withTitle) {
         top += GameCanvas.titleHeight + 2;
      }

      int listTop = top + Constants.MENU_SIZES[3] + 3;
      this.menuTop = listTop;
      this.itemSpacing = rowHeight;
      // The non-short-circuit | still compares both ids; either change reloads. Title 149 appends
      // the level number, e.g. levelIndex 2 adds 3; as this happens only on reload, a new level
      // under the same ids keeps the old title.
      if(this.lastItemsId != firstItemId | titleId != this.lastTitleId) {
         this.lastItemsId = firstItemId;
         this.lastTitleId = titleId;
         this.reloadItems = true;
         if(titleId == -1) {
            this.titleText = "";
         } else {
            this.titleText = GameCanvas.getString(titleId);
         }

         if(titleId == 149) {
            this.titleText = this.titleText + (canvas.levelIndex + 1);
         }
      }

      // The demo main menu alternates strings 77 and 78 every 16 frames.
      if(GameCanvas.demoMode && GameCanvas.screenId == 1) {
         if((GameCanvas.frameTick & 31) < 16) {
            this.titleText = GameCanvas.getString(77);
         } else {
            this.titleText = GameCanvas.getString(78);
         }
      }

      // Reset on every call, so menuChoice is non-negative only on the frame of a press.
      GameCanvas.menuChoice = -1;
      int[] cursor = new int[3];
      if(withTitle) {
         canvas.drawTitle(graphics, GameCanvas.titleY + Constants.MENU_SIZES[3] + 3);
      }

      // Slide: screenShift comes from the sine table at screenTimer converted to degrees
      // (screenTimer * 360 / 4096; 3072 gives 270, 4000 gives 351). Directions 1 and 4 shift
      // negative, 2 and 3 positive; slideOffset moves 20 per frame, staying at 0 when direction 2
      // starts from 0.
      if(canvas.transitionDir == 0) {
         GameCanvas.screenShift = 0;
         GameCanvas.slideOffset = 0;
      } else if(canvas.transitionDir != 2 && canvas.transitionDir != 3) {
         GameCanvas.screenShift = -((canvas.sinFull[canvas.screenTimer * 360 / 4096] >> 4) + 256);
         GameCanvas.slideOffset -= 20;
      } else {
         GameCanvas.screenShift = (canvas.sinFull[canvas.screenTimer * 360 / 4096] >> 4) + 256;
         if(canvas.transitionDir != 2 || GameCanvas.slideOffset != 0) {
            GameCanvas.slideOffset += 20;
         }
      }

      // Directions 1 and 3 count screenTimer up 160 per frame to 4000, then finishTransition
      // switches screens and the direction becomes 2 or 4, which count down to 3072 and end at 0;
      // e.g. from 3900 one step reaches 4060. Progress needs screenTimer above 3072. A switch to
      // gameplay returns 0 at once.
      if(canvas.transitionDir != 0) {
         if(canvas.transitionDir == 2 && canvas.screenTimer > 3072) {
            canvas.screenTimer -= 160;
            if(canvas.screenTimer <= 3072) {
               canvas.screenTimer = 3072;
               canvas.transitionDir = 0;
            }
         } else if(canvas.transitionDir == 1 && canvas.screenTimer > 3072) {
            canvas.screenTimer += 160;
            if(canvas.screenTimer >= 4000) {
               canvas.transitionDir = 2;
               this.finishTransition(canvas);
               if(GameCanvas.screenId == 2) {
                  GameCanvas.screenShift = 0;
               }

               if(GameCanvas.screenId == 2) {
                  return 0;
               }
            }
         } else if(canvas.transitionDir == 3 && canvas.screenTimer > 3072) {
            canvas.screenTimer += 160;
            if(canvas.screenTimer >= 4000) {
               canvas.transitionDir = 4;
               this.finishTransition(canvas);
               // Arriving at pause through direction 3 clears wasPaused.
               if(GameCanvas.screenId == 4) {
                  canvas.wasPaused = false;
               }

               if(GameCanvas.screenId == 2) {
                  return 0;
               }
            }
         } else if(canvas.transitionDir == 4 && canvas.screenTimer > 3072) {
            canvas.screenTimer -= 160;
            if(canvas.screenTimer <= 3072) {
               canvas.transitionDir = 0;
            }
         }
      }

      // Spinner x centres MENU_SIZES[6] on the screen and follows the slide.
      cursor[0] = (128 - Constants.MENU_SIZES[6] >> 1) + GameCanvas.screenShift;
      GameCanvas.font.textWidth(this.titleText);
      GameCanvas.font.textWidth(this.titleText);
      if(this.titleText != "") {
         canvas.drawIconBar(graphics, GameCanvas.titleY, 0);
         graphics.setClip(0, 0, 128, 128);
         if(GameCanvas.screenShift == 0) {
            GameCanvas.drawCenteredText(graphics, this.titleText, GameCanvas.titleY + titleTextOffset, 0, 128);
         }
      }

      // Row count comes from flags; the cached strings are refetched only on reload.
      this.itemCount = GameCanvas.flags[firstItemId];
      this.itemEnd = this.itemCount;
      this.scrolling = false;
      if(this.reloadItems) {
         this.scrollOffset = 0;

         for(int item = 0; item < this.itemCount; ++item) {
            if(GameCanvas.screenId != 36) {
               this.itemText = GameCanvas.getString(firstItemId + item);
            }

            this.itemTexts[item] = this.itemText;
         }
      }

      // Lists longer than three rows scroll: the list drops below an up arrow, and a selection
      // below the window becomes its last row; e.g. 5 rows with selection 4 give scrollOffset 2.
      if(this.itemCount > this.visibleItems) {
         this.scrolling = true;
         listTop += Constants.ARROW_SIZES[3] + 1;
         this.itemEnd = this.scrollOffset + this.visibleItems;
         if(selected > this.visibleItems + this.scrollOffset - 1) {
            this.scrollOffset = selected - this.visibleItems + 1;
         }
      } else {
         this.scrollOffset = 0;
      }

      // The selected row gets bar style 1 and records the spinner position; other rows use style
      // 2.
      for(int row = this.scrollOffset; row < this.itemEnd; ++row) {
         if(selected == row) {
            GameCanvas.cursorY = listTop + rowOffset;
            GameCanvas.cursorX = cursor[0];
         }

         if(selected == row) {
            canvas.drawIconBar(graphics, listTop + rowOffset, 1);
         } else {
            canvas.drawIconBar(graphics, listTop + rowOffset, 2);
         }

         graphics.setClip(0, 0, 128, 128);
         this.itemText = this.itemTexts[row];
         // Screen 16 rows are built around player names; options row 0 appends the sound state
         // string 98 + soundOn.
         if(GameCanvas.screenId == 16) {
            if(selected == row) {
               if(row == 0) {
                  GameCanvas.drawCenteredText(graphics, GameCanvas.playerNames[0] + this.itemText, listTop + rowOffset + itemTextOffset, 0, 128);
               } else {
                  GameCanvas.drawCenteredText(graphics, GameCanvas.playerNames[0] + this.itemText + GameCanvas.playerNames[1], listTop + rowOffset + itemTextOffset, 0, 128);
               }
            } else if(row == 0) {
               GameCanvas.drawCenteredText(graphics, GameCanvas.playerNames[0] + this.itemText, listTop + rowOffset + itemTextOffset, 0, 128);
            } else {
               GameCanvas.drawCenteredText(graphics, GameCanvas.playerNames[0] + this.itemText + GameCanvas.playerNames[1], listTop + rowOffset + itemTextOffset, 0, 128);
            }
         } else if(GameCanvas.screenId == 33 && row == 0) {
            GameCanvas.drawCenteredText(graphics, this.itemText + " " + GameCanvas.getString(98 + GameCanvas.soundOn), listTop + rowOffset + itemTextOffset, 0, 128);
         } else {
            GameCanvas.drawCenteredText(graphics, this.itemText, listTop + rowOffset + itemTextOffset, 0, 128);
         }

         if(selected == row) {
            graphics.setClip(0, 0, 128, 128);
         }

         rowOffset += rowHeight;
      }

      // The spinner is drawn at the last recorded cursor position whenever any rows exist.
      if(this.itemCount > 0) {
         GameCanvas.drawSpinner(graphics, GameCanvas.cursorX, GameCanvas.cursorY);
      }

      // Up and down wrap; wrapping down to 0 also resets the window. spinnerSet is 0 after up and
      // 1 after down.
      if(this.itemCount > 1) {
         if((canvas.pressedKeys & '\u2004') != 0) {
            --selected;
            if(selected < 0) {
               selected = this.itemCount - 1;
            }

            if(this.scrolling) {
               if(selected < this.scrollOffset) {
                  this.scrollOffset = selected;
               }

               if(selected > this.visibleItems + this.scrollOffset - 1) {
                  this.scrollOffset = selected - this.visibleItems + 1;
               }
            }

            GameCanvas.spinnerIndex = 1;
            GameCanvas.spinnerSet = 0;
         }

         if((canvas.pressedKeys & '\u8100') != 0) {
            ++selected;
            if(selected >= this.itemCount) {
               selected = 0;
               this.scrollOffset = 0;
            }

            if(this.scrolling && selected > this.visibleItems + this.scrollOffset - 1) {
               this.scrollOffset = selected - this.visibleItems + 1;
            }

            GameCanvas.spinnerIndex = 1;
            GameCanvas.spinnerSet = 1;
         }
      }

      // Confirm sets menuChoice to the row and plays sound 1; back then overrides it with 16 if
      // both masks are down.
      if((canvas.pressedKeys & 131104) != 0) {
         GameCanvas.menuChoice = selected;
         canvas.playSound(1);
      }

      if((canvas.pressedKeys & 262144) != 0) {
         GameCanvas.menuChoice = 16;
      }

      if(this.scrolling) {
         GameCanvas.drawUpDownArrows(graphics, this.menuTop, listTop + rowOffset - rowHeight + 13 + 1, 1, 1);
      }

      // Strings stay cached until the ids change or finishTransition asks again.
      this.reloadItems = false;
      return selected;
   }

   /**
    * Completes the outgoing half of a slide: fixes screenTimer at 4000, makes pendingScreen
    * current and resets list scroll, the menu cache and menuItem. Gameplay gets zoomScale 271183
    * and no shift; name entry gets a blank ten-space buffer, and when editing the roster the slot
    * being named is set to "#" until a name is committed.
    */
   private void finishTransition(GameCanvas canvas) {
      canvas.screenTimer = 4000;
      GameCanvas.screenId = canvas.pendingScreen;
      GameCanvas.listOffset = 0;
      this.scrollOffset = 0;
      this.reloadItems = true;
      GameCanvas.menuItem = 0;
      if(GameCanvas.screenId == 2) {
         canvas.zoomScale = 271183;
      }

      if(GameCanvas.screenId == 2) {
         GameCanvas.screenShift = 0;
      }

      if(GameCanvas.screenId == 32) {
         canvas.nameChars = "          ".toCharArray();
         canvas.keyIndex = 0;
         canvas.nameLength = 0;
         if(canvas.editingRoster) {
            GameCanvas.teamSlots[(GameCanvas.teamPage << 1) + (GameCanvas.teamCursor - 1)] = "#";
         }
      }

   }

   /**
    * Creates four images through loadImage; each failure yields null.
    */
   private void preloadImages(GameCanvas canvas) {
      try {
         loadImage("strength");
         loadImage("modes");
         loadImage("cueball");
         loadImage("think");
      } catch (Exception e) {
      }
   }

   /**
    * Returns null instead of throwing when the resource cannot be created.
    */
   private static Image loadImage(String name) {
      try {
         return Image.createImage("/" + name + ".png");
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Returns early when barIndex matches loadedBar and a background is still held. Otherwise the
    * old background reference is dropped before /bar1.png is created, a failed load leaves it
    * null, and loadedBar is set to 1.
    */
   private void loadBar(GameCanvas canvas, int barIndex) {
      if(barIndex == this.loadedBar && canvas.backgroundImage != null) {
         return;
      }

      canvas.backgroundImage = null;

      try {
         canvas.backgroundImage = Image.createImage("/bar" + 1 + ".png");
      } catch (Exception e) {
      }

      this.loadedBar = 1;
   }

   /**
    * Progress bar: 64 * loadStep / 12 pixels inside a 66 by 6 border, e.g. step 6 fills 32; the
    * title image is centred behind it once it exists.
    */
   private static void drawLoadingScreen(Graphics graphics, GameCanvas canvas) {
      graphics.setColor(92, 92, 120);
      graphics.fillRect(0, 0, 128, 128);
      int progress = 64 * canvas.loadStep / 12;
      if(canvas.titleImage != null) {
         graphics.drawImage(canvas.titleImage, 128 - canvas.titleImage.getWidth() >> 1, 128 - canvas.titleImage.getHeight() >> 1, 0);
      }

      graphics.setColor(0);
      graphics.fillRect(31, 119, 66, 6);
      graphics.setColor(65535);
      graphics.fillRect(32, 120, progress, 4);
   }
}
