/*
 * Runs a memory-sequence game on a MIDP canvas. A background thread in run polls the key the
 * screen last recorded, updates sprites, and dispatches on the byte field state. Per-phase methods
 * such as doPanel, doLevelEnd and doGameOverScreen each advance their own sub-state by one step
 * per loop pass. processKey turns key presses into state changes, score, lives and door openings.
 * The read methods load symbol and level tables from binary files, and initGame, initLevel and
 * initSequence build each game from them in that order. The engine passes itself to the screen
 * through setEngine and shares its state through public fields.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import morpheme.HighScores;
import morpheme.MorphemeInputStream;
import morpheme.Resources;
import morpheme.TextEntryCanvas;
import morpheme.ThunderThumbsTextBox;
import morpheme.nokia.sound.MorphemeSound;

/**
 * Implements Runnable so start can drive run on a thread of its own. Key handling also happens on
 * that thread, because run calls checkKeys, which calls processKey.
 */
public class Engine implements Runnable{
  /**
   * Shown when the first high-score table cannot be read. processKey compares the text box message
   * with this field by reference (==), so the same String object must be the one passed to
   * setMessage.
   */
  public String warningString = "Not enough application memory to save high scores. "+
      "Remove applications to enable save feature.";
  
  /**
   * While true, run sleeps 10 ms per pass and skips everything else, including key checks and
   * sprite updates.
   */
  public boolean paused = false;
  public Screen screen;
  public Display display;
  public Resources resources;
  /**
   * Ends the loop in run when set by stop or terminate; run sets it to false on entry.
   */
  public boolean stopped;
  /**
   * Phase code dispatched by run each pass and by processKey for each key. By behaviour: 0 main
   * menu, 1 in-game menu, 2 difficulty choice, 3 high-score choice, 6 and 7 loading and splash, 26
   * sequence playback, 27 waiting for the player, 31 correct door open, 32 wrong key, 18 name
   * entry and 19 score table.
   */
  public byte state;
  /**
   * The phase and text-box visibility saved when a soft key opens the in-game menu, restored by
   * that menu's resume row.
   */
  public byte oldState;
  public boolean oldVisible;
  /**
   * Deadline shared by the timed states. A count of 0 means the timer for the current step has not
   * started yet; after that, count holds a timestamp. Each state resets count to 0 before handing
   * over.
   */
  public long endTime;
  public long count;
  /**
   * Counts run-loop passes, not milliseconds, while the player repeats the sequence. It is
   * compared with levelTimes[level], and the unused passes become the time bonus.
   */
  public int levelTime;
  /**
   * Makes the first pass of state 27 a repaint only. initRepeat and a correctly finished item
   * clear it again.
   */
  private boolean userSeen;
  /**
   * Viewing a table from the high-score menu overwrites difficulty; realDifficulty keeps the
   * playing value so the table view can put it back.
   */
  public boolean highScoresFromMenu;
  public int realDifficulty;
  public byte difficulty;
  /**
   * Index into Screen.scoreBonuses of the next score threshold that awards a life; it equals the
   * array length once every threshold has been passed.
   */
  public byte nextScoreBonusIndex;

  public byte levels;
  public byte numberSymbols;
  /**
   * Durations in milliseconds, indexed by a level speed value. ON_TIME is how long a door stays
   * open during playback and OFF_TIME is the gap before the next door opens; initGame picks both
   * using levelSpeeds[level].
   */
  public int[] onTimes;
  public int[] offTimes;
  public int ON_TIME;
  public int OFF_TIME;
  public int speedLevels;
  public int[] levelSpeeds;
  
  /**
   * Parallel arrays indexed by symbol index: the symbol character, its key code, and a frame. The
   * entries of sequence are indexes into these arrays.
   */
  public char[] gameSymbols;
  public byte[] gameKeys;
  public byte[] gameFrames;
  
  /**
   * Door index for each symbol index. It is filled at random or read from a map file by initLevel
   * and handed to the screen.
   */
  public int positions;
  public byte[] gamePositions;
  /**
   * Only the length of xs is read here; it bounds the door indexes drawn when a level's map is
   * random.
   */
  public short[] xs;
  public short[] ys;
  
  /**
   * Maps a symbol character (used as a char index) to its symbol index. initSequence and the
   * wrong-key branches in processKey look symbols up through it.
   */
  public byte[] symbolIndexes;
  public boolean[] symbolsEnabled;
  
  /**
   * Per level, either "R" for random door positions or a file name under /data/ holding the
   * position map.
   */
  public String[] levelPositionMaps;
  /**
   * Per level, the symbol characters that sequences may draw from. Its length also serves as the
   * level count when deciding whether the game is complete.
   */
  public char[][] levelSymbolsEnabled;
  /**
   * Start and end sequence lengths per level. Type 0 levels read both from the file; for other
   * types they are copied from the first and last round lengths.
   */
  public byte[] levelStartLength;
  public byte[] levelEndLength;
  
  /**
   * Rounds per level and, for levels that are not type 0, the length of each round.
   * levelRoundLengths stays null for type 0 levels.
   */
  public byte[] levelRounds;
  public byte[][] levelRoundLengths;
  public byte[] levelTypes;
  
  /**
   * Per-level budget of input passes for a single repeat attempt; see levelTime.
   */
  public int[] levelTimes;
  public String[] levelHelpText;
  public String gameCompleteString;
  /**
   * Accumulated at each round end in state 31 and moved into score step by step by the level-end
   * countdown.
   */
  public int timeBonus;
  
  public boolean levelStartInit = false;
  public boolean roundEndInit = false;
  public boolean levelEndInit = false;
  public ThunderThumbsTextBox textBox;
  
  public int score;
  public boolean inGame;
  public int lives;
  public int longestSequence;
  /**
   * Symbol indexes to show and repeat. For type 0 levels it is sized to the level's end length, so
   * each longer round replays the same prefix plus one new item.
   */
  public int[] sequence;
  public int sequenceLength;
  public boolean[] numbersEnabled;
  /**
   * During playback, true from the moment the current item's door is opened until that door has
   * closed again.
   */
  public boolean sequenceActivated;

  /**
   * repeatIndex is the next item the player must match; displayIndex is the item currently being
   * played back.
   */
  public int repeatIndex;
  public int displayIndex;
  public int level;
  public int roundIndex;
  public int totalRounds;
  /**
   * One-based row of whichever menu is showing. Each menu wraps it between 1 and its row count.
   */
  public byte menuCursor;
  public HighScores[] highScores;
  public TextEntryCanvas nameEntry;
  
  /**
   * Non-null while the loop thread exists; start uses it to avoid a second thread, and run clears
   * it on exit.
   */
  Thread runner;
  
  public int gameCompleteStatus;
  public int gameCompleteCounter;
  public long gameCompleteEndTime;
  /**
   * Sub-states of doGameCompleteScreen, held in gameCompleteStatus.
   */
  public static final int GAME_COMPLETE_SETUP = 0;
  public static final int GAME_COMPLETE_CUP_IN = 1;
  public static final int GAME_COMPLETE_CUP_IN_PAUSE = 2;
  public static final int GAME_COMPLETE_THUMB_IN = 3;
  public static final int GAME_COMPLETE_MAN_AND_CUP = 4;
  public static final int GAME_COMPLETE_MAN_AND_CUP_PAUSE = 5;
  public static final int GAME_COMPLETE_FINAL_SCREEN = 6;
  public static final int GAME_COMPLETE_SCROLL_MAN_DOWN = 7;
  public static final int GAME_COMPLETE_FINAL_SCREEN_PAUSE = 8;
  
  public int gameOverCounter;
  public int gameOverState;
  public long gameOverEndTime;
  /**
   * Sub-states of doGameOverScreen, held in gameOverState; gameOverCounter counts the pixel steps.
   */
  public static final int GAME_OVER_SETUP = 0;
  public static final int GAME_OVER_BRING_THUMB_DOWN = 1;
  public static final int GAME_OVER_THUMB_DOWN_PAUSE = 2;
  public static final int GAME_OVER_THUMB_UP = 3;
  
  public int roundEndCounter;
  public int roundEndState;
  public long roundEndEndTime;
  /**
   * Sub-states of doRoundEnd.
   */
  public static final int ROUND_END_SETUP = 0;
  public static final int ROUND_END_DO_PANEL = 1;
  
  public int panelCounter;
  public int panelState;
  public long panelEndTime;
  public boolean panelComplete;  
  /**
   * Sub-states of doPanel, the shared slide-in panel that the round-end, wrong-answer, watch and
   * repeat phases all reuse.
   */
  public static final int PANEL_SETUP = 0;
  public static final int PANEL_LEFT_ON = 1;
  public static final int PANEL_RIGHT_ON = 2;
  public static final int PANEL_PAUSE = 3;  
  /**
   * Vertical positions of the panel background and of its two sliding halves.
   */
  public static final int PANEL_BACKGROUND_Y = 29;
  public static final int PANEL_BACKGROUND_Y2 = 35;
  
  /**
   * Sub-states of doWrongPanel, of doSequenceRepeat and of doSequenceWatch follow, each a setup
   * step then the shared panel.
   */
  public int wrongPanelCounter;
  public int wrongPanelState;
  public long wrongPanelEndTime;
  public static final int WRONG_PANEL_SETUP = 0;
  public static final int WRONG_PANEL_DO_PANEL = 1;
  
  public int sequenceRepeatState;
  public int sequenceRepeatCounter;
  public static final int SEQUENCE_REPEAT_DO_SETUP = 0;
  public static final int SEQUENCE_REPEAT_DO_PANEL = 1;
  
  public int sequenceWatchState;
  public int sequenceWatchCounter;
  public static final int SEQUENCE_WATCH_SETUP = 0;
  public static final int SEQUENCE_WATCH_TEXT = 1;
  public static final int SEQUENCE_WATCH_DO_PANEL = 2;  
  
  public int levelEndState;
  public int levelEndCounter;
  public int levelEndType;
  public long levelEndEndTime;
  /**
   * levelEndType values choose between the level-complete and game-over door display; the
   * LEVEL_END values are the sub-states of doLevelEnd.
   */
  public static final int LEVEL_COMPLETE_DOORS = 0;
  public static final int GAME_OVER_DOORS = 1;
  public static final int LEVEL_END_SETUP = 0;
  public static final int LEVEL_END_LOWER_DOORS = 1;
  public static final int LEVEL_END_PAUSE_1 = 2;
  public static final int LEVEL_END_SCORE_COUNTDOWN = 3;
  public static final int LEVEL_END_PAUSE_2 = 4;
  public static final int LEVEL_END_CLEARUP = 5;  
  
  public Thumbs parent;
  
  /**
   * Puts the engine in state 5, binds the screen to it and makes the screen current. It then waits
   * until the screen is shown before creating resources, loading the general symbol data and
   * taking the screen's text box. readGeneralData must run here, because every later step indexes
   * the symbol arrays it fills.
   */
  private void init() {
    state = 5;
    screen.setEngine(this);
    display = Display.getDisplay(parent);
    display.setCurrent(screen);
    // Spins without sleeping until the display reports the canvas as shown.
    while (!screen.isShown()){}
    resources = new Resources();
    
    readGeneralData("/data/General.bin");
    textBox = screen.textBox;

    MorphemeSound.MorphemeSoundInit();
  }
  
  private void reset() {
    init();
  }
  
  /**
   * Creates the loop thread only when none exists, so repeated calls do not start a second loop.
   */
  public void start() {
    if (runner == null) {
      runner = new Thread(this);
      runner.start();
    }
  }
  
  public void stop() {
    stopped = true;
  }
  
  public boolean isStopped() {
    return stopped;
  }
  
  /**
   * Starts the watch phase for the current sequence. doSequenceWatch then shows help text or the
   * panel and hands over to playback.
   */
  public void doLevelStart() {
    levelStartInit = false;
    state = 29;
  }
  
  /**
   * Handles at most one key per call. The screen stores the last key in lastKeyPressed, and -500
   * marks that there is none.
   */
  public void checkKeys() {
    if ((screen.lastKeyPressed == -500)) {
      return;
    }
    // Maps any key whose game action is FIRE to Canvas.FIRE, so the menus need to handle a single
    // select code. Raw -1 and -4 are left alone because processKey treats them as soft keys, and
    // states 27 and 31 are left alone because a digit such as 53 (key 5) would otherwise stop
    // matching gameKeys.
    if (screen.getGameAction(screen.lastKeyPressed) == Canvas.FIRE && screen.lastKeyPressed != -1 &&
        screen.lastKeyPressed != -4 &&
        state != 27 && state != 31)
      screen.lastKeyPressed = Canvas.FIRE;
    processKey(screen.lastKeyPressed);
    // Clears the key after handling so a single press is processed once.
    screen.lastKeyPressed = -500;
  }
  
  /**
   * SETUP places the man sprite and starts a 4-second pause. When the pause ends, the method goes
   * to name entry (18) if the score qualifies for the current difficulty's table, or to the table
   * itself (19). It resets its status to SETUP so a later game starts over.
   */
  public void doGameCompleteScreen() throws InterruptedException {
    int oldCounter = gameCompleteCounter;
    long curTime = System.currentTimeMillis();
    switch (gameCompleteStatus) {
      case GAME_COMPLETE_SETUP:
        screen.manSprite.setPosition(37, 41);
        screen.manSprite.setFrame(0);
        gameCompleteStatus = GAME_COMPLETE_FINAL_SCREEN_PAUSE;
        gameCompleteEndTime = System.currentTimeMillis() + 4000;
        gameCompleteCounter = 0;
        break;
      case GAME_COMPLETE_FINAL_SCREEN_PAUSE:
        if (System.currentTimeMillis() < gameCompleteEndTime) {
          screen.repaint();
          screen.serviceRepaints();
          Thread.sleep(5);
        } else {
          gameCompleteStatus = GAME_COMPLETE_SETUP;
          if (highScores[difficulty].madeHighScore(score)) {
            nameEntry.reset();
            nameEntry.needsFullRepaint = true;
            state = 18;
          } else {
            state = 19;
          }
          screen.repaint();
          screen.serviceRepaints();
        }
        break;
    }
  }
  
  public void doGameOverScreen() throws InterruptedException {
    // Progress is kept in the sprite's own y position and read again on every call, so moving the
    // sprite elsewhere changes where the animation resumes.
    int y = screen.deathThumbSprite.getYPosition();
    switch (gameOverState) {
      case GAME_OVER_SETUP:
        screen.needsClear = true;
        screen.deadManSprite.setPosition(70, 158);
        screen.deadManSprite.setVisible(true);
        screen.deathThumbSprite.setPosition(60, -92);
        screen.deadManSprite.setFrame(2);
        if (Resources.volume > 0)
          MorphemeSound.playSimpleTune(2);
        
        gameOverState = GAME_OVER_BRING_THUMB_DOWN;
        gameOverCounter = 0;
        break;
      case GAME_OVER_BRING_THUMB_DOWN:
        // Lowers the thumb one pixel per pass from its setup y of -92 to 41, which is 133 passes,
        // each with a repaint and a 5 ms sleep.
        if (y < 41) {
          checkKeys();
          screen.deadManSprite.update(System.currentTimeMillis());
          y++;
          screen.deathThumbSprite.setPosition(60, y);
          // Because y moves by exactly one each pass, each of these y values is reached once and
          // switches the dead-man frame a single time.
          switch (y) {
            case -20:
              screen.deadManSprite.setFrame(9);
              break;
            case 25:
              screen.deadManSprite.setFrame(11);
              break;
            case 29:
              screen.deadManSprite.setFrame(12);
              break;
            case 40:
              screen.deadManSprite.setFrame(13);
              break;
          }
          screen.repaint();
          screen.serviceRepaints();
          Thread.sleep(5);
          gameOverCounter++;
        } else {
          gameOverState = GAME_OVER_THUMB_DOWN_PAUSE;
          gameOverCounter = 0;
          gameOverEndTime = System.currentTimeMillis() + 3000;
        }
        break;
      case GAME_OVER_THUMB_UP:
        // Raises the thumb one pixel per pass. A key press in state 10 moves the sprite to y =
        // -100, which is already past -92, so the next call goes straight to the else branch.
        if (y > -92) {
          long curTime = System.currentTimeMillis();
          screen.deadManSprite.update(curTime);
          y--;
          screen.deathThumbSprite.setPosition(60, y);
          screen.repaint();
          screen.serviceRepaints();
          Thread.currentThread().yield();
          gameOverCounter--;
        } else {
          gameOverCounter = 0;
          gameOverState = 0;
          if (highScores[difficulty].madeHighScore(score)) {
            nameEntry.reset();
            nameEntry.needsFullRepaint = true;
            state = 18;
          } else {
            state = 19;
          }
          screen.deadManSprite.stopAnimation();
          count = 0;
          screen.repaint();
          screen.serviceRepaints();
        }
        break;
    }
  }
  
  /**
   * After the setup step it runs the panel and, once the panel finishes, advances the round.
   * nextSequence must run before levelCompleted because it changes the round index and length that
   * the test reads. Example: a type 0 level from 3 to 5 ends after the length-5 round, because
   * nextSequence raises the length to 6, which is greater than 5.
   */
  public void doRoundEnd() {
    int oldCounter = roundEndCounter;
    switch (roundEndState) {
      case ROUND_END_SETUP:
        screen.pickCongratulationsFrame();
        screen.rightIntroSprite.setFrame(6);
        screen.needsClear = true;
        screen.dirtySprites();
        roundEndState = ROUND_END_DO_PANEL;
        break;
      case ROUND_END_DO_PANEL:
        doPanel();
        if (panelComplete) {
          screen.needsClear = true;
          screen.dirtySprites();
          roundEndState = ROUND_END_SETUP;
          nextSequence();
          if (levelCompleted()) {
            state = 13;
          } else {
            doLevelStart();
          }
        }
        break;
      default:
        break;
    }
  }
  
  /**
   * Callers call this each pass and poll panelComplete afterwards. The flag is cleared only in
   * PANEL_SETUP and the method returns itself to SETUP once the pause ends, so each caller must
   * reset its own sub-state when it sees the flag set.
   */
  public void doPanel() {
    int oldCounter = panelCounter;
    switch (panelState) {
      case PANEL_SETUP:
        screen.introBackgroundSprite.setPosition(0, PANEL_BACKGROUND_Y);
        screen.leftIntroSprite.setPosition(-50, PANEL_BACKGROUND_Y2);
        screen.rightIntroSprite.setPosition(101, PANEL_BACKGROUND_Y2);
        screen.introBackgroundSprite.setVisible(true);
        screen.leftIntroSprite.setVisible(true);
        screen.rightIntroSprite.setVisible(true);
        panelComplete = false;
        screen.needsFullRepaint = true;
        screen.dirtySprites();
        screen.needsClear = true;
        panelState = PANEL_LEFT_ON;
        break;
      case PANEL_LEFT_ON:
        // The counter steps by 8: at 0, 8, …, 48 the left half is drawn at -50 through -2, and at
        // 56 (past 52) it is snapped to x = 4.
        if (oldCounter <= 50 + 2) {
          screen.repaint();
          screen.serviceRepaints();
          screen.leftIntroSprite.setPosition(-50 + oldCounter, PANEL_BACKGROUND_Y2);
          panelCounter += 8;
        } else {
          screen.leftIntroSprite.setPosition(4, PANEL_BACKGROUND_Y2);
          panelState = PANEL_RIGHT_ON;
          panelCounter = 0;
        }
        break;
      case PANEL_RIGHT_ON:
        // Same stepping for the right half, which moves from 101 down to 53 and is then snapped to
        // x = 50, after which the 500 ms pause is scheduled.
        if (oldCounter <= 50 + 2) {
          screen.repaint();
          screen.serviceRepaints();
          screen.rightIntroSprite.setPosition(101 - oldCounter, PANEL_BACKGROUND_Y2);
          panelCounter += 8;
        } else {
          screen.rightIntroSprite.setPosition(50, PANEL_BACKGROUND_Y2);
          screen.repaint();
          screen.serviceRepaints();
          panelState = PANEL_PAUSE;
          panelCounter = 0;
          panelEndTime = System.currentTimeMillis() + 500;
        }
        break;
      case PANEL_PAUSE:
        // processKey skips a panel by jumping to this state with the counter at 0. If no pause was
        // scheduled during this panel, panelEndTime is already in the past, so the panel ends on
        // the next pass.
        if (System.currentTimeMillis() > panelEndTime) {
          panelComplete = true;
          panelState = PANEL_SETUP;
          panelCounter = 0;
          screen.dirtySprites();
          screen.needsClear = true;
          screen.needsFullRepaint = true;
          screen.leftIntroSprite.setPosition(-50, PANEL_BACKGROUND_Y2);
          screen.rightIntroSprite.setPosition(101, PANEL_BACKGROUND_Y2);
          screen.introBackgroundSprite.setVisible(false);
          screen.leftIntroSprite.setVisible(false);
          screen.rightIntroSprite.setVisible(false);
        }
        break;
      default:
        break;
    }
  }
  
  /**
   * Stops the man sprite, then runs the panel. On completion it either ends the game through state
   * 16 or 17, both handled by doLevelEnd, or replays the same sequence from its start. The
   * sequence is not regenerated here.
   */
  public void doWrongPanel() {
    int oldCounter = wrongPanelCounter;
    switch (wrongPanelState) {
      case WRONG_PANEL_SETUP:
        screen.stopMan(screen.manSprite);
        wrongPanelState = WRONG_PANEL_DO_PANEL;
        break;
      case WRONG_PANEL_DO_PANEL:
        doPanel();
        if (panelComplete) {
          wrongPanelState = WRONG_PANEL_SETUP;
          wrongPanelCounter = 0;
          // The score test here uses the screen's table array, which state 7 also copies into
          // highScores.
          if (lives <= 0) {
            inGame = false;
            if (screen.highScores[difficulty].madeHighScore(score)) {
              state = 17;
            } else {
              state = 16;
            }
          } else {
            // Before replaying, reveals the symbol the player should have entered.
            screen.setSymbol(gameSymbols[sequence[repeatIndex]], 1);
            screen.repaint();
            screen.serviceRepaints();
            count = 0;
            doLevelStart();
            repeatIndex = 0;
            displayIndex = 0;
            sequenceActivated = false;
            screen.resetSprites();
          }
        }
        break;
    }
  }
  
  /**
   * Sets the panel frames for the repeat prompt and, once the panel finishes, hands over to state
   * 27, where the player enters keys.
   */
  public void doSequenceRepeat() {
    int oldCounter = sequenceRepeatCounter;
    switch (sequenceRepeatState) {
      case SEQUENCE_REPEAT_DO_SETUP:
        screen.needsClear = true;
        screen.needsFullRepaint = true;
        screen.dirtySprites();
        screen.rightIntroSprite.setFrame(2);
        screen.leftIntroSprite.setFrame(0);
        screen.introBackgroundSprite.dirty = true;
        sequenceRepeatState = SEQUENCE_REPEAT_DO_PANEL;
        break;
      case SEQUENCE_REPEAT_DO_PANEL:
        doPanel();
        if (panelComplete) {
          state = 27;
          sequenceRepeatState = SEQUENCE_REPEAT_DO_SETUP;
          sequenceRepeatCounter = 0;
        }
        break;
    }
  }

  
  /**
   * On the first round of a level whose help text is not blank, shows that text first. The method
   * waits for the box to close, then runs the panel and starts playback in state 26.
   */
  public void doSequenceWatch() {
    int oldCounter = sequenceWatchCounter;
    switch (sequenceWatchState) {
      case SEQUENCE_WATCH_SETUP:
        screen.leftIntroSprite.setFrame(0);
        screen.rightIntroSprite.setFrame(1);
        if (roundIndex == 0 && levelHelpText[level].trim().length() > 0) {
          textBox.setMessage(levelHelpText[level]);
          textBox.setVisible(true);
          screen.needsFullRepaint = true;
          screen.needsClear = true;
          screen.dirtySprites();
          screen.repaint();
          screen.serviceRepaints();
          sequenceWatchState = SEQUENCE_WATCH_TEXT;
        } else {
          sequenceWatchState = SEQUENCE_WATCH_DO_PANEL;
        }
        break;
      case SEQUENCE_WATCH_TEXT:
        // stay in this state until the user has exited the text box
        if (textBox.isVisible()) {
          // Keys must be polled here as well as in run, so the text box can page and close while
          // this state waits.
          Thread.currentThread().yield();
          checkKeys();
        } else {
          screen.repaint();
          screen.serviceRepaints();
          sequenceWatchState = SEQUENCE_WATCH_DO_PANEL;
        }
        break;
      case SEQUENCE_WATCH_DO_PANEL:
        doPanel();
        if (panelComplete) {
          state = 26;
          sequenceWatchState = SEQUENCE_WATCH_SETUP;
          sequenceWatchCounter = 0;
        }
        break;
    }
  }
  
  /**
   * Shared by states 13, 16 and 17. It pauses, counts the time bonus into the score, pauses again
   * and then chooses the next phase. lives decides the door type at setup and decides again at
   * cleanup whether the game is over.
   */
  public void doLevelEnd() throws InterruptedException {
    int oldCounter = levelEndCounter;
    switch (levelEndState) {
      case LEVEL_END_SETUP:
        if (lives <= 0) {
          levelEndType = GAME_OVER_DOORS;
        } else {
          levelEndType = LEVEL_COMPLETE_DOORS;
        }
        levelEndCounter = 0;
        screen.repaint();
        screen.serviceRepaints();
        levelEndState = LEVEL_END_PAUSE_1;
        levelEndEndTime = System.currentTimeMillis() + 1000;
        break;
      case LEVEL_END_PAUSE_1:
        if (levelEndEndTime < System.currentTimeMillis()) {
          levelEndState = LEVEL_END_SCORE_COUNTDOWN;
          levelEndCounter = 0;
        }
        break;
      case LEVEL_END_SCORE_COUNTDOWN:
        if (timeBonus > 0) {
          // Example: at difficulty 1 the step is 40, so a bonus of 90 is paid as 40, 40 and then
          // the remaining 10. The extra-life check runs after every step.
          int increment = 20 * (difficulty + 1);
          if (timeBonus < increment) {
            increment = timeBonus;
          }
          timeBonus -= increment;
          score += increment;
          checkExtraLife();
          screen.repaint();
          screen.serviceRepaints();
          Thread.sleep(10);
        } else {
          levelEndState = LEVEL_END_PAUSE_2;
          levelEndEndTime = System.currentTimeMillis() + 1000;
          levelEndCounter = 0;
        }
        break;
      case LEVEL_END_PAUSE_2:
        if (levelEndEndTime < System.currentTimeMillis()) {
          levelEndState = LEVEL_END_CLEARUP;
          levelEndCounter = 0;
        }
        break;
      case LEVEL_END_CLEARUP:
        levelEndState = LEVEL_END_SETUP;
        levelEndCounter = 0;
        levelEndInit = false;
        
        screen.manSprite.setPosition(3, 10);
        
        screen.bufferGraphics.setClip(0, 0, 101 + 1, 80 + 1);
        // The level is advanced before the checks, so the completion test below compares the new
        // index with the number of levels.
        nextLevel();
        if (lives <= 0) {
          if (highScores[difficulty].madeHighScore(score)) {
            nameEntry.reset();
            nameEntry.needsFullRepaint = true;
            state = 18;
          } else {
            state = 19;
          }
          screen.needsClear = true;
          screen.dirtySprites();
          screen.repaint();
          screen.serviceRepaints();
        } else if (level >= levelSymbolsEnabled.length) {
          // Past the last level the game ends and the completion screen (state 15) takes over.
          inGame = false;
          state = 15;
        } else {
          // Builds the next level's doors and a new sequence before the watch phase starts.
          initLevel();
          initSequence();
          doLevelStart();
        }
        break;
    }
  }

  /**
   * Each pass checks pause, repaints a text-box page still being drawn, handles one key, updates
   * sprites, then runs one step of the current state. Any exception is caught outside the loop, so
   * it ends the thread.
   */
  public void run() {
    try {
      stopped = false;
      long curTime;
      while (!stopped) {
        if (paused) {
          Thread.sleep(10);
          continue;
        }
        // A text-box page that is still rendering gets a repaint on every pass, whatever the
        // state.
        if (screen != null && screen.textBox != null &&
            screen.textBox.isVisible() &&
            (screen.textBox.renderingPage || screen.textBox.renderRestOfPage)) {
          screen.repaint();
          screen.serviceRepaints();
        }
        checkKeys();
        curTime = System.currentTimeMillis();
        screen.updateSprites(curTime);
        switch (state) {
          // Menu states only redraw; all their behaviour comes from processKey.
          case 0:
          case 1:
          case 2:
          case 8:
            screen.repaint();
            screen.serviceRepaints();
            Thread.sleep(5);
            break;
          case 6:
            // Loading step: sets a 20 ms deadline, loads images once and takes the text box they
            // create, then moves to the splash (state 7) and plays tune 0 if the volume is above
            // zero.
            if (count == 0) {
              endTime = System.currentTimeMillis() + 20;
              screen.needsClear = true;
              screen.repaint();
              screen.serviceRepaints();
            }
            if (!screen.imagesLoaded) {
              screen.loadImages();
              textBox = screen.textBox;
            }
            count = System.currentTimeMillis();
            if (count >= endTime) {
              count = 0;
              state = 7;
              screen.needsClear = true;
              screen.repaint();
              screen.serviceRepaints();
              if (Resources.volume > 0)
                MorphemeSound.playSimpleTune(0);
            }
            Thread.sleep(5);
            break;
          case 7:
            if (count == 0) {
              // The splash lasts 13 seconds; a key press in processKey moves the deadline into the
              // past to end it early.
              endTime = System.currentTimeMillis() + 13000;
            }
            count = System.currentTimeMillis();
            if (count >= endTime) {
              if (!textBox.isVisible()) {
                highScores = screen.highScores;
                nameEntry = screen.nameEntry;
                MorphemeSound.stopSound();
                // A failed read leaves the engine in state 7 with the warning showing. processKey
                // moves to the main menu once the warning is dismissed.
                if (!highScores[0].readHighScores()) {
                  textBox.setMessage(warningString);
                  textBox.setVisible(true);
                } else {
                  count = 0;
                  state = 0;
                  menuCursor = 1;
                }
              }
              Thread.sleep(5);
              break;
            } else {
              Thread.sleep(5);
              break;
            }
          case 10:
            doGameOverScreen();
            break;
          case 11:
            break;
          case 12:
            doRoundEnd();
            break;
          case 13:
          case 16:
          case 17:
            doLevelEnd();
            break;
          case 14:
            doWrongPanel();
            break;
          case 15:
            doGameCompleteScreen();
            break;
          case 26:
          {
            screen.repaint();
            screen.serviceRepaints();
            // Playback of one item runs in three phases: door closed and not yet activated (wait
            // OFF_TIME, then open it and play its tone), door open (hold for ON_TIME, then close
            // it), and door closed again (advance to the next item).
            byte door = gamePositions[sequence[displayIndex]];
            if (!screen.isOpen(door) && !sequenceActivated) {
              // Only a door that is fully closed starts the gap timer, so a door still closing
              // from the previous item delays the next one.
              if (count == 0 && screen.isClosed(door)) {
                endTime = System.currentTimeMillis() + OFF_TIME;
                count = System.currentTimeMillis();
              } else {
                if (curTime >= endTime && !screen.isOpening(door)) {
                  screen.setSymbol(gameSymbols[sequence[displayIndex]], 0);
                  // The tone is the door index plus 3, the same formula processKey uses when the
                  // player opens that door.
                  MorphemeSound.playSimpleTune(gamePositions[sequence[displayIndex]] + 3);
                  sequenceActivated = true;

                  screen.openDoor(door);

                  screen.repaint();
                  screen.serviceRepaints();
                  Thread.sleep(5);

                  count = 0;
                }
              }
            } else if (screen.isOpen(door) && sequenceActivated && 
                       !screen.isOpening(door)) {
              // count is 0 on the first pass after the door finished opening, which starts the
              // ON_TIME hold.
              if (count == 0) {
                count = System.currentTimeMillis();
                endTime = count + ON_TIME;
              } else {
                if (curTime > endTime) {
                  screen.closeDoor(door);
                  count = 0;
                }
              }
            } else if (screen.isClosed(door) && sequenceActivated && !screen.isOpening(door)) {
              // Reached once the door has closed after being shown, which finishes this item.
              count = 0;
              sequenceActivated = false;
              displayIndex++;
              screen.repaint();
              screen.serviceRepaints();
              
              // Example: with sequenceLength 4, the fourth item ends with displayIndex 4, and the
              // player's turn is prepared through state 30.
              if (displayIndex == sequenceLength) {
                state = 30;
                count = 0;
                initRepeat();
              }
            }
            Thread.sleep(5);
            break;
          }
          case 27:
            // Player's turn; matching keys are handled in processKey. This branch only spends the
            // time budget, one unit per pass.
            if (!userSeen) {
              screen.repaint();
              screen.serviceRepaints();
              userSeen = true;
              Thread.sleep(5);
              break;
            }
            levelTime++;
            // When the budget runs out, the expected door is revealed, a life is lost and the
            // wrong-answer panel (state 14) follows.
            if (levelTime >= levelTimes[level]) {
              screen.stopMan(screen.manSprite);
              screen.setSymbol(gameSymbols[sequence[repeatIndex]], 0);
              screen.openDoor(gamePositions[sequence[repeatIndex]]);
              MorphemeSound.playSimpleTune(11);
              screen.repaint();
              screen.serviceRepaints();
              screen.rightIntroSprite.setFrame(5);
              screen.leftIntroSprite.setFrame(0);

              lives--;

              screen.resetSprites();
              
              state = 14;
              count = 0;
              Thread.sleep(5);
            } else {
              Thread.sleep(5);
              screen.repaint();
              screen.serviceRepaints();
            }
            break;
          case 29:
            doSequenceWatch();
            break;
          case 30:
          {
            doSequenceRepeat();
            break;
          }
          case 31:
          {
            byte door = gamePositions[sequence[repeatIndex]];
            curTime = System.currentTimeMillis();
            screen.repaint();
            screen.serviceRepaints();
            levelTime++;

            // Acts only once the correct door has finished opening: it holds 500 ms, closes the
            // door, and advances when the door is shut.
            if (!screen.isOpening(door)) {
              if (screen.isOpen(door) && !screen.isOpening(door)) {
                // activated
                if (count == 0) {
                  count = curTime;
                  endTime = curTime + 500;
                } else if (curTime > endTime) {
                  count = 0;
                  screen.closeDoor(door);
                }
              } else if (screen.isClosed(door)) {
                // processKey may already have advanced repeatIndex when the next key arrived while
                // this door was open. In that case the door here belongs to the new item, and it
                // too advances the index when it closes, so each item is counted once.
                repeatIndex++;
                count = 0;
                screen.stopMan(screen.manSprite);
                screen.repaint();
                screen.serviceRepaints();
                if (repeatIndex >= sequenceLength) {
                  if (sequenceLength > longestSequence)
                    longestSequence = sequenceLength;
                  state = 12;
                  // Unused passes earn points scaled by difficulty. Example: budget 1000, 400
                  // passes used, difficulty 2 gives 600 × 3 = 1800 bonus.
                  timeBonus += (levelTimes[level] - levelTime) * (difficulty + 1);
                } else {
                  state = 27;
                  userSeen = false;
                }
              }
            }
            Thread.sleep(5);
            break;
          }
          // Wrong key: waits one second with both doors open, takes a life, runs the man animation
          // for two 500 ms spans, then shows the wrong-answer panel.
          case 32:
            screen.repaint();
            screen.serviceRepaints();
            if (count == 0) {
              endTime = System.currentTimeMillis() + 1000;
            }
            count = System.currentTimeMillis();
            if (count >= endTime) {
              lives--;
              if (lives > 0) {
                screen.startMan(screen.manSprite, 3);
              } else {
                screen.startMan(screen.manSprite, 3);
              }
              long endTime6 = System.currentTimeMillis() + 500;
              do {
                curTime = System.currentTimeMillis();
                screen.updateSprites(curTime);
                screen.repaint();
                screen.serviceRepaints();
              } while (System.currentTimeMillis() < endTime6);
              endTime6 = System.currentTimeMillis() + 500;
              do {
                curTime = System.currentTimeMillis();
                screen.updateSprites(curTime);
                screen.repaint();
                screen.serviceRepaints();
              } while (System.currentTimeMillis() < endTime6);

              state = 14;
            }
            Thread.sleep(5);
            break;
          default:
            Thread.sleep(5);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Clearing this lets a later start call create a new thread.
    runner = null;
  }
  
  /**
   * Awards one life when the score exceeds the next threshold, up to 10 lives. A single call
   * passes at most one threshold, so a score that jumps past two thresholds needs two calls.
   * Nothing is awarded once all thresholds are used or when lives is 0.
   */
  public void checkExtraLife() {
    if (nextScoreBonusIndex == Screen.scoreBonuses.length) {
      return;
    }
    if (lives == 0) {
      return;
    }
    if (score > Screen.scoreBonuses[nextScoreBonusIndex]) {
      nextScoreBonusIndex++;
      if (lives < 10)
        lives++;
    }
  }
  
  /**
   * Resets score, lives, level and the panel and watch sub-states, then loads the chosen
   * difficulty's level file and builds the first level and sequence. The difficulty menu calls it
   * just before doLevelStart.
   */
  public void initGame(byte difficulty) {
    nextScoreBonusIndex = 0;
    inGame = true;
    lives = 3;
    score = 0;
    roundIndex = 0;
    longestSequence = 0;
    this.difficulty = difficulty;
    level = 0;

    screen.resetSprites();
    panelState = PANEL_SETUP;
    panelCounter = 0;
    screen.introBackgroundSprite.setVisible(false);
    screen.leftIntroSprite.setVisible(false);
    screen.rightIntroSprite.setVisible(false);
    
    screen.manSprite.setPosition(3, 10);
    
    sequenceWatchState = SEQUENCE_WATCH_SETUP;
    count = 0;
    sequenceActivated = false;
    levelStartInit = false;
    
    // Drops the previous game's tables and requests garbage collection before reading, so the old
    // and new tables are not held in memory at the same time.
    onTimes = null;
    offTimes = null;
    gameCompleteString = null;
    levelPositionMaps = null;
    levelSymbolsEnabled = null;
    levelTimes = null;
    levelSpeeds = null;
    levelTypes = null;
    levelStartLength = null;
    levelEndLength = null;
    levelRounds = null;
    levelRoundLengths = null;
    levelHelpText = null;
    System.gc();
    try {
      // The file name is built from the difficulty's entry in Screen.gameNames.
      readLevelData("/data/" + Screen.gameNames[this.difficulty] + "Levels.bin");
      ON_TIME = onTimes[levelSpeeds[level]];
      OFF_TIME = offTimes[levelSpeeds[level]];
    } catch (Exception e) {
      e.printStackTrace();
    }
    initLevel();
    initSequence();
  }
  
  /**
   * Clears the bonus, timer and indexes and disables every symbol; the sequence itself is kept.
   */
  public void restartLevel() {
    try {
      timeBonus = 0;
      screen.resetSprites();
      levelTime = 0;
      displayIndex = 0;
      repeatIndex = 0;
      for (int i = 0; i < symbolsEnabled.length; i++)
        symbolsEnabled[i] = false;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Resets the doors and round counters, sets the first round's length from the level type, and
   * builds the door position of each symbol.
   */
  public void initLevel() {
    try {
      timeBonus = 0;
      screen.initDoors();
      roundIndex = 0;
      levelTime = 0;
      // level type 0 grows from a start to an end length, otherwise it has fixed rounds
      if (levelTypes[level] == 0) {
        sequenceLength = levelStartLength[level];
      } else {
        sequenceLength = levelRoundLengths[level][roundIndex];
        totalRounds = levelRounds[level];
      }

      // The old position arrays are released on both the engine and the screen before the new one
      // is allocated.
      gamePositions = null;
      screen.gamePositions = null;
      System.gc();
      gamePositions = new byte[numberSymbols];
      if (levelPositionMaps[level].equals("R")) {
        Random random = new Random();
        for (int i = 0; i < numberSymbols; i++) {
          // The remainder's magnitude is below the door count, so abs gives 0 to n−1. Example:
          // nextInt −7 with 4 doors gives −3, then 3. Two symbols can land on the same door;
          // processKey handles consecutive items on the same door.
          gamePositions[i] = (byte)Math.abs(random.nextInt() % xs.length);
        }
      } else {
        // The file supplies a whole new array, replacing the one just allocated, so its length
        // comes from the file.
        readPositionMapBinary("/data/" + levelPositionMaps[level]);
      }
      screen.gamePositions = gamePositions;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Type 0 is complete once the length has grown past the end length; type 1 once every round is
   * used. Any other type never completes.
   */
  public boolean levelCompleted() {
    if (levelTypes[level] == 0) {
      return sequenceLength > levelEndLength[level];
    } else if (levelTypes[level] == 1) {
      return roundIndex >= totalRounds;
    }
    return false;
  }
  
  public void nextLevel() {
    level++;
  }
  
  /**
   * Type 0 keeps the pre-generated sequence and shows one more item of it. Type 1 draws a fresh
   * sequence at the next round's length, but only if rounds remain. Example: with 3 rounds,
   * roundIndex becomes 3, levelCompleted is true, and levelRoundLengths[level][3] is never read.
   */
  public void nextSequence() {
    if (levelTypes[level] == 0) {
      sequenceLength++;
      roundIndex++;
      repeatIndex = 0;
      displayIndex = 0;
    } else if (levelTypes[level] == 1) {
      roundIndex++;
      repeatIndex = 0;
      displayIndex = 0;
      if (!levelCompleted()) {
        sequenceLength = levelRoundLengths[level][roundIndex];
        initSequence();
      }
    }
    screen.resetSprites();
  }
  
  public void initSequence() {
    try {
      int count;
      // Type 0 allocates the full end length once, so each longer round needs no new array.
      if (levelTypes[level] == 0) {
        count = levelEndLength[level];
      } else {
        count = sequenceLength;
      }
      int j = 0;
      Random random = new Random();
      sequence = new int[count];
      byte num;
      int index = 0;
      
      int last;
      last = levelSymbolsEnabled[level].length;
      for (int i = 0; i < count; i++) {
        // Picks an index into the level's enabled characters, in 0 to last−1, by the same
        // remainder-and-abs method used for door positions.
        index = Math.abs(random.nextInt() % last);
        num = symbolIndexes[levelSymbolsEnabled[level][index]];
        sequence[i] = (byte)num;
      }
      displayIndex = 0;
      sequenceActivated = false;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Prepares the player's turn: a fresh time budget and matching from the first item.
   */
  public void initRepeat() {
    levelTime = 0;
    repeatIndex = 0;
    userSeen = false;
  }

  /**
   * Saves options before the loop is told to stop.
   */
  public void terminate() {
    Resources.saveOptions();
    stop();
  }
  
  /**
   * init runs inside the constructor and blocks until the screen is shown.
   */
  public Engine(Thumbs parent, Screen screen) {
    this.parent = parent;
    this.screen = screen;
    init();
  }
  
  /**
   * Soft keys -1 and -4 during active play open the in-game menu. Any key during the splash ends
   * it, and a visible text box takes keys before the state is consulted. The rest is handled per
   * state, and exceptions are printed and swallowed.
   */
  public void processKey(int key) {
    try {
      // Soft keys open the in-game menu only in these states. States 27 and 31 are not listed, so
      // there soft keys fall through to the digit checks and are ignored.
      if ((key == -4 || key == -1) &&
          inGame &&
          (state == 26 ||
            state == 13 ||
            state == 11 ||
            state == 29 ||
            state == 30 ||
            state == 14)) {
        oldState = state;
        oldVisible = textBox.isVisible();
        textBox.setVisible(false);
        state = 1;
        menuCursor = 1;
        return;
      } else if (state == 7 && !textBox.isVisible()) {
        // A key press during the splash moves its deadline into the past, so the next loop pass
        // ends the splash. Once the memory warning shows, keys go to the text box.
        endTime = System.currentTimeMillis() - 10;
        return;
      }
      // While a box is showing, no state handling runs; the box decides whether a full redraw is
      // needed.
      if (textBox.isVisible()) {
        if (textBox.processKey(key)) {
          screen.needsFullRepaint = true;
          screen.needsClear = true;
          screen.dirtySprites();
          screen.repaint();
          screen.serviceRepaints();
        }
        // Reference comparison with warningString marks the end of the high-score warning shown
        // from state 7, after which the title is released.
        if (!textBox.isVisible() && textBox.getMessage() == warningString) {
          count = 0;
          state = 0;
          menuCursor = 1;
          screen.title = null;
          System.gc();
        }
        return;
      }
      switch (state) {
        // Main menu with four rows: play, volume, high scores, exit. Navigation accepts raw codes
        // as well as the numeric keys 2 and 8 (50 and 56).
        case 0:
          switch (key) {
            // down
            case -60:
            case 6:
            case 56:
            {
              menuCursor++;
              // Wraps: moving down from row 4 returns to row 1.
              if (menuCursor > 4) {
                menuCursor = 1;
              }
              screen.serviceRepaints();
              screen.repaint();
              break;
            }
            // up
            case -59:
            case 1:
            case 50:
            {
              menuCursor--;
              if (menuCursor < 1) {
                menuCursor = 4;
              }
              screen.serviceRepaints();
              screen.repaint();
              break;
            }
            // select
            case -4:
            case -1:
            case 8:
            case 53:
            {
              if (menuCursor == 1) {
                state = 2;
                menuCursor = 1;
              } else if (menuCursor == 2) {
                // On the volume row, the left soft key or LEFT lowers volume and the right soft
                // key or RIGHT raises it.
                if (key == -1 || screen.getGameAction(key) == Canvas.LEFT) {
                  Resources.decrementVolume();
                } else if (key == -4 || screen.getGameAction(key) == Canvas.RIGHT) {
                  Resources.incrementVolume();
                }
                screen.repaint();
                screen.serviceRepaints();
              } else if (menuCursor == 3) {
                state = 3;
                menuCursor = 1;
                screen.repaint();
                screen.serviceRepaints();
              }
              else if (menuCursor == 4) {
                // Exits by destroying the application and then notifying the platform.
                parent.destroyApp(true);
                parent.notifyDestroyed();
              }
              break;
            }
          }
          break;
        // In-game menu with five rows: resume, new game, volume, high scores, exit.
        case 1:
          switch (key) {
            // down
            case -60:
            case 6:
            case 56:
            {
              menuCursor++;
              if (menuCursor > 5) {
                menuCursor = 1;
              }
              screen.serviceRepaints();
              screen.repaint();
              break;
            }
            // up
            case -59:
            case 1:
            case 50:
            {
              menuCursor--;
              if (menuCursor < 1) {
                menuCursor = 5;
              }
              screen.serviceRepaints();
              screen.repaint();
              break;
            }
            // select
            case -4:
            case -1:
            case 8:
            case 32:
            case 53:
            {
              if (menuCursor == 1) {
                // Resume restores the saved phase and box visibility and forces a full redraw,
                // with the box re-rendering its page.
                state = oldState;
                sequenceActivated = false;
                textBox.setVisible(oldVisible);
                textBox.renderRestOfPage = true;
                textBox.renderingBox = true;
                screen.needsClear = true;
                screen.needsFullRepaint = true;
                screen.resetSprites();
                screen.dirtySprites();
                screen.repaint();
                screen.serviceRepaints();
              } else if (menuCursor == 2) {
                state = 2;
                menuCursor = 1;
              } else if (menuCursor == 3) {
                if (key == -1) {
                  Resources.decrementVolume();
                } else if (key == -4) {
                  Resources.incrementVolume();
                }
                screen.repaint();
                screen.serviceRepaints();
              } else if (menuCursor == 4) {
                state = 3;
                menuCursor = 1;
                screen.repaint();
                screen.serviceRepaints();
              }
              else if (menuCursor == 5) {
                parent.destroyApp(true);
                parent.notifyDestroyed();
              }
              break;
            }
          }
          break;
        // Rows 1 to 3 start a game at difficulty 0 to 2; row 4 goes back to whichever menu fits
        // whether a game is in progress.
        case 2:
          switch (key) {
            // down
            case -60:
            case 6:
            case 56:
            {
              menuCursor++;
              if (menuCursor > 4) {
                menuCursor = 1;
              }
              screen.serviceRepaints();
              screen.repaint();
              break;
            }
            // up
            case -59:
            case 1:
            case 50:
            {
              menuCursor--;
              if (menuCursor < 1) {
                menuCursor = 4;
              }
              screen.serviceRepaints();
              screen.repaint();
              break;
            }
            // select
            case -4:
            case -1:
            case 8:
            case 32:
            case 53:
            {
              if (menuCursor < 4) {
                initGame((byte)(menuCursor - 1));
                doLevelStart();
              } else {
                menuCursor = 1;
                if (!inGame) {
                  state = 0;
                } else {
                  state = 1;
                }
                screen.repaint();
                screen.serviceRepaints();
              }
              break;
            }
          }
          break;
        // Rows 1 to 3 show that difficulty's table, keeping the playing difficulty in
        // realDifficulty until the table is left.
        case 3:
          switch (key) {
            // down
            case -60:
            case 6:
            case 56:
            {
              menuCursor++;
              if (menuCursor > 4) {
                menuCursor = 1;
              }
              screen.serviceRepaints();
              screen.repaint();
              break;
            }
            // up
            case -59:
            case 1:
            case 50:
            {
              menuCursor--;
              if (menuCursor < 1) {
                menuCursor = 4;
              }
              screen.serviceRepaints();
              screen.repaint();
              break;
            }
            // select
            case -4:
            case -1:
            case 8:
            case 32:
            case 53:
            {
              if (menuCursor < 4) {
                highScoresFromMenu = true;
                realDifficulty = difficulty;
                difficulty = (byte)(menuCursor - 1);
                state = 19;
              } else {
                menuCursor = 1;
                if (!inGame) {
                  state = 0;
                } else {
                  state = 1;
                }
              }
              screen.repaint();
              screen.serviceRepaints();
              break;
            }
          }
          break;
        // A key during game over skips ahead to raising the thumb; its new y of -100 makes that
        // step end at once.
        case 10:
          gameOverState = GAME_OVER_THUMB_UP;
          screen.deathThumbSprite.setPosition(0, -100);
          break;
        case 11:
          doLevelStart();
          break;
        // Skips the round-end panel straight to its final pause.
        case 12:
          roundEndState = ROUND_END_DO_PANEL;
          panelState = PANEL_PAUSE;
          panelCounter = 0;
          break;
        case 18:
        {
          int action = 0;
          // getGameAction throws IllegalArgumentException for codes that are not valid keys, so
          // the action defaults to 0.
          try {
            action = screen.getGameAction(key);
          } catch (Exception e) {
            e.printStackTrace();
          }
          // Each direction accepts a raw code, a numeric key or a game action, and maps to
          // moveCursor 0 to 3 for up, down, left and right.
          if (key == -1 || key == 1 || 
              key == 50 || action == Canvas.UP) {
            nameEntry.moveCursor((byte)0);
          } else if (key == -2 || key == 6 || 
                     key == 56 || action == Canvas.DOWN) {
            nameEntry.moveCursor((byte)1);
          } else if (key == -6 || key == 2 || key == 52 || 
                     action == Canvas.LEFT) {
            nameEntry.moveCursor((byte)2);
          } else if (key == -7 || key == 5 || key == 54 || 
                     action == Canvas.RIGHT) {
            nameEntry.moveCursor((byte)3);
          } else if (key == 8 || key == 53 || 
              action == Canvas.FIRE) {
            nameEntry.fire();
            // A completed name is inserted, highlighted and shown before the table is written to
            // storage.
            if (nameEntry.isComplete()) {
              highScores[difficulty].insertHighScore(score, nameEntry.getText());
              highScores[difficulty].highlightScore(score, nameEntry.getText(), true);
              state = 19;
              screen.repaint();
              screen.serviceRepaints();
              highScores[difficulty].writeHighScores();
            }
          }
          screen.repaint();
          screen.serviceRepaints();
          break;
        }
        // Any key leaves the table. From the menu it returns there and restores the playing
        // difficulty; otherwise it removes the highlight and opens the main menu.
        case 19:
          if (highScoresFromMenu) {
            menuCursor = 1;
            state = 3;
            highScoresFromMenu = false;
            difficulty = (byte)realDifficulty;
          } else {
            highScores[difficulty].highlightScore(score, nameEntry.getText(), false);
            state = 0;
            menuCursor = 1;
          }
          screen.repaint();
          screen.serviceRepaints();
          break;
        case 27:
          // Only digit keys are considered. A match opens the item's door and adds 10 points per
          // difficulty step, for example 30 at difficulty 2. The last item uses man animation 1
          // instead of 0.
          if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            if (gameKeys[sequence[repeatIndex]] == key) {
              state = 31;
              screen.setSymbol(gameSymbols[sequence[repeatIndex]], 0);
              screen.openDoor(gamePositions[sequence[repeatIndex]]);
              if (repeatIndex < sequenceLength - 1) {
                screen.startMan(screen.manSprite, 0);
              } else {
                screen.startMan(screen.manSprite, 1);
              }
              MorphemeSound.playSimpleTune(gamePositions[sequence[repeatIndex]] + 3);
              screen.repaint();
              screen.serviceRepaints();

              count = 0;
              score += 10 * (difficulty + 1);
              checkExtraLife();
            } else {
              // A wrong digit opens both the expected door and the door of the pressed key's
              // symbol, then waits in state 32 before a life is taken.
              state = 32;
              screen.startMan(screen.manSprite, 3);
              screen.rightIntroSprite.setFrame(4);
              screen.leftIntroSprite.setFrame(0);

              screen.setSymbol(findSymbol(key), 2);
              screen.setSymbol(gameSymbols[sequence[repeatIndex]], 0);
              screen.openDoor(gamePositions[sequence[repeatIndex]]);
              screen.openDoor(gamePositions[symbolIndexes[findSymbol(key)]]);
              
              MorphemeSound.playSimpleTune(11);
              screen.repaint();
              screen.serviceRepaints();

              count = 0;
            }
          }
          break;
        case 29:
          sequenceWatchState = SEQUENCE_WATCH_DO_PANEL;
          panelState = PANEL_PAUSE;
          panelCounter = 0;
          break;
        case 30:
          sequenceRepeatState = SEQUENCE_REPEAT_DO_PANEL;
          panelState = PANEL_PAUSE;
          panelCounter = 0;
          break;
        case 31:
          if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            // A digit pressed while the correct door is still open advances at once, chaining
            // items without waiting. On the last item no further key is accepted here.
            if (repeatIndex < sequenceLength - 1) {
              repeatIndex++;
              if (gameKeys[sequence[repeatIndex]] == key) {
                if (repeatIndex < sequenceLength - 1) {
                  screen.startMan(screen.manSprite, 0);
                } else {
                  screen.startMan(screen.manSprite, 1);
                }
                // When the next item uses the same door, the door's animation is restarted instead
                // of closing and reopening it.
                if (gamePositions[sequence[repeatIndex - 1]] == 
                    gamePositions[sequence[repeatIndex]]) {
                  char sym = gameSymbols[sequence[repeatIndex]];
                  screen.setSymbol(sym, 0);
                  byte index = gamePositions[sequence[repeatIndex]];
                  screen.doorSprites[index].animationIndex = 0;
                  screen.doorSprites[index].dirty = true;
                  screen.openDoor(index);
                } else {
                  screen.closeDoor(gamePositions[sequence[repeatIndex - 1]]);
                  screen.setSymbol(gameSymbols[sequence[repeatIndex]], 0);
                  screen.openDoor(gamePositions[sequence[repeatIndex]]);
                }
                MorphemeSound.playSimpleTune(3 + gamePositions[sequence[repeatIndex]]);
                screen.repaint();
                screen.serviceRepaints();
                state = 31;
                count = 0;
                score += 10 * (difficulty + 1);
                checkExtraLife();
              } else {
                screen.startMan(screen.manSprite, 3);
                screen.rightIntroSprite.setFrame(4);
                screen.leftIntroSprite.setFrame(0);

                screen.setSymbol(findSymbol(key), 2);
                screen.setSymbol(gameSymbols[sequence[repeatIndex]], 0);
                screen.closeDoor(gamePositions[sequence[repeatIndex - 1]]);
                screen.openDoor(gamePositions[sequence[repeatIndex]]);
                screen.openDoor(gamePositions[symbolIndexes[findSymbol(key)]]);
                MorphemeSound.playSimpleTune(11);
                screen.repaint();
                screen.serviceRepaints();
                state = 32;
                count = 0;
              }
            }
          }
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Linear search by key code; returns a space when no symbol uses the key.
   */
  public char findSymbol(int key) {
    for (int i = 0; i < numberSymbols; i++) {
      if (gameKeys[i] == key)
        return gameSymbols[i];
    }
    return ' ';
  }

  /**
   * Read general game data from binary file.
   *
   * @param fileName path of the data file
   *
   */
  public void readGeneralData(String fileName) {
    // Fields are read in a fixed order, so the file must be laid out in exactly this order. On an
    // error, fields read before the failure keep their new values and the rest are left as they
    // were.
    try {
      byte[] bytes = MorphemeInputStream.readFileByteArray(fileName);
      ByteArrayInputStream is = new ByteArrayInputStream(bytes);
      DataInputStream dis = new DataInputStream(is);
      MorphemeBinaryInputStream mmis =
          new MorphemeBinaryInputStream(dis);
          
      numberSymbols = mmis.readByte();
      
      gameSymbols = mmis.readCharArray();
      symbolsEnabled = mmis.readPackedBooleanArray();
      symbolIndexes = mmis.readByteArray();
      gameKeys = mmis.readByteArray();
      gameFrames = mmis.readByteArray();
      
      positions = mmis.readInt();
      xs = mmis.readShortArray();
      ys = mmis.readShortArray();
      
      onTimes = mmis.readIntArray();
      offTimes = mmis.readIntArray();
      speedLevels = mmis.readInt();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Read level data from binary file.
   *
   * @param fileName path of the data file
   *
   */
  public void readLevelData(String fileName) {
    // After the header arrays, each level has a type byte, a type-specific record and a help
    // string.
    try {
      byte[] bytes = MorphemeInputStream.readFileByteArray(fileName);
      ByteArrayInputStream is = new ByteArrayInputStream(bytes);
      DataInputStream dis = new DataInputStream(is);
      MorphemeBinaryInputStream mmis =
          new MorphemeBinaryInputStream(dis);
          
      levels = mmis.readByte();
      
      gameCompleteString = mmis.readUTF();
      levelPositionMaps = mmis.readStringArray();
      levelSymbolsEnabled = mmis.readDoubleCharArray();
      
      levelTimes = mmis.readIntArray();
      levelSpeeds = mmis.readIntArray();
      
      levelTypes = new byte[levels];
      levelStartLength = new byte[levels];
      levelEndLength = new byte[levels];
      levelRounds = new byte[levels];
      levelRoundLengths = new byte[levels][];
      levelHelpText = new String[levels];
      for (int i = 0; i < levels; i++) {
        levelTypes[i] = mmis.readByte();
        // Type 0 stores its start and end lengths; its round count is derived from them. Example:
        // 3 to 6 gives 4 rounds.
        if (levelTypes[i] == 0) {
          levelStartLength[i] = mmis.readByte();
          levelEndLength[i] = mmis.readByte();
          levelRounds[i] = (byte)(levelEndLength[i] - levelStartLength[i] + 1);
        } else {
          // Other types store a round count and the round lengths, and take the start and end
          // lengths from the first and last round.
          levelRounds[i] = mmis.readByte();
          levelRoundLengths[i] = mmis.readByteArray();
          levelStartLength[i] = levelRoundLengths[i][0];
          levelEndLength[i] = levelRoundLengths[i][levelRounds[i] - 1];
        }
        levelHelpText[i] = mmis.readUTF();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Read door position map from binary file.
   *
   * @param fileName path of the data file
   *
   */
  public void readPositionMapBinary(String fileName) {
    // The array read here replaces gamePositions outright, so its length is set by the map file.
    try {
      byte[] bytes = MorphemeInputStream.readFileByteArray(fileName);
      ByteArrayInputStream is = new ByteArrayInputStream(bytes);
      DataInputStream dis = new DataInputStream(is);
      MorphemeBinaryInputStream mmis =
          new MorphemeBinaryInputStream(dis);
      gamePositions = mmis.readByteArray();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
