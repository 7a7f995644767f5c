/**
 * Holds only constants, shared by implementing the interface or by static reference, in groups
 * marked by the inline comments. Menu items use 0 to 4 and game states use 5 to 36 with gaps, so
 * those two byte sets never overlap. Several names share a value, such as EASY and TUTORIAL,
 * NORMAL and NOT_USED, LEFT_FACE and RIGHT_FACE, and EIGHT and ONE. Such a pair cannot be told
 * apart at run time, and it cannot appear as two case labels in one switch. The colours are ints
 * in 0x00RRGGBB form with the top byte zero.
 */
public interface ThumbsIF{
    // Program Specifc //
	public static final int LEVEL_COMPLETE_DELAY = 30;
    public static final int SPLASH_DELAY = 10;    
    public static final int HELP_SCREEN_COUNT = 2;    
    public static final int	EMPTY = 0;
    // Menu items //
    public static final byte START_MENU = 0,
    							RESUME_MENU = 1,
    							DIFFICULTY_MENU = 2,
    							HIGH_SCORES_MENU = 3,
    							GAME_OPTIONS = 4;
    // Game states //
    public static final byte 	LOADING_SPLASH = 5,
  							    SPLASH = 6,
  								TITLE = 7,	
  								MESSAGE = 8,
  								DEATH_SCREEN = 10,  								
  								LEVEL_START_SCREEN = 11,
  								ROUND_END_SCREEN = 12,
  								LEVEL_END_SCREEN = 13,
  								WRONG_PANEL = 14,
  								GAME_COMPLETE_SCREEN = 15,
  								GAME_OVER_SCORE_SCREEN = 16,
  								GAME_OVER_SCORE_SCREEN_NEW_BEST = 17,
  								NAME_ENTRY_SCREEN = 18,
  								HIGH_SCORES_SCREEN = 19,
  								TITLE_SCROLL = 20,
  								SEQUENCE_DISPLAY = 26,
  								SEQUENCE_REPEAT = 27,
  								SEQUENCE_FAILED = 28,
  								SEQUENCE_WATCH_PROMPT = 29,
  								SEQUENCE_REPEAT_PROMPT = 30,
  								CORRECT_INPUT_PAUSE = 31,
  								INCORRECT_INPUT_PAUSE = 32,
  								SEQUENCE_CORRECT = 33,
  								LEVEL_START = 34,
  								LEVEL_END = 35,
  								OPTIONS = 36;  							
  								
	// Option Types //
	public static final byte 	NONREMOVEABLE = 0,
									INFO = 1;
	// Game Options //
	public static final byte 	TUTORIAL = 0,
								EASY = 0,
								MEDIUM = 1,
								HARD = 2;
	// Game constants //
	public static final int 	LEVEL_START_TIME = 5000,
								TITLE_COUNT = 13000,								
								SPLASH_COUNT = 20,
								SEQUENCE_DISPLAY_DELAY = 50,
								ACTIVATE_WAIT = 500,
								DEACTIVATE_WAIT = 250,
								SEQUENCE_FAILED_TIME = 100,
								SEQUENCE_REPEAT_TIMEOUT = 300,								
                                SEQUENCE_WATCH_PROMPT_DELAY = 500,
                                SEQUENCE_REPEAT_PROMPT_DELAY = 500,
                                SEQUENCE_FAILED_DELAY = 100,
                                CORRECT_INPUT_DELAY = 500,
                                INCORRECT_INPUT_DELAY = 1000,
                                SEQUENCE_CORRECT_DELAY = 1000,
                                LEVEL_START_DELAY = 100,
                                LEVEL_END_DELAY = 100;
    
    public static final byte EXTENDING = 0;										   
    public static final byte RANDOM = 1;
    
    // Sound constants //
	public static final int ZERO = 7040,
							ONE=7904,
							TWO=8864,
							THREE=9392,
							FOUR=10544,
							FIVE=11840,				
							SIX=13296,			
							SEVEN=14080,
							EIGHT=7904,
							NINE=8872,
							WRONG_SOUND = 7040,
							GAIN = 64;
    public static final long DURATION = 500;
    
    // Help constants //
    public static final int TUTORIAL_0 = 0,
			TUTORIAL_1 = 1,
			TUTORIAL_2 = 2,
			TUTORIAL_3 = 3,
			TUTORIAL_4 = 4,
			TUTORIAL_5 = 5,
			TUTORIAL_6 = 6,
			TUTORIAL_7 = 7,				
			TUTORIAL_8 = 8,			
			TUTORIAL_9 = 9,
			TUTORIAL_10 = 10,
			TUTORIAL_11 = 11,		
			TUTORIAL_12 = 12,
			TUTORIAL_13 = 13;    
    // Screen constants //
	public static final int LEFT_SOFT = -1,
							RIGHT_SOFT = -4, 							
							BLACK = 0x00000000,
							WHITE = 0x00ffffff,
							GREY = 0x008c8c8c;
	
	public static final byte	MENULEFT = 22,
								MENULEFTG = 12,
								MENUTOP = 4,
								VOFF = 10;
	
	public static final byte 	FIRST_WRONG = 0,
								SECOND_WRONG = 1,
								FIRST_RIGHT = 2,
								SECOND_RIGHT = 3,
								FIRST_RANDOM_RIGHT = 4,
								SECOND_RANDOM_RIGHT = 5,
								TUTORIAL_INTRO = 6,
								TUTORIAL_TIMEOUT = 7,
								LEVEL_START_TEXT = 8,
								LEVEL_END_TEXT = 9,
								ROUND_END = 10,
								WRONG_SEQUENCE = 11,
								OUT_OF_TIME = 12,
								END_OF_DEMO = 13,
								GAME_OVER = 14,
								GAME_OVER_NEW_BEST = 15,
								GAME_COMPLETE = 16;
								
    // Gaming constants //
    public static final int CORRECT_SYMBOL_SCORE = 10,
							LEVEL_COMPLETE_SCORE = 50;
    // Sprite frames //
    public static final int	LEFT_FACE = 0,
    						OBSERVE = 1,
    						REPEAT = 2,
    						NICE_ONE = 3,
    						TIMED_OUT = 5,
    						WRONG = 4,
    						RIGHT_FACE = 0,
    						HAPPY_FACE = 6;
    // Square values //
    public static final int NOT_USED = 0,
    						NORMAL = 0,
    						INCORRECT = 2;
    // Symbol values //
	public static final int WRONG_SYMBOL = 2,
							ONE_SYMBOL = 3,
							TWO_SYMBOL = 4,
							THREE_SYMBOL = 5,
							FOUR_SYMBOL = 6,
							FIVE_SYMBOL = 7,
							SIX_SYMBOL = 8,
							SEVEN_SYMBOL = 9,
							EIGHT_SYMBOL = 10,
							NINE_SYMBOL = 11,
							ZERO_SYMBOL = 12;
}
