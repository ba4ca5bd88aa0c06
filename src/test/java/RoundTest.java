/*
 * Plays a new game from the story text through every stage to the outro, recording each stage
 * reached as a 1-based level.stage label. It then checks what the end of the round saves, the name
 * entry, and the table row the score takes.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import slayer.game.engine.GameEngine;

/** New game through all 20 stages to the end of the round and the table. */
public class RoundTest extends GameHarness
{
	@BeforeClass
	public static void boot() throws Exception
	{
		start();
	}

	@Test
	public void wholeRound() throws Exception
	{
		pick(0);
		waitScreen(GameEngine.INTRO_TEXT);
		waitFor(() -> engine.textDone);
		press(GameEngine.KEY_5);
		StringBuilder stages = new StringBuilder();
		while (engine.screen != GameEngine.OUTRO_TEXT)
		{
			// After the last stage the outro comes instead of a subtitle, so either screen ends
			// the wait.
			waitFor(() -> engine.screen == GameEngine.LEVEL_SUBTITLE || engine.screen == GameEngine.OUTRO_TEXT);
			if (engine.screen == GameEngine.OUTRO_TEXT)
			{
				break;
			}
			stages.append(engine.level + 1).append('.').append(engine.stage + 1).append(' ');
			waitScreen(GameEngine.PLAY);
			playStage();
		}
		assertEquals("1.1 1.2 1.3 2.1 2.2 2.3 3.1 3.2 3.3 4.1 4.2 5.1 5.2 5.3 6.1 6.2 6.3 7.1 7.2 7.3 ",
				stages.toString());
		// The wait is longer here because the outro text must finish before 5 leaves it.
		waitFor(() -> engine.textDone, 60000);
		press(GameEngine.KEY_5);
		waitScreen(GameEngine.CONTINUE_MESSAGE);
		// The saved level goes back to 0, while arm level 3 is kept in slot 3.
		assertEquals(0, engine.getScoreDigits(2)[0]);
		assertTrue(engine.armLevels[3] >= 0);
		assertEquals(engine.armLevels[3], engine.getScoreDigits(3)[3]);
		int points = engine.points;
		press(GameEngine.SOFT_RIGHT);
		waitScreen(GameEngine.NAME_ENTRY);
		assertEquals(points, engine.score);
		// Z, B, Z: up/down turn the letter under the cursor, left/right move it
		press(-1, -1, GameEngine.KEY_8, GameEngine.KEY_8, GameEngine.KEY_8, GameEngine.KEY_6, -4, -2, -3,
				GameEngine.KEY_2, GameEngine.KEY_4, GameEngine.KEY_4);
		assertEquals(0, engine.nameCursor);
		assertArrayEquals(new byte[] { 25, 1, 25 }, engine.nameChars);
		press(GameEngine.SOFT_LEFT);
		waitScreen(GameEngine.HIGH_SCORES);
		assertEquals(0, engine.highScoreRow);
		// Row 0 is getHighScore(4), and its name is getScoreDigits(9).
		assertEquals(points, engine.getHighScore(4));
		assertArrayEquals(new byte[] { 25, 1, 25 }, engine.getScoreDigits(9));
		press(GameEngine.SOFT_RIGHT);
		waitScreen(GameEngine.MENU);
	}
}
