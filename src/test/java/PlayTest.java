/*
 * Drives the one game the harness boots through a chain of tests, each starting on the screen the
 * test before it left, so NAME_ASCENDING and the a_ to f_ prefixes set an order the tests depend
 * on. The tests cover Continue with nothing saved, the new-game screens, the first level's script,
 * the in-game menu, losing every life and the stage countdown.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import slayer.game.engine.GameEngine;

/** New game, a stage's flow, Continue, the in-game menu and game over. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends GameHarness
{
	/**
	 * Hides the harness's static boot. start() still calls the harness's own boot, and only while
	 * no MIDlet is held, so a JVM that has already booted the game reuses it.
	 */
	@BeforeClass
	public static void boot() throws Exception
	{
		start();
	}

	@Test
	public void a_continueWithNothingSavedStartsLevelOne() throws Exception
	{
		pick(1);
		waitScreen(GameEngine.LEVEL_TITLE);
		assertEquals(0, engine.level);
		waitScreen(GameEngine.PLAY);
		press(GameEngine.SOFT_LEFT);
		waitScreen(GameEngine.GAME_MENU);
		// Each press moves one item down from the first, so four presses reach item 4, which
		// SOFT_LEFT takes to the main menu.
		press(-2, -2, -2, -2);
		assertEquals(4, engine.menuSelection);
		press(GameEngine.SOFT_LEFT);
		waitScreen(GameEngine.MENU);
	}

	@Test
	public void b_newGameStoryTitleSubtitleThenPlay() throws Exception
	{
		pick(0);
		waitScreen(GameEngine.INTRO_TEXT);
		press(GameEngine.KEY_5);
		// A 5 pressed before textDone is set leaves the story on screen; only a press after it
		// moves on to the level title.
		assertEquals(GameEngine.INTRO_TEXT, engine.screen);
		waitFor(() -> engine.textDone);
		press(GameEngine.KEY_5);
		assertEquals(GameEngine.LEVEL_TITLE, engine.screen);
		assertEquals(0, engine.level);
		waitScreen(GameEngine.LEVEL_SUBTITLE);
		assertEquals(0, engine.stage);
		waitScreen(GameEngine.PLAY);
		waitFor(() -> engine.displayedHp == 100);
		assertEquals(3, engine.lives);
	}

	@Test
	public void c_stageScriptRunsInOrder() throws Exception
	{
		// the first line waits for 5; a hint waits for its own key
		assertEquals(7, engine.scripts[0][0][engine.scriptIndex][0]);
		Thread.sleep(100);
		assertEquals(0, engine.scriptIndex);
		press(GameEngine.KEY_5);
		assertEquals(1, engine.scriptIndex);
		press(GameEngine.KEY_6);
		Thread.sleep(50);
		assertEquals(1, engine.scriptIndex);
		press(GameEngine.KEY_4);
		waitFor(() -> engine.scriptIndex == 2);
		// the camera stays until the go arrow opens the way
		hold(GameEngine.KEY_6);
		// Holding right stops the actor at x 166 while cameraX stays 0, until the script reaches
		// its entry of kind 3.
		waitFor(() -> engine.currentActor.x == 166);
		Thread.sleep(100);
		assertEquals(0, engine.cameraX);
		hold(0);
		playToEntry(3);
		hold(GameEngine.KEY_6);
		waitFor(() -> engine.cameraX > 0);
		hold(0);
		playStage();
		waitScreen(GameEngine.LEVEL_SUBTITLE);
		assertEquals(1, engine.stage);
		press(GameEngine.KEY_5);
		playTo(2);
		playStage();
		waitScreen(GameEngine.LEVEL_TITLE);
		assertEquals(1, engine.level);
		// Finishing the level saves 1 in the slot that continueAt writes the start level to.
		assertEquals(1, engine.getScoreDigits(2)[0]);
		assertEquals(0, engine.getScoreDigits(3)[1]);
	}

	@Test
	public void d_inGameMenu() throws Exception
	{
		press(GameEngine.KEY_5);
		waitScreen(GameEngine.LEVEL_SUBTITLE);
		press(GameEngine.KEY_5);
		waitScreen(GameEngine.PLAY);
		press(GameEngine.SOFT_RIGHT);
		assertEquals(GameEngine.GAME_MENU, engine.screen);
		press(GameEngine.KEY_2);
		// Up from item 0 wraps to 4; the two downs then go 4, 0, 1.
		assertEquals(4, engine.menuSelection);
		press(-2, -2);
		assertEquals(1, engine.menuSelection);
		press(GameEngine.SOFT_LEFT);
		assertEquals(GameEngine.STRENGTHEN, engine.screen);
		press(GameEngine.SOFT_RIGHT);
		assertEquals(GameEngine.GAME_MENU, engine.screen);
		press(-2, GameEngine.KEY_5);
		assertEquals(GameEngine.HELP, engine.screen);
		press(GameEngine.SOFT_RIGHT);
		assertEquals(GameEngine.GAME_MENU, engine.screen);
		press(-2, GameEngine.KEY_5);
		assertEquals(GameEngine.SETTINGS, engine.screen);
		press(GameEngine.SOFT_LEFT);
		assertEquals(GameEngine.GAME_MENU, engine.screen);
		// Three ups from item 3 reach item 0, which SOFT_LEFT resumes play from.
		press(-1, -1, -1, GameEngine.SOFT_LEFT);
		assertEquals(GameEngine.PLAY, engine.screen);
		press(GameEngine.SOFT_LEFT, GameEngine.SOFT_RIGHT);
		assertEquals(GameEngine.PLAY, engine.screen);
	}

	@Test
	public void e_gameOverYesPlaysOnNoEndsTheRound() throws Exception
	{
		while (engine.screen != GameEngine.CONFIRM)
		{
			engine.currentActor.health = 1;
			// Each pass loses one life, and the wait lets the player come back or the CONFIRM
			// screen appear before the loop tests again.
			playUntil(() -> engine.currentActor.health == 0);
			waitFor(() -> engine.currentActor.health > 0 || engine.screen == GameEngine.CONFIRM);
		}
		int stage = engine.stage;
		assertEquals(0, engine.lives);
		press(GameEngine.SOFT_LEFT);
		waitScreen(GameEngine.PLAY);
		assertEquals(stage, engine.stage);
		assertEquals(0, engine.scriptIndex);
		assertEquals(3, engine.lives);
		assertEquals(100, engine.currentActor.health);
		engine.lives = 0;
		engine.currentActor.health = 1;
		// playUntil tests its stop before it answers CONFIRM, so this returns with the screen
		// still up instead of taking the Yes path.
		playUntil(() -> engine.screen == GameEngine.CONFIRM);
		press(GameEngine.SOFT_RIGHT);
		assertEquals(engine.points > 0 ? GameEngine.NAME_ENTRY : GameEngine.HIGH_SCORES, engine.screen);
	}

	@Test
	public void f_countdownRunsOutAsIfHealthRanOut() throws Exception
	{
		if (engine.screen == GameEngine.NAME_ENTRY)
		{
			press(GameEngine.SOFT_LEFT);
		}
		press(GameEngine.SOFT_RIGHT);
		waitScreen(GameEngine.MENU);
		continueAt(3, 0, 0, 0, -1);
		playTo(1);
		playToEntry(52);
		int lives = engine.lives;
		// This is one frame short of 180 seconds at engine.frameDelay ms a frame; at 100 ms that
		// is 180000 / 100 - 1 = 1799.
		engine.timerValue = 180 * 1000 / engine.frameDelay - 1;
		waitFor(() -> engine.currentActor.health == 0);
		waitFor(() -> engine.lives == lives - 1);
		// Running out costs a life just as health reaching 0 does, and sets the countdown back
		// below 100.
		assertTrue(engine.timerValue < 100);
	}
}
