/*
 * Checks the arms system end to end by driving the engine through the harness's continueAt, play
 * and key-press helpers and then reading its public fields. The tests cover picking arms up, the
 * choose-arm screen and its transition, spending points on strength, and the robot place's
 * recharge and bet screens. Every test starts from the state restored by continueAt. The @After
 * hook quits back to the menu, so no engine state carries over from one test to the next.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import slayer.game.engine.GameEngine;

/** Acquiring, choosing and strengthening arms; the robot place's recharge and bet. */
public class ArmsTest extends GameHarness
{
	@BeforeClass
	public static void boot() throws Exception
	{
		start();
	}

	@After
	public void backToMenu() throws Exception
	{
		quit();
	}

	@Test
	public void armsAreAcquiredThenGiveUpgradePoints() throws Exception
	{
		// The first setup leaves arm 1 at -1, meaning not yet acquired, so the pickup at entry 9
		// raises it to level 0.
		continueAt(0, 0, -1, -1, -1);
		playTo(1);
		playToEntry(9);
		assertEquals(-1, engine.armLevels[1]);
		press(GameEngine.KEY_5);
		assertEquals(0, engine.armLevels[1]);
		quit();
		continueAt(2, 0, 0, 0, -1);
		playTo(1);
		playToEntry(9);
		int points = engine.armPoints;
		// In the second setup the same pickup leaves the level at 0 and credits 2 arm points
		// instead.
		press(GameEngine.KEY_5);
		assertEquals(0, engine.armLevels[1]);
		assertEquals(points + 2, engine.armPoints);
	}

	@Test
	public void chooseArmSkipsArmsNotAcquiredAndPlaysTheTransition() throws Exception
	{
		continueAt(3, 0, 0, -1, 0);
		press(GameEngine.KEY_5, GameEngine.KEY_3);
		assertEquals(GameEngine.CHOOSE_ARM, engine.screen);
		assertEquals(0, engine.chosenArm);
		// Two presses of 8 move the cursor from 0 to 3, so the arms in between are skipped. The
		// assertion that follows shows that SOFT_RIGHT leaves without equipping.
		press(GameEngine.KEY_8, GameEngine.KEY_8);
		assertEquals(3, engine.chosenArm);
		press(GameEngine.SOFT_RIGHT);
		assertEquals(0, engine.currentActor.armType);
		press(GameEngine.KEY_3, -1, -1);
		assertEquals(1, engine.chosenArm);
		// keyPressed is called directly here so the screen can be checked while it is still
		// TRANSITION, before any further input.
		canvas.keyPressed(GameEngine.SOFT_LEFT);
		assertEquals(GameEngine.TRANSITION, engine.screen);
		assertEquals(1, engine.currentActor.armType);
		waitFor(() -> engine.animFrames[0] == 8);
		waitScreen(GameEngine.PLAY);
		press(GameEngine.KEY_3, GameEngine.KEY_2, GameEngine.SOFT_LEFT);
		assertEquals(0, engine.currentActor.armType);
		assertEquals(GameEngine.PLAY, engine.screen);
	}

	@Test
	public void strengtheningSpendsPointsUpToTheArmsLevels() throws Exception
	{
		continueAt(3, 0, 0, -1, 0);
		engine.armPoints = 5;
		// With activeArm at 0, the strengthen presses raise armLevels[1]. Starting at 5 points,
		// three presses end at level 2 with 3 points left, so each raise that succeeds costs one
		// point.
		press(GameEngine.SOFT_LEFT, -2, GameEngine.SOFT_LEFT);
		assertEquals(GameEngine.STRENGTHEN, engine.screen);
		assertEquals(0, engine.activeArm);
		press(GameEngine.SOFT_LEFT, GameEngine.SOFT_LEFT, GameEngine.SOFT_LEFT);
		assertEquals(2, engine.armLevels[1]);
		assertEquals(3, engine.armPoints);
		press(GameEngine.KEY_8);
		assertEquals(2, engine.activeArm);
		// The 3 remaining points take armLevels[3] to 3, so the fourth press has nothing left to
		// spend.
		press(GameEngine.SOFT_LEFT, GameEngine.SOFT_LEFT, GameEngine.SOFT_LEFT, GameEngine.SOFT_LEFT);
		assertEquals(3, engine.armLevels[3]);
		assertEquals(0, engine.armPoints);
		press(GameEngine.SOFT_RIGHT);
		assertEquals(GameEngine.GAME_MENU, engine.screen);
		// the robot arm at level 2 strikes for 10 + 2 * 4
		press(GameEngine.SOFT_RIGHT, GameEngine.KEY_5, GameEngine.KEY_3, GameEngine.KEY_8, GameEngine.SOFT_LEFT);
		waitScreen(GameEngine.PLAY);
		GameEngine.Actor[] hit = new GameEngine.Actor[1];
		// Every actor is scanned, and the last one with health above zero but below its maxStat is
		// kept as the one that was struck.
		playUntil(() -> {
			for (GameEngine.Actor a : engine.actors)
			{
				if (a.health > 0 && a.health < engine.maxStat[a.armType])
				{
					hit[0] = a;
				}
			}
			return hit[0] != null;
		});
		// The damage is read as the actor's maxStat minus its current health.
		assertEquals(18, engine.maxStat[hit[0].armType] - hit[0].health);
	}

	/** Plays to the robot place's tutorial of stage, then stands at the robot place and presses 7. */
	void useRobotPlace(int stage, int screen) throws Exception
	{
		continueAt(2, 0, 0, -1, -1);
		playTo(stage);
		playToEntry(5);
		press(GameEngine.KEY_5);
		// This stands 19 units past chaseData[1] at depth 20. Key code 55 is the character '7'.
		walkTo(engine.chaseData[1] + 19, 20);
		press(55);
		assertEquals(screen, engine.screen);
	}

	@Test
	public void rechargeBuysHealthWithPoints() throws Exception
	{
		useRobotPlace(1, GameEngine.COST);
		engine.points = 900;
		// With only 900 points the purchase is refused, and the points stay unchanged.
		press(GameEngine.SOFT_LEFT);
		assertEquals(900, engine.points);
		engine.points = 5000;
		engine.currentActor.health = 30;
		press(GameEngine.KEY_8, GameEngine.KEY_8, GameEngine.KEY_2);
		assertEquals(1, engine.costLevel);
		// At costLevel 1, 2000 points buy 40 health, taking 5000 to 3000 and health from 30 to 70.
		press(GameEngine.SOFT_LEFT);
		assertEquals(3000, engine.points);
		assertEquals(70, engine.currentActor.health);
		// The next level spends the remaining 3000 points, and health ends at 100.
		press(GameEngine.KEY_8, GameEngine.SOFT_LEFT);
		assertEquals(0, engine.points);
		assertEquals(100, engine.currentActor.health);
		press(GameEngine.SOFT_RIGHT);
		assertEquals(GameEngine.PLAY, engine.screen);
	}

	@Test
	public void betSpinsTheReelsAndPaysThreeEqualSymbols() throws Exception
	{
		useRobotPlace(2, GameEngine.BET);
		engine.points = 900;
		press(GameEngine.SOFT_LEFT);
		assertEquals(900, engine.points);
		engine.points = 20000;
		// Four presses of 8 and one of 2 leave chipIndex at 3, and that stake costs 10000 of the
		// 20000 points.
		press(GameEngine.KEY_8, GameEngine.KEY_8, GameEngine.KEY_8, GameEngine.KEY_8, GameEngine.KEY_2);
		assertEquals(3, engine.chipIndex);
		canvas.keyPressed(GameEngine.SOFT_LEFT);
		assertEquals(10000, engine.points);
		// Reel 0 stops while reel 2 is still turning, so the reels halt one after another.
		waitFor(() -> engine.reelSpeeds[0] == 0);
		assertTrue(engine.reelSpeeds[2] > 0);
		// blinkTimer falling below 20 marks a settled result. A match of three symbols turns
		// blinkOn on and brings the points from 10000 to 40000.
		waitFor(() -> engine.blinkTimer < 20);
		int[] reels = engine.reelSymbols;
		boolean win = reels[0] == reels[1] && reels[1] == reels[2];
		assertEquals(win, engine.blinkOn);
		assertEquals(win ? 40000 : 10000, engine.points);
		waitFor(() -> engine.blinkTimer == 20);
		press(GameEngine.SOFT_RIGHT);
		assertEquals(GameEngine.PLAY, engine.screen);
	}
}
