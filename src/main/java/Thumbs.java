import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet Class
 */
public class Thumbs extends MIDlet
{
	private GameLoop game;
	private GameCanvas canvas;
	public Display display;

	/**
	 * The first call builds display, canvas and game; a later call, after pauseApp, only shows the
	 * canvas again. The loop thread is started either way.
	 */
	public void startApp()
	{
		try
		{
			if(game == null)
			{
				display = Display.getDisplay(this);
				canvas = new GameCanvas(this);
				game = new GameLoop(this, canvas);
				game.canvas = canvas;
			}
			else
			{
				display.setCurrent(canvas);
			}
			this.startGame();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void startGame()
	{
		game.startThread();
	}

	public void pauseApp()
	{
		if(game.inLevel)
		{
			// pausing inside a level switches to state 1; as with the soft-key pause, the state to
			// resume to and the message box are kept, unless the pause menu or a screen opened
			// from it (states 2, 3 and 19) already shows
			if(game.gameState != ThumbsIF.RESUME_MENU && game.gameState != ThumbsIF.DIFFICULTY_MENU
					&& game.gameState != ThumbsIF.HIGH_SCORES_MENU && game.gameState != ThumbsIF.HIGH_SCORES_SCREEN)
			{
				game.stateBeforeMenu = game.gameState;
				game.dialogWasOpen = game.textBox.visible;
				game.textBox.visible = false;
			}
			game.gameState = ThumbsIF.RESUME_MENU;
		}
		game.requestStop();
	}

	public void destroyApp(boolean unconditional)
	{
		game.saveProgress();
	}
}
