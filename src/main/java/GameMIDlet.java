/*
 * Creates the full-screen game canvas on the first start and resumes it on later starts;
 * destroying the app stops the canvas before reporting the MIDlet destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
	GameCanvas canvas;

	/** 首次启动时创建画布，之后恢复游戏 */
	protected void startApp()
	{
		if (canvas == null)
		{
			canvas = new GameCanvas(this);
			canvas.setFullScreenMode(true);
			Display.getDisplay(this).setCurrent(canvas);
		} else
		{
			canvas.resumeGame();
		}
	}

	protected void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		if (canvas != null)
		{
			canvas.stop();
		}
		notifyDestroyed();
	}
}
