/*
 * Draws every screen of the game into one off-screen image and copies it to the display, choosing
 * what to draw from the engine's state byte. All content comes from a single binary resource
 * stream. The constructor opens it, setEngine reads the splash image through loadSplash, and
 * loadImages then reads the remaining images and data tables in a fixed order while repainting a
 * progress bar. The loaded sprites are grouped into graphic object managers that paint them;
 * openDoor, closeDoor, startMan, stopMan and updateSprites move door, number and man sprites
 * through their animations and mark them dirty for redraw. Painting runs while holding the
 * engine's monitor, and hiding the canvas during play saves the engine state and switches to a
 * pause menu.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import morpheme.GraphicFont;
import morpheme.HighScores;
import morpheme.Resources;
import morpheme.TextEntryCanvas;
import morpheme.ThunderThumbsTextBox;
import morpheme.nokia.graphics.AnimatingSprite;
import morpheme.nokia.graphics.GraphicObjectManager;
import morpheme.nokia.graphics.Sprite;

/**
 * Canvas with a fixed 101 by 80 pixel drawing area; the buffer image and many images and sprites
 * are static, so every instance shares them.
 */
public class Screen extends Canvas{
    public static final int WIDTH = 101;
    public static final int HEIGHT = 80;
    public static final int HALFWIDTH = WIDTH / 2; 
    public boolean drawMessages = false;
    /**
     * Starts at -500 until the first keyPressed call overwrites it with a real key code.
     */
    public int lastKeyPressed = -500;

    private Engine engine;
    public Thumbs parent;
    public int percentLoaded;
    /**
     * Requests a one-off background draw; the splash, title and several game states set it back to
     * false after drawing that background once.
     */
    public boolean needsClear;
    private static Image roundLevel;
    private static Image manPanel;
    public static Sprite roundLevelSprite;
    public static Sprite manPanelSprite;

    private static Image on;
    private static Image off;
    private static Image more;
    private static Image less;
    public static Image splash;
    public static Image title;
    
    /**
     * Off-screen image that every paint call draws into; init creates it from the constructor, so
     * it exists before any paint.
     */
    private static Image buffer;
    public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Row spacing of the system font plus a two pixel gap.
     */
    public static int lineheight = font.getHeight() + 2;
    public static Graphics bufferGraphics;   
    private final String extension = "101x80.png";
    private final String prefix = "/101x80/";
    
    public boolean imagesLoaded;
    public GraphicFont inverseFont;
    public GraphicFont normalFont;
    public ThunderThumbsTextBox textBox;
    public int bonusIndent;
    public int scoreIndent;
    /**
     * Five-slot digit buffers filled by scoreToCharArray for the level end screen; allocated in
     * loadImages.
     */
    public char[] bonusChars;
    public char[] scoreChars;
    
    /**
     * Every resource is read from this one stream in sequence, so loadSplash and loadImages must
     * consume items in the exact order they were stored.
     */
    public MorphemeBinaryInputStream dataIn;
    public int lastKey;
    
    /** So we can start and stop the frames */
    public AnimatingSprite manSprite;
    public static final byte MAN_RIGHT_1 = 0;
    public static final byte MAN_RIGHT_2 = 1;
    public static final byte MAN_NORMAL = 2;
    public static final byte MAN_WRONG_1 = 3;
    public static final byte MAN_WRONG_2 = 4;
    public static final byte MAN_ROUND_RIGHT_1 = 5;
    public static final byte MAN_ROUND_RIGHT_2 = 6;
    
    /**
     * Default man animation table, replaced wholesale by the table read in loadImages; startMan
     * uses the same row index here and in manTimes.
     */
    public static  byte[][] manFrames = new byte[][]{
                   {MAN_RIGHT_1, MAN_RIGHT_2},
                   {MAN_ROUND_RIGHT_1, MAN_ROUND_RIGHT_2},
                   {MAN_WRONG_1, MAN_WRONG_2},
                   {MAN_WRONG_1, MAN_WRONG_2}
            };

    public static final byte YES = 0;
    public static final byte SUPER_YES = 1;
    public static final byte SUPER_NO = 3;
    public static final byte NO = 3;

    /**
     * When true, the play states repaint the background, every game object and the level panel;
     * otherwise they repaint only the panel manager.
     */
    public boolean needsFullRepaint = false;
    public static String[] gameNames;
    public static int[] scoreBonuses;
    public int[][] manTimes;
    /**
     * Rows of door animation types; initDoors chooses one row at random, and each entry indexes
     * animationSequences and animationTimings.
     */
    public byte[][] doorTypes;
    public byte[][] animationSequences;
    public int[][] animationTimings;
    /**
     * Glyph width table passed to the two main fonts, each value raised by one after loading.
     */
    byte[] widths; 
    public static String[] playerNames;
    public static int[] playerScores;
    public static String[] scoreHeaders;
    public Image menuIcon;    
    public Image continueImage;    
    public String[][] menuStrings;
    public Sprite[] numberSprites;
    public AnimatingSprite[] doorSprites;
    public int[] doorSpriteTypes;

    public GraphicObjectManager gManager;
    
    /**
     * Taken from the engine in loadImages; setSymbol maps a symbol's index through it to the slot
     * of its number and door sprites.
     */
    public byte[] gamePositions;

    /**
     * Slot coordinates from the engine; their length sets how many number and door sprites
     * loadImages makes, and resetSprites moves number sprites back to them.
     */
    public short[] xs;
    public short[] ys;
    public Image okImage;
    public Image menuImage;
    public Sprite leftIntroSprite;
    public Sprite rightIntroSprite;
    public Sprite introBackgroundSprite;
    public Sprite livesBackgroundSprite;
    public GraphicObjectManager panelManager;
    public Image panelImage;
    public Graphics panelGraphics;
    public Sprite inGameBackgroundSprite;
    public Image timerImage;
    public Sprite deathBackgroundSprite;
    public AnimatingSprite deadManSprite;
    public AnimatingSprite deathThumbSprite;
    public GraphicObjectManager gameOverManager;
    public Image levelComplete;
    public int levelCompleteIndex;
    public boolean levelCompleteComplete;
    public Sprite gameCompleteBackground;
    public Sprite rockSprite;
    public Sprite godSprite;
    public AnimatingSprite gameCompleteManSprite;
    public Sprite[] cupSprites;
    public GraphicObjectManager gameCompleteManager;

    public static final int MENU_RIGHT = 170;
    public static final int MENU_TOP = 10;
        
    /** Menu options */ 
    int currentOption;
    int currentSelected;
    String[] options;

    public TextEntryCanvas nameEntry;
    public HighScores highScores[];
      public int oX = 3;
      public int oY = 3;
      public int oWidth = 95;
      public int oHeight;   
      public int MENU_CENTRE = 40;

    /**
     * Setting the engine immediately reads the splash as the first item of the resource stream, so
     * this must come before loadImages, which also needs the engine.
     */
    public void setEngine(Engine engine){
        this.engine = engine;
        loadSplash();
    }
    /**
     * Both fields receive the same code; nothing here clears them afterwards.
     */
    protected void keyPressed(int keyCode){
        lastKey = keyCode;
        lastKeyPressed = keyCode;
    }

    protected void keyRepeated(int keyCode){
        keyReleased(keyCode);
    }
    
    /**
     * Widens the clip first so that the extra row and column beyond the visible area are blacked
     * out as well.
     */
    public void clearScreen(Graphics bufferGraphics){
        bufferGraphics.setClip(0, 0, WIDTH + 1, HEIGHT + 1);
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, WIDTH + 1, HEIGHT + 1);
    }
        
    /**
     * Renders into the buffer while holding the engine's monitor, so code that also synchronizes
     * on the engine cannot run in the middle of a frame, then copies the buffer to the screen in
     * one draw. Any exception is printed and that frame is dropped.
     */
    public void paint(Graphics g){
        try{
            if (engine == null)
                return;

            // The switch uses this copy, while the menu branches read engine.state directly again.
            byte state = engine.state;

            // The clip is reset each frame because several branches leave it narrowed; the timer
            // branch, for instance, ends with a 2 pixel wide clip.
            bufferGraphics = buffer.getGraphics();
            bufferGraphics.setClip(0, 0, WIDTH, HEIGHT);
            synchronized(engine){
             switch(state){
                case 0:
                case 1:
                    // States 0 and 1 refresh the effects volume label in their own menu, at row 2
                    // or row 3, then fall through to the shared menu drawing.
                    if (engine.state == 0)
                        menuStrings[engine.state][2] = "Effects " + Resources.getVolumeString();
                    else
                        menuStrings[engine.state][3] = "Effects " + Resources.getVolumeString();
                case 2:
                case 3:
                    // The state value doubles as the row index into menuStrings; row 0 of each
                    // menu is its heading and rows 1 onward are the selectable entries.
                    byte menu = engine.state;
                    bufferGraphics.setColor(0x044BA4);
                    bufferGraphics.fillRect(0, 0, WIDTH, HEIGHT);

                    int lineHeight = normalFont.getHeight();
                    normalFont.drawString(bufferGraphics, menuStrings[menu][0], WIDTH / 2, MENU_TOP, Graphics.HCENTER | Graphics.TOP);
                    // The icon's bottom edge meets the bottom of the cursor's row: with a font
                    // height of 8 and menuCursor 2, that entry's top is 10 + 16 = 26 and the
                    // icon's bottom is 10 + 24 = 34.
                    bufferGraphics.drawImage(menuIcon, 0, MENU_TOP + lineHeight * (engine.menuCursor + 1), Graphics.LEFT | Graphics.BOTTOM);
                    // The selected entry is drawn in the inverse font
                    for (int i = 1; i < menuStrings[menu].length; ++i)
                        (engine.menuCursor == i ? inverseFont : normalFont).drawString(bufferGraphics, menuStrings[menu][i], WIDTH / 2, MENU_TOP + lineHeight * i, Graphics.HCENTER | Graphics.TOP);

                    // Effects entry selected: show the OFF/ON soft key labels
                    if (engine.state == 0 && engine.menuCursor == 2 || engine.state == 1 && engine.menuCursor == 3){
                        int onWidth = normalFont.stringWidth("ON");
                        int offWidth = normalFont.stringWidth("OFF");
                        int labelHeight = normalFont.getHeight() + 2;
                        // OFF sits in the bottom left corner and ON in the bottom right, three
                        // pixels in from each edge.
                        normalFont.drawString(bufferGraphics, "OFF", 3, HEIGHT - 1, Graphics.LEFT | Graphics.BOTTOM);
                        normalFont.drawString(bufferGraphics, "ON", WIDTH - 3, HEIGHT - 1, Graphics.RIGHT | Graphics.BOTTOM);
                    }
                break;

                case 6:
                    // The splash is drawn only once; after that the image reference is dropped and
                    // garbage collection is requested, so later frames redraw only the progress
                    // bar over what remains in the buffer.
                    if (needsClear && splash != null){
                        clearScreen(bufferGraphics);
                        bufferGraphics.setColor(0x0F3168);
                        bufferGraphics.fillRect(0, 0, WIDTH, HEIGHT);
                        bufferGraphics.drawImage(splash, WIDTH / 2, HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
                        splash = null;
                        System.gc();
                        needsClear = false;
                    }
                    // The bar is 82 pixels wide at (9, 39); at percentLoaded 50 the filled part is
                    // 41 - 2 = 39 pixels inside a one pixel white border.
                    drawProgressBar(bufferGraphics, 9, 39, 82, 4, percentLoaded);
                break;

                case 7:
                    // The title and continue prompt are drawn once on black; the title reference
                    // is released on every pass through this state, so it cannot be drawn again
                    // later.
                    if (needsClear){
                        bufferGraphics.setColor(0);
                        bufferGraphics.fillRect(0, 0, WIDTH, HEIGHT);
                        bufferGraphics.drawImage(title, WIDTH / 2, HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
                        bufferGraphics.drawImage(continueImage, WIDTH, HEIGHT, Graphics.RIGHT | Graphics.BOTTOM);
                        needsClear = false;
                    }
                    title = null;
                    System.gc();
                break;

                case 10:
                    // On the first frame the clip is one pixel wider, matching clearScreen's area;
                    // the three death sprites are forced dirty every frame so the game over
                    // manager repaints them each time.
                    if (needsClear){
                        bufferGraphics.setClip(0, 0, WIDTH + 1, HEIGHT + 1);
                        needsClear = false;
                    } else {
                        bufferGraphics.setClip(0, 0, WIDTH, HEIGHT);
                    }
                    deathBackgroundSprite.dirty = true;
                    deathThumbSprite.dirty = true;
                    deadManSprite.dirty = true;
                    gameOverManager.paint(bufferGraphics, 0, 0);
                break;
                
                case 12:
                case 14:
                case 29:
                case 30:
                    // These states share the play layout: a full repaint draws the background, map
                    // sprites, panel and level numbers, otherwise only the panel manager's sprites
                    // are refreshed.
                    if (needsFullRepaint){

                        bufferGraphics.setColor(0x044BA4);
                        bufferGraphics.fillRect(0, 0, WIDTH, HEIGHT);

                        gManager.paint(bufferGraphics, 0, 0);
                        panelManager.paint(bufferGraphics, 0, 0);

                        drawLevelAndRound(bufferGraphics);
                    
                        needsFullRepaint = false;                    
                    } else {
                        panelManager.paint(bufferGraphics, 0, 0);
                    }
                break;
                
                case 13:
                case 16:
                case 17:
                    // The whole result screen is built when levelEndState is 0 or a full repaint
                    // is requested. A non-zero levelEndType gives the game over heading with man
                    // frame 4; otherwise the heading shows the level number, one-based since
                    // engine.level counts from zero, with man frame 0.
                    if (engine.levelEndState == 0 || needsFullRepaint){
                        bufferGraphics.setColor(0x044BA4);
                        bufferGraphics.fillRect(0, 0, WIDTH, HEIGHT);
                        
                        manSprite.setPosition(37, 41);
                        manSprite.setFrame(0);

                        if (engine.levelEndType != 0){
                            inverseFont.drawString(bufferGraphics, "Game Over", WIDTH / 2, 0 + 0, Graphics.HCENTER | Graphics.TOP);
                            manSprite.setFrame(4);
                            manSprite.setPosition(37, 41);
                        } else {
                            inverseFont.drawString(bufferGraphics, "Level " + (engine.level + 1), WIDTH / 2, 0 + 0, Graphics.HCENTER | Graphics.TOP);
                            inverseFont.drawString(bufferGraphics, "Complete", WIDTH / 2, 0 + normalFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
                            manSprite.setPosition(37, 41);
                            manSprite.setFrame(0);
                        }
                        inverseFont.drawString(bufferGraphics, "Bonus ", WIDTH / 10,  0 + normalFont.getHeight() * 2 + 5, Graphics.LEFT | Graphics.TOP);
                        inverseFont.drawString(bufferGraphics, "Score ", WIDTH / 10,  0 + normalFont.getHeight() * 3 + 5, Graphics.LEFT | Graphics.TOP);
                        
                        // Both values become five digit strings with leading zeros, and the area
                        // at (50, 19), 46 by 19 pixels, is blanked before the digits are drawn
                        // over it.
                        scoreToCharArray(engine.score, 5, scoreChars);
                        scoreToCharArray(engine.timeBonus, 5, bonusChars);
                        
                        bufferGraphics.setColor(0x044BA4);
                        bufferGraphics.fillRect(WIDTH / 2, 19, 46, 19);
                    
                        // Score and bonus digits use indents computed alike in loadImages, so the
                        // two numbers line up in one column.
                        inverseFont.drawChars(bufferGraphics, scoreChars, scoreIndent, 0 + normalFont.getHeight() * 3 + 5, Graphics.LEFT | Graphics.TOP);
                        inverseFont.drawChars(bufferGraphics, bonusChars, bonusIndent, 0 + normalFont.getHeight() * 2 + 5, Graphics.LEFT | Graphics.TOP);
                        manSprite.paint(bufferGraphics, 0, 0);
                    }
                    // In levelEndState 3 only the digit area is redrawn, so bonus and score can
                    // change each frame without rebuilding the rest of the screen.
                    if (engine.levelEndState == 3){
                        
                        bufferGraphics.setColor(0x044BA4);
                        bufferGraphics.fillRect(WIDTH / 2, 19, 46, 19);
                        
                        scoreToCharArray(engine.score, 5, scoreChars);
                        scoreToCharArray(engine.timeBonus, 5, bonusChars);
                        
                        inverseFont.drawChars(bufferGraphics, bonusChars, bonusIndent, 0 + normalFont.getHeight() * 2 + 5, Graphics.LEFT | Graphics.TOP);
                        inverseFont.drawChars(bufferGraphics, scoreChars, scoreIndent, 0 + normalFont.getHeight() * 3 + 5, Graphics.LEFT | Graphics.TOP);
                    }
                break;
                     
                case 15:
                    bufferGraphics.setColor(0x044BA4);
                    bufferGraphics.fillRect(0, 0, WIDTH, HEIGHT);
                    // The message for engine.difficulty was split into lines in loadImages and is
                    // drawn one font height per line from the top; the message and the man appear
                    // only when gameCompleteStatus is 8.
                    if (engine.gameCompleteStatus == 8){
                        String[] lines = splitGameCompleteMessages[engine.difficulty];
                        for (int i = 0; i < lines.length; ++i)
                            normalFont.drawString(bufferGraphics, lines[i], WIDTH / 2, 0 + normalFont.getHeight() * i, Graphics.HCENTER | Graphics.TOP);
                        manSprite.dirty = true;
                        manSprite.paint(bufferGraphics, 0, 0);
                    }
                    bufferGraphics.setClip(0, 0, WIDTH, HEIGHT);
                break;
                
                case 18:
                     bufferGraphics.setClip(0, 0, WIDTH, HEIGHT);
                     // The name entry screen draws itself; the clip is set again afterwards so the
                     // text box below starts from the full area.
                     nameEntry.paint(bufferGraphics);
                     bufferGraphics.setClip(0, 0, WIDTH, HEIGHT);
                break;
                    
                case 19:
                    bufferGraphics.setClip(0, 0, WIDTH, HEIGHT);
                    // One high score table per difficulty, chosen by engine.difficulty.
                    highScores[engine.difficulty].paint(bufferGraphics, WIDTH, HEIGHT);
                    bufferGraphics.setClip(0, 0, WIDTH, HEIGHT);
                break;
                
                case 26:
                    if (needsClear){
                        bufferGraphics.setColor(0x044BA4);
                        bufferGraphics.fillRect(0, 0, WIDTH, HEIGHT);
                        needsClear = false;
                    }
                       
                    // When the man has changed, his 23 by 22 area at (3, 10) is blanked first so
                    // the old frame does not show through.
                    if (manSprite.dirty){
                        bufferGraphics.setColor(0x044BA4);
                        bufferGraphics.fillRect(3 , 10, 23, 22);
                    }

                    gManager.paint(bufferGraphics, 0, 0);
                    drawLevelAndRound(bufferGraphics);
                     
                break;
                
                case 27:
                case 31:
                case 32:
                    if (needsClear){
                        bufferGraphics.setColor(0x044BA4);
                        bufferGraphics.fillRect(0, 0, WIDTH, HEIGHT);
                        needsClear = false;
                    }
                       
                    if (manSprite.dirty){
                        bufferGraphics.setColor(0x044BA4);
                        bufferGraphics.fillRect(3 , 10, 23, 22);
                    }

                    gManager.paint(bufferGraphics, 0, 0);
                    drawLevelAndRound(bufferGraphics);
                        
                    int w = 79;
                    int y = 8;
                    // The timer bar is 79 pixels tall from y = 8. With a level time of 100 and
                    // levelTime 25, the remaining part is (75 * 79) / 100 = 59 pixels. The top 20
                    // are painted blue, and the clip lets only the lower 59 rows of timerImage
                    // show. A level time of zero would throw on the division, and the catch drops
                    // the frame.
                    int height = (engine.levelTimes[engine.level] - engine.levelTime) * w / engine.levelTimes[engine.level];
                    int h = w - height;
                    
                    bufferGraphics.setColor(0x044BA4);
                    bufferGraphics.fillRect(94, y, 2, h);
                    bufferGraphics.setClip(94, y + h, 2, height);
                    bufferGraphics.drawImage(timerImage, 94, y, Graphics.LEFT | Graphics.TOP);
                break;

                default:
                break;
           
            }           
                // When it has been loaded, the text box is painted over every state, after that
                // state's own drawing.
                if (textBox != null)
                    textBox.paint(bufferGraphics);        
           
               /** Paint to canvas */
               g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
            }           
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Fills arr from its last slot backwards with decimal digits, so the array length sets the
     * digit count. For example, 1234 in five slots gives 0,1,2,3,4, because once the value reaches
     * zero each further slot gets '0'. A value with more digits than slots keeps only its lowest
     * digits: 123456 gives 23456.
     */
    public void scoreToCharArray(int score, int limit, char[] arr){
        int originalScore = score;
            for (int i = arr.length - 1; i >= 0; --i){
                arr[i] = (char)('0' + score % 10);
                if (score > 0)
                    score /= 10;
            }
    }
    
    /**
     * Reads the first image of the stream only while no splash is held, paints it at once, then
     * puts the engine in state 6. A failed read leaves splash null, and state 6 then draws only
     * the progress bar.
     */
    public void loadSplash(){
        try{
            if (splash != null)
                return;

            splash = pullImageFromInputStream();
            repaint();
            serviceRepaints();            
            engine.state = 6;                    
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Each image is stored as a four-byte length followed by that many bytes of encoded image
     * data, and the whole block is read before decoding. On any read or decode failure the trace
     * is printed and null is returned.
     */
    public Image pullImageFromInputStream(){
        try{
            int length = dataIn.readInt();
            byte[] data = new byte[length];
            dataIn.readFully(data);
            return (Image.createImage(data, 0, length));        
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Reads everything after the splash in one fixed sequence, where reading any item out of order
     * would misalign every read after it. Between groups it raises percentLoaded and forces a
     * repaint so the loading bar advances. The engine must already be set, because this copies the
     * engine's slot arrays and hands it the name entry canvas.
     */
    public void loadImages(){
        try{
            percentLoaded = 0;

            title = pullImageFromInputStream();

            percentLoaded = 10;
            repaint();
            serviceRepaints();            
            
            int strings = dataIn.readInt();
            // The data tables follow the title image in exactly this order.
            gameNames = dataIn.readStringArray();
            scoreBonuses = dataIn.readIntArray();
            manFrames = dataIn.readDoubleByteArray();
            manTimes = dataIn.readDoubleIntArray();
            doorTypes = dataIn.readDoubleByteArray();
            animationSequences = dataIn.readDoubleByteArray();
            animationTimings = dataIn.readDoubleIntArray();
            widths = dataIn.readByteArray();
            // Every stored width is raised by one before the fonts receive the table.
            for(int i = 0; i < widths.length; ++i)
                 widths[i] = (byte) (widths[i] + 1);
            playerNames = dataIn.readStringArray();
            playerScores = dataIn.readIntArray();
            scoreHeaders = dataIn.readStringArray();
            menuStrings = dataIn.readDoubleStringArray();
            
            imagesLoaded = true;
            
            percentLoaded = 20;
            repaint();
            serviceRepaints();            

            // Can add to managers here
            gManager = new GraphicObjectManager();
            gameOverManager = new GraphicObjectManager();
            panelManager = new GraphicObjectManager();
            gameCompleteManager = new GraphicObjectManager();
            
            timerImage = pullImageFromInputStream();
            
            percentLoaded = 30;
            repaint();
            serviceRepaints();            

            
            // The man panel sprite sits at (3, 64) in the play manager.
            manPanel = pullImageFromInputStream(); 
            manPanelSprite = new Sprite(manPanel, manPanel.getWidth(), manPanel.getHeight());
            manPanelSprite.setVisible(true);
            manPanelSprite.setPosition(3, 64);
            gManager.addObject(manPanelSprite);
            
            roundLevel = pullImageFromInputStream();
            Image man = pullImageFromInputStream();

            // The man is cut into 24 by 22 frames and belongs to both the play manager and the
            // panel manager, so both full repaints and panel-only repaints draw him.
            manSprite = new AnimatingSprite(man, 24, 22, false);
            manSprite.setVisible(true);
            manSprite.setPosition(3, 10);
            stopMan(manSprite);
            gManager.addObject(manSprite);
            panelManager.addObject(manSprite);
           
            gamePositions = engine.gamePositions;
            xs = engine.xs;
            ys = engine.ys;
            // One number sprite and one door sprite for each slot coordinate.
            numberSprites = new Sprite[xs.length];            
            doorSprites = new AnimatingSprite[xs.length];
        
            percentLoaded = 40;
            repaint();
            serviceRepaints();            

            Image doorSprite = pullImageFromInputStream();
            // Five number frames follow the door image, each read as its own image; every number
            // sprite is built from this same array.
            Image[] spriteNumbers = new Image[5];
            for (int i = 0; i < 5; ++i)
                spriteNumbers[i] = pullImageFromInputStream();
                
            // Paint to buffer clear ready for proper map sprites.
            Image clearBuffer = Image.createImage(25, 25);
            Graphics g = clearBuffer.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 25, 25);
            
            // Each slot gets a 22 by 22 number sprite and a 24 by 22 door sprite at the same
            // position.
            for (int i = 0; i < xs.length; ++i){
                numberSprites[i] = new Sprite(spriteNumbers, 22, 22, false);
                numberSprites[i].setPosition(xs[i], ys[i]);
                gManager.addObject(numberSprites[i]);            
                doorSprites[i] = new AnimatingSprite(doorSprite, 24, 22, false);
                doorSprites[i].setPosition(xs[i], ys[i]);
                gManager.addObject(doorSprites[i]);            
            }
        
            // doorSpriteTypes must exist before initDoors fills it from a random doorTypes row.
            doorSpriteTypes = new int[doorSprites.length];
            initDoors();

            percentLoaded = 50;
            repaint();
            serviceRepaints();            

            menuIcon = pullImageFromInputStream();
            Image continueIMG = pullImageFromInputStream();

            // The continue prompt is a 19 by 8 crop: drawing the source at y = -14 puts its rows
            // 14 to 21 into the new image.
            continueImage = Image.createImage(19, 8);
            Graphics contGraphics = continueImage.getGraphics();
            contGraphics.drawImage(continueIMG, 0, -14, Graphics.LEFT | Graphics.TOP);

            continueIMG = null;
            System.gc();
           
            percentLoaded = 60;
            repaint();
            serviceRepaints();            

            // A black strip the full width and 22 pixels tall forms the intro background, hidden
            // at first and placed at y = 29.
            Image panelBackground = Image.createImage(WIDTH, 22);
            Graphics g2 = panelBackground.getGraphics(); 
            g2.setColor(0);
            g2.fillRect(0, 0, WIDTH, 22);
            introBackgroundSprite = new Sprite(panelBackground, WIDTH, 22);
            introBackgroundSprite.setVisible(false);
            panelManager.addObject(introBackgroundSprite);
        
            Image panelGraphics = pullImageFromInputStream();         
            // Both intro sprites share one image cut into 48 by 10 frames and start off screen at
            // y = 35, one 50 pixels left of the edge and one just past the right edge.
            leftIntroSprite = new Sprite(panelGraphics, 48, 10);
            panelManager.addObject(leftIntroSprite);
        
            rightIntroSprite = new Sprite(panelGraphics, 48, 10);
            panelManager.addObject(rightIntroSprite);
            
            introBackgroundSprite.setPosition(0, 29);
            leftIntroSprite.setPosition(-50, 35);
            rightIntroSprite.setPosition(WIDTH, 35);

            Image fontImage = pullImageFromInputStream();
            
            // Both fonts come from the same glyph image and width table and differ only in their
            // last string argument.
            inverseFont = new GraphicFont(fontImage, 
                                        (byte)8, 
                                        (byte)8, (byte)1, (byte)0, false, ".,?!               ", widths);
            normalFont = new GraphicFont(fontImage,
                                        (byte)8,
                                        (byte)8, (byte)1, (byte)0, false, ".,?!                ", widths);
           // The text box covers the screen except the bottom five rows and takes the next image
           // in the stream.
           textBox = new ThunderThumbsTextBox(normalFont, 0, 0, WIDTH - 1, HEIGHT - 5, pullImageFromInputStream());
            
            // Each game complete message is split once to fit the width less 20 pixels, giving the
            // lines that paint draws for each difficulty.
            splitGameCompleteMessages = new String[gameCompleteMessages.length][];
            for (int i = 0; i < gameCompleteMessages.length; ++i)
                splitGameCompleteMessages[i] = normalFont.splitText(gameCompleteMessages[i], (WIDTH - 20));

            // Digits start a tenth of the screen in, plus the width of the label: 10 plus the
            // width of "Bonus ".
            bonusIndent = WIDTH / 10 + inverseFont.stringWidth("Bonus ");
            scoreIndent = WIDTH / 10 + inverseFont.stringWidth("Bonus ");
            bonusChars = new char[5];
            scoreChars = new char[5];

            // Three tables, one per difficulty, each given its header from scoreHeaders and 5 * i,
            // that is 0, 5 and 10, along with the shared name and score arrays.
            highScores = new HighScores[3];
            for (int i = 0; i < highScores.length; ++i)
                highScores[i] = new HighScores(scoreHeaders[i], 5 * i, normalFont, inverseFont, 5, 3, playerScores, playerNames);
                
            GraphicFont subMenuFont = new GraphicFont(fontImage, (byte)8, (byte)8, (byte)2, (byte)0, false, ".,?!              ", (byte)6);                                    
            GraphicFont nameEntryFont = new GraphicFont(fontImage, (byte)8, (byte)8, (byte)2, (byte)0, false, ".,?!              ", (byte)6);                                    
            
            nameEntry = new TextEntryCanvas(subMenuFont, nameEntryFont, 5, "Enter Name");
            // The engine gets the same name entry object that paint draws in state 18.
            engine.nameEntry = nameEntry;    
            imagesLoaded = true;

            percentLoaded = 100;
            repaint();
            serviceRepaints();            
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Chooses one row of doorTypes at random. Math.abs of the remainder keeps the index in 0 to
     * length - 1, since the remainder of a negative number is negative. Each door takes its type
     * from that row and shows the first frame of that type's sequence, so each row must hold at
     * least one entry per door sprite.
     */
    public void initDoors(){
        /** Now give our doors animations based on their type */
        int t = animationSequences.length;
        int animation = Math.abs(new Random().nextInt() % doorTypes.length);        
        for (int i = 0; i < doorSprites.length; ++i){
            doorSpriteTypes[i] = doorTypes[animation][i];
            doorSprites[i].setFrame(animationSequences[doorSpriteTypes[i]][0]);
            numberSprites[i].dirty = true;
        }
    }
    
    /**
     * The buffer is created before the stream is opened; an exception while opening is printed and
     * leaves dataIn null.
     */
    public Screen(Thumbs parent){
        super();
        this.parent = parent;
        init();   
        try{ 
            /** Init our input stream */
            dataIn = new MorphemeBinaryInputStream(new DataInputStream(getClass().getResourceAsStream("/res.dat")));
        } catch (Exception e){
                e.printStackTrace();
        }
    }
    
    /**
     * Only clears the pause flag; the menu state chosen by hideNotify stays in place.
     */
    public void showNotify(){
        engine.paused = false;    
    }
    
    /**
     * During play, saves the current state and the text box visibility in the engine, hides the
     * text box and switches to state 1 with the cursor on entry 1, so the game waits behind that
     * menu when the canvas returns.
     */
    public void hideNotify(){
         if (engine.inGame){ 
            // Pause the game while the canvas is hidden.
            engine.oldState = engine.state;
            engine.oldVisible = engine.textBox.isVisible();
            engine.textBox.setVisible(false);
            engine.state = 1;   
            engine.menuCursor = 1; 
            engine.paused = true;
        }    
    }
    
    /**
     * The buffer is static, so each call replaces the image that every instance draws into.
     */
    public void init(){
        buffer = Image.createImage(WIDTH, HEIGHT);
        bufferGraphics = buffer.getGraphics();
    }
  
    /**
     * Returns every slot to its start. Number sprites become visible at their home coordinates on
     * frame 0, doors stop on the first frame of their sequence with animationIndex reset, and the
     * man stops on MAN_NORMAL. This reads doorSpriteTypes, so initDoors must have run.
     */
    public void resetSprites(){
        for (int i = 0; i < numberSprites.length; ++i){
            numberSprites[i].setVisible(true);
            numberSprites[i].setPosition(xs[i], ys[i]);
            numberSprites[i].setFrame(0);
            doorSprites[i].stopAnimation();
            doorSprites[i].setFrame(animationSequences[doorSpriteTypes[i]][0]);
            doorSprites[i].animationIndex = 0;
        }
        stopMan(manSprite);
    }

    /**
     * Starts the door animating forwards from its current index,
     * clamped to the bounds of its sequence.
     */
    public void openDoor(int door){
        int index = doorSprites[door].animationIndex;
        byte[] arr = animationSequences[doorSpriteTypes[door]];
        int[] timings = animationTimings[doorSpriteTypes[door]];
        // The index is clamped into the sequence, so an index past either end restarts from that
        // end: for a four-frame sequence, 5 becomes 3 and -1 becomes 0.
        if (index <= 0)
            index = 0;
        else if (index >= arr.length - 1)
            index = arr.length - 1;
        doorSprites[door].startAnimation(index, arr, timings, true, false);
    }  
    
    /**
     * Clamps exactly as openDoor does; the only difference is the fourth argument to
     * startAnimation, false here and true there.
     */
    public void closeDoor(int door){
        int index = doorSprites[door].animationIndex;
        byte[] arr = animationSequences[doorSpriteTypes[door]];
        int[] timings = animationTimings[doorSpriteTypes[door]];
        
        if (index <= 0)
            index = 0;
        else if (index >= arr.length - 1)
            index = arr.length - 1;
            
        // Start from the current point of the animation
        doorSprites[door].startAnimation(index, arr, timings, false, false);
    }
    
    /**
     * Reports only whether the door is animating, so this is true while closing as well.
     */
    public boolean isOpening(int door){
        return doorSprites[door].isAnimating();
    }
    
    /**
     * A door counts as open only when its index is on the last frame of its type's sequence and as
     * closed at 0 or below; between those, neither holds.
     */
    public boolean isOpen(int door){
        return (doorSprites[door].animationIndex == animationSequences[doorSpriteTypes[door]].length - 1);
    }
    
    public boolean isClosed(int door){
        return doorSprites[door].animationIndex <= 0;
    }
    
    /**
     * Plays row which of manFrames with the matching row of manTimes, starting from its first
     * frame.
     */
    public void startMan(AnimatingSprite man, int which){
        man.startAnimation(0, manFrames[which], manTimes[which], true, true);    
    }
    
    public void stopMan(AnimatingSprite man){
        man.stopAnimation();    
        man.setFrame(MAN_NORMAL);
    }
    
    /** Sets the frame of a symbol's number sprite.
     *  slot = 0 - game symbol
     *  slot = 1 - normal number frame
     *  otherwise just use slot for frame index.
     */
    public void setSymbol(char c, int slot){
        // c indexes engine.symbolIndexes by its char value, so that value must be within the
        // array; the resulting index picks the game frame from engine.gameFrames and the slot from
        // gamePositions.
        byte position = 0;
        if (slot == 0)
            slot = engine.gameFrames[engine.symbolIndexes[c]];
        else if (slot == 1)
            slot = 0;
            
       // Whatever the frame, the number sprite goes back to its home coordinates, and its door is
       // marked dirty so the slot is redrawn.
       position = gamePositions[engine.symbolIndexes[c]];
        if (slot == MAN_NORMAL){
            numberSprites[position].setPosition(xs[position], ys[position]);
        } else {
            numberSprites[position].setPosition(xs[position], ys[position]);            
        }          
        numberSprites[position].setFrame(slot);
        doorSprites[position].dirty = true;        
    }

    public static final String[] gameCompleteMessages = new String[]{
            "Superb! Now try mastering MEDIUM level",
            "Outstanding, but can you do it again on HARD",
            "All Hail the KING of THUMBS! You Rock!"
        };
        
    /**
     * Filled in loadImages with one array of lines per message.
     */
    public static String[][] splitGameCompleteMessages;
    public int scrollCounter = 10;
       
    public static final int LEVEL_COMPLETE_TOP_LINE = 0;

    public static final int ACTIVATED = 0;
    public static final int NORMAL = 1;
    
    public static final int[] congratulationsFrames = new int[]{3};
    
    public void pickCongratulationsFrame(){
         // congratulationsFrames holds one entry, so the remainder is always 0 and the left intro
         // sprite always gets frame 3.
         int frame = Math.abs(new Random().nextInt() % congratulationsFrames.length);
         leftIntroSprite.setFrame(congratulationsFrames[frame]);
    }
        
    /** Advances the man and door animations. */ 
    public void updateSprites(long elapsedTimeMillis){
        // Does nothing until loadImages has built the doors. When the man's update reports a
        // change, slot 6's number and door sprites are marked dirty, so at least seven slots must
        // exist. A door whose update reports a change and that has stopped on its first frame
        // resets its number sprite to frame 0.
        if (doorSprites != null){
            if (manSprite.update(elapsedTimeMillis)){
                numberSprites[6].dirty = true;
                doorSprites[6].dirty = true;
	    }
            
            for (int i = 0; i < doorSprites.length; ++i){
                if (doorSprites[i].isAnimating()){
                    if (doorSprites[i].update(elapsedTimeMillis)){
                       if (!isOpening(i) && isClosed(i))
                           numberSprites[i].setFrame(0);
                        numberSprites[i].dirty = true;
                    } 
                }
            }
        }    
    }
    
    /**
     * Marks the man, every door and number sprite and the three intro sprites dirty so the next
     * manager paint redraws them all; before the doors exist it does nothing.
     */
    public void dirtySprites(){
        if (doorSprites != null){
            manSprite.dirty = true;
            for(int i = 0; i < doorSprites.length; ++i){
                doorSprites[i].dirty = true;
                numberSprites[i].dirty = true;
            }
            leftIntroSprite.dirty = true;
            rightIntroSprite.dirty = true;
            introBackgroundSprite.dirty = true;
        }
    }
    
    /**
     * Draws two slices of roundLevel through clips: its top 7 rows at y = 56, and, by drawing it
     * at y = 29 with a clip starting at y = 37, its rows 8 to 15 at y = 37. It then blanks a black
     * box behind each number and draws the round at (3, 48), the level right-aligned to x = 25 at
     * y = 45, and the lives at (19, 64). Round and level are shown one-based, lives as stored, and
     * the clip is left at the full screen.
     */
    public void drawLevelAndRound(Graphics g){
        g.setClip(3, 56, 23, 7);
        g.drawImage(roundLevel, 3, 56, Graphics.LEFT | Graphics.TOP);
        g.setClip(3, 37, 23, 8);
        g.drawImage(roundLevel, 3, 29, Graphics.LEFT | Graphics.TOP);
        g.setColor(0);
        g.setClip(0, 0, WIDTH, HEIGHT);
        String round = Integer.toString(engine.roundIndex + 1);
        String level = Integer.toString(engine.level + 1);
        String lives = Integer.toString(engine.lives);
        g.fillRect(3, 48, normalFont.stringWidth(round) + 1, normalFont.getHeight());
        g.fillRect(25 - normalFont.stringWidth(level) - 1, 45, normalFont.stringWidth(level) + 1, normalFont.getHeight());
        g.fillRect(19, 64, normalFont.stringWidth(lives) + 1, normalFont.getHeight());
        
        normalFont.drawString(g, round, 3, 48, Graphics.LEFT | Graphics.TOP);
        normalFont.drawString(g, level, 25, 45, Graphics.RIGHT | Graphics.TOP);
        normalFont.drawString(g, lives, 19, 64, Graphics.LEFT | Graphics.TOP);
    }
    
    /** 
     * Draw a progress bar to the screen given the parameters. Percent complete must be measured by int value between 0 and 100.
     */
     public void drawProgressBar(Graphics g, int x, int y, int width, int height, int percentComplete){
         // With width 82 and 50 percent, progress is 41 and the inner fill is 39 pixels, leaving a
         // one pixel white border. At 0 percent the inner width is -2, and fillRect draws nothing
         // for a negative width.
         int progress = (width * percentComplete) / 100;
         g.setColor(0xffffff);
         g.fillRect(x, y, width, height);
         g.setColor(0x00003666);
         g.fillRect(x + 1, y + 1, progress - 2, height - 2);
     }     
}
