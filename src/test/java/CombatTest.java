/*
 * Exercises combat through the harness by playing stages and then asserting on the engine's actor,
 * soldier, drone, mover, bullet and boss fields. The tests cover a named foe's attack, its defeat
 * and its dropped life, the health cost of the killing skill, losing lives up to the continue
 * prompt, and the dash that needs the accelerator. They also cover soldiers, drones, the boss and
 * the stage objects. Many tests wait on numbered state fields, so the expected order of those
 * values is the behaviour being pinned down.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import slayer.game.engine.GameEngine;
import slayer.game.engine.GameEngine.Actor;

/** Enemies, the player's attacks, health and lives, and the objects of the world. */
public class CombatTest extends GameHarness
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
	public void namedFoeFightsFallsAndLeavesALife() throws Exception
	{
		continueAt(0, 0, -1, -1, -1);
		playToEntry(4);
		Actor guard = engine.actors[0];
		assertEquals(5, guard.armType);
		int x = guard.x;
		// The guard's x shrinking shows it moving toward the player before it strikes.
		waitFor(() -> guard.x < x);
		// standing still, the guard walks up and strikes
		waitFor(() -> engine.currentActor.health < 100);
		assertTrue(engine.flashTimer < 60);
		playUntil(() -> guard.health < 60);
		assertEquals(0, engine.barActor);
		assertTrue(engine.barTimer < 28);
		int points = engine.points;
		int lives = engine.lives;
		playUntil(() -> guard.state == 4);
		// Defeating the guard is worth 1000 points and one arm point, and it sets pickup[0] to 1.
		assertEquals(points + 1000, engine.points);
		assertEquals(1, engine.armPoints);
		assertEquals(1, engine.pickup[0]);
		waitFor(() -> guard.state == -127);
		press(GameEngine.KEY_5);
		// pickup[1] is in world coordinates, so cameraX is subtracted to compare it with the
		// player's x. The player lines up depth first and then walks sideways until pickup[0]
		// clears.
		int dx = engine.pickup[1] - engine.cameraX - engine.currentActor.x;
		hold(engine.pickup[2] < engine.currentActor.depth ? GameEngine.KEY_2 : GameEngine.KEY_8);
		waitFor(() -> Math.abs(engine.pickup[2] - engine.currentActor.depth) < 4);
		hold(dx < 0 ? GameEngine.KEY_4 : GameEngine.KEY_6);
		waitFor(() -> engine.pickup[0] == 0);
		hold(0);
		assertEquals(lives + 1, engine.lives);
		waitFor(() -> engine.oneUpTimer == 9);
	}

	@Test
	public void killingSkillCostsHealthAndIsRefusedWhenLow() throws Exception
	{
		continueAt(0, 0, -1, -1, -1);
		playToEntry(4);
		Actor p = engine.currentActor;
		p.health = 25;
		// Key code 49 is '1'. At 25 health the skill is refused, and neither health nor state
		// changes.
		press(49);
		assertEquals(25, p.health);
		assertNotEquals(11, p.state);
		p.health = 100;
		int guard = engine.actors[0].health;
		boolean[] seen = new boolean[6];
		waitFor(() -> p.state <= 1);
		canvas.keyPressed(49);
		// Starting the skill at full health takes 10 health away, from 100 to 90.
		assertEquals(90, p.health);
		waitFor(() -> {
			// The effect index is clamped to 5, so the array records that every step from 0 to 5
			// appeared while state stayed 11.
			seen[Math.min(p.effectIndex, 5)] = true;
			return p.state != 11;
		});
		assertArrayEquals(new boolean[] { true, true, true, true, true, true }, seen);
		// This passes either when the guard lost health or when it stood more than 90 screen units
		// away.
		assertTrue(engine.actors[0].health < guard || Math.abs(engine.actors[0].x - engine.cameraX - p.x) > 90);
		// without the accelerator a double press of 6 only walks
		press(GameEngine.KEY_6, GameEngine.KEY_6);
		assertNotEquals(5, p.state);
	}

	@Test
	public void livesAreSpentThenContinueIsAsked() throws Exception
	{
		continueAt(0, 0, -1, -1, -1);
		playToEntry(4);
		engine.lives = 1;
		engine.currentActor.health = 1;
		waitFor(() -> engine.currentActor.health == 0);
		waitFor(() -> engine.lives == 0);
		// Losing a life at 1 life refills health to 100. Dying again with no lives left brings up
		// the CONFIRM screen.
		assertEquals(100, engine.currentActor.health);
		engine.currentActor.health = 1;
		waitScreen(GameEngine.CONFIRM);
		press(GameEngine.SOFT_LEFT);
	}

	@Test
	public void soldiersShootAndExplode() throws Exception
	{
		continueAt(0, 0, -1, -1, -1);
		playTo(1);
		int[] s = engine.soldiers[0];
		playUntil(() -> engine.soldierTimers[0] < 15 || engine.soldierTimers[1] < 15);
		int points = engine.points;
		// The soldier's s[3] goes to 4 and then to 0 or below, which earns at least 300 points
		// before it settles at -1.
		playUntil(() -> s[3] == 4);
		playUntil(() -> s[3] <= 0);
		assertTrue(engine.points >= points + 300);
		waitFor(() -> s[3] == -1);
	}

	@Test
	public void dronesDiveAndAreShotDownIntoAWreck() throws Exception
	{
		continueAt(1, 0, 0, -1, -1);
		int[] d = engine.drones[0];
		// These waits check the drone's d[3] passing through 5, 7, 8, 6 and 2 in order. It then
		// rests at 4 with d[5] at 0.
		playUntil(() -> d[3] == 5);
		playUntil(() -> d[3] == 7);
		playUntil(() -> d[3] == 8);
		playUntil(() -> d[3] == 6);
		playUntil(() -> d[3] == 2);
		waitFor(() -> d[3] == 4);
		assertEquals(0, d[5]);
	}

	@Test
	public void dashStrikesOnceTheAcceleratorIsInstalled() throws Exception
	{
		continueAt(2, 0, 0, 0, -1);
		playToEntry(4);
		Actor p = engine.currentActor;
		// Press and release pairs are used because a double tap of 6 is what starts the dash,
		// state 5.
		canvas.keyPressed(GameEngine.KEY_6);
		canvas.keyReleased(GameEngine.KEY_6);
		canvas.keyPressed(GameEngine.KEY_6);
		canvas.keyReleased(GameEngine.KEY_6);
		assertEquals(5, p.state);
		waitFor(() -> p.state <= 1);
		// at a quarter of full health the double press only walks
		p.health = engine.maxStat[p.armType] / 4;
		canvas.keyPressed(GameEngine.KEY_6);
		canvas.keyReleased(GameEngine.KEY_6);
		canvas.keyPressed(GameEngine.KEY_6);
		assertNotEquals(5, p.state);
	}

	@Test
	public void bossThrowsAcrossItsLayer() throws Exception
	{
		continueAt(0, 0, -1, -1, -1);
		playTo(2);
		playUntil(() -> engine.actors.length > 2 && engine.actors[2].visible);
		Actor boss = engine.actors[2];
		assertEquals(7, boss.armType);
		int x = boss.frameData[1];
		playUntil(() -> boss.frameData[1] != x);
		playUntil(() -> !boss.visible);
	}

	@Test
	public void stonePillarCrashesAndTheRobotArmThrowsTheSteelInside() throws Exception
	{
		continueAt(1, 0, 0, -1, -1);
		playTo(1);
		press(GameEngine.KEY_5);
		int[] m = engine.movers[0];
		walkTo(100, 4);
		press(GameEngine.KEY_6);
		// The pillar is struck until m[1] reaches 30. The test then waits for it to return to 1.
		while (m[1] < 30)
		{
			press(GameEngine.KEY_5);
		}
		waitFor(() -> m[1] == 1);
		// These keys open the choose-arm screen and equip the robot arm before the steel is thrown
		// with key 55.
		press(GameEngine.KEY_3, GameEngine.KEY_8, GameEngine.SOFT_LEFT);
		waitScreen(GameEngine.PLAY);
		walkTo(100, 4);
		press(GameEngine.KEY_6, 55);
		assertNotEquals(1, m[1]);
		waitFor(() -> m[1] == 3);
	}

	@Test
	public void controlCabinMachineShakesBurnsAndIsDestroyed() throws Exception
	{
		continueAt(4, 0, 0, 0, -1);
		playTo(2);
		playUntil(() -> engine.bossPath.length > 0);
		// it shoots along the player's layer
		playUntil(() -> engine.bullets[0][2] == 2 || engine.bullets[1][2] == 2);
		playUntil(() -> engine.phase % 2 == 1);
		playUntil(() -> engine.phase == 4);
		// the blow that destroys it flashes the screen white
		playUntil(() -> engine.flashCount < 20);
		// An empty bossPath after the flash shows the machine is gone.
		assertEquals(0, engine.bossPath.length);
	}

	@Test
	public void weaponStoreLightsComeOnOnceCleared() throws Exception
	{
		continueAt(6, 0, 0, 0, 0);
		playTo(1);
		assertTrue(engine.blackout);
		// Once blackout clears, every actor in the store must already be in state -127.
		playUntil(() -> !engine.blackout);
		for (Actor a : engine.actors)
		{
			assertEquals(-127, a.state);
		}
	}

	@Test
	public void flamePillarBurnsUntilCrashed() throws Exception
	{
		continueAt(5, 0, 0, 0, 0);
		playTo(1);
		assertEquals(1, engine.bossIndex);
		// the flame arm's blow also throws a flame ahead
		press(GameEngine.KEY_5, GameEngine.KEY_3, GameEngine.KEY_2, GameEngine.SOFT_LEFT);
		waitScreen(GameEngine.PLAY);
		canvas.keyPressed(GameEngine.KEY_5);
		// bullets[0][2] at 0 marks the thrown flame, which is then expected to move to a larger x.
		waitFor(() -> engine.bullets[0][2] == 0);
		int x = engine.bullets[0][0];
		waitFor(() -> engine.bullets[0][0] > x || engine.bullets[0][2] != 0);
		playToEntry(3);
		walkTo(250, 4);
		Actor p = engine.currentActor;
		int health = p.health;
		// Standing at x 250 near the pillar costs health. Moving to 230 puts the player in
		// striking range.
		waitFor(() -> p.health < health);
		walkTo(230, 4);
		press(GameEngine.KEY_6);
		while (engine.bossIndex == 1)
		{
			press(GameEngine.KEY_5);
		}
		// bossIndex changing from 1 marks the pillar crashed, and movers[1][1] has by then passed
		// 30.
		assertTrue(engine.movers[1][1] > 30);
	}
}
