/*
 * Draws every screen of the game on a 128x128 Nokia full-screen canvas and builds the sprites
 * those screens use. The constructor opens /res.dat as a ResourceReader. setGame then reads the
 * first image for the splash, and loadData reads the rest of the file in one fixed order,
 * repainting after each stage so the SPLASH case shows loadStep as a progress bar. paint switches
 * on game.gameState and reads the shared GameLoop fields such as cursor, score, level, lives and
 * timers. The thumb helpers shuffle, step, query and refresh the per-thumb animations.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import morpheme.GraphicFont;
import morpheme.ThunderThumbsTextBox;
import morpheme.nokia.graphics.AnimatingSprite;

public class GameCanvas extends FullCanvas implements ThumbsIF
{
	/**
	 * Holds -500 until the first keyPressed call.
	 */
	public int lastKey = -500;
	/**
	 * Only read and cleared in this class: SPLASH, the sequence states and DEATH_SCREEN clear it
	 * after their one-time work, while TITLE reads it without clearing.
	 */
	public boolean redraw;

	/**
	 * Must run after the constructor, because loadImage reads from the stream opened there and
	 * writes game.gameState.
	 */
	public void setGame(GameLoop game)
	{
		this.game = game;
		loadImage();
	}

	public void keyRepeated(int repeatedKey)
	{
		// repeat events are handled as key releases
		keyReleased(repeatedKey);
	}

	/**
	 * Only stores the raw code in both keyCode and lastKey; nothing is drawn or changed in the
	 * game here.
	 */
	public void keyPressed(int keyCode)
	{
		this.keyCode = keyCode;
		lastKey = keyCode;
	}
	
    /**
     * The 129-pixel clip and fill reach one pixel past the 128-pixel area the other screens use.
     */
    public void clearScreen(Graphics g)
    {
        g.setClip(0, 0, 129, 129);
        g.setColor(0);
        g.fillRect(0, 0, 129, 129);
    }

	// Rendering per scene
	public void paint(Graphics g)
	{
		// Any exception in a frame is printed and ends that frame, so paint does not throw to the
		// system.
		try
		{
			if (game == null) return;
			byte state = game.gameState;
			// Each paint stores its Graphics in the static graphics field.
			graphics = g;
			switch (state)
			{
			case TITLE:
				if (redraw)
				{
					// The image sits in the lower right corner.
					g.drawImage(continueImage, 128, 128, Graphics.RIGHT | Graphics.BOTTOM);
				}
				break;
			case SPLASH:
				// loading screen with progress bar
				if (redraw && pendingImage != null)
				{
					clearScreen(g);
					g.drawImage(pendingImage, 0, 0, Graphics.LEFT | Graphics.TOP);
					// Dropping the reference after its one draw lets System.gc reclaim the image;
					// later SPLASH paints only redraw the bar.
					pendingImage = null;
					System.gc();
					redraw = false;
				}
				// loadStep runs from 0 to 100. For example, at 60 the white 120-pixel bar gets an
				// inner fill 72 - 2 = 70 pixels wide.
				drawProgressBar(g, 4, 123, 120, 4, loadStep);
				break;
			case START_MENU:
			case RESUME_MENU:
				// The volume row is row 2 in START_MENU and row 3 in RESUME_MENU, and it is
				// rebuilt on each paint so it follows Options.soundLevel.
				if (game.gameState == START_MENU)
				{
					textLines[game.gameState][2] = "Effects " + Options.getVolumeName();
				}
				else
				{
					textLines[game.gameState][3] = "Effects " + Options.getVolumeName();
				}
				// falls through to the menu drawing
			case DIFFICULTY_MENU:
			case HIGH_SCORES_MENU:
				{
					// In textLines, row 0 is the title and rows 1 onward are the items, with
					// menuCursor indexing the item rows.
					state = game.gameState;
					g.setColor(281508);
					g.fillRect(0, 0, 128, 128);
					// On the volume line, OFF and ON appear in the bottom corners.
					if ((game.gameState == START_MENU && game.menuCursor == 2) ||
					    (game.gameState == RESUME_MENU && game.menuCursor == 3))
					{
						g.setColor(0);
						// Draw the effect switch labels
						smallText.drawString(g, "OFF", 3, 127, Graphics.LEFT | Graphics.BOTTOM);
						smallText.drawString(g, "ON", 125, 127, Graphics.RIGHT | Graphics.BOTTOM);
					}
					int textHeight = smallText.cellHeight;
					smallText.drawString(g, textLines[state][0], 64, 10, Graphics.HCENTER | Graphics.TOP);
					// A centred line's left edge is 64 - width/2, and anchoring RIGHT|BOTTOM puts
					// the marker just left of it, with its bottom on the bottom of the selected
					// row. Example: width 40, cell height 14, cursor 2 gives right edge 44 and
					// bottom 52.
					g.drawImage(
					    menuMarker,
					    64 - (smallText.getStringWidth(textLines[state][game.menuCursor]) >> 1),
					    10 + textHeight * (game.menuCursor + 1),
					    Graphics.RIGHT | Graphics.BOTTOM);
					for (int lineIdx = 1; lineIdx < textLines[state].length; lineIdx++)
					{
						BitmapFont selectedFont;
						// The selected row uses bigText and the others use smallText, but every
						// row is spaced by smallText's cell height.
						if (game.menuCursor == lineIdx)
						{
							selectedFont = bigText;
						}
						else
						{
							selectedFont = smallText;
						}
						selectedFont.drawString(g, textLines[state][lineIdx], 64, 10 + textHeight * lineIdx, Graphics.HCENTER | Graphics.TOP);
					}
				}
				break;
			case ROUND_END_SCREEN:
			case WRONG_PANEL:
			case SEQUENCE_WATCH_PROMPT:
			case SEQUENCE_REPEAT_PROMPT:
				// fullRedraw gives one complete frame (background, both sprite lists and stats).
				// Later frames repaint only hudGroup, which holds the status panel, the black bar
				// and the two ticker sprites.
				if (fullRedraw)
				{
					g.setColor(281508);
					g.fillRect(0, 0, 128, 128);
					spriteGroup.paintAll(g, 0, 0);
					hudGroup.paintAll(g, 0, 0);
					drawStats(g);
					fullRedraw = false;
				}
				else
				{
					hudGroup.paintAll(g, 0, 0);
				}
				break;
			case LEVEL_END_SCREEN:
			case GAME_OVER_SCORE_SCREEN:
			case GAME_OVER_SCORE_SCREEN_NEW_BEST:
				// level end screen
				switch (game.levelEndState)
				{
				case 0:
					g.setColor(281508);
					g.fillRect(0, 0, 128, 128);
					statusPanel.setPosition(38, 71);
					statusPanel.setFrame(0);
					// levelEndResult 0 titles the screen Level levelPos+1 Complete; any other
					// value titles it Game Over and shows status frame 4.
					if (game.levelEndResult == 0)
					{
						bigText.drawString(g, "Level " + (game.levelPos + 1), 64, 0, Graphics.HCENTER | Graphics.TOP);
						bigText.drawString(g, "Complete", 64, 0 + smallText.cellHeight, Graphics.HCENTER | Graphics.TOP);
						statusPanel.setPosition(38, 71);
						statusPanel.setFrame(0);
					}
					else
					{
						bigText.drawString(g, "Game Over", 64, 0, Graphics.HCENTER | Graphics.TOP);
						statusPanel.setFrame(4);
						statusPanel.setPosition(38, 71);
					}
					bigText.drawString(g, "Bonus ", 10, 0 + (smallText.cellHeight * 2) + 5, Graphics.LEFT | Graphics.TOP);
					bigText.drawString(g, "Score ", 10, 0 + (smallText.cellHeight * 3) + 5, Graphics.LEFT | Graphics.TOP);
					// Both counters become five zero-padded digits, for example score 420 becomes
					// 00420.
					formatNumber(game.score, 5, scoreChars);
					formatNumber(game.bonusPool, 5, bonusChars);
					bigText.drawChars(g, scoreChars, scoreWidth, 0 + (smallText.cellHeight * 3) + 5, Graphics.LEFT | Graphics.TOP);
					bigText.drawChars(g, bonusChars, bonusWidth, 0 + (smallText.cellHeight * 2) + 5, Graphics.LEFT | Graphics.TOP);
					statusPanel.paint(g, 0, 0);
					break;
				case 3:
					g.setColor(281508);
					// Clears only the 66x35 area from (61,32) behind the digits, so the labels and
					// panel from state 0 stay on screen while the numbers change.
					g.fillRect(61, 32, 66, 35);
					formatNumber(game.score, 5, scoreChars);
					formatNumber(game.bonusPool, 5, bonusChars);
					bigText.drawChars(g, bonusChars, bonusWidth, 0 + (smallText.cellHeight * 2) + 5, Graphics.LEFT | Graphics.TOP);
					bigText.drawChars(g, scoreChars, scoreWidth, 0 + (smallText.cellHeight * 3) + 5, Graphics.LEFT | Graphics.TOP);
					break;
				default:
					break;
				}
				break;
			case SEQUENCE_REPEAT:
			case CORRECT_INPUT_PAUSE:
			case INCORRECT_INPUT_PAUSE:
				if (redraw)
				{
					g.setColor(281508);
					g.fillRect(0, 0, 128, 128);
					redraw = false;
				}
				spriteGroup.paintAll(g, 0, 0);
				drawStats(g);
				{
					// remaining time bar
					int timeLeft = game.inputTimeLimits[game.levelPos] - game.roundTicks;
					final int timeLimit = game.inputTimeLimits[game.levelPos];
					g.drawImage(timeBarImage, 34, 2, Graphics.LEFT | Graphics.TOP);
					// The 84-pixel bar starts at x=36, and the strip from sx to its end is covered
					// in colour. Example: limit 100 and roundTicks 25 leave 75, filled = 75*84/100
					// = 63, so x 99 to 119 (21 px) is covered and a marker line is drawn at x 99.
					int filled = (timeLeft * 84) / timeLimit;
					final int barWidth = 84;
					int remaining = barWidth - filled;
					int sx = 36 + filled;
					final int barY = 3;
					g.setColor(0x4cb0);
					g.fillRect(sx, barY, remaining, 4);
					g.setColor(-16777216);
					g.drawLine(sx, 4, sx, 5);
				}
				break;
			case GAME_COMPLETE_SCREEN:
				g.setColor(281508);
				g.fillRect(0, 0, 128, 128);
				// Only resultState 8 adds the wrapped congratulation text and the status panel;
				// otherwise just the background is drawn.
				if (game.resultState == 8)
				{
					// messageLines has one entry per bonusMessages entry (three), so levelIndex
					// must stay in 0 to 2 here, as it must for scoreTables below.
					String[] lines = messageLines[game.levelIndex];
					int textHeight = smallText.cellHeight;
					for (int lineIdx = 0; lineIdx < lines.length; lineIdx++)
					{
						smallText.drawString(g, lines[lineIdx], 64, 0 + (textHeight * lineIdx), Graphics.HCENTER | Graphics.TOP);
					}
					statusPanel.dirty = true;
					statusPanel.paint(g, 0, 0);
				}
				g.setClip(0, 0, 128, 128);
				break;
			case HIGH_SCORES_SCREEN:
				g.setClip(0, 0, 128, 128);
				scoreTables[game.levelIndex].paint(g, 128, 128);
				g.setClip(0, 0, 128, 128);
				break;
			case SEQUENCE_DISPLAY:
				if (redraw)
				{
					g.setColor(281508);
					g.fillRect(0, 0, 128, 128);
					redraw = false;
				}
				spriteGroup.paintAll(g, 0, 0);
				drawStats(g);
				break;
			case DEATH_SCREEN:
				if (redraw)
				{
					g.setClip(0, 0, 129, 129);
					redraw = false;
				}
				else
				{
					g.setClip(0, 0, 128, 128);
				}
				// The three panels are flagged on every frame before nameEntry paints; redraw only
				// widens the clip to 129 for a single frame.
				leftPanel.dirty = true;
				bottomPanel.dirty = true;
				topPanel.dirty = true;
				nameEntry.paintAll(g, 0, 0);
				break;
			case NAME_ENTRY_SCREEN:
				g.setClip(0, 0, 128, 128);
				nameInput.draw(g);
				g.setClip(0, 0, 128, 128);
				break;
			default:
				break;
			}
			// The message box exists only after loadData, and drawing it last puts it over
			// whatever the current state painted.
			if (dialog != null)
			{
				dialog.paint(g);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	} // end paint()
	
	public static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * Small device font height plus 2 pixels of leading.
	 */
	public static int lineHeight = smallFont.getHeight() + 2;

	/**
	 * Fills out from its last slot leftward with the decimal digits of num; once num reaches 0 it
	 * stays 0, so every remaining slot gets '0'. Example: 42 into five chars gives 00042. Higher
	 * digits beyond out.length are dropped, so 123456 gives 23456.
	 */
	public void formatNumber(int num, int width, char[] out)
	{
		// width is unused, the length of out decides the digit count
		for (int i = out.length - 1; i >= 0; i--)
		{
			out[i] = (char)(48 + (num % 10));
			if (num > 0)
			{
				num /= 10;
			}
		}
	}

	private GameLoop game;
	public Thumbs midlet;
	public int loadStep;
	private static Image thumbImage;
	private static Image boardImage;
	public static TiledSprite thumbSprite;
	public static TiledSprite boardSprite;
	/**
	 * Holds an image read by loadImage until the SPLASH paint draws it and sets this back to null.
	 */
	public static Image pendingImage;
	public static Image splashImage;
	public static Graphics graphics;
	private final String imageFile = "128x128.png";
	private final String imageDir = "/128x128/";
	public boolean loaded;
	public BitmapFont bigText;
	public BitmapFont smallText;
	public ThunderThumbsTextBox dialog;
	/**
	 * x positions where the bonus and score digits start; loadData sets them from the width of the
	 * label.
	 */
	public int bonusWidth;
	public int scoreWidth;
	public char[] bonusChars;
	public char[] scoreChars;
	public ResourceReader resources;
	public int keyCode;
	public AnimatingSprite statusPanel;
	public boolean fullRedraw = false;

	// Static data read from the resource file
	public static String[] levelNames;
	public static int[] extraLifeScores;
	public byte[][] statusFrames;
	public int[][] statusDelays;

	// Per layout: frame set index of every thumb
	public byte[][] layouts;
	// Frame sequences, indexed by frame set
	public byte[][] frameSequences;
	public int[][] frameDelays;

	// Widths for characters
	public byte[] charWidths;

	public static String[] defaultNames;
	public static int[] defaultScores;
	public static String[] tableTitles;
	public Image menuMarker;
	public Image continueImage;

	// Menu texts per game state
	public String[][] textLines;

	public TiledSprite[] symbolSprites;
	public TiledSprite[] thumbBoxes;
	public AnimatingSprite[] thumbs;
	public int[] thumbFrameSets;
	public SpriteList spriteGroup;

	/**
	 * These fields refer to the same arrays as game.thumbSlots, game.thumbX and game.thumbY, so
	 * changes on either side are seen by both.
	 */
	public byte[] thumbSlots;
	public short[] thumbX;
	public short[] thumbY;

	public TiledSprite leftSprite;
	public TiledSprite rightSprite;
	public TiledSprite barSprite;
	public SpriteList hudGroup;

	public Image timeBarImage;
	public TiledSprite leftPanel;
	public AnimatingSprite topPanel;
	public AnimatingSprite bottomPanel;
	public SpriteList nameEntry;
	public SpriteList overlayGroup;

	public KeyboardMenu nameInput;
	public ScoreTable[] scoreTables;
	public int marginX = 3;
	public int marginY = 3;
	public int barMaxWidth = 122;
	public int barHeight = 64;

	// Congratulation messages, wrapped into messageLines
	public static final String[] bonusMessages = {
		"Superb! Now try mastering MEDIUM level",
		"Outstanding, but can you do it again on HARD",
		"All Hail the KING of THUMBS! You Rock!"
	};

	// one array per message, each an array of text lines
	public static String[][] messageLines;
	public int fontSpacing = 10;
	// Frames picked by pickRandomBonus
	public static final int[] bonusValues = {NICE_ONE};

	public void init()
	{
	}

	/**
	 * Reads the next image in the stream as the splash, paints at once with repaint plus
	 * serviceRepaints, then switches to SPLASH. The null check keeps a second call from consuming
	 * another image while one is still waiting to be drawn.
	 */
	public void loadImage()
	{
		try
		{
			if(pendingImage != null) return;
			pendingImage = this.readImage();
			this.repaint();
			this.serviceRepaints();
			game.gameState = SPLASH;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Each image record is a 4-byte length followed by that many encoded bytes. On any failure the
	 * trace is printed and null is returned, and the stream may be left partway through the
	 * record.
	 */
	public Image readImage()
	{
		try
		{
			// Read image
			int iLen = resources.readInt();
			byte[] iBuff = new byte[iLen];
			resources.readFully(iBuff);
			return Image.createImage(iBuff, 0, iLen);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the rest of res.dat in the order it is stored: after the skipped int come twelve
	 * tables, then the images for the time bar, board, thumb, status panel, thumb frames, glyphs,
	 * menu marker, continue source, ticker and dialog. Moving any read shifts every later one.
	 * Each loadStep change is painted at once, so the bar steps through 10, 20, 30, 40, 50, 60 and
	 * 100. An exception stops loading at that point and leaves the later fields unset.
	 */
	public void loadData()
	{
		try
		{
			loadStep = 0;

			splashImage = pendingImage;
			loadStep = 10;
			this.repaint();
			this.serviceRepaints();

			// Parse all static data
			resources.readInt(); // leading int is skipped
			levelNames = resources.readStrings();
			extraLifeScores = resources.readInts();
			statusFrames = resources.readByteGrid();
			statusDelays = resources.readIntGrid();
			layouts = resources.readByteGrid();
			frameSequences = resources.readByteGrid();
			frameDelays = resources.readIntGrid();
			charWidths = resources.readBytes();
			defaultNames = resources.readStrings();
			defaultScores = resources.readInts();
			tableTitles = resources.readStrings();
			textLines = resources.readStringGrid();
			loaded = true;
			loadStep = 20;
			this.repaint();
			this.serviceRepaints();

			// Create sprite groups
			spriteGroup = new SpriteList();
			nameEntry = new SpriteList();
			hudGroup = new SpriteList();
			overlayGroup = new SpriteList();

			timeBarImage = this.readImage();
			loadStep = 30;
			this.repaint();
			this.serviceRepaints();

			boardImage = readImage();
			boardSprite = new TiledSprite(boardImage, boardImage.getWidth(), boardImage.getHeight());
			boardSprite.animated = true;
			boardSprite.setPosition(0 + 6, 0 + 8);
			spriteGroup.add(boardSprite);

			thumbImage = readImage();
			thumbSprite = new TiledSprite(thumbImage, thumbImage.getWidth(), thumbImage.getHeight());
			thumbSprite.animated = true;
			thumbSprite.setPosition(0 + 53, 0 + 97);
			spriteGroup.add(thumbSprite);

			// Status panel, 64*44
			Image statusImage = readImage();
			// Frames are 64x44. resetPanel leaves the panel stopped on frame 2.
			statusPanel = new AnimatingSprite(statusImage, 64, 44, false);
			statusPanel.dirtyDefault = true;
			statusPanel.setPosition(0, 83);
			resetPanel(statusPanel);
			spriteGroup.add(statusPanel);
			// Added to hudGroup as well, so the partial redraws of the prompt screens still
			// repaint it.
			hudGroup.add(statusPanel);

			// Thumb slots and positions come from the game
			thumbSlots = game.thumbSlots;
			thumbX = game.thumbX;
			thumbY = game.thumbY;
			// Every per-thumb array is sized by thumbX.length, so thumbY must have at least as
			// many entries.
			symbolSprites = new TiledSprite[thumbX.length];
			thumbs = new AnimatingSprite[thumbX.length];
			thumbBoxes = new TiledSprite[thumbX.length];
			loadStep = 40;
			this.repaint();
			this.serviceRepaints();
			Image thumbFrameImage = this.readImage();
			Image glyphImage = this.readImage();

			// Black 25x25 box behind every thumb
			Image thumbBox = Image.createImage(25, 25);
			Graphics tg = thumbBox.getGraphics();
			tg.setColor(0);
			tg.fillRect(0, 0, 25, 25);

			// Each thumb gets a box, a 14x14 sprite and a 27x27 animation
			for (int i = 0; i < thumbX.length; i++)
			{
				// The 27x27 animation sits at x-1, y-1, one pixel past each side of the 25x25 box,
				// and the 14x14 symbol sits at x+8, y+5 inside it; the three are added to
				// spriteGroup in that order.
				thumbBoxes[i] = new TiledSprite(thumbBox, 25, 25, false);
				thumbBoxes[i].setPosition(thumbX[i], thumbY[i]);
				spriteGroup.add(thumbBoxes[i]);
				symbolSprites[i] = new TiledSprite(glyphImage, 14, 14, false);
				symbolSprites[i].setPosition(thumbX[i] + 8, thumbY[i] + 5);
				spriteGroup.add(symbolSprites[i]);
				thumbs[i] = new AnimatingSprite(thumbFrameImage, 27, 27, false);
				thumbs[i].setPosition((thumbX[i] - 1), (thumbY[i] - 1));
				spriteGroup.add(thumbs[i]);
			}
			thumbFrameSets = new int[thumbs.length];
			// shuffleThumbs needs thumbFrameSets allocated first.
			shuffleThumbs();
			loadStep = 50;
			this.repaint();
			this.serviceRepaints();
			menuMarker = readImage();
			Image continueSource = readImage();
			continueImage = Image.createImage(44, 16);
			Graphics continueGraphics = continueImage.getGraphics();
			// copy the 44x16 part starting at y = 91
			continueGraphics.drawImage(continueSource, 0, -83-8, Graphics.LEFT | Graphics.TOP);
			continueSource = null;
			System.gc();
			loadStep = 60;
			this.repaint();
			this.serviceRepaints();

			// Black 128x39 overlay bar
			Image overlayImage = Image.createImage(128, 39);
			Graphics tg2 = overlayImage.getGraphics();
			tg2.setColor(0);
			tg2.fillRect(0, 0, 128, 39);
			barSprite = new TiledSprite(overlayImage, 128, 39);
			barSprite.animated = false;
			hudGroup.add(barSprite);

			Image tickerImage = this.readImage();
			leftSprite = new TiledSprite(tickerImage, 60, 17);
			hudGroup.add(leftSprite);
			rightSprite = new TiledSprite(tickerImage, 60, 17);
			hudGroup.add(rightSprite);

			// Both ticker sprites start outside the screen: the left one spans x -64 to -5, and
			// the right one starts at x 128.
			barSprite.setPosition(0, 45);
			leftSprite.setPosition(-64, 55);
			rightSprite.setPosition(128, 55);

			// Both fonts use the 14x14 glyph image
			bigText = new BitmapFont(glyphImage, (byte)14, (byte)14, (byte)1, (byte)0, false, ".,?!              ", charWidths);
			smallText = new BitmapFont(glyphImage, (byte)14, (byte)14, (byte)1, (byte)0, false, ".,?!              ", charWidths);

			// Initialize the message window
			dialog = new ThunderThumbsTextBox(new GraphicFont(glyphImage, (byte)14, (byte)14, (byte)1, (byte)0, false, ".,?!              ", charWidths), 0, 0, 127, 128, this.readImage());
			messageLines = new String[bonusMessages.length][];
			for (int i = 0; i < bonusMessages.length; i++)
			{
				// Each message is wrapped with a 108-pixel limit in smallText.
				messageLines[i] = smallText.wrap(bonusMessages[i], 108);
			}
			// Both number columns start after the "Bonus " label
			bonusWidth = 10 + bigText.getStringWidth("Bonus ");
			scoreWidth = 10 + bigText.getStringWidth("Bonus ");
			bonusChars = new char[5];
			scoreChars = new char[5];
			// Initialize high score rankings
			scoreTables = new ScoreTable[3];
			// Three tables, built with offsets 0, 5 and 10, so tableTitles needs at least three
			// entries.
			for (int i = 0; i < scoreTables.length; i++)
			{
				scoreTables[i] = new ScoreTable(tableTitles[i], i * 5, smallText, bigText, 5, 3, defaultScores, defaultNames);
			}
			nameInput = new KeyboardMenu(smallText, bigText, 5, "Enter Name");
			// GameLoop receives the same KeyboardMenu instance that the NAME_ENTRY_SCREEN case
			// draws.
			game.nameInput = this.nameInput;
			loaded = true;
			loadStep = 100;
			this.repaint();
			this.serviceRepaints();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// Gameplay-related functions
	// Pick a random layout and assign its frame sets to the thumbs
	public void shuffleThumbs()
	{
		// Taking abs after % keeps the index in 0 to layouts.length - 1; each layout row needs
		// at least thumbs.length entries.
		int idx = Math.abs(new Random().nextInt() % layouts.length);
		for (int i = 0; i < thumbs.length; i++)
		{
			// The chosen layout row gives each thumb a frame set, and the thumb is shown on the
			// first frame of that set's sequence.
			thumbFrameSets[i] = layouts[idx][i];
			thumbs[i].setFrame(frameSequences[thumbFrameSets[i]][0]);
			symbolSprites[i].dirty = true;
			thumbBoxes[i].dirty = true;
		}
	}

	/**
	 * Puts every thumb back on the first frame of its current frame set, with its symbol on frame
	 * 50 at the normal offset, and stops the status panel on frame 2. The frame sets chosen by the
	 * last shuffleThumbs are kept.
	 */
	public void resetThumbs()
	{
		for (int i = 0; i < symbolSprites.length; i++)
		{
			symbolSprites[i].animated = true;
			symbolSprites[i].setPosition(thumbX[i] + 8, thumbY[i] + 5);
			thumbBoxes[i].animated = true;
			symbolSprites[i].setFrame(50);
			thumbs[i].stopAnimation();
			thumbs[i].setFrame(frameSequences[thumbFrameSets[i]][0]);
			thumbs[i].animationIndex = 0;
		}
		resetPanel(statusPanel);
	}

	/**
	 * Clamps the current step into the sequence before restarting the animation, so with a
	 * six-frame sequence index 9 becomes 5 and -1 becomes 0. It differs from stepThumbBack only in
	 * passing true as the fourth argument.
	 */
	public void stepThumbForward(int idx)
	{
		int step = thumbs[idx].animationIndex;
		byte[] frames = frameSequences[thumbFrameSets[idx]];
		int[] delays = frameDelays[thumbFrameSets[idx]];
		if(step <= 0) step = 0;
		else if(step >= frames.length - 1) step = frames.length - 1;
		thumbs[idx].startAnimation(step, frames, delays, true, false);
	}

	public void stepThumbBack(int idx)
	{
		int step = thumbs[idx].animationIndex;
		byte[] frames = frameSequences[thumbFrameSets[idx]];
		int[] delays = frameDelays[thumbFrameSets[idx]];
		if(step <= 0) step = 0;
		else if(step >= frames.length - 1) step = frames.length - 1;
		thumbs[idx].startAnimation(step, frames, delays, false, false);
	}

	public boolean isThumbMoving(int idx)
	{
		return thumbs[idx].animating;
	}

	public boolean isThumbAtEnd(int idx)
	{
		// True when the index equals the last slot of the thumb's sequence, for example 5 in a
		// six-frame sequence.
		return thumbs[idx].animationIndex == frameSequences[thumbFrameSets[idx]].length - 1;
	}

	public boolean isThumbAtStart(int idx)
	{
		return thumbs[idx].animationIndex <= 0;
	}

	/**
	 * Plays statusFrames[sequence] from its first step with the matching statusDelays row, so
	 * sequence must be a valid index into both grids.
	 */
	public void animateStatus(AnimatingSprite target, int sequence)
	{
		target.startAnimation(0, this.statusFrames[sequence], this.statusDelays[sequence], true, true);
	}

	public void resetPanel(AnimatingSprite panel)
	{
		panel.stopAnimation();
		panel.setFrame(2);
	}

	/**
	 * Frame 0 takes the symbol's frame from symbolFrames and 1 means frame 50; any other
	 * value is used as the frame itself. Frame 49 shifts the sprite 3 px left.
	 */
	public void setSymbol(char symbol, int frame)
	{
		if(frame == 0)
		{
			frame = game.symbolFrames[game.symbolIndex[symbol]];
		}
		else if(frame == 1)
		{
			frame = 50;
		}
		// symbolIndex turns the symbol into a layout position and thumbSlots turns that into a thumb
		// index.
		byte slot = thumbSlots[game.symbolIndex[symbol]];
		if(frame == 49) symbolSprites[slot].setPosition(thumbX[slot] + 5, thumbY[slot] + 5);
		else symbolSprites[slot].setPosition(thumbX[slot] + 8, thumbY[slot] + 5);
		thumbBoxes[slot].dirty = true;
		symbolSprites[slot].setFrame(frame);
		thumbs[slot].dirty = true;
	}

	public void pickRandomBonus()
	{
		// bonusValues has a single entry, so idx is always 0 and leftSprite always gets NICE_ONE.
		int idx = Math.abs(new Random().nextInt() % bonusValues.length);
		leftSprite.setFrame(bonusValues[idx]);
	}

	/**
	 * Advances the status panel and every running thumb by elapsed. A status panel change also
	 * flags thumb 6's box, symbol and animation, which needs at least seven thumbs. When an update
	 * leaves a thumb stopped at step 0 or below, its symbol is set to frame 50.
	 */
	public void updateThumbs(long elapsed)
	{
		if (thumbs != null)
		{
			if (statusPanel.update(elapsed))
			{
				symbolSprites[6].dirty = true;
				thumbBoxes[6].dirty = true;
				thumbs[6].dirty = true;
			}
			for (int i = 0; i < thumbs.length; i++)
			{
				if (thumbs[i].animating && thumbs[i].update(elapsed))
				{
					if (!isThumbMoving(i) && isThumbAtStart(i))
					{
						symbolSprites[i].setFrame(50);
					}
					thumbBoxes[i].dirty = true;
					symbolSprites[i].dirty = true;
				}
			}
		}
	}

	/**
	 * Flags the status panel, every thumb with its box and symbol, and the three hudGroup sprites.
	 * It does nothing before loadData has built the thumbs.
	 */
	public void markAllDirty()
	{
		// status panel
		if (thumbs != null)
		{
			statusPanel.dirty = true;
			for (int i = 0; i < thumbs.length; i++)
			{
				thumbs[i].dirty = true;
				symbolSprites[i].dirty = true;
				thumbBoxes[i].dirty = true;
			}
			leftSprite.dirty = true;
			rightSprite.dirty = true;
			barSprite.dirty = true;
		}
	}

	public void drawStats(Graphics g)
	{
		// The round number goes at (112, 95), the level at (112, 111) and the lives at (13, 36);
		// round and level are shown counting from 1.
		smallText.drawString(g, Integer.toString(game.roundPos + 1), 112, 62 + 33, Graphics.HCENTER | Graphics.TOP);
		smallText.drawString(g, Integer.toString(game.levelPos + 1), 112, 62 + 49, Graphics.HCENTER | Graphics.TOP);
		smallText.drawString(g, Integer.toString(game.lives), 13, 36, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * e is a percentage: a white w by h frame is drawn, then an inner fill w*e/100 - 2 wide and h
	 * - 2 high starting one pixel in. At e 0 the inner width is -2, and fillRect draws nothing for
	 * a non-positive width.
	 */
	public void drawProgressBar(Graphics g, int x, int y, int w, int h, int e)
	{
		int l = w * e / 100;
		g.setColor(0xffffff);
		g.fillRect(x, y, w, h);
		g.setColor(0x3366);
		g.fillRect(x + 1, y + 1, l - 2, h - 2);
	}

	public GameCanvas(Thumbs midlet)
	{
		super();
		this.midlet = midlet;
		init();
		try
		{
			// The stream is opened once and read in sequence by loadImage and loadData, each read
			// continuing where the previous one stopped.
			resources = new ResourceReader(new DataInputStream(this.getClass().getResourceAsStream("/res.dat")));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
