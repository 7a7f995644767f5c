import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import morpheme.ThunderThumbsTextBox;

/**
 * Core game loop and state machine.
 * 
 * This class manages the main game thread, handles user input, and coordinates
 * level progression, scoring, and state transitions. It runs in a dedicated
 * thread and mostly sleeps 5ms between updates.
 */
public class GameLoop implements Runnable, ThumbsIF {

/** Displayed When unable to save needed Scores */
public String lowMemoryMessage = "Not enough application memory to save high scores. Remove applications to enable save feature.";
/** Main game canvas for rendering. */
public GameCanvas canvas;
/** Display handle for screen management. */
public Display display;
/** User preferences (sound, etc.). */
public Options settings;
/** Set to end the game thread. */
private boolean stopRequested;

//GameStates: These directly impact actions that will occur on the screen, DO NOT CHANGE

// 0: Main Menu
// 1: Pause Menu
// 2: Level Selection
// 3: High Score Selection
// 5: Loading Screen
// 6: Logo
// 7: Preloader
// 8: Repaint only
//
//10: Results panel animation
//11: Idle (any key resumes)
//12: Round complete slide
//13: Round end tally
//14: After a lost life
//15: Results Transition
//
//16: Level Loss tally
//17: Level Loss tally (high score)
//18: High Score Name Entry
//19: High Scores
//
//26: Sequence playback
//27: Waiting for input
//29: Round intro
//30: Input prompt slide
//31: Correct Input
//32: Wrong Input
// Current game state identifier (see state constants above).
public byte gameState;
/** Saved state before entering pause menu. */
public byte  stateBeforeMenu;
/** Whether a dialog was open before pausing. */
public boolean dialogWasOpen;
/** Timestamp deadline for timed events. */
public long deadline;
/** Timestamp marker for phase transitions. */
public long phaseStart;
/** Ticks elapsed in current gameplay round. */
public int  roundTicks;
/** Flag to prevent flash display repetition. */
private boolean flashShown;
/** Whether to go back to the high score selection after viewing a table. */
public boolean pendingReturn;
/** Level set index saved while viewing another set's high scores. */
public int    savedLevel;
/** Current level set index (0-based). */
public byte   levelIndex;
/** Index of the next score threshold that grants an extra life. */
public byte   extraLifeIndex;
/** Total number of levels available. */
public byte   levelCount;
/** Number of different symbol types in current level. */
public byte   symbolCount;
/** Per-level step-back delays. */
public int[] stepBackDelays;
/** Per-level step-forward delays. */
public int[] stepForwardDelays;
/** Delay before a stepped thumb returns during playback. */
public int    stepBackDelay;
/** Delay before the next thumb steps forward during playback. */
public int    stepForwardDelay;
/** Trailing value read from the symbol data. */
public int    speedLevels;
/** Index into the delay tables for each level. */
public int[]  levelSpeeds;
/** Character representations of each symbol. */
public char[] symbolChars;
/** Keypad key codes for each symbol. */
public byte[] symbolKeys;
/** Thumb-symbol frame shown for each symbol. */
public byte[] symbolFrames;
/** Integer read from the symbol data. */
public int    tileCount;
/** Thumb slot for each symbol in the current round. */
public byte[] thumbSlots;
/** X position of each thumb; its length bounds random slot values. */
public short[] thumbX;
/** Y position of each thumb. */
public short[] thumbY;
/** Symbol index for each level character. */
public byte[] symbolIndex;
/** Bit flags per symbol. */
public boolean[] symbolFlags;
/** Slot data file name per level, or "R" for random slots. */
public String[] positionMaps;
/** Characters each level draws its sequences from. */
public char[][] levelSymbolChars;
/** Minimum sequence length per level. */
public byte[] minLengths;
/** Maximum sequence length per level. */
public byte[] maxLengths;
/** Number of rounds per level. */
public byte[] roundCounts;
/** Sequence length of each round for list-mode levels. */
public byte[][] roundLengths;
/** Round mode markers (increasing length vs list). */
public byte[] levelTypes;
/** Input tick limit per level. */
public int[] inputTimeLimits;
/** Intro text shown before each level. */
public String[] helpTexts;
/** Title read from the level data. */
public String levelTitle;
/** Bonus points pool for end-of-round bonuses. */
public int bonusPool;

/** Modal dialog handle for alerts and name entry. */
public ThunderThumbsTextBox textBox;
/** Current player score. */
public int score;

/** Whether gameplay is active. */
public boolean inLevel;

/** Lives/guesses remaining for current level. */
public int lives;
/** Longest sequence completed in the current game. */
public int longestSequence;

/** Symbol indices for the current sequence. */
public int[] sequenceIndices;
/** Current sequence length. */
public int  sequenceLength;
/** Whether the current thumb has stepped forward during playback. */
public boolean  waitingRelease;
/** Current position in the sequence being entered. */
public int inputIndex;
/** Current position in the sequence being played back. */
public int playbackIndex;
/** Current level position within the set. */
public int levelPos;
/** Current round within the level. */
public int roundPos;
/** Number of rounds in a list-mode level. */
public int roundCount;
/** Currently selected menu option. */
public byte menuCursor;
/** High score storage for each level set. */
public ScoreTable[] scoreTables; 
/** Name input menu for high score entry. */
public KeyboardMenu nameInput;
/** Main game loop thread. */
public Thread thread;
/** Results transition state. */
public int resultState;
/** Results transition counter. */
public int resultTick;
/** Results transition end time. */
public long resultDeadline;
/** Tick counter for the death screen animation. */
public int deathTick;
/** Death screen animation state. */
public int deathState;
/** Death screen timing deadline. */
public long deathDeadline;
/** Round complete slide tick counter. */
public int roundEndTick;
/** Round complete slide state. */
public int roundEndState;
/** Slide animation position offset. */
public int slidePos;
/** Slide animation sub-step. */
public int slideSubstate;
/** Slide animation end time. */
public long slideEndTime;
/** Whether slide animation is complete. */
public boolean slideDone;
/** Lost life timing counter. */
public int wrongPanelTick;
/** Lost life state machine. */
public int wrongPanelState;
/** Input prompt slide tick counter. */
public int repeatPromptTick;
/** Input prompt slide state. */
public int repeatPromptState;
/** Round intro timer. */
public int watchPromptTick;
/** Round intro state. */
public int watchPromptState;
/** Round end tally tick counter. */
public int levelEndTick;
/** Round end tally state. */
public int levelEndState;
/** Round end result code (1 when no lives are left). */
public int levelEndResult;
/** Round end timing deadline. */
public long levelEndDeadline;
/** Cleared when a round or level starts. */
public boolean   finished = false;
/** Pause flag. */
public boolean   paused = false;
/** Cleared at the end of a round. */
public boolean   levelActive = false;
/** MIDlet reference for lifecycle control. */
public Thumbs midlet;

/**
 * Constructs the GameLoop and initializes all subsystems.
 * 
 * @param mid The MIDlet instance
 * @param gc The game canvas for rendering
 */
public GameLoop(Thumbs mid, GameCanvas gc)
{
	midlet = mid;
	canvas = gc;
	initGame();
}

/**
 * Initializes the game: sets up display, loads symbol data, initializes sound.
 */
private void initGame()
{
	// Start in the loading state
	gameState = LOADING_SPLASH;
	canvas.setGame(this);
	
	// Show our canvas and do an initial paint
	display = Display.getDisplay(midlet);
	display.setCurrent(canvas);
	
	// Wait until the canvas is on screen
	while (!canvas.isShown()) Thread.yield();
	
	settings = new Options();
	
	// The symbol tables load before the sound engine starts and before the thread can run, because
	// playback and input read them.
	loadSymbolData("/data/General.bin");
	
	//Grab a reference to the status dialog
	textBox = canvas.dialog;
	
	//Initialize the sound engine
	SoundBank.init();
}

/**
 * Starts the game loop thread if not already running.
 */
public void startThread()
{
	// Only one game thread runs at a time. run() clears this field when it exits.
	if (thread == null)
	{
		thread = new Thread(this);
		thread.start();
	}
}

/**
 * Signals the game thread to stop execution.
 */
public void requestStop()
{
	stopRequested = true;
}

/**
 * Clears the finished flag and goes to the round intro.
 */
public void resetState()
{
	finished = false;
	gameState = SEQUENCE_WATCH_PROMPT;
}

/**
 * Processes pending keyboard input.
 * Retrieves the last key press and forwards it to handleKey() for interpretation.
 */
public void pollKeys()
{
	
	// -500 means no key is pending. Every handled key is set back to it, so each press is acted on
	// exactly once.
	if (canvas.lastKey != -500)
	{
		// Outside of input states the fire action is treated as key code 8
		if (canvas.getGameAction(canvas.lastKey) == Canvas.FIRE && gameState != SEQUENCE_REPEAT
				&& gameState != CORRECT_INPUT_PAUSE)
			canvas.lastKey = Canvas.FIRE;
		
		// This lets the menu switches match the fire action through their
		// Canvas.FIRE cases. States 27 and 31 keep the raw code, because a digit key such as 5 may
		// also map to FIRE and must still compare against symbolKeys.
		handleKey(canvas.lastKey);
		
		canvas.lastKey = -500;
	}
}

public void checkExtraLife() {
	// Every threshold has already been passed once extraLifeIndex equals the table length.
	if (extraLifeIndex == GameCanvas.extraLifeScores.length) return;
   if (lives == 0) return;
   // Only one threshold can be passed per call, and only when the score strictly exceeds it. The
   // end-of-round tally calls this after every 10-point step, so large bonuses still cross each
   // threshold.
   if (score > GameCanvas.extraLifeScores[extraLifeIndex]) {
		extraLifeIndex++;
		
		// Each threshold passed grants one extra life, up to a maximum of 10. No life is granted
		// once lives have reached zero.
		if (lives < 10)
			lives++;
	}
}

/**
 * Loads and initializes a level.
 * 
 * @param level The level index to start
 */
public void startLevel(byte level)
{
	// set to zero for the extra life thresholds of the new level
	extraLifeIndex = 0;
	
	// Set up all the variables to start a level properly
	inLevel = true;
	
	lives    = 3;
	score    = 0;
	roundPos      = 0;
	longestSequence     = 0;
	
	levelIndex   = level;
	levelPos     = 0;
	
	canvas.resetThumbs();
	
	slideSubstate = 0;
	slidePos = 0;
	
	canvas.barSprite.setVisible(false);
	canvas.leftSprite.setVisible(false);
	canvas.rightSprite.setVisible(false);
	
	canvas.statusPanel.setPosition(0, 83);
	
	watchPromptState   = 0;
	phaseStart    = 0;
	waitingRelease = false;
	finished      = false;
	
	// These level arrays are released before System.gc() so that the old and new level data never
	// have to fit in memory together.
	levelTitle      = null;
	positionMaps    = null;
	levelSymbolChars       = null;
	inputTimeLimits  = null;
	levelSpeeds      = null;
	levelTypes       = null;
	minLengths       = null;
	maxLengths       = null;
	roundCounts      = null;
	roundLengths      = null;
	helpTexts      = null;
	
	// System.gc() runs after all references are dropped, so the old level's data can go before the
	// new file is read.
	System.gc();
	
	//Grab this levels data
	try
	{
		// The file name is "/data/", then the level set's name from GameCanvas.levelNames, then
		// "Levels.bin".
		loadLevelData("/data/" + GameCanvas.levelNames[levelIndex] + "Levels.bin");
		
		//Now populate the playback delays
		stepBackDelay = stepBackDelays[levelSpeeds[levelPos]];
		// Both delays are taken from the entry for level position 0. If loading failed, the
		// exception is printed and loadRound still runs with whatever fields were read.
		stepForwardDelay = stepForwardDelays[levelSpeeds[levelPos]];
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
	
	//Alright, let's load up the first round...
	loadRound();

	//And build the first sequence
	shuffleSequence();
}

/**
 * Loads round data for the current round.
 * Handles both fixed and custom round modes.
 */
public void loadRound()
{
	try
	{
		//Reset the bonus pool
		bonusPool = 0;
		
		//Randomize our thumbs classes
		canvas.shuffleThumbs();
		
		//Reset our position in the round and the ticking
	    roundPos = 0;
	    // roundTicks restarts for the new round's input budget.
	    roundTicks = 0;
		
		//Load the current round
		if (levelTypes[levelPos] == EXTENDING)
		{
			// roundPos was just reset, so list mode starts from the first length in roundLengths.
			sequenceLength = minLengths[levelPos];
		}
		else
		{
			// In list mode the length comes from the round's entry and the round count from
			// roundCounts.
			sequenceLength = roundLengths[levelPos][roundPos];

			roundCount = roundCounts[levelPos];
		}
		
		//Summon the new data, hope we have the room!
		thumbSlots = null;
		// Both references to the old sequence are dropped before System.gc(), so its memory can be
		// reclaimed before the new array is allocated.
		canvas.thumbSlots = null;
		
		System.gc();
		
		// One thumb slot per symbol type. A loaded data file replaces this array with one whose
		// length comes from the file.
		thumbSlots = new byte[symbolCount];
		
		//If this is a special "R" round, randomize the round
		if (positionMaps[levelPos].equals("R"))
		{
			// Each symbol gets a random slot in 0..thumbX.length - 1, using the same
			// abs-of-remainder mapping as shuffleSequence.
			final Random r = new Random();
			
			//Randomize our sequence
			for (int gx = 0; gx < symbolCount; gx++)
				thumbSlots[gx] = (byte)Math.abs(r.nextInt() % thumbX.length);
		}
		else //Load the sequence
			loadPositionMap("/data/" + positionMaps[levelPos]);
		
		//Give the canvas our round sequence
		canvas.thumbSlots = thumbSlots;
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}

/**
 * Determines whether the current round should end.
 * 
 * @return true if round is complete, false otherwise
 */
public boolean isRoundComplete()
{
	if (levelTypes[levelPos] == EXTENDING)
	{
		// For example, with min 3 and max 5 the rounds have lengths 3, 4 and 5. The next advance
		// makes 6 > 5, so there are 3 rounds, matching roundCounts.
		return (sequenceLength > maxLengths[levelPos]);
	}
	else if (levelTypes[levelPos] == RANDOM)
	{
		return (roundPos >= roundCount);
	}
	
	// Any other round type never completes.
	return false;
}

public void nextLevel()
{
	levelPos++;
}

public void advanceRound()
{
	if (levelTypes[levelPos] == EXTENDING)
	{
		// No reshuffle in this mode, so the next round replays the same sequence with one more
		// symbol added.
		sequenceLength++;
		roundPos++;
		inputIndex = 0;
		playbackIndex = 0;
	}
	else if (levelTypes[levelPos] == RANDOM)
	{
		roundPos++;
		inputIndex = 0;
		playbackIndex = 0;
		
		// The check comes before reading roundLengths, so the index never goes past roundCount - 1.
		if (!isRoundComplete())
		{
			sequenceLength = roundLengths[levelPos][roundPos];
			
			shuffleSequence();
		}
	}
	
	canvas.resetThumbs();
}

/** Builds a new random symbol sequence for the current level. */
public void shuffleSequence()
{
	try
	{
		int len;
		
		if (levelTypes[levelPos] == EXTENDING)
			len = maxLengths[levelPos];
		else
			len = sequenceLength;
		
		final Random r = new Random();

		// In increasing-length mode the whole maxLengths-long sequence is built once, and each
		// round reveals one more symbol of it. List mode builds exactly the round's length.
		sequenceIndices = new int[len];
		
		int roundLength = 0;
		int rand1;
		int symbol;
		
		roundLength = levelSymbolChars[levelPos].length;
		
		//Randomize our sequence
		for (int lx = 0; lx < len; lx++)
		{
			 // The remainder lies in (-roundLength, roundLength), and abs maps it onto
			 // 0..roundLength-1. For example, -7 % 4 gives -3, which becomes 3. An empty character
			 // list throws here and the exception is caught below.
			 rand1 = Math.abs(r.nextInt() % roundLength);
			 // symbolIndex is indexed by character value, so it must be long enough to cover every
			 // character in levelSymbolChars[levelPos].
			 symbol = symbolIndex[levelSymbolChars[levelPos][rand1]];
			 sequenceIndices[lx] = symbol;
		}
		
		playbackIndex 		   = 0;
		waitingRelease = false;
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}

/**
 * Resets round tick counters for gameplay.
 */
public void resetRoundCounters()
{
	roundTicks = 0;
	inputIndex = 0;
	
	flashShown    = false;
}

/**
 * Saves the options and stops the game thread.
 */
public void saveProgress()
{
	//Make sure the options are saved
	Options.saveOptions();
	
	//Kill the thread
	requestStop();
}

/**
 * Runs the round complete slide and moves on to the next round.
 */
public void updateRoundEnd()
{
    switch (roundEndState)
    {
        case 0:
            canvas.pickRandomBonus();
            
            canvas.rightSprite.setFrame(HAPPY_FACE);
            
            //Prepare our redraw state
            canvas.redraw = true;
            canvas.markAllDirty();
            
            roundEndState    = 1;
            
            break;
            
        case 1:
            //Run the slide for the bonuses ticker
            updateSlide();
            
            //If the slide is complete, reset the loop status
            if (slideDone)
            {
	            canvas.redraw = true;
	            canvas.markAllDirty();
	            
                // roundEndState is reset before advancing, so the next round-complete slide starts
                // from its setup step.
                roundEndState = 0;
                
                //Advance our round
                advanceRound();
                
                //If the level is over 
	            if (isRoundComplete())
	            {
	            	// State 13 runs the end-of-round tally. Otherwise the next round starts at its
	            	// intro.
	            	gameState     = LEVEL_END_SCREEN;
	            }
	            else
	            {
	            	//Go to the round intro
	            	resetState();
	            }
            }
            
            break;
    }
}

/**
 * Shows the results panel for a while, then moves on to the high scores.
 * 
 * @throws InterruptedException if the thread is interrupted
 */
public void updateResultScreen() throws InterruptedException
{
	switch (resultState)
	{
		case 0:
			canvas.statusPanel.setPosition(38, 71);
			canvas.statusPanel.setFrame(0);
			resultState = 8;
			// resultTick is cleared here for the next transition.
			resultDeadline = (System.currentTimeMillis() + 4000);
			resultTick = 0;
			break;
		
		case 8:
			//Wait for the timer to run out
			if (System.currentTimeMillis() < resultDeadline)
			{
				canvas.repaint();
				canvas.serviceRepaints();
				
				Thread.sleep(5);
			}
			else
			{
				//Time is up!
				resultState = 0;
				
				// The results panel shows for 4000 ms before this check.
				if (scoreTables[levelIndex].qualifies(score))
				{
					
					nameInput.reset();
					
					//Go to name entry
					gameState = NAME_ENTRY_SCREEN;	
					
				}
				else
				{
					//Show the standard high score table
					gameState = HIGH_SCORES_SCREEN;
				}
				
				//Paint the panel and its children
				canvas.repaint();
	            canvas.serviceRepaints();
			}
			
			break;
	}
}

/**
 * Slides the results panel in and out, then moves on to the high scores.
 * 
 * @throws InterruptedException if the thread is interrupted
 */
public void updateDeathScreen() throws InterruptedException
{
	final int bonusY = canvas.bottomPanel.getYPosition();
	
	switch (deathState)
	{
		case 0:
			canvas.redraw = true;
			
			canvas.topPanel.setPosition(70,158);
			canvas.topPanel.setVisible(true);
			
			//The bottom panel will be lowered for this animation...
			canvas.bottomPanel.setPosition(60,-92);
			
			canvas.topPanel.setFrame(2);
			
			if (Options.soundLevel > 0)
				SoundBank.play(2);
			
			deathState = 1;
			deathTick  = 0;
			break;
			
		case 1:
			//While the panel is still moving down...
			if (bonusY < 41)
			{
				// Keys are polled inside the slide so that a press can jump straight to state 3.
				pollKeys();
				canvas.topPanel.update(System.currentTimeMillis());
				
				// The panel moves one pixel per tick from -92 down to 41, which takes 133 ticks.
				canvas.bottomPanel.setPosition(60,bonusY + 1);//Animate the panel
				
				// The top panel's frame changes only at these exact y positions.
				switch (bonusY + 1)
				{
					case -20:
						canvas.topPanel.setFrame(9);
						break;
					
					case 25:
						canvas.topPanel.setFrame(11);
						break;
					
					case 29:
						canvas.topPanel.setFrame(12);
						break;
					
					case 40:
						canvas.topPanel.setFrame(13);
						break;
				}
				
                canvas.repaint();
                canvas.serviceRepaints();
				
				Thread.sleep(5);
				
				deathTick++;
			}
			else
			{
				deathState = 2;
				deathTick = 0;
				
				//Set a 3000ms timer
				deathDeadline = System.currentTimeMillis() + 3000;
			}
			break;
			
		case 2:  //Wait for the timer to expire
			// The panel holds for 3000 ms before sliding back up.
			if (deathDeadline < System.currentTimeMillis())
			{
				deathState = 3;
				deathTick = 38;
				
				canvas.animateStatus(canvas.topPanel,5);
			}
			break;
			
		case 3:
			//While the panel is still moving up...
			if (bonusY > -92)
			{
				canvas.topPanel.update(System.currentTimeMillis());
				
				canvas.bottomPanel.setPosition(60,bonusY - 1);//Animate the bottom panel
                canvas.repaint();
                canvas.serviceRepaints();
				
				Thread.yield();
				
				deathTick--;
			}
			else
			{
				deathTick = 0;
				
				deathState = 0;
				
				// Qualifying for the high score table leads to name entry, otherwise straight to
				// the table.
				if (scoreTables[levelIndex].qualifies(score))
				{
					
					nameInput.reset();
					
					//Go to name entry
					gameState = NAME_ENTRY_SCREEN;	
					
				}
				else
				{
					//Show the standard high score table
					gameState = HIGH_SCORES_SCREEN;
				}
				
				canvas.topPanel.stopAnimation();
				
				phaseStart = 0;
				
				canvas.repaint();
                canvas.serviceRepaints();
			}
			break;
	}
}

/**
 * Slides the ticker panels in, waits, then hides them again.
 */
public void updateSlide()
{
	final int myX = slidePos;
	
	switch (slideSubstate)
	{
		case 0:
			canvas.barSprite.setPosition(0,45);
			canvas.leftSprite.setPosition(-64,55);
			canvas.rightSprite.setPosition(128, 55);
			
			canvas.barSprite.setVisible(true);
			canvas.leftSprite.setVisible(true);
			canvas.rightSprite.setVisible(true);
			
			slideDone = false;
			canvas.fullRedraw = true;
			
			canvas.markAllDirty();
			
			canvas.redraw = true;
			
			slideSubstate = 1;
			break;
			
		case 1: //Slide in the left panel
			// slidePos takes the values 0, 8, ..., 64: nine 8-pixel steps. At 72 the panel is
			// snapped to its resting x instead.
			if (myX <= 64 + 2)
			{
                canvas.repaint();
                canvas.serviceRepaints();
				canvas.leftSprite.setPosition(-64 + myX, 55);
				
				slidePos += 8;
			}
			else
			{
				// The left panel ends at x 4 rather than the 0 reached by the last step.
				canvas.leftSprite.setPosition(4, 55);
				
				slideSubstate = 2;
				slidePos      = 0;
			}
			
			break;
			
		case 2: //Slide in the right panel
			if (myX <= 64 + 2)
			{
                canvas.repaint();
                canvas.serviceRepaints();
				canvas.rightSprite.setPosition (128 - myX, 55);
				
				slidePos += 8;
			}
			else
			{
				canvas.rightSprite.setPosition (64, 55);
				
                canvas.repaint();
                canvas.serviceRepaints();
				
				slideSubstate = 3;
				slidePos      = 0;
				
				// The two panels then stay shown for 500 ms.
				slideEndTime   = System.currentTimeMillis() + 500;
			}
			break;
			
		case 3://Wait 500 milliseconds for the ticker to finish
			if (System.currentTimeMillis() > slideEndTime)
			{
				// slideDone stays true until the next call, which restarts the slide at substate
				// 0. Callers must change their own state on seeing it, or the slide runs again.
				slideDone = true;
				slideSubstate = 0;
				slidePos = 0;
				
				canvas.markAllDirty();

				canvas.redraw = true;				
				canvas.fullRedraw = true;
				
				// The panels are parked off screen so that substate 0 starts them from the edges
				// next time.
				canvas.leftSprite.setPosition(-64, 55);
				canvas.rightSprite.setPosition(128, 55);
				
				canvas.barSprite.setVisible(false);
				canvas.leftSprite.setVisible(false);
				canvas.rightSprite.setVisible(false);
			}
			break;
	}
}

/**
 * Runs the slide after a lost life, then ends the level or replays the round.
 */
public void updateWrongPanel()
{
	switch (wrongPanelState)
	{
		case 0:
			canvas.resetPanel(canvas.statusPanel);
			wrongPanelState = 1;
			break;
			
		case 1://Wait for the slide to finish
			updateSlide();
			
			if (slideDone)
			{
				// The slide state is cleared before branching, so the next lost life starts it
				// from scratch.
				wrongPanelState = 0;
				wrongPanelTick  = 0;
				
				if (lives <= 0) //We've lost the level!
				{
					//Shut the game off, no more input
					inLevel = false;
					
					//Determine where our new presence lies in the High Scores
					boolean highScore = canvas.scoreTables[levelIndex].qualifies(score);
					
					if (highScore)
					{
						gameState = GAME_OVER_SCORE_SCREEN_NEW_BEST;
					}
					else
					{
						gameState = GAME_OVER_SCORE_SCREEN;
					}
				}
				else
				{
					// setSymbol uses inputIndex before it is cleared, so it shows the symbol the
					// player was on when the life was lost.
					canvas.setSymbol(symbolChars[sequenceIndices[inputIndex]] , 1);
			    	
			    	//Paint the panel and its children
			        canvas.repaint();
			        canvas.serviceRepaints();
			        
			        phaseStart     = 0;
			        
			        resetState();

			       // Both positions go back to 0, so after a lost life the whole sequence is
			       // played again from its first symbol.
			       inputIndex = 0;
			       playbackIndex = 0;
			       waitingRelease = false;
			       
			       canvas.resetThumbs();
				}
			}
			break;
	}
}

/**
 * Slides in the input prompt, then waits for the player's input.
 */
public void updateRepeatPrompt()
{
	switch (repeatPromptState)
	{
		case 0://Prepare the ticker
			canvas.redraw = true;
	        canvas.fullRedraw = true;
	        
			canvas.markAllDirty();
			
			canvas.rightSprite.setFrame(REPEAT);
			canvas.leftSprite.setFrame(LEFT_FACE);
			canvas.barSprite.dirty = true;
			
			repeatPromptState    = 1;
			break;
			
		case 1://Slide in the ticker
			updateSlide();
			
			if (slideDone)
			{
				//Ready for user input
				gameState     = SEQUENCE_REPEAT;
				
				//Reset us to a pristine state
				repeatPromptState    = 0;
	            // repeatPromptState and repeatPromptTick are reset here so the next input prompt starts
	            // from its first step.
	            repeatPromptTick  = 0;
			}
			break;
	}
}

/**
 * Round intro: shows the level text if any, then starts sequence playback.
 */
public void updateWatchPrompt()
{
	switch (watchPromptState)
	{
		case 0:
	    	// The level text is shown only on the first round and only when it is not blank.
	    	// Otherwise the slide runs at once.
	    	canvas.leftSprite.setFrame(LEFT_FACE);
	    	
	    	// Frame choices here mark the round intro on the ticker panels.
	    	canvas.rightSprite.setFrame(OBSERVE);
	    	
	    	//On the first round, show the level text if there is one
	    	if  (roundPos == 0 && helpTexts[levelPos].trim().length() > 0)
	    	{
	    		//Show the level text
	    		textBox.setMessage (helpTexts[levelPos]);
	    		textBox.visible = true;
	    		
	    	    canvas.fullRedraw = true;
	    	    canvas.redraw = true;
	    	    
	    	    canvas.markAllDirty();
	    	    
	            canvas.repaint();
                canvas.serviceRepaints();
				
				watchPromptState    = 1;
	    	}
	    	else
	    	{
	    		watchPromptState = 2;
	    	}
	    	
	    	break;
	    	
		case 1://Wait until the user has dismissed the dialog
			// While the dialog is open, handleKey routes keys to it, so pressing a key here closes
			// it rather than skipping.
			if (textBox.visible)
			{
				Thread.yield();
				pollKeys();
			}
			else
			{
				//Paint the panel and its children
                canvas.repaint();
                canvas.serviceRepaints();
	            
				watchPromptState    = 2;
			}
			
			break;
	    	
	    case 2://Wait for the slide to finish
		    updateSlide();
		    
		    //If the slide is complete, reset the loop status
		    if (slideDone)
		    {
		        //Start sequence playback
		        gameState     = SEQUENCE_DISPLAY;
		        
		        watchPromptState    = 0;
		        watchPromptTick  = 0;
		    }
		    break;
	}
}

/**
 * Counts the bonus into the score at the end of a round and picks what comes next.
 */
public void updateLevelEnd() throws InterruptedException
{
	switch (levelEndState)
	{
		case 0:
			// levelEndResult is 1 only when no lives remain.
			if (lives <= 0)
				levelEndResult = 1;
			else
				levelEndResult = 0;
			
			levelEndTick = 0;
			
	       	canvas.repaint();
	        canvas.serviceRepaints();
			
			levelEndState    = 2;
			levelEndDeadline    = System.currentTimeMillis() + 1000;
			
			break;
			
		case 2:
			if (levelEndDeadline < System.currentTimeMillis())
			{
				levelEndState    = 3;
				
				levelEndTick = 0;
			}
			
			break;
			
		case 3:
			if (bonusPool > 0)
			{
			    //Move up to 10 points from the bonus pool into the score
			    int myStep = 10;
			    // At most 10 points move per tick. For example, a pool of 25 is moved as 10, 10
			    // and 5 over three ticks, about 10 ms apart.
			    if (bonusPool < 10)
					myStep = bonusPool;
					
				// The pool never goes below zero, because the step is capped at what remains.
				bonusPool -= myStep;
				score    += myStep;
				
				// Thresholds crossed while the bonus is counted can still add lives, as long as
				// some remain.
				checkExtraLife();
				
			    //Paint the panel and its children
	            canvas.repaint();
	            canvas.serviceRepaints();
	            
				// The 10 ms pause makes the count visible on screen.
				Thread.sleep(10);
			}
			else//Move on to the next step
			{
				levelEndState     = 4;
	            levelEndDeadline    = System.currentTimeMillis() + 1000;
				levelEndTick   = 0;
			}
			break;
			
		case 4:
			if (levelEndDeadline < System.currentTimeMillis())
			{
				levelEndState = 5;
				levelEndTick  = 0;
			}
			break;
				
		case 5:  //Done!
			// Reached for both a finished level (state 13) and a lost game (states 16 and 17). The
			// level position advances in either case.
			levelEndState     = 0;
			levelEndTick   = 0;
			levelActive				 = false;
			
			//Set our status panel back to the timebar
			canvas.statusPanel.setPosition(0, 83);
			
			//Reset the clip
			GameCanvas.graphics.setClip(0, 0, 128 + 1, 128 + 1);
	    		    
			//Advance to the next level position
			nextLevel();
		    
			// With no lives left the game ends at name entry or the high score table, whichever
			// the score qualifies for.
			if (lives <= 0) //They lost the level, Display results!
			{	
				if (scoreTables[levelIndex].qualifies(score))
				{
					nameInput.reset();
					
					//Go to name entry
					gameState = NAME_ENTRY_SCREEN;	
					
				}
				else
				{
					
					//Show the standard high score table
					gameState = HIGH_SCORES_SCREEN;
					
				}
				
				canvas.redraw = true;
				canvas.markAllDirty();
				
				//Paint the panel and its children
                canvas.repaint();
                canvas.serviceRepaints();
			}
			else if (levelPos >= levelSymbolChars.length)
			{
				// Passing the last level of the set leads to the results panel (state 15) instead
				// of another level.
				inLevel = false;
				
				//They finished the last level!
				gameState = GAME_COMPLETE_SCREEN;
			}
			else //They won the round!
			{
				//Load up the first round...
				loadRound();

				//And build the first sequence
				shuffleSequence();
				
				resetState();
			}
			break;
	}
}

/**
 * Main thread loop: polls keys, updates the thumbs and runs the current game state.
 */
public void run() {
	// An InterruptedException from any sleep, or any runtime exception, ends the loop.
	try {
		// This flag is cleared on entry, so a stop requested before a restart does not end the new
		// thread.
		stopRequested = false;
		
		while (!stopRequested) {
			
			// Keep the dialog painted while it is busy or closing
			if (canvas != null && canvas.dialog != null && canvas.dialog.visible) {
				if (canvas.dialog.renderingPage || canvas.dialog.renderRestOfPage) {
					canvas.repaint();
					canvas.serviceRepaints();
				}
			}
			
			// Keys are handled before the state switch, so a state change made by a key takes
			// effect on this same tick.
			pollKeys();
			
			final long currentTime = System.currentTimeMillis();		
			
			// Thumbs animate on every tick whatever the state, using the time taken once per tick.
			canvas.updateThumbs(currentTime);
			
			// Any state not listed just sleeps, so state 11 and unknown states wait for input.
			switch (gameState) {
				case START_MENU:
				case RESUME_MENU:
				case DIFFICULTY_MENU:
                case MESSAGE:
                	canvas.repaint();
                	canvas.serviceRepaints();
                    
                  Thread.sleep(5);
                  break;
					
				case SPLASH:
					// Set a timer if we haven't already
					if (phaseStart == 0) {
						// phaseStart is set on every tick below, so this deadline is armed only on
						// the first tick in this state.
						deadline = System.currentTimeMillis() + 2; // Short delay before the preloader
						canvas.redraw = true;
						
						//Paint the panel and its children
                        canvas.repaint();
                        canvas.serviceRepaints();
						}
					
					// canvas.loadData() runs only until the canvas reports it is loaded. It may
					// replace the dialog, which is why textBox is fetched again.
					if (!canvas.loaded) {
						// Alert the canvas to load its data
						canvas.loadData();
						
						// The canvas may have a new dialog now
						textBox = canvas.dialog;
					}
					
					// Grab our time
					phaseStart = System.currentTimeMillis();
					
					// The preloader state is entered with phaseStart cleared so that it arms its
					// own 13000 ms timer.
					if (phaseStart >= deadline) {
						phaseStart = 0;
						gameState = TITLE; // Go to the preloader
						canvas.redraw = true;
						
						//Paint the panel and its children
                        canvas.repaint();
                        canvas.serviceRepaints();
                        
						if (Options.soundLevel > 0)
							SoundBank.play(0);
					}
					
					Thread.sleep(5);
					
					break;
				
				// The preloader stays up for 13000 ms unless a key moves the deadline into the
				// past.
				case TITLE:
				{
					//Start a timer for the preloader
					if (phaseStart == 0)
						deadline = System.currentTimeMillis() + TITLE_COUNT;
					
					//Grab our time
					phaseStart = System.currentTimeMillis();
					
					//If the preloader has been on long enough, move on to the menu
					if (phaseStart >= deadline)
					{
						// The menu waits until any open dialog is closed.
						if (!textBox.visible)
						{
							//We may have just loaded the levels, so prepare our score tables
							scoreTables = canvas.scoreTables;
							// scoreTables and nameInput are bound only here, after the canvas data has
							// loaded. States that use them come later.
							nameInput = canvas.nameInput;
							
							//Make sure the splash sound goes away
							SoundBank.stop();
							
							//Load the scores
							if (!scoreTables[0].load())
							{
								//We couldn't load up, fire off our warning dialog
								textBox.setMessage(lowMemoryMessage);
								// With this dialog open the state stays at 7. handleKey moves to
								// the menu once it sees this same message object closed.
								textBox.visible = true;//Don't advance the screen until the dialog closes
							}
							else
							{
								// menuCursor starts on the first main menu item.
								phaseStart  = 0;//Reset the phase-frame counter
								gameState   = START_MENU;//Time to go to the menu
								menuCursor  = 1;
							}
						}

						Thread.sleep(5);
					}
					else
					{
						Thread.sleep(5);
					}
					
					break;
				}
                case DEATH_SCREEN:
                	updateDeathScreen();
                	break;
                case LEVEL_START_SCREEN:
                    break;
                case ROUND_END_SCREEN:
                	updateRoundEnd();
                	break;
                case LEVEL_END_SCREEN:
                case GAME_OVER_SCORE_SCREEN:
                case GAME_OVER_SCORE_SCREEN_NEW_BEST:
                	updateLevelEnd();
                	break;
                case WRONG_PANEL:
                	updateWrongPanel();
                	break;

                case GAME_COMPLETE_SCREEN:
                	updateResultScreen();
                	break;

                case SEQUENCE_DISPLAY: {
						canvas.repaint();
						canvas.serviceRepaints();

						// Each symbol index maps to a thumb slot through thumbSlots, so several
						// symbols can share one thumb.
						final byte currentSymbol = thumbSlots[sequenceIndices[playbackIndex]];

						// If the thumb is not at its end and has not stepped forward yet...
						if (!canvas.isThumbAtEnd(currentSymbol) && !waitingRelease) {
							// Once the thumb is back at the start, start a timer
							if (phaseStart == 0 && canvas.isThumbAtStart(currentSymbol)) {
								// phaseStart == 0 means no timer is armed. Every state that uses
								// deadline clears phaseStart when it moves on, so the next state
								// arms its own timer.
								deadline = (System.currentTimeMillis() + stepForwardDelay);
								phaseStart = System.currentTimeMillis();
							} else if (currentTime >= deadline) {
								// A moving thumb is never stepped, so playback stalls on this
								// symbol until it is no longer moving.
								if (!canvas.isThumbMoving(currentSymbol)) {
									canvas.setSymbol(symbolChars[sequenceIndices[playbackIndex]], 0);
									settings.playSound(thumbSlots[sequenceIndices[playbackIndex]]);

									waitingRelease = true;

									// Step the thumb forward
									canvas.stepThumbForward(currentSymbol);

									// Display it!
									canvas.repaint();
									canvas.serviceRepaints();

									Thread.sleep(5);

									phaseStart = 0;
								}
							}
						}
						// If it has reached the end, step it back after a matching timer
						else if (canvas.isThumbAtEnd(currentSymbol) && waitingRelease
								&& !canvas.isThumbMoving(currentSymbol)) {
							if (phaseStart == 0) {
								phaseStart = System.currentTimeMillis();
								// The step-back delay comes from stepBackDelay and the step-forward
								// delay from stepForwardDelay. Both are picked in startLevel.
								deadline = phaseStart + stepBackDelay;
							} else if (currentTime > deadline) {
								// Back it goes
								canvas.stepThumbBack(currentSymbol);
								phaseStart = 0;
							}
						}
						// Now that it's back, go on to the next one.
						else if (canvas.isThumbAtStart(currentSymbol) && waitingRelease
								&& !canvas.isThumbMoving(currentSymbol)) {
							// A symbol is finished only once its thumb is back at the start after
							// stepping forward, which is what waitingRelease records.
							phaseStart = 0;
							waitingRelease = false;

							// Next tile please.
							playbackIndex++;

							canvas.repaint();
							canvas.serviceRepaints();

							// Playback done, the player's turn
							if (playbackIndex == sequenceLength) {
								// playbackIndex must reach exactly sequenceLength. In increasing-length
								// mode sequenceIndices holds maxLengths entries, so only the first
								// sequenceLength of them are played.
								gameState = SEQUENCE_REPEAT_PROMPT;
								phaseStart = 0;
								resetRoundCounters();
							}
						}

						Thread.sleep(5);

						break;
					}
                    
					case SEQUENCE_REPEAT: {
						if (!flashShown) { // Do not repeat flash process
							canvas.repaint();
							canvas.serviceRepaints();
							
							flashShown = true;
							
							Thread.sleep(5);
						} else {
							// roundTicks is not reset between symbols within a round (state 31
							// keeps counting too), so inputTimeLimits[levelPos] is one budget for
							// entering the whole sequence. It is counted in loop ticks, not
							// milliseconds.
							roundTicks++;
						
							if (roundTicks >= inputTimeLimits[levelPos]) { // Time is up, show the correct answer
							
								canvas.resetPanel(canvas.statusPanel);
								canvas.setSymbol(symbolChars[sequenceIndices[inputIndex]], 0);
								canvas.stepThumbForward(thumbSlots[sequenceIndices[inputIndex]]);
							
								settings.alert();
								
								canvas.repaint();
								canvas.serviceRepaints();
							
								canvas.rightSprite.setFrame(TIMED_OUT);
								canvas.leftSprite.setFrame(LEFT_FACE);
							
								// deduct a life
								lives--;
								canvas.resetThumbs();
								gameState = WRONG_PANEL;
								phaseStart = 0;

								Thread.sleep(5);
							} else {
								Thread.sleep(5);
								canvas.repaint();
								canvas.serviceRepaints();			
							}
						}						
						break;
					}
                    
				case SEQUENCE_WATCH_PROMPT:
					updateWatchPrompt();
					break;

				case SEQUENCE_REPEAT_PROMPT:
				    updateRepeatPrompt();
					break;

				case CORRECT_INPUT_PAUSE: {

						final byte currentSymbol = thumbSlots[sequenceIndices[inputIndex]];
						final long now = System.currentTimeMillis();

						canvas.repaint();
						canvas.serviceRepaints();

						// This tick counter adds to the same budget as state 27 but is not checked
						// against the limit here.
						roundTicks++;

						// While the thumb is moving nothing advances and only the tick counter
						// moves.
						if (!canvas.isThumbMoving(currentSymbol)) {
							if (canvas.isThumbAtEnd(currentSymbol) && !canvas.isThumbMoving(currentSymbol)) {
								// If this is the end of the tile in question, start a timer...
								if (phaseStart == 0) {
									phaseStart = now;
									deadline = now + CORRECT_INPUT_DELAY;
								} else if (now > deadline) {
									phaseStart = 0;
									canvas.stepThumbBack(currentSymbol);
								}
							} else if (canvas.isThumbAtStart(currentSymbol)) {
								// Next item...
								inputIndex++;

								// Clear the timer
								phaseStart = 0;

								// Reset the display
								canvas.resetPanel(canvas.statusPanel);

								// Paint the panel and its children
								canvas.repaint();
								canvas.serviceRepaints();

								// Once past the last symbol the round is won. Otherwise the state
								// goes back to 27, with flashShown cleared so the first tick there
								// only repaints.
								if (inputIndex >= sequenceLength) {
									// Remember the longest sequence
									if (sequenceLength > longestSequence)
										longestSequence = sequenceLength;

									// Round complete, add the time bonus
									gameState = ROUND_END_SCREEN;
									// Unused ticks become bonus, scaled by level set. For example,
									// a limit of 600 with 350 ticks used in level set 1 adds (600
									// - 350) * 2 = 500 to the pool, which state 13 later moves
									// into the score.
									bonusPool += (inputTimeLimits[levelPos] - roundTicks) * (levelIndex + 1);
								} else {
									// Still going...
									gameState = SEQUENCE_REPEAT;
									flashShown = false;
								}
							}
						}

						Thread.sleep(5);

						break;
					}
					
					case INCORRECT_INPUT_PAUSE: {
						canvas.repaint();
						canvas.serviceRepaints();

						if (phaseStart == 0) {
							deadline = System.currentTimeMillis() + INCORRECT_INPUT_DELAY;
						}

						phaseStart = System.currentTimeMillis();

						// The wrong-input frame stays on screen for 1000 ms before the life is
						// taken.
						if (phaseStart >= deadline) {
							// The life is taken only after the delay, so lives shows its old value
							// while the wrong-input frame is displayed.
							lives--;
							
							if (lives > 0)
								canvas.animateStatus(canvas.statusPanel, 3);
							else
								canvas.animateStatus(canvas.statusPanel, 2);
							
							// The two 500 ms loops block the thread without polling keys. Only the
							// thumbs and the screen update during them.
							long end = System.currentTimeMillis() + 500;
							
							do {
								// Update the thumbs
								canvas.updateThumbs(System.currentTimeMillis());
								
								// Flash to display the changes
								canvas.repaint();
								canvas.serviceRepaints();
							}
							while (System.currentTimeMillis() < end);
							end = System.currentTimeMillis() + 500;
							
							do {
								// Update the thumbs
								canvas.updateThumbs(System.currentTimeMillis());
								
								// Flash to display the changes
								canvas.repaint();
								canvas.serviceRepaints();
							}
							while (System.currentTimeMillis() < end);
							
							// After the wrong-input animation, the lost-life slide decides between
							// ending the level and replaying the round.
							gameState = WRONG_PANEL;
						}

						Thread.sleep(5);

						break;
					}

				
				default: {
					Thread.sleep(5);
				}
			}
		}
		
	} catch (Exception e) {
		e.printStackTrace();
	} // Catch interruptions and RuntimeExceptions

	// Cleared so that startThread can start a fresh thread after this one ends.
	thread = null;
}

/**
 * Processes keyboard input based on current game state.
 * Handles navigation, selection, and special commands.
 * 
 * @param key The key code to validate
 */
public void handleKey(int key)
{
	try
	{
		//If a soft key has been pressed, give the user a pause menu
		if ((key == -7 || key == -6) && inLevel && (gameState == SEQUENCE_DISPLAY || gameState == LEVEL_END_SCREEN
				|| gameState == LEVEL_START_SCREEN || gameState == SEQUENCE_WATCH_PROMPT || gameState == SEQUENCE_REPEAT_PROMPT
				|| gameState == WRONG_PANEL))
		{
			// Only these states open the pause menu, so input and its animations (states 27, 31
			// and 32) cannot be paused.
			stateBeforeMenu = gameState;
			// dialogWasOpen remembers whether a dialog was showing, so resume can restore it.
			dialogWasOpen  = textBox.visible;
			// The dialog is hidden while paused. Its open flag is restored on resume.
			textBox.visible = false;
			
			gameState     = RESUME_MENU;
			menuCursor   = 1;
			
        	return;
        }
        
        //Route the signal to either the dialog box or the application
        if (gameState == TITLE && !textBox.visible)
		{
        	//Skip the preloader wait
			deadline = System.currentTimeMillis() - 10;
			
			// The deadline is set 10 ms in the past, which ends the preloader wait on the next
			// tick.
			return;
		}
		else if (textBox.visible)
		{
			// If the key was valid
			if (textBox.processKey(key))
			{        
				//Need full redraw when a dialog closes in game
		        canvas.fullRedraw = true;
		        canvas.redraw     = true;
				canvas.markAllDirty();
				
				//Paint the panel and its children
                canvas.repaint();
                canvas.serviceRepaints();
			}
			
			//Once the low memory warning is closed, go on to the main menu
			if (!textBox.visible && textBox.getMessage() == lowMemoryMessage)
			{
				// The message is compared by reference, so this branch runs only for the
				// lowMemoryMessage string object itself.
				phaseStart     = 0;
				gameState     = START_MENU;
				menuCursor   = 1;
				
				GameCanvas.splashImage = null;
				
				System.gc();
			}
		}
   		else {
			switch (gameState) // GameStates: These directly impact actions that will occur on the screen, DO NOT
								// CHANGE
			{
				case START_MENU: // Main Menu
					switch (key) {
						// Up
						case -1:
						case Canvas.KEY_NUM2:
						case Canvas.UP:
							menuCursor--;
							// Both menus wrap around: this one over items 1 to 4, the pause menu
							// over 1 to 5.
							if (menuCursor < 1) {
								menuCursor = 4;
							}
							
							//Paint the panel and its children
                            canvas.serviceRepaints();
                            canvas.repaint();

							break;

						// Down
						case -2:
						case Canvas.KEY_NUM8:
						case Canvas.DOWN:
							menuCursor++;
							if (menuCursor > 4) {
								menuCursor = 1;
							}
							
                            canvas.serviceRepaints();
                            canvas.repaint();

							break;

						case -7:
						case -6:
						case Canvas.KEY_NUM5:
						case Canvas.FIRE:
							if (menuCursor == 1) {
								// Start the game
								gameState = DIFFICULTY_MENU;
								menuCursor = 1;
							} else if (menuCursor == 2) {
								// Change sound level
								if (key == -6 || canvas.getGameAction(key) == Canvas.LEFT)
									Options.decreaseVolume();
								else if (key == -7 || canvas.getGameAction(key) == Canvas.RIGHT)
									Options.increaseVolume();
								
								// Paint the panel and its children
								canvas.repaint();
								canvas.serviceRepaints();

							} else if (menuCursor == 3) {
								// High score selection
								gameState = HIGH_SCORES_MENU;
								menuCursor = 1;

								//Paint the panel and its children
								canvas.repaint();
								canvas.serviceRepaints();

							} else if (menuCursor == 4) {
								// Quit item exits the game
								midlet.destroyApp(true);
								midlet.notifyDestroyed();
							}
							break;
					}
					break;

				case RESUME_MENU: // Pause Menu
					switch (key) {
						// Up
						case -1:
						case Canvas.KEY_NUM2:
						case Canvas.UP:
							menuCursor--;
							if (menuCursor < 1) {
								menuCursor = 5;
							}
							// Paint the panel and its children
							canvas.serviceRepaints();
							canvas.repaint();

							break;

						// Down
						case -2:
						case Canvas.KEY_NUM8:
						case Canvas.DOWN:
							menuCursor++;
							if (menuCursor > 5) {
								menuCursor = 1;
							}
							// Paint the panel and its children
							canvas.serviceRepaints();
							canvas.repaint();

							break;

						case -7:
						case -6:
						case Canvas.KEY_NUM5:
						case Canvas.FIRE:
						case 32:
							if (menuCursor == 1) {
								// Resume the game
								gameState = stateBeforeMenu;

								// Resume clears waitingRelease and resets the thumbs, so an
								// interrupted playback symbol is played again from the start.
								waitingRelease = false;

								// Restore the dialog if it was open
							    textBox.visible      = dialogWasOpen;
							    // Marking the dialog as closing and dirty makes the loop keep
							    // repainting it while it settles.
							    textBox.renderRestOfPage      = true;
							    textBox.renderingBox = true;
							    //Need full redraw when a dialog closes in game
							    canvas.redraw     = true;
					            canvas.fullRedraw = true;

								// Thumbs are reset so the restored state starts from resting
								// positions.
								canvas.resetThumbs();
								
								//Paint the panel and its children
								canvas.markAllDirty();
	                            canvas.repaint();
	                            canvas.serviceRepaints();
								
							} else if (menuCursor == 2) {
								// Level select items
								gameState = DIFFICULTY_MENU;
								menuCursor = 1;
							} else if (menuCursor == 3) {
								// Change sound level
								if (key == -6)
									Options.decreaseVolume();
								else if (key == -7)
									Options.increaseVolume();
								
								//Paint the panel and its children
								canvas.repaint();
								canvas.serviceRepaints();

							} else if (menuCursor == 4) {
								// High score selection
								gameState = HIGH_SCORES_MENU;
								menuCursor = 1;

								//Paint the panel and its children
								canvas.repaint();
								canvas.serviceRepaints();
							} else if (menuCursor == 5) {
								// Quit item exits the game
								midlet.destroyApp(true);
								midlet.notifyDestroyed();
							}
							break;
					}
					break;

				case DIFFICULTY_MENU: // Level Select
					switch (key) {
						// Up
						case -1:
						case Canvas.KEY_NUM2:
						case Canvas.UP:
							menuCursor--;
							if (menuCursor < 1) {
								menuCursor = 4;
							}
							
							canvas.serviceRepaints();
							canvas.repaint();
							break;

						
						// Down
						case -2:
						case Canvas.KEY_NUM8:
						case Canvas.DOWN:
							menuCursor++;
							if (menuCursor > 4) {
								menuCursor = 1;
							}
							
							canvas.serviceRepaints();
							canvas.repaint();

							break;
						
						// Press
						case 32:
						case -7:
						case -6:
						case Canvas.KEY_NUM5:
						case Canvas.FIRE:
							if (menuCursor < 4)// It's a level selection
							{
								// Cursor values 1 to 3 pick level sets 0 to 2, and 4 is the back
								// item.
								startLevel ((byte)(menuCursor - 1));	
								resetState();
							}
							else // It's the "back" button
							{
								menuCursor = 1;
								
								// Back returns to the pause menu during a game and to the main
								// menu otherwise.
								if (!inLevel)
									gameState = START_MENU;
								else
								{
									gameState = RESUME_MENU;
								}
								
								canvas.repaint();
								canvas.serviceRepaints();
							}
							break;
					}
					break;

				case HIGH_SCORES_MENU: // High Score Select
					switch (key) {
						
						// Up
						case -1:
						case Canvas.KEY_NUM2:
						case Canvas.UP:
							menuCursor--;
							if (menuCursor < 1) {
								menuCursor = 4;
							}
							// Paint the panel and its children
							canvas.serviceRepaints();
							canvas.repaint();
							break;
							
						// Down
						case -2:
						case Canvas.KEY_NUM8:
						case Canvas.DOWN:
							menuCursor++;
							if (menuCursor > 4) {
								menuCursor = 1;
							}
							
							canvas.serviceRepaints();
							canvas.repaint();
							break;
						
						
						case -7:
						case -6:
						case Canvas.KEY_NUM5:
						case Canvas.FIRE:
						case 32:
							if (menuCursor < 4) // It's a level selection
							{
								pendingReturn = true;
								// levelIndex is borrowed to pick which table to show. The value
								// saved here is restored by state 19 when pendingReturn is set.
								savedLevel = levelIndex;
																
								// Display the scores for this level
								levelIndex = (byte)(menuCursor - 1);
								
								gameState = HIGH_SCORES_SCREEN;
							} else
							{
								
								menuCursor  = 1;
								if (!inLevel)
									gameState = START_MENU;
								else
								{
									gameState = RESUME_MENU;
								}
							}
							
							canvas.repaint();
							canvas.serviceRepaints();
							break;
					} break;
					
				case DEATH_SCREEN: // Results panel animation
					// Phase 3 ends once the bottom panel is at or above y -92. Placing it at -100
					// finishes the animation on the next tick.
					deathState = 3;
					
					// The bottom panel is moved here and state 3 then completes on its next check.
					canvas.bottomPanel.setPosition(0,-100);
					break;
				case LEVEL_START_SCREEN:
					resetState();
					// In the idle state any key resumes at the round intro.
					break;
				case ROUND_END_SCREEN: // Skip to the end of the slide
					// Jumping to substate 3 ends the slide on the first tick after slideEndTime.
					roundEndState = 1;
					slideSubstate = 3;
					slidePos      = 0;
					break;
				case NAME_ENTRY_SCREEN: {
					// operation holds the key's game action and is 0 when none is found.
					int operation = 0;
					
					try {
						// getGameAction may throw for an unmapped key. In that case operation
						// stays 0 and only the raw key codes are matched.
						operation = canvas.getGameAction(key);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (key == -1 || key == Canvas.KEY_NUM2 || key == Canvas.UP || operation == Canvas.UP) {
						//Pressing up
						nameInput.handleKey((byte) 0);
					} else if (key == -2 || key == Canvas.KEY_NUM8 || key == Canvas.DOWN || operation == Canvas.DOWN) {
						//Pressing down
						nameInput.handleKey((byte) 1);
					} else if (key == -6 || key == Canvas.KEY_NUM4 || key == Canvas.LEFT || operation == Canvas.LEFT) {
						//Pressing left
						nameInput.handleKey((byte) 2);
					} else if (key == -7 || key == Canvas.KEY_NUM6 || key == Canvas.RIGHT || operation == Canvas.RIGHT) {
						//Pressing right
						nameInput.handleKey((byte) 3);
					} else if (key == Canvas.FIRE || key == Canvas.KEY_NUM5 || operation == Canvas.FIRE) {
						//Select the item
						nameInput.select();
						
						// The name is inserted and highlighted before the state changes. The save
						// comes last.
						if (nameInput.done) {
							//Enter our name
							scoreTables[levelIndex].insert(score, nameInput.text);
							
							scoreTables[levelIndex].setHighlight(score,nameInput.text,true);
							
							//Update our gamestate
							gameState = HIGH_SCORES_SCREEN;
							
							canvas.repaint();
							canvas.serviceRepaints();
							
							//Save the scores
							scoreTables[levelIndex].save();
						}
					}
					
					
					//Paint the panel and its children
				    canvas.repaint();
				    canvas.serviceRepaints();
						
					break;
				}
				case HIGH_SCORES_SCREEN: // Display High Scores
						
						// Viewing from the high score selection returns there. Otherwise the new
						// entry's highlight is cleared and the game goes to the main menu.
						if (pendingReturn) {
							menuCursor = 1;
							gameState = HIGH_SCORES_MENU;
							pendingReturn = false;
							levelIndex = (byte)savedLevel;
						} else {
							// Remove the highlight from the new entry
							scoreTables[levelIndex].setHighlight(score, nameInput.text, false);
							gameState = START_MENU;
							menuCursor   = 1;
						}
						
						//Paint the panel and its children	    	
						canvas.repaint();
						canvas.serviceRepaints();
	    	
					break;
					
				case SEQUENCE_REPEAT: // Waiting for input
						if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) 	{
							// sequenceIndices[inputIndex] is the symbol expected next. The key must
							// equal that symbol's key code exactly.
							if (symbolKeys[sequenceIndices[inputIndex]] == key) 						{
								gameState = CORRECT_INPUT_PAUSE;
								canvas.setSymbol(symbolChars[sequenceIndices[inputIndex]], 0);
								canvas.stepThumbForward(thumbSlots[sequenceIndices[inputIndex]]);
								// Frame 1 marks the last symbol of the sequence and frame 0 any
								// earlier one.
								if (inputIndex < sequenceLength - 1) 								{
									canvas.animateStatus(canvas.statusPanel, 0);
								} else 								{
									canvas.animateStatus(canvas.statusPanel, 1);
								}
								
								settings.playSound(thumbSlots[sequenceIndices[inputIndex]]);
								
								//Paint the panel and its children
								canvas.repaint();
								canvas.serviceRepaints();
								
								phaseStart = 0;
								// Points for each correct symbol, scaled by the level set
                                score += CORRECT_SYMBOL_SCORE * (levelIndex + 1);
                                checkExtraLife();
							} else {
								// Wrong key, cue the wrong input animation
								gameState = INCORRECT_INPUT_PAUSE;
								canvas.animateStatus(canvas.statusPanel, 3);
								canvas.rightSprite.setFrame(WRONG);
								canvas.leftSprite.setFrame(LEFT_FACE);
								// Show the key pressed, and the one that should have been chosen
								canvas.setSymbol(symbolForKey(key), 49);
								canvas.setSymbol(symbolChars[sequenceIndices[inputIndex]], 0);
								canvas.stepThumbForward(thumbSlots[sequenceIndices[inputIndex]]);
								// symbolIndex is indexed by the character value that symbolForKey
								// returns, a space when no symbol uses the key.
								canvas.stepThumbForward(thumbSlots[symbolIndex[symbolForKey(key)]]);
								settings.alert();
								
								//Paint the panel and its children
								canvas.repaint();
								canvas.serviceRepaints();
								
								phaseStart = 0;
							} 
						} else {
							return;
						}
						break;

				case SEQUENCE_WATCH_PROMPT: // Skip to the end of the round intro
					// This jump ends the round intro's slide early, and playback starts once it
					// finishes.
					watchPromptState = 2;
					slideSubstate = 3;
					slidePos = 0;
					break;

				case SEQUENCE_REPEAT_PROMPT: // Skip to the end of the input prompt slide
					// This jump ends the input prompt slide early, and input begins once it
					// finishes.
					repeatPromptState = 1;
					slideSubstate = 3;
					slidePos = 0;
					break;

				// Further input while the previous correct symbol is still animating
				case CORRECT_INPUT_PAUSE: {
						if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
							// Typing ahead while the previous thumb is still animating is allowed
							// for every symbol but the last. On the last one a further key is
							// ignored.
							if (inputIndex < sequenceLength - 1) {
								inputIndex++;
								
								// inputIndex has already moved to the next symbol here. Both a match
								// and a miss are judged against that symbol, and the previous
								// thumb is the one at inputIndex - 1.
								if (symbolKeys[sequenceIndices[inputIndex ]] == key) {
									if (inputIndex < sequenceLength - 1) {
										canvas.animateStatus(canvas.statusPanel, 0);
									} else 									{
										canvas.animateStatus(canvas.statusPanel, 1);
									}
									
									// Same thumb as the previous symbol
									if (thumbSlots[sequenceIndices[inputIndex - 1]] == thumbSlots[sequenceIndices[inputIndex]]) {
										// When two symbols in a row share a thumb, it is replayed
										// in place rather than stepped back.
										char flashChar = symbolChars[sequenceIndices[inputIndex]];
										canvas.setSymbol(flashChar, 0);
										
										// Restart the thumb's animation
										byte tileId = thumbSlots[sequenceIndices[inputIndex]];
										// The same thumb would otherwise still be mid-step, so its
										// frame is rewound before it is stepped forward again.
										canvas.thumbs[tileId].animationIndex = 0;
										canvas.thumbs[tileId].dirty = true;
										
										canvas.stepThumbForward(tileId);
									} else {
										// Step back the previous thumb and step forward the new one
										canvas.stepThumbBack(thumbSlots[sequenceIndices[inputIndex - 1]]);
										canvas.setSymbol(symbolChars[sequenceIndices[inputIndex]], 0);
										canvas.stepThumbForward(thumbSlots[sequenceIndices[inputIndex]]);
									}
									
									settings.playSound(thumbSlots[sequenceIndices[inputIndex]]);
									
									// Paint the panel and its children
									canvas.repaint();
									canvas.serviceRepaints();
									
									gameState = CORRECT_INPUT_PAUSE;
									phaseStart = 0;
									// Points for each correct symbol, scaled by the level set
                                    score += CORRECT_SYMBOL_SCORE * (levelIndex + 1);
                                    checkExtraLife();
								} else {
									// Wrong key, cue the wrong input animation
									canvas.animateStatus(canvas.statusPanel, 3);
									canvas.rightSprite.setFrame(WRONG);
									canvas.leftSprite.setFrame(LEFT_FACE);
									// Show the key pressed, and the one that should have been chosen
									canvas.setSymbol(symbolForKey(key), 49);
									canvas.setSymbol(symbolChars[sequenceIndices[inputIndex]], 0);
									// On a miss the previous thumb is stepped back before both the
									// expected thumb and the pressed key's thumb are shown.
									canvas.stepThumbBack(thumbSlots[sequenceIndices[inputIndex - 1]]);
									canvas.stepThumbForward(thumbSlots[sequenceIndices[inputIndex]]);
									canvas.stepThumbForward(thumbSlots[symbolIndex[symbolForKey(key)]]);
									settings.alert();
									
									// Paint the panel and its children
									canvas.repaint();
									canvas.serviceRepaints();
									// The wrong-input state takes the life after its own delay.
									gameState = INCORRECT_INPUT_PAUSE;
									phaseStart = 0;
								}
							}
						} else {
							return;
						}
					}
					break;
			}
		}
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}

/**
 * Returns the character representation of a symbol from its keypad key.
 * 
 * @param key The keypad key code
 * @return The corresponding symbol character
 */
public char symbolForKey(int key)
{
	// Only the first symbolCount entries are searched. The first match wins, and a space is
	// returned when no symbol uses the key.
	for (int x = 0; x < symbolCount; x++)
	{
		if (symbolKeys[x] == key)
			return symbolChars[x];
	}
	
	// A space means the key matches no symbol.
	return ' ';
}

public void loadSymbolData(String fileName) {
	
	try {			        
    	ByteArrayInputStream byteStream = new ByteArrayInputStream(ResourceReader.readResource(fileName));
    	
    	// Wrap a DataInputStream around the ByteStream
    	DataInputStream dataStream = new DataInputStream(byteStream);
    	
    	// Create a ResourceReader with this DataInputStream
    	ResourceReader myR = new ResourceReader(dataStream);
	    	
    	// Read each value in order, just as it was written.
    	symbolCount = myR.readByte();
    	// The fields must be read in the exact order the file stores them. Each read depends on
    	// the previous one ending at the right byte.
    	symbolChars = myR.readChars();
    	symbolFlags = myR.readBits();
    	symbolIndex = myR.readBytes();
    	symbolKeys = myR.readBytes();
    	symbolFrames = myR.readBytes();
    	tileCount = myR.readInt();
    	thumbX = myR.readShorts();
    	thumbY = myR.readShorts();
    	stepBackDelays = myR.readInts();
    	stepForwardDelays = myR.readInts();
    	speedLevels = myR.readInt();
    	
	} catch (Exception e) {
    	e.printStackTrace();
    }	
}

public void loadLevelData(String fileName) {
	
	try
	{
		
      	ByteArrayInputStream byteStream = new ByteArrayInputStream(ResourceReader.readResource(fileName));
    	
    	// Wrap a DataInputStream around the ByteStream
    	DataInputStream dataStream = new DataInputStream(byteStream);
    	
    	// Create a ResourceReader with this DataInputStream
    	ResourceReader myR = new ResourceReader(dataStream);
    	
    	// Read each value in order, just as it was written.
    	levelCount = myR.readByte();
    	// As with the symbol data, the fields must be read in file order. A failed read leaves the
    	// remaining fields as they were, which is null after startLevel.
    	levelTitle = myR.readUTF();
    	positionMaps = myR.readStrings();
    	levelSymbolChars = myR.readCharGrid();
    	inputTimeLimits = myR.readInts();
    	levelSpeeds = myR.readInts();
    	
    	// All per-level arrays are sized by the count read first, so that count must match the
    	// number of level records that follow.
    	levelTypes = new byte[levelCount];
    	minLengths = new byte[levelCount];
    	maxLengths = new byte[levelCount];
    	roundCounts = new byte[levelCount];
    	roundLengths = new byte[levelCount][];
    	helpTexts = new String[levelCount];
    	
    	for (int lx = 0; lx < levelCount; lx++)
    	{
    		// Each level record is a type byte, then either min and max lengths (type 0) or a
    		// round count and a list of lengths, then the intro text.
    		levelTypes[lx] = myR.readByte();
    		
    		if (levelTypes[lx] == EXTENDING)
    		{
    			minLengths[lx] = myR.readByte();
    			maxLengths[lx] = myR.readByte();
    			
    			// For example, lengths 3 to 7 give 7 - 3 + 1 = 5 rounds.
    			roundCounts[lx] = (byte)(maxLengths[lx] - minLengths[lx] + 1);
    		}
    		else
    		{
    			roundCounts [lx] = myR.readByte();
    			roundLengths[lx] = myR.readBytes();
    			
    			// A list-mode level therefore needs at least one entry.
    			minLengths[lx] = roundLengths[lx][0];
    			// The list must hold at least roundCounts entries. Its first and last-used entries
    			// stand in for the minimum and maximum lengths.
    			maxLengths[lx] = roundLengths[lx][roundCounts[lx] - 1];
    		}
    		
	    	helpTexts[lx] = myR.readUTF();
    	}
	}
    catch (Exception e) 
    {
    	e.printStackTrace();
    }	
}

public void loadPositionMap(String fileName) 
{
	try
	{
      	// The file's byte array becomes thumbSlots, so its length comes from the file.
      	ByteArrayInputStream byteStream = new ByteArrayInputStream(ResourceReader.readResource(fileName));
    	
    	// Wrap a DataInputStream around the ByteStream
    	DataInputStream dataStream = new DataInputStream(byteStream);
    	
    	// Create a ResourceReader with this DataInputStream
    	ResourceReader myR = new ResourceReader(dataStream);
 
    	// Read each value in order, just as it was written.
    	thumbSlots = myR.readBytes();
    }
    catch (Exception e) {
    	e.printStackTrace();
    }	
}

}
