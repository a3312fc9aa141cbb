import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class HighScoreManager implements Constants
{
	/**
	 * Scratch buffer of exactly 128 bytes, shared by syncTeams and syncHighScores. Both write
	 * records of that fixed length, so a layout that grows past 128 bytes throws inside their try
	 * blocks and the record is not written. On a read, the field is replaced by the array that
	 * getRecord returns.
	 */
	public byte [] saveBuffer = new byte[128];
	/**
	 * Holds the single "name" record: a length byte, the name's characters, then one byte for the
	 * player character. A name can therefore be at most 30 characters before the 32-byte limit is
	 * hit.
	 */
	public byte [] nameBuffer = new byte[32];
	public RecordStore highScoreStore = null;
	/**
	 * Reused by hasSaveData, syncTeams and syncName. Each call opens its own store into this field
	 * and closes it before returning, unless an exception skips the close.
	 */
	public RecordStore recordStore = null;
	/**
	 * Scratch array overwritten by every writeString and readString call. It carries nothing from
	 * one call to the next.
	 */
	char [] charBuffer;
	
	/**
	 * Eight rows indexed by rank, where 0 is the best. They run parallel to highScores and
	 * characterIndices, and all three arrays are shifted together when a score is inserted.
	 */
	String [] highScoreNames = {"DAVE T", "ZOOM  ", "ASTRO ", "BULLY ", "TOBY  ", "ZERO  ", "DR. G ", "PHANTA"};
	int [] highScores = {240000, 165000, 124000, 96000, 60000, 30000, 1000, 100};
	/**
	 * Column of each row's portrait in the character strip image that drawScoreList draws from. It
	 * is copied into characterIndices whenever insertScore resets the table.
	 */
	int [] defaultCharacterIndices = {0, 1, 2, 3, 0, 5, 2, 3};
	int [] characterIndices = {0, 1, 2, 3, 0, 5, 2, 3};
	/**
	 * Defaults that insertScore copies back into the live arrays before it ranks a new score.
	 */
	String [] defaultNames = {"DAVE T", "ZOOM  ", "ASTRO ", "BULLY ", "TOBY  ", "ZERO  ", "DR. G ", "PHANTA"};
	int [] defaultScores = { 240000, 165000, 124000, 96000, 60000, 30000, 1000, 100 };
	
	/**
	 * Clears the in-memory career state first, then deletes three of the stores. The "hstable"
	 * store, which holds high scores and settings, is not touched.
	 */
	public static void eraseSaves(GameCanvas canvas) {
		try {
			GameCanvas.hasName = false;
			GameCanvas.seatCash[0] = 100;
			for(int i = 0; i < GameCanvas.teamCash.length; ++i) {
				GameCanvas.teamCash[i] = 100;
			}
			canvas.levelIndex = 0;
			canvas.careerLevel = 0;
			for(int i = 0; i < canvas.detailValues.length; ++i) {
				canvas.detailValues[i] = 0;
			}
			// Writes into only the first ten slots, matching the ten teams that syncTeams saves;
			// "#" is the value the team page tests for to treat a slot as empty.
			for(int i = 0; i < 10; ++i) {
				GameCanvas.teamSlots[i] = "#";
			}
		} catch(Exception e) {}
		// Each delete sits in its own try block, so a store that does not exist yet cannot stop
		// the later deletes.
		try {
			RecordStore.deleteRecordStore("name");
		} catch(Exception e) {}
		try {
			RecordStore.deleteRecordStore("teams");
		} catch(Exception e) {}
		try {
			RecordStore.deleteRecordStore("gs");
		} catch(Exception e) {}
	}
	
	/**
	 * Opening with createIfNecessary set to true means that just checking a name leaves an empty
	 * store behind. The method returns false only when the store opened and held no records; any
	 * exception falls through to true.
	 */
	public final boolean hasSaveData(String storeName) {
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			if (recordStore.getNumRecords() == 0) {
				recordStore.closeRecordStore();
				return false;
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {}
		return true;
	}
	
	/**
	 * Writes the ten team slots when the store is empty or forceSave is 1; otherwise it loads
	 * them. Each team takes a length byte, its name bytes, one icon byte and 3 cash bytes. With 50
	 * bytes of fixed overhead, all ten names together can use at most 78 characters of the
	 * 128-byte record.
	 */
	public final void syncTeams(GameCanvas canvas, int forceSave) {
		int n = 0;
		try {
			recordStore = RecordStore.openRecordStore("teams", true);
			// An empty store is always written first, so a later plain load finds record 1 in
			// place.
			if (recordStore.getNumRecords() == 0 || forceSave == 1) {
				for (int i = 0; i < 10; i++) {
					n = this.writeString(this.saveBuffer, GameCanvas.teamSlots[i], n);
					this.saveBuffer[n] = (byte)GameCanvas.teamIcons[i];
					n++;
					// Cash is kept in 3 bytes, so only values from 0 to 16777215 survive a save
					// and load.
					writeUnsigned24(GameCanvas.teamCash[i], saveBuffer, n);
					n += 3;
				}
				// addRecord creates record 1 the first time; after that, setRecord overwrites it
				// in place, so the store only ever holds one record.
				if (recordStore.getNumRecords() == 0) {
					recordStore.addRecord(this.saveBuffer, 0, 128);
				} else {
					recordStore.setRecord(1, this.saveBuffer, 0, 128);
				}
			} else {
				this.saveBuffer = recordStore.getRecord(1);
				n = 0;
				for (int i = 0; i < 10; i++) {
					// Must walk the same order as the write loop above: name, icon, cash.
					// readString returns the offset just past the name.
					n = this.readString(this.saveBuffer, n, GameCanvas.teamSlots, i);
					GameCanvas.teamIcons[i] = this.saveBuffer[n];
					n++;
					GameCanvas.teamCash[i] = readUnsigned24(saveBuffer, n);
					n += 3;
				}
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {}
	}
	
	/**
	 * Same write-or-load pattern as syncTeams, applied to the player's name and chosen character.
	 * Loading also rebuilds the short seat label from the name.
	 */
	public final void syncName(GameCanvas canvas, int forceSave) {
		int n = 0;
		try {
			recordStore = RecordStore.openRecordStore("name", true);
			if (recordStore.getNumRecords() == 0 || forceSave == 1) {
				n = this.writeString(this.nameBuffer, GameCanvas.playerNames[0], 0);
				// The character byte follows the name directly, at the offset that writeString
				// returned. The load path reads it back from that same offset.
				this.nameBuffer[n] = (byte)GameCanvas.playerCharacter;
				if (recordStore.getNumRecords() == 0) {
					recordStore.addRecord(this.nameBuffer, 0, 32);
				} else {
					recordStore.setRecord(1, this.nameBuffer, 0, 32);
				}
			} else {
				this.nameBuffer = recordStore.getRecord(1);
				n = this.readString(this.nameBuffer, 0, GameCanvas.playerNames, 0);
				GameCanvas.seatNames[0] = GameCanvas.playerNames[0];
				// Labels longer than 6 characters are cut to 6 and given a trailing dot. For
				// example, "CHARLOTTE" becomes "CHARLO.".
				if (GameCanvas.seatNames[0].length() > 6) {
					GameCanvas.seatNames[0] = (new StringBuffer()).append(GameCanvas.seatNames[0].substring(0, 6)).append(".").toString();
				}
				// Read as a signed byte, so a stored character index above 127 would come back
				// negative.
				GameCanvas.playerCharacter = this.nameBuffer[n];
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {}
	}
	
	// Reads a little-endian unsigned 24-bit value
	private static int readUnsigned24(byte [] buffer, int index) {
		// A Java byte is signed, so adding 256 to a negative value restores 0..255. For example,
		// bytes {16, 39, 0} give 16 + 39*256 = 10000.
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
	
	/**
	 * Writes the low three bytes, lowest first, and drops anything above 24 bits. This is the
	 * inverse of readUnsigned24.
	 */
	private static void writeUnsigned24(int n, byte [] buffer, int index) {
		buffer[index] = (byte)(n & 255);
		buffer[index + 1] = (byte)(n >> 8 & 255);
		buffer[index + 2] = (byte)(n >> 16 & 255);
	}
	
	/**
	 * Format is a one-byte length followed by one byte per character. Only the low 8 bits of each
	 * char are kept, so characters outside 0..255 do not round-trip. Returns the offset just past
	 * the last byte written.
	 */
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
		// The length is read as a signed byte, so it only round-trips for strings of up to 127
		// characters. A larger length reads back negative, and new char[] then throws inside the
		// caller's try block.
		byte length = buffer[index];
		++index;
		this.charBuffer = new char[length];
		for(int i = 0; i < length; ++i) {
			// Casting a signed byte straight to char maps values 128..255 to high code points
			// instead of 128..255.
			this.charBuffer[i] = (char)buffer[index];
			++index;
		}
		// Writes the result into the caller's array at the given index rather than returning it,
		// because the return value is needed for the next read offset.
		dataToUpdate[indexForDataToUpdate] = String.valueOf(this.charBuffer);
		return index;
	}
	
	/**
	 * Saves or loads the high-score table together with sound, level, detail settings, cash and
	 * the boot counter. Layout: 8 length-prefixed names, 8 four-byte scores, 8 character bytes, a
	 * sound byte, a level byte, one byte per detail value, 4 bytes for cash (only 3 used) and 3
	 * boot-count bytes. With 6-character names, the fixed parts take 105 bytes, which leaves room
	 * for at most 23 detail values.
	 */
	public final void syncHighScores(GameCanvas game, int forceSave) {
		int index = 0;
		try {
			this.highScoreStore = RecordStore.openRecordStore("hstable", true);
			if (this.highScoreStore.getNumRecords() == 0 || forceSave == 1) {
				for(int i = 0; i < 8; ++i) {
					index = this.writeString(this.saveBuffer, this.highScoreNames[i], index);
				}
				// Scores are stored as full little-endian 32-bit values, unlike cash, which uses 3
				// bytes.
				index = writeIntArray(this.saveBuffer, index, 0, this.highScores, 8);
				for(int i = 0; i < 8; ++i) {
					this.saveBuffer[index] = (byte)this.characterIndices[i];
					++index;
				}
				this.saveBuffer[index] = (byte)GameCanvas.soundOn;
				++index;
				this.saveBuffer[index] = (byte)game.levelIndex;
				++index;
				for(int i = 0; i < game.detailValues.length; ++i) {
					this.saveBuffer[index] = (byte)game.detailValues[i];
					++index;
				}
				// A zero cash balance is raised to 10 before saving, so a load never restores zero
				// cash from this record.
				if (GameCanvas.seatCash[0] == 0) {
					GameCanvas.seatCash[0] = 10;
				}
				// Writes 3 bytes but then advances by 4, leaving one unused byte. The read path
				// advances by 4 as well, and the two must stay in step.
				writeUnsigned24(GameCanvas.seatCash[0], this.saveBuffer, index);
				index += 4;
				// The boot counter is stored inline as 3 little-endian bytes, the same encoding as
				// writeUnsigned24. The index is not advanced after the last byte.
				this.saveBuffer[index] = (byte)(GameCanvas.bootCount & 255);
				++index;
				this.saveBuffer[index] = (byte)(GameCanvas.bootCount >> 8 & 255);
				++index;
				this.saveBuffer[index] = (byte)(GameCanvas.bootCount >> 16 & 255);
				if (this.highScoreStore.getNumRecords() == 0) {
					this.highScoreStore.addRecord(this.saveBuffer, 0, 128);
				} else {
					this.highScoreStore.setRecord(1, this.saveBuffer, 0, 128);
				}
			} else {
				// Each read below mirrors the write order above. Changing either side alone shifts
				// every later field.
				this.saveBuffer = this.highScoreStore.getRecord(1);
				for(int i = 0; i < 8; ++i) {
					index = this.readString(this.saveBuffer, index, this.highScoreNames, i);
				}
				index = readIntArray(this.saveBuffer, index, 0, this.highScores, 8);
				for(int i = 0; i < 8; ++i) {
					// Character indices, sound, level and details are read as signed bytes, so
					// they only round-trip when they were in 0..127.
					this.characterIndices[i] = this.saveBuffer[index];
					++index;
				}
				GameCanvas.soundOn = this.saveBuffer[index];
				++index;
				game.levelIndex = this.saveBuffer[index];
				++index;
				for(int i = 0; i < game.detailValues.length; ++i) {
					game.detailValues[i] = this.saveBuffer[index];
					++index;
				}
				// Advances by 4 to skip the unused byte that follows the 3 cash bytes.
				GameCanvas.seatCash[0] = readUnsigned24(this.saveBuffer, index);
				index += 4;
				// Rebuilds the 24-bit boot counter by hand, in the same way as readUnsigned24.
				GameCanvas.bootCount = this.saveBuffer[index];
				if (GameCanvas.bootCount < 0) {
					GameCanvas.bootCount = 256 + GameCanvas.bootCount;
				}
				int n2 = this.saveBuffer[index + 1];
				if (n2 < 0) {
					n2 = 256 + n2;
				}
				GameCanvas.bootCount = GameCanvas.bootCount + (n2 << 8);
				n2 = this.saveBuffer[index + 2];
				if (n2 < 0) {
					n2 = 256 + n2;
				}
				GameCanvas.bootCount = GameCanvas.bootCount + (n2 << 16);
			}
			this.highScoreStore.closeRecordStore();
		} catch (Exception e) {}
	}
	
	/**
	 * Writes len ints as 4 little-endian bytes each, starting at offset+base, and returns the
	 * offset after the last one. For example, 240000 is written as {128, 169, 3, 0}.
	 */
	private static int writeIntArray(byte[] buffer, int offset, int base, int[] values, int len) {
		for(int i = 0; i < len; ++i) {
			buffer[offset + base] = (byte)(values[i] & 255);
			buffer[offset + base + 1] = (byte)(values[i] >> 8 & 255);
			buffer[offset + base + 2] = (byte)(values[i] >> 16 & 255);
			buffer[offset + base + 3] = (byte)(values[i] >> 24 & 255);
			offset += 4;
		}
		return offset;
	}
	
	/**
	 * Reverses writeIntArray. The top byte is shifted into bit 24, so a stored value with its high
	 * bit set comes back negative, exactly as it was written.
	 */
	private static int readIntArray(byte[] buffer, int offset, int base, int[]values, int len) {
		for(int i = 0; i < len; ++i) {
			values[i] = buffer[offset + base];
			if (values[i] < 0) {
				values[i] = 256 + values[i];
			}
			int n2 = buffer[offset + base + 1];
			if (n2 < 0) {
				n2 = 256 + n2;
			}
			values[i] = values[i] + (n2 << 8);
			n2 = buffer[offset + base + 2];
			if (n2 < 0) {
				n2 = 256 + n2;
			}
			values[i] = values[i] + (n2 << 16);
			n2 = buffer[offset + base + 3];
			if (n2 < 0) {
				n2 = 256 + n2;
			}
			values[i] = values[i] + (n2 << 24);
			offset += 4;
		}
		return offset;
	}
	
	/**
	 * Draws one page of the team list: the two slots at teamPage*2 and teamPage*2+1, with an icon,
	 * name and cash line for each filled slot, plus a selection frame around the page.
	 */
	public static void drawTeamPage(GameCanvas game, Graphics g, int sel) {
		int iconX = 0;
		game.loadChrs();
		int y = 0;
		int center = 0;
		int page = GameCanvas.teamPage;
		int top = game.painter.menuTop;
		// Covers exactly two slots. The odd slot bumps page and y at the bottom of the loop, but
		// the loop ends right after that.
		for(int i = GameCanvas.teamPage<<1; i < (GameCanvas.teamPage<<1)+2; ++i) {
			int w = GameCanvas.frameWidth;
			int h = GameCanvas.frameWidth;
			// Default layout centres the name across the full 128-pixel width. For example, a
			// 40-pixel name starts at x = 44.
			int textX = (128 - GameCanvas.font.textWidth(GameCanvas.teamSlots[i])) / 2;
			// When both slots on the page are filled, they are placed side by side: center goes 1
			// → 2 → 0 over the two iterations.
			if ((GameCanvas.teamSlots[page << 1].compareTo("#") != 0) && (GameCanvas.teamSlots[(page << 1) + 1].compareTo("#") != 0) && (center == 0)) {
				center = 1;
			}
			// In that case the first slot is centred in the left 64 pixels and the second in the
			// right 64. With a 40-pixel name, the text starts at x = 12 on the left and x = 76 on
			// the right.
			if (center > 0) {
				if (center == 1) {
					iconX = (64 - w) / 2;
					textX = (64 - GameCanvas.font.textWidth(GameCanvas.teamSlots[i])) / 2;
					++center;
				} else {
					iconX = (64 - w) / 2 + 64;
					textX = (64 - GameCanvas.font.textWidth(GameCanvas.teamSlots[i])) / 2 + 64;
					center = 0;
				}
			} else {
				iconX = (128 - w) / 2;
			}
			// "#" marks an empty slot, and nothing is drawn for it.
			if (GameCanvas.teamSlots[i].compareTo("#") != 0) {
				ScreenPainter.drawCharacter(game, g, GameCanvas.teamIcons[i], iconX + GameCanvas.slideOffset, 84 + y - h, true, 128);
				GameCanvas.drawTextRegion(g, GameCanvas.teamSlots[i], textX + GameCanvas.slideOffset, 84 + y, 0, 128);
			}
			g.setClip(0, 0, 128, 128);
			// The frame blinks when this page is the selected one (visible 2 frames out of every
			// 4), and stays lit when the first chosen team is this page's first slot.
			if (((sel == page) && (GameCanvas.frameTick & 3) < 2) || GameCanvas.selectedTeams[0] == (page << 1)) {
				g.setColor(16777215);
				g.drawRect(1 + GameCanvas.slideOffset, top, 128 - 3, 128 - top - top);
				g.setColor(255);
				g.drawRect(2 + GameCanvas.slideOffset, top + 1, 128 - 2 - 3, 128 - top - top);
			}
			// The header line is drawn only on the even slot, so it appears once per page. It is
			// taken from the page's first slot: an empty first slot shows the empty-page label
			// instead.
			if (GameCanvas.teamSlots[page << 1].compareTo("#") != 0) {
				if ((i & 1) == 0) {
					GameCanvas.drawCenteredText(g, (new StringBuffer()).append(GameCanvas.getString(14)).append(page+1).append("   ").append(GameCanvas.getString(165)).append(GameCanvas.teamCash[i]).toString(), top + y + 4, 0, 128);
				}
			} else {
				GameCanvas.drawCenteredText(g, (new StringBuffer()).append(GameCanvas.getString(167)).append(" ").append(page+1).toString(), top + y + 4, 0, 128);
			}
			if ((i & 1) == 1) {
				y += 128;
				++page;
			}
		}
		g.setClip(0, 0, 128, 128);
	}
	
	/**
	 * Draws the eight high-score rows, scrolled vertically by scrollOffset and clipped to the band
	 * between listTop and 128 - listBottom. It also sets game.listEndVisible once the last row has
	 * come fully into view.
	 */
	public final void drawScoreList(GameCanvas game, Graphics g, int scrollOffset) {
		game.loadChrs();
		// Nothing is drawn while a page slide is in progress, though loadChrs has already run.
		if (GameCanvas.slideOffset != 0) {
			return;
		}
		int listTop = game.painter.menuTop + Constants.ARROW_SIZES[3] + 2;
		int listBottom = Constants.SOFTKEY_SIZES[3] + 2 + Constants.ARROW_SIZES[3];
		int frameX = (128 - GameCanvas.frameWidth) >> 1;
		int iconHeight = GameCanvas.frameWidth;
		// Each row is a portrait frame followed by one line of text, plus 2 pixels of spacing.
		int row = iconHeight + GameCanvas.lineHeight + 2;
		game.listEndVisible = 0;
		for (int rank = 0; rank < 8; rank++) {
			int rowY = (listTop + rank * row + scrollOffset) + 2;
			// The portrait is 26 pixels tall. The clip height is reduced by however much the row
			// sticks out above listTop or below the bottom edge of the band.
			int characterClipHeight = 26;
			if (rowY < listTop) {
				characterClipHeight = 26 - (listTop - rowY);
			}
			if (rowY + characterClipHeight > 128 - listBottom) {
				characterClipHeight = 128 - listBottom - rowY;
			}
			if (rowY < listTop) {
				g.setClip(51, listTop, 26, characterClipHeight);
			} else {
				g.setClip(51, rowY, 26, characterClipHeight);
			}
			if (rowY < 128 - listBottom) {
				// The character image is a horizontal strip of 26-pixel cells. Shifting it left by
				// index*26 under a 26-pixel clip at x = 51 shows just one cell; index 2, for
				// example, draws the strip at x = -1.
				g.drawImage(game.chrsImage, 51 - characterIndices[rank] * 26, rowY, 0);
			}
			// The frame overlay gets the same clipping, using the icon height instead of 26.
			int frameY = listTop + rank * row + scrollOffset;
			int frameClipHeight = iconHeight;
			int textY = frameY + iconHeight;
			if (frameY < listTop) {
				frameClipHeight -= listTop - frameY;
			}
			if (frameY + frameClipHeight > 128 - listBottom) {
				frameClipHeight = 128 - listBottom - frameY;
			}
			if (frameY < listTop) {
				g.setClip(frameX, listTop, iconHeight, frameClipHeight);
			} else {
				g.setClip(frameX, frameY, iconHeight, frameClipHeight);
			}
			if (frameY < 128 - listBottom) {
				g.drawImage(game.frameImage, frameX, frameY, 0);
			}
			g.setClip(0, 0, 128, 128);
			// The rank number, name and cash are clipped to the list band by drawTextRegion. The
			// name starts 2 pixels after the rank label, and the amount is right-aligned with a
			// 2-pixel margin.
			GameCanvas.drawTextRegion(g, (new StringBuffer()).append("").append(rank+1).append(".").toString(), 4, textY, listTop, 128 - listBottom - listTop);
			GameCanvas.drawTextRegion(g, highScoreNames[rank], 4 + GameCanvas.font.textWidth((new StringBuffer()).append("").append(rank+1).append(".").toString()) + 2, textY, listTop, 128 - listBottom - listTop);
			GameCanvas.drawTextRegion(g, (new StringBuffer()).append("$").append(highScores[rank]).toString(), 128 - (GameCanvas.font.textWidth((new StringBuffer()).append("$").append(highScores[rank]).toString()) + 2), textY, listTop, 128 - listBottom - listTop);
			// Set only when rank 8's text sits at least one line above the bottom edge of the
			// band.
			if (rank == 7 && textY < 128 - listBottom - GameCanvas.lineHeight) {
				game.listEndVisible = 1;
			}
		}
		g.setClip(0, 0, 128, 128);
	}
	
	/**
	 * Adds a score for the given name and character, then saves the table. It does nothing if the
	 * same name already holds a higher score.
	 */
	public final void insertScore(GameCanvas game, String name, int score) {
		int rank = 0;
		// Example: "ZOOM  " holds 165000, so inserting ("ZOOM  ", 100000) returns here. An equal
		// score gets past this check.
		while (rank < 8) {
			if (name.compareTo(this.highScoreNames[rank]) == 0 && score < this.highScores[rank]) {
				return;
			}
			++rank;
		}
		// Restores all eight rows from the default arrays before ranking, so the new score is
		// placed among the defaults.
		rank = 0;
		while (rank < 8) {
			this.highScores[rank] = this.defaultScores[rank];
			this.highScoreNames[rank] = this.defaultNames[rank];
			this.characterIndices[rank] = this.defaultCharacterIndices[rank];
			++rank;
		}
		rank = 0;
		// Finds the first row with a strictly lower score. Ties go below the existing entry,
		// because <= keeps scanning. For example, 100000 passes 240000, 165000 and 124000 and
		// lands at rank 3, since 96000 is lower.
		while (rank < 8) {
			if (score <= this.highScores[rank]) {
				++rank;
			} else {
				// Shifts rows rank..6 down one place, dropping the old row 7, with names, scores
				// and characters moving together.
				int slot = 7;
				while (slot > rank) {
					this.highScoreNames[slot] = this.highScoreNames[slot - 1];
					this.highScores[slot] = this.highScores[slot - 1];
					this.characterIndices[slot] = this.characterIndices[slot - 1];
					--slot;
				}
				this.highScores[rank] = score;
				this.highScoreNames[rank] = name;
				this.characterIndices[rank] = GameCanvas.playerCharacter;
				// Saving is forced only when a row was taken. If the score is not above any row,
				// the loop runs out and nothing is saved.
				this.syncHighScores(game, 1);
				return;
			}
		}
	}
	
	/**
	 * Draws the in-game overlay once per frame, and also advances several per-frame counters:
	 * pop-up timers, intro frames, the portrait slide, the turn label delay and the praise text
	 * motion.
	 */
	final void drawHud(GameCanvas game, Graphics g) {
		int line = 0;
		int ballsX = 2;
		int rightX = 128 - GameCanvas.frameWidth - 2;
		int ballsY = 6 + GameCanvas.frameWidth + 6;
		if (GameCanvas.turn > 0) {
			ballsX = rightX;
		}
		// Side 0's pop-up is left-aligned and side 1's is right-aligned. Each is a shadow
		// rectangle with a fill 1 pixel lower and to the right, plus its text. Pop-ups are hidden
		// while a message is active.
		for (int side = 0; side < 2; side++) {
			if (GameCanvas.pendingTextId[side] > 0 && GameCanvas.messageActive == 0) {
				if (side == 0) {
					g.setColor(15790335);
					g.fillRect(4, 128 - GameCanvas.pendingRise[side] - 1, GameCanvas.font.textWidth(GameCanvas.pendingText[side]) + 2, GameCanvas.lineHeight);
					g.setColor(4467100);
					g.fillRect(3, 128 - GameCanvas.pendingRise[side], GameCanvas.font.textWidth(GameCanvas.pendingText[side]) + 2, GameCanvas.lineHeight);
					GameCanvas.drawTextAt(g, GameCanvas.pendingText[side], 4, 128 - GameCanvas.pendingRise[side] - 1);
				} else {
					g.setColor(15790335);
					g.fillRect(128 - GameCanvas.font.textWidth(GameCanvas.pendingText[side]) - 6, 128 - GameCanvas.pendingRise[side] - 1, GameCanvas.font.textWidth(GameCanvas.pendingText[side]) + 2, GameCanvas.lineHeight);
					g.setColor(4467100);
					g.fillRect(128 - GameCanvas.font.textWidth(GameCanvas.pendingText[side]) - 5, 128 - GameCanvas.pendingRise[side], GameCanvas.font.textWidth(GameCanvas.pendingText[side]) + 2, GameCanvas.lineHeight);
					GameCanvas.drawTextAt(g, GameCanvas.pendingText[side], 128 - GameCanvas.font.textWidth(GameCanvas.pendingText[side]) - 4, 128 - GameCanvas.pendingRise[side] - 1);
				}
				// The timer gains 2 per drawn frame, so a pop-up lives 50 frames. It rises 2
				// pixels per frame while the timer is under 20, capped at lineHeight - 4, and
				// sinks 1 pixel per frame after the timer passes 80.
				GameCanvas.pendingTimer[side] += 2;
				if (GameCanvas.pendingTimer[side] < 20 && GameCanvas.pendingRise[side] < GameCanvas.lineHeight - 4) {
					GameCanvas.pendingRise[side] += 2;
				}
				if (GameCanvas.pendingTimer[side] > 80 && GameCanvas.pendingRise[side] > 0) {
					GameCanvas.pendingRise[side] -= 1;
				}
				if (GameCanvas.pendingTimer[side] >= 100) {
					GameCanvas.pendingTextId[side] = 0;
					GameCanvas.pendingTimer[side] = 0;
				}
			}
		}
		// Runs only when playMode is 2. It refreshes both portraits and the opponent's name index
		// from the rotating team seats.
		if (game.playMode != 1 && game.playMode == 2) {
			GameCanvas.playerCharacter = game.seatCharacters[game.rotatedA<<1];
			game.opponentNameIndex = (game.rotatedB<<1) + 1;
			GameCanvas.opponentCharacter = GameCanvas.teamIcons[GameCanvas.selectedTeams[1] + game.rotatedB];
		}
		int fontheight = GameCanvas.lineHeight;
		// During ball-in-hand setup, an intro panel stays up for 80 drawn frames, since waitFrames
		// counts them. The panel's height is one line per wrapped line plus one line for the
		// title.
		if (GameCanvas.setupPhase > 0 && GameCanvas.messageActive == 0 && GameCanvas.gameMode != 3 && !GameCanvas.isTextActive() && game.waitFrames < 80) {
			GameCanvas.wrapLines(null, 76, 112);
			GameCanvas.drawPanel(g, 126, fontheight * (GameCanvas.wrappedLines.size() + 1), 0, 2);
			game.waitFrames++;
			// The title is the player's seat name on turn 0. Otherwise it depends on aiMode: 0
			// uses the opponent character's string, 1 the selected team slot, and anything else
			// the opponent seat name.
			if (GameCanvas.turn == 0) {
				GameCanvas.drawCenteredText(g, GameCanvas.seatNames[game.rotatedA<<1], 3, 0, 128);
			} else if (GameCanvas.aiMode == 0) {
				GameCanvas.drawCenteredText(g, GameCanvas.getString(47+GameCanvas.opponentCharacter), 3, 0, 128);
			} else if (GameCanvas.aiMode == 1) {
				GameCanvas.drawCenteredText(g, GameCanvas.teamSlots[GameCanvas.selectedTeams[1] + game.rotatedB], 3, 0, 128);
			} else {
				GameCanvas.drawCenteredText(g, GameCanvas.seatNames[game.opponentNameIndex], 3, 0, 128);
			}
			for (line = 0; line < GameCanvas.wrappedLines.size(); line++) {
				GameCanvas.currentLine = (String)GameCanvas.wrappedLines.elementAt(line);
				GameCanvas.drawCenteredText(g, GameCanvas.currentLine, 1 + fontheight + line * fontheight + 2, 0, 128);
			}
			// While the intro panel is up, the rest of the HUD is skipped.
			return;
		}
		if ((GameCanvas.aiMode == 1 || GameCanvas.turn == 0) && GameCanvas.viewLock == 0 && game.guideMode) {
			drawPowerBar(game, g);
		}
		if (game.spinSelect > 0) {
			drawSpinSelector(game, g);
		}
		// gameMode 3 shows only the power bar and spin selector, with no message, badge or
		// portrait overlay.
		if (GameCanvas.gameMode == 3) {
			return;
		}
		GameCanvas.drawMessages(g);
		int row = 0;
		for (int ball = 0; ball < game.numBalls; ball++) {
			// Potted balls blink as a column of badges, 13 pixels apart, on the side of the player
			// to move. The cue ball and 8 are also listed when their pocketState is set (the 8
			// only outside gameMode 2).
			if ((GameCanvas.frameTick & 3) < 2 && (game.potted[ball] > 0 || (ball == 0 && GameCanvas.pocketState[ball] > 0) || (ball == 8 && GameCanvas.pocketState[ball] > 0 && GameCanvas.gameMode != 2))) {
				if (ball != 0 && ball != 8) {
					// Outside gameMode 1 with no group game, each ball has its own colour.
					// Otherwise balls 1..7 share one badge and 9..15 another.
					if (GameCanvas.groupGame == 1 || GameCanvas.gameMode == 1) {
						if (ball < 8) {
							GameCanvas.drawBadge(g, 1, ballsX, ballsY + row * 13, Constants.colorRed[0]);
						} else {
							GameCanvas.drawBadge(g, 9, ballsX, ballsY + row * 13, Constants.colorYellow[0]);
						}
					} else {
						GameCanvas.drawBadge(g, ball, ballsX, ballsY + row * 13, Constants.teamColors[ball * 3]);
					}
				} else {
					GameCanvas.drawBadge(g, ball, ballsX, ballsY + row * 13, 16777200 - ball * 1842204);
				}
				row++;
			}
		}
		// The HUD stays in only at full table view with no stroke past phase 10 and no view lock.
		// Any other state slides the portrait out by 10 pixels per frame, up to frameWidth + 14.
		if (GameCanvas.strokePhase <= 10 && GameCanvas.viewLock <= 0 && game.zoomScale == 271183) {
			// Sliding back in also waits until the cue ball has stopped.
			if (GameCanvas.viewLock == 0 && GameCanvas.moveSpeed[0] == 0 && game.hudSlide > 0) {
				game.hudSlide -= 10;
				if (game.hudSlide < 0) {
					game.hudSlide = 0;
				}
			}
		} else {
			if (game.hudSlide < GameCanvas.frameWidth + 14) {
				game.hudSlide += 10;
				if (game.hudSlide > GameCanvas.frameWidth + 14) {
					game.hudSlide = GameCanvas.frameWidth + 14;
				}
			}
			// Clearing turnDelay while the HUD is out removes the player's name label.
			game.turnDelay = 0;
		}
		// Once hudSlide exceeds frameWidth, the portrait is off screen and is not drawn at all.
		if (game.hudSlide <= GameCanvas.frameWidth) {
			if (GameCanvas.turn == 0) {
				 ScreenPainter.drawCharacter(game, g, GameCanvas.playerCharacter, 2 - game.hudSlide, 6, true, 128);
			}
			if (GameCanvas.turn == 1) {
				 ScreenPainter.drawCharacter(game, g, GameCanvas.opponentCharacter, 128 - GameCanvas.frameWidth - 2 + game.hudSlide, 6, true, 128);
			}
		}
		if (GameCanvas.turn == 0) {
			if (game.hudSlide <= GameCanvas.frameWidth) {
				GameCanvas.drawAimMarker(g, ballsX - game.hudSlide + GameCanvas.frameWidth - 5, 8, 0);
			}
			// The name label needs the HUD fully in (hudSlide 0) and no text or message showing.
			// It lasts for as many frames as turnDelay held.
			if (game.turnDelay > 0 && !GameCanvas.isTextActive() && GameCanvas.messageActive == 0 && game.hudSlide == 0) {
				GameCanvas.drawPanel(g, GameCanvas.font.textWidth(GameCanvas.seatNames[game.rotatedA<<1]) + 4, GameCanvas.lineHeight, 2 + GameCanvas.frameWidth + 4 + 5, 7);
				GameCanvas.drawTextRegion(g, GameCanvas.seatNames[game.rotatedA<<1], 2 + GameCanvas.frameWidth + 5 + 5, 8, 0, 128);
				game.turnDelay--;
			}
		} else {
			g.setClip(0, 0, 128, 128);
			if (game.turnDelay > 0 && !GameCanvas.isTextActive() && GameCanvas.messageActive == 0 && game.hudSlide == 0) {
				if (game.playMode == 2) {
					int labelX = rightX - (GameCanvas.font.textWidth(GameCanvas.teamSlots[GameCanvas.selectedTeams[1] + game.rotatedB]) + 8);
					GameCanvas.drawPanel(g, GameCanvas.font.textWidth(GameCanvas.teamSlots[GameCanvas.selectedTeams[1] + game.rotatedB]) + 4, GameCanvas.lineHeight, labelX - 5, 7);
					GameCanvas.drawTextRegion(g, GameCanvas.teamSlots[GameCanvas.selectedTeams[1] + game.rotatedB], 1 + rightX - (GameCanvas.font.textWidth(GameCanvas.teamSlots[GameCanvas.selectedTeams[1] + game.rotatedB]) + 8) - 5, 8, 0, 128);
				} else {
					int labelX = rightX - (GameCanvas.font.textWidth(GameCanvas.getString(47+GameCanvas.opponentCharacter)) + 8);
					GameCanvas.drawPanel(g, GameCanvas.font.textWidth(GameCanvas.getString(47+GameCanvas.opponentCharacter)) + 4, GameCanvas.lineHeight, labelX - 5, 7);
					GameCanvas.drawTextRegion(g, GameCanvas.getString(47+GameCanvas.opponentCharacter), 1 + rightX - (GameCanvas.font.textWidth(GameCanvas.getString(47+GameCanvas.opponentCharacter)) + 8) - 5, 8, 0, 128);
				}
				game.turnDelay--;
			}
			if (game.hudSlide <= GameCanvas.frameWidth) {
				GameCanvas.drawAimMarker(g, 128 - GameCanvas.frameWidth - 2 + game.hudSlide - 5, 8, 1);
			}
			if (game.pauseTicks > 0 && GameCanvas.messageActive == 0) {
				GameCanvas.drawTextAt(g, GameCanvas.getString(23), rightX, 8);
			}
		}
		// Praise text: stage 1 rises 12 pixels per frame until it passes y = 64 and is then pinned
		// there. Stages 2..9 hold it for 8 frames, blinking on even ticks. From stage 10 it rises
		// again until it leaves the top, and then the stage drops to 0.
		if (game.praiseStage > 0) {
			if (game.praiseStage == 1) {
				game.praiseY -= 12;
				if (game.praiseY < 64) {
					game.praiseStage = 2;
					game.praiseY = 64;
				}
			} else if (game.praiseStage >= 2 && game.praiseStage < 10) {
				game.praiseStage++;
			} else {
				game.praiseY -= 12;
				if (game.praiseY < 0) {
					game.praiseStage = 0;
				}
			}
			if (game.praiseStage < 2 || game.praiseStage >= 10 || (game.praiseStage >= 2 && game.praiseStage < 10 && (GameCanvas.frameTick & 1) == 0)) {
				GameCanvas.drawCenteredText(g, GameCanvas.getString(201 + game.praiseIndex), game.praiseY, 0, 128);
			}
		}
	}
	
	/**
	 * Draws the spin picker: a dark disc with four small arrow wedges around it, a lighter inner
	 * disc, and a dot showing the chosen spin.
	 */
	private static void drawSpinSelector(GameCanvas game, Graphics g) {
		int offset = 0;
		int centerY = 128 - GameCanvas.lineHeight - 16;
		g.setColor(0);
		g.fillArc(8, centerY - 8, 16, 16, 0, 360);
		g.setColor(15790320);
		// Three passes, with bars of width 1, 3 and 5 and offsets 0, 1 and 2, build each arrowhead
		// 11 pixels from the centre.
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
		// spinSide and spinPower run from -7 to 7. Halving them with >> gives a dot offset from -4
		// to 3 pixels.
		g.fillArc(16+(GameCanvas.spinSide>>1) - 2, centerY+(GameCanvas.spinPower>>1) - 2, 4, 4, 0, 360);
	}
	
	/**
	 * Draws a vertical power gauge at the right edge. The black part covers the top of a 42-pixel
	 * red bar in proportion to how far the cue is pulled.
	 */
	private static void drawPowerBar(GameCanvas game, Graphics g) {
		int barTop = 86 - GameCanvas.lineHeight - 4;
		int level = GameCanvas.cuePull;
		// cuePull can overshoot to about -72 while it oscillates, so it is clamped to the gauge's
		// range of -68..0.
		if (level < -68) {
			level = -68;
		}
		// Once a stroke has started, the gauge freezes at the captured target instead of following
		// the animated pull.
		if (GameCanvas.strokePhase > 0) {
			level = GameCanvas.cuePullTarget;
		}
		if (GameCanvas.setupPhase > 0) {
			return;
		}
		// With level -34: (68 - 34) * 100 / 68 = 50, and 42 * 50 / 100 = 21 pixels of black. A
		// level of 0 gives a full black bar of 42 and -68 gives none.
		int fill = 42 * ((68 - -level) * 100 / 68) / 100;
		g.setColor(14737632);
		g.fillRect(119, barTop - 1, 6, 44);
		g.setColor(16711680);
		g.fillRect(120, barTop, 4, 42);
		g.setColor(0);
		g.fillRect(120, barTop, 4, fill);
	}

	/**
	 * Draws the table in screen space. It advances the shake animation, applies zoom input and
	 * view-lock zoom-out, eases the camera centre toward a target, and then layers background
	 * stripes, frame, cushions, felt and pockets.
	 */
	public static void drawTable(GameCanvas game, Graphics g) {
		int shake = 0;
		// Plays the 8 shake offsets one per frame, then parks shakeFrame at -2, which stops the
		// shake until something sets it back to 0 or above.
		if (game.shakeFrame >= 0) {
			shake = Constants.shakeOffsets[game.shakeFrame];
			game.shakeFrame++;
			if (game.shakeFrame >= 8) {
				game.shakeFrame = -2;
			}
		}
		// All table sizes are constants divided by zoomScale. 271183 is the fully zoomed-out
		// value, where pocketSize = 5, feltWidth = 54, feltHeight = 116, frameWidth = 72 and
		// frameHeight = 134.
		int pocketSize = 1400000 / game.zoomScale;
		int sidePocketSize = 2200000 / game.zoomScale;
		int sidePocketShift = 1000000 / game.zoomScale;
		if (pocketSize < 4) {
			pocketSize = 4;
		}
		// Converts the 4096-unit camera angle to tenths of a degree and adds a quarter turn. For
		// example, cameraAngle 1024 gives 900 + 900 = 1800.
		game.cueAngle = GameCanvas.cameraAngle * 3600 / 4096;
		game.cueAngle += 900;
		if (game.cueAngle >= 3600) {
			game.cueAngle -= 3600;
		}
		if (GameCanvas.screenId == 2) {
			if (GameCanvas.setupPhase == 0 && game.spinSelect == 0 && game.zoomMode == 1) {
				// Zoom keys change the scale in steps of 5000. Zooming in stops once the scale is
				// no longer above 60000; zooming out is clamped at 271183.
				if (game.zoomScale > 60000 && (game.keyState & 65552) != 0) {
					game.zoomScale -= 5000;
				}
				if (game.zoomScale < 271183 && (game.keyState & 16448) != 0) {
					game.zoomScale += 5000;
					if (game.zoomScale >= 271183) {
						game.zoomScale = 271183;
					}
				}
				// The AI's own turn (turn 1 with aiMode 0) always snaps back to full view.
				if (GameCanvas.setupPhase > 0 || (GameCanvas.turn == 1 && GameCanvas.aiMode == 0)) {
					game.zoomScale = 271183;
				}
			}
		}
		// A view lock zooms back out by 5000 per frame until full view is reached.
		if (GameCanvas.viewLock > 0 && game.zoomScale < 271183) {
			game.zoomScale += 5000;
			if (game.zoomScale >= 271183) {
				game.zoomScale = 271183;
			}
		}
		int feltWidth = 14680064 / game.zoomScale;
		int feltHeight = 31457280 / game.zoomScale;
		int cushionWidth = 16730064 / game.zoomScale;
		int cushionHeight = 33507280 / game.zoomScale;
		int frameWidth = 19730064 / game.zoomScale;
		int frameHeight = 36507280 / game.zoomScale;
		int scale = 0;
		// When zoomed in on the player's turn, the view centres on the cue ball, pushed along the
		// cue direction by sin/cos divided by zoomScale/1000.
		if (GameCanvas.screenId == 2) {
			if (GameCanvas.viewLock > 0 || game.zoomScale == 271183) {
				game.viewTargetX = 64;
				game.viewTargetY = 64;
			} else if (GameCanvas.turn == 0 || GameCanvas.aiMode == 1) {
				scale = game.zoomScale / 1000;
				game.viewTargetX = -GameCanvas.ballX[0] / game.zoomScale + 64 + game.sinOf(game.cueAngle) / scale;
				game.viewTargetY = -GameCanvas.ballY[0] / game.zoomScale + 64 + game.cosOf(game.cueAngle) / scale;
			} else {
				game.viewTargetX = 64;
				game.viewTargetY = 64;
			}
		}
		// Full view puts the table beside the player's side of the screen. With frameWidth 72, the
		// centre x is 89 on turn 0 and 39 otherwise.
		if (game.zoomScale == 271183) {
			if (GameCanvas.turn == 0) {
				game.viewTargetX = 128 - frameWidth / 2 - 3;
			} else {
				game.viewTargetX = frameWidth / 2 + 3;
			}
			game.viewTargetY = 64;
		}
		// The camera closes a quarter of the gap each frame. When both quarter steps round to
		// zero, it closes half instead, so small positive gaps still converge.
		int shift = 2;
		if ((game.viewTargetX - game.centerX >> 2) == 0 && (game.viewTargetY - game.centerY >> 2) == 0) {
			shift = 1;
		}
		game.centerX += game.viewTargetX - game.centerX >> shift;
		game.centerY += game.viewTargetY - game.centerY >> shift;
		// The background stripes are feltWidth/4 wide and alternate between two colours. They
		// start 10 stripes left of the table centre, so they scroll with the camera.
		int stripeStart = feltWidth / 4 * 10;
		int stripeColor = 8404992;
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		for (int stripeX = game.centerX - stripeStart; stripeX < 128; stripeX += feltWidth / 4) {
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
		// A shadow is drawn first, offset by a quarter of the frame width, and the wood frame is
		// drawn over it.
		g.fillRect(game.centerX - frameWidth / 2 + frameWidth / 4 + shake, game.centerY - frameHeight / 2 + frameWidth / 4, frameWidth, frameHeight);
		g.setColor(10510336);
		g.fillRect(game.centerX - frameWidth / 2 + shake, game.centerY - frameHeight / 2, frameWidth, frameHeight);
		g.setColor(12632256);
		g.fillRect(game.centerX + shake - frameWidth / 2, game.centerY - frameHeight / 20, frameWidth / 6, frameHeight / 10);
		g.fillRect(game.centerX + shake + frameWidth / 2 - frameWidth / 6, game.centerY - frameHeight / 20, frameWidth / 6, frameHeight / 10);
		g.fillRect(game.centerX + shake - frameWidth / 2, game.centerY - frameHeight / 2, frameWidth / 6, frameHeight / 10);
		g.fillRect(game.centerX + shake + frameWidth / 2 - frameWidth / 6, game.centerY - frameHeight / 2, frameWidth / 6, frameHeight / 10);
		g.fillRect(game.centerX + shake - frameWidth / 2, game.centerY + frameHeight / 2 - frameHeight / 10, frameWidth / 6, frameHeight / 10);
		g.fillRect(game.centerX + shake + frameWidth / 2 - frameWidth / 6, game.centerY + frameHeight / 2 - frameHeight / 10, frameWidth / 6, frameHeight / 10);
		g.setColor(16777200);
		g.fillRect(game.centerX + shake - frameWidth / 2, game.centerY - frameHeight / 2, frameWidth / 50, frameHeight);
		g.fillRect(game.centerX + shake - frameWidth / 2, game.centerY - frameHeight / 2, frameWidth, frameHeight / 80);
		g.setColor(0);
		g.fillRect(game.centerX + shake - frameWidth / 2 - 1, game.centerY - frameHeight / 2 - 1, 1, frameHeight + 2);
		g.fillRect(game.centerX + shake - frameWidth / 2 - 1, game.centerY - frameHeight / 2 - 1, frameWidth + 2, 1);
		g.setColor(11034811);
		// The cushion is a rounded rectangle whose corner arc equals the pocket size, so the
		// corners line up with the pocket discs drawn later.
		g.fillRoundRect(game.centerX + shake - cushionWidth / 2, game.centerY - cushionHeight / 2, cushionWidth, cushionHeight, pocketSize, pocketSize);
		g.setColor(13662955);
		g.fillRect(game.centerX + shake - cushionWidth / 2, game.centerY - cushionHeight / 2 + (pocketSize >> 1), 1, cushionHeight - pocketSize);
		g.fillRect(game.centerX + shake - cushionWidth / 2 + (pocketSize >> 1), game.centerY - cushionHeight / 2, cushionWidth - pocketSize, 1);
		g.setColor(7350923);
		g.fillRect(game.centerX + shake - feltWidth / 2, game.centerY - feltHeight / 2, feltWidth, feltHeight);
		g.setColor(5245547);
		g.fillRect(game.centerX + shake - feltWidth / 2, game.centerY - feltHeight / 2, feltWidth / 15, feltHeight);
		g.fillRect(game.centerX + shake - feltWidth / 2, game.centerY - feltHeight / 2, feltWidth, feltHeight / 30);
		g.setColor(0);
		g.fillRect(game.centerX + shake - feltWidth / 2, game.centerY - feltHeight / 2, 1, feltHeight);
		g.fillRect(game.centerX + shake - feltWidth / 2, game.centerY - feltHeight / 2, feltWidth, 1);
		g.fillRect(game.centerX + shake + feltWidth / 2, game.centerY - feltHeight / 2, 1, feltHeight);
		g.fillRect(game.centerX + shake - feltWidth / 2, game.centerY + feltHeight / 2, feltWidth, 1);
		g.setColor(14713072);
		g.fillRect(game.centerX + shake - feltWidth / 2, game.centerY + feltHeight / 2 - feltHeight / 4, feltWidth, 1);
		g.setColor(0);
		// The four corner pockets are discs centred on the felt corners.
		g.fillArc(game.centerX + shake - feltWidth / 2 - (pocketSize >> 1), game.centerY - feltHeight / 2 - (pocketSize >> 1), pocketSize, pocketSize, 0, 360);
		g.fillArc(game.centerX + shake + feltWidth / 2 - (pocketSize >> 1), game.centerY - feltHeight / 2 - (pocketSize >> 1), pocketSize, pocketSize, 0, 360);
		g.fillArc(game.centerX + shake - feltWidth / 2 - (pocketSize >> 1), game.centerY + feltHeight / 2 - (pocketSize >> 1), pocketSize, pocketSize, 0, 360);
		g.fillArc(game.centerX + shake + feltWidth / 2 - (pocketSize >> 1), game.centerY + feltHeight / 2 - (pocketSize >> 1), pocketSize, pocketSize, 0, 360);
		g.setColor(7350923);
		// Felt-coloured squares first cut notches into the side cushions. The side pocket discs
		// are then pushed outward by sidePocketShift.
		g.fillRect(game.centerX + shake - feltWidth / 2 - (sidePocketSize >> 1), game.centerY - (sidePocketSize >> 1), sidePocketSize, sidePocketSize);
		g.fillRect(game.centerX + shake + feltWidth / 2 - (sidePocketSize >> 1), game.centerY - (sidePocketSize >> 1), sidePocketSize, sidePocketSize);
		g.setColor(0);
		g.fillArc(game.centerX + shake - feltWidth / 2 - (pocketSize >> 1) - sidePocketShift, game.centerY - (pocketSize >> 1), pocketSize, pocketSize, 0, 360);
		g.fillArc(game.centerX + shake + feltWidth / 2 - (pocketSize >> 1) + sidePocketShift, game.centerY - (pocketSize >> 1), pocketSize, pocketSize, 0, 360);
		if (GameCanvas.screenId == 2) {
			if (GameCanvas.gameMode == 1) {
				int lineY = game.centerY + feltHeight / 2 - feltHeight / 4;
				g.setColor(14713072);
				// gameMode 1 draws an 18-segment arc from the cosFull/sinFull tables. It reads up
				// to index 180, so both tables need at least 181 entries.
				for (int step = 0; step < 180; step += 10) {
					g.drawLine(game.centerX + shake + game.cosFull[step] * 940 / game.zoomScale, lineY + game.sinFull[step] * 940 / game.zoomScale, game.centerX + shake + game.cosFull[step + 10] * 940 / game.zoomScale, lineY + game.sinFull[step + 10] * 940 / game.zoomScale);
				}
			}
		}
		if ((GameCanvas.turn == 0 || GameCanvas.aiMode == 1) && GameCanvas.viewLock == 0 && game.showGuide > 0) {
			game.drawAimGuide(g, 0, 0, 0, 0);
		}
		g.setClip(0, 0, 128, 128);
	}

	/**
	 * Advances input and the shot for one frame. Stroke animation takes over while strokePhase is
	 * nonzero; otherwise it handles ball-in-hand placement, spin selection, the oscillating power
	 * meter, target cycling and the two-press shoot sequence.
	 */
	public final void updateGame(GameCanvas game) {
		// After a shot, cue offset and distance ease halfway to their targets each frame.
		// cueReturn counts 1..7 and wraps to 0, which ends the return.
		if (game.cueReturn > 0 && GameCanvas.viewLock == 0 && (GameCanvas.turn == 0 || GameCanvas.aiMode == 1)) {
			game.cueOffset += game.cueOffsetTarget - game.cueOffset >> 1;
			game.cueDistance += game.cueDistanceTarget - game.cueDistance >> 1;
			++game.cueReturn;
			game.cueReturn &= 7;
		}
		if (GameCanvas.strokePhase > 0) {
			// Stroke phases: 1 moves the cue to 0 at 10 per frame; 2 pulls back to the target at
			// 15 per frame; 3..11 ease offset to 0 and distance to 400 over 9 frames; 12 strikes
			// forward at 30 per frame; at 13 the ball is shot; phases run on to 16 and then reset
			// to 0.
			if (GameCanvas.strokePhase == 1) {
				if (GameCanvas.cuePull < 0) {
					GameCanvas.cuePull += 10;
				}
				if (GameCanvas.cuePull >= 0) {
					GameCanvas.cuePull = 0;
					++GameCanvas.strokePhase;
				}
			} else if (GameCanvas.strokePhase == 2) {
				if (GameCanvas.cuePull > GameCanvas.cuePullTarget) {
					GameCanvas.cuePull -= 15;
				}
				if (GameCanvas.cuePull <= GameCanvas.cuePullTarget) {
					GameCanvas.cuePull = GameCanvas.cuePullTarget;
					++GameCanvas.strokePhase;
					game.cueDistanceTarget = game.cueDistance;
					game.cueOffsetTarget = game.cueOffset;
				}
			} else if (GameCanvas.strokePhase < 12) {
				++GameCanvas.strokePhase;
				game.cueOffset += 0 - game.cueOffset >> 1;
				game.cueDistance += 400 - game.cueDistance >> 1;
			} else if (GameCanvas.strokePhase == 12) {
				if (GameCanvas.cuePull < 0) {
					GameCanvas.cuePull += 30;
				}
				if (GameCanvas.cuePull >= 0) {
					GameCanvas.cuePull = 0;
					++GameCanvas.strokePhase;
				}
			}
			// Cue-ball speed is -80 times the captured pull. For example, a target of -40 gives a
			// speed of 3200. The AI branch differs only in clearing aiBreak.
			if (GameCanvas.strokePhase == 13) {
				if (GameCanvas.turn == 1 && GameCanvas.aiMode != 1) {
					if (game.aiBreak == 1) {
						GameCanvas.moveSpeed[0] = -(GameCanvas.cuePullTarget * 80);
						game.aiBreak = 0;
					} else {
						GameCanvas.moveSpeed[0] = -(GameCanvas.cuePullTarget * 80);
					}
				} else {
					GameCanvas.moveSpeed[0] = -GameCanvas.cuePullTarget * 80;
				}
				game.shoot();
				game.cueReturn = 1;
			}
			if (GameCanvas.strokePhase >= 13) {
				++GameCanvas.strokePhase;
				if (GameCanvas.strokePhase > 16) {
					GameCanvas.strokePhase = 0;
				}
			}
			// No other input is read while a stroke is animating.
			return;
		}
		// This key toggles zoom mode only while the player is free to aim, with no guide, setup,
		// spin selection, view lock or stroke.
		if ((game.pressedKeys & 131072) != 0 && (GameCanvas.turn == 0 || GameCanvas.aiMode == 1) && game.inputLocked == 0 && !game.guideMode && GameCanvas.setupPhase <= 0 && game.spinSelect == 0 && GameCanvas.viewLock == 0 && GameCanvas.strokePhase == 0) {
			game.zoomMode = 1 - game.zoomMode;
			GameCanvas.showPending(31 + game.zoomMode, 0);
		}
		if ((game.pressedKeys & 1) != 0) {
			if (!game.guideMode) {
				game.showGuide = 1 - game.showGuide;
			}
		}
		int angle = 0;
		// Ball in hand: in phase 0, direction keys move the cue ball 200000 fixed-point units per
		// frame. The position is then clamped before the balls are separated.
		if (GameCanvas.setupPhase > 0) {
			if (game.phase == 0) {
				if ((game.keyState & 65552) != 0) {
					GameCanvas.ballX[0] -= 200000;
				}
				if ((game.keyState & 16448) != 0) {
					GameCanvas.ballX[0] += 200000;
				}
				if ((game.keyState & 8196) != 0) {
					GameCanvas.ballY[0] -= 200000;
				}
				if ((game.keyState & 33024) != 0) {
					GameCanvas.ballY[0] += 200000;
				}
			} else {
				game.updateCamera();
			}
			// Under the head-string rule, on a break or in gameMode 1, the cue ball cannot go
			// above y = 130 (in 16.16 fixed point).
			if (game.headStringRule > 0 && GameCanvas.ballY[0] < 130 << 16) {
				GameCanvas.ballY[0] = 130 << 16;
			}
			if ((game.firstShot > 0 || GameCanvas.gameMode == 1) && GameCanvas.ballY[0] < 130 << 16) {
				GameCanvas.ballY[0] = 130 << 16;
			}
			// In gameMode 1, a ball more than 50 units from (0, 130) is pulled back onto a circle
			// around that point, at the angle it was on.
			if (GameCanvas.gameMode == 1 && GameCanvas.distance(GameCanvas.ballX[0], GameCanvas.ballY[0], 0, 130 << 16) > 50 << 16) {
				angle = game.angleTo(GameCanvas.ballX[0], GameCanvas.ballY[0], 0, 130 << 16);
				angle -= 270;
				if (angle < 0) {
					angle += 360;
				}
				int radius = GameCanvas.distance(0, 130 << 16, 0, 180 << 16) >> 8;
				GameCanvas.ballX[0] = 0+(game.cosFull[angle] * radius >> 4);
				GameCanvas.ballY[0] = (130 << 16)+(game.sinFull[angle] * radius >> 4);
			}
			// The table bounds are ±108 units in x (7077888 = 108 << 16) and ±236 units in y
			// (15466496 = 236 << 16).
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
			// Pushes other balls clear so that the placed cue ball never overlaps them.
			game.separateBalls();
			if ((game.keyState & 4128) != 0) {
				GameCanvas.setupPhase = 0;
				GameCanvas.showPending(31 + game.zoomMode, 0);
			}
			return;
		}
		if (game.spinSelect > 0) {
			if ((game.keyState & 65552) != 0 && GameCanvas.spinSide > -7) {
				--GameCanvas.spinSide;
			}
			if ((game.keyState & 16448) != 0 && GameCanvas.spinSide < 7) {
				++GameCanvas.spinSide;
			}
			if ((game.keyState & 8196) != 0 && GameCanvas.spinPower > -7) {
				--GameCanvas.spinPower;
			}
			if ((game.keyState & 33024) != 0 && GameCanvas.spinPower < 7) {
				++GameCanvas.spinPower;
			}
		}
		// The power meter only runs when the player is aiming: cuePull sweeps down by 4 per frame
		// past -68, then back up to -4, repeatedly.
		if ((GameCanvas.aiMode != 0 || GameCanvas.turn != 1) && GameCanvas.viewLock == 0) {
			if (game.powerFalling == 0) {
				GameCanvas.cuePull -= 4;
				if (GameCanvas.cuePull < -68) {
					game.powerFalling = 1;
				}
			} else {
				GameCanvas.cuePull += 4;
				if (GameCanvas.cuePull >= -4) {
					game.powerFalling = 0;
				}
			}
			// Up and down cycle through the visible target balls, wrapping at both ends. The
			// camera is re-aimed, and the chosen ball flashes for 20 frames.
			if (game.spinSelect == 0 && !game.guideMode && game.zoomMode == 0) {
				if ((game.pressedKeys & 8196) != 0 || (game.pressedKeys & 33024) != 0) {
					if ((game.pressedKeys & 8196) != 0) {
						++game.visibleIndex;
						if (game.visibleIndex >= game.visibleCount) {
							game.visibleIndex = 0;
						}
					}
					if ((game.pressedKeys & 33024) != 0) {
						--game.visibleIndex;
						if (game.visibleIndex < 0) {
							game.visibleIndex = game.visibleCount - 1;
						}
					}
					updateAim(game);
					game.flashBall = game.aimBall;
					game.flashCount = 20;
				}
			}
			// Back cancels guide mode and resets the spin, but only while the cue ball is still.
			if ((game.pressedKeys & 131072) != 0 && GameCanvas.moveSpeed[0] == 0 && game.guideMode) {
				game.guideMode = false;
				game.spinSelect = 0;
				GameCanvas.spinSide = 0;
				GameCanvas.spinPower = 0;
				game.clearInput();
				return;
			}
			// The first confirm press enters guide mode and opens spin selection. The second fixes
			// the shot heading from the camera angle and takes the current meter value as the pull
			// target for phase 2.
			if ((game.pressedKeys & 4128) != 0 && GameCanvas.moveSpeed[0] == 0) {
				if (!game.guideMode) {
					game.guideMode = true;
					GameCanvas.showPending(180, 0);
					game.spinSelect = 1;
					return;
				}
				GameCanvas.ballHeading[0] = GameCanvas.cameraAngle * 3600 / 4096;
				GameCanvas.strokePhase = 1;
				game.spinSelect = 0;
				game.clearInput();
				GameCanvas.cuePullTarget = GameCanvas.cuePull;
			}
		}
		if (game.spinSelect > 0) {
			return;
		}
		// In zoom mode, left and right adjust the cue offset in steps of 10 (about 0..130) and the
		// cue scale in steps of 40 (160..1200), in opposite directions.
		if (game.zoomMode == 1) {
			if ((game.keyState & 65552) != 0 && game.cueOffset < 130) {
				game.cueOffset += 10;
				if (game.cueScale > 160) {
					game.cueScale -= 40;
				}
			}
			if ((game.keyState & 16448) != 0 && game.cueOffset > 0) {
				game.cueOffset -= 10;
				if (game.cueScale < 1200) {
					game.cueScale += 40;
				}
			}
		}
		game.updateCamera();
	}

	/**
	 * Chooses the ball to aim at and points the camera at it. cameraAngle is converted from
	 * degrees to 4096 units, so 90 degrees becomes 1024.
	 */
	public static void updateAim(GameCanvas game) {
		boolean onEightBall = false;
		if (GameCanvas.gameMode == 2) {
			game.aimBall = GameCanvas.pickBall;
		} else {
			if (GameCanvas.turn == 0) {
				// teamMode 1 gives player 0 the low group and player 1 the high group; teamMode 2
				// swaps them. A player whose group is cleared aims at the 8.
				if (GameCanvas.teamMode == 1 && GameCanvas.lowGroupCleared()) {
					onEightBall = true;
				} else if (GameCanvas.teamMode == 2 && GameCanvas.highGroupCleared()) {
					onEightBall = true;
				}
			} else if (GameCanvas.teamMode == 1 && GameCanvas.highGroupCleared()) {
				onEightBall = true;
			} else if (GameCanvas.teamMode == 2 && GameCanvas.lowGroupCleared()) {
				onEightBall = true;
			}
			if (onEightBall == true) {
				game.aimBall = 8;
			} else {
				game.aimBall = game.visibleBalls[game.visibleIndex];
			}
		}
		GameCanvas.cameraAngle = game.angleTo(GameCanvas.ballX[0], GameCanvas.ballY[0], GameCanvas.ballX[game.aimBall], GameCanvas.ballY[game.aimBall]) * 4096 / 360;
	}

	/**
	 * Decides the outcome of a finished shot: challenge results in gameMode 3, or win, loss, foul,
	 * group assignment and turn change for the other modes. It then resets the per-shot trackers.
	 */
	public static void updateRound(GameCanvas game) {
		int ball = 0;
		// Challenge mode: messageActive is set to 2 on success and 1 on failure. In every level,
		// potting the cue ball fails.
		if (GameCanvas.gameMode == 3) {
			switch (game.levelIndex) {
				case 0:
					if (GameCanvas.pocketState[0] >= 1) {
						GameCanvas.messageActive = 1;
					} else if (GameCanvas.pocketState[1] >= 1 && GameCanvas.pocketSlot[1] == 2 && game.contactBall == 1) {
						GameCanvas.messageActive = 2;
					} else {
						GameCanvas.messageActive = 1;
					}
					break;
				case 1:
					if (GameCanvas.pocketState[0] >= 1) {
						GameCanvas.messageActive = 1;
					} else if (GameCanvas.pocketState[8] >= 1 && GameCanvas.pocketSlot[8] == 6 && game.contactBall == 8) {
						GameCanvas.messageActive = 2;
					} else {
						GameCanvas.messageActive = 1;
					}
					break;
				case 2:
					if (GameCanvas.pocketState[0] >= 1 || GameCanvas.pocketState[2] == 0) {
						GameCanvas.messageActive = 1;
					} else {
						GameCanvas.messageActive = 2;
					}
					break;
				case 3:
					if (GameCanvas.pocketState[0] >= 1 || game.contactBall == 2) {
						GameCanvas.messageActive = 1;
					} else if (GameCanvas.pocketState[1] >= 1 && GameCanvas.pocketSlot[1] == 8) {
						GameCanvas.messageActive = 2;
					} else {
						GameCanvas.messageActive = 1;
					}
					break;
				case 4:
					if (GameCanvas.pocketState[0] >= 1) {
						GameCanvas.messageActive = 1;
					} else if (GameCanvas.pocketState[3] >= 1 && GameCanvas.pocketSlot[3] == 8) {
						GameCanvas.messageActive = 2;
					} else {
						GameCanvas.messageActive = 1;
					}
					break;
				case 5:
					if (GameCanvas.pocketState[0] >= 1) {
						GameCanvas.messageActive = 1;
					} else if (GameCanvas.pocketState[1] >= 1 && GameCanvas.pocketSlot[1] == 6 && GameCanvas.pocketState[2] >= 1 && GameCanvas.pocketSlot[2] == 4) {
						GameCanvas.messageActive = 2;
					} else {
						GameCanvas.messageActive = 1;
					}
					break;
			}
			// On success, the reward is added to cash, the name is saved, and the new cash total
			// is offered to the high-score table. The level then advances and wraps from 5 back to
			// 0.
			if (GameCanvas.messageActive == 2) {
				GameCanvas.seatCash[0] += Constants.challengeRewards[game.levelIndex];
				game.scores.syncName(game, 1);
				game.scores.insertScore(game, GameCanvas.playerNames[0], GameCanvas.seatCash[0]);
				game.lastReward = Constants.challengeRewards[game.levelIndex];
				++game.levelIndex;
				if (game.levelIndex == 6) {
					game.levelIndex = 0;
				}
			}
			return;
		}
		// The 8 went down outside gameMode 2. Scratching with it hands the game to the other
		// player.
		if (GameCanvas.gameMode != 2 && GameCanvas.pocketState[8] >= 1) {
			if (GameCanvas.pocketState[0] >= 1) {
				game.showMessage(1 - GameCanvas.turn, 71);
				return;
			}
			// Potting the 8 on the break in gameMode 0 wins for the shooter.
			if (game.firstShot == 1 && GameCanvas.gameMode == 0) {
				game.showMessage(GameCanvas.turn, 0);
			} else {
				// Potting the 8 before clearing your own group, or while the table is still open,
				// loses. So does potting a group ball on the same shot.
				if (GameCanvas.teamMode == 1 && GameCanvas.turn == 0 && !GameCanvas.lowGroupCleared()) {
					game.showMessage(1 - GameCanvas.turn, 72);
					return;
				}
				if (GameCanvas.teamMode == 1 && GameCanvas.turn == 1 && !GameCanvas.highGroupCleared()) {
					game.showMessage(1 - GameCanvas.turn, 72);
					return;
				}
				if (GameCanvas.teamMode == 2 && GameCanvas.turn == 0 && !GameCanvas.highGroupCleared()) {
					game.showMessage(1 - GameCanvas.turn, 72);
					return;
				}
				if (GameCanvas.teamMode == 2 && GameCanvas.turn == 1 && !GameCanvas.lowGroupCleared()) {
					game.showMessage(1 - GameCanvas.turn, 72);
					return;
				}
				if (GameCanvas.teamMode == 0 && !GameCanvas.lowGroupCleared() && !GameCanvas.highGroupCleared()) {
					game.showMessage(1 - GameCanvas.turn, 73);
					return;
				}
				if (game.pottedLow() || game.pottedHigh()) {
					game.showMessage(1 - GameCanvas.turn, 74);
					return;
				}
			}
			if (game.checkWin()) {
				game.showMessage(GameCanvas.turn, 0);
			}
		} else if (GameCanvas.pocketState[0] >= 1) {
			if (GameCanvas.gameMode == 0 && game.checkWin() && game.contactBall == 8) {
				game.showMessage(1 - GameCanvas.turn, 74);
				return;
			}
			game.resetBall(0);
			if (GameCanvas.gameMode == 2) {
				game.countFoul();
				if (game.potted[9] == 1) {
					game.resetBall(9);
				}
				GameCanvas.pickLowestBall();
			}
			game.switchTurn();
			game.showScoreMessage(35, 36, 0, 0, 0, 34);
			game.giveBallInHand();
			// A break scratch after at least 4 rail hits, or after potting a ball, turns on the
			// head-string restriction for the next shot.
			if (GameCanvas.gameMode == 0) {
				if (game.firstShot > 0) {
					if (game.railHitCount >= 4 || game.firstPottedBall > 0) {
						game.headStringRule = 1;
					}
				}
			}
		} else if (GameCanvas.teamMode == 0 && game.firstPottedBall > 0 && game.pottedOneGroup() && GameCanvas.gameMode != 2) {
			if (GameCanvas.gameMode == 0 && game.headStringRule > 0 && game.contactBall > 0 && game.contactY > 130 << 16) {
				game.showScoreMessage(35, 0, 0, 0, 0, 34);
				game.switchTurn();
				game.giveBallInHand();
				game.headStringRule = 0;
			} else {
				game.extraShots = 0;
				if (game.firstPottedBall < 8) {
					if (GameCanvas.turn == 0) {
						GameCanvas.teamMode = 1;
					} else {
						GameCanvas.teamMode = 2;
					}
				} else if (GameCanvas.turn == 0) {
					GameCanvas.teamMode = 2;
				} else {
					GameCanvas.teamMode = 1;
				}
			}
		} else if (game.firstShot == 1 && (game.railHitCount < 4 && GameCanvas.gameMode != 1 || game.railHitCount < 2 && GameCanvas.gameMode == 1) && GameCanvas.gameMode != 3) {
			game.countFoul();
			if (GameCanvas.gameMode == 1) {
				game.showScoreMessage(35, 43, 0, 0, 0, 34);
			} else {
				game.showScoreMessage(35, 37, 0, 0, 0, 34);
			}
			game.resetPositions();
			game.firstShot = 2;
			if (GameCanvas.turn == 1 && GameCanvas.aiMode != 1) {
				game.aiBreak = 1;
			}
			GameCanvas.cameraAngle = 0;
		} else if (GameCanvas.gameMode == 0 && game.headStringRule > 0 && game.contactBall > 0 && game.contactY > 130 << 16) {
			game.showScoreMessage(35, 0, 0, 0, 0, 34);
			game.switchTurn();
			game.giveBallInHand();
			game.headStringRule = 0;
		} else if (GameCanvas.gameMode == 1 && game.extraShots == 1 || !game.pottedLow() || GameCanvas.gameMode == 2
				|| (GameCanvas.teamMode != 1 || GameCanvas.turn != 1 || game.pottedHigh() && game.contactBall >= 9 && GameCanvas.gameMode == 0)
				&& (GameCanvas.teamMode != 2 || GameCanvas.turn != 0 || game.pottedHigh() && game.contactBall >= 9 && GameCanvas.gameMode == 0)) {
			// The same check with the groups reversed.
			if (GameCanvas.gameMode == 1 && game.extraShots == 1 || !game.pottedHigh() || GameCanvas.gameMode == 2
					|| (GameCanvas.teamMode != 1 || GameCanvas.turn != 0 || game.pottedLow() && game.contactBall < 8 && GameCanvas.gameMode == 0)
					&& (GameCanvas.teamMode != 2 || GameCanvas.turn != 1 || game.pottedLow() && game.contactBall < 8 && GameCanvas.gameMode == 0)) {
				// The first ball hit must belong to the shooter's group, and the 8 counts only
				// once that group is cleared. Extra-shot play in gameMode 1 skips this check.
				if (GameCanvas.gameMode == 1 && game.extraShots == 1
						|| (GameCanvas.teamMode != 1 || game.contactBall <= 8 || GameCanvas.turn != 0)
						&& (GameCanvas.teamMode != 2 || game.contactBall >= 8 || GameCanvas.turn != 0)
						&& (GameCanvas.teamMode != 1 || game.contactBall >= 8 || GameCanvas.turn != 1)
						&& (GameCanvas.teamMode != 2 || game.contactBall <= 8 || GameCanvas.turn != 1)
						&& (GameCanvas.gameMode == 2 || game.contactBall != 8 || GameCanvas.turn != 0 || GameCanvas.teamMode != 1 || GameCanvas.lowGroupCleared())
						&& (GameCanvas.gameMode == 2 || game.contactBall != 8 || GameCanvas.turn != 0 || GameCanvas.teamMode != 2 || GameCanvas.highGroupCleared())
						&& (GameCanvas.gameMode == 2 || game.contactBall != 8 || GameCanvas.turn != 1 || GameCanvas.teamMode != 1 || GameCanvas.highGroupCleared())
						&& (GameCanvas.gameMode == 2 || game.contactBall != 8 || GameCanvas.turn != 1 || GameCanvas.teamMode != 2 || GameCanvas.lowGroupCleared())) {
					// Nothing potted (or gameMode 2) leads to the sub-cases below. Potting a ball
					// of your own group keeps the turn and clears extraShots.
					if (!game.pottedLow() && !game.pottedHigh() || GameCanvas.gameMode == 2) {
						// In gameMode 2, potting the 9 after hitting the target first wins.
						// Hitting the wrong ball first is a foul. Potting the target, or any ball
						// below 9 after a legal hit, keeps the turn and clears the foul count.
						if (GameCanvas.gameMode == 2 && GameCanvas.pocketState[9] >= 1 && game.contactBall == GameCanvas.pickBall) {
							game.showMessage(GameCanvas.turn, 0);
						} else if (GameCanvas.gameMode == 2 && game.contactBall != GameCanvas.pickBall) {
							game.countFoul();
							GameCanvas.pickLowestBall();
							game.showScoreMessage(35, 42, 0, 0, 0, 34);
							game.switchTurn();
							game.giveBallInHand();
						} else if (GameCanvas.gameMode == 2 && game.potted[GameCanvas.pickBall] == 1) {
							game.foulCounts[GameCanvas.turn] = 0;
							GameCanvas.pickLowestBall();
						} else if (GameCanvas.gameMode == 2 && game.contactBall == GameCanvas.pickBall && game.pottedBelowNine()) {
							game.foulCounts[GameCanvas.turn] = 0;
							GameCanvas.pickLowestBall();
						} else if (GameCanvas.gameMode != 2 && GameCanvas.gameMode != 0 || game.railHitCount != 0) {
							if (GameCanvas.gameMode == 1 && game.contactBall == 0 && GameCanvas.pocketState[0] == 0) {
								game.showScoreMessage(35, 40, 0, 0, 0, 34);
								game.switchTurn();
								game.giveBallInHand();
							} else {
								if (GameCanvas.gameMode == 2) {
									game.foulCounts[GameCanvas.turn] = 0;
								}
								if (game.extraShots == 0) {
									game.switchTurn();
								} else {
									--game.extraShots;
								}
							}
						} else {
							if (GameCanvas.gameMode == 2) {
								game.countFoul();
							}
							GameCanvas.pickLowestBall();
							game.switchTurn();
							game.giveBallInHand();
							game.showScoreMessage(35, 45, 0, 0, 0, 34);
						}
					} else {
						game.extraShots = 0;
					}
				} else {
					// The foul message depends on what was hit first: nothing, the 8, or some
					// other ball.
					if (game.contactBall == 0) {
						game.showScoreMessage(35, 40, 0, 0, 0, 34);
					} else if (game.contactBall == 8) {
						game.showScoreMessage(35, 39, 0, 0, 0, 34);
					} else {
						game.showScoreMessage(35, 38, 0, 0, 0, 34);
					}
					game.switchTurn();
					game.giveBallInHand();
				}
			} else {
				game.showScoreMessage(35, 41, 0, 0, 0, 34);
				game.switchTurn();
				game.giveBallInHand();
			}
		} else {
			game.showScoreMessage(35, 41, 0, 0, 0, 34);
			game.switchTurn();
			game.giveBallInHand();
		}
		// In gameMode 2, a 9 potted without ending the game is respotted.
		if (GameCanvas.gameMode == 2 && GameCanvas.pocketState[9] >= 1 && GameCanvas.messageActive == 0) {
			game.resetBall(9);
		}
		game.firstPottedBall = 0;
		game.contactBall = 0;
		// headStringRule goes 1 → 2 here, and 2 → 0 at the end of the next round. It therefore
		// applies to exactly one following shot.
		if (game.headStringRule > 0) {
			if (game.headStringRule >= 2) {
				game.headStringRule = 0;
			} else {
				game.headStringRule = 2;
			}
		}
		game.railHitCount = 0;
		for (ball = 1; ball < 16; ball++) {
			GameCanvas.railHit[ball] = 0;
		}
		// firstShot counts down to 0, so the break rules apply only while it is positive.
		if (game.firstShot > 0) {
			--game.firstShot;
		}
	}
}
