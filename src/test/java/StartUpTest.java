/*
 * Boots the game itself, with no BeforeClass, and walks through start-up and each main-menu screen
 * in name order. Each test leaves the main menu shown for the next one. h_ ends the MIDlet, so it
 * has to run last.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import slayer.game.engine.GameEngine;

/** Start-up, the main menu and its screens, pause and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartUpTest extends GameHarness
{
	@Test
	public void a_introLoadingSoundThenMenu() throws Exception
	{
		boot();
		assertEquals(GameEngine.INTRO, engine.screen);
		waitScreen(GameEngine.LOADING);
		assertEquals(70, engine.animFrames[0]);
		int seen = engine.loadingPercent;
		waitFor(() -> engine.loadingPercent > 50);
		assertTrue(seen < 50);
		waitScreen(GameEngine.SOUND);
		assertEquals(100, engine.loadingPercent);
		press(GameEngine.SOFT_LEFT);
		waitScreen(GameEngine.MENU);
		// Answering the sound screen with SOFT_LEFT leaves 1 in the first digit of slot 1.
		assertEquals(1, engine.getScoreDigits(1)[0]);
	}

	@Test
	public void b_menuCyclesWithWrapAround() throws Exception
	{
		assertEquals(0, engine.menuIndex);
		press(GameEngine.KEY_2);
		// There are eight items, 0 to 7: up from 0 wraps to 7, and from 1 two ups go 0, 7.
		assertEquals(7, engine.menuIndex);
		press(-2, GameEngine.KEY_8);
		assertEquals(1, engine.menuIndex);
		press(-1, -1);
		assertEquals(7, engine.menuIndex);
		press(-2);
	}

	@Test
	public void c_helpTurnsTwoPagesAndCloses() throws Exception
	{
		pick(2);
		waitScreen(GameEngine.HELP);
		press(GameEngine.KEY_6, -4);
		// Two forward presses from page 0 stop at page 1 without wrapping.
		assertEquals(1, engine.helpIndex);
		press(-3, GameEngine.KEY_4);
		assertEquals(0, engine.helpIndex);
		press(GameEngine.SOFT_RIGHT);
		waitScreen(GameEngine.MENU);
	}

	@Test
	public void d_settingsVolumeIsSavedAndSurvivesRestart() throws Exception
	{
		pick(3);
		waitScreen(GameEngine.SETTINGS);
		press(-4, -4, -4, -4, -4);
		// Five presses up end at 4, the top; five down from there stop at 0.
		assertEquals(4, engine.volume);
		press(GameEngine.KEY_4, GameEngine.KEY_4, GameEngine.KEY_4, GameEngine.KEY_4, -3);
		assertEquals(0, engine.volume);
		press(GameEngine.KEY_6, GameEngine.SOFT_LEFT);
		waitScreen(GameEngine.MENU);
		// A new engine reads the volume back from the record store, so 1 here shows that SOFT_LEFT
		// stored it.
		assertEquals(1, restartedEngine().volume);
	}

	@Test
	public void e_aboutAndComingSoonClose() throws Exception
	{
		pick(4);
		waitScreen(GameEngine.ABOUT);
		press(GameEngine.SOFT_RIGHT);
		pick(6);
		waitScreen(GameEngine.PROMO);
		press(GameEngine.KEY_6, GameEngine.KEY_6, GameEngine.KEY_6);
		// Three presses from page 0 stop at page 2.
		assertEquals(2, engine.promoPage);
		press(GameEngine.KEY_4);
		assertEquals(1, engine.promoPage);
		press(GameEngine.SOFT_RIGHT);
		waitScreen(GameEngine.MENU);
	}

	@Test
	public void f_highScoresStartEmpty() throws Exception
	{
		pick(5);
		waitScreen(GameEngine.HIGH_SCORES);
		for (int i = 0; i < 5; i++)
		{
			assertEquals(0, engine.getHighScore(4 + i));
			// Empty rows hold score 0 and the name bytes 26, 26, 26; a highScoreRow of -1 means no
			// row is marked.
			assertArrayEquals(new byte[] { 26, 26, 26 }, engine.getScoreDigits(9 + i));
		}
		assertEquals(-1, engine.highScoreRow);
		press(GameEngine.SOFT_RIGHT);
		waitScreen(GameEngine.MENU);
	}

	@Test
	public void g_pauseReturnsToTheScreenShown() throws Exception
	{
		pick(2);
		waitScreen(GameEngine.HELP);
		canvas.hideNotify();
		assertEquals(GameEngine.PAUSE, engine.screen);
		// In PAUSE, 5 does nothing, while SOFT_RIGHT returns to the screen that was shown.
		press(GameEngine.KEY_5);
		assertEquals(GameEngine.PAUSE, engine.screen);
		press(GameEngine.SOFT_RIGHT);
		assertEquals(GameEngine.HELP, engine.screen);
		press(GameEngine.SOFT_RIGHT);
	}

	@Test
	public void h_exitEndsTheMidlet() throws Exception
	{
		assertNotNull(MIDletBridge.getMIDletContext(midlet));
		pick(7);
		waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
	}
}
