/*
 * Boots the emulator for its record store, then stores four scores through an engine whose view
 * does nothing and checks the rank order, ties included.
 */
package slayer.game.engine;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.app.Headless;

/** The high-score table's order: a score takes its row and pushes the lower rows down. */
public class ScoreTableTest
{
	@Test
	public void betterScoresPushLowerRowsDown() throws Exception
	{
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "GameMIDlet" });
		GameEngine engine = new GameEngine((GameView) Proxy.newProxyInstance(GameView.class.getClassLoader(),
				new Class[] { GameView.class }, (proxy, method, args) -> null));
		int[] scores = { 500, 900, 700, 900 };
		for (int i = 0; i < scores.length; i++)
		{
			engine.score = scores[i];
			engine.nameChars = new byte[] { (byte) i, (byte) i, (byte) i };
			// 500 takes row 0; 900 then takes row 0 and pushes 500 down; 700 takes row 1; the
			// second 900 takes row 1, under the first, so equal scores keep the older one above.
			engine.storeScore(engine.tableRow(scores[i]));
		}
		int[] table = { 900, 900, 700, 500, 0 };
		byte[] names = { 1, 3, 2, 0, 26 };
		for (int i = 0; i < 5; i++)
		{
			assertEquals(table[i], engine.getHighScore(4 + i));
			assertEquals(names[i], engine.getScoreDigits(9 + i)[2]);
		}
		// A score of zero gets no row.
		assertEquals(-1, engine.tableRow(0));
	}
}
