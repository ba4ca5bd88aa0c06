import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import java.lang.reflect.Proxy;

import slayer.game.engine.GameEngine;
import slayer.game.engine.GameView;

/** Starts the real GameMIDlet in MicroEmulator's headless mode and drives it with keys. */
public class GameHarness
{
	static GameMIDlet midlet;

	static GameCanvas canvas;

	static GameEngine engine;

	interface Check
	{
		boolean ok();
	}

	/** Starts the game once per test JVM and waits for the main menu. */
	static void start() throws Exception
	{
		if (midlet == null)
		{
			boot();
			waitScreen(GameEngine.SOUND);
			press(GameEngine.SOFT_RIGHT);
			waitScreen(GameEngine.MENU);
		}
	}

	/** Starts the real GameMIDlet as the host does. */
	static void boot() throws Exception
	{
		{
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "GameMIDlet" });
			waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet
					&& ((GameMIDlet) MIDletBridge.getCurrentMIDlet()).canvas != null, 10000);
			midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
			canvas = midlet.canvas;
			engine = canvas.engine;
		}
	}

	/** Picks main-menu item index with down presses and select. */
	static void pick(int index) throws Exception
	{
		waitScreen(GameEngine.MENU);
		while (engine.menuIndex != index)
		{
			press(-2);
		}
		press(-5);
	}

	/** An engine of its own over the saved data, as at a restart; its view draws nothing. */
	static GameEngine restartedEngine()
	{
		return new GameEngine((GameView) Proxy.newProxyInstance(GameView.class.getClassLoader(),
				new Class[] { GameView.class }, (proxy, method, args) -> null));
	}

	/** Waits up to ms for the check, failing the test when it does not come. */
	static void waitFor(Check check, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (!check.ok())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out");
			}
			Thread.sleep(5);
		}
	}

	static void waitFor(Check check) throws Exception
	{
		waitFor(check, 20000);
	}

	static void press(int... codes) throws Exception
	{
		for (int code : codes)
		{
			canvas.keyPressed(code);
			canvas.keyReleased(code);
			Thread.sleep(3 * canvas.frameDelay);
		}
	}

	static void waitScreen(int screen) throws Exception
	{
		waitFor(() -> engine.screen == screen);
	}
}
