import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Start on a slow phone: the game starts when the display shows its canvas late. */
public class SlowDisplayStartTest
{
	@Test(timeout = 60000)
	public void startsWhenTheCanvasIsShownLate() throws Exception
	{
		// keeps the display's event thread busy before the game asks it to show the canvas
		Thread slowDisplay = new Thread(() -> {
			MIDlet m;
			while (!((m = MIDletBridge.getCurrentMIDlet()) instanceof Thumbs) || ((Thumbs) m).display == null)
				Thread.yield();
			((Thumbs) m).display.callSerially(() -> {
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
				}
			});
		});
		slowDisplay.setDaemon(true);
		slowDisplay.start();
		GameLoop game = Phone.start();
		Phone.waitFor("the title", () -> game.gameState == 7);
		assertTrue(Phone.canvas.isShown());
	}
}
