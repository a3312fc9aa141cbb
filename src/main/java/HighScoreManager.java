import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class HighScoreManager implements Constants
{
	public byte [] saveBuffer = new byte[128];
	public byte [] nameBuffer = new byte[32];
	public RecordStore highScoreStore = null;
	public RecordStore recordStore = null;
	char [] charBuffer;
	
	String [] highScoreNames = {"DAVE T", "ZOOM  ", "ASTRO ", "BULLY ", "TOBY  ", "ZERO  ", "DR. G ", "PHANTA"};
	int [] highScores = {240000, 165000, 124000, 96000, 60000, 30000, 1000, 100};
	int [] defaultCarIndices = {0, 1, 2, 3, 0, 5, 2, 3};
	int [] carIndices = {0, 1, 2, 3, 0, 5, 2, 3};
	String [] defaultNames = {"DAVE T", "ZOOM  ", "ASTRO ", "BULLY ", "TOBY  ", "ZERO  ", "DR. G ", "PHANTA"};
	int [] defaultScores = { 240000, 165000, 124000, 96000, 60000, 30000, 1000, 100 };
	
	public static void eraseSaves(GameCanvas canvas) {
		try {
			GameCanvas.hasProgress = false;
			GameCanvas.cash[0] = 100;
			for(int i = 0; i < GameCanvas.teamCash.length; ++i) {
				GameCanvas.teamCash[i] = 100;
			}
			canvas.challengeIndex = 0;
			canvas.progressLevel = 0;
			for(int i = 0; i < canvas.challengeStats.length; ++i) {
				canvas.challengeStats[i] = 0;
			}
			for(int i = 0; i < 10; ++i) {
				GameCanvas.teamNames[i] = "#";
			}
			RecordStore.deleteRecordStore("name");
			RecordStore.deleteRecordStore("teams");
			RecordStore.deleteRecordStore("gs");
		} catch(Exception e) {}
	}
	
	public final boolean hasSaveData(String option) {
		try {
			recordStore = RecordStore.openRecordStore(option, true);
			if (recordStore.getNumRecords() == 0) {
				recordStore.closeRecordStore();
				return false;
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {}
		return true;
	}
	
	public final void syncTeams(GameCanvas canvas, int loadFromScratch) {
		int n = 0;
		try {
			recordStore = RecordStore.openRecordStore("teams", true);
			if (recordStore.getNumRecords() == 0 || loadFromScratch == 1) {
				for (int i = 0; i < 10; i++) {
					n = this.writeString(this.saveBuffer, GameCanvas.teamNames[i], n);
					this.saveBuffer[n] = (byte)GameCanvas.teamAvatars[i];
					n++;
					writeUnsigned24(GameCanvas.teamCash[i], saveBuffer, n);
					n += 3;
				}
				if (recordStore.getNumRecords() == 0) {
					recordStore.addRecord(this.saveBuffer, 0, 128);
				} else {
					recordStore.setRecord(1, this.saveBuffer, 0, 128);
				}
			} else {
				this.saveBuffer = recordStore.getRecord(1);
				n = 0;
				for (int i = 0; i < 10; i++) {
					n = this.readString(this.saveBuffer, n, GameCanvas.teamNames, i);
					GameCanvas.teamAvatars[i] = this.saveBuffer[n];
					n++;
					GameCanvas.teamCash[i] = readUnsigned24(saveBuffer, n);
					n += 3;
				}
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {}
	}
	
	public final void syncName(GameCanvas canvas, int loadFromScratch) {
		int n = 0;
		try {
			recordStore = RecordStore.openRecordStore("name", true);
			if (recordStore.getNumRecords() == 0 || loadFromScratch == 1) {
				n = this.writeString(this.nameBuffer, GameCanvas.playerNames[0], 0);
				this.nameBuffer[n] = (byte)GameCanvas.playerAvatar;
				if (recordStore.getNumRecords() == 0) {
					recordStore.addRecord(this.nameBuffer, 0, 32);
				} else {
					recordStore.setRecord(1, this.nameBuffer, 0, 32);
				}
			} else {
				this.nameBuffer = recordStore.getRecord(1);
				n = this.readString(this.nameBuffer, 0, GameCanvas.playerNames, 0);
				GameCanvas.displayNames[0] = GameCanvas.playerNames[0];
				if (GameCanvas.displayNames[0].length() > 6) {
					GameCanvas.displayNames[0] = (new StringBuffer()).append(GameCanvas.displayNames[0].substring(0, 6)).append(".").toString();
				}
				GameCanvas.playerAvatar = this.nameBuffer[n];
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {}
	}
	
	// Reads a little-endian unsigned 24-bit value
	private static int readUnsigned24(byte [] buffer, int index) {
		int n = buffer[index];
		if (n < 0) {
			n = 256 + buffer[index];
		}
		int n2 = buffer[index + 1];
		if (n2 < 0) {
			n2 = 256 + n2;
		}
		n += n2 << 8;
		n2 = buffer[index + 2];
		if (n2 < 0) {
			n2 = 256 + n2;
		}
		return n + (n2 << 16);
	}
	
	private static void writeUnsigned24(int n, byte [] buffer, int index) {
		buffer[index] = (byte)(n & 255);
		buffer[index + 1] = (byte)(n >> 8 & 255);
		buffer[index + 2] = (byte)(n >> 16 & 255);
	}
	
	private int writeString(byte[] buffer, String string, int index) {
		this.charBuffer = string.toCharArray();
		buffer[index] = (byte)string.length();
		++index;
		for(int i = 0; i < string.length(); ++i) {
			buffer[index] = (byte)this.charBuffer[i];
			++index;
		}
		return index;
	}
	
	private int readString(byte[] buffer, int index, String[]dataToUpdate, int indexForDataToUpdate) {
		byte byte1 = buffer[index];
		++index;
		this.charBuffer = new char[byte1];
		for(int i = 0; i < byte1; ++i) {
			this.charBuffer[i] = (char)buffer[index];
			++index;
		}
		dataToUpdate[indexForDataToUpdate] = String.valueOf(this.charBuffer);
		return index;
	}
	
	public final void syncHighScores(GameCanvas game, int loadFromScratch) {
		int index = 0;
		try {
			this.highScoreStore = RecordStore.openRecordStore("hstable", true);
			if (this.highScoreStore.getNumRecords() == 0 || loadFromScratch == 1) {
				for(int i = 0; i < 8; ++i) {
					index = this.writeString(this.saveBuffer, this.highScoreNames[i], index);
				}
				index = writeIntArray(this.saveBuffer, index, 0, this.highScores, 8);
				for(int i = 0; i < 8; ++i) {
					this.saveBuffer[index] = (byte)this.carIndices[i];
					++index;
				}
				this.saveBuffer[index] = (byte)GameCanvas.savedSetting;
				++index;
				this.saveBuffer[index] = (byte)game.challengeIndex;
				++index;
				for(int i = 0; i < game.challengeStats.length; ++i) {
					this.saveBuffer[index] = (byte)game.challengeStats[i];
					++index;
				}
				if (GameCanvas.cash[0] == 0) {
					GameCanvas.cash[0] = 10;
				}
				writeUnsigned24(GameCanvas.cash[0], this.saveBuffer, index);
				index += 4;
				this.saveBuffer[index] = (byte)(GameCanvas.savedCounter & 255);
				++index;
				this.saveBuffer[index] = (byte)(GameCanvas.savedCounter >> 8 & 255);
				++index;
				this.saveBuffer[index] = (byte)(GameCanvas.savedCounter >> 16 & 255);
				if (this.highScoreStore.getNumRecords() == 0) {
					this.highScoreStore.addRecord(this.saveBuffer, 0, 128);
				} else {
					this.highScoreStore.setRecord(1, this.saveBuffer, 0, 128);
				}
			} else {
				this.saveBuffer = this.highScoreStore.getRecord(1);
				for(int i = 0; i < 8; ++i) {
					index = this.readString(this.saveBuffer, index, this.highScoreNames, i);
				}
				index = readIntArray(this.saveBuffer, index, 0, this.highScores, 8);
				for(int i = 0; i < 8; ++i) {
					this.carIndices[i] = this.saveBuffer[index];
					++index;
				}
				GameCanvas.savedSetting = this.saveBuffer[index];
				++index;
				game.challengeIndex = this.saveBuffer[index];
				++index;
				for(int i = 0; i < game.challengeStats.length; ++i) {
					game.challengeStats[i] = this.saveBuffer[index];
					++index;
				}
				GameCanvas.cash[0] = readUnsigned24(this.saveBuffer, index);
				index += 4;
				GameCanvas.savedCounter = this.saveBuffer[index];
				if (GameCanvas.savedCounter < 0) {
					GameCanvas.savedCounter = 256 + GameCanvas.savedCounter;
				}
				int n2 = this.saveBuffer[index + 1];
				if (n2 < 0) {
					n2 = 256 + n2;
				}
				GameCanvas.savedCounter = GameCanvas.savedCounter + (n2 << 8);
				n2 = this.saveBuffer[index + 2];
				if (n2 < 0) {
					n2 = 256 + n2;
				}
				GameCanvas.savedCounter = GameCanvas.savedCounter + (n2 << 16);
			}
			this.highScoreStore.closeRecordStore();
		} catch (Exception e) {}
	}
	
	private static int writeIntArray(byte[] FramesToUpdate, int offset, int indexFromWhereToStartWriting, int[] arrayToWrite, int len) {
		for(int i = 0; i < len; ++i) {
			FramesToUpdate[offset + indexFromWhereToStartWriting] = (byte)(arrayToWrite[i] & 255);
			FramesToUpdate[offset + indexFromWhereToStartWriting + 1] = (byte)(arrayToWrite[i] >> 8 & 255);
			FramesToUpdate[offset + indexFromWhereToStartWriting + 2] = (byte)(arrayToWrite[i] >> 16 & 255);
			FramesToUpdate[offset + indexFromWhereToStartWriting + 3] = (byte)(arrayToWrite[i] >> 24 & 255);
			offset += 4;
		}
		return offset;
	}
	
	private static int readIntArray(byte[] FramesToUpdate, int offset, int indexFromWhereToStartWriting, int[]indexToIncrement, int len) {
		for(int i = 0; i < len; ++i) {
			indexToIncrement[i] = FramesToUpdate[offset + indexFromWhereToStartWriting];
			if (indexToIncrement[i] < 0) {
				indexToIncrement[i] = 256 + indexToIncrement[i];
			}
			int n2 = FramesToUpdate[offset + indexFromWhereToStartWriting + 1];
			if (n2 < 0) {
				n2 = 256 + n2;
			}
			indexToIncrement[i] = indexToIncrement[i] + (n2 << 8);
			n2 = FramesToUpdate[offset + indexFromWhereToStartWriting + 2];
			if (n2 < 0) {
				n2 = 256 + n2;
			}
			indexToIncrement[i] = indexToIncrement[i] + (n2 << 16);
			n2 = FramesToUpdate[offset + indexFromWhereToStartWriting + 3];
			if (n2 < 0) {
				n2 = 256 + n2;
			}
			indexToIncrement[i] = indexToIncrement[i] + (n2 << 24);
			offset += 4;
		}
		return offset;
	}
	
	public static void drawHighScores(GameCanvas game, Graphics g, int sel) {
		int iconX = 0;
		game.prepareScreen();
		int y = 0;
		int center = 0;
		int k = GameCanvas.teamPage;
		int font1height = game.menuFont.lineHeight;
		for(int i = GameCanvas.teamPage<<1; i < (GameCanvas.teamPage<<1)+2; ++i) {
			int w = GameCanvas.avatarSize;
			int h = GameCanvas.avatarSize;
			int textW = (128 - GameCanvas.font.textWidth(GameCanvas.teamNames[i])) / (1 + 1);
			if ((GameCanvas.teamNames[k << 1].compareTo("#") != 0) && (GameCanvas.teamNames[(k << 1) + 1].compareTo("#") != 0) && (center == 0)) {
				center = 1;
			}
			if (center > 0) {
				if (center == 1) {
					iconX = (64 - w) / 2;
					textW = (64 - GameCanvas.font.textWidth(GameCanvas.teamNames[i])) / 2;
					++center;
				} else {
					iconX = (64 - w) / 2 + 64;
					textW = (64 - GameCanvas.font.textWidth(GameCanvas.teamNames[i])) / 2 + 64;
					center = 0;
				}
			} else {
				iconX = (128 - w) / (1 + 1);
			}
			if (GameCanvas.teamNames[i].compareTo("#") != 0) {
				ScreenPainter.drawIcon(game, g, GameCanvas.teamAvatars[i], iconX + GameCanvas.slideOffset, 84 + y - h, true, 128);
				GameCanvas.drawClippedText(g, GameCanvas.teamNames[i], textW + GameCanvas.slideOffset, 84 + y, 0, 128);
			}
			g.setClip(0, 0, 128, 128);
			if (((sel == k) && (GameCanvas.frameCount & 3) < 2) || GameCanvas.selectedTeams[0] == (k << 1)) {
				g.setColor(16777215);
				g.drawRect(1 + GameCanvas.slideOffset, font1height, 128 - 3, 128 - font1height - font1height);
				g.setColor(255);
				g.drawRect(1 + 1 + GameCanvas.slideOffset, font1height + 1, 128 - (1 + 1) - 3, 128 - font1height - font1height);
			}
			if (GameCanvas.teamNames[k << 1].compareTo("#") != 0) {
				if ((i & 1) == 0) {
					GameCanvas.drawCenteredText(g, (new StringBuffer()).append(GameCanvas.getText(14)).append(k+1).append("   ").append(GameCanvas.getText(165)).append(GameCanvas.teamCash[i]).toString(), (font1height + 0) + y + 4, 0, 128);
				}
			} else {
				GameCanvas.drawCenteredText(g, (new StringBuffer()).append(GameCanvas.getText(167)).append(" ").append(k+1).toString(), (font1height + 0) + y + 4, 0, 128);
			}
			if ((i & 1) == 1) {
				y += 128;
				++k;
			}
		}
		g.setClip(0, 0, 128, 128);
	}
	
	public final void drawScoreList(GameCanvas game, Graphics g, int scrollOffset) {
		int origin = 0;
		game.prepareScreen();
		if (GameCanvas.slideOffset != 0) {
			return;
		}
		int listTop = game.menuFont.lineHeight + frameTop[3] + 2;
		int listBottom = frameBottom[3] + 2 + frameTop[3];
		int iconX = 0;
		int iconY = (128 - GameCanvas.avatarSize) >> 1;
		int iconHeight = GameCanvas.avatarSize;
		int row = iconHeight + GameCanvas.fontHeight + 2;
		game.listEndVisible = 0;
		for (int rank = 0; rank < 8; rank++) {
			int rowY = (listTop + rank * row + scrollOffset) + 2;
			int carH = 26;
			if (rowY < listTop) {
				carH = 26 - (listTop - rowY);
			}
			if (rowY + carH > 128 - listBottom) {
				carH = 128 - listBottom - rowY;
			}
			if (rowY < listTop) {
				g.setClip(51, listTop, 26, carH);
			} else {
				g.setClip(51, rowY, 26, carH);
			}
			if (rowY < 128 - listBottom) {
				g.drawImage(game.rankIcons, 51 - carIndices[rank] * 26, rowY, 0);
			}
			int labelY = listTop + rank * row + scrollOffset;
			int nameY = iconHeight;
			int scoreY = labelY + iconHeight;
			if (labelY < listTop) {
				nameY -= listTop - labelY;
			}
			if (labelY + nameY > 128 - listBottom) {
				nameY = 128 - listBottom - labelY;
			}
			if (labelY < listTop) {
				g.setClip(iconY, listTop, iconHeight, nameY);
			} else {
				g.setClip(iconY, labelY, iconHeight, nameY);
			}
			if (labelY < 128 - listBottom) {
				g.drawImage(game.rowFrame, iconY, labelY, 0);
			}
			g.setClip(iconX, iconX, 128, 128);
			GameCanvas.drawClippedText(g, (new StringBuffer()).append("").append(rank+1).append(".").toString(), 4, scoreY, listTop, 128 - listBottom - listTop);
			GameCanvas.drawClippedText(g, highScoreNames[rank], 4 + GameCanvas.font.textWidth((new StringBuffer()).append("").append(rank+1).append(".").toString()) + 2, scoreY, listTop, 128 - listBottom - listTop);
			GameCanvas.drawClippedText(g, (new StringBuffer()).append("$").append(highScores[rank]).toString(), 128 - (GameCanvas.font.textWidth((new StringBuffer()).append("$").append(highScores[rank]).toString()) + 2), scoreY, listTop, 128 - listBottom - listTop);
			if (rank == 7 && scoreY < 128 - listBottom - GameCanvas.fontHeight) {
				game.listEndVisible = 1;
			}
		}
		g.setClip(origin, origin, 128, 128);
	}
	
	public final void insertScore(GameCanvas game, String name, int score) {
		int rank = 0;
		while (rank < 8) {
			if (name.compareTo(this.highScoreNames[rank]) == 0 && score < this.highScores[rank]) {
				return;
			}
			++rank;
		}
		rank = 0;
		while (rank < 8) {
			this.highScores[rank] = this.defaultScores[rank];
			this.highScoreNames[rank] = this.defaultNames[rank];
			this.carIndices[rank] = this.defaultCarIndices[rank];
			++rank;
		}
		rank = 0;
		while (rank < 8) {
			if (score <= this.highScores[rank]) {
				++rank;
			} else {
				int slot = 7;
				while (slot > rank) {
					this.highScoreNames[slot] = this.highScoreNames[slot - 1];
					this.highScores[slot] = this.highScores[slot - 1];
					this.carIndices[slot] = this.carIndices[slot - 1];
					--slot;
				}
				this.highScores[rank] = score;
				this.highScoreNames[rank] = name;
				this.carIndices[rank] = GameCanvas.playerAvatar;
				this.syncHighScores(game, 1);
				return;
			}
		}
	}
	
	final void drawHud(GameCanvas game, Graphics g) {
		int line = 0;
		int ballsX = 2;
		int rightX = 128 - GameCanvas.avatarSize - 2;
		int ballsY = 6 + GameCanvas.avatarSize + 6;
		if (GameCanvas.currentPlayer > 0) {
			ballsX = rightX;
		}
		for (int side = 0; side < 2; side++) {
			if (GameCanvas.toastActive[side] > 0 && GameCanvas.roundResult == 0) {
				int textX;
				if (side == 0) {
					g.setColor(15790335);
					g.fillRect(4, 128 - GameCanvas.toastHeight[side] - 1, GameCanvas.font.textWidth(GameCanvas.toastText[side]) + 2, GameCanvas.fontHeight);
					g.setColor(4467100);
					g.fillRect(3, 128 - GameCanvas.toastHeight[side], GameCanvas.font.textWidth(GameCanvas.toastText[side]) + 2, GameCanvas.fontHeight);
					GameCanvas.drawText(g, GameCanvas.toastText[side], 4, 128 - GameCanvas.toastHeight[side] - 1);
				} else {
					g.setColor(15790335);
					g.fillRect(128 - GameCanvas.font.textWidth(GameCanvas.toastText[side]) - 6, 128 - GameCanvas.toastHeight[side] - 1, GameCanvas.font.textWidth(GameCanvas.toastText[side]) + 2, GameCanvas.fontHeight);
					g.setColor(4467100);
					g.fillRect(128 - GameCanvas.font.textWidth(GameCanvas.toastText[side]) - 5, 128 - GameCanvas.toastHeight[side], GameCanvas.font.textWidth(GameCanvas.toastText[side]) + 2, GameCanvas.fontHeight);
					textX = 128 - GameCanvas.font.textWidth(GameCanvas.toastText[side]) - 4;
					GameCanvas.drawText(g, GameCanvas.toastText[side], textX, 128 - GameCanvas.toastHeight[side] - 1);
				}
				GameCanvas.toastTimer[side] += 2;
				if (GameCanvas.toastTimer[side] < 20 && GameCanvas.toastHeight[side] < GameCanvas.fontHeight - 4) {
					GameCanvas.toastHeight[side] += 2;
				}
				if (GameCanvas.toastTimer[side] > 80 && GameCanvas.toastHeight[side] > 0) {
					GameCanvas.toastHeight[side] -= 1;
				}
				if (GameCanvas.toastTimer[side] >= 100) {
					GameCanvas.toastActive[side] = 0;
					GameCanvas.toastTimer[side] = 0;
				}
			}
		}
		if (game.opponentType != 1 && game.opponentType == 2) {
			GameCanvas.playerAvatar = game.slotAvatars[game.playerSlot<<1];
			game.opponentNameIndex = (game.opponentSlot<<1) + 1;
			GameCanvas.opponentAvatar = GameCanvas.teamAvatars[GameCanvas.selectedTeams[1] + game.opponentSlot];
		}
		int fontheight = GameCanvas.fontHeight;
		if (GameCanvas.ballInHand > 0 && GameCanvas.roundResult == 0 && GameCanvas.gameMode != 3 && !GameCanvas.isMenuOpen() && game.messageTimer < 80) {
			GameCanvas.prepareMessage((String)null, 76, 112);
			GameCanvas.drawPanel(g, 126, fontheight * (GameCanvas.messageLines.size() + 1), 0, 2);
			game.messageTimer++;
			if (GameCanvas.currentPlayer == 0) {
				GameCanvas.drawCenteredText(g, GameCanvas.displayNames[game.playerSlot<<1], 0 + 1 + 2, 0, 128);
			} else if (GameCanvas.matchType == 0) {
				GameCanvas.drawCenteredText(g, GameCanvas.getText(47+GameCanvas.opponentAvatar), 0 + 1 + 2, 0, 128);
			} else if (GameCanvas.matchType == 1) {
				GameCanvas.drawCenteredText(g, GameCanvas.teamNames[GameCanvas.selectedTeams[1] + game.opponentSlot], 0 + 1 + 2, 0, 128);
			} else {
				GameCanvas.drawCenteredText(g, GameCanvas.displayNames[game.opponentNameIndex], 0 + 1 + 2, 0, 128);
			}
			for (line = 0; line < GameCanvas.messageLines.size(); line++) {
				GameCanvas.messageLine = (String)GameCanvas.messageLines.elementAt(line);
				GameCanvas.drawCenteredText(g, GameCanvas.messageLine, 1 + fontheight + line * fontheight + 2, 0, 128);
			}
			return;
		}
		if ((GameCanvas.matchType == 1 || GameCanvas.currentPlayer == 0) && GameCanvas.ballsMoving == 0 && game.preparingShot) {
			drawSpeedBar(game, g);
		}
		if (game.spinSelect > 0) {
			drawSteeringWheel(game, g);
		}
		if (GameCanvas.gameMode == 3) {
			return;
		}
		GameCanvas.drawHudBackground(g);
		int row = 0;
		for (int ball = 0; ball < GameCanvas.ballCount; ball++) {
			if ((GameCanvas.frameCount & 3) < 2 && (game.pocketed[ball] > 0 || (ball == 0 && GameCanvas.pottedThisShot[ball] > 0) || (ball == 8 && GameCanvas.pottedThisShot[ball] > 0 && GameCanvas.gameMode != 2))) {
				if (ball != 0 && ball != 8) {
					int icon;
					if (GameCanvas.colorMode == 1 || GameCanvas.gameMode == 1) {
						if (ball < 8) {
							icon = 1;
							GameCanvas.drawBallIcon(g, icon, ballsX, ballsY + row * 13, 16711680);
						} else {
							icon = 9;
							GameCanvas.drawBallIcon(g, icon, ballsX, ballsY + row * 13, 16776960);
						}
					} else {
						icon = ball;
						GameCanvas.drawBallIcon(g, icon, ballsX, ballsY + row * 13, Constants.ballColors[ball * 3]);
					}
				} else {
					GameCanvas.drawBallIcon(g, ball, ballsX, ballsY + row * 13, 16777200 - ball * 1842204);
				}
				row++;
			}
		}
		if (GameCanvas.strokePhase <= 10 && GameCanvas.ballsMoving <= 0 && game.zoom == 271183) {
			if (GameCanvas.ballsMoving == 0 && GameCanvas.ballSpeed[0] == 0 && game.hudSlide > 0) {
				game.hudSlide -= 10;
				if (game.hudSlide < 0) {
					game.hudSlide = 0;
				}
			}
		} else {
			if (game.hudSlide < GameCanvas.avatarSize + 14) {
				game.hudSlide += 10;
				if (game.hudSlide > GameCanvas.avatarSize + 14) {
					game.hudSlide = GameCanvas.avatarSize + 14;
				}
			}
			game.nameTimer = 0;
		}
		if (game.hudSlide <= GameCanvas.avatarSize) {
			if (GameCanvas.currentPlayer == 0) {
				 ScreenPainter.drawIcon(game, g, GameCanvas.playerAvatar, 2 - game.hudSlide, 6, true, 128);
			}
			if (GameCanvas.currentPlayer == 1) {
				 ScreenPainter.drawIcon(game, g, GameCanvas.opponentAvatar, 128 - GameCanvas.avatarSize - 2 + game.hudSlide, 6, true, 128);
			}
		}
		if (GameCanvas.currentPlayer == 0) {
			if (game.hudSlide <= GameCanvas.avatarSize) {
				GameCanvas.drawTurnMarker(g, ballsX - game.hudSlide + GameCanvas.avatarSize - 5, 8, 0);
			}
			if (game.nameTimer > 0 && !GameCanvas.isMenuOpen() && GameCanvas.roundResult == 0 && game.hudSlide == 0) {
				GameCanvas.drawPanel(g, GameCanvas.font.textWidth(GameCanvas.displayNames[game.playerSlot<<1]) + 4, GameCanvas.fontHeight, 2 + GameCanvas.avatarSize + 4 + 5, 7);
				GameCanvas.drawClippedText(g, GameCanvas.displayNames[game.playerSlot<<1], 2 + GameCanvas.avatarSize + 5 + 5, 8, 0, 128);
				game.nameTimer--;
			}
		} else {
			g.setClip(0, 0, 128, 128);
			if (game.nameTimer > 0 && !GameCanvas.isMenuOpen() && GameCanvas.roundResult == 0 && game.hudSlide == 0) {
				if (game.opponentType == 2) {
					int labelX = rightX - (GameCanvas.font.textWidth(GameCanvas.teamNames[GameCanvas.selectedTeams[1] + game.opponentSlot]) + 8);
					GameCanvas.drawPanel(g, GameCanvas.font.textWidth(GameCanvas.teamNames[GameCanvas.selectedTeams[1] + game.opponentSlot]) + 4, GameCanvas.fontHeight, labelX - 5, 7);
					GameCanvas.drawClippedText(g, GameCanvas.teamNames[GameCanvas.selectedTeams[1] + game.opponentSlot], 1 + rightX - (GameCanvas.font.textWidth(GameCanvas.teamNames[GameCanvas.selectedTeams[1] + game.opponentSlot]) + 8) - 5, 8, 0, 128);
				} else {
					int labelX = rightX - (GameCanvas.font.textWidth(GameCanvas.getText(47+GameCanvas.opponentAvatar)) + 8);
					GameCanvas.drawPanel(g, GameCanvas.font.textWidth(GameCanvas.getText(47+GameCanvas.opponentAvatar)) + 4, GameCanvas.fontHeight, labelX - 5, 7);
					GameCanvas.drawClippedText(g, GameCanvas.getText(47+GameCanvas.opponentAvatar), 1 + rightX - (GameCanvas.font.textWidth(GameCanvas.getText(47+GameCanvas.opponentAvatar)) + 8) - 5, 8, 0, 128);
				}
				game.nameTimer--;
			}
			if (game.hudSlide <= GameCanvas.avatarSize) {
				GameCanvas.drawTurnMarker(g, 128 - GameCanvas.avatarSize - 2 + game.hudSlide - 5, 8, 1);
			}
			if (game.statusTimer > 0 && GameCanvas.roundResult == 0) {
				GameCanvas.drawText(g, GameCanvas.getText(23), rightX, 8);
			}
		}
		if (game.bannerState > 0) {
			if (game.bannerState == 1) {
				game.bannerY -= 12;
				if (game.bannerY < 64) {
					game.bannerState = 2;
					game.bannerY = 64;
				}
			} else if (game.bannerState >= 2 && game.bannerState < 10) {
				game.bannerState++;
			} else {
				game.bannerY -= 12;
				if (game.bannerY < 0) {
					game.bannerState = 0;
				}
			}
			if (game.bannerState < 2 || game.bannerState >= 10 || (game.bannerState >= 2 && game.bannerState < 10 && (GameCanvas.frameCount & 1) == 0)) {
				GameCanvas.drawCenteredText(g, GameCanvas.getText(201 + game.bannerText), game.bannerY, 0, 128);
			}
		}
	}
	
	private static void drawSteeringWheel(GameCanvas game, Graphics g) {
		int offset = 0;
		int centerY = 128 - GameCanvas.fontHeight - 16;
		g.setColor(0);
		g.fillArc(8, centerY - 8, 16, 16, 0, 360);
		g.setColor(15790320);
		int barLength = 1;
		while(barLength < 7) {
			g.fillRect(16-offset, centerY-offset + 8+3, barLength, 1);
			g.fillRect(16-offset, centerY+offset - 8-3, barLength, 1);
			g.fillRect(16-offset + 8+3, centerY-offset, 1, barLength);
			g.fillRect(16+offset - 8-3, centerY-offset, 1, barLength);
			++offset;
			barLength += 2;
		}
		g.fillArc(9, centerY-8 + 1, 14, 14, 0, 360);
		g.setColor(33023);
		g.fillArc(16+(GameCanvas.spinX>>1) - 2, centerY+(GameCanvas.spinY>>1) - 2, 4, 4, 0, 360);
	}
	
	private static void drawSpeedBar(GameCanvas game, Graphics g) {
		int barTop = 86 - GameCanvas.fontHeight - 4;
		int level = GameCanvas.power;
		if (level < -68) {
			level = -68;
		}
		if (GameCanvas.strokePhase > 0) {
			level = GameCanvas.shotPower;
		}
		if (GameCanvas.ballInHand > 0) {
			return;
		}
		int fill = 42 * ((68 - -level) * 100 / 68) / 100;
		g.setColor(14737632);
		g.fillRect(119, barTop - 1, 6, 44);
		g.setColor(16711680);
		g.fillRect(120, barTop, 4, 42);
		g.setColor(0);
		g.fillRect(120, barTop, 4, fill);
	}

	public static void drawRoad(GameCanvas game, Graphics g) {
		int shake = 0;
		if (game.shakeStep >= 0) {
			shake = Constants.shakeOffsets[game.shakeStep];
			game.shakeStep++;
			if (game.shakeStep >= 8) {
				game.shakeStep = -2;
			}
		}
		int pocketSize = 1400000 / game.zoom;
		int sidePocketSize = 2200000 / game.zoom;
		int sidePocketShift = 1000000 / game.zoom;
		if (pocketSize < 4) {
			pocketSize = 4;
		}
		game.viewAngle = GameCanvas.aimAngle * 3600 / 4096;
		game.viewAngle += 900;
		if (game.viewAngle >= 3600) {
			game.viewAngle -= 3600;
		}
		if (GameCanvas.viewMode == 2) {
			if (GameCanvas.ballInHand == 0 && game.spinSelect == 0 && game.closeUpView == 1) {
				if (game.zoom > 60000 && (game.keysHeld & 65552) != 0) {
					game.zoom -= 5000;
				}
				if (game.zoom < 271183 && (game.keysHeld & 16448) != 0) {
					game.zoom += 5000;
					if (game.zoom >= 271183) {
						game.zoom = 271183;
					}
				}
				if (GameCanvas.ballInHand > 0 || (GameCanvas.currentPlayer == 1 && GameCanvas.matchType == 0)) {
					game.zoom = 271183;
				}
			}
		}
		if (GameCanvas.ballsMoving > 0 && game.zoom < 271183) {
			game.zoom += 5000;
			if (game.zoom >= 271183) {
				game.zoom = 271183;
			}
		}
		int feltWidth = 14680064 / game.zoom;
		int feltHeight = 31457280 / game.zoom;
		int cushionWidth = 16730064 / game.zoom;
		int cushionHeight = 33507280 / game.zoom;
		int frameWidth = 19730064 / game.zoom;
		int frameHeight = 36507280 / game.zoom;
		int scale = 0;
		if (GameCanvas.viewMode == 2) {
			if (GameCanvas.ballsMoving > 0 || game.zoom == 271183) {
				game.cameraTargetX = 64;
				game.cameraTargetY = 64;
			} else if (GameCanvas.currentPlayer == 0 || GameCanvas.matchType == 1) {
				scale = game.zoom / 1000;
				game.cameraTargetX = -GameCanvas.ballX[0] / game.zoom + 64 + game.offsetX(game.viewAngle) / scale;
				game.cameraTargetY = -GameCanvas.ballY[0] / game.zoom + 64 + game.offsetY(game.viewAngle) / scale;
			} else {
				game.cameraTargetX = 64;
				game.cameraTargetY = 64;
			}
		}
		if (game.zoom == 271183) {
			if (GameCanvas.currentPlayer == 0) {
				game.cameraTargetX = 128 - frameWidth / 2 - 3;
			} else {
				game.cameraTargetX = frameWidth / 2 + 3;
			}
			game.cameraTargetY = 64;
		}
		int shift = 2;
		if ((game.cameraTargetX - game.cameraX >> 2) == 0 && (game.cameraTargetY - game.cameraY >> 2) == 0) {
			shift = 1;
		}
		game.cameraX += game.cameraTargetX - game.cameraX >> shift;
		game.cameraY += game.cameraTargetY - game.cameraY >> shift;
		int stripeStart = feltWidth / 4 * 10;
		int stripeColor = 8404992;
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		for (int stripeX = game.cameraX - stripeStart; stripeX < 128; stripeX += feltWidth / 4) {
			if (stripeX + feltWidth / 4 >= 0) {
				g.setColor(stripeColor);
				g.fillRect(stripeX, 0, feltWidth / 4 - 1, 128);
				g.setColor(stripeColor + 2105344);
				g.fillRect(stripeX, 0, 1, 128);
			}
			if (stripeColor == 8404992) {
				stripeColor = 9457664;
			} else {
				stripeColor = 8404992;
			}
		}
		g.setColor(0);
		g.fillRect(game.cameraX - frameWidth / 2 + frameWidth / 4 + shake, game.cameraY - frameHeight / 2 + frameWidth / 4, frameWidth, frameHeight);
		g.setColor(10510336);
		g.fillRect(game.cameraX - frameWidth / 2 + shake, game.cameraY - frameHeight / 2, frameWidth, frameHeight);
		g.setColor(12632256);
		g.fillRect(game.cameraX + shake - frameWidth / 2, game.cameraY - frameHeight / 20, frameWidth / 6, frameHeight / 10);
		g.fillRect(game.cameraX + shake + frameWidth / 2 - frameWidth / 6, game.cameraY - frameHeight / 20, frameWidth / 6, frameHeight / 10);
		g.fillRect(game.cameraX + shake - frameWidth / 2, game.cameraY - frameHeight / 2, frameWidth / 6, frameHeight / 10);
		g.fillRect(game.cameraX + shake + frameWidth / 2 - frameWidth / 6, game.cameraY - frameHeight / 2, frameWidth / 6, frameHeight / 10);
		g.fillRect(game.cameraX + shake - frameWidth / 2, game.cameraY + frameHeight / 2 - frameHeight / 10, frameWidth / 6, frameHeight / 10);
		g.fillRect(game.cameraX + shake + frameWidth / 2 - frameWidth / 6, game.cameraY + frameHeight / 2 - frameHeight / 10, frameWidth / 6, frameHeight / 10);
		g.setColor(16777200);
		g.fillRect(game.cameraX + shake - frameWidth / 2, game.cameraY - frameHeight / 2, frameWidth / 50, frameHeight);
		g.fillRect(game.cameraX + shake - frameWidth / 2, game.cameraY - frameHeight / 2, frameWidth, frameHeight / 80);
		g.setColor(0);
		g.fillRect(game.cameraX + shake - frameWidth / 2 - 1, game.cameraY - frameHeight / 2 - 1, 1, frameHeight + 2);
		g.fillRect(game.cameraX + shake - frameWidth / 2 - 1, game.cameraY - frameHeight / 2 - 1, frameWidth + 2, 1);
		g.setColor(11034811);
		g.fillRoundRect(game.cameraX + shake - cushionWidth / 2, game.cameraY - cushionHeight / 2, cushionWidth, cushionHeight, pocketSize, pocketSize);
		g.setColor(13662955);
		g.fillRect(game.cameraX + shake - cushionWidth / 2, game.cameraY - cushionHeight / 2 + (pocketSize >> 1), 1, cushionHeight - pocketSize);
		g.fillRect(game.cameraX + shake - cushionWidth / 2 + (pocketSize >> 1), game.cameraY - cushionHeight / 2, cushionWidth - pocketSize, 1);
		g.setColor(7350923);
		g.fillRect(game.cameraX + shake - feltWidth / 2, game.cameraY - feltHeight / 2, feltWidth, feltHeight);
		g.setColor(5245547);
		g.fillRect(game.cameraX + shake - feltWidth / 2, game.cameraY - feltHeight / 2, feltWidth / 15, feltHeight);
		g.fillRect(game.cameraX + shake - feltWidth / 2, game.cameraY - feltHeight / 2, feltWidth, feltHeight / 30);
		g.setColor(0);
		g.fillRect(game.cameraX + shake - feltWidth / 2, game.cameraY - feltHeight / 2, 1, feltHeight);
		g.fillRect(game.cameraX + shake - feltWidth / 2, game.cameraY - feltHeight / 2, feltWidth, 1);
		g.fillRect(game.cameraX + shake + feltWidth / 2, game.cameraY - feltHeight / 2, 1, feltHeight);
		g.fillRect(game.cameraX + shake - feltWidth / 2, game.cameraY + feltHeight / 2, feltWidth, 1);
		g.setColor(14713072);
		g.fillRect(game.cameraX + shake - feltWidth / 2, game.cameraY + feltHeight / 2 - feltHeight / 4, feltWidth, 1);
		g.setColor(0);
		g.fillArc(game.cameraX + shake - feltWidth / 2 - (pocketSize >> 1), game.cameraY - feltHeight / 2 - (pocketSize >> 1), pocketSize, pocketSize, 0, 360);
		g.fillArc(game.cameraX + shake + feltWidth / 2 - (pocketSize >> 1), game.cameraY - feltHeight / 2 - (pocketSize >> 1), pocketSize, pocketSize, 0, 360);
		g.fillArc(game.cameraX + shake - feltWidth / 2 - (pocketSize >> 1), game.cameraY + feltHeight / 2 - (pocketSize >> 1), pocketSize, pocketSize, 0, 360);
		g.fillArc(game.cameraX + shake + feltWidth / 2 - (pocketSize >> 1), game.cameraY + feltHeight / 2 - (pocketSize >> 1), pocketSize, pocketSize, 0, 360);
		g.setColor(7350923);
		g.fillRect(game.cameraX + shake - feltWidth / 2 - (sidePocketSize >> 1), game.cameraY - (sidePocketSize >> 1), sidePocketSize, sidePocketSize);
		g.fillRect(game.cameraX + shake + feltWidth / 2 - (sidePocketSize >> 1), game.cameraY - (sidePocketSize >> 1), sidePocketSize, sidePocketSize);
		g.setColor(0);
		g.fillArc(game.cameraX + shake - feltWidth / 2 - (pocketSize >> 1) - sidePocketShift, game.cameraY - (pocketSize >> 1), pocketSize, pocketSize, 0, 360);
		g.fillArc(game.cameraX + shake + feltWidth / 2 - (pocketSize >> 1) + sidePocketShift, game.cameraY - (pocketSize >> 1), pocketSize, pocketSize, 0, 360);
		if (GameCanvas.viewMode == 2) {
			if (GameCanvas.gameMode == 1) {
				int lineY = game.cameraY + feltHeight / 2 - feltHeight / 4;
				g.setColor(14713072);
				for (int step = 0; step < 180; step += 10) {
					g.drawLine(game.cameraX + shake + game.cosTable[step] * 940 / game.zoom, lineY + game.sinTable[step] * 940 / game.zoom, game.cameraX + shake + game.cosTable[step + 10] * 940 / game.zoom, lineY + game.sinTable[step + 10] * 940 / game.zoom);
				}
			}
		}
		if ((GameCanvas.currentPlayer == 0 || GameCanvas.matchType == 1) && GameCanvas.ballsMoving == 0 && game.showGuide > 0) {
			game.drawAimGuide(g, 0, 0, 0, 0);
		}
		g.setClip(0, 0, 128, 128);
	}

	public final void updateGame(GameCanvas game) {
		if (game.cueReturn > 0 && GameCanvas.ballsMoving == 0 && (GameCanvas.currentPlayer == 0 || GameCanvas.matchType == 1)) {
			game.cueOffset += game.cueOffsetTarget - game.cueOffset >> 1;
			game.cueDistance += game.cueDistanceTarget - game.cueDistance >> 1;
			++game.cueReturn;
			game.cueReturn &= 7;
		}
		if (GameCanvas.strokePhase > 0) {
			if (GameCanvas.strokePhase == 1) {
				if (GameCanvas.power < 0) {
					GameCanvas.power += 10;
				}
				if (GameCanvas.power >= 0) {
					GameCanvas.power = 0;
					++GameCanvas.strokePhase;
				}
			} else if (GameCanvas.strokePhase == 2) {
				if (GameCanvas.power > GameCanvas.shotPower) {
					GameCanvas.power -= 15;
				}
				if (GameCanvas.power <= GameCanvas.shotPower) {
					GameCanvas.power = GameCanvas.shotPower;
					++GameCanvas.strokePhase;
					game.cueDistanceTarget = game.cueDistance;
					game.cueOffsetTarget = game.cueOffset;
				}
			} else if (GameCanvas.strokePhase < 12) {
				++GameCanvas.strokePhase;
				game.cueOffset += 0 - game.cueOffset >> 1;
				game.cueDistance += 400 - game.cueDistance >> 1;
			} else if (GameCanvas.strokePhase == 12) {
				if (GameCanvas.power < 0) {
					GameCanvas.power += 30;
				}
				if (GameCanvas.power >= 0) {
					GameCanvas.power = 0;
					++GameCanvas.strokePhase;
				}
			}
			if (GameCanvas.strokePhase == 13) {
				if (GameCanvas.currentPlayer == 1 && GameCanvas.matchType != 1) {
					if (game.cpuShotPending == 1) {
						GameCanvas.ballSpeed[0] = -(GameCanvas.shotPower * 80);
						game.cpuShotPending = 0;
					} else {
						GameCanvas.ballSpeed[0] = -(GameCanvas.shotPower * 80);
					}
				} else {
					GameCanvas.ballSpeed[0] = -GameCanvas.shotPower * 80;
				}
				game.strikeCueBall();
				game.cueReturn = 1;
			}
			if (GameCanvas.strokePhase >= 13) {
				++GameCanvas.strokePhase;
				if (GameCanvas.strokePhase > 16) {
					GameCanvas.strokePhase = 0;
				}
			}
			return;
		}
		if ((game.keysPressed & 131072) != 0 && (GameCanvas.currentPlayer == 0 || GameCanvas.matchType == 1) && game.inputLock == 0 && !game.preparingShot && GameCanvas.ballInHand <= 0 && game.spinSelect == 0 && GameCanvas.ballsMoving == 0 && GameCanvas.strokePhase == 0) {
			game.closeUpView = 1 - game.closeUpView;
			GameCanvas.showMessage(31 + game.closeUpView, 0);
		}
		if ((game.keysPressed & 1) != 0) {
			if (!game.preparingShot) {
				game.showGuide = 1 - game.showGuide;
			}
		}
		int angle = 0;
		if (GameCanvas.ballInHand > 0) {
			if (game.placementMode == 0) {
				if ((game.keysHeld & 65552) != 0) {
					GameCanvas.ballX[0] -= 200000;
				}
				if ((game.keysHeld & 16448) != 0) {
					GameCanvas.ballX[0] += 200000;
				}
				if ((game.keysHeld & 8196) != 0) {
					GameCanvas.ballY[0] -= 200000;
				}
				if ((game.keysHeld & 33024) != 0) {
					GameCanvas.ballY[0] += 200000;
				}
			} else {
				game.updateCue();
			}
			if (game.headStringRule > 0 && GameCanvas.ballY[0] < 130 << 16) {
				GameCanvas.ballY[0] = 130 << 16;
			}
			if ((game.breakState > 0 || GameCanvas.gameMode == 1) && GameCanvas.ballY[0] < 130 << 16) {
				GameCanvas.ballY[0] = 130 << 16;
			}
			if (GameCanvas.gameMode == 1 && GameCanvas.distance(GameCanvas.ballX[0], GameCanvas.ballY[0], 0, 130 << 16) > 50 << 16) {
				angle = game.angleTo(GameCanvas.ballX[0], GameCanvas.ballY[0], 0, 130 << 16);
				angle -= 270;
				if (angle < 0) {
					angle += 360;
				}
				int radius = GameCanvas.distance(0, 130 << 16, 0, 180 << 16) >> 8;
				GameCanvas.ballX[0] = 0+(game.cosTable[angle] * radius >> 4);
				GameCanvas.ballY[0] = (130 << 16)+(game.sinTable[angle] * radius >> 4);
			}
			if (GameCanvas.ballX[0] < -7077888) {
				GameCanvas.ballX[0] = -7077888;
			} else if (GameCanvas.ballX[0] > 7077888) {
				GameCanvas.ballX[0] = 7077888;
			}
			if (GameCanvas.ballY[0] > 15466496) {
				GameCanvas.ballY[0] = 15466496;
			} else if (GameCanvas.ballY[0] < -15466496) {
				GameCanvas.ballY[0] = -15466496;
			}
			game.updatePlacement();
			if ((game.keysHeld & 4128) != 0) {
				GameCanvas.ballInHand = 0;
				GameCanvas.showMessage(31 + game.closeUpView, 0);
			}
			return;
		}
		if (game.spinSelect > 0) {
			if ((game.keysHeld & 65552) != 0 && GameCanvas.spinX > -7) {
				--GameCanvas.spinX;
			}
			if ((game.keysHeld & 16448) != 0 && GameCanvas.spinX < 7) {
				++GameCanvas.spinX;
			}
			if ((game.keysHeld & 8196) != 0 && GameCanvas.spinY > -7) {
				--GameCanvas.spinY;
			}
			if ((game.keysHeld & 33024) != 0 && GameCanvas.spinY < 7) {
				++GameCanvas.spinY;
			}
		}
		if ((GameCanvas.matchType != 0 || GameCanvas.currentPlayer != 1) && GameCanvas.ballsMoving == 0) {
			if (game.powerFalling == 0) {
				GameCanvas.power -= 4;
				if (GameCanvas.power < -68) {
					game.powerFalling = 1;
				}
			} else {
				GameCanvas.power += 4;
				if (GameCanvas.power >= -4) {
					game.powerFalling = 0;
				}
			}
			if (game.spinSelect == 0 && !game.preparingShot && game.closeUpView == 0) {
				if ((game.keysPressed & 8196) != 0 || (game.keysPressed & 33024) != 0) {
					if ((game.keysPressed & 8196) != 0) {
						++game.aimIndex;
						if (game.aimIndex >= game.aimCount) {
							game.aimIndex = 0;
						}
					}
					if ((game.keysPressed & 33024) != 0) {
						--game.aimIndex;
						if (game.aimIndex < 0) {
							game.aimIndex = game.aimCount - 1;
						}
					}
					updateAim(game);
					game.highlightBall = game.aimBall;
					game.highlightTimer = 20;
				}
			}
			if ((game.keysPressed & 131072) != 0 && GameCanvas.ballSpeed[0] == 0 && game.preparingShot) {
				game.preparingShot = false;
				game.spinSelect = 0;
				GameCanvas.spinX = 0;
				GameCanvas.spinY = 0;
				GameCanvas.clearInput();
				return;
			}
			if ((game.keysPressed & 4128) != 0 && GameCanvas.ballSpeed[0] == 0) {
				if (!game.preparingShot) {
					game.preparingShot = true;
					GameCanvas.showMessage(180, 0);
					game.spinSelect = 1;
					return;
				}
				GameCanvas.ballDirection[0] = GameCanvas.aimAngle * 3600 / 4096;
				GameCanvas.strokePhase = 1;
				game.spinSelect = 0;
				GameCanvas.clearInput();
				GameCanvas.shotPower = GameCanvas.power;
			}
		}
		if (game.spinSelect > 0) {
			return;
		}
		if (game.closeUpView == 1) {
			if ((game.keysHeld & 65552) != 0 && game.cueOffset < 130) {
				game.cueOffset += 10;
				if (game.cueScale > 160) {
					game.cueScale -= 40;
				}
			}
			if ((game.keysHeld & 16448) != 0 && game.cueOffset > 0) {
				game.cueOffset -= 10;
				if (game.cueScale < 1200) {
					game.cueScale += 40;
				}
			}
		}
		game.updateCue();
	}

	public static void updateAim(GameCanvas game) {
		boolean onEightBall = false;
		if (GameCanvas.gameMode == 2) {
			game.aimBall = GameCanvas.targetBall;
		} else {
			if (GameCanvas.currentPlayer == 0) {
				if (GameCanvas.groupAssignment == 1 && GameCanvas.solidsCleared()) {
					onEightBall = true;
				} else if (GameCanvas.groupAssignment == 2 && GameCanvas.stripesCleared()) {
					onEightBall = true;
				}
			} else if (GameCanvas.groupAssignment == 1 && GameCanvas.stripesCleared()) {
				onEightBall = true;
			} else if (GameCanvas.groupAssignment == 2 && GameCanvas.solidsCleared()) {
				onEightBall = true;
			}
			if (onEightBall == true) {
				game.aimBall = 8;
			} else {
				game.aimBall = game.aimTargets[game.aimIndex];
			}
		}
		GameCanvas.aimAngle = game.angleTo(GameCanvas.ballX[0], GameCanvas.ballY[0], GameCanvas.ballX[game.aimBall], GameCanvas.ballY[game.aimBall]) * 4096 / 360;
	}

	public static void updateRound(GameCanvas game) {
		int ball = 0;
		if (GameCanvas.gameMode == 3) {
			switch (game.challengeIndex) {
				case 0:
					if (GameCanvas.pottedThisShot[0] >= 1) {
						GameCanvas.roundResult = 1;
					} else if (GameCanvas.pottedThisShot[1] >= 1 && GameCanvas.pocketOfBall[1] == 2 && game.firstContact == 1) {
						GameCanvas.roundResult = 2;
					} else {
						GameCanvas.roundResult = 1;
					}
					break;
				case 1:
					if (GameCanvas.pottedThisShot[0] >= 1) {
						GameCanvas.roundResult = 1;
					} else if (GameCanvas.pottedThisShot[8] >= 1 && GameCanvas.pocketOfBall[8] == 6 && game.firstContact == 8) {
						GameCanvas.roundResult = 2;
					} else {
						GameCanvas.roundResult = 1;
					}
					break;
				case 2:
					if (GameCanvas.pottedThisShot[0] >= 1 || GameCanvas.pottedThisShot[2] == 0) {
						GameCanvas.roundResult = 1;
					} else {
						GameCanvas.roundResult = 2;
					}
					break;
				case 3:
					if (GameCanvas.pottedThisShot[0] >= 1 || game.firstContact == 2) {
						GameCanvas.roundResult = 1;
					} else if (GameCanvas.pottedThisShot[1] >= 1 && GameCanvas.pocketOfBall[1] == 8) {
						GameCanvas.roundResult = 2;
					} else {
						GameCanvas.roundResult = 1;
					}
					break;
				case 4:
					if (GameCanvas.pottedThisShot[0] >= 1) {
						GameCanvas.roundResult = 1;
					} else if (GameCanvas.pottedThisShot[3] >= 1 && GameCanvas.pocketOfBall[3] == 8) {
						GameCanvas.roundResult = 2;
					} else {
						GameCanvas.roundResult = 1;
					}
					break;
				case 5:
					if (GameCanvas.pottedThisShot[0] >= 1) {
						GameCanvas.roundResult = 1;
					} else if (GameCanvas.pottedThisShot[1] >= 1 && GameCanvas.pocketOfBall[1] == 6 && GameCanvas.pottedThisShot[2] >= 1 && GameCanvas.pocketOfBall[2] == 4) {
						GameCanvas.roundResult = 2;
					} else {
						GameCanvas.roundResult = 1;
					}
					break;
			}
			if (GameCanvas.roundResult == 2) {
				GameCanvas.cash[0] += Constants.challengeRewards[game.challengeIndex];
				game.scores.syncName(game, 1);
				game.scores.insertScore(game, GameCanvas.playerNames[0], GameCanvas.cash[0]);
				game.lastReward = Constants.challengeRewards[game.challengeIndex];
				++game.challengeIndex;
				if (game.challengeIndex == 6) {
					game.challengeIndex = 0;
				}
			}
			return;
		}
		if (GameCanvas.gameMode != 2 && GameCanvas.pottedThisShot[8] >= 1) {
			if (GameCanvas.pottedThisShot[0] >= 1) {
				game.endGame(1 - GameCanvas.currentPlayer, 71);
				return;
			}
			if (game.breakState == 1 && GameCanvas.gameMode == 0) {
				game.endGame(GameCanvas.currentPlayer, 0);
			} else {
				if (GameCanvas.groupAssignment == 1 && GameCanvas.currentPlayer == 0 && !GameCanvas.solidsCleared()) {
					game.endGame(1 - GameCanvas.currentPlayer, 72);
					return;
				}
				if (GameCanvas.groupAssignment == 1 && GameCanvas.currentPlayer == 1 && !GameCanvas.stripesCleared()) {
					game.endGame(1 - GameCanvas.currentPlayer, 72);
					return;
				}
				if (GameCanvas.groupAssignment == 2 && GameCanvas.currentPlayer == 0 && !GameCanvas.stripesCleared()) {
					game.endGame(1 - GameCanvas.currentPlayer, 72);
					return;
				}
				if (GameCanvas.groupAssignment == 2 && GameCanvas.currentPlayer == 1 && !GameCanvas.solidsCleared()) {
					game.endGame(1 - GameCanvas.currentPlayer, 72);
					return;
				}
				if (GameCanvas.groupAssignment == 0 && !GameCanvas.solidsCleared() && !GameCanvas.stripesCleared()) {
					game.endGame(1 - GameCanvas.currentPlayer, 73);
					return;
				}
				if (game.pottedSolid() || game.pottedStripe()) {
					game.endGame(1 - GameCanvas.currentPlayer, 74);
					return;
				}
			}
			if (game.isOnEightBall()) {
				game.endGame(GameCanvas.currentPlayer, 0);
			}
		} else if (GameCanvas.pottedThisShot[0] >= 1) {
			if (GameCanvas.gameMode == 0 && game.isOnEightBall() && game.firstContact == 8) {
				game.endGame(1 - GameCanvas.currentPlayer, 74);
				return;
			}
			game.respotBall(0);
			if (GameCanvas.gameMode == 2) {
				game.clearShotState();
				if (game.pocketed[9] == 1) {
					game.respotBall(9);
				}
				GameCanvas.pickRandomBall();
			}
			game.switchPlayer();
			game.showPopup(35, 36, 0, 0, 0, 34);
			game.giveBallInHand();
			if (GameCanvas.gameMode == 0) {
				if (game.breakState > 0) {
					if (game.railContacts >= 4 || game.firstPotted > 0) {
						game.headStringRule = 1;
					}
				}
			}
		} else if (GameCanvas.groupAssignment == 0 && game.firstPotted > 0 && game.isCleanPot() && GameCanvas.gameMode != 2) {
			if (GameCanvas.gameMode == 0 && game.headStringRule > 0 && game.firstContact > 0 && game.firstContactY > 130 << 16) {
				game.showPopup(35, 0, 0, 0, 0, 34);
				game.switchPlayer();
				game.giveBallInHand();
				game.headStringRule = 0;
			} else {
				game.extraShots = 0;
				if (game.firstPotted < 8) {
					if (GameCanvas.currentPlayer == 0) {
						GameCanvas.groupAssignment = 1;
					} else {
						GameCanvas.groupAssignment = 2;
					}
				} else if (GameCanvas.currentPlayer == 0) {
					GameCanvas.groupAssignment = 2;
				} else {
					GameCanvas.groupAssignment = 1;
				}
			}
		} else if (game.breakState == 1 && (game.railContacts < 4 && GameCanvas.gameMode != 1 || game.railContacts < 2 && GameCanvas.gameMode == 1) && GameCanvas.gameMode != 3) {
			game.clearShotState();
			if (GameCanvas.gameMode == 1) {
				game.showPopup(35, 43, 0, 0, 0, 34);
			} else {
				game.showPopup(35, 37, 0, 0, 0, 34);
			}
			game.resetRack();
			game.breakState = 2;
			if (GameCanvas.currentPlayer == 1 && GameCanvas.matchType != 1) {
				game.cpuShotPending = 1;
			}
			GameCanvas.aimAngle = 0;
		} else if (GameCanvas.gameMode == 0 && game.headStringRule > 0 && game.firstContact > 0 && game.firstContactY > 130 << 16) {
			game.showPopup(35, 0, 0, 0, 0, 34);
			game.switchPlayer();
			game.giveBallInHand();
			game.headStringRule = 0;
		} else if (GameCanvas.gameMode == 1 && game.extraShots == 1 || !game.pottedSolid() || GameCanvas.gameMode == 2
				|| (GameCanvas.groupAssignment != 1 || GameCanvas.currentPlayer != 1 || game.pottedStripe() && game.firstContact >= 9 && GameCanvas.gameMode == 0)
				&& (GameCanvas.groupAssignment != 2 || GameCanvas.currentPlayer != 0 || game.pottedStripe() && game.firstContact >= 9 && GameCanvas.gameMode == 0)) {
			if (GameCanvas.gameMode == 1 && game.extraShots == 1 || !game.pottedStripe() || GameCanvas.gameMode == 2
					|| (GameCanvas.groupAssignment != 1 || GameCanvas.currentPlayer != 0 || game.pottedSolid() && game.firstContact < 8 && GameCanvas.gameMode == 0)
					&& (GameCanvas.groupAssignment != 2 || GameCanvas.currentPlayer != 1 || game.pottedSolid() && game.firstContact < 8 && GameCanvas.gameMode == 0)) {
				if (GameCanvas.gameMode == 1 && game.extraShots == 1
						|| (GameCanvas.groupAssignment != 1 || game.firstContact <= 8 || GameCanvas.currentPlayer != 0)
						&& (GameCanvas.groupAssignment != 2 || game.firstContact >= 8 || GameCanvas.currentPlayer != 0)
						&& (GameCanvas.groupAssignment != 1 || game.firstContact >= 8 || GameCanvas.currentPlayer != 1)
						&& (GameCanvas.groupAssignment != 2 || game.firstContact <= 8 || GameCanvas.currentPlayer != 1)
						&& (GameCanvas.gameMode == 2 || game.firstContact != 8 || GameCanvas.currentPlayer != 0 || GameCanvas.groupAssignment != 1 || GameCanvas.solidsCleared())
						&& (GameCanvas.gameMode == 2 || game.firstContact != 8 || GameCanvas.currentPlayer != 0 || GameCanvas.groupAssignment != 2 || GameCanvas.stripesCleared())
						&& (GameCanvas.gameMode == 2 || game.firstContact != 8 || GameCanvas.currentPlayer != 1 || GameCanvas.groupAssignment != 1 || GameCanvas.stripesCleared())
						&& (GameCanvas.gameMode == 2 || game.firstContact != 8 || GameCanvas.currentPlayer != 1 || GameCanvas.groupAssignment != 2 || GameCanvas.solidsCleared())) {
					if (!game.pottedSolid() && !game.pottedStripe() || GameCanvas.gameMode == 2) {
						if (GameCanvas.gameMode == 2 && GameCanvas.pottedThisShot[9] >= 1 && game.firstContact == GameCanvas.targetBall) {
							game.endGame(GameCanvas.currentPlayer, 0);
						} else if (GameCanvas.gameMode == 2 && game.firstContact != GameCanvas.targetBall) {
							game.clearShotState();
							GameCanvas.pickRandomBall();
							game.showPopup(35, 42, 0, 0, 0, 34);
							game.switchPlayer();
							game.giveBallInHand();
						} else if (GameCanvas.gameMode == 2 && game.pocketed[GameCanvas.targetBall] == 1) {
							game.comboCount[GameCanvas.currentPlayer] = 0;
							GameCanvas.pickRandomBall();
						} else if (GameCanvas.gameMode == 2 && game.firstContact == GameCanvas.targetBall && game.pottedAny()) {
							game.comboCount[GameCanvas.currentPlayer] = 0;
							GameCanvas.pickRandomBall();
						} else if (GameCanvas.gameMode != 2 && GameCanvas.gameMode != 0 || game.railContacts != 0) {
							if (GameCanvas.gameMode == 1 && game.firstContact == 0 && GameCanvas.pottedThisShot[0] == 0) {
								game.showPopup(35, 40, 0, 0, 0, 34);
								game.switchPlayer();
								game.giveBallInHand();
							} else {
								if (GameCanvas.gameMode == 2) {
									game.comboCount[GameCanvas.currentPlayer] = 0;
								}
								if (game.extraShots == 0) {
									game.switchPlayer();
								} else {
									--game.extraShots;
								}
							}
						} else {
							if (GameCanvas.gameMode == 2) {
								game.clearShotState();
							}
							GameCanvas.pickRandomBall();
							game.switchPlayer();
							game.giveBallInHand();
							game.showPopup(35, 45, 0, 0, 0, 34);
						}
					} else {
						game.extraShots = 0;
					}
				} else {
					if (game.firstContact == 0) {
						game.showPopup(35, 40, 0, 0, 0, 34);
					} else if (game.firstContact == 8) {
						game.showPopup(35, 39, 0, 0, 0, 34);
					} else {
						game.showPopup(35, 38, 0, 0, 0, 34);
					}
					game.switchPlayer();
					game.giveBallInHand();
				}
			} else {
				game.showPopup(35, 41, 0, 0, 0, 34);
				game.switchPlayer();
				game.giveBallInHand();
			}
		} else {
			game.showPopup(35, 41, 0, 0, 0, 34);
			game.switchPlayer();
			game.giveBallInHand();
		}
		if (GameCanvas.gameMode == 2 && GameCanvas.pottedThisShot[9] >= 1 && GameCanvas.roundResult == 0) {
			game.respotBall(9);
		}
		game.firstPotted = 0;
		game.firstContact = 0;
		if (game.headStringRule > 0) {
			if (game.headStringRule >= 2) {
				game.headStringRule = 0;
			} else {
				game.headStringRule = 2;
			}
		}
		game.railContacts = 0;
		for (ball = 1; ball < 16; ball++) {
			GameCanvas.hitThisShot[ball] = 0;
		}
		if (game.breakState > 0) {
			--game.breakState;
		}
	}
}
