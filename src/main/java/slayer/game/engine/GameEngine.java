/*
 * Runs the whole game as a state machine keyed by the screen number. update() advances the current
 * screen's logic, render() calls the view method drawing that screen, and onKeyPress() sends
 * translated keys to a handler for each screen. During play, updatePlay moves the player, enemies,
 * stage objects and shots, then steps the stage script at scripts[level][stage][scriptIndex];
 * openEntry and runScript advance it, and kind 6 calls nextStage. Saved data sits in saveData and
 * in a record store, where record n+1 holds entry n; the constructor reads it before any screen
 * runs. Art loads one part per LOADING frame, and actorImages[0] must be swapped whenever the
 * player's arm changes.
 */
package slayer.game.engine;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * The game: screens, rules, level data, art and saved data. The view reads the public fields
 * and calls update() and render() once a frame.
 */
public class GameEngine
{
	// 界面编号（9 为暂停界面，由视图固定）
	public static final int INTRO = 0;

	/**
	 * update() stays here, calling loadPart once per frame until LOAD_STEPS parts are done, then
	 * moves on to SOUND.
	 */
	public static final int LOADING = 1;

	public static final int SOUND = 2;

	public static final int MENU = 3;

	public static final int HELP = 4;

	public static final int SETTINGS = 5;

	public static final int ABOUT = 6;

	public static final int HIGH_SCORES = 7;

	public static final int PROMO = 8;

	/**
	 * resume() leaves this screen for lastScreen.
	 */
	public static final int PAUSE = 9;

	public static final int INTRO_TEXT = 10;

	public static final int LEVEL_TITLE = 11;

	public static final int LEVEL_SUBTITLE = 12;

	public static final int PLAY = 13;

	/**
	 * Play goes on while the view draws the backdrop over the world; runScript enters it after a
	 * letterbox with param 2, and updatePlay clears heldKey every frame here so the player stops
	 * walking.
	 */
	public static final int BACKDROP = 14;

	/**
	 * Opened by either soft key during PLAY; keyGameMenu handles its five items.
	 */
	public static final int GAME_MENU = 15;

	public static final int STRENGTHEN = 16;

	public static final int CHOOSE_ARM = 17;

	public static final int TRANSITION = 18;

	/**
	 * Reached through useTool at a robot place outside level index 2 stage 2, where BET is used
	 * instead.
	 */
	public static final int COST = 19;

	public static final int BET = 20;

	public static final int CONFIRM = 21;

	/**
	 * Shown after the outro text; key 5 or the right soft key leads to endRound.
	 */
	public static final int CONTINUE_MESSAGE = 22;

	public static final int NAME_ENTRY = 23;

	public static final int OUTRO_TEXT = 24;

	public static final int EXIT = 25;

	// 键值（诺基亚键盘）
	public static final int KEY_1 = 49;

	public static final int KEY_2 = 50;

	public static final int KEY_3 = 51;

	public static final int KEY_4 = 52;

	public static final int KEY_5 = 53;

	public static final int KEY_6 = 54;

	public static final int KEY_7 = 55;

	public static final int KEY_8 = 56;

	/**
	 * Soft keys reach onKeyPress unchanged, because translate() maps only the codes -1..-5.
	 */
	public static final int SOFT_LEFT = -6;

	public static final int SOFT_RIGHT = -7;

	// 角色状态
	static final int STAND = 0;

	static final int WALK = 1;

	static final int ATTACK = 2;

	static final int HURT = 3;

	static final int FALL = 4;

	static final int DASH = 5;

	/**
	 * Set by key 1; updatePlayer runs it for 10 frames and lands a triple-damage blow when the
	 * timer reaches 5.
	 */
	public static final int SKILL = 11;

	/**
	 * An enemy that has finished falling. updateEnemies skips it and enemiesLeft does not count
	 * it, but it stays in actors until the next stage is entered.
	 */
	public static final int GONE = -127;

	/** One character: the player or an enemy. */
	public static class Actor
	{
		/**
		 * For the player a screen position, so cameraX + x is its place on the stage; for enemies
		 * the stage position itself.
		 */
		public int x;

		public int y;

		/**
		 * Layer 0..maxLayer; every move shown keeps y equal to depth.
		 */
		public int depth;

		/**
		 * For enemies armType - 3, selecting the row of actorImages.
		 */
		public byte kind;

		/**
		 * For the player the arm 0..3, for enemies the type 4..11; indexes maxStat and offsets.
		 */
		public byte armType;

		public int frame;

		public int state;

		/**
		 * 5 when no skill effect is shown; during SKILL it runs 0..4 as (10 - timer) / 2.
		 */
		public int effectIndex = 5;

		public boolean facingLeft;

		public int health;

		/**
		 * Set to {-4, -12, 10} when types 9 and 11 begin an attack; cleared when the attack ends
		 * and on death.
		 */
		public int[] attachments;

		/**
		 * The thrown object: [0] its frame index, [1] its stage x, [2] its height, [7] its layer.
		 */
		public int[] frameData = new int[8];

		/**
		 * True while the thrown object is in flight.
		 */
		public boolean visible;

		/**
		 * Flight direction of the thrown object, fixed when it is thrown.
		 */
		public boolean mirrored;

		/**
		 * Counts down by one each frame; each state acts at particular values of it.
		 */
		int timer;

		/**
		 * Frames before the enemy may attack or throw again.
		 */
		int cooldown;

		/**
		 * Set whenever the enemy is hit; a dash skips enemies already struck and clears the flags
		 * when it starts, so it hits each one once.
		 */
		boolean struck;
	}

	GameView view;

	/**
	 * Milliseconds per frame as the countdown reckons them: at 80, 180 seconds is 2250 frames.
	 */
	public int frameDelay = 80;

	public int groundY = 144;

	/**
	 * Depth runs 0..maxLayer; the player enters each stage at maxLayer / 2, layer 25.
	 */
	public int maxLayer = 50;

	public int screen = INTRO;

	public int lastScreen;

	/**
	 * While false, update() changes nothing; resume() sets it again.
	 */
	public volatile boolean running = true;

	/**
	 * Where HELP and SETTINGS go back to: MENU from the main menu, GAME_MENU from the game menu.
	 */
	int returnScreen = MENU;

	/**
	 * The view is given this same array; [0] counts intro and transition frames, [9] counts frames
	 * of the current script entry.
	 */
	public int[] animFrames = new int[20];

	Random random = new Random();

	// 图像资源
	public Image introLogo;

	public Image loadingBar;

	/**
	 * Both entries hold the same image.
	 */
	public Image[] edgeImages = new Image[2];

	public Image[] uiImages = new Image[11];

	public Image menuBackground;

	public Image promoImage;

	public Image[] glyphs = new Image[26];

	public Image digitSheet;

	public Image smallDigits;

	public Image blinkIcon;

	public Image hudFrame;

	public Image bottomBar;

	public Image[] portraits = new Image[8];

	public Image[] stripImages = new Image[5];

	/**
	 * The current stage's tile images, rebuilt from tileImages by enterStage.
	 */
	public Image[] tiles;

	Image[] tileImages = new Image[7];

	public Image[] groundImages = new Image[7];

	public Image[] sprites = new Image[22];

	public Image[] shadowImages = new Image[3];

	public Image[] bulletImages = new Image[9];

	/**
	 * Row 0 is the player's current arm, rows 1..8 the enemy types 4..11.
	 */
	public Image[][] actorImages = new Image[9][];

	/**
	 * One frame set per arm; setArm and startRound copy a row into actorImages[0].
	 */
	Image[][] armImages = new Image[4][];

	/**
	 * 528 pixels wide: the camera's farthest position 352 plus 176.
	 */
	public Image backBuffer;

	/**
	 * loadStep * 100 / LOAD_STEPS; after 3 of 12 parts it is 25.
	 */
	public int loadingPercent;

	int loadStep;

	static final int LOAD_STEPS = 12;

	// 菜单
	public int menuIndex;

	/**
	 * Help page 0..1.
	 */
	public int helpIndex;

	/**
	 * Promo page 0..2.
	 */
	public int promoPage;

	/**
	 * 0..4; the music plays at volume * 25 percent, and at 0 not at all.
	 */
	public int volume = 3;

	boolean soundOn;

	Player player;

	/**
	 * Game menu item 0..4, wrapping at both ends.
	 */
	public int menuSelection;

	/**
	 * In STRENGTHEN the arm index minus one, so 0..2 stands for arms 1..3 and -1 for none
	 * acquired.
	 */
	public int activeArm;

	/**
	 * Arm under the cursor in CHOOSE_ARM, 0..3.
	 */
	public int chosenArm;

	/**
	 * 0..4; the price is (costLevel + 1) * 1000 points.
	 */
	public int costLevel;

	/**
	 * Index into the first chipCount entries of chipValues, wrapping.
	 */
	public int chipIndex;

	public int[] chipValues =
	{ 1000, 2000, 5000, 10000 };

	public int chipCount = 4;

	/**
	 * Frames each reel still spins: 20, 26 and 32 at the start, so they stop one after another.
	 */
	public int[] reelSpeeds = new int[3];

	/**
	 * Each 0 or 1; updateReels compares only the first three.
	 */
	public int[] reelSymbols = new int[9];

	/**
	 * True when the last spin won.
	 */
	public boolean blinkOn;

	public int blinkTimer = 20;

	/**
	 * Points staked on the current spin, paid back three times on a win.
	 */
	int stake;

	/**
	 * While true, keyBet ignores every key.
	 */
	boolean spinning;

	// 剧情文本
	public int scrollPos;

	/**
	 * INTRO_TEXT and OUTRO_TEXT accept key 5 only once this is true.
	 */
	public boolean textDone;

	public int textSpeed = 2;

	public int briefingIndex;

	/**
	 * Frames spent on the level title or subtitle screen.
	 */
	int timer;

	// 高分榜
	public int score;

	/**
	 * Row of the table just written, or -1.
	 */
	public int highScoreRow = -1;

	/**
	 * Letter indices 0..25 of the name being entered.
	 */
	public byte[] nameChars = new byte[3];

	public int nameCursor;

	/**
	 * Fourteen entries, laid out as loadSavedData describes.
	 */
	byte[][] saveData = new byte[14][];

	// 关卡进度
	public byte level;

	public byte stage;

	/**
	 * Per arm: -1 not acquired, 0 acquired, higher after strengthening up to arm + 1.
	 */
	public byte[] armLevels =
	{ 0, -1, -1, -1 };

	/**
	 * Saved as one byte by saveProgress.
	 */
	public int armPoints;

	/**
	 * When true, a quick second press of 4 or 6 dashes.
	 */
	boolean accelerator;

	public int points;

	/**
	 * Lives left beyond the current one; the game is over when the player falls with 0.
	 */
	public int lives = 3;

	// 世界
	public Actor currentActor = new Actor();

	/**
	 * Grows by one entry per spawn and is emptied by enterStage.
	 */
	public Actor[] actors = new Actor[0];

	/**
	 * 0..scrollLimit; added to the player's x to get its stage position.
	 */
	public int cameraX;

	public int cameraY;

	/**
	 * Farthest cameraX the player may scroll to, widened by go-arrow entries and the countdown.
	 */
	int scrollLimit;

	public int displayedHp;

	/**
	 * Protection after a hit: hurtPlayer ignores hits while it is below 60, and it rises by one
	 * each frame, giving 60 frames.
	 */
	public int flashTimer = 60;

	public int oneUpTimer = 9;

	/**
	 * Set to 15 when a boss type falls or the machine is destroyed.
	 */
	public int flashCount = 20;

	public int barActor;

	public int barTimer = 28;

	/**
	 * Eight shots as fire describes; a value of -3 or less in [2] marks a free slot.
	 */
	public int[][] bullets = new int[8][6];

	/**
	 * Visual effects: the layer, then triples of {kind, x, y}; null when none.
	 */
	public int[] effects;

	/**
	 * Frames left before effects is cleared.
	 */
	int effectTimer;

	/**
	 * {1 when present, stage x, layer} of the extra-life item.
	 */
	public int[] pickup = new int[3];

	public int[][] soldiers = new int[0][];

	/**
	 * Frames the soldier's shell has flown, 0..15; 15 means no shell in flight.
	 */
	public int[] soldierTimers = new int[0];

	/**
	 * The soldier's shell: {x, layer, target x, target layer}.
	 */
	public int[][] soldierPos = new int[0][];

	public int[][] drones = new int[0][];

	public int[][] movers = new int[0][];

	/**
	 * Index into movers of the pillar with the flame, or -1 when there is none or it is destroyed.
	 */
	public int bossIndex = -1;

	/**
	 * [0] is the machine body's {x, layer}; the other rows are trail sprites whose second value
	 * rises by 2 each frame from -60 to -110 and wraps back.
	 */
	public int[][] bossPath = new int[0][];

	/**
	 * 200 when the machine appears; at 100 or less phase stays at 4.
	 */
	int bossHealth;

	/**
	 * Frames the machine still shakes after a hit.
	 */
	int shakeTimer;

	/**
	 * Cycles 0..3 while the machine shakes and rests at 0 otherwise; once at 4 it stays there.
	 */
	public int phase;

	/**
	 * {1 when the stage has a robot place, its x}.
	 */
	public int[] chaseData = new int[2];

	/**
	 * True on level index 6 stage 1 until stage event 2 clears it.
	 */
	public boolean blackout;

	public int groundIndex;

	public int scriptIndex;

	/**
	 * Frames spent on the current go-arrow entry.
	 */
	public int blinkCounter;

	/**
	 * True when the go arrow asks the player to walk back.
	 */
	public boolean mirrorHelp;

	/**
	 * Frames counted by the countdown entry.
	 */
	public int timerValue;

	/**
	 * Frames counted by a wait entry.
	 */
	int scriptTimer;

	/**
	 * Set once the player presses the key the current control hint asks for.
	 */
	boolean hintDone;

	/**
	 * Direction key held down; updatePlayer moves one step per frame while it is set, and it is
	 * cleared on release and whenever play is left.
	 */
	int heldKey;

	/**
	 * Last 4 or 6 press and its frame, used to detect a double press for the dash.
	 */
	int lastDirKey;

	int lastDirTime;

	/**
	 * Frames run while running was true; drives the double press, walk frames and the machine's
	 * firing.
	 */
	int frameCount;

	/**
	 * Enemies spawned in this stage; staggers their first attacks and chooses some of the item
	 * drops.
	 */
	int spawnCount;

	/** Frame offsets per armType; the row lengths are the frame counts of each type. */
	public static byte[][] offsets =
	{ new byte[11], new byte[12], new byte[16], new byte[10], new byte[8], new byte[6],
			new byte[8], new byte[7], new byte[6], new byte[9], new byte[6], new byte[13] };

	/** Full health per armType: the player's four arms, then the enemy types 4..11. */
	public int[] maxStat =
	{ 100, 100, 100, 100, 20, 60, 40, 120, 100, 160, 60, 240 };

	/** Points for destroying each enemy type 4..11. */
	int[] reward =
	{ 100, 1000, 400, 3000, 1000, 3000, 500, 5000 };

	/** Damage of the player's strike per arm, before strengthening, and its reach. */
	int[] armDamage =
	{ 4, 10, 12, 8 };

	/**
	 * Example: arm 2 hits enemies up to 38 pixels ahead and 4 behind, within 8 layers.
	 */
	int[] armReach =
	{ 26, 28, 38, 26 };

	/** Stage count of each level. */
	byte[] stageCount =
	{ 3, 3, 3, 2, 3, 3, 3 };

	/**
	 * Scenery of each stage for view.drawStageTiles: layers {{type}, placements...}; the last
	 * entry, which the view does not draw, is {{groundIndex}, {tile image of each layer}}.
	 */
	public int[][][][][] levels =
	{
	{
	{
	{
	{ 0 },
	{ 0, 0 } },
	{
	{ 2 },
	{ 40, 30, 0 },
	{ 220, 30, 0 },
	{ 400, 30, 0 } },
	{
	{ 4 },
	{ 120, 112, 2 },
	{ 330, 112, 3 } },
	{
	{ 0 },
	{ 0, 2, 4 } } },
	{
	{
	{ 0 },
	{ 0, 0 } },
	{
	{ 0 },
	{ 10, 20 } },
	{
	{ 2 },
	{ 100, 30, 0 },
	{ 300, 30, 2 } },
	{
	{ 0 },
	{ 0, 5, 2 } } },
	{
	{
	{ 0 },
	{ 0, 0 } },
	{
	{ 2 },
	{ 60, 32, 0 },
	{ 260, 32, 1 },
	{ 460, 32, 3 } },
	{
	{ 0 },
	{ 0, 3 } } } },
	{
	{
	{
	{ 0 },
	{ 0, 0 } },
	{
	{ 4 },
	{ 0, 80, 5 },
	{ 300, 80, 8 } },
	{
	{ 1 },
	{ 6, 3 } } },
	{
	{
	{ 0 },
	{ 0, 0 } },
	{
	{ 2 },
	{ 150, 10, 0 },
	{ 350, 10, 1 } },
	{
	{ 1 },
	{ 6, 2 } } },
	{
	{
	{ 0 },
	{ 0, 0 } },
	{
	{ 0 },
	{ 4, 40 } },
	{
	{ 4 },
	{ 200, 100, 4 } },
	{
	{ 1 },
	{ 1, 5, 4 } } } },
	{
	{
	{
	{ 0 },
	{ 0, 0 } },
	{
	{ 2 },
	{ 30, 20, 0 },
	{ 130, 20, 0 },
	{ 230, 20, 1 },
	{ 330, 20, 0 },
	{ 430, 20, 1 } },
	{
	{ 2 },
	{ 10, 32, 0 },
	{ 250, 32, 0 },
	{ 500, 32, 2 } },
	{
	{ 2 },
	{ 0, 2, 3 } } },
	{
	{
	{ 0 },
	{ 0, 0 } },
	{
	{ 0 },
	{ 0, 6 } },
	{
	{ 2 },
	{ 80, 20, 0 },
	{ 420, 20, 1 } },
	{
	{ 2 },
	{ 1, 5, 2 } } },
	{
	{
	{ 0 },
	{ 0, 0 } },
	{
	{ 4 },
	{ 20, 112, 6 },
	{ 380, 112, 5 } },
	{
	{ 2 },
	{ 100, 10, 0 },
	{ 200, 10, 0 },
	{ 340, 10, 1 } },
	{
	{ 3 },
	{ 0, 4, 5 } } } },
	{
	{
	{
	{ 0 },
	{ 0, 0 } },
	{
	{ 4 },
	{ 0, 120, 27 } },
	{
	{ 4 },
	{ 0, 90, 7 },
	{ 300, 90, 7 } },
	{
	{ 4 },
	{ 6, 4, 4 } } },
	{
	{
	{ 0 },
	{ 0, 0 } },
	{
	{ 4 },
	{ 50, 112, 9 },
	{ 350, 112, 6 } },
	{
	{ 4 },
	{ 6, 4 } } } },
	{
	{
	{
	{ 0 },
	{ 0, 0 } },
	{
	{ 2 },
	{ 40, 40, 0 },
	{ 140, 40, 0 },
	{ 240, 40, 0 },
	{ 340, 40, 0 },
	{ 440, 40, 0 } },
	{
	{ 5 },
	{ 1, 2 } } },
	{
	{
	{ 0 },
	{ 0, 0 } },
	{
	{ 2 },
	{ 60, 40, 0 },
	{ 260, 40, 0 },
	{ 460, 40, 0 } },
	{
	{ 4 },
	{ 150, 112, 3 } },
	{
	{ 5 },
	{ 1, 2, 4 } } },
	{
	{
	{ 0 },
	{ 0, 0 } },
	{
	{ 2 },
	{ 100, 30, 0 },
	{ 300, 30, 1 },
	{ 480, 30, 2 } },
	{
	{ 5 },
	{ 1, 3 } } } },
	{
	{
	{
	{ 0 },
	{ 0, 0 } },
	{
	{ 0 },
	{ 20, 60 } },
	{
	{ 2 },
	{ 200, 20, 0 },
	{ 400, 20, 1 } },
	{
	{ 0 },
	{ 6, 5, 2 } } },
	{
	{
	{ 0 },
	{ 0, 0 } },
	{
	{ 2 },
	{ 120, 20, 0 },
	{ 330, 20, 1 } },
	{
	{ 4 },
	{ 240, 112, 5 } },
	{
	{ 3 },
	{ 0, 2, 4 } } },
	{
	{
	{ 0 },
	{ 0, 0 } },
	{
	{ 0 },
	{ 8, 24 } },
	{
	{ 3 },
	{ 0, 3 } } } },
	{
	{
	{
	{ 0 },
	{ 0, 0 } },
	{
	{ 4 },
	{ 10, 10, 26 } },
	{
	{ 0 },
	{ 6, 4 } } },
	{
	{
	{ 0 },
	{ 0, 0 } },
	{
	{ 2 },
	{ 20, 30, 0 },
	{ 250, 30, 3 },
	{ 440, 30, 0 } },
	{
	{ 0 },
	{ 1, 4 } } },
	{
	{
	{ 0 },
	{ 0, 0 } },
	{
	{ 2 },
	{ 30, 30, 1 },
	{ 330, 30, 2 } },
	{
	{ 4 },
	{ 200, 112, 4 } },
	{
	{ 2 },
	{ 1, 4, 4 } } } } };

	/**
	 * Objects of each stage in stage order (0..19): {what, x, layer} with 0 a soldier, 1 a
	 * drone, 2 a stone pillar, 3 the pillar with the flame, 4 the robot place.
	 */
	int[][][] stageObjects =
	{
	{},
	{
	{ 0, 250, 8 },
	{ 0, 430, 30 } },
	{},
	{
	{ 1, 200, 20 },
	{ 1, 380, 30 } },
	{
	{ 2, 120, 0 },
	{ 2, 300, 0 },
	{ 2, 450, 0 } },
	{},
	{},
	{
	{ 4, 264, 0 } },
	{
	{ 4, 264, 0 } },
	{
	{ 0, 300, 20 } },
	{
	{ 0, 150, 10 },
	{ 0, 300, 30 },
	{ 0, 450, 15 },
	{ 1, 250, 20 },
	{ 1, 400, 30 } },
	{},
	{
	{ 1, 150, 20 },
	{ 1, 350, 25 } },
	{},
	{},
	{
	{ 2, 120, 0 },
	{ 3, 250, 0 },
	{ 2, 420, 0 } },
	{},
	{
	{ 0, 200, 10 },
	{ 0, 380, 30 } },
	{},
	{} };

	/**
	 * Script of each stage, {kind, param} run in order. Kinds drawn by the view: 2 letterbox,
	 * 3 go arrow, 5 tutorial, 7 dialogue, 9 arm acquired, 52 countdown, 53 control hint. The
	 * engine's own: 1 enemy from the right, 10 enemy from the left, 4 wait until cleared, 6 end
	 * of stage, 8 stage event, 11 wait param frames.
	 */
	public byte[][][][] scripts =
	{
	{
	{
	{ 7, 0 },
	{ 53, 0 },
	{ 53, 1 },
	{ 53, 2 },
	{ 53, 3 },
	{ 1, 5 },
	{ 7, 1 },
	{ 7, 2 },
	{ 53, 4 },
	{ 4, 0 },
	{ 7, 3 },
	{ 53, 5 },
	{ 3, 1 },
	{ 1, 4 },
	{ 10, 4 },
	{ 4, 0 },
	{ 7, 4 },
	{ 3, 3 },
	{ 6, 0 } },
	{
	{ 1, 4 },
	{ 1, 4 },
	{ 4, 0 },
	{ 3, 1 },
	{ 1, 4 },
	{ 10, 4 },
	{ 1, 6 },
	{ 4, 0 },
	{ 9, 1 },
	{ 3, 3 },
	{ 6, 0 } },
	{
	{ 1, 4 },
	{ 10, 4 },
	{ 4, 0 },
	{ 3, 1 },
	{ 2, 2 },
	{ 1, 7 },
	{ 11, 30 },
	{ 2, 1 },
	{ 7, 0 },
	{ 7, 1 },
	{ 4, 0 },
	{ 7, 2 },
	{ 3, 3 },
	{ 6, 0 } } },
	{
	{
	{ 7, 0 },
	{ 1, 4 },
	{ 10, 4 },
	{ 4, 0 },
	{ 3, 1 },
	{ 1, 6 },
	{ 1, 4 },
	{ 4, 0 },
	{ 7, 1 },
	{ 3, 3 },
	{ 6, 0 } },
	{
	{ 5, 2 },
	{ 1, 4 },
	{ 10, 4 },
	{ 4, 0 },
	{ 3, 1 },
	{ 1, 6 },
	{ 10, 4 },
	{ 4, 0 },
	{ 3, 2 },
	{ 1, 4 },
	{ 1, 4 },
	{ 4, 0 },
	{ 3, 3 },
	{ 6, 0 } },
	{
	{ 1, 4 },
	{ 10, 4 },
	{ 4, 0 },
	{ 3, 1 },
	{ 7, 0 },
	{ 1, 8 },
	{ 7, 1 },
	{ 4, 0 },
	{ 7, 4 },
	{ 7, 2 },
	{ 8, 1 },
	{ 53, 6 },
	{ 7, 3 },
	{ 9, 2 },
	{ 3, 3 },
	{ 6, 0 } } },
	{
	{
	{ 7, 0 },
	{ 1, 4 },
	{ 10, 6 },
	{ 4, 0 },
	{ 3, 1 },
	{ 1, 4 },
	{ 1, 4 },
	{ 10, 4 },
	{ 4, 0 },
	{ 7, 1 },
	{ 3, 3 },
	{ 6, 0 } },
	{
	{ 1, 4 },
	{ 10, 4 },
	{ 4, 0 },
	{ 9, 1 },
	{ 3, 1 },
	{ 5, 0 },
	{ 1, 6 },
	{ 1, 4 },
	{ 4, 0 },
	{ 3, 3 },
	{ 6, 0 } },
	{
	{ 7, 0 },
	{ 1, 4 },
	{ 10, 4 },
	{ 4, 0 },
	{ 3, 1 },
	{ 5, 1 },
	{ 1, 4 },
	{ 10, 6 },
	{ 4, 0 },
	{ 2, 2 },
	{ 1, 9 },
	{ 11, 30 },
	{ 2, 1 },
	{ 7, 1 },
	{ 4, 0 },
	{ 7, 2 },
	{ 7, 3 },
	{ 7, 4 },
	{ 3, 3 },
	{ 6, 0 } } },
	{
	{
	{ 7, 0 },
	{ 1, 4 },
	{ 10, 4 },
	{ 1, 6 },
	{ 4, 0 },
	{ 3, 1 },
	{ 1, 4 },
	{ 10, 4 },
	{ 4, 0 },
	{ 3, 3 },
	{ 6, 0 } },
	{
	{ 7, 0 },
	{ 1, 4 },
	{ 10, 4 },
	{ 1, 6 },
	{ 10, 6 },
	{ 52, 0 },
	{ 7, 1 },
	{ 3, 3 },
	{ 6, 0 } } },
	{
	{
	{ 7, 0 },
	{ 1, 10 },
	{ 10, 4 },
	{ 4, 0 },
	{ 3, 1 },
	{ 1, 4 },
	{ 1, 10 },
	{ 4, 0 },
	{ 3, 3 },
	{ 6, 0 } },
	{
	{ 1, 4 },
	{ 10, 10 },
	{ 4, 0 },
	{ 3, 1 },
	{ 1, 10 },
	{ 1, 4 },
	{ 4, 0 },
	{ 7, 0 },
	{ 3, 3 },
	{ 6, 0 } },
	{
	{ 1, 10 },
	{ 4, 0 },
	{ 3, 1 },
	{ 1, 4 },
	{ 10, 4 },
	{ 4, 0 },
	{ 3, 2 },
	{ 8, 3 },
	{ 4, 0 },
	{ 7, 0 },
	{ 9, 3 },
	{ 3, 3 },
	{ 6, 0 } } },
	{
	{
	{ 7, 0 },
	{ 1, 4 },
	{ 10, 6 },
	{ 4, 0 },
	{ 7, 1 },
	{ 3, 1 },
	{ 1, 4 },
	{ 1, 6 },
	{ 4, 0 },
	{ 3, 3 },
	{ 6, 0 } },
	{
	{ 7, 0 },
	{ 1, 4 },
	{ 10, 4 },
	{ 4, 0 },
	{ 9, 2 },
	{ 3, 1 },
	{ 1, 10 },
	{ 10, 4 },
	{ 4, 0 },
	{ 3, 2 },
	{ 1, 4 },
	{ 4, 0 },
	{ 3, 3 },
	{ 6, 0 } },
	{
	{ 7, 0 },
	{ 3, 1 },
	{ 1, 4 },
	{ 10, 6 },
	{ 4, 0 },
	{ 3, 2 },
	{ 1, 10 },
	{ 1, 4 },
	{ 4, 0 },
	{ 3, 0 },
	{ 6, 0 } } },
	{
	{
	{ 7, 0 },
	{ 1, 4 },
	{ 10, 4 },
	{ 4, 0 },
	{ 3, 1 },
	{ 1, 6 },
	{ 1, 10 },
	{ 4, 0 },
	{ 3, 3 },
	{ 6, 0 } },
	{
	{ 1, 4 },
	{ 10, 4 },
	{ 4, 0 },
	{ 8, 2 },
	{ 7, 0 },
	{ 9, 3 },
	{ 3, 1 },
	{ 1, 10 },
	{ 1, 6 },
	{ 4, 0 },
	{ 3, 3 },
	{ 6, 0 } },
	{
	{ 2, 2 },
	{ 1, 11 },
	{ 11, 30 },
	{ 2, 1 },
	{ 7, 0 },
	{ 7, 1 },
	{ 7, 2 },
	{ 4, 0 },
	{ 3, 3 },
	{ 6, 0 } } } };

	/**
	 * Hooks the view, loads saved data, applies the saved volume and sound setting, and marks
	 * every shot slot free.
	 */
	public GameEngine(GameView view)
	{
		this.view = view;
		// The view gets this very array, so counters written here are what it draws from.
		view.setAnimFrames(animFrames);
		// Must run before the next two lines, which read entries this fills in.
		loadSavedData();
		volume = saveData[0][0];
		soundOn = saveData[1][0] == 1;
		backBuffer = Image.createImage(528, 132);
		// A new int array holds zeros, which fire would take as a live shot of type 0, so each
		// slot is marked free with -3.
		for (int i = 0; i < bullets.length; i++)
		{
			bullets[i][2] = -3;
		}
	}

	/** 随机数 */
	public int rand()
	{
		// Any int, negatives included; callers use Math.abs(rand() % n) to get 0..n-1.
		return random.nextInt();
	}

	/**
	 * Returns null when the image cannot be created, leaving a null in the array being filled.
	 */
	Image load(String name)
	{
		try
		{
			return Image.createImage(name);
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/** Loads one part of the art; the loading screen shows the share done. */
	void loadPart(int part)
	{
		// Parts 0..11, one for each of the LOAD_STEPS steps.
		switch (part)
		{
			case 0:
				edgeImages[0] = load("/edge.png");
				edgeImages[1] = edgeImages[0];
				break;
			case 1:
				for (int i = 0; i < uiImages.length; i++)
				{
					uiImages[i] = load("/ui" + i + ".png");
				}
				break;
			case 2:
				menuBackground = load("/menu.png");
				promoImage = load("/promo.png");
				break;
			case 3:
				Image glyph = load("/glyph.png");
				for (int i = 0; i < glyphs.length; i++)
				{
					glyphs[i] = glyph;
				}
				digitSheet = load("/digits.png");
				smallDigits = load("/small.png");
				blinkIcon = load("/blink.png");
				break;
			case 4:
				hudFrame = load("/hud.png");
				bottomBar = load("/bottom.png");
				for (int i = 0; i < portraits.length; i++)
				{
					portraits[i] = load("/face" + i + ".png");
				}
				break;
			case 5:
				for (int i = 0; i < stripImages.length; i++)
				{
					stripImages[i] = load("/strip" + i + ".png");
				}
				break;
			case 6:
				for (int i = 0; i < tileImages.length; i++)
				{
					tileImages[i] = load("/t" + i + ".png");
				}
				break;
			case 7:
				for (int i = 0; i < groundImages.length; i++)
				{
					groundImages[i] = load("/g" + i + ".png");
				}
				break;
			case 8:
				for (int i = 0; i < sprites.length; i++)
				{
					sprites[i] = load("/s" + i + ".png");
				}
				break;
			case 9:
				for (int i = 0; i < shadowImages.length; i++)
				{
					shadowImages[i] = load("/sh" + i + ".png");
				}
				for (int i = 0; i < bulletImages.length; i++)
				{
					bulletImages[i] = load("/b" + i + ".png");
				}
				break;
			case 10:
				// the player's frames for each arm; the current arm's set is actorImages[0]
				for (int arm = 0; arm < 4; arm++)
				{
					armImages[arm] = frames(load("/p" + arm + ".png"), 16);
				}
				// Arm 0 is the starting arm; startRound and setArm replace this row later.
				actorImages[0] = armImages[0];
				break;
			case 11:
				// kinds 1..8 are the enemy types 4..11; the frame after a type's own is what it
				// throws
				Image thrown = load("/throw.png");
				for (int type = 4; type < 12; type++)
				{
					// One entry more than the type's own frames; type 4 has 8 offsets, so its set
					// has 9 entries and index 8 is the thrown object.
					Image[] set = frames(load("/e" + type + ".png"), offsets[type].length + 1);
					set[offsets[type].length] = thrown;
					actorImages[type - 3] = set;
				}
				// Row 3 is type 6, whose 8 offsets make index 7 its last own frame, which this
				// replaces.
				actorImages[3][7] = load("/item.png");
				break;
		}
	}

	/**
	 * Every entry holds the same image, count entries in all.
	 */
	Image[] frames(Image img, int count)
	{
		Image[] set = new Image[count];
		for (int i = 0; i < count; i++)
		{
			set[i] = img;
		}
		return set;
	}

	// ---------------------------------------------------------------- saved data

	/**
	 * Saved entries: 0 volume, 1 sound on, 2 level to continue (-1 none), 3 arm levels and arm
	 * points, 4..8 the table's scores, 9..13 the table's names.
	 */
	void loadSavedData()
	{
		// Defaults are set first, so they stand for any record the store cannot supply.
		saveData[0] = new byte[]
		{ 3 };
		saveData[1] = new byte[]
		{ 1 };
		saveData[2] = new byte[]
		{ -1 };
		saveData[3] = new byte[]
		{ 0, -1, -1, -1, 0 };
		// Each score row starts as four zero bytes, each name row as three bytes of 26.
		for (int i = 4; i < 9; i++)
		{
			saveData[i] = new byte[4];
			saveData[i + 5] = new byte[]
			{ 26, 26, 26 };
		}
		try
		{
			RecordStore rs = RecordStore.openRecordStore("slayer", true);
			// Only missing records are appended, so stored values survive and a new store receives
			// the defaults as records 1..14.
			if (rs.getNumRecords() < saveData.length)
			{
				for (int i = rs.getNumRecords(); i < saveData.length; i++)
				{
					rs.addRecord(saveData[i], 0, saveData[i].length);
				}
			}
			for (int i = 0; i < saveData.length; i++)
			{
				// Record ids start at 1, so entry i is record i + 1.
				saveData[i] = rs.getRecord(i + 1);
			}
			rs.closeRecordStore();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The copy in memory changes first, so the running game uses the new value even if the write
	 * fails.
	 */
	void save(int n, byte[] data)
	{
		saveData[n] = data;
		try
		{
			RecordStore rs = RecordStore.openRecordStore("slayer", true);
			rs.setRecord(n + 1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public int getHighScore(int n)
	{
		// The four bytes form a big-endian int; {0, 0, 0x13, 0x88} gives 5000.
		byte[] b = saveData[n];
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	public byte[] getScoreDigits(int n)
	{
		// The saved array itself; n 9..13 gives a row's three name letters.
		return saveData[n];
	}

	/** Row 0..4 that the score would take in the table, or -1. */
	int tableRow(int value)
	{
		// A score must beat a row strictly to take it; with 5000 in row 0 and 3000 in row 1, 4000
		// gives row 1 and a tie with 3000 gives row 2 or lower.
		for (int i = 0; i < 5; i++)
		{
			if (value > getHighScore(4 + i))
			{
				return i;
			}
		}
		return -1;
	}

	/** Puts score and name into the table at row, pushing the lower rows down. */
	void storeScore(int row)
	{
		// From the bottom up each row takes the one above it and row 4 is dropped; for row 1, rows
		// 4, 3 and 2 take 3, 2 and 1 before row 1 is written. row must be 0..4.
		for (int i = 4; i > row; i--)
		{
			save(4 + i, saveData[3 + i]);
			save(9 + i, saveData[8 + i]);
		}
		save(4 + row, new byte[]
		{ (byte) (score >> 24), (byte) (score >> 16), (byte) (score >> 8), (byte) score });
		save(9 + row, new byte[]
		{ nameChars[0], nameChars[1], nameChars[2] });
	}

	void saveProgress(int lev)
	{
		save(2, new byte[]
		{ (byte) lev });
		// armPoints is cut to one byte here.
		save(3, new byte[]
		{ armLevels[0], armLevels[1], armLevels[2], armLevels[3], (byte) armPoints });
	}

	// ---------------------------------------------------------------- music

	void playMusic()
	{
		// Closing the old player first keeps a single player at any time.
		stopMusic();
		if (!soundOn || volume == 0)
		{
			return;
		}
		try
		{
			InputStream in = getClass().getResourceAsStream("/music.wav");
			player = Manager.createPlayer(in, "audio/x-wav");
			player.realize();
			// A loop count of -1 repeats the music without end.
			player.setLoopCount(-1);
			VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
			if (vc != null)
			{
				// Volume 0..4 becomes 0..100; volume 3 gives 75.
				vc.setLevel(volume * 25);
			}
			player.start();
		} catch (Throwable e)
		{
			// no sound hardware: the game runs on silently
			player = null;
		}
	}

	void stopMusic()
	{
		if (player != null)
		{
			try
			{
				// Errors on closing are ignored; the reference is dropped either way.
				player.close();
			} catch (Throwable e)
			{
			}
			player = null;
		}
	}

	public void pauseGame()
	{
		// Only the music stops; running and screen are left as they are.
		stopMusic();
	}

	public void resume()
	{
		// Other screens stay as they were.
		if (screen == PAUSE)
		{
			screen = lastScreen;
		}
		running = true;
		playMusic();
	}

	// ---------------------------------------------------------------- frame

	public void render()
	{
		// One view call per screen; screens without a case, such as EXIT, only clear.
		switch (screen)
		{
			case INTRO:
				view.drawIntro();
				break;
			case LOADING:
				view.clearScreen();
				view.drawLoadingScreen();
				break;
			case SOUND:
				view.drawSoundPrompt();
				break;
			case MENU:
				view.drawMainMenuItem();
				break;
			case HELP:
				view.showHelp();
				break;
			case SETTINGS:
				view.showSettings();
				break;
			case ABOUT:
				view.drawAboutScreen();
				break;
			case HIGH_SCORES:
				view.drawHighScores();
				break;
			case PROMO:
				view.showPromo();
				break;
			case PAUSE:
				view.showPause();
				break;
			case INTRO_TEXT:
				view.showIntroText();
				break;
			case OUTRO_TEXT:
				view.showOutroText();
				break;
			case LEVEL_TITLE:
				view.drawLevelTitle();
				break;
			case LEVEL_SUBTITLE:
				view.drawLevelSubtitle();
				break;
			case PLAY:
				view.drawWorld();
				break;
			// The world is drawn first so the backdrop covers it.
			case BACKDROP:
				view.drawWorld();
				view.drawBackdrop();
				break;
			case GAME_MENU:
				view.showContinue();
				break;
			case STRENGTHEN:
				view.drawArmStrengthen();
				break;
			case CHOOSE_ARM:
				view.drawChooseArm();
				break;
			case TRANSITION:
				view.drawTransition();
				break;
			case COST:
				view.drawCostScreen();
				break;
			case BET:
				view.drawScoreScreen();
				break;
			case CONFIRM:
				view.drawConfirmContinue();
				break;
			case CONTINUE_MESSAGE:
				view.drawContinueMessage();
				break;
			case NAME_ENTRY:
				view.drawNameEntry();
				break;
			default:
				view.clearScreen();
				break;
		}
	}

	public void update()
	{
		// Nothing advances, not even frameCount, while stopped.
		if (!running)
		{
			return;
		}
		frameCount++;
		switch (screen)
		{
			case INTRO:
				animFrames[0]++;
				// After 70 frames the loading bar image loads and loading begins.
				if (animFrames[0] > 69)
				{
					loadingBar = load("/bar.png");
					screen = LOADING;
				}
				break;
			case LOADING:
				// One part per frame lets the loading screen redraw between parts.
				if (loadStep < LOAD_STEPS)
				{
					loadPart(loadStep);
					loadStep++;
					// Integer division; after 5 of 12 parts this is 41.
					loadingPercent = loadStep * 100 / LOAD_STEPS;
				} else
				{
					screen = SOUND;
				}
				break;
			case LEVEL_TITLE:
				// 31 frames, or key 5, before the subtitle.
				if (++timer > 30)
				{
					startStage();
				}
				break;
			case LEVEL_SUBTITLE:
				// 21 frames, or key 5, before the stage is entered.
				if (++timer > 20)
				{
					enterStage();
				}
				break;
			case PLAY:
			case BACKDROP:
				updatePlay();
				break;
			case TRANSITION:
				animFrames[0]++;
				// keyChooseArm sets the counter to 1, so the transition lasts 8 frames.
				if (animFrames[0] > 8)
				{
					screen = PLAY;
				}
				break;
			case BET:
				updateReels();
				break;
		}
	}

	// ---------------------------------------------------------------- keys

	/** Arrows and select act as 2, 8, 4, 6 and 5. */
	int translate(int code)
	{
		switch (code)
		{
			case -1:
				return KEY_2;
			case -2:
				return KEY_8;
			case -3:
				return KEY_4;
			case -4:
				return KEY_6;
			case -5:
				return KEY_5;
		}
		return code;
	}

	public void releaseKey()
	{
		heldKey = 0;
	}

	public void onKeyPress(int code)
	{
		int key = translate(code);
		// Arrows and select become number keys first, so handlers test only KEY_ codes and soft
		// keys.
		switch (screen)
		{
			case SOUND:
				if (key == SOFT_LEFT || key == SOFT_RIGHT)
				{
					// Left soft key turns sound on, right turns it off; the choice is saved.
					soundOn = key == SOFT_LEFT;
					save(1, new byte[]
					{ (byte) (soundOn ? 1 : 0) });
					playMusic();
					screen = MENU;
				}
				break;
			case MENU:
				if (key == KEY_2)
				{
					// Adding 7 of 8 steps up with wrap: item 0 goes to item 7.
					menuIndex = (menuIndex + 7) % 8;
				} else if (key == KEY_8)
				{
					menuIndex = (menuIndex + 1) % 8;
				} else if (key == KEY_5 || key == SOFT_LEFT)
				{
					chooseMenuItem();
				}
				break;
			case HELP:
				if (key == KEY_4 && helpIndex > 0)
				{
					helpIndex--;
				} else if (key == KEY_6 && helpIndex < 1)
				{
					helpIndex++;
				} else if (key == SOFT_RIGHT)
				{
					screen = returnScreen;
				}
				break;
			case PROMO:
				if (key == KEY_4 && promoPage > 0)
				{
					promoPage--;
				} else if (key == KEY_6 && promoPage < 2)
				{
					promoPage++;
				} else if (key == SOFT_RIGHT)
				{
					screen = MENU;
				}
				break;
			case SETTINGS:
				if (key == KEY_4 && volume > 0)
				{
					volume--;
				} else if (key == KEY_6 && volume < 4)
				{
					volume++;
				} else if (key == SOFT_LEFT || key == KEY_5)
				{
					save(0, new byte[]
					{ (byte) volume });
					playMusic();
					screen = returnScreen;
				}
				break;
			case ABOUT:
				if (key == SOFT_RIGHT)
				{
					screen = MENU;
				}
				break;
			case HIGH_SCORES:
				if (key == SOFT_RIGHT)
				{
					highScoreRow = -1;
					screen = MENU;
				}
				break;
			case PAUSE:
				if (key == SOFT_RIGHT)
				{
					resume();
				}
				break;
			case INTRO_TEXT:
				if (key == KEY_5 && textDone)
				{
					startLevel();
				}
				break;
			case OUTRO_TEXT:
				if (key == KEY_5 && textDone)
				{
					// the next round starts at level 1 with the arms gained
					saveProgress(0);
					screen = CONTINUE_MESSAGE;
				}
				break;
			case LEVEL_TITLE:
				if (key == KEY_5)
				{
					startStage();
				}
				break;
			case LEVEL_SUBTITLE:
				if (key == KEY_5)
				{
					enterStage();
				}
				break;
			case CONTINUE_MESSAGE:
				if (key == SOFT_RIGHT || key == KEY_5)
				{
					endRound();
				}
				break;
			case CONFIRM:
				if (key == SOFT_LEFT)
				{
					// Lives return to 3 and the current stage restarts through its subtitle;
					// points are kept.
					lives = 3;
					startStage();
				} else if (key == SOFT_RIGHT)
				{
					// Declining ends the round with the points so far.
					endRound();
				}
				break;
			case NAME_ENTRY:
				keyNameEntry(key);
				break;
			case PLAY:
				keyPlay(key);
				break;
			case GAME_MENU:
				keyGameMenu(key);
				break;
			case STRENGTHEN:
				keyStrengthen(key);
				break;
			case CHOOSE_ARM:
				keyChooseArm(key);
				break;
			case COST:
				keyCost(key);
				break;
			case BET:
				keyBet(key);
				break;
		}
	}

	void chooseMenuItem()
	{
		// Help and settings opened from here return to the main menu.
		returnScreen = MENU;
		switch (menuIndex)
		{
			case 0:
				// New game: level 1, only arm 0, no upgrade points, no accelerator, then the intro
				// text.
				level = 0;
				armLevels = new byte[]
				{ 0, -1, -1, -1 };
				armPoints = 0;
				accelerator = false;
				startRound();
				scrollPos = 0;
				textDone = false;
				screen = INTRO_TEXT;
				break;
			case 1:
				// Continue: saved level, or -1 when there is none, which starts fresh at level 1.
				level = saveData[2][0];
				if (level < 0)
				{
					level = 0;
					armLevels = new byte[]
					{ 0, -1, -1, -1 };
					armPoints = 0;
				} else
				{
					for (int i = 0; i < 4; i++)
					{
						// Copied into the array already held, so the saved arm levels are not
						// changed by later play until saved again.
						armLevels[i] = saveData[3][i];
					}
					armPoints = saveData[3][4];
				}
				// the accelerator is installed at the end of level 2
				accelerator = level > 1;
				// The round starts over at the saved level's title, with its points and lives
				// reset.
				startRound();
				startLevel();
				break;
			case 2:
				helpIndex = 0;
				screen = HELP;
				break;
			case 3:
				screen = SETTINGS;
				break;
			case 4:
				screen = ABOUT;
				break;
			case 5:
				highScoreRow = -1;
				screen = HIGH_SCORES;
				break;
			case 6:
				promoPage = 0;
				screen = PROMO;
				break;
			case 7:
				stopMusic();
				screen = EXIT;
				// The view is stopped after the music.
				view.stop();
				break;
		}
	}

	void startRound()
	{
		// A new Actor resets every player field to its default, with arm 0's images.
		points = 0;
		lives = 3;
		currentActor = new Actor();
		currentActor.armType = 0;
		actorImages[0] = armImages[0];
	}

	void keyNameEntry(int key)
	{
		if (key == KEY_2)
		{
			// Wraps 25 to 0; the down key at 1749 wraps 0 to 25.
			nameChars[nameCursor] = (byte) ((nameChars[nameCursor] + 1) % 26);
		} else if (key == KEY_8)
		{
			nameChars[nameCursor] = (byte) ((nameChars[nameCursor] + 25) % 26);
		} else if (key == KEY_4 && nameCursor > 0)
		{
			nameCursor--;
		} else if (key == KEY_6 && nameCursor < 2)
		{
			nameCursor++;
		} else if (key == SOFT_LEFT || key == KEY_5)
		{
			// The row is found again from the same score endRound tested, so it is 0..4.
			highScoreRow = tableRow(score);
			storeScore(highScoreRow);
			screen = HIGH_SCORES;
		}
	}

	/** End of a round: name entry when the score reaches the table, then the table. */
	void endRound()
	{
		// The round's points become the score tested against the table.
		score = points;
		if (tableRow(score) >= 0)
		{
			nameChars = new byte[3];
			nameCursor = 0;
			screen = NAME_ENTRY;
		} else
		{
			highScoreRow = -1;
			screen = HIGH_SCORES;
		}
	}

	void keyGameMenu(int key)
	{
		if (key == KEY_2)
		{
			// Adding 4 of 5 steps up with wrap: item 0 goes to item 4.
			menuSelection = (menuSelection + 4) % 5;
		} else if (key == KEY_8)
		{
			menuSelection = (menuSelection + 1) % 5;
		} else if (key == SOFT_RIGHT)
		{
			screen = PLAY;
		} else if (key == SOFT_LEFT || key == KEY_5)
		{
			// Help and settings opened from here return to the game menu.
			returnScreen = GAME_MENU;
			switch (menuSelection)
			{
				case 0:
					screen = PLAY;
					break;
				case 1:
					// Searches arms 1..3 starting after arm 0: with count 3, i = (0 - 1 + 1 + 3) %
					// 3 + 1 = 1, so arm 1 is tried first; with none acquired nextArm returns 0 and
					// activeArm becomes -1.
					activeArm = nextArm(0, 1, 1) - 1;
					screen = STRENGTHEN;
					break;
				case 2:
					helpIndex = 0;
					screen = HELP;
					break;
				case 3:
					screen = SETTINGS;
					break;
				case 4:
					// Leaves the game for the main menu without saving anything.
					screen = MENU;
					break;
			}
		}
	}

	/**
	 * The next acquired arm from index from in steps of step, among the arms first..3; from
	 * itself when no other is acquired.
	 */
	int nextArm(int from, int step, int first)
	{
		// Steps wrap within first..3: from 3 with step 1 and first 1, (3 - 1 + 1 + 3) % 3 + 1 = 1;
		// from 1 with step -1, (1 - 1 - 1 + 3) % 3 + 1 = 3. After a full cycle the loop lands on
		// from itself.
		int count = 4 - first;
		int i = from;
		for (int n = 0; n < count; n++)
		{
			i = (i - first + step + count) % count + first;
			if (armLevels[i] >= 0)
			{
				return i;
			}
		}
		return from;
	}

	void keyStrengthen(int key)
	{
		if (key == KEY_2 || key == KEY_8)
		{
			// activeArm + 1 turns the cursor back into an arm index before stepping among arms
			// 1..3.
			activeArm = nextArm(activeArm + 1, key == KEY_2 ? -1 : 1, 1) - 1;
		} else if (key == SOFT_LEFT || key == KEY_5)
		{
			int arm = activeArm + 1;
			// Only arms 1..3, only with a point left, only when acquired, and only up to level arm
			// + 1: arm 3 can reach level 4. Arm 0 is never strengthened here.
			if (arm > 0 && armPoints > 0 && armLevels[arm] >= 0 && armLevels[arm] < arm + 1)
			{
				armLevels[arm]++;
				armPoints--;
			}
		} else if (key == SOFT_RIGHT)
		{
			screen = GAME_MENU;
		}
	}

	void keyChooseArm(int key)
	{
		if (key == KEY_2 || key == KEY_8)
		{
			// Arm 0 is acquired from the start, so it is always in the cycle.
			chosenArm = nextArm(chosenArm, key == KEY_2 ? -1 : 1, 0);
		} else if (key == SOFT_LEFT || key == KEY_5)
		{
			// Choosing the arm already held goes straight back to play.
			if (chosenArm != currentActor.armType)
			{
				setArm(chosenArm);
				// Arms 1..3 show the transition; arm 0 returns at once.
				if (chosenArm > 0)
				{
					animFrames[0] = 1;
					screen = TRANSITION;
					return;
				}
			}
			screen = PLAY;
		} else if (key == SOFT_RIGHT)
		{
			screen = PLAY;
		}
	}

	void setArm(int arm)
	{
		currentActor.armType = (byte) arm;
		currentActor.frame = 0;
		currentActor.state = STAND;
		// The player's frame set must follow the arm.
		actorImages[0] = armImages[arm];
	}

	void keyCost(int key)
	{
		if (key == KEY_2 && costLevel > 0)
		{
			costLevel--;
		} else if (key == KEY_8 && costLevel < 4)
		{
			costLevel++;
		} else if (key == SOFT_LEFT || key == KEY_5)
		{
			// costLevel 2 costs 3000 points and restores 100 * 3 / 5 = 60 health, capped at full
			// health.
			int price = (costLevel + 1) * 1000;
			if (points >= 1000 && points >= price)
			{
				points -= price;
				currentActor.health += maxStat[0] * (costLevel + 1) / 5;
				if (currentActor.health > maxStat[0])
				{
					currentActor.health = maxStat[0];
				}
			}
		} else if (key == SOFT_RIGHT)
		{
			screen = PLAY;
		}
	}

	void keyBet(int key)
	{
		if (spinning)
		{
			return;
		}
		if (key == KEY_2)
		{
			// Adding chipCount - 1 steps back with wrap.
			chipIndex = (chipIndex + chipCount - 1) % chipCount;
		} else if (key == KEY_8)
		{
			chipIndex = (chipIndex + 1) % chipCount;
		} else if (key == SOFT_LEFT || key == KEY_5)
		{
			stake = chipValues[chipIndex];
			// The stake is taken before the spin; with fewer points nothing happens.
			if (points >= 1000 && points >= stake)
			{
				points -= stake;
				for (int i = 0; i < reelSymbols.length; i++)
				{
					// Each symbol is 0 or 1.
					reelSymbols[i] = Math.abs(rand() % 2);
				}
				// the reels stop one after another
				for (int i = 0; i < 3; i++)
				{
					reelSpeeds[i] = 20 + i * 6;
				}
				blinkTimer = 20;
				spinning = true;
			}
		} else if (key == SOFT_RIGHT)
		{
			screen = PLAY;
		}
	}

	void updateReels()
	{
		if (!spinning)
		{
			return;
		}
		for (int i = 0; i < 3; i++)
		{
			// All reels count down together; reel 2 starts highest, 32, so it stops last.
			if (reelSpeeds[i] > 0)
			{
				reelSpeeds[i]--;
			}
		}
		// The outcome is decided when the last reel stops, 32 frames after the spin starts.
		if (reelSpeeds[2] == 0)
		{
			spinning = false;
			blinkOn = reelSymbols[0] == reelSymbols[1] && reelSymbols[1] == reelSymbols[2];
			if (blinkOn)
			{
				// A win pays three times the stake: staking 2000 returns 6000, 4000 more than
				// before the spin.
				points += stake * 3;
			}
			blinkTimer = 0;
		}
	}

	// ---------------------------------------------------------------- stages

	/** A level's title; its start is saved as the progress that Continue resumes. */
	void startLevel()
	{
		// The level's start, with the arm levels and points of this moment, is what Continue
		// resumes.
		stage = 0;
		saveProgress(level);
		timer = 0;
		screen = LEVEL_TITLE;
	}

	void startStage()
	{
		timer = 0;
		screen = LEVEL_SUBTITLE;
	}

	int stageNumber()
	{
		// Stages of all earlier levels plus the current one: level 2 stage 1 gives 3 + 3 + 1 = 7,
		// whose object list holds a robot place.
		int n = stage;
		for (int i = 0; i < level; i++)
		{
			n += stageCount[i];
		}
		return n;
	}

	/** Sets up the current stage and bakes its scenery. */
	void enterStage()
	{
		// The last entry of a stage's scenery is its ground index and tile list; level 0 stage 0
		// gives ground 0 and tiles t0, t2 and t4.
		int[][][] table = levels[level][stage];
		int[][] info = table[table.length - 1];
		groundIndex = info[0][0];
		tiles = new Image[info[1].length];
		for (int i = 0; i < tiles.length; i++)
		{
			tiles[i] = tileImages[info[1][i]];
		}
		// Must follow the tile setup, since the view bakes the scenery from tiles.
		view.drawStageTiles(levels);

		scriptIndex = 0;
		scriptTimer = 0;
		animFrames[9] = 0;
		timerValue = 0;
		cameraX = 0;
		scrollLimit = 0;
		actors = new Actor[0];
		spawnCount = 0;
		effects = null;
		pickup = new int[3];
		barTimer = 28;
		// Shots left over from the last stage are freed.
		for (int i = 0; i < bullets.length; i++)
		{
			bullets[i][2] = -3;
		}
		bossPath = new int[0][];
		phase = 0;
		bossIndex = -1;
		chaseData = new int[2];
		blackout = level == 6 && stage == 1;

		int[][] objects = stageObjects[stageNumber()];
		int soldierCount = 0;
		int droneCount = 0;
		int moverCount = 0;
		// A first pass counts each kind so the arrays are sized exactly; the robot place, kind 4,
		// takes no array.
		for (int i = 0; i < objects.length; i++)
		{
			if (objects[i][0] == 0)
			{
				soldierCount++;
			} else if (objects[i][0] == 1)
			{
				droneCount++;
			} else if (objects[i][0] < 4)
			{
				moverCount++;
			}
		}
		soldiers = new int[soldierCount][];
		soldierTimers = new int[soldierCount];
		soldierPos = new int[soldierCount][4];
		drones = new int[droneCount][];
		movers = new int[moverCount][];
		// The counters restart as fill indices for the second pass.
		soldierCount = 0;
		droneCount = 0;
		moverCount = 0;
		for (int i = 0; i < objects.length; i++)
		{
			int x = objects[i][1];
			int layer = objects[i][2];
			switch (objects[i][0])
			{
				case 0:
					// {x, layer, fire counter or explosion step, state, health}
					soldierTimers[soldierCount] = 15;
					soldiers[soldierCount++] = new int[]
					{ x, layer, 0, 1, 20 };
					break;
				case 1:
					// {x, layer, step, state, direction, height, health}
					drones[droneCount++] = new int[]
					{ x, layer, 0, 0, 0, 40, 15 };
					break;
				// No break: the flame pillar records its index in movers, then is built like a
				// stone pillar.
				case 3:
					// the pillar with the flame, otherwise a stone pillar
					bossIndex = moverCount;
				case 2:
					// {x, state, explosion step, health, direction}
					movers[moverCount++] = new int[]
					{ x, 0, 0, 20, 0 };
					break;
				case 4:
					// Marks the robot place for useTool.
					chaseData[0] = 1;
					chaseData[1] = x;
					break;
			}
		}

		Actor p = currentActor;
		// The player enters at x 30, mid depth, facing right, with the full health of the current
		// arm.
		p.x = 30;
		p.depth = maxLayer / 2;
		p.y = p.depth;
		p.facingLeft = false;
		p.state = STAND;
		p.frame = 0;
		p.effectIndex = 5;
		p.health = maxStat[p.armType];
		displayedHp = 0;
		flashTimer = 60;
		heldKey = 0;
		// PLAY is set before openEntry, which may switch it or widen scrollLimit for the first
		// entry.
		screen = PLAY;
		openEntry();
	}

	/** After the last entry of a stage: the next stage, the next level or the end. */
	void nextStage()
	{
		scriptIndex = 0;
		stage++;
		// Past a level's last stage, such as stage 2 of level index 3 with its 2 stages, the next
		// level starts.
		if (stage >= stageCount[level])
		{
			level++;
			// Past the last level, level and stage are set to 6 and 2, the last stage, and the
			// outro text follows.
			if (level >= stageCount.length)
			{
				level = 6;
				stage = 2;
				scrollPos = 0;
				textDone = false;
				screen = OUTRO_TEXT;
			} else
			{
				startLevel();
			}
		} else
		{
			startStage();
		}
	}

	byte[] entry()
	{
		// The entry being run, as {kind, param}.
		return scripts[level][stage][scriptIndex];
	}

	void nextEntry()
	{
		scriptIndex++;
		openEntry();
	}

	/** Starts the current script entry. */
	void openEntry()
	{
		// Per-entry counters start at zero for each new entry.
		animFrames[9] = 0;
		scriptTimer = 0;
		hintDone = false;
		blinkCounter = 0;
		byte[] act = entry();
		// A letterbox with param 1 brings play back from BACKDROP.
		if (act[0] == 2 && act[1] == 1)
		{
			screen = PLAY;
		} else if (act[0] == 3)
		{
			// Param 0 points back; a larger param widens the scroll to param * 176, capped at 352:
			// 1 gives 176, 2 and 3 give 352.
			mirrorHelp = act[1] == 0;
			if (act[1] > 0)
			{
				scrollLimit = Math.min(act[1] * 176, 352);
			}
		} else if (act[0] == 52)
		{
			// The countdown opens the whole stage at once.
			scrollLimit = 352;
		}
	}

	void runScript()
	{
		byte[] act = entry();
		// Kinds 5, 7 and 9 have no case here; waiting() holds the world still and keyPlay advances
		// them on key 5.
		switch (act[0])
		{
			case 1:
			case 10:
				// An enemy enters and the script moves on in the same frame, so several spawns in
				// a row arrive together.
				spawn(act[1], act[0] == 10);
				nextEntry();
				break;
			case 2:
				animFrames[9]++;
				// Param 2 turns to BACKDROP after 17 frames; param 1 moves on after 11.
				if (act[1] == 2 && animFrames[9] > 16)
				{
					screen = BACKDROP;
					nextEntry();
				} else if (act[1] == 1 && animFrames[9] > 10)
				{
					nextEntry();
				}
				break;
			case 3:
				blinkCounter++;
				Actor p = currentActor;
				// Param 0 waits until the camera is back at 0 and the player near the left edge;
				// others wait until the camera reaches scrollLimit, and param 3 also until the
				// player passes x 150.
				if (act[1] == 0 ? cameraX == 0 && p.x < 30 : cameraX >= scrollLimit
						&& (act[1] < 3 || p.x > 150))
				{
					nextEntry();
				}
				break;
			case 4:
				// Moves on only when no enemy is left standing and the machine, if any, is
				// destroyed.
				if (enemiesLeft() == 0)
				{
					nextEntry();
				}
				break;
			case 6:
				nextStage();
				break;
			case 8:
				if (act[1] == 1)
				{
					accelerator = true;
				} else if (act[1] == 2)
				{
					blackout = false;
				} else if (act[1] == 3)
				{
					// the machine of the control cabin: body, then three trail sprites
					bossPath = new int[][]
					{
					{ 470, 4 },
					{ 458, -60 },
					{ 470, -76 },
					{ 482, -92 } };
					bossHealth = 200;
					phase = 0;
				}
				nextEntry();
				break;
			case 11:
				// Param 30 waits 30 frames, 2.4 seconds at 80 ms per frame.
				if (++scriptTimer >= act[1])
				{
					nextEntry();
				}
				break;
			case 52:
				timerValue++;
				// Clearing every enemy, soldier and drone ends the countdown early.
				if (enemiesLeft() == 0 && objectsLeft() == 0)
				{
					nextEntry();
				} else if (timerValue * frameDelay / 1000 >= 180)
				{
					// time is up: as if health ran out
					timerValue = 0;
					// The fall takes 20 frames, then a life is spent or CONFIRM follows; the
					// countdown restarts from 0.
					currentActor.health = 0;
					currentActor.state = FALL;
					currentActor.timer = 20;
				}
				break;
			case 53:
				if (hintDone)
				{
					nextEntry();
				}
				break;
		}
	}

	/** Enemies still fighting, and the machine. */
	int enemiesLeft()
	{
		// The machine counts as one while bossPath has rows.
		int n = bossPath.length > 0 ? 1 : 0;
		for (int i = 0; i < actors.length; i++)
		{
			if (actors[i].state != GONE)
			{
				n++;
			}
		}
		return n;
	}

	/** Soldiers and drones not yet destroyed. */
	int objectsLeft()
	{
		int n = 0;
		for (int i = 0; i < soldiers.length; i++)
		{
			// A soldier's state drops to 0 when it is destroyed.
			if (soldiers[i][3] > 0)
			{
				n++;
			}
		}
		for (int i = 0; i < drones.length; i++)
		{
			// States 2, 4 and 6 count as down: 6 while falling, 2 once a wreck.
			if (drones[i][3] != 2 && drones[i][3] != 4 && drones[i][3] != 6)
			{
				n++;
			}
		}
		return n;
	}

	/** An enemy of armType type walks in from the screen's right edge, or its left. */
	void spawn(int type, boolean fromLeft)
	{
		Actor a = new Actor();
		a.armType = (byte) type;
		a.kind = (byte) (type - 3);
		a.health = maxStat[type];
		// Off screen by 20 pixels: left of the camera, or 196 = 176 + 20 to its right.
		a.x = fromLeft ? cameraX - 20 : cameraX + 196;
		// A random layer 0..maxLayer.
		a.depth = Math.abs(rand() % (maxLayer + 1));
		a.y = a.depth;
		a.facingLeft = !fromLeft;
		// First attacks are staggered: 10 frames for the first spawn of a stage, 15 for the
		// second, and so on.
		a.cooldown = 10 + spawnCount * 5;
		spawnCount++;
		// The array is copied one entry larger for each spawn.
		Actor[] list = new Actor[actors.length + 1];
		System.arraycopy(actors, 0, list, 0, actors.length);
		list[actors.length] = a;
		actors = list;
	}

	// ---------------------------------------------------------------- play

	boolean waiting()
	{
		byte kind = entry()[0];
		// Tutorial, dialogue and arm-acquired entries wait for key 5.
		return kind == 5 || kind == 7 || kind == 9;
	}

	void keyPlay(int key)
	{
		byte[] act = entry();
		// Either soft key opens the game menu, even during a wait.
		if (key == SOFT_LEFT || key == SOFT_RIGHT)
		{
			heldKey = 0;
			menuSelection = 0;
			screen = GAME_MENU;
			return;
		}
		// While waiting, only key 5 counts, advancing the entry.
		if (waiting())
		{
			if (key == KEY_5)
			{
				if (act[0] == 9)
				{
					// an arm already held gives upgrade points instead
					if (armLevels[act[1]] >= 0)
					{
						armPoints += 2;
					} else
					{
						// A new arm starts at level 0.
						armLevels[act[1]] = 0;
					}
				}
				nextEntry();
			}
			return;
		}
		Actor p = currentActor;
		// Hint params 0..5 each ask for one key of the list; param 6 asks for a dash, checked
		// below.
		if (act[0] == 53)
		{
			int[] hintKeys =
			{ KEY_4, KEY_6, KEY_2, KEY_8, KEY_5, KEY_1 };
			if (act[1] < hintKeys.length && key == hintKeys[act[1]])
			{
				hintDone = true;
			}
		}
		// Direction keys are remembered so movement goes on until the key is released.
		if (key == KEY_2 || key == KEY_4 || key == KEY_6 || key == KEY_8)
		{
			heldKey = key;
		}
		// Other keys are ignored while the player attacks, dashes, uses the skill, is hurt or
		// falls.
		if (p.state != STAND && p.state != WALK)
		{
			return;
		}
		switch (key)
		{
			case KEY_4:
			case KEY_6:
				p.facingLeft = key == KEY_4;
				// a second press within a few frames dashes, once the accelerator is installed,
				// and like the killing skill it is refused at low health
				if (accelerator && key == lastDirKey && frameCount - lastDirTime <= 6 && !lowHealth(p))
				{
					// The dash lasts 6 frames at 8 pixels a frame, 48 pixels in all.
					p.state = DASH;
					p.timer = 6;
					for (int i = 0; i < actors.length; i++)
					{
						actors[i].struck = false;
					}
					if (act[0] == 53 && act[1] == 6)
					{
						hintDone = true;
					}
				}
				lastDirKey = key;
				lastDirTime = frameCount;
				break;
			case KEY_5:
				// The attack lasts 6 frames; the blow lands when the timer reaches 3.
				p.state = ATTACK;
				p.timer = 6;
				break;
			case KEY_1:
				// the killing skill costs health and is refused at low health
				if (!lowHealth(p))
				{
					// Costs a tenth of full health, 10 of 100.
					p.health -= maxStat[p.armType] / 10;
					p.state = SKILL;
					p.timer = 10;
				}
				break;
			case KEY_3:
				// Movement stops while the arm is chosen; the cursor starts on the arm held.
				heldKey = 0;
				chosenArm = p.armType;
				screen = CHOOSE_ARM;
				break;
			case KEY_7:
				useTool();
				break;
		}
	}

	/** 7: the robot place, or with the robot arm a steel pillar. */
	void useTool()
	{
		Actor p = currentActor;
		// The player's place on the stage.
		int px = cameraX + p.x;
		// Within 30 pixels of the point 19 to the right of the robot place: for a place at 264,
		// stage x 254..312.
		if (chaseData[0] == 1 && Math.abs(px - chaseData[1] - 19) < 30)
		{
			heldKey = 0;
			// Level index 2 stage 2 offers the bet; other robot places offer the cost screen.
			if (level == 2 && stage == 2)
			{
				chipIndex = 0;
				screen = BET;
			} else
			{
				costLevel = 0;
				screen = COST;
			}
			return;
		}
		if (p.armType == 1)
		{
			for (int i = 0; i < movers.length; i++)
			{
				// Only a pillar in state 1, within 24 pixels and with the player at depth 16 or
				// less, is launched; as state 2 it flies the way the player faces.
				if (movers[i][1] == 1 && Math.abs(px - movers[i][0]) < 24 && p.depth <= 16)
				{
					movers[i][1] = 2;
					movers[i][4] = p.facingLeft ? -1 : 1;
					return;
				}
			}
		}
	}

	void updatePlay()
	{
		// While waiting, the world is frozen but effects, the flash counter and the script still
		// run.
		if (!waiting())
		{
			updatePlayer();
			// updatePlayer may have moved to CONFIRM; the rest of the world then stops this frame.
			if (screen != PLAY && screen != BACKDROP)
			{
				return;
			}
			updateEnemies();
			updateObjects();
			updateBullets();
		}
		if (effects != null && --effectTimer <= 0)
		{
			effects = null;
		}
		// Counts back up to 60, ending the player's protection.
		if (flashTimer < 60)
		{
			flashTimer++;
		}
		// The script runs after movement, so its checks see this frame's positions.
		runScript();
		if (screen == BACKDROP)
		{
			heldKey = 0;
		}
	}

	int damage()
	{
		byte arm = currentActor.armType;
		// Base damage plus 4 per level: arm 2 at level 3 deals 12 + 12 = 24.
		return armDamage[arm] + armLevels[arm] * 4;
	}

	void updatePlayer()
	{
		Actor p = currentActor;
		// The timer drops before the state runs, so an attack set to 6 sees 5, 4, 3 (the blow), 2,
		// 1 and 0 (back to standing).
		if (p.timer > 0)
		{
			p.timer--;
		}
		int dir = p.facingLeft ? -1 : 1;
		switch (p.state)
		{
			case STAND:
			case WALK:
				int dx = 0;
				int dz = 0;
				// One direction per frame; left and right win over up and down.
				if (heldKey == KEY_4)
				{
					dx = -4;
				} else if (heldKey == KEY_6)
				{
					dx = 4;
				} else if (heldKey == KEY_2)
				{
					dz = -2;
				} else if (heldKey == KEY_8)
				{
					dz = 2;
				}
				if (dx != 0)
				{
					p.facingLeft = dx < 0;
					moveBy(p, dx);
				}
				// Depth stays within 0..maxLayer.
				p.depth = Math.max(0, Math.min(maxLayer, p.depth + dz));
				p.y = p.depth;
				p.state = (dx != 0 || dz != 0) ? WALK : STAND;
				// Walking alternates frames 1 and 2, each for 2 frames.
				p.frame = p.state == WALK ? 1 + (frameCount / 2) % 2 : 0;
				break;
			case ATTACK:
				p.frame = p.timer > 3 ? 3 : 4;
				if (p.timer == 3)
				{
					strike(damage(), 4, armReach[p.armType], 8, false);
					if (p.armType == 3)
					{
						// Arm 3 also fires a shot 14 pixels ahead at 8 pixels a frame.
						fire(cameraX + p.x + dir * 14, p.depth, 0, dir * 8, 0);
					}
				}
				if (p.timer == 0)
				{
					p.state = STAND;
				}
				break;
			case DASH:
				p.frame = 2;
				moveBy(p, dir * 8);
				// once is true, so each enemy is hit by a dash once and objects are not hit at
				// all.
				strike(damage(), 4, 20, 8, true);
				// the accelerator's spray behind the player
				effects = new int[]
				{ p.depth, 5, cameraX + p.x - dir * 16, p.depth - 10 };
				effectTimer = 2;
				if (p.timer == 0)
				{
					p.state = STAND;
				}
				break;
			case SKILL:
				p.frame = 4;
				// Timer 9 gives 0 and timer 1 gives 4; at 0 it is reset to 5 below.
				p.effectIndex = (10 - p.timer) / 2;
				if (p.timer == 5)
				{
					// Triple damage, 90 pixels to each side and 16 layers deep.
					strike(damage() * 3, 90, 90, 16, false);
				}
				if (p.timer == 0)
				{
					p.state = STAND;
					p.effectIndex = 5;
				}
				break;
			case HURT:
				p.frame = 5;
				if (p.timer == 0)
				{
					p.state = STAND;
				}
				break;
			case FALL:
				// Frame -2 on odd timer values makes the falling player blink.
				p.frame = p.timer % 2 == 0 ? 5 : -2;
				if (p.timer == 0)
				{
					// A life brings the player back at full health, with flashTimer at 0 giving 60
					// frames of protection.
					if (lives > 0)
					{
						// a life is spent and the player comes back
						lives--;
						p.health = maxStat[p.armType];
						p.state = STAND;
						p.frame = 0;
						flashTimer = 0;
					} else
					{
						heldKey = 0;
						screen = CONFIRM;
					}
				}
				break;
		}
		// The item is collected within 14 pixels and 8 layers, giving one more life.
		if (pickup[0] == 1 && Math.abs(cameraX + p.x - pickup[1]) < 14
				&& Math.abs(p.depth - pickup[2]) < 8)
		{
			pickup[0] = 0;
			lives++;
			oneUpTimer = 0;
		}
	}

	/** Moves the player along the stage; the camera follows within the open part. */
	void moveBy(Actor p, int dx)
	{
		p.x += dx;
		// The screen scrolls to keep the player at x 100 going right and x 60 going left: x 96
		// moving 8 with cameraX 0 and limit 176 gives x 100 and cameraX 4.
		if (p.x > 100 && cameraX < scrollLimit)
		{
			int s = Math.min(p.x - 100, scrollLimit - cameraX);
			cameraX += s;
			p.x -= s;
		} else if (p.x < 60 && cameraX > 0)
		{
			int s = Math.min(60 - p.x, cameraX);
			cameraX -= s;
			p.x += s;
		}
		// Beyond the scroll range the player stops at x 10 or 166.
		p.x = Math.max(10, Math.min(166, p.x));
	}

	/**
	 * The player's blow: hits what stands from back px behind to reach px in front, within
	 * depthRange layers. once: each enemy only once (the dash).
	 */
	void strike(int dmg, int back, int reach, int depthRange, boolean once)
	{
		Actor p = currentActor;
		int px = cameraX + p.x;
		int dir = p.facingLeft ? -1 : 1;
		for (int i = 0; i < actors.length; i++)
		{
			Actor a = actors[i];
			// Falling and gone enemies cannot be hit.
			if (standing(a) && inReach(a.x - px, a.depth - p.depth, dir, back, reach, depthRange)
					&& !(once && a.struck))
			{
				a.struck = true;
				hurtActor(i, dmg);
			}
		}
		// A dash hits enemies only.
		if (once)
		{
			return;
		}
		for (int i = 0; i < soldiers.length; i++)
		{
			if (soldiers[i][3] > 0 && inReach(soldiers[i][0] - px, soldiers[i][1] - p.depth, dir, back, reach, depthRange))
			{
				hurtSoldier(i, dmg);
			}
		}
		for (int i = 0; i < drones.length; i++)
		{
			// a drone flying high is out of reach of a blow
			if (drones[i][5] <= 24 && inReach(drones[i][0] - px, drones[i][1] - p.depth, dir, back, reach, depthRange))
			{
				hurtDrone(i, dmg);
			}
		}
		for (int i = 0; i < movers.length; i++)
		{
			// A pillar standing intact is hit only from depth 12 or less, with 8 pixels more
			// reach.
			if (movers[i][1] == 0 && p.depth <= 12 && inReach(movers[i][0] - px, 0, dir, back, reach + 8, depthRange))
			{
				movers[i][3] -= dmg;
				// A destroyed pillar turns to state 39 and gives 50 points.
				if (movers[i][3] <= 0)
				{
					// the stone falls away from the steel pillar inside
					movers[i][1] = 39;
					movers[i][2] = 0;
					points += 50;
					// With its pillar destroyed, the flame stops burning the player.
					if (i == bossIndex)
					{
						bossIndex = -1;
					}
				} else
				{
					// A pillar hit but still standing shows state 20.
					movers[i][1] = 20;
				}
			}
		}
		// The machine is matched by x with 24 more reach, then by layer within depthRange + 4.
		if (bossPath.length > 0 && inReach(bossPath[0][0] - px, 0, dir, back, reach + 24, 99)
				&& Math.abs(bossPath[0][1] - p.depth) <= depthRange + 4)
		{
			hurtBoss(dmg);
		}
	}

	/** At or below a quarter of the arm's full health: the killing skill and the dash are refused. */
	boolean lowHealth(Actor p)
	{
		// Full health 100 gives 25: at 25 or less the skill and dash are refused.
		return p.health <= maxStat[p.armType] / 4;
	}

	/** An enemy that can still be hit. */
	boolean standing(Actor a)
	{
		return a.state != GONE && a.state != FALL;
	}

	boolean inReach(int dx, int dz, int dir, int back, int reach, int depthRange)
	{
		// Multiplying by the facing direction makes in front positive: facing left with an enemy
		// 20 pixels to the left, dx is -20 and d is 20, within reach.
		int d = dx * dir;
		return d >= -back && d <= reach && Math.abs(dz) <= depthRange;
	}

	void hurtActor(int i, int dmg)
	{
		Actor a = actors[i];
		a.health -= dmg;
		// A hit spark of kind 0 drawn 24 pixels above the enemy.
		effects = new int[]
		{ a.depth, 0, a.x, a.y - 24 };
		effectTimer = 3;
		if (a.armType >= 5)
		{
			// the bottom bar shows the named foe
			barActor = i;
			barTimer = 0;
		}
		if (a.health <= 0)
		{
			a.health = 0;
			a.state = FALL;
			a.timer = 16;
			a.visible = false;
			a.attachments = null;
			// Types 4..11 index reward from 0: type 7 gives 3000.
			points += reward[a.armType - 4];
			// Types 5 and up always drop a life item; type 4 does when (spawnCount + i) % 4 is 0.
			if (a.armType >= 5 || (spawnCount + i) % 4 == 0)
			{
				pickup = new int[]
				{ 1, a.x, a.depth };
			}
			if (a.armType >= 5)
			{
				// Each named foe destroyed gives an upgrade point.
				armPoints++;
			}
			if (a.armType == 7 || a.armType == 9 || a.armType == 11)
			{
				flashCount = 15;
			}
		} else
		{
			a.state = HURT;
			a.timer = 4;
			// Knocked back 6 pixels the way the player faces.
			a.x += currentActor.facingLeft ? -6 : 6;
		}
	}

	void hurtSoldier(int i, int dmg)
	{
		// 20 health: arm 0 at level 0, dealing 4, needs 5 blows.
		soldiers[i][4] -= dmg;
		if (soldiers[i][4] <= 0)
		{
			// State 0 marks it destroyed, and [2] restarts as its explosion step.
			soldiers[i][3] = 0;
			soldiers[i][2] = 0;
			points += 300;
		} else
		{
			// State 4 marks a hit that did not destroy it.
			soldiers[i][3] = 4;
		}
	}

	void hurtDrone(int i, int dmg)
	{
		int[] d = drones[i];
		// A drone falling or lying wrecked cannot be hurt again.
		if (d[3] == 2 || d[3] == 4 || d[3] == 6)
		{
			return;
		}
		d[6] -= dmg;
		if (d[6] <= 0)
		{
			// shot down: it spins to the ground, explodes and lies there as a wreck
			d[3] = 6;
			d[2] = 0;
			points += 200;
		} else if (d[3] == 0)
		{
			d[3] = 1;
		} else
		{
			d[3] = 8;
			d[2] = 0;
		}
	}

	void hurtBoss(int dmg)
	{
		bossHealth -= dmg;
		// The machine shakes for 8 frames.
		shakeTimer = 8;
		if (bossHealth <= 100)
		{
			phase = 4;
		}
		if (bossHealth <= 0)
		{
			// Three explosions of kinds 1, 2 and 5 at heights 30, 50 and 70 above the machine.
			effects = new int[]
			{ bossPath[0][1], 1, bossPath[0][0] - 10, bossPath[0][1] - 30, 2, bossPath[0][0] + 10,
					bossPath[0][1] - 50, 5, bossPath[0][0], bossPath[0][1] - 70 };
			effectTimer = 8;
			// With no rows, enemiesLeft stops counting the machine.
			bossPath = new int[0][];
			phase = 0;
			flashCount = 15;
			points += 3000;
		}
	}

	void hurtPlayer(int dmg)
	{
		Actor p = currentActor;
		// No damage during the 60 frames of protection or while falling.
		if (flashTimer < 60 || p.state == FALL)
		{
			return;
		}
		p.health -= dmg;
		flashTimer = 0;
		if (p.health <= 0)
		{
			p.health = 0;
			p.state = FALL;
			p.timer = 20;
			p.effectIndex = 5;
		} else if (p.state != SKILL && p.state != DASH)
		{
			p.state = HURT;
			p.timer = 4;
		}
	}

	void updateEnemies()
	{
		Actor p = currentActor;
		int px = cameraX + p.x;
		for (int i = 0; i < actors.length; i++)
		{
			Actor a = actors[i];
			// Gone enemies do nothing at all.
			if (a.state == GONE)
			{
				continue;
			}
			if (a.timer > 0)
			{
				a.timer--;
			}
			if (a.cooldown > 0)
			{
				a.cooldown--;
			}
			// The thrown object moves 6 pixels a frame; within 10 pixels and 6 layers of the
			// player it deals 8 damage, and 20 pixels off screen it is gone.
			if (a.visible)
			{
				// the thrown object flies on its layer
				a.frameData[1] += a.mirrored ? -6 : 6;
				if (Math.abs(a.frameData[1] - px) < 10 && Math.abs(a.frameData[7] - p.depth) <= 6)
				{
					hurtPlayer(8);
					a.visible = false;
				} else if (a.frameData[1] < cameraX - 20 || a.frameData[1] > cameraX + 196)
				{
					a.visible = false;
				}
			}
			// Types 7, 9 and 11 are the bosses that throw.
			boolean boss = a.armType == 7 || a.armType == 9 || a.armType == 11;
			int gap = Math.abs(px - a.x);
			int dz = p.depth - a.depth;
			switch (a.state)
			{
				case STAND:
				case WALK:
					a.facingLeft = px < a.x;
					// Attacks when within 30 pixels (type 5 and up) or 24 (type 4), within 4
					// layers, with no cooldown, unless the player is falling.
					if (p.state != FALL && gap <= (a.armType >= 5 ? 30 : 24) && Math.abs(dz) <= 4
							&& a.cooldown == 0)
					{
						a.state = ATTACK;
						a.timer = 8;
						if (a.armType == 9 || a.armType == 11)
						{
							a.attachments = new int[]
							{ -4, -12, 10 };
						}
					} else if (boss && !a.visible && a.cooldown == 0 && gap > 60 && Math.abs(dz) <= 6)
					{
						a.visible = true;
						a.mirrored = a.facingLeft;
						// The frame after the type's own frames, the thrown image.
						a.frameData[0] = offsets[a.armType].length;
						a.frameData[1] = a.x + (a.facingLeft ? -16 : 16);
						a.frameData[7] = a.depth;
						a.frameData[2] = a.depth - 24;
						a.cooldown = 30;
					} else
					{
						// Heads for a spot 20 pixels to the player's side at up to 2 pixels and
						// one layer a frame: player at 200 and enemy at 260 give target 220 and a
						// step of -2.
						int target = px + (a.x < px ? -20 : 20);
						int step = Math.max(-2, Math.min(2, target - a.x));
						a.x += step;
						a.depth += dz > 0 ? 1 : (dz < 0 ? -1 : 0);
						a.y = a.depth;
						a.state = (step != 0 || dz != 0) ? WALK : STAND;
					}
					// Walk frames change every 3 frames, offset by the enemy's index.
					a.frame = a.state == WALK ? 1 + (frameCount / 3 + i) % 2 : 0;
					break;
				case ATTACK:
					a.frame = a.timer > 4 ? 3 : 4;
					// The blow lands at timer 4 within 34 pixels and 6 layers: 5 damage for type
					// 4, 10 for bosses, 8 for the rest.
					if (a.timer == 4 && gap <= 34 && Math.abs(dz) <= 6)
					{
						hurtPlayer(a.armType == 4 ? 5 : (boss ? 10 : 8));
					}
					if (a.timer == 0)
					{
						a.state = STAND;
						// Types 5 and up wait 16 frames before the next attack, type 4 waits 24.
						a.cooldown = a.armType >= 5 ? 16 : 24;
						a.attachments = null;
					}
					break;
				case HURT:
					a.frame = 5;
					if (a.timer == 0)
					{
						a.state = STAND;
					}
					break;
				case FALL:
					// The fall blinks for 16 frames, then the enemy is gone.
					a.frame = a.timer % 2 == 0 ? 5 : -2;
					if (a.timer == 0)
					{
						a.state = GONE;
					}
					break;
			}
		}
	}

	void updateObjects()
	{
		Actor p = currentActor;
		int px = cameraX + p.x;
		for (int j = 0; j < soldiers.length; j++)
		{
			int[] s = soldiers[j];
			int[] shot = soldierPos[j];
			// The counter rises only while the soldier is alive, on screen and without a shell in
			// flight, so it fires after 41 such frames.
			if (s[3] > 0 && soldierTimers[j] >= 15 && s[0] > cameraX && s[0] < cameraX + 176
					&& ++s[2] > 40)
			{
				// a shell toward where the player stands
				s[2] = 0;
				soldierTimers[j] = 0;
				shot[0] = s[0];
				shot[1] = s[1];
				shot[2] = px;
				shot[3] = p.depth;
			}
			if (soldierTimers[j] < 15)
			{
				// Each frame covers a share of the remaining distance, arriving at frame 15: 150
				// pixels away, the first step is 150 / 15 = 10.
				int left = 15 - soldierTimers[j];
				shot[0] += (shot[2] - shot[0]) / left;
				shot[1] += (shot[3] - shot[1]) / left;
				soldierTimers[j]++;
				if (soldierTimers[j] == 15)
				{
					// On landing it hurts the player within 14 pixels and 6 layers, and shows a
					// blast of kind 2.
					if (Math.abs(shot[0] - px) < 14 && Math.abs(shot[1] - p.depth) <= 6)
					{
						hurtPlayer(6);
					}
					effects = new int[]
					{ shot[1], 2, shot[0], shot[1] - 4 };
					effectTimer = 3;
				}
			}
		}
		for (int k = 0; k < drones.length; k++)
		{
			int[] d = drones[k];
			switch (d[3])
			{
				case 0:
				case 1:
					// Chasing: faces the player and closes by up to 2 pixels and one layer a
					// frame.
					d[4] = px > d[0] ? 1 : 0;
					d[0] += Math.max(-2, Math.min(2, px - d[0]));
					d[1] += p.depth > d[1] ? 1 : (p.depth < d[1] ? -1 : 0);
					// After 30 frames, once within 8 pixels of the player, it dives.
					if (++d[2] > 30 && Math.abs(px - d[0]) < 8)
					{
						d[3] = 5;
					}
					break;
				case 5:
					// dives at the player
					d[5] -= 4;
					if (d[5] <= 6)
					{
						d[5] = 6;
						if (Math.abs(px - d[0]) < 14 && Math.abs(p.depth - d[1]) <= 6)
						{
							hurtPlayer(6);
						}
						d[3] = 7;
					}
					break;
				case 7:
					// Climbs 3 a frame back to 40, then chases again with its counter reset.
					d[5] += 3;
					if (d[5] >= 40)
					{
						d[5] = 40;
						d[3] = 0;
						d[2] = 0;
					}
					break;
				case 8:
					// A stunned drone waits 10 frames, then climbs.
					if (++d[2] >= 10)
					{
						d[3] = 7;
					}
					break;
				case 6:
					// Falls 3 a frame, then lies as a wreck in state 2.
					d[2]++;
					d[5] -= 3;
					if (d[5] <= 0)
					{
						d[5] = 0;
						d[3] = 2;
						d[2] = 0;
					}
					break;
			}
		}
		for (int i = 0; i < movers.length; i++)
		{
			int[] m = movers[i];
			if (m[1] == 2)
			{
				// the steel pillar flies along the ground and smashes what it meets
				m[0] += m[4] * 8;
				boolean hit = false;
				for (int k = 0; k < actors.length; k++)
				{
					if (standing(actors[k]) && Math.abs(actors[k].x - m[0]) < 16)
					{
						hurtActor(k, 30);
						hit = true;
					}
				}
				if (hit || m[0] < cameraX - 20 || m[0] > cameraX + 196)
				{
					// State 41 after a hit, or once it leaves the screen by 20 pixels.
					m[1] = 41;
					m[2] = 0;
				}
			}
			// The flame burns the player for 5 within 16 pixels at depth 10 or less.
			if (i == bossIndex && Math.abs(px - m[0]) < 16 && p.depth <= 10)
			{
				hurtPlayer(5);
			}
		}
		if (bossPath.length > 0)
		{
			for (int i = 1; i < bossPath.length; i++)
			{
				bossPath[i][1] -= 2;
				if (bossPath[i][1] < -110)
				{
					bossPath[i][1] = -60;
				}
			}
			// Shaking cycles phase through 0..3; once at 4 it stays.
			if (shakeTimer > 0)
			{
				shakeTimer--;
				if (phase < 4)
				{
					phase = (phase + 1) % 4;
				}
			} else if (phase < 4)
			{
				phase = 0;
			}
			// Every 40 frames the machine fires 30 pixels toward the player, on the player's
			// layer, at 5 pixels a frame.
			if (frameCount % 40 == 0)
			{
				int dir = px < bossPath[0][0] ? -1 : 1;
				fire(bossPath[0][0] + dir * 30, p.depth, 2, dir * 5, 1);
			}
		}
	}

	/** A shot {x, y, type, layer, speed, owner}; owner 0 is the player. */
	void fire(int x, int layer, int type, int speed, int owner)
	{
		// The first free slot takes the shot; with all 8 in use, the shot is not fired.
		for (int i = 0; i < bullets.length; i++)
		{
			if (bullets[i][2] <= -3)
			{
				bullets[i] = new int[]
				{ x, layer - 20, type, layer, speed, owner };
				return;
			}
		}
	}

	void updateBullets()
	{
		Actor p = currentActor;
		int px = cameraX + p.x;
		for (int l = 0; l < bullets.length; l++)
		{
			int[] b = bullets[l];
			if (b[2] <= -3)
			{
				continue;
			}
			// Moves by its speed, negative going left.
			b[0] += b[4];
			boolean hit = false;
			if (b[5] == 1)
			{
				// A machine shot deals 6 within 10 pixels and 6 layers, unless the player is
				// falling.
				if (Math.abs(b[0] - px) < 10 && Math.abs(b[3] - p.depth) <= 6 && p.state != FALL)
				{
					hurtPlayer(6);
					hit = true;
				}
			} else
			{
				// A player's shot hits the first target found, in the order enemies, soldiers,
				// drones and the machine, and no more.
				for (int i = 0; i < actors.length && !hit; i++)
				{
					if (standing(actors[i]) && Math.abs(actors[i].x - b[0]) < 12 && Math.abs(actors[i].depth - b[3]) <= 8)
					{
						hurtActor(i, damage());
						hit = true;
					}
				}
				for (int i = 0; i < soldiers.length && !hit; i++)
				{
					if (soldiers[i][3] > 0 && Math.abs(soldiers[i][0] - b[0]) < 12
							&& Math.abs(soldiers[i][1] - b[3]) <= 8)
					{
						hurtSoldier(i, damage());
						hit = true;
					}
				}
				for (int i = 0; i < drones.length && !hit; i++)
				{
					// the flame reaches a drone at any height
					if ((drones[i][3] < 2 || drones[i][3] > 4) && drones[i][3] != 6
							&& Math.abs(drones[i][0] - b[0]) < 14 && Math.abs(drones[i][1] - b[3]) <= 8)
					{
						hurtDrone(i, damage());
						hit = true;
					}
				}
				// The machine is matched by x alone, within 30 pixels.
				if (!hit && bossPath.length > 0 && Math.abs(bossPath[0][0] - b[0]) < 30)
				{
					hurtBoss(damage());
					hit = true;
				}
			}
			// A shot that hit, or that is 10 pixels off screen, frees its slot.
			if (hit || b[0] < cameraX - 10 || b[0] > cameraX + 186)
			{
				b[2] = -3;
			}
		}
	}
}
