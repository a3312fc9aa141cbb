import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenPainter implements Constants {
   int visibleItems = 3;
   int scrollOffset = 0;
   int itemEnd = 0;
   int itemCount = 0;
   boolean scrolling = false;
   String itemText = "";
   String[] itemTexts = new String[]{"", "", "", "", "", "", "", ""};
   String titleText = "";
   int lastItemsId = -1;
   int lastTitleId = -99;
   boolean reloadItems = true;
   public int menuTop = 0;
   public int itemSpacing = 0;
   int[] barIndices = new int[]{1, 2, 0, 1, 2, 0, 1, 2, 0};
   public int loadedBar = -1;

   public final void render(Graphics graphics, GameCanvas canvas) {
      if(!canvas.ready) {
         return;
      }

      if(canvas.interrupted > 0) {
         GameCanvas.slideX = 0;
         GameCanvas.slideVelocity = 0;
         canvas.drawSoftKeys(graphics, 103, 0);
         GameCanvas.drawWidget(graphics, GameCanvas.font.stringWidth(GameCanvas.getString(113)) + 8, GameCanvas.fontHeight + 4, 0, 0);
         GameCanvas.drawTextClipped(graphics, GameCanvas.getString(113), 64 - (GameCanvas.fontHeight >> 1), 0, 128);
         if((canvas.keysPressed & 131104) == 0) {
            return;
         }

         canvas.clearInput();
      }

      switch(GameCanvas.screen) {
      case 0:
         drawLoadingScreen(graphics, canvas);
         ++canvas.loadStep;

         try {
            if(canvas.loadStep == 2) {
               GameCanvas.sound.track = GameCanvas.music;
               GameCanvas.sound.load();
               GameCanvas.sound.setEnabled(false);
            }

            if(canvas.loadStep == 3) {
               canvas.charactersImage = Image.createImage("/chrs.png");
               canvas.frameImage = Image.createImage("/frame.png");
               GameCanvas.frameWidth = canvas.frameImage.getWidth();
            }

            if(canvas.loadStep == 4) {
               this.loadBar(canvas, this.barIndices[GameCanvas.tick & 3]);
            }

            if(canvas.loadStep == 6) {
               GameCanvas.loadTable("/costab.bin", canvas.cosTable);
               GameCanvas.loadTable("/atan.bin", canvas.atanTable);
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
               canvas.newGame(true);
               GameCanvas.titleHeight = canvas.titleImage.getHeight();
               GameCanvas.titleTop = 3;
               canvas.loadRecord("language", canvas.languageData);
               GameCanvas.screen = 31;
               canvas.splashUntil = System.currentTimeMillis() + 2000L;
               System.gc();
            }
         } catch (Exception e) {
         }
         break;
      case 1:
         canvas.drawSoftKeys(graphics, 179, 199);
         GameCanvas.mainMenuSelection = this.drawMenu(canvas, graphics, 78, 86, GameCanvas.mainMenuSelection, true);
         if(GameCanvas.menuResult >= 0 && GameCanvas.slideX == 0) {
            if(GameCanvas.menuResult == 16) {
               canvas.changeScreen(40, 0);
            } else {
               switch(GameCanvas.menuResult) {
               case 0:
                  canvas.changeScreen(17, 0);
                  break;
               case 1:
                  canvas.changeScreen(33, 0);
                  break;
               case 2:
                  GameCanvas.helpSelection = 0;
                  canvas.changeScreen(5, 0);
                  break;
               case 3:
                  canvas.editMode = 1;
                  canvas.changeScreen(3, 0);
                  break;
               case 4:
                  canvas.changeScreen(39, 0);
                  break;
               case 5:
                  canvas.changeScreen(40, 0);
                  break;
               case 6:
                  canvas.changeScreen(40, 0);
               }
            }
         }
         break;
      case 2: {
         HighScoreManager.drawBackground(canvas, graphics);
         canvas.drawTable(graphics);
         canvas.drawBalls(graphics);
         canvas.wereBallsMoving = GameCanvas.ballsMoving;
         GameCanvas.ballsMoving = 0;

         for(int ball = 0; ball < canvas.ballCount; ++ball) {
            if(GameCanvas.ballMoving[ball] > 0) {
               GameCanvas.ballsMoving = 1;
            }
         }

         if(GameCanvas.ballsMoving > 0) {
            canvas.simulatePhysics();
         }

         if(GameCanvas.ballsMoving == 0 && GameCanvas.settleFrames > 0) {
            --GameCanvas.settleFrames;
            GameCanvas.ballsMoving = 1;
         }

         if(canvas.wereBallsMoving == 1 && GameCanvas.ballsMoving == 0) {
            canvas.wereBallsMoving = 0;
            HighScoreManager.resetShot(canvas);
            canvas.shotInProgress = false;
            canvas.resetCue();
            GameCanvas.cuePull = -70;
            GameCanvas.highlightBall = -1;
            if(GameCanvas.currentPlayer == 1 && GameCanvas.humanOpponent == 0) {
               canvas.aiPending = 1;
            }

            for(int ball = 0; ball < GameCanvas.maxBalls; ++ball) {
               canvas.pocketed[ball] = 0;
            }

            GameCanvas.firstContact = 0;
            GameCanvas.cushionCount = 0;
            canvas.endTurn();
            HighScoreManager.checkRules(canvas);
            if((GameCanvas.currentPlayer == 0 || GameCanvas.humanOpponent == 1) && GameCanvas.matchResult == 0 && GameCanvas.shotTimes[0] < System.currentTimeMillis() && canvas.shotRecorded > 0) {
               // length of the cue ball path plus the object ball path to its pocket, in 16.16 fixed point
               int shotLength = GameCanvas.distance(canvas.shotData[0], canvas.shotData[1], canvas.shotData[3], canvas.shotData[4]) + GameCanvas.distance(canvas.shotData[3], canvas.shotData[4], GameCanvas.pocketX[canvas.shotData[2]], GameCanvas.pocketY[canvas.shotData[2]]);
               if(shotLength >> 16 >= 250 || canvas.shotData[5] > 60 || canvas.shotData[5] < -60 || canvas.shotData[6] != canvas.shotData[2]) {
                  canvas.praiseShot();
               }
            }

            canvas.shotRecorded = 0;
         }

         if(GameCanvas.matchResult <= 0) {
            canvas.updateAim();
         }

         if(GameCanvas.matchResult == 0) {
            canvas.records.update(canvas);
         }

         canvas.records.drawHud(canvas, graphics);
         if(GameCanvas.gameType == 3) {
            if(GameCanvas.matchResult > 0) {
               this.drawMenu(canvas, graphics, 30, 0, 0, true);
               if(GameCanvas.matchResult == 1) {
                  canvas.drawSoftKeysOver(graphics, 101, 100);
                  GameCanvas.drawTextClipped(graphics, GameCanvas.getString(156), 58, 0, 128);
                  GameCanvas.drawTextClipped(graphics, GameCanvas.getString(157), 69, 0, 128);
               }

               if(GameCanvas.matchResult == 2) {
                  canvas.drawSoftKeysOver(graphics, 101, 100);
                  GameCanvas.drawTextClipped(graphics, GameCanvas.getString(158), 58, 0, 128);
                  GameCanvas.drawTextClipped(graphics, GameCanvas.getString(142) + canvas.prize, 69, 0, 128);
                  GameCanvas.drawTextClipped(graphics, GameCanvas.getString(159), 80, 0, 128);
               }

               if(isConfirmPressed(canvas)) {
                  if(GameCanvas.matchResult == 1) {
                     canvas.changeScreen(23, 0);
                  } else {
                     canvas.changeScreen(23, 0);
                  }
               }

               if((canvas.keysPressed & 262144) != 0) {
                  canvas.startPlay(1);
                  GameCanvas.matchResult = 1;
               }
            }
         } else if(GameCanvas.matchResult == 1) {
            if(canvas.messageUntil > System.currentTimeMillis()) {
               GameCanvas.drawTextClipped(graphics, GameCanvas.getString(70), 36, 0, 128);
               if(GameCanvas.humanOpponent == 0 && 1 - GameCanvas.roundWinner == 1) {
                  GameCanvas.drawTextClipped(graphics, GameCanvas.getString(47 + GameCanvas.opponent), 47, 0, 128);
               } else {
                  GameCanvas.drawTextClipped(graphics, GameCanvas.playerNames[1 - GameCanvas.roundWinner], 47, 0, 128);
               }

               for(int lineIndex = 0; lineIndex < GameCanvas.lines.size(); ++lineIndex) {
                  GameCanvas.line = (String)GameCanvas.lines.elementAt(lineIndex);
                  GameCanvas.drawTextClipped(graphics, GameCanvas.line, 58 + 11 * lineIndex, 0, 128);
               }
            } else {
               if(canvas.playMode == 2 && canvas.tournamentRound == 0) {
                  GameCanvas.playerCharacter = canvas.pickedCharacters[0];
                  GameCanvas.opponent = canvas.pickedCharacters[1];
                  GameCanvas.slideOffsets[2] = GameCanvas.playerCharacter * 128 << 8;
               }

               GameCanvas.screen = 14;
               GameCanvas.scoreApplied = 0;
            }
         }

         if((canvas.keysPressed & 262144) != 0 && GameCanvas.matchResult == 0) {
            GameCanvas.screen = 4;
            GameCanvas.slideX = 0;
            canvas.slideAngle = 3900;
            canvas.slideState = 2;
            canvas.fromPause = 1;
         }
         break;
      }
      case 3:
         canvas.drawSoftKeys(graphics, 0, 104);
         this.drawMenu(canvas, graphics, 26, 0, 0, false);
         canvas.records.drawRecords(canvas, graphics, canvas.recordsScroll);
         if(isBackPressed(canvas) && canvas.inputLock == 0) {
            canvas.editMode = 0;
            canvas.changeScreen(1, 1);
         }

         if((canvas.keysHeld & '\u8100') != 0 && canvas.inputLock == 0 && canvas.recordsAtEnd == 0) {
            canvas.recordsScroll -= 10;
         }

         if((canvas.keysHeld & '\u2004') != 0 && canvas.inputLock == 0 && canvas.recordsScroll < 0) {
            canvas.recordsScroll += 10;
         }

         GameCanvas.drawScrollArrows(graphics, this.menuTop, 128 - Constants.SOFTKEY_SIZES[3] - Constants.ARROW_SIZES[3], canvas.recordsScroll < 0?1:0, canvas.recordsAtEnd == 0?1:0);
         break;
      case 4:
         canvas.drawSoftKeys(graphics, 179, 104);
         GameCanvas.pauseSelection = this.drawMenu(canvas, graphics, 108, 109, GameCanvas.pauseSelection, true);
         if(GameCanvas.slideX == 0) {
            if(GameCanvas.menuResult == 16) {
               canvas.changeScreen(2, 0);
            } else if(GameCanvas.menuResult >= 0) {
               switch(GameCanvas.pauseSelection) {
               case 0:
                  canvas.changeScreen(2, 0);
                  break;
               case 1:
                  canvas.changeScreen(33, 0);
                  canvas.fromPauseOptions = true;
                  break;
               case 2:
                  GameCanvas.helpSelection = 0;
                  canvas.changeScreen(5, 0);
                  break;
               case 3:
                  canvas.changeScreen(34, 0);
               }
            }
         }
         break;
      case 5:
         canvas.drawSoftKeys(graphics, 179, 104);
         GameCanvas.helpSelection = this.drawMenu(canvas, graphics, 25, 121, GameCanvas.helpSelection, true);
         if(canvas.inputLock == 0) {
            if(isBackPressed(canvas)) {
               if(canvas.fromPause > 0) {
                  canvas.changeScreen(4, 1);
               } else {
                  canvas.changeScreen(1, 1);
               }
            } else if(isConfirmPressed(canvas)) {
               switch(GameCanvas.helpSelection) {
               case 0:
                  canvas.changeScreen(80, 0);
                  break;
               case 1:
                  canvas.changeScreen(6, 0);
                  break;
               case 2:
                  canvas.changeScreen(7, 0);
                  break;
               case 3:
                  canvas.changeScreen(8, 0);
                  break;
               case 4:
                  canvas.changeScreen(9, 0);
                  break;
               case 5:
                  canvas.changeScreen(10, 0);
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
         canvas.drawSoftKeys(graphics, 0, 104);
         if(GameCanvas.screen == 11) {
            this.drawMenu(canvas, graphics, 196, 0, 0, true);
         } else if(GameCanvas.screen == 80) {
            this.drawMenu(canvas, graphics, 121, 0, 0, false);
         } else if(GameCanvas.screen == 39) {
            this.drawMenu(canvas, graphics, 83, 0, 0, false);
         } else {
            this.drawMenu(canvas, graphics, 122 + (GameCanvas.screen - 6), 0, 0, false);
         }

         canvas.textTop = this.menuTop;
         canvas.textHeight = 128 - canvas.textTop - Constants.SOFTKEY_SIZES[3] - 4 - Constants.ARROW_SIZES[3] * 2;
         canvas.textY = canvas.textTop + Constants.ARROW_SIZES[3] + 2;
         canvas.textClipTop = canvas.textY;
         int lineHeight = GameCanvas.fontHeight;
         int textId = 172;
         if(GameCanvas.screen == 6) {
            textId = 181;
         } else if(GameCanvas.screen == 80) {
            textId = 171;
         } else if(GameCanvas.screen == 8) {
            textId = 173;
         } else if(GameCanvas.screen == 9) {
            textId = 174;
         } else if(GameCanvas.screen == 10) {
            textId = 175;
         } else if(GameCanvas.screen == 11) {
            if(!GameCanvas.demoMode) {
               textId = 195;
            } else {
               textId = 197;
            }
         }

         if(canvas.slideState == 0) {
            GameCanvas.drawWidget(graphics, 120, canvas.textHeight - 2, 0, canvas.textY);
            if(GameCanvas.screen == 39) {
               GameCanvas.wrapText((String)null, 188, 116);
            } else {
               GameCanvas.wrapText((String)null, textId, 116);
            }

            if(GameCanvas.screen == 6) {
               canvas.textY += (canvas.textHeight - GameCanvas.lines.size() * lineHeight) / 2;
            }

            for(int lineIndex = 0; lineIndex < GameCanvas.lines.size(); ++lineIndex) {
               if(canvas.textY - GameCanvas.textScroll > canvas.textClipTop - lineHeight && canvas.textY - GameCanvas.textScroll < canvas.textClipTop + canvas.textHeight - 2) {
                  GameCanvas.line = (String)GameCanvas.lines.elementAt(lineIndex);
                  if(lineIndex == 1 && GameCanvas.screen == 39) {
                     GameCanvas.drawTextClipped(graphics, "V" + canvas.version, canvas.textY + 3 - GameCanvas.textScroll, canvas.textClipTop + 3, canvas.textHeight - 4 - 3);
                  } else {
                     GameCanvas.drawTextClipped(graphics, GameCanvas.line, canvas.textY + 3 - GameCanvas.textScroll, canvas.textClipTop + 3, canvas.textHeight - 4 - 3);
                  }
               }

               canvas.textY += lineHeight;
            }
         }

         graphics.setClip(0, 0, 128, 128);
         if(GameCanvas.screen != 6) {
            if((canvas.keysHeld & '\u8100') != 0 && canvas.textY - GameCanvas.textScroll > canvas.textTop + canvas.textHeight) {
               GameCanvas.textScroll += GameCanvas.fontHeight;
            }

            if((canvas.keysHeld & '\u2004') != 0 && GameCanvas.textScroll > 0) {
               GameCanvas.textScroll -= GameCanvas.fontHeight;
            }
         }

         if(isBackPressed(canvas) && canvas.inputLock == 0) {
            if(GameCanvas.screen == 39) {
               canvas.changeScreen(1, 1);
            } else {
               canvas.changeScreen(5, 1);
            }
         }

         if(GameCanvas.screen != 6) {
            GameCanvas.drawScrollArrows(graphics, canvas.textTop, 128 - Constants.SOFTKEY_SIZES[3] - Constants.ARROW_SIZES[3] - 2 + 2, GameCanvas.textScroll > 0?1:0, canvas.textY - GameCanvas.textScroll > canvas.textTop + canvas.textHeight?1:0);
         }
         break;
      }
      case 12:
         canvas.drawSoftKeys(graphics, 179, 104);
         if(canvas.playMode == 2 && canvas.tournamentRound == 0 || canvas.playMode == 1) {
            GameCanvas.itemCounts[27] = 3;
            if(GameCanvas.gameTypeSelection > 2) {
               GameCanvas.gameTypeSelection = 0;
            }
         } else {
            GameCanvas.itemCounts[27] = 4;
         }

         GameCanvas.gameTypeSelection = this.drawMenu(canvas, graphics, 20, 27, GameCanvas.gameTypeSelection, true);
         if(GameCanvas.menuResult >= 0 && GameCanvas.slideX == 0) {
            if(GameCanvas.menuResult == 16) {
               if(canvas.playMode == 2 && canvas.tournamentRound == 0) {
                  canvas.changeScreen(24, 1);
               } else {
                  canvas.changeScreen(17, 1);
               }
            } else {
               GameCanvas.gameType = GameCanvas.gameTypeSelection;
               if(GameCanvas.gameType == 3) {
                  if(GameCanvas.playerNamed) {
                     canvas.changeScreen(23, 0);
                  } else {
                     canvas.changeScreen(32, 0);
                  }
               } else {
                  canvas.changeScreen(21, 0);
               }
            }
         }
         break;
      case 13:
         canvas.drawSoftKeys(graphics, 179, 104);
         GameCanvas.difficultySelection = this.drawMenu(canvas, graphics, 6, 7, GameCanvas.difficultySelection, true);
         if(GameCanvas.menuResult >= 0 && GameCanvas.slideX == 0) {
            if(GameCanvas.menuResult == 16) {
               canvas.changeScreen(21, 1);
            } else {
               GameCanvas.difficulty = GameCanvas.menuResult;
               if(GameCanvas.playerNamed && canvas.playMode == 1) {
                  canvas.changeScreen(19, 0);
                  GameCanvas.slideOffsets[2] = GameCanvas.playerCharacter * 128 << 8;
               } else {
                  canvas.changeScreen(32, 0);
               }
            }
         }
         break;
      case 14: {
         int matchOver = 0;
         int lineHeight = GameCanvas.fontHeight - 2;
         canvas.drawSoftKeys(graphics, 103, 0);
         this.drawMenu(canvas, graphics, 70, 0, 0, false);
         if(canvas.shownCharacter == -1) {
            canvas.shownCharacter = GameCanvas.playerCharacter;
            if(GameCanvas.roundWinner == 1) {
               canvas.shownCharacter = GameCanvas.opponent;
            }
         }

         if(GameCanvas.roundWinner == 0) {
            if(canvas.playMode == 2) {
               if(canvas.playerCount == 2) {
                  GameCanvas.drawTextClipped(graphics, GameCanvas.playerNames[0], 21, 0, 128);
               } else {
                  GameCanvas.drawTextClipped(graphics, GameCanvas.playerNames[0] + GameCanvas.getString(114) + GameCanvas.teamNames[2], 21, 0, 128);
               }
            } else {
               GameCanvas.drawTextClipped(graphics, GameCanvas.playerNames[0], 21, 0, 128);
            }
         } else if(canvas.playMode == 2) {
            if(canvas.playerCount < 4) {
               GameCanvas.drawTextClipped(graphics, GameCanvas.playerNames[1], 21, 0, 128);
            } else {
               GameCanvas.drawTextClipped(graphics, GameCanvas.playerNames[1] + GameCanvas.getString(114) + GameCanvas.playerNames[3], 21, 0, 128);
            }
         } else if(GameCanvas.humanOpponent == 0) {
            GameCanvas.drawTextClipped(graphics, GameCanvas.getString(47 + canvas.shownCharacter), 21, 0, 128);
         } else {
            GameCanvas.drawTextClipped(graphics, GameCanvas.playerNames[1], 21, 0, 128);
         }

         if(GameCanvas.currentFrame != GameCanvas.framesToPlay && canvas.framesWon[0] <= GameCanvas.framesToPlay >> 1 && canvas.framesWon[1] <= GameCanvas.framesToPlay >> 1 || canvas.slideState != 0) {
            if(canvas.slideState == 0) {
               GameCanvas.drawTextClipped(graphics, GameCanvas.getString(12), 21 + lineHeight * 3, 0, 128);
            }
         } else {
            matchOver = 1;
            if(GameCanvas.roundWinner == 0 && canvas.careerLevel == 5) {
               GameCanvas.drawTextClipped(graphics, GameCanvas.getString(144), 21 + lineHeight * 1, 0, 128);
               GameCanvas.drawTextClipped(graphics, GameCanvas.getString(145), 21 + lineHeight * 2, 0, 128);
               matchOver = 2;
            } else {
               GameCanvas.drawTextClipped(graphics, GameCanvas.getString(11), 21 + lineHeight * 1, 0, 128);
            }

            if(GameCanvas.scoreApplied == 0) {
               if(canvas.playMode == 2 && canvas.tournamentRound == 0) {
                  GameCanvas.rosterMoney[GameCanvas.chosenTeams[GameCanvas.roundWinner]] += GameCanvas.stake[0];
                  GameCanvas.rosterMoney[GameCanvas.chosenTeams[1 - GameCanvas.roundWinner]] -= GameCanvas.stake[0];
               } else {
                  GameCanvas.money[GameCanvas.roundWinner] += GameCanvas.stake[0];
                  GameCanvas.money[1 - GameCanvas.roundWinner] -= GameCanvas.stake[0];
               }

               if(canvas.playMode == 1 && GameCanvas.roundWinner == 0) {
                  GameCanvas.money[0] += (canvas.careerLevel + 1 + GameCanvas.difficulty) * 500;
               }

               GameCanvas.scoreApplied = 1;
            }

            if(GameCanvas.roundWinner == 0) {
               if(GameCanvas.stake[0] > 0) {
                  GameCanvas.drawTextClipped(graphics, GameCanvas.getString(142) + GameCanvas.stake[0], 21 + lineHeight * 3, 0, 128);
               }

               if(canvas.playMode == 1) {
                  GameCanvas.drawTextClipped(graphics, GameCanvas.getString(146) + (canvas.careerLevel + 1 + GameCanvas.difficulty) * 500, 21 + lineHeight * 4, 0, 128);
                  GameCanvas.drawTextClipped(graphics, GameCanvas.getString(147) + (GameCanvas.stake[0] + (canvas.careerLevel + 1 + GameCanvas.difficulty) * 500), 21 + lineHeight * 5, 0, 128);
               }
            } else if(GameCanvas.stake[0] > 0) {
               GameCanvas.drawTextClipped(graphics, GameCanvas.getString(143) + GameCanvas.stake[0], 21 + lineHeight * 3, 0, 128);
            }

            if(canvas.playMode != 2) {
               GameCanvas.drawTextClipped(graphics, GameCanvas.getString(148) + GameCanvas.money[0], 21 + lineHeight * 6, 0, 128);
            }
         }

         if(GameCanvas.menuResult >= 0 && GameCanvas.menuResult != 16 && GameCanvas.slideX == 0) {
            if(GameCanvas.currentFrame < GameCanvas.framesToPlay && matchOver == 0) {
               if(canvas.playMode == 2) {
                  GameCanvas.slideOffsets[2] = canvas.pickedCharacters[0] * 128 << 8;
                  if(canvas.tournamentRound == 0) {
                     GameCanvas.playerCharacter = canvas.pickedCharacters[0];
                     GameCanvas.opponent = canvas.pickedCharacters[1];
                  }
               }

               canvas.changeScreen(22, 0);
            } else if(canvas.playMode >= 0) {
               GameCanvas.currentFrame = 1;
               canvas.framesWon[0] = 0;
               canvas.framesWon[1] = 0;
               if(GameCanvas.roundWinner != 1 && matchOver != 2 && canvas.playMode != 0 && canvas.playMode != 2) {
                  GameCanvas.updateCareer(true);
                  ++canvas.careerLevel;
                  canvas.changeScreen(19, 0);
               } else if(canvas.playMode == 2 && canvas.tournamentRound == 0) {
                  for(int slot = 0; slot < 10; ++slot) {
                     if(GameCanvas.rosterMoney[slot] <= 0) {
                        GameCanvas.rosterMoney[slot] = 10;
                     }
                  }

                  canvas.records.saveTournament(canvas, 1);
                  canvas.changeScreen(15, 0);
               } else {
                  if(GameCanvas.money[0] == 0) {
                     GameCanvas.money[0] = 10;
                  }

                  canvas.records.saveProgress(canvas, 1);
                  canvas.records.addHighScore(canvas, GameCanvas.teamNames[0], GameCanvas.money[0]);
                  if(canvas.playMode == 1) {
                     GameCanvas.opponent = 0;
                     GameCanvas.updateCareer(false);
                  }

                  canvas.changeScreen(15, 0);
               }
            }

            if(canvas.playMode == 1) {
               canvas.careerSave[0] = canvas.careerLevel;
               canvas.careerSave[1] = GameCanvas.framesToPlay;
               canvas.careerSave[2] = canvas.framesWon[0];
               canvas.careerSave[3] = canvas.framesWon[1];
               canvas.careerSave[4] = GameCanvas.gameType;
               canvas.careerSave[5] = GameCanvas.difficulty;
               canvas.careerSave[6] = (byte)(GameCanvas.stake[0] & 255);
               canvas.careerSave[7] = (byte)(GameCanvas.stake[0] >> 8 & 255);
               canvas.careerSave[8] = (byte)(GameCanvas.stake[0] >> 16 & 255);
            }
         }
         break;
      }
      case 15:
         canvas.drawSoftKeys(graphics, 179, 0);
         GameCanvas.dialogSelection = this.drawMenu(canvas, graphics, 16, 100, GameCanvas.dialogSelection, true);
         if(isConfirmPressed(canvas)) {
            if(canvas.playMode == 1) {
               canvas.careerLevel = 0;
               canvas.careerSave[0] = 0;
            }

            switch(GameCanvas.dialogSelection) {
            case 0:
               canvas.changeScreen(1, 0);
               break;
            case 1:
               if(canvas.playMode == 1) {
                  canvas.changeScreen(19, 0);
               } else {
                  canvas.changeScreen(20, 0);
               }

               GameCanvas.stake[0] = 0;
               canvas.betStage = 0;
            }
         }
         break;
      case 16: {
         canvas.animateBackground();
         canvas.drawSoftKeys(graphics, 179, 104);
         this.drawMenu(canvas, graphics, 1, 1, 1, false);
         int y = this.menuTop;
         int rowHeight = GameCanvas.fontHeight + 2;
         GameCanvas.opponent = this.drawCharacterCarousel(canvas, graphics, 8, y, 34, GameCanvas.opponent);
         y += 26;
         y += 4;
         int panelHeight = 128 - y - Constants.SOFTKEY_SIZES[3] - 3;
         graphics.setColor(9474192);
         graphics.fillRect(3, y - 1, 122, panelHeight + 2);
         graphics.setColor(2103361);
         graphics.fillRect(4, y, 120, panelHeight);
         graphics.setColor(4866688);
         graphics.fillRect(7, y + 3, 114, panelHeight - 6);
         int textY = y + (panelHeight - rowHeight * 3 >> 1);
         GameCanvas.drawTextCentered(graphics, GameCanvas.getString(47 + GameCanvas.opponent), textY);
         GameCanvas.drawTextCentered(graphics, "\'" + GameCanvas.getString(57 + GameCanvas.opponent) + "\'", textY + rowHeight);
         GameCanvas.drawTextCentered(graphics, "(" + GameCanvas.getString(53 + Constants.OPPONENT_LEVELS[GameCanvas.opponent]) + ")", textY + rowHeight * 2);
         GameCanvas.difficulty = Constants.OPPONENT_LEVELS[GameCanvas.opponent];
         if(isConfirmPressed(canvas)) {
            canvas.changeScreen(19, 0);
         } else if(isBackPressed(canvas)) {
            canvas.changeScreen(21, 1);
         }
         break;
      }
      case 17:
         canvas.drawSoftKeys(graphics, 179, 104);
         canvas.editingRoster = false;
         GameCanvas.modeSelection = this.drawMenu(canvas, graphics, 63, 64, GameCanvas.modeSelection, true);
         if(GameCanvas.menuResult >= 0 && GameCanvas.slideX == 0) {
            if(GameCanvas.menuResult == 16) {
               canvas.changeScreen(1, 1);
            } else {
               switch(GameCanvas.menuResult) {
               case 0:
                  canvas.changeScreen(12, 0);
                  canvas.playMode = 0;
                  canvas.tournamentRound = 0;
                  GameCanvas.humanOpponent = 0;
                  canvas.careerLevel = 0;
                  break;
               case 1:
                  canvas.playMode = 1;
                  canvas.tournamentRound = 0;
                  GameCanvas.humanOpponent = 0;
                  canvas.careerLevel = 0;
                  GameCanvas.opponent = 0;
                  if(canvas.careerSave[2] <= 0 && canvas.careerSave[3] <= 0 && canvas.careerSave[0] <= 0) {
                     canvas.changeScreen(12, 0);
                  } else {
                     canvas.careerLevel = canvas.careerSave[0];
                     GameCanvas.framesToPlay = canvas.careerSave[1];
                     canvas.framesWon[0] = canvas.careerSave[2];
                     canvas.framesWon[1] = canvas.careerSave[3];
                     GameCanvas.gameType = canvas.careerSave[4];
                     GameCanvas.difficulty = canvas.careerSave[5];
                     GameCanvas.stake[0] = canvas.careerSave[6];
                     if(GameCanvas.stake[0] < 0) {
                        GameCanvas.stake[0] = 256 + GameCanvas.stake[0];
                     }

                     int middleByte = canvas.careerSave[7];
                     if(middleByte < 0) {
                        middleByte = 256 + middleByte;
                     }

                     GameCanvas.stake[0] += middleByte << 8;
                     int highByte = canvas.careerSave[8];
                     if(highByte < 0) {
                        highByte = 256 + highByte;
                     }

                     GameCanvas.stake[0] += highByte << 16;
                     GameCanvas.currentFrame = canvas.framesWon[0] + canvas.framesWon[1] + 1;
                     GameCanvas.opponent = canvas.careerLevel;
                     if(GameCanvas.currentFrame > 1) {
                        canvas.changeScreen(22, 0);
                     } else {
                        canvas.changeScreen(19, 0);
                     }
                  }
                  break;
               case 2:
                  canvas.changeScreen(24, 0);
                  canvas.playMode = 2;
                  GameCanvas.humanOpponent = 1;
                  canvas.careerLevel = 0;
               }
            }
         }
         break;
      case 18: {
         canvas.animateBackground();
         canvas.drawSoftKeys(graphics, 179, 104);
         this.drawMenu(canvas, graphics, 69, 1, 1, false);
         int rowHeight = GameCanvas.fontHeight + 2;
         int nameY = this.menuTop + rowHeight;
         if(canvas.playMode == 2) {
            if(canvas.editingRoster) {
               if(GameCanvas.nameEntryStep > 0 && GameCanvas.slideX == 0) {
                  GameCanvas.drawTextCentered(graphics, GameCanvas.rosterNames[(GameCanvas.rosterSlot << 1) + (GameCanvas.nameEntryStep - 1)], nameY);
               }
            } else {
               GameCanvas.drawTextCentered(graphics, GameCanvas.playerNames[canvas.nameIndex], nameY);
            }
         } else {
            GameCanvas.drawTextCentered(graphics, GameCanvas.playerNames[0], nameY);
         }

         int carouselY = nameY + rowHeight;
         if(canvas.playMode == 2) {
            GameCanvas.opponent = this.drawCharacterCarousel(canvas, graphics, 0, carouselY, 34, GameCanvas.opponent);
         } else {
            GameCanvas.playerCharacter = this.drawCharacterCarousel(canvas, graphics, 0, carouselY, 34, GameCanvas.playerCharacter);
         }

         if(isConfirmPressed(canvas)) {
            if(canvas.editingRoster) {
               GameCanvas.rosterCharacters[(GameCanvas.rosterSlot << 1) + (GameCanvas.nameEntryStep - 1)] = GameCanvas.opponent;
               canvas.changeScreen(26, 0);
               if(GameCanvas.nameEntryStep == 2) {
                  GameCanvas.nameEntryStep = 0;
                  GameCanvas.chosenTeams[0] = -1;
                  GameCanvas.chosenTeams[1] = -1;
               }
               break;
            }

            canvas.records.saveProgress(canvas, 1);
            GameCanvas.playerNamed = true;
            if(canvas.playMode == 0) {
               if(GameCanvas.gameType == 3) {
                  canvas.changeScreen(23, 0);
               } else {
                  canvas.changeScreen(16, 0);
               }
            } else if(canvas.playMode == 2) {
               canvas.pickedCharacters[canvas.nameIndex] = GameCanvas.opponent;
               ++canvas.nameIndex;
               if(canvas.nameIndex == canvas.playerCount) {
                  canvas.records.saveTournament(canvas, 1);
                  canvas.changeScreen(21, 0);
                  --canvas.nameIndex;
               }
            } else {
               canvas.changeScreen(19, 0);
            }
         }

         if(isBackPressed(canvas)) {
            if(canvas.editingRoster) {
               canvas.changeScreen(32, 1);
            } else if(GameCanvas.playerNamed) {
               canvas.changeScreen(21, 1);
            } else {
               canvas.changeScreen(32, 1);
            }
         }
         break;
      }
      case 19: {
         canvas.animateBackground();
         if(canvas.playMode == 1 && canvas.careerLevel > 0) {
            canvas.drawSoftKeys(graphics, 103, 0);
         } else {
            canvas.drawSoftKeys(graphics, 103, 104);
         }

         this.drawMenu(canvas, graphics, 68, 1, 1, false);
         if(canvas.playMode == 1) {
            GameCanvas.drawTextCentered(graphics, GameCanvas.getString(15), this.menuTop + 4);
            if((GameCanvas.tick & 1) == 1) {
               GameCanvas.drawTextCentered(graphics, "$" + (canvas.careerLevel + 1 + GameCanvas.difficulty) * 500, this.menuTop + 4 + GameCanvas.fontHeight);
            }
         }

         int portraitY = this.menuTop + 32;
         drawCharacter(canvas, graphics, GameCanvas.playerCharacter, 19, portraitY, true, 128);
         drawCharacter(canvas, graphics, GameCanvas.opponent, 109 - GameCanvas.frameWidth, portraitY, true, 128);
         GameCanvas.drawTextCentered(graphics, GameCanvas.playerNames[0] + GameCanvas.getString(3) + GameCanvas.getString(47 + GameCanvas.opponent), 86);
         if(isBackPressed(canvas)) {
            if(canvas.playMode == 0) {
               canvas.changeScreen(16, 1);
            } else if(canvas.playMode == 1) {
               if(canvas.careerLevel == 0) {
                  canvas.changeScreen(13, 1);
               }
            } else {
               canvas.changeScreen(18, 1);
            }
         } else if(isConfirmPressed(canvas)) {
            canvas.betStage = 0;
            canvas.betMessage = GameCanvas.tick & 3;
            GameCanvas.stake[0] = 0;
            canvas.changeScreen(20, 0);
         }
         break;
      }
      case 20: {
         canvas.animateBackground();
         if(canvas.betStage == 0) {
            canvas.drawSoftKeys(graphics, 101, 100);
         } else {
            canvas.drawSoftKeys(graphics, 103, 0);
         }

         this.drawMenu(canvas, graphics, 184, 1, 1, false);
         int y = this.menuTop;
         int rowHeight = GameCanvas.fontHeight + 2;
         int maxRaise = GameCanvas.money[0] - GameCanvas.stake[0];
         if(canvas.playMode == 2 && canvas.tournamentRound == 0) {
            if(GameCanvas.betTeam == 0) {
               GameCanvas.betTeam = 1;
               if(GameCanvas.rosterMoney[GameCanvas.chosenTeams[0]] - GameCanvas.stake[0] > GameCanvas.rosterMoney[GameCanvas.chosenTeams[1]]) {
                  GameCanvas.betTeam = 2;
               }
            }

            if(GameCanvas.betTeam == 2) {
               maxRaise = GameCanvas.rosterMoney[GameCanvas.chosenTeams[1]] - GameCanvas.stake[0];
            } else {
               maxRaise = GameCanvas.rosterMoney[GameCanvas.chosenTeams[0]] - GameCanvas.stake[0];
            }
         }

         if(canvas.playMode == 2 && canvas.tournamentRound == 0) {
            GameCanvas.drawTextCentered(graphics, GameCanvas.teamNames[1] + " :", y + 2);
         } else {
            GameCanvas.drawTextCentered(graphics, GameCanvas.getString(47 + GameCanvas.opponent) + " :", y + 2);
         }

         int textTop = y + (GameCanvas.fontHeight + 4);
         if(canvas.betStage == 0) {
            GameCanvas.wrapText((String)null, 128 + canvas.betMessage, 112);
            GameCanvas.drawWidget(graphics, 123, GameCanvas.lines.size() * rowHeight, 0, textTop);
            textTop += 2;

            for(int lineIndex = 0; lineIndex < GameCanvas.lines.size(); ++lineIndex) {
               GameCanvas.line = (String)GameCanvas.lines.elementAt(lineIndex);
               if(lineIndex == 0) {
                  GameCanvas.drawTextAt(graphics, GameCanvas.line + " " + GameCanvas.playerNames[0] + " !", 6, textTop, 0, 128);
               } else {
                  GameCanvas.drawTextAt(graphics, GameCanvas.line, 6, textTop + rowHeight * lineIndex, 0, 128);
               }
            }

            if((canvas.keysPressed & 131104) != 0) {
               canvas.betStage = 1;
            }

            if(isBackPressed(canvas)) {
               canvas.changeScreen(30, 0);
            }
            break;
         }

         GameCanvas.wrapText((String)null, 132, 116);
         GameCanvas.drawWidget(graphics, 123, (GameCanvas.lines.size() + 2) * rowHeight, 0, textTop);
         textTop += 2;

         int lineIndex;
         for(lineIndex = 0; lineIndex < GameCanvas.lines.size(); ++lineIndex) {
            GameCanvas.line = (String)GameCanvas.lines.elementAt(lineIndex);
            GameCanvas.drawTextAt(graphics, GameCanvas.line, 6, textTop + rowHeight * lineIndex, 0, 128);
         }

         GameCanvas.font.drawString(graphics, GameCanvas.getString(134) + " $" + GameCanvas.stake[0], 6, textTop + rowHeight * lineIndex, 0, GameCanvas.textColor);
         ++lineIndex;
         GameCanvas.font.drawString(graphics, GameCanvas.getString(133) + " $" + maxRaise, 6, textTop + rowHeight * lineIndex, 0, GameCanvas.textColor);
         int listBottom = textTop + (GameCanvas.lines.size() + 2) * rowHeight;
         int arrowsTop = listBottom + rowHeight;
         GameCanvas.drawScrollArrows(graphics, arrowsTop, arrowsTop + Constants.ARROW_SIZES[3] + 2, maxRaise > 0?1:0, GameCanvas.stake[0] > 0?1:0);
         ++canvas.repeatCounter;
         if((canvas.keysHeld & '\u2004') != 0 && maxRaise > 0 && (canvas.repeatCounter == 1 || canvas.repeatCounter > 8)) {
            GameCanvas.stake[0] += 10;
         }

         if((canvas.keysHeld & '\u8100') != 0 && GameCanvas.stake[0] > 0 && (canvas.repeatCounter == 1 || canvas.repeatCounter > 8)) {
            GameCanvas.stake[0] -= 10;
         }

         if((canvas.keysHeld & ~0) == 0) {
            canvas.repeatCounter = 0;
         }

         if(isConfirmPressed(canvas)) {
            canvas.changeScreen(30, 0);
         }
         break;
      }
      case 21:
         canvas.drawSoftKeys(graphics, 179, 104);
         GameCanvas.frameCountSelection = this.drawMenu(canvas, graphics, 135, 136, GameCanvas.frameCountSelection, true);
         GameCanvas.framesToPlay = GameCanvas.frameCountSelection * 2 + 1;
         GameCanvas.currentFrame = 1;
         canvas.framesWon[0] = 0;
         canvas.framesWon[1] = 0;
         if(isConfirmPressed(canvas)) {
            if(canvas.playMode == 0) {
               if(GameCanvas.playerNamed) {
                  canvas.changeScreen(16, 0);
               } else {
                  canvas.changeScreen(32, 0);
               }
            } else if(canvas.playMode == 1) {
               canvas.changeScreen(13, 0);
            } else if(canvas.tournamentRound == 0) {
               GameCanvas.chosenTeams[0] = -1;
               GameCanvas.chosenTeams[1] = -1;
               canvas.changeScreen(26, 0);
            }
         } else if(isBackPressed(canvas)) {
            canvas.changeScreen(12, 1);
         }
         break;
      case 22: {
         canvas.animateBackground();
         canvas.drawSoftKeys(graphics, 103, 0);
         this.drawMenu(canvas, graphics, 141, 1, 0, false);
         int portraitY = this.menuTop + 25;
         drawCharacter(canvas, graphics, GameCanvas.playerCharacter, 19, portraitY, true, 128);
         drawCharacter(canvas, graphics, GameCanvas.opponent, 109 - GameCanvas.frameWidth, portraitY, true, 128);
         int scoreY = portraitY + GameCanvas.frameWidth;
         scoreY += 4;
         GameCanvas.drawTextAt(graphics, "" + canvas.framesWon[0], 19 + (GameCanvas.frameWidth - GameCanvas.font.stringWidth("" + canvas.framesWon[0]) >> 1), scoreY, 0, 128);
         GameCanvas.drawTextAt(graphics, "" + canvas.framesWon[1], 109 - GameCanvas.frameWidth + (GameCanvas.frameWidth - GameCanvas.font.stringWidth("" + canvas.framesWon[1]) >> 1), scoreY, 0, 128);
         GameCanvas.drawTextAt(graphics, GameCanvas.playerNames[0], 19, 88, 0, 128);
         GameCanvas.drawTextAt(graphics, GameCanvas.getString(47 + GameCanvas.opponent), 109 - GameCanvas.font.stringWidth(GameCanvas.getString(47 + GameCanvas.opponent)), 88, 0, 128);
         if(isConfirmPressed(canvas)) {
            GameCanvas.currentPlayer = 1 - GameCanvas.currentPlayer;
            canvas.startingPlayer = GameCanvas.currentPlayer;
            canvas.newGame(true);
            GameCanvas.currentPlayer = canvas.startingPlayer;
            if(GameCanvas.currentPlayer == 1 && GameCanvas.humanOpponent != 1) {
               canvas.cpuBreaks = 1;
               GameCanvas.cueState = 0;
               canvas.cpuDelay = 60;
               canvas.aiPending = 1;
            }

            canvas.startPlay(2);
            ++GameCanvas.currentFrame;
         }
         break;
      }
      case 23: {
         int lineHeight = GameCanvas.fontHeight - 2;
         int[] trickTexts = new int[]{154, 155, 150, 151, 152, 153};
         canvas.drawSoftKeys(graphics, 179, 104);
         this.drawMenu(canvas, graphics, 149, 0, 0, false);
         int y = this.menuTop;
         GameCanvas.wrapText((String)null, trickTexts[canvas.trickIndex], 112);
         if((GameCanvas.tick & 7) < 4) {
            GameCanvas.drawTextClipped(graphics, GameCanvas.getString(160) + Constants.TRICK_GOALS[canvas.trickIndex], y, 0, 128);
         }

         int textTop = y + lineHeight * 2;

         for(int lineIndex = 0; lineIndex < GameCanvas.lines.size(); ++lineIndex) {
            GameCanvas.line = (String)GameCanvas.lines.elementAt(lineIndex);
            GameCanvas.drawTextClipped(graphics, GameCanvas.line, textTop + lineIndex * lineHeight, 0, 128);
         }

         if(GameCanvas.menuResult >= 0 && GameCanvas.slideX == 0) {
            if(GameCanvas.menuResult == 16) {
               canvas.changeScreen(12, 1);
            } else {
               switch(GameCanvas.menuResult) {
               case 0:
                  canvas.newGame(true);
                  canvas.trickProgress = 0;
                  GameCanvas.cueState = 0;
                  canvas.shotsTaken = 0;
                  canvas.startPlay(2);
                  if(canvas.trickIndex != 3 && canvas.trickIndex != 4) {
                     GameCanvas.cueAngle = 0;
                  } else {
                     GameCanvas.cueAngle = 1024;
                  }

                  canvas.playTicks = 0;
               }
            }
         }
         break;
      }
      case 24:
         canvas.drawSoftKeys(graphics, 179, 104);
         GameCanvas.tournamentSelection = this.drawMenu(canvas, graphics, 161, 162, GameCanvas.tournamentSelection, true);
         if(GameCanvas.menuResult >= 0 && GameCanvas.slideX == 0) {
            if(GameCanvas.menuResult == 16) {
               canvas.changeScreen(17, 1);
            } else {
               switch(GameCanvas.menuResult) {
               case 0:
                  canvas.tournamentRound = 0;
                  canvas.changeScreen(12, 0);
                  GameCanvas.difficulty = 0;
               }
            }
         }
         break;
      case 26: {
         int slotEmpty = 0;
         canvas.editingRoster = true;
         canvas.playMode = 2;
         canvas.tournamentRound = 0;
         GameCanvas.humanOpponent = 1;
         if(canvas.editMode == 1) {
            if(canvas.confirmDelete == 1) {
               canvas.drawSoftKeys(graphics, 101, 100);
            } else if(GameCanvas.rosterNames[GameCanvas.rosterSlot << 1].compareTo("#") != 0 && GameCanvas.nameEntryStep != 1) {
               canvas.drawSoftKeys(graphics, 115, 104);
            } else {
               if(GameCanvas.nameEntryStep == 1) {
                  canvas.drawSoftKeys(graphics, 168, 169);
               } else {
                  canvas.drawSoftKeys(graphics, 168, 104);
               }

               slotEmpty = 1;
            }
         } else if(GameCanvas.rosterNames[GameCanvas.rosterSlot << 1].compareTo("#") == 0) {
            canvas.drawSoftKeys(graphics, 168, 104);
            slotEmpty = 1;
         } else if(GameCanvas.nameEntryStep == 1) {
            canvas.drawSoftKeys(graphics, 168, 169);
         } else {
            canvas.drawSoftKeys(graphics, 179, 104);
         }

         if(canvas.editMode == 1) {
            this.drawMenu(canvas, graphics, 94, 0, 0, false);
         } else if(GameCanvas.chosenTeams[0] == -1) {
            this.drawMenu(canvas, graphics, 166, 0, 0, false);
         } else {
            this.drawMenu(canvas, graphics, 170, 0, 0, false);
            if(GameCanvas.chosenTeams[0] == GameCanvas.rosterSlot << 1) {
               ++GameCanvas.rosterSlot;
               if(GameCanvas.rosterSlot > 4) {
                  GameCanvas.rosterSlot = 0;
               }
            }
         }

         HighScoreManager.drawHighScores(canvas, graphics, GameCanvas.rosterSlot);
         if(canvas.confirmDelete == 1) {
            int warningY = 128 - Constants.SOFTKEY_SIZES[3] - 2 - GameCanvas.fontHeight - GameCanvas.fontHeight;
            graphics.setColor(16711680);
            graphics.fillRect(0, warningY, 128, GameCanvas.fontHeight);
            GameCanvas.drawTextClipped(graphics, GameCanvas.getString(116), warningY, 0, 128);
         }

         if((canvas.keysPressed & '\u8100') != 0 && canvas.inputLock == 0 && GameCanvas.nameEntryStep == 0) {
            ++GameCanvas.rosterSlot;
            if(GameCanvas.rosterSlot > 4) {
               GameCanvas.rosterSlot = 0;
            }

            if(GameCanvas.chosenTeams[0] == GameCanvas.rosterSlot << 1) {
               ++GameCanvas.rosterSlot;
            }

            if(GameCanvas.rosterSlot > 4) {
               GameCanvas.rosterSlot = 0;
            }

            canvas.confirmDelete = 0;
         }

         if((canvas.keysPressed & '\u2004') != 0 && canvas.inputLock == 0 && GameCanvas.nameEntryStep == 0) {
            --GameCanvas.rosterSlot;
            if(GameCanvas.rosterSlot < 0) {
               GameCanvas.rosterSlot = 4;
            }

            if(GameCanvas.chosenTeams[0] == GameCanvas.rosterSlot << 1) {
               --GameCanvas.rosterSlot;
            }

            if(GameCanvas.rosterSlot < 0) {
               GameCanvas.rosterSlot = 4;
            }

            canvas.confirmDelete = 0;
         }

         if((canvas.keysPressed & 131104) != 0) {
            if(canvas.editMode == 1) {
               if(canvas.confirmDelete == 1) {
                  GameCanvas.rosterNames[GameCanvas.rosterSlot << 1] = "#";
                  GameCanvas.rosterNames[(GameCanvas.rosterSlot << 1) + 1] = "#";
                  GameCanvas.rosterMoney[GameCanvas.rosterSlot << 1] = 100;
                  canvas.confirmDelete = 0;
                  break;
               }

               if(GameCanvas.rosterNames[GameCanvas.rosterSlot << 1].compareTo("#") != 0 && GameCanvas.nameEntryStep == 0) {
                  canvas.confirmDelete = 1;
                  break;
               }
            }

            if(slotEmpty != 1 && GameCanvas.nameEntryStep != 1) {
               if(GameCanvas.chosenTeams[0] == -1) {
                  GameCanvas.chosenTeams[0] = GameCanvas.rosterSlot << 1;
               } else {
                  GameCanvas.chosenTeams[1] = GameCanvas.rosterSlot << 1;
                  canvas.playerCount = 2;
                  GameCanvas.teamNames[0] = GameCanvas.rosterNames[GameCanvas.chosenTeams[0]];
                  GameCanvas.teamNames[1] = GameCanvas.rosterNames[GameCanvas.chosenTeams[1]];
                  canvas.pickedCharacters[0] = GameCanvas.rosterCharacters[GameCanvas.chosenTeams[0]];
                  canvas.pickedCharacters[1] = GameCanvas.rosterCharacters[GameCanvas.chosenTeams[1]];
                  if(GameCanvas.rosterNames[GameCanvas.chosenTeams[0] + 1].compareTo("#") != 0) {
                     GameCanvas.teamNames[canvas.playerCount] = GameCanvas.rosterNames[GameCanvas.chosenTeams[0] + 1];
                     canvas.pickedCharacters[canvas.playerCount] = GameCanvas.rosterCharacters[GameCanvas.chosenTeams[0] + 1];
                     ++canvas.playerCount;
                  }

                  if(GameCanvas.rosterNames[GameCanvas.chosenTeams[1] + 1].compareTo("#") != 0) {
                     GameCanvas.teamNames[canvas.playerCount] = GameCanvas.rosterNames[GameCanvas.chosenTeams[1] + 1];
                     canvas.pickedCharacters[canvas.playerCount] = GameCanvas.rosterCharacters[GameCanvas.chosenTeams[1] + 1];
                     ++canvas.playerCount;
                  }

                  for(int player = 0; player < 4; ++player) {
                     GameCanvas.playerNames[player] = GameCanvas.teamNames[player];
                  }

                  GameCanvas.playerCharacter = canvas.pickedCharacters[0];
                  GameCanvas.opponent = canvas.pickedCharacters[1];
                  GameCanvas.slideOffsets[2] = GameCanvas.playerCharacter * 128 << 8;
                  canvas.changeScreen(20, 0);
                  GameCanvas.stake[0] = 0;
                  canvas.betStage = 0;
                  canvas.records.saveTournament(canvas, 1);
               }
            } else {
               canvas.changeScreen(32, 0);
               ++GameCanvas.nameEntryStep;
            }
         }

         if(isBackPressed(canvas)) {
            if(canvas.editMode == 1) {
               if(GameCanvas.nameEntryStep == 0 && canvas.confirmDelete == 0) {
                  canvas.changeScreen(33, 1);
                  canvas.editMode = 0;
                  canvas.records.saveTournament(canvas, 1);
               }
            } else if(GameCanvas.chosenTeams[0] == -1 && GameCanvas.nameEntryStep == 0) {
               canvas.changeScreen(12, 1);
            }

            GameCanvas.nameEntryStep = 0;
            GameCanvas.chosenTeams[0] = -1;
            GameCanvas.chosenTeams[1] = -1;
            canvas.confirmDelete = 0;
         }

         if(GameCanvas.nameEntryStep == 0) {
            GameCanvas.drawScrollArrows(graphics, 128 - Constants.ARROW_SIZES[3] * 2 - 3, 128 - Constants.ARROW_SIZES[3] - 1, 1, 1);
         }
         break;
      }
      case 27:
         canvas.drawSoftKeys(graphics, 179, 0);
         GameCanvas.dialogSelection = this.drawMenu(canvas, graphics, 0, 101, GameCanvas.dialogSelection, true);
         if(GameCanvas.menuResult >= 0 && GameCanvas.menuResult != 16 && canvas.inputLock == 0) {
            switch(GameCanvas.dialogSelection) {
            case 0:
               GameCanvas.soundOn = 1;
               GameCanvas.sound.setEnabled(true);
               break;
            case 1:
               GameCanvas.soundOn = 0;
               GameCanvas.sound.setEnabled(false);
            }

            if(GameCanvas.slideX == 0) {
               canvas.changeScreen(1, 0);
            }
         }
         break;
      case 28:
         this.drawMenu(canvas, graphics, -1, 0, 0, false);
         canvas.drawSoftKeys(graphics, 0, 199);
         drawTextBlock(canvas, graphics, 190, 2);
         if(isBackPressed(canvas)) {
            GameCanvas.screen = 38;
            canvas.splashUntil = System.currentTimeMillis() + 2000L;
         }
         break;
      case 30: {
         if(canvas.coinImage == null) {
            canvas.charactersImage = null;

            try {
               canvas.coinImage = Image.createImage("/coins.png");
            } catch (Exception e) {
            }
         }

         int coinSize = canvas.coinImage.getWidth() >> 1;
         int coinY = this.menuTop + (128 - this.menuTop >> 1) - (canvas.coinImage.getHeight() >> 1);
         ++GameCanvas.blinkTick;
         canvas.tossTimer = 0;
         if(canvas.tossStage == 0) {
            canvas.drawSoftKeys(graphics, 103, 0);
         } else {
            canvas.drawSoftKeys(graphics, 0, 0);
         }

         if(canvas.tossStage == 0) {
            GameCanvas.drawWidget(graphics, 64 - Constants.ARROW_SIZES[10] - 2, 64 + Constants.ARROW_SIZES[10] + 2, coinY + coinSize, 1, 1);
            if(canvas.slideState == 0) {
               if(canvas.coinChoice == 0 && (GameCanvas.tick & 3) < 2 || canvas.coinChoice == 1) {
                  graphics.setClip(64 - coinSize - 10, coinY, coinSize, coinSize);
                  graphics.drawImage(canvas.coinImage, 64 - coinSize - 10, coinY, 0);
               }

               if(canvas.coinChoice == 1 && (GameCanvas.tick & 3) < 2 || canvas.coinChoice == 0) {
                  graphics.setClip(74, coinY, coinSize, coinSize);
                  graphics.drawImage(canvas.coinImage, 74 - coinSize, coinY, 0);
               }

               graphics.setClip(0, 0, 128, 128);
            }
         } else {
            if(canvas.tossStage >= 2) {
               if(GameCanvas.tossResult == 0) {
                  canvas.coinFrame = 1 + 4 * canvas.coinChoice;
               } else {
                  canvas.coinFrame = 1 + 4 * (1 - canvas.coinChoice);
               }
            } else {
               canvas.coinFrame = (GameCanvas.tick & 15) >> 1;
            }

            int faceOffset = 0;
            if(canvas.coinFrame >= 3 && canvas.coinFrame <= 5) {
               faceOffset = coinSize;
            }

            int shadowHeight = (canvas.coinFrame & 1) * 4 + 4;
            int shadowY = 94 - (shadowHeight >> 1);
            int coinTop = 94 - (coinSize >> 1) + canvas.coinHeight;
            graphics.setColor(0);
            graphics.fillArc(64 - (coinSize >> 1), shadowY, coinSize, shadowHeight, 0, 360);
            switch(canvas.coinFrame) {
            case 0:
            case 4:
               graphics.setClip(64 - (coinSize >> 1), coinTop, coinSize, coinSize);
               graphics.drawImage(canvas.coinImage, 64 - (coinSize >> 1) - faceOffset, coinTop, 0);
               break;
            case 1:
            case 3:
            case 5:
            case 7:
               graphics.fillArc(64 - (coinSize >> 1), coinTop + (coinSize >> 2) + 3, coinSize, coinSize / 3, 0, 360);

               // squash the coin face vertically by drawing every other image row
               for(int row = 0; row < coinSize >> 1; ++row) {
                  graphics.setClip(64 - (coinSize >> 1), coinTop + row + (coinSize >> 2), coinSize, 1);
                  graphics.drawImage(canvas.coinImage, 64 - (coinSize >> 1) - faceOffset, coinTop - row * 2 + (coinSize >> 2), 0);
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
            if((canvas.keysPressed & 65552) != 0) {
               canvas.coinChoice = 0;
            }

            if((canvas.keysPressed & 16448) != 0) {
               canvas.coinChoice = 1;
            }

            if((canvas.keysPressed & 131104) != 0) {
               canvas.tossStage = 1;
               GameCanvas.slideX = 0;
            }
         }

         if(canvas.tossStage == 1) {
            GameCanvas.coinSpin += 400;
            GameCanvas.coinSpin &= 4095;
            canvas.coinHeight += canvas.coinVelocity;
            ++canvas.coinVelocity;
            if(canvas.coinHeight == 0) {
               canvas.tossStage = 2;
               GameCanvas.coinSpin &= 2048;
               GameCanvas.tossResult = 0;
               if(GameCanvas.coinSpin >= 2048) {
                  GameCanvas.tossResult = 2;
               }
            }
         }

         if(canvas.tossStage >= 2) {
            GameCanvas.drawTextClipped(graphics, GameCanvas.getString(140) + GameCanvas.currentFrame, 40 - GameCanvas.fontHeight, 0, 128);
            if((GameCanvas.tossResult & 2) == 2) {
               if(GameCanvas.humanOpponent == 0) {
                  GameCanvas.drawTextClipped(graphics, GameCanvas.getString(47 + GameCanvas.opponent), 40 + GameCanvas.fontHeight, 0, 128);
                  canvas.cpuBreaks = 1;
               } else {
                  GameCanvas.drawTextClipped(graphics, GameCanvas.playerNames[1], 40 + GameCanvas.fontHeight, 0, 128);
                  canvas.startingPlayer = 1;
                  GameCanvas.currentPlayer = 1;
               }

               drawTextBlock(canvas, graphics, 215, 40 + GameCanvas.fontHeight + GameCanvas.fontHeight);
            } else {
               GameCanvas.drawTextClipped(graphics, GameCanvas.playerNames[0], 40 + GameCanvas.fontHeight, 0, 128);
               drawTextBlock(canvas, graphics, 215, 40 + GameCanvas.fontHeight + GameCanvas.fontHeight);
               canvas.startingPlayer = 0;
            }

            ++canvas.tossStage;
            if(canvas.tossStage >= 30) {
               if(canvas.cpuBreaks == 1) {
                  canvas.newGame(true);
                  canvas.cpuBreaks = 1;
                  GameCanvas.cueState = 0;
                  canvas.cpuDelay = 60;
                  canvas.aiPending = 1;
                  GameCanvas.currentPlayer = 1;
               } else {
                  canvas.newGame(true);
                  GameCanvas.currentPlayer = canvas.startingPlayer;
               }

               GameCanvas.slideX = 0;
               if(canvas.charactersImage == null) {
                  canvas.coinImage = null;

                  try {
                     canvas.charactersImage = Image.createImage("/chrs.png");
                  } catch (Exception e) {
                  }
               }

               canvas.startPlay(2);
               canvas.playTicks = 0;
            }
         }
         break;
      }
      case 31:
         graphics.setColor(92, 92, 120);
         graphics.fillRect(0, 0, 128, 128);
         GameCanvas.dialogSelection = this.drawMenu(canvas, graphics, -1, 0, GameCanvas.dialogSelection, false);
         if(canvas.titleImage != null) {
            graphics.drawImage(canvas.titleImage, 128 - canvas.titleImage.getWidth() >> 1, 128 - canvas.titleImage.getHeight() >> 1, 0);
         }

         if(System.currentTimeMillis() > canvas.splashUntil) {
            GameCanvas.screen = 27;
         }
         break;
      case 32: {
         int rowHeight = GameCanvas.fontHeight + 2;
         canvas.drawSoftKeys(graphics, 103, 104);
         this.drawMenu(canvas, graphics, 118, 0, 0, false);
         if(GameCanvas.slideX != 0) {
            break;
         }

         int length = canvas.nameLength;
         int keySize = GameCanvas.font.stringWidth("W") + 2;
         int titleY = this.menuTop;
         int nameY = this.menuTop + rowHeight;
         int gridTop = nameY + rowHeight;
         int colStep = keySize + 2;
         int rowStep = colStep;
         int gridLeft = 128 - colStep * 8 >> 1;
         int nameX = 128 - GameCanvas.font.stringWidth(String.valueOf(canvas.nameChars).substring(0, length)) >> 1;
         if(canvas.playMode == 2) {
            GameCanvas.drawTextClipped(graphics, GameCanvas.getString(13) + GameCanvas.nameEntryStep + " (" + GameCanvas.getString(14) + (GameCanvas.rosterSlot + 1) + ")", titleY, 0, 128);
         } else {
            GameCanvas.drawTextClipped(graphics, GameCanvas.getString(13) + (canvas.playerSlot + 1), titleY, 0, 128);
         }

         for(int row = 0; row < 4; ++row) {
            for(int col = 0; col < 8; ++col) {
               graphics.setColor(15790320);
               graphics.fillRect(gridLeft + col * colStep, gridTop + row * rowStep, keySize, keySize);
               if(canvas.keyIndex == col + (row << 3) && (GameCanvas.tick & 3) < 2) {
                  graphics.setColor(14737632);
               } else {
                  graphics.setColor(6972064);
               }

               graphics.fillRect(gridLeft + col * colStep - 1, gridTop + row * rowStep - 1, keySize, keySize);
               GameCanvas.drawTextAt(graphics, Constants.KEYBOARD_CHARS[col + (row << 3)], gridLeft + col * colStep, gridTop + row * rowStep - 1 + 0, 0, 128);
            }
         }

         GameCanvas.drawTextAt(graphics, String.valueOf(canvas.nameChars), nameX, nameY, 0, 128);
         if((canvas.keysPressed & 131072) == 0 && (canvas.keysPressed & 262144) == 0) {
            if((canvas.keysPressed & 4128) != 0) {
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

            if((canvas.keysPressed & 16448) != 0 && canvas.keyIndex < 26) {
               ++canvas.keyIndex;
            }

            if((canvas.keysPressed & 65552) != 0 && canvas.keyIndex > 0) {
               --canvas.keyIndex;
            }

            if((canvas.keysPressed & '\u8100') != 0) {
               if(canvas.keyIndex < 32) {
                  canvas.keyIndex += 8;
               }

               if(canvas.keyIndex > 26) {
                  canvas.keyIndex = 26;
               }
            }

            if((canvas.keysPressed & '\u2004') != 0 && canvas.keyIndex >= 8) {
               canvas.keyIndex -= 8;
            }
         }

         if((GameCanvas.blinkTick & 3) < 2 && length != 6) {
            GameCanvas.drawTextAt(graphics, "_", nameX + GameCanvas.font.stringWidth(String.valueOf(canvas.nameChars).substring(0, length)), nameY, 0, 128);
         }

         canvas.nameLength = length;
         if((canvas.keysPressed & 131072) != 0) {
            String name = String.valueOf(canvas.nameChars).substring(0, length);
            if(name.compareTo("") == 0) {
               break;
            }

            if(canvas.editingRoster) {
               GameCanvas.rosterNames[(GameCanvas.rosterSlot << 1) + (GameCanvas.nameEntryStep - 1)] = name;
            } else {
               GameCanvas.teamNames[canvas.playerSlot] = name;
               GameCanvas.playerNames[canvas.playerSlot] = name;
            }

            canvas.nameChars = "          ".toCharArray();
            canvas.keyIndex = 0;
            canvas.nameLength = 0;
            if(canvas.playMode == 2) {
               canvas.changeScreen(18, 0);
            } else {
               canvas.changeScreen(18, 0);
            }

            canvas.records.saveSettings(canvas, 1);
         }

         if(isBackPressed(canvas)) {
            if(canvas.playMode == 2) {
               canvas.changeScreen(26, 1);
               --GameCanvas.nameEntryStep;
            } else if(canvas.playMode == 0) {
               if(GameCanvas.gameType == 3) {
                  canvas.changeScreen(12, 1);
               } else {
                  canvas.changeScreen(21, 1);
               }
            } else {
               canvas.changeScreen(13, 1);
            }
         }
         break;
      }
      case 33:
         canvas.drawSoftKeys(graphics, 179, 104);
         if(canvas.fromPauseOptions) {
            GameCanvas.optionsSelection = this.drawMenu(canvas, graphics, 110, 97, 0, true);
         } else {
            GameCanvas.optionsSelection = this.drawMenu(canvas, graphics, 92, 93, GameCanvas.optionsSelection, true);
         }

         if(GameCanvas.menuResult >= 0 && GameCanvas.slideX == 0) {
            if(GameCanvas.menuResult == 16) {
               if(canvas.fromPauseOptions) {
                  canvas.changeScreen(4, 1);
               } else {
                  canvas.changeScreen(1, 1);
               }
            } else {
               switch(GameCanvas.menuResult) {
               case 0:
                  GameCanvas.soundOn = 1 - GameCanvas.soundOn;
                  if(GameCanvas.soundOn == 0) {
                     GameCanvas.sound.setEnabled(false);
                  } else {
                     GameCanvas.sound.setEnabled(true);
                  }

                  canvas.records.saveSettings(canvas, 1);
                  break;
               case 1:
                  canvas.editMode = 1;
                  canvas.playerSlot = 0;
                  GameCanvas.chosenTeams[0] = -1;
                  GameCanvas.chosenTeams[1] = -1;
                  canvas.changeScreen(26, 0);
                  break;
               case 2:
                  canvas.editMode = 1;
                  canvas.changeScreen(35, 0);
               }
            }
         }
         break;
      case 34:
      case 40:
         if(GameCanvas.screen == 40 || GameCanvas.gameType == 3) {
            canvas.drawSoftKeys(graphics, 101, 100);
         } else {
            canvas.drawSoftKeys(graphics, 179, 104);
         }

         if(GameCanvas.screen == 34 && GameCanvas.gameType != 3) {
            if(canvas.playMode == 1) {
               GameCanvas.dialogSelection = this.drawMenu(canvas, graphics, 106, 100, GameCanvas.dialogSelection, true);
               drawTextBlock(canvas, graphics, 214, this.menuTop + Constants.MENU_SIZES[7] * 2 + 2);
            } else {
               GameCanvas.dialogSelection = this.drawMenu(canvas, graphics, 176, 100, GameCanvas.dialogSelection, false);
               if(GameCanvas.stake[0] > 0) {
                  GameCanvas.drawTextClipped(graphics, GameCanvas.getString(177) + GameCanvas.stake[0], this.menuTop + this.itemSpacing * 3, 0, 128);
               }
            }
         } else {
            if(GameCanvas.screen == 40) {
               GameCanvas.dialogSelection = this.drawMenu(canvas, graphics, 107, 0, GameCanvas.dialogSelection, true);
            } else {
               GameCanvas.dialogSelection = this.drawMenu(canvas, graphics, 106, 0, GameCanvas.dialogSelection, true);
            }

            drawTextBlock(canvas, graphics, 200, 64);
         }

         if(GameCanvas.menuResult >= 0 && canvas.slideState == 0) {
            if(GameCanvas.menuResult == 16) {
               if(canvas.fromPause == 1) {
                  canvas.changeScreen(4, 0);
               } else {
                  canvas.changeScreen(1, 0);
               }
            } else {
               if((GameCanvas.screen == 40 || GameCanvas.gameType == 3) && GameCanvas.dialogSelection >= 0) {
                  GameCanvas.dialogSelection = 1;
               }

               switch(GameCanvas.dialogSelection) {
               case 0:
                  if(canvas.fromPause == 1) {
                     canvas.changeScreen(4, 0);
                  } else {
                     canvas.changeScreen(1, 0);
                  }
                  break;
               case 1:
                  if(canvas.fromPause == 1) {
                     GameCanvas.matchResult = 1;
                     if(canvas.playMode != 1) {
                        if(GameCanvas.gameType == 3) {
                           canvas.changeScreen(1, 0);
                           break;
                        }

                        GameCanvas.screen = 14;
                        if(canvas.playMode == 2 && canvas.tournamentRound == 0) {
                           GameCanvas.roundWinner = 1 - GameCanvas.currentPlayer;
                        } else {
                           GameCanvas.roundWinner = 1;
                        }

                        GameCanvas.currentFrame = GameCanvas.framesToPlay;
                        GameCanvas.scoreApplied = 0;
                        canvas.shownCharacter = -1;
                     } else {
                        if(GameCanvas.money[0] == 0) {
                           GameCanvas.money[0] = 10;
                        }

                        if(canvas.playMode != 2 || canvas.tournamentRound != 0) {
                           canvas.records.saveProgress(canvas, 1);
                        }

                        canvas.changeScreen(1, 0);
                     }

                     canvas.fromPause = 0;
                  } else {
                     canvas.titleImage = null;
                     if(GameCanvas.demoMode) {
                        GameCanvas.screen = 28;
                     } else {
                        GameCanvas.screen = 38;
                     }
                  }
               }
            }
         }
         break;
      case 35:
         canvas.drawSoftKeys(graphics, 179, 104);
         GameCanvas.dialogSelection = this.drawMenu(canvas, graphics, 95, 100, GameCanvas.dialogSelection, true);
         drawTextBlock(canvas, graphics, 96, this.menuTop + Constants.MENU_SIZES[7] * 2 + 4);
         if(GameCanvas.menuResult >= 0 && canvas.inputLock == 0) {
            if(GameCanvas.menuResult == 16) {
               canvas.changeScreen(33, 0);
            } else {
               switch(GameCanvas.dialogSelection) {
               case 0:
                  canvas.changeScreen(33, 0);
                  break;
               case 1:
                  for(int entry = 0; entry < canvas.records.highScoreNames.length; ++entry) {
                     canvas.records.highScoreNames[entry] = canvas.records.defaultNames[entry];
                     canvas.records.highScores[entry] = canvas.records.defaultScores[entry];
                     canvas.records.carIndices[entry] = canvas.records.defaultCarIndices[entry];
                  }

                  canvas.records.saveSettings(canvas, 1);
                  HighScoreManager.eraseSaves(canvas);
                  canvas.changeScreen(33, 0);
               }
            }
         }
         break;
      case 37:
      case 38: {
         if(canvas.logoImage == null) {
            if(GameCanvas.screen == 38) {
               canvas.barImage = null;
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
         if(GameCanvas.screen == 38) {
            GameCanvas.drawTextClipped(graphics, "(C) 2007 EXAMPLE", 1, 0, 128);
            GameCanvas.drawTextClipped(graphics, "SAMPLE GAMES LTD.", 14, 0, 128);
            GameCanvas.drawTextClipped(graphics, "WWW.SAMPLEGAMES.EXAMPLE", logoY + canvas.logoImage.getHeight() + 2, 0, 128);
         }

         if(System.currentTimeMillis() > canvas.splashUntil) {
            if(GameCanvas.screen == 37) {
               GameCanvas.screen = 0;
               canvas.logoImage = null;

               try {
                  canvas.titleImage = Image.createImage("/title.png");
               } catch (Exception e) {
               }
            } else {
               canvas.records.saveSettings(canvas, 1);
               Pool.running = false;
            }
         }
         break;
      }
      default:
         break;
      }

      if(canvas.interrupted > 0) {
         canvas.interrupted = 0;
      }

      ++GameCanvas.blinkTick;
      if(GameCanvas.demoMode) {
         if(GameCanvas.screen == 2 && canvas.demoDeadline == 0L) {
            canvas.demoDeadline = System.currentTimeMillis() + 120000L;
         }

         if(canvas.demoDeadline > 0L && canvas.demoDeadline < System.currentTimeMillis() && GameCanvas.screen != 38) {
            GameCanvas.screen = 28;
         }
      }
   }

   private static boolean isConfirmPressed(GameCanvas canvas) {
      return (canvas.keysPressed & 131104) != 0 && GameCanvas.slideX == 0;
   }

   private static boolean isBackPressed(GameCanvas canvas) {
      return (canvas.keysPressed & 262144) != 0 && GameCanvas.slideX == 0;
   }

   private int drawCharacterCarousel(GameCanvas canvas, Graphics graphics, int id, int y, int spacing, int selected) {
      int x = 51 - spacing * 2 + (GameCanvas.slideOffsets[0] >> 8);
      graphics.setColor(9474192);
      graphics.fillRect(0, y - 1, 128, 28);
      graphics.setColor(2103361);
      graphics.fillRect(0, y, 128, 26);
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

      graphics.drawImage(canvas.frameImage, 128 - GameCanvas.frameWidth >> 1, y - 2, 0);
      drawCharacter(canvas, graphics, 7, 51 - spacing, y, false, 128);
      drawCharacter(canvas, graphics, 7, 51 + spacing, y, false, 128);
      graphics.setColor(2103361);
      graphics.fillRect(51 + spacing + 26, y, 52, 26);
      graphics.fillRect(0, y, 51 - spacing - 2, 26);
      GameCanvas.drawWidget(graphics, 51 - spacing - Constants.ARROW_SIZES[10] * 2, 51 + spacing + 26 + Constants.ARROW_SIZES[10], y + (26 - Constants.ARROW_SIZES[11] >> 1), 1, 1);
      GameCanvas.slideOffsets[0] -= GameCanvas.slideOffsets[0] / 4;
      if(GameCanvas.slideOffsets[0] > -128 && GameCanvas.slideOffsets[0] < 128) {
         GameCanvas.slideOffsets[0] = 0;
      }

      if((canvas.keysPressed & 65552) != 0) {
         --selected;
         if(selected < 0) {
            selected = 5;
         }

         GameCanvas.slideOffsets[0] -= spacing << 8;
      }

      if((canvas.keysPressed & 16448) != 0) {
         ++selected;
         if(selected >= 6) {
            selected = 0;
         }

         GameCanvas.slideOffsets[0] += spacing << 8;
      }

      return selected;
   }

   public static void drawCharacter(GameCanvas canvas, Graphics graphics, int index, int x, int y, boolean framed, int clipWidth) {
      int frameOffset = 0;
      int inset = 0;
      int phase = GameCanvas.tick + index * 27 & 127;
      int margin = 128 - clipWidth >> 1;
      if(framed) {
         inset = 2;
      }

      // the second sprite row holds the alternate pose shown briefly during each cycle
      if(canvas.charactersImage.getHeight() > 26 && (phase < 2 || phase == 30 || phase == 31)) {
         frameOffset = -26;
      }

      if(x + inset < margin) {
         graphics.setClip(margin, y + inset, 26 - (margin - (x + inset)), 26);
      } else if(x + inset + 26 > 128 - margin) {
         graphics.setClip(x + inset, y + inset, 26 - (x + inset + 26 - (128 - margin)), 26);
      } else {
         graphics.setClip(x + inset, y + inset, 26, 26);
      }

      graphics.drawImage(canvas.charactersImage, x + inset - index * 26, y + inset + frameOffset, 0);
      graphics.setClip(0, 0, 128, 128);
      if(framed) {
         graphics.drawImage(canvas.frameImage, x, y, 0);
      }

   }

   private static void drawTextBlock(GameCanvas canvas, Graphics graphics, int textId, int y) {
      GameCanvas.wrapText((String)null, textId, 120);

      for(int lineIndex = 0; lineIndex < GameCanvas.lines.size(); ++lineIndex) {
         GameCanvas.line = (String)GameCanvas.lines.elementAt(lineIndex);
         GameCanvas.drawTextClipped(graphics, GameCanvas.line, y + lineIndex * (GameCanvas.fontHeight - 2), 0, 128);
      }

   }

   private int drawMenu(GameCanvas canvas, Graphics graphics, int titleId, int firstItemId, int selected, boolean withTitle) {
      int top = GameCanvas.titleTop;
      int rowOffset = 0;
      int rowHeight = Constants.MENU_SIZES[7] + 2;
      int titleTextOffset = (Constants.MENU_SIZES[3] - GameCanvas.fontHeight >> 1) + 2;
      int itemTextOffset = (Constants.MENU_SIZES[7] - GameCanvas.fontHeight >> 1) + 1;
      if(withTitle) {
         top += GameCanvas.titleHeight + 2;
      }

      int listTop = top + Constants.MENU_SIZES[3] + 3;
      this.menuTop = listTop;
      this.itemSpacing = rowHeight;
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
            this.titleText = this.titleText + (canvas.trickIndex + 1);
         }
      }

      if(GameCanvas.demoMode && GameCanvas.screen == 1) {
         if((GameCanvas.tick & 31) < 16) {
            this.titleText = GameCanvas.getString(77);
         } else {
            this.titleText = GameCanvas.getString(78);
         }
      }

      GameCanvas.menuResult = -1;
      int[] cursor = new int[3];
      if(withTitle) {
         canvas.drawTitle(graphics, GameCanvas.titleTop + Constants.MENU_SIZES[3] + 3);
      }

      if(canvas.slideState == 0) {
         GameCanvas.slideX = 0;
         GameCanvas.slideVelocity = 0;
      } else if(canvas.slideState != 2 && canvas.slideState != 3) {
         GameCanvas.slideX = -((canvas.sineTable[canvas.slideAngle * 360 / 4096] >> 4) + 256);
         GameCanvas.slideVelocity -= 20;
      } else {
         GameCanvas.slideX = (canvas.sineTable[canvas.slideAngle * 360 / 4096] >> 4) + 256;
         if(canvas.slideState != 2 || GameCanvas.slideVelocity != 0) {
            GameCanvas.slideVelocity += 20;
         }
      }

      if(canvas.slideState != 0) {
         if(canvas.slideState == 2 && canvas.slideAngle > 3072) {
            canvas.slideAngle -= 160;
            if(canvas.slideAngle <= 3072) {
               canvas.slideAngle = 3072;
               canvas.slideState = 0;
            }
         } else if(canvas.slideState == 1 && canvas.slideAngle > 3072) {
            canvas.slideAngle += 160;
            if(canvas.slideAngle >= 4000) {
               canvas.slideState = 2;
               this.finishTransition(canvas);
               if(GameCanvas.screen == 2) {
                  GameCanvas.slideX = 0;
               }

               if(GameCanvas.screen == 2) {
                  return 0;
               }
            }
         } else if(canvas.slideState == 3 && canvas.slideAngle > 3072) {
            canvas.slideAngle += 160;
            if(canvas.slideAngle >= 4000) {
               canvas.slideState = 4;
               this.finishTransition(canvas);
               if(GameCanvas.screen == 4) {
                  canvas.fromPauseOptions = false;
               }

               if(GameCanvas.screen == 2) {
                  return 0;
               }
            }
         } else if(canvas.slideState == 4 && canvas.slideAngle > 3072) {
            canvas.slideAngle -= 160;
            if(canvas.slideAngle <= 3072) {
               canvas.slideState = 0;
            }
         }
      }

      cursor[0] = (128 - Constants.MENU_SIZES[6] >> 1) + GameCanvas.slideX;
      GameCanvas.font.stringWidth(this.titleText);
      GameCanvas.font.stringWidth(this.titleText);
      if(this.titleText != "") {
         canvas.drawMenuBar(graphics, GameCanvas.titleTop, 0);
         graphics.setClip(0, 0, 128, 128);
         if(GameCanvas.slideX == 0) {
            GameCanvas.drawTextClipped(graphics, this.titleText, GameCanvas.titleTop + titleTextOffset, 0, 128);
         }
      }

      this.itemCount = GameCanvas.itemCounts[firstItemId];
      this.itemEnd = this.itemCount;
      this.scrolling = false;
      if(this.reloadItems) {
         this.scrollOffset = 0;

         for(int item = 0; item < this.itemCount; ++item) {
            if(GameCanvas.screen != 36) {
               this.itemText = GameCanvas.getString(firstItemId + item);
            }

            this.itemTexts[item] = this.itemText;
         }
      }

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

      for(int row = this.scrollOffset; row < this.itemEnd; ++row) {
         if(selected == row) {
            GameCanvas.cursorY = listTop + rowOffset;
            GameCanvas.cursorX = cursor[0];
         }

         if(selected == row) {
            canvas.drawMenuBar(graphics, listTop + rowOffset, 1);
         } else {
            canvas.drawMenuBar(graphics, listTop + rowOffset, 2);
         }

         graphics.setClip(0, 0, 128, 128);
         this.itemText = this.itemTexts[row];
         if(GameCanvas.screen == 16) {
            if(selected == row) {
               if(row == 0) {
                  GameCanvas.drawTextClipped(graphics, GameCanvas.playerNames[0] + this.itemText, listTop + rowOffset + itemTextOffset, 0, 128);
               } else {
                  GameCanvas.drawTextClipped(graphics, GameCanvas.playerNames[0] + this.itemText + GameCanvas.playerNames[1], listTop + rowOffset + itemTextOffset, 0, 128);
               }
            } else if(row == 0) {
               GameCanvas.drawTextClipped(graphics, GameCanvas.playerNames[0] + this.itemText, listTop + rowOffset + itemTextOffset, 0, 128);
            } else {
               GameCanvas.drawTextClipped(graphics, GameCanvas.playerNames[0] + this.itemText + GameCanvas.playerNames[1], listTop + rowOffset + itemTextOffset, 0, 128);
            }
         } else if(GameCanvas.screen == 33 && row == 0) {
            GameCanvas.drawTextClipped(graphics, this.itemText + " " + GameCanvas.getString(98 + GameCanvas.soundOn), listTop + rowOffset + itemTextOffset, 0, 128);
         } else {
            GameCanvas.drawTextClipped(graphics, this.itemText, listTop + rowOffset + itemTextOffset, 0, 128);
         }

         if(selected == row) {
            graphics.setClip(0, 0, 128, 128);
         }

         rowOffset += rowHeight;
      }

      if(this.itemCount > 0) {
         GameCanvas.drawCursor(graphics, GameCanvas.cursorX, GameCanvas.cursorY);
      }

      if(this.itemCount > 1) {
         if((canvas.keysPressed & '\u2004') != 0) {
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

            GameCanvas.cursorMoved = 1;
            GameCanvas.cursorDirection = 0;
         }

         if((canvas.keysPressed & '\u8100') != 0) {
            ++selected;
            if(selected >= this.itemCount) {
               selected = 0;
               this.scrollOffset = 0;
            }

            if(this.scrolling && selected > this.visibleItems + this.scrollOffset - 1) {
               this.scrollOffset = selected - this.visibleItems + 1;
            }

            GameCanvas.cursorMoved = 1;
            GameCanvas.cursorDirection = 1;
         }
      }

      if((canvas.keysPressed & 131104) != 0) {
         GameCanvas.menuResult = selected;
         canvas.playEffect(1);
      }

      if((canvas.keysPressed & 262144) != 0) {
         GameCanvas.menuResult = 16;
      }

      if(this.scrolling) {
         GameCanvas.drawScrollArrows(graphics, this.menuTop, listTop + rowOffset - rowHeight + 13 + 1, 1, 1);
      }

      this.reloadItems = false;
      return selected;
   }

   private void finishTransition(GameCanvas canvas) {
      canvas.slideAngle = 4000;
      GameCanvas.screen = canvas.nextScreen;
      GameCanvas.textScroll = 0;
      this.scrollOffset = 0;
      this.reloadItems = true;
      GameCanvas.dialogSelection = 0;
      if(GameCanvas.screen == 2) {
         canvas.aimColor = 271183;
      }

      if(GameCanvas.screen == 2) {
         GameCanvas.slideX = 0;
      }

      if(GameCanvas.screen == 32) {
         canvas.nameChars = "          ".toCharArray();
         canvas.keyIndex = 0;
         canvas.nameLength = 0;
         if(canvas.editingRoster) {
            GameCanvas.rosterNames[(GameCanvas.rosterSlot << 1) + (GameCanvas.nameEntryStep - 1)] = "#";
         }
      }

   }

   private void preloadImages(GameCanvas canvas) {
      try {
         loadImage("strength");
         loadImage("modes");
         loadImage("cueball");
         loadImage("think");
      } catch (Exception e) {
      }
   }

   private static Image loadImage(String name) {
      try {
         return Image.createImage("/" + name + ".png");
      } catch (Exception e) {
         return null;
      }
   }

   private void loadBar(GameCanvas canvas, int barIndex) {
      if(barIndex == this.loadedBar && canvas.barImage != null) {
         return;
      }

      canvas.barImage = null;

      try {
         canvas.barImage = Image.createImage("/bar" + 1 + ".png");
      } catch (Exception e) {
      }

      this.loadedBar = 1;
   }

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
