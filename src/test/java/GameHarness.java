import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import java.lang.reflect.Proxy;

import slayer.game.engine.GameEngine;
import slayer.game.engine.GameView;

/** Starts the real GameMIDlet in MicroEmulator's headless mode and drives it with keys. */
public class GameHarness
{
	/**
	 * Shared by every test class in one JVM. start() boots only while midlet is null, so later
	 * classes reuse the running game and the screen it was left on.
	 */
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
			// press and playUntil sleep in multiples of this delay, so 10 makes each press wait 30
			// ms.
			canvas.frameDelay = 10;
			waitScreen(GameEngine.SOUND);
			press(GameEngine.SOFT_RIGHT);
			waitScreen(GameEngine.MENU);
		}
	}

	/** Starts the real GameMIDlet as the host does. */
	static void boot() throws Exception
	{
		{
			// The system class loader lets the cast to the test's GameMIDlet hold. The memory
			// record store starts empty in each JVM.
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "GameMIDlet" });
			// The MIDlet starts on another thread, so its canvas is read only once it has been
			// set.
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
			// The menu wraps, so any valid index is reached. An index with no item never ends this
			// loop.
			press(-2);
		}
		press(-5);
	}

	/** An engine of its own over the saved data, as at a restart; its view draws nothing. */
	static GameEngine restartedEngine()
	{
		// Every view call returns null, so a view method with a primitive return type would throw
		// when unboxing it.
		return new GameEngine((GameView) Proxy.newProxyInstance(GameView.class.getClassLoader(),
				new Class[] { GameView.class }, (proxy, method, args) -> null));
	}

	/** Waits up to ms for the check, failing the test when it does not come. */
	static void waitFor(Check check, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		// The check is polled every 5 ms. One that holds is accepted even past the deadline.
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
			// Three frames let the game thread act on the key before the next one comes.
			Thread.sleep(3 * canvas.frameDelay);
		}
	}

	static void waitScreen(int screen) throws Exception
	{
		waitFor(() -> engine.screen == screen);
	}

	static int held;

	/** Continue from the main menu at level, with the saved arm levels, to play. */
	static void continueAt(int level, int... arms) throws Exception
	{
		// Writes the saved level and arm levels in place before Continue reads them. Arms fill
		// from index 0.
		engine.getScoreDigits(2)[0] = (byte) level;
		for (int i = 0; i < arms.length; i++)
		{
			engine.getScoreDigits(3)[i] = (byte) arms[i];
		}
		pick(1);
		waitScreen(GameEngine.LEVEL_TITLE);
		press(GameEngine.KEY_5);
		waitScreen(GameEngine.LEVEL_SUBTITLE);
		press(GameEngine.KEY_5);
		waitScreen(GameEngine.PLAY);
	}

	/** Walks the player to world x and layer depth. */
	static void walkTo(int x, int depth) throws Exception
	{
		GameEngine.Actor p = engine.currentActor;
		waitFor(() -> {
			// p.x is relative to the camera, so cameraX makes it a world x. Depth is matched
			// first, within 1, then x within 3.
			int dx = x - engine.cameraX - p.x;
			if (Math.abs(p.depth - depth) > 1)
			{
				hold(p.depth > depth ? GameEngine.KEY_2 : GameEngine.KEY_8);
			} else if (Math.abs(dx) > 3)
			{
				hold(dx < 0 ? GameEngine.KEY_4 : GameEngine.KEY_6);
			} else
			{
				hold(0);
				return true;
			}
			return false;
		});
	}

	/** Back to the main menu through the in-game menu. */
	static void quit() throws Exception
	{
		hold(0);
		waitFor(() -> {
			// Check cannot throw checked exceptions, so press is wrapped.
			try
			{
				if (engine.screen == GameEngine.GAME_MENU)
				{
					press(engine.menuSelection == 4 ? GameEngine.KEY_5 : GameEngine.KEY_2);
				} else if (engine.screen != GameEngine.MENU)
				{
					press(GameEngine.SOFT_RIGHT);
				}
			} catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			return engine.screen == GameEngine.MENU;
		});
	}

	/** Plays on to the start of stage of the current level. */
	static void playTo(int stage) throws Exception
	{
		// playStage returns when play ends, and the next stage begins once its subtitle is
		// answered with 5.
		while (engine.stage < stage)
		{
			playStage();
			waitScreen(GameEngine.LEVEL_SUBTITLE);
			press(GameEngine.KEY_5);
			waitScreen(GameEngine.PLAY);
		}
	}

	/** Plays on until the current script entry is of kind. */
	static void playToEntry(int kind) throws Exception
	{
		playUntil(() -> entry()[0] == kind);
	}

	/** The current script entry; {0, 0} while the game thread is between stages. */
	static byte[] entry()
	{
		try
		{
			// Past the end of a script, or while the stage changes, this throws. {0, 0} matches no
			// kind acted on below.
			return engine.scripts[engine.level][engine.stage][engine.scriptIndex];
		} catch (ArrayIndexOutOfBoundsException e)
		{
			return new byte[2];
		}
	}

	/** Keeps one key down, as a thumb on the keypad does. */
	static void hold(int code)
	{
		if (held != code)
		{
			// Only one key is down at a time, so a change lets the old key go first.
			canvas.keyReleased(held);
			held = code;
			if (code != 0)
			{
				canvas.keyPressed(code);
			}
		}
	}

	/**
	 * Plays the current stage as a player would until the game leaves play: answers the
	 * texts, follows the hints and the go arrow, walks up to the nearest foe and strikes it.
	 * Game over is answered Yes.
	 */
	static void playStage() throws Exception
	{
		playUntil(() -> false);
	}

	/** Plays as playStage does, until the check holds or the game leaves play. */
	static void playUntil(Check stop) throws Exception
	{
		long end = System.currentTimeMillis() + 240000;
		while (true)
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("stage not finished: " + engine.level + "/" + engine.stage);
			}
			int screen = engine.screen;
			// Tested after screen is read, so stop takes precedence over the screen handling
			// below.
			if (stop.ok())
			{
				hold(0);
				return;
			}
			if (screen == GameEngine.CONFIRM)
			{
				hold(0);
				// Game over: answer Yes, then restart the stage from its subtitle.
				press(GameEngine.SOFT_LEFT);
				waitScreen(GameEngine.LEVEL_SUBTITLE);
				press(GameEngine.KEY_5);
				continue;
			}
			if (screen != GameEngine.PLAY && screen != GameEngine.BACKDROP)
			{
				hold(0);
				return;
			}
			byte[] act = entry();
			int[] target = nearestFoe();
			if (act[0] == 5 || act[0] == 7 || act[0] == 9)
			{
				hold(0);
				press(GameEngine.KEY_5);
			} else if (act[0] == 53)
			{
				hold(0);
				int[] keys = { GameEngine.KEY_4, GameEngine.KEY_6, GameEngine.KEY_2, GameEngine.KEY_8,
						GameEngine.KEY_5, 49, GameEngine.KEY_6 };
				// act[1] picks the key the hint asks for, 0 to 6. It is tapped for one frame
				// instead of press's three.
				canvas.keyPressed(keys[act[1]]);
				canvas.keyReleased(keys[act[1]]);
				Thread.sleep(canvas.frameDelay);
			} else if (target != null)
			{
				// A foe takes precedence over the go arrow of kind 3, whose act[1] of 0 means
				// left.
				fight(target);
			} else if (act[0] == 3)
			{
				hold(act[1] == 0 ? GameEngine.KEY_4 : GameEngine.KEY_6);
			} else
			{
				hold(0);
			}
			Thread.sleep(canvas.frameDelay);
		}
	}

	/** {x, depth} of the nearest foe still standing, or null. */
	static int[] nearestFoe()
	{
		try
		{
			return findFoe();
		} catch (ArrayIndexOutOfBoundsException e)
		{
			// the stage changed while it was read
			return null;
		}
	}

	static int[] findFoe()
	{
		int px = engine.cameraX + engine.currentActor.x;
		int[] best = null;
		for (int i = 0; i < engine.actors.length; i++)
		{
			GameEngine.Actor a = engine.actors[i];
			if (a.state != -127 && a.state != 4)
			{
				best = nearer(best, a.x, a.depth, px);
			}
		}
		for (int i = 0; i < engine.soldiers.length; i++)
		{
			if (engine.soldiers[i][3] > 0)
			{
				best = nearer(best, engine.soldiers[i][0], engine.soldiers[i][1], px);
			}
		}
		for (int i = 0; i < engine.drones.length; i++)
		{
			int state = engine.drones[i][3];
			if (state == 0 || state == 1 || state == 5 || state == 7 || state == 8)
			{
				best = nearer(best, engine.drones[i][0], engine.drones[i][1], px);
			}
		}
		if (engine.bossPath.length > 0)
		{
			best = nearer(best, engine.bossPath[0][0], engine.bossPath[0][1], px);
		}
		return best;
	}

	static int[] nearer(int[] best, int x, int depth, int px)
	{
		// Distance is on x alone. A tie keeps the earlier foe, so actors win over soldiers and
		// drones.
		if (best == null || Math.abs(x - px) < Math.abs(best[0] - px))
		{
			return new int[] { x, depth };
		}
		return best;
	}

	static void fight(int[] target) throws Exception
	{
		GameEngine.Actor p = engine.currentActor;
		int dx = target[0] - (engine.cameraX + p.x);
		int dz = target[1] - p.depth;
		// Depth is matched within 3, then the player closes to 20 on x, turns to face the foe, and
		// strikes. A foe within 2 on x is struck whichever way the player faces.
		if (Math.abs(dz) > 3)
		{
			hold(dz < 0 ? GameEngine.KEY_2 : GameEngine.KEY_8);
		} else if (Math.abs(dx) > 20)
		{
			hold(dx < 0 ? GameEngine.KEY_4 : GameEngine.KEY_6);
		} else if (dx < -2 != p.facingLeft && Math.abs(dx) > 2)
		{
			hold(0);
			press(dx < 0 ? GameEngine.KEY_4 : GameEngine.KEY_6);
		} else
		{
			hold(0);
			press(GameEngine.KEY_5);
		}
	}
}
