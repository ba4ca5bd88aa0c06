/*
 * Draws every screen of the game on a fixed 176 x 208 canvas and runs the frame loop on its own
 * thread. Each pass calls engine.update, then repaint and serviceRepaints, then sleeps for
 * whatever is left of frameDelay. paint stores the screen Graphics and a DirectGraphics wrapper in
 * fields and then calls engine.render; all the draw helpers read those fields instead of taking a
 * Graphics argument. Many helpers also advance small counters, either in the engine or in this
 * canvas, so each paint steps animations forward as it draws. drawStageTiles points the same
 * fields at the engine's back buffer, and they stay there until the next paint stores the screen
 * Graphics again.
 */
import slayer.game.engine.GameEngine;
import slayer.game.engine.GameEngine.Actor;
import slayer.game.engine.GameView;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements GameView for the engine it creates and Runnable for its own frame thread; one canvas
 * owns exactly one GameEngine.
 */
public class GameCanvas extends Canvas implements GameView, Runnable
{
	/**
	 * Built in the constructor with this canvas passed in; the draw methods read its state and
	 * several of them write counters back into it.
	 */
	GameEngine engine;

	/**
	 * Used only when the frame loop ends, to destroy the application.
	 */
	GameMIDlet midlet;

	/**
	 * Target frame length in milliseconds, copied from the engine once; run sleeps so that each
	 * pass lasts at least this long.
	 */
	public int frameDelay;

	/** 屏幕宽 */
	public int screenWidth;

	/** 屏幕高 */
	public int screenHeight;

	/**
	 * Vertical origin added to world y values: groundY + 12 after construction, then groundY +
	 * cameraY on every drawWorld call.
	 */
	public int baseY;

	// 文本菜单选中选项的颜色
	int highlightColor = 0xFFD800;

	// 文本菜单未选中选项的颜色
	int dimColor = 0x9B5800;

	/**
	 * Only used to measure text widths in wrapText and drawWrappedText; nothing here sets it on
	 * the Graphics.
	 */
	Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
			Font.SIZE_MEDIUM);

	/**
	 * Pixel step between wrapped lines, and the unit for the scroll end test and the strip behind
	 * drawCenteredMessage.
	 */
	int lineHeight = 17;

	/**
	 * Plus 2, the row step between the text lines above and below the logo on the about screen.
	 */
	int spacing = 16;

	/**
	 * Written by stop from another thread and read by the loop on each pass; volatile makes that
	 * write visible so the loop actually ends.
	 */
	private volatile boolean stopped;

	/**
	 * Start and end of the current pass in ms; their difference is taken off frameDelay to get the
	 * sleep.
	 */
	long frameStartTime;

	long frameEndTime;

	// 用于动画参数变量
	int[] animFrames = new int[20];

	// 绘图设备（Java ME标准）
	Graphics graphics;

	// Nokia私有API中的图形绘制设备
	DirectGraphics directGraphics;

	// 滚动偏移值px
	int scrollOffset=0;

	/**
	 * Main menu labels indexed by engine.menuIndex, so that index must stay in 0..7.
	 */
	String[] menuItems =
	{ "New game", "Continue", "Help", "Settings", "About", "High Scores",
			"Coming soon", "Exit" };

	
	// 光标的显示标志（控制光标的闪烁）
	boolean cursorVisible;

	/**
	 * Two-letter rank suffixes for the five high-score rows; each letter becomes a glyph index by
	 * subtracting 'A'.
	 */
	char[][] ordinals =
	{
	{ 'S', 'T' },
	{ 'N', 'D' },
	{ 'R', 'D' },
	{ 'T', 'H' },
	{ 'T', 'H' } };

	/**
	 * Counts 0..4 once per drawHighScores call; the current row is hidden in phases 3 and 4, so it
	 * is shown three frames and hidden two.
	 */
	int highlightPhase = 0;

	/**
	 * Loaded on the first about screen; if loading fails it stays null and the load is tried again
	 * on the next call.
	 */
	Image logoImage;

	/**
	 * Toggled every frame once scrolling text has finished, to blink the prompt digit.
	 */
	boolean flashOn;

	// 将剧情文本进行换行之后的各行数据
	String[] textLines;

	// 所需行总数
	int lineCount;

	/**
	 * Copy of engine.cameraX taken at the start of drawWorld; world x minus this value gives
	 * screen x.
	 */
	int scrollX;

	int offsetY;

	/**
	 * Fixed 12 px added to most screen y positions; the extra ground pieces on level 5 stage 2 use
	 * half of it.
	 */
	int topMargin = 12;

	/**
	 * Horizontal scroll of the chase sprite inside its window; it advances 4 px per frame and
	 * wraps just before the sprite's width.
	 */
	int scrollTick = 0;

	/**
	 * Cached engine.currentActor, refreshed in drawTransition and drawObjects; drawCostPrompt
	 * reads whatever was cached last.
	 */
	Actor currentActor;

	/**
	 * Four-step counter 0..3, advanced once per drawMovingObjects call, that animates the boss
	 * overlay.
	 */
	int frame;

	/**
	 * Flips 0/1 each time a live soldier is drawn, moving its top sprite by one pixel; all
	 * soldiers share it, so the phase passes from one soldier to the next.
	 */
	byte flicker = 0;

	int tick;

	/**
	 * Indexed [level][stage][story index] by script overlay type 7. Some rows are empty or shorter
	 * than others, so only indexes that the scripts actually use can be read.
	 */
	byte[][][] portraitTable =
	{
	{
	{ 0, 1, 0, 0, 0 },
	{},
	{ 3, 0, 0 } },
	{
	{ 0, 0 },
	{},
	{ 4, 0, 0, 0, 4 } },
	{
	{ 0, 0 },
	{},
	{ 0, 5, 0, 0, 0 } },
	{
	{ 0 },
	{ 0, 0 } },
	{
	{ 0 },
	{ 0 },
	{ -1 } },
	{
	{ 0, 0 },
	{ 0 },
	{ 0 } },
	{
	{ 0 },
	{ 0 },
	{ 6, 6, 0 } } };

	/**
	 * Horizontal offset 0..32 of the tiled menu background, moved one pixel per
	 * drawScrollingBackground call.
	 */
	int bgScroll;

	/**
	 * Line count stored by the last drawWrappedText call when it reaches its final character.
	 */
	int lineTotal;

	/**
	 * Counts 0..6 in drawCostPrompt and picks the colour of the pulsing preview bar.
	 */
	int pulse;

	/**
	 * Flipped once per drawChipScreen call; a fast-spinning reel draws its random symbol only
	 * while this is true.
	 */
	boolean blinkToggle;

	/**
	 * y position of each reel's scrolling symbols; set to 165 while the reel spins fast, then
	 * reduced by the reel speed every frame once it slows.
	 */
	int[] reelY = new int[3];

	/**
	 * Uses a fixed 176 x 208 size instead of asking the Canvas, then copies the engine's ground
	 * line and frame delay and starts the frame thread.
	 */
	public GameCanvas(GameMIDlet midlet)
	{
		this.midlet = midlet;
		this.engine = new GameEngine(this);
		
		screenWidth=176;
		screenHeight=208;
		
		// baseY starts 12 px below the engine's ground line; drawWorld later replaces it without
		// the 12.
		baseY = engine.groundY;
		baseY += 12;
		this.frameDelay = engine.frameDelay;
		// Started last, so frameDelay is already copied when run first reads it; with the default
		// of 0 the loop would never sleep.
		startThread();
	}

	/**
	 * Example: with frameDelay 80 and a pass that takes 30 ms, the loop sleeps 50 ms; a pass
	 * longer than 80 ms does not sleep at all. Any exception, including an interrupted sleep, ends
	 * the loop, and the MIDlet is destroyed in both cases.
	 */
	public void run()
	{
		try
		{
			while (!stopped)
			{
				this.frameStartTime = now();

				engine.update();

				repaint();
				// serviceRepaints blocks until the pending paint has run, so each engine update is
				// drawn before the next one starts.
				serviceRepaints();

				this.frameEndTime = now();
				if (frameEndTime - frameStartTime < frameDelay)
				{
					Thread.sleep(frameDelay - (frameEndTime - frameStartTime));
				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Reached after stop() or after an exception; the application is destroyed from this
		// thread.
		midlet.destroyApp(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public void paint(Graphics g)
	{
		// The Graphics is only valid during this call, yet it is kept in a field so the helpers
		// can use it without a parameter.
		graphics = g;

		// 获得Nokia的动态图形设备
		directGraphics = DirectUtils.getDirectGraphics(graphics);
		// Must come after both fields are set, because the draw methods reached from here read
		// them.
		engine.render();
	}

	/** 上下边框图像的开合动画 */
	void drawScrollEdges(byte phase)
	{
		// Phase 0 draws nothing. Phase 2 slides the top and bottom edge images in, and any other
		// positive phase slides them out, both driven by animFrames[9].
		if (phase > 0)
		{
			int top;
			int bottom;

			if (phase == 2)
			{
				top = 0 - this.scrollOffset;
				bottom = this.screenHeight + this.scrollOffset;

				// Slide in: at frame 0 the top image is at -81 and reaches 0 at frame 9 (-81 +
				// 81); the bottom anchor moves from height + 90 to height + 0 (90 - 9*10), so both
				// close at the same moment.
				if (this.animFrames[9] < 10)
				{
					top = -81 + (this.animFrames[9] * this.animFrames[9])
							- this.scrollOffset;
					bottom = this.screenHeight + 90
							- this.animFrames[9] * (this.animFrames[9] + 1)
							+ this.scrollOffset;
				} else if ( (this.animFrames[9] < 16 )
						&& (this.animFrames[9] % 2 == 0) )
				{
					// On even frames 10, 12 and 14 both images move up one pixel, which gives a
					// short shake; from frame 16 on they rest at their closed positions.
					top = -1 - this.scrollOffset;
					bottom = this.screenHeight - 1 + this.scrollOffset;
				}
			} else
			{
				// Slide out: the offsets grow as f squared for the top and f*(f+1) for the bottom;
				// at frame 3 the top is at -9 and the bottom edge is 12 px below the screen.
				top = 0 - this.animFrames[9] * this.animFrames[9]
						- this.scrollOffset;
				bottom = this.screenHeight
						+ this.animFrames[9] * (this.animFrames[9] + 1)
						+ this.scrollOffset;
			}

			// The top image is anchored by its top edge and the bottom image by its bottom edge,
			// so the same offset pushes each one off its own side of the screen.
			graphics.drawImage(engine.edgeImages[0], 0, top, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(engine.edgeImages[1], 0, bottom, Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	/** 旋转90° */
	void drawImageRot90(Image img, int x, int y, int anchor)
	{
		// These transform helpers all draw through directGraphics, so they only work after paint
		// or drawStageTiles has set it.
		directGraphics.drawImage(img, x, y, anchor, DirectGraphics.ROTATE_90);
	}

	/** 旋转180° */
	void drawImageRot180(Image img, int x, int y, int anchor)
	{
		directGraphics.drawImage(img, x, y, anchor, DirectGraphics.ROTATE_180);
	}

	/** 旋转270° */
	void drawImageRot270(Image img, int x, int y, int anchor)
	{
		directGraphics.drawImage(img, x, y, anchor, DirectGraphics.ROTATE_270);
	}

	/** 镜像（左右翻转） */
	void drawImageMirrored(Image img, int x, int y, int anchor)
	{
		directGraphics.drawImage(img, x, y, anchor, DirectGraphics.FLIP_HORIZONTAL);
	}

	/** 镜像90° */
	void drawImageMirrorRot90(Image img, int x, int y, int anchor)
	{
		// The flip and rotation flags are ORed into one DirectGraphics transform.
		directGraphics.drawImage(img, x, y, anchor,
				DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90);
	}

	/** 垂直方向翻转 */
	void drawImageFlipVertical(Image img, int x, int y, int anchor)
	{
		directGraphics.drawImage(img, x, y, anchor, DirectGraphics.FLIP_VERTICAL);

	}

	/** 镜像270° */
	void drawImageMirrorRot270(Image img, int x, int y, int anchor)
	{
		directGraphics.drawImage(img, x, y, anchor,
				DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270);
	}

	/** 按键触发事件拦截，转交控制流程 */
	public void keyPressed(int keyCode)
	{
		// Key codes go to the engine unchanged; no mapping to game actions happens here.
		engine.onKeyPress(keyCode);

	}

	/** 按键释放事件拦截 */
	public void keyReleased(int keyCode)
	{
		// The released key code is not passed on; the engine is only told that a key came up.
		engine.releaseKey();

	}

	/**
	 * Intro logo animation driven by animFrames[0]. Four rectangles of one logo image are each
	 * clipped and drawn at a centred origin plus their own offset, and some pieces slide or are
	 * uncovered depending on the frame.
	 */
	public void drawIntro()
	{
		// Rebuilt on every call, so the offsets changed below never carry over to the next frame.
		int[][] pieces =
		{
		/*
		 * { 源x, 源y, 宽, 高, x偏移, y偏移 }
		 */
		{ 0, 15, 85, 13, 16, 0 },
		{ 92, 0, 16, 14, 16, 0 },
		{ 0, 0, 89, 15, 14, 0 },
		{ 0, 28, 118, 10, 0, 70 } };

		// Centres a 118 x 35 block: on 176 x 208 this gives cx = 29 and cy = 86 - 6 = 80.
		int cx = (screenWidth - 118) / 2;
		int cy = (screenHeight - 35) / 2 - 6;

		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, screenWidth, screenHeight);

		// The logo is loaded once into the engine; a failed load is ignored and retried next
		// frame, and engine.introLogo stays null in the meantime.
		if (null == engine.introLogo)
		{
			try
			{
				engine.introLogo = Image.createImage("/cwa.png");
			} catch (Exception e)
			{
			}
		}
		for (int i = 0; i < pieces.length; i++)
		{
			if (i == 1)
			{
				// Piece 1 moves right 5 px per frame during frames 19..32 (frame 25 adds 35 to its
				// 16 px offset); outside that range it is parked off screen at -500.
				if (animFrames[0] > 18 && animFrames[0] < 33)
				{
					pieces[i][4] += (animFrames[0] - 18) * 5;
				} else
				{
					pieces[i][4] = -500;
				}
			} else if (i == 3)
			{
				// Piece 3 drops into place: frames 41..44 use 25 + 3*(7-(f-40))^2, so frame 41
				// gives 133 and frame 44 gives 52. From frame 45 on it rests at 25; before frame
				// 41 it is off screen.
				if (animFrames[0] >= 45)
				{
					pieces[i][5] = 25;
				} else
				{
					if (animFrames[0] > 40 && animFrames[0] < 47)
					{
						pieces[i][5] = 25
								+ ( (7 - ( (animFrames[0] - 40))) * (7 - ( (animFrames[0] - 40)))) * 3;
					} else
					{
						pieces[i][5] = -500;
					}
				}
			}

			// Clipping to the piece's destination and shifting the image back by its source corner
			// shows only that region of the shared image.
			graphics.setClip(cx + pieces[i][4], cy + pieces[i][5], pieces[i][2],
					pieces[i][3]);

			graphics.drawImage(engine.introLogo, cx - pieces[i][0]
					+ pieces[i][4], cy - pieces[i][1] + pieces[i][5], Graphics.TOP | Graphics.LEFT);

			if (i == 0)
			{
				// Piece 0 is covered by the black fill for frames 0..4. From frame 5 the cover
				// shrinks by one pixel at the top and one at the bottom each frame, so the piece
				// is revealed from its middle outwards.
				if (animFrames[0] < 5)
				{
					graphics.fillRect(cx + pieces[i][4], cy + pieces[i][5],
							pieces[i][2], pieces[i][3]);
				} else if (animFrames[0] >= 5 && animFrames[0] < 13)
				{
					graphics.fillRect(cx + pieces[i][4], cy + pieces[i][5]
							+ (animFrames[0] - 5), pieces[i][2], pieces[i][3]
							- (animFrames[0] - 5) * 2);
				}
			} else if (i == 12)
			{// fade out the screen
				if (animFrames[0] < 15)
				{
					graphics.setColor(0x000000 + 0x110000
							* (15 - animFrames[0]));
					graphics.fillRect(0, 0, screenWidth, screenHeight);
				}

			}else if (i == 3)
			{
				// Full clip is restored after the last piece. From frame 61 to 69, black bars
				// close in from both sides, each screenWidth*(f-60)/16 wide; at frame 63 each bar
				// is 33 px.
				graphics.setClip(0, 0, screenWidth, screenHeight);
				if (animFrames[0] > 60 && animFrames[0] < 69)
				{
					graphics
							.fillRect(0, 0,screenWidth 
									* (animFrames[0] - 60) / 16, screenHeight);
					graphics
							.fillRect(screenWidth - screenWidth
									* (animFrames[0] - 60) / 16, 0, screenWidth 
									* (animFrames[0] - 60) / 16, screenHeight);
				} else if (animFrames[0] == 69)
				{
					graphics
							.fillRect(0, 0,screenWidth 
									* (animFrames[0] - 60) / 16, screenHeight);
					graphics
							.fillRect(screenWidth - screenWidth
									* (animFrames[0] - 60) / 16, 0, screenWidth 
									* (animFrames[0] - 60) / 16, screenHeight);
				}
			}

		}
	}

	public void drawImageSet(Image[] images, int length)
	{
	}

	/** 加载界面（对Loading文本及进度条的绘制） */
	public void drawLoadingScreen()
	{
		graphics.setColor(0xACBFCF);
		graphics.drawString("Loading" + engine.loadingPercent + "%",
				screenWidth / 2, 177, Graphics.HCENTER | Graphics.BOTTOM);
		// 进度条的边框图像
		graphics.drawImage(engine.loadingBar, 48, 179, Graphics.TOP | Graphics.LEFT);
		// The progress line is 76 px long from x = 50, scaled by loadingPercent; 50% ends at x =
		// 88.
		graphics.setColor(0x11FF00);
		// 进度条的元素
		graphics.drawLine(50, 181, 50 + (engine.loadingPercent * 76) / 100, 181);

	}

	/** 左软键（文字） */
	void drawLeftSoftKey(String text)
	{
		// Label centred at x = 19 and bottom-anchored 3 px above the screen edge, which is the
		// left soft key area.
		graphics.setColor(highlightColor);
		graphics.drawString(text, 19, screenHeight - 3, Graphics.HCENTER | Graphics.BOTTOM);
	}

	/** 右软键（文字） */
	void drawRightSoftKey(String text)
	{
		graphics.setColor(highlightColor);
		// Mirrors the left label, centred 22 px in from the right edge.
		graphics.drawString(text, screenWidth - 22, screenHeight - 3,
				Graphics.HCENTER | Graphics.BOTTOM);
	}

	void drawHelpScreen()
	{
		drawScrollingBackground();

		graphics.setColor(highlightColor);
		graphics.drawImage(engine.uiImages[0], screenWidth >> 1, 20 + topMargin,
				Graphics.HCENTER | Graphics.TOP);
		graphics.drawString("Help", screenWidth >> 1, 39 + topMargin,
				Graphics.HCENTER | Graphics.BOTTOM);
		drawImageRot270(engine.uiImages[5], screenWidth / 2 - 16, screenHeight - 20,
				Graphics.TOP | Graphics.LEFT);
		drawImageRot90(engine.uiImages[5], screenWidth / 2 + 10, screenHeight - 20,
				Graphics.TOP | Graphics.LEFT);
		String text = null;
		// Only helpIndex 0 and 1 have a page; each is drawn with arrows and a page number below
		// it.
		if (engine.helpIndex == 0)
		{
			text = "Raid, a rebuilt man who is the most powerful"
			+ " soldier in the future world, is accidentally "
			+ "trapped in jail by his rival Sagel. When Raid finally "
			+ "gets free he seeks final revenge.";
		} else if (engine.helpIndex == 1)
		{

			// '|' forces a line break in drawWrappedText.
			text = "2 up 8 down 4 left 6 right|5 attack 1 killing skill|"
					+ "Double click 4/6 to dash (after obtaining accelerator)|"
					+ "7 use tools   3 shift arms";
		}

		drawWrappedText(text, 2, 54 + topMargin, screenWidth - 4, 75,
				highlightColor);

		// The page number is one-based: index 0 shows digit 1.
		drawSmallDigit(((byte) (engine.helpIndex + 1)), screenWidth >> 1, screenHeight - 11);
		drawRightSoftKey("Close");

	}

	void drawSettingsScreen()
	{
		drawScrollingBackground();

		/* “音量调节”界面的标题图像 */
		graphics.drawImage(engine.uiImages[0], screenWidth >> 1, 32, Graphics.HCENTER
				| Graphics.TOP);
		graphics.setColor(highlightColor);
		graphics.drawString("Settings", screenWidth >> 1, 50, Graphics.HCENTER | Graphics.BOTTOM);
		graphics.drawString("Volume", screenWidth >> 1, 81, Graphics.HCENTER | Graphics.BOTTOM);

		// Four bars of rising height stand for volume steps 1..4, and each step up to
		// engine.volume is filled. Bar i sits at x = 176/6*(i+1) - 4, so bar 1 is at x = 54, 10 px
		// high.
		for (int i = 1; i < 5; i++)
		{
			graphics.drawRect(screenWidth / 6 * (i + 1) - 4, screenHeight - 60 - i * 10, 8, i * 10);

			if (i <= engine.volume)
			{
				graphics.fillRect(screenWidth / 6 * (i + 1) - 4, screenHeight - 60 - i * 10, 8, i * 10);

			}

			// The speaker icon is drawn inside the loop, so the same image is drawn four times at
			// the same spot.
			graphics.drawImage(engine.uiImages[10], screenWidth / 6 - 4, screenHeight - 65,
					Graphics.HCENTER | Graphics.VCENTER);
		}

		// At volume 0 a circle and two crossed lines over the speaker icon show that sound is off.
		if (engine.volume == 0)
		{
			graphics.setColor(0xFF0000);
			graphics.drawArc(screenWidth / 6 - 4 - 8, screenHeight - 65 - 8, 16, 16, 0,
					360);
			graphics.drawLine(screenWidth / 6 - 4 - 6, screenHeight - 65 - 6, screenWidth / 6
					- 4 + 5, screenHeight - 65 + 6);
			graphics.drawLine(screenWidth / 6 - 4 - 5, screenHeight - 65 - 6, screenWidth / 6
					- 4 + 6, screenHeight - 65 + 6);

		}

		drawLeftSoftKey("OK");
	}

	void drawContinueMenu()
	{
		drawScrollingBackground();
		// Local labels shadow the menuItems field; engine.menuSelection 0..4 picks the highlighted
		// row, and rows are 24 px apart.
		String[] menuItems =
		{ "Continue", "Strengthen the arm", "Help", "Setings", "Main menu" };
		for (int i = 0; i < 5; i++)
		{
			if (engine.menuSelection == i)
			{
				graphics.setColor(highlightColor);
			} else
			{
				graphics.setColor(dimColor);
			}
			graphics.drawString(menuItems[i], screenWidth >> 1, 61 + 24 * i,
					Graphics.HCENTER | Graphics.BOTTOM);
		}

		drawLeftSoftKey("OK");
		drawRightSoftKey("Close");
	}

	void drawPauseScreen()
	{
		drawScrollingBackground();
		// The title image is bottom-anchored at the screen centre and the label sits 3 px above
		// that line, so the text lands on the image.
		graphics.drawImage(engine.uiImages[0], screenWidth >> 1, screenHeight >> 1,
				Graphics.HCENTER | Graphics.BOTTOM);
		graphics.setColor(highlightColor);
		graphics.drawString("Pause", screenWidth >> 1, (screenHeight >> 1) - 3, Graphics.HCENTER
				| Graphics.BOTTOM);

		drawRightSoftKey("Return");
	}

	void drawPromoScreen()
	{
		drawScrollingBackground();

		graphics.setColor(highlightColor);
		graphics.drawString("New Nordwind production", screenWidth >> 1, 37, Graphics.HCENTER
				| Graphics.BOTTOM);
		drawImageRot270(engine.uiImages[5], screenWidth / 2 - 16, screenHeight - 20,
				Graphics.TOP | Graphics.LEFT);
		drawImageRot90(engine.uiImages[5], screenWidth / 2 + 10, screenHeight - 20,
				Graphics.TOP | Graphics.LEFT);
		// promoPage picks one of three pages: two pages of wrapped text and one centred image. The
		// digit below shows promoPage + 1.
		if (engine.promoPage == 0)
		{
			String text1 = "Once a human prince, now a dead knight!  Why has he fallen?"
					+ "What made him betrayed his father?   why had he become evil?" + " The mystery will be unveiled in the new Nordwind production";

			drawWrappedText(text1, 2, 42, screenWidth, screenHeight, highlightColor);

		} else if (engine.promoPage == 1)
		{
			String text1 = "\"War Craft II\". Players can freely choose five skills."
					+ " Numerous rivals, powerful Boss, and the mysterious"
					+ " mysterious dark force  is waiting for you!";
			drawWrappedText(text1, 2, 42, screenWidth, screenHeight, highlightColor);
		} else if (engine.promoPage == 2)
		{
			graphics.drawImage(engine.promoImage, screenWidth / 2, screenHeight / 2 + 2,
					Graphics.HCENTER | Graphics.VCENTER);
		}

		drawSmallDigit(((byte) (engine.promoPage + 1)), screenWidth >> 1, screenHeight - 11);
		drawRightSoftKey("Close");

	}

	/** 主菜单效果 */
	public void drawMainMenuItem()
	{
		// 主菜单衬底
		graphics.drawImage(engine.menuBackground, 0, -6, Graphics.TOP | Graphics.LEFT);

		// 上下箭头
		drawImageRot180(engine.uiImages[5], 118, 56, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(engine.uiImages[5], 118, 80, Graphics.TOP | Graphics.LEFT);

		// 使用蓝色画笔，先绘制描边文字
		graphics.setColor(0x0000FF);
		// engine.menuIndex must be in 0..7 to index menuItems.
		graphics.drawString(menuItems[engine.menuIndex], 123, 61, Graphics.HCENTER | Graphics.TOP);
		// 使用白色画笔，然后在下移一像素处绘制原色文字，得出投影效果
		graphics.setColor(0xFFFFFF);
		graphics.drawString(menuItems[engine.menuIndex], 123, 62, Graphics.HCENTER | Graphics.TOP);
	}

	public void drawSoundPrompt()
	{
		drawScrollingBackground();
		graphics.setColor(highlightColor);
		graphics.drawString("sound on or off?", screenWidth / 2, screenHeight / 2, Graphics.HCENTER
				| Graphics.BOTTOM);
		drawLeftSoftKey("On");
		drawRightSoftKey("Off");

	}

	/** 高分名字登记界面 */
	public void drawNameEntry()
	{
		drawScrollingBackground();
		graphics.setColor(highlightColor);
		graphics.drawString("Congratulations!", screenWidth / 2, 55 + topMargin,
				Graphics.TOP | Graphics.HCENTER);
		    // Score is shown as six digits starting 22 px left of centre; drawNumber's modulo
		    // drops any higher digits, so 1234567 shows as 234567.
		    drawNumber((engine.score), 6, (screenWidth / 2) - 22, 90 + topMargin,
				0);
		graphics.drawString("Enter your name", screenWidth / 2, 100 + topMargin,
				Graphics.TOP | Graphics.HCENTER);
		// glyph coordinates
		drawGlyph(engine.nameChars[0], screenWidth / 2 - 10, 130 + topMargin,
				Graphics.TOP | Graphics.HCENTER);
		// The three name letters are 10 px apart around the centre; glyph 26 is blank and
		// drawGlyph skips it.
		drawGlyph(engine.nameChars[1], screenWidth / 2, 130 + topMargin, Graphics.TOP
				| Graphics.HCENTER);
		drawGlyph(engine.nameChars[2], screenWidth / 2 + 10, 130 + topMargin,
				Graphics.TOP | Graphics.HCENTER);
		// blink the cursor
		cursorVisible = !cursorVisible;
		// The cursor flips every call, so it shows on alternate frames. It underlines letter
		// nameCursor: 8 px wide, starting 14 px left of centre plus 10 px per position.
		if (cursorVisible)
		{
			graphics.setColor(highlightColor);
			graphics.drawLine(screenWidth / 2 - 14 + 10 * engine.nameCursor, 142
					+ topMargin, screenWidth / 2 - 14 + 10 * engine.nameCursor + 8, 142
					+ topMargin);
		}
		drawLeftSoftKey("OK");
	}

	/** 高分榜 */
	public void drawHighScores()
	{
		drawScrollingBackground();
		graphics.setColor(highlightColor);
		graphics.drawString("High Scores", screenWidth / 2, 50 + topMargin, Graphics.HCENTER
				| Graphics.BOTTOM);

		if (highlightPhase < 4)
		{
			highlightPhase++;
		} else
		{
			highlightPhase = 0;
		}

		// draw ranks, names and scores
		for (int i = 0; i < 5; i++)
		{
			// blink the current entry
			boolean show = true;
			// Only the row at engine.highScoreRow blinks; every other row is always shown.
			if (i == engine.highScoreRow)
			{
				if (highlightPhase < 3)
				{
					show = true;
				} else
				{
					show = false;
				}
			}
			if (show)
			{
				// Rows start at y = 94 and are 16 px apart. Digits use y + 9 because
				// drawSmallDigit is bottom-anchored on an 8 px cell.
				int y = (82 + i * 16) + topMargin;
				drawSmallDigit(((byte) (i + 1)), 24, y + 9);
				// Suffix letters become glyph indexes by subtracting 'A'; for example 'T' becomes
				// 19.
				drawGlyph((byte) (ordinals[i][0] - 'A'), 33, y, Graphics.TOP
						| Graphics.LEFT);
				drawGlyph((byte) (ordinals[i][1] - 'A'), 39, y, Graphics.TOP
						| Graphics.LEFT);
				// glyph no. 26 is a blank glyph
				if (engine.getScoreDigits(9 + i)[0] != 26)
				{
					// Name letters come from engine.getScoreDigits(9 + row). Each letter is placed
					// after the widths of the ones before it, so a blank letter still takes up 6
					// px.
					drawGlyph(engine.getScoreDigits(9 + i)[0], 63, y,
							Graphics.TOP | Graphics.LEFT);
				}
				if (engine.getScoreDigits(9 + i)[1] != 26)
				{
					drawGlyph(engine.getScoreDigits(9 + i)[1], 63
							+ getGlyphWidth(i, 0), y, Graphics.TOP
							| Graphics.LEFT);
				}
				if (engine.getScoreDigits(9 + i)[2] != 26)
				{
					drawGlyph(engine.getScoreDigits(9 + i)[2], 63
							+ getGlyphWidth(i, 0) + getGlyphWidth(i, 1), y,
							Graphics.TOP | Graphics.LEFT);
				}
				// The score comes from engine.getHighScore(4 + row) and is shown as six digits at
				// x = 99.
				drawNumber(
						(engine.getHighScore(4 + i)), 6, 99, y + 9, 0);
			}
		}

		drawRightSoftKey("Close");
	}

	int getGlyphWidth(int row, int index)
	{
		// A letter advances by its image width plus a 1 px gap; a blank (26) has no image to
		// measure.
		if (engine.getScoreDigits(9 + row)[index] == 26)
		{
			// 空白字形占固定宽度
			return 6;
		} else
		{
			return engine.glyphs[engine.getScoreDigits(9 + row)[index]].getWidth() + 1;
		}
	}

	public void drawContinueMessage()
	{
		drawScrollingBackground();

		graphics.setColor(highlightColor);
		graphics.drawString("Congratulations!", screenWidth / 2, screenHeight / 2 - 23,
				Graphics.HCENTER | Graphics.BOTTOM);
		graphics.drawString("Continue game ", screenWidth / 2, screenHeight / 2 - 3, Graphics.HCENTER
				| Graphics.BOTTOM);
		graphics.drawString("using your current", screenWidth / 2, screenHeight / 2 + 17, Graphics.HCENTER
				| Graphics.BOTTOM);
		graphics.drawString("capability!", screenWidth / 2, screenHeight / 2 + 37, Graphics.HCENTER
				| Graphics.BOTTOM);

		drawRightSoftKey("Close");

	}

	/** 制作组绘制函数 */
	public void drawAboutScreen()
	{
		drawScrollingBackground();
		graphics.setColor(highlightColor);
		String title = "MetalSlayer";
		String version = "1.0";
		// Only this {x, y, w, h} region of the shared logo image is shown, the same region as
		// intro piece 0.
		int[] logoRect =
		{
		/* { x, y, w, h } */
		0, 15, 85, 13 };

		if (null == logoImage)
		{
			try
			{
				logoImage = Image.createImage("/cwa.png");
			} catch (Exception e)
			{
			}
		}

		// This black fill covers the scrolling background drawn just above, so only the text and
		// the logo stay visible.
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, screenWidth, screenHeight);

		graphics.setColor(0xFFFF00);
		// Text lines stack upward from just above the logo, 18 px apart: the title's bottom is at
		// 104 - 6 - 8 - 36 = 54.
		graphics.drawString(title, screenWidth / 2, screenHeight / 2 - logoRect[3] / 2 - 8 - 2
				* (spacing + 2), Graphics.BOTTOM | Graphics.HCENTER);
		graphics.drawString("Version: " + version, screenWidth / 2, screenHeight / 2 - logoRect[3] / 2
				- 8 - 1 * (spacing + 2), Graphics.BOTTOM | Graphics.HCENTER);

		graphics.drawString("www.nordwindgames.example", screenWidth / 2, screenHeight / 2 - logoRect[3] / 2 - 8
				- 0 * (spacing + 2), Graphics.BOTTOM | Graphics.HCENTER);

		// The clip limits the image to the 85 x 13 region, placed 4 px below the centred position.
		graphics.setClip(screenWidth / 2 - logoRect[2] / 2, screenHeight / 2 - logoRect[3] / 2 + 4, logoRect[2],
				logoRect[3]);

		graphics.drawImage(logoImage, screenWidth / 2 - logoRect[2] / 2 - logoRect[0], screenHeight / 2
				- logoRect[3] / 2 - logoRect[1] + 4, Graphics.TOP | Graphics.LEFT);

		graphics.setClip(0, 0, screenWidth, screenHeight);

		graphics.drawString("Copyright Nordwind Ltd 2005", screenWidth / 2, screenHeight / 2 + logoRect[3]
				/ 2 + 16 + 0 * (spacing + 2), Graphics.TOP | Graphics.HCENTER);
		graphics.drawString("All Rights Reserved", screenWidth / 2, screenHeight / 2 + logoRect[3] / 2
				+ 16 + 1 * (spacing + 2), Graphics.TOP | Graphics.HCENTER);

		drawRightSoftKey("Close");
	}

	/**
	 * Public entry points that only forward to the package-private draw methods.
	 */
	public void showHelp()
	{
		drawHelpScreen();
	}

	public void showSettings()
	{

		drawSettingsScreen();
	}

	public void showContinue()
	{
		drawContinueMenu();
	}

	public void showPause()
	{
		drawPauseScreen();
	}

	public void showPromo()
	{
		drawPromoScreen();
	}

	/** 强化武器界面 */
	public void drawArmStrengthen()
	{
		drawScrollingBackground();
		graphics.setColor(highlightColor);
		graphics.drawString("Present points for", 18, 15 + topMargin, Graphics.TOP
				| Graphics.LEFT);
		graphics.drawString("arm strengthening", 18, 29 + topMargin, Graphics.TOP
				| Graphics.LEFT);
		// Points are shown as two digits, so 100 or more shows only the last two digits.
		drawNumber(engine.armPoints, 2, 147, 42 + topMargin, 0);

		String[] arms =
		{ "Robot arm", "Sword arm", "Flame arm" };
		for (int i = 0; i < 3; i++)
		{
			// Row i reads armLevels[i + 1], because index 0 is the first arm in drawChooseArm's
			// list; a negative level means the arm has not been acquired.
			if (engine.armLevels[i + 1] >= 0)
			{
				if (engine.activeArm == i)
				{
					graphics.setColor(highlightColor);
					byte lev = engine.armLevels[i + 1];
					// Row i has i + 2 strength slots (2, 3 or 4). The marker over the next free
					// slot is drawn only while one is left; level 1 puts it at x = 110.
					if (lev < i + 2)
					{
						graphics.drawImage(engine.uiImages[5], (88 + 22 * (lev)), 57
								+ topMargin + 39 * i, Graphics.TOP | Graphics.LEFT);
					}
				} else
				{
					graphics.setColor(dimColor);
				}

				// draw strength levels
				for (int j = 0; j < i + 2; j++)
				{
					// Slot j is filled when j is below the current level; level 2 fills slots 0
					// and 1.
					if (j < engine.armLevels[i + 1])
					{
						graphics.drawImage(engine.uiImages[9], (83 + 22 * j),
								66 + topMargin + 39 * i, Graphics.TOP
										| Graphics.LEFT);
					} else
					{
						graphics.drawImage(engine.uiImages[4], (83 + 22 * j),
								66 + topMargin + 39 * i, Graphics.TOP
										| Graphics.LEFT);
					}
				}

				graphics.drawString(arms[i], 8, 62 + topMargin + i * 40, Graphics.TOP
						| Graphics.LEFT);
			} else
			{
				graphics.setColor(dimColor);
				graphics.drawString("Not acquired", 8, 63 + topMargin + i * 40,
						Graphics.TOP | Graphics.LEFT);

			}
		}

		drawLeftSoftKey("Add");
		drawRightSoftKey("Close");

	}

	public void drawChooseArm()
	{
		drawScrollingBackground();
		graphics.setColor(highlightColor);
		graphics.drawString("Choose arm", screenWidth / 2, 46, Graphics.HCENTER | Graphics.TOP);

		String[] arms =
		{ "Broken arm", "Robot arm", "Sword arm", "Flame arm" };
		for (int i = 0; i < 4; i++)
		{
			// All four arms are listed straight from armLevels: negative levels show "Not
			// acquired", and chosenArm highlights one row.
			if (engine.armLevels[i] >= 0)
			{
				if (engine.chosenArm == i)
				{
					graphics.setColor(highlightColor);

				} else
				{
					graphics.setColor(dimColor);
				}
				graphics.drawString(arms[i], screenWidth >> 1, topMargin + 85 + 24 * i,
						Graphics.HCENTER | Graphics.BOTTOM);
			} else
			{
				graphics.setColor(dimColor);
				graphics.drawString("Not acquired", screenWidth >> 1, topMargin + 85 + 24 * i,
						Graphics.HCENTER | Graphics.BOTTOM);

			}

		}

		drawLeftSoftKey("OK");
		drawRightSoftKey("Close");
	}

	/**
	 * Draws the world, blacks out the upper part, then plays a strip animation for the current
	 * actor's arm type inside a 46 px clip, driven by animFrames[0].
	 */
	public void drawTransition()
	{
		drawWorld();

		graphics.setColor(0x000000);
		// Covers from the top down to 20 px below the centre, which is 124 px on a 208 px screen.
		graphics.fillRect(0, 0, screenWidth, (screenHeight / 2) + 20);
		currentActor = engine.currentActor;
		graphics.setClip(0, 34 + topMargin, screenWidth, 46);
		// Tiles the 19 px strip across the screen: 176/19 + 1 = 10 copies cover 190 px.
		for (int i = 0; i < screenWidth / 19 + 1; i++)
		{
			graphics.drawImage(engine.stripImages[0], i * 19, 34 + topMargin,
					Graphics.TOP | Graphics.LEFT);
		}
		// Arm type 1: the 86 px image slides right in thirds of the free width over frames 1..4
		// (frame 2 puts it at x = 30). A second image then rises 15 px per frame, and at frame 8
		// the whole strip is filled in one colour.
		if (currentActor.armType == 1)
		{
			if (animFrames[0] < 5)
			{
				graphics.drawImage(engine.stripImages[4],
						(animFrames[0] - 1) * ((screenWidth - 86) / 3), topMargin + 34,
						Graphics.TOP | Graphics.LEFT);
			} else
			{
				graphics.drawImage(engine.stripImages[4], screenWidth - 86, topMargin + 34,
						Graphics.TOP | Graphics.LEFT);
				if (animFrames[0] < 8)
				{
					graphics.drawImage(engine.stripImages[1], 0, topMargin + 34
							+ 40 - (animFrames[0] - 5) * 15, Graphics.TOP
							| Graphics.LEFT);
				} else
				{
					graphics.drawImage(engine.stripImages[1], 0, topMargin + 34
							- 5, Graphics.TOP | Graphics.LEFT);
				}
				if (animFrames[0] == 8)
				{
					graphics.setColor(0xFFFFFF);
					graphics.fillRect(0, 34 + topMargin, screenWidth, 46);
				}
			}
		} else if (currentActor.armType == 2)
		{
			// Arm types 2 and 3 follow the same pattern but slide in from the right, and each
			// raises its own second image from below.
			if (animFrames[0] < 5)
			{
				graphics.drawImage(engine.stripImages[4], screenWidth
						- 86
						- (animFrames[0] - 1) * ((screenWidth - 86) / 3), topMargin + 34,
						Graphics.TOP | Graphics.LEFT);
			} else
			{
				graphics.drawImage(engine.stripImages[4], 0, topMargin + 34,
						Graphics.TOP | Graphics.LEFT);
				if (animFrames[0] < 8)
				{
					graphics.drawImage(engine.stripImages[2], 86, topMargin
							+ 34 + 48 - (animFrames[0] - 5) * 16, Graphics.TOP
							| Graphics.LEFT);
				} else
				{
					graphics.drawImage(engine.stripImages[2], 86, topMargin
							+ 34 - 11, Graphics.TOP | Graphics.LEFT);
				}
				if (animFrames[0] == 8)
				{
					graphics.setColor(0xFFFFFF);
					graphics.fillRect(0, 34 + topMargin, screenWidth, 46);
				}
			}

		} else if (currentActor.armType == 3)
		{
			if (animFrames[0] < 5)
			{
				graphics.drawImage(engine.stripImages[4], screenWidth
						- 86
						- (animFrames[0] - 1) * ((screenWidth - 86) / 3), topMargin + 34,
						Graphics.TOP | Graphics.LEFT);
			} else
			{
				graphics.drawImage(engine.stripImages[4], 0, topMargin + 34,
						Graphics.TOP | Graphics.LEFT);
				if (animFrames[0] < 8)
				{
					graphics.drawImage(engine.stripImages[3], 86, topMargin + 34
							+ 36 - (animFrames[0] - 5) * 10, Graphics.TOP
							| Graphics.LEFT);
				} else
				{
					graphics.drawImage(engine.stripImages[3], 86, topMargin + 34
							+ 6, Graphics.TOP | Graphics.LEFT);
				}
				if (animFrames[0] == 8)
				{
					graphics.setColor(0xFFFFFF);
					graphics.fillRect(0, 34 + topMargin, screenWidth, 46);

				}
			}

		}
		// The full clip is restored so later drawing is not cut to the strip.
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	public void drawLevelTitle()
	{
		drawScrollingBackground();
		String[] numbers =
		{ "1", "2", "3", "4", "5", "6", "7" };
		String[] titles =
		{ "Prison Break", "Break out", "Strike", "Capture", "Journey", "Fight",
				"Revenge" };
		graphics.setColor(highlightColor);
		// engine.level picks both the number and the title, so it must be 0..6.
		graphics.drawString("Level " + numbers[engine.level], screenWidth / 2, topMargin + 53,
				Graphics.HCENTER | Graphics.TOP);
		graphics.drawString(titles[engine.level], screenWidth / 2, 86 + topMargin, Graphics.HCENTER
				| Graphics.TOP);

		getPlaneText(engine.briefingIndex);
	}

	public void drawLevelSubtitle()
	{
		drawScrollingBackground();

		// Indexed [level][stage]; level 3 has only two stages.
		String[][] subtitles =
		{
		{ "Jail", "Jail hallway", "Jail exit" },
		{ "Outside the jail", "Jail yard", "Jail entrance" },
		{ "Downtown", "Outside the casino", "Underground casino" },
		{ "Runway", "Apron" },
		{ "Back of cabin", "Middle of cabin", "Control cabin" },
		{ "Outside Sagel's House", "Sagel Hall", "Staircase" },
		{ "Underground jail", "Weapon store", "Weapon store" } };
		graphics.setColor(highlightColor);
		graphics.drawString(subtitles[engine.level][engine.stage], screenWidth / 2,
				screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
		getPlaneText(engine.briefingIndex);
	}

	public void drawBackdrop()
	{
		// Edge images pushed off the top and bottom by scrollOffset, the same resting positions
		// drawScrollEdges uses.
		graphics.drawImage(engine.edgeImages[0], 0, -scrollOffset, Graphics.TOP
				| Graphics.LEFT);
		graphics.drawImage(engine.edgeImages[1], 0, screenHeight + scrollOffset,
				Graphics.BOTTOM | Graphics.LEFT);
	}

	public void showIntroText()
	{
		String introText = "In the future world, two kingdoms fight for power."
				+ "Raid, A genetic condottiere who is the strongest of "
				+ "Kingdom I, is imprisoned by Sagel-a soldier from "
				+ "Kingdom II. Part of Raid's body is damaged. When "
				+ "he recovers and breaks out of prison, he prepares "
				+ "to take a furious revenge...";
		// Scrolled by drawScrollingText, which wraps the text on its first frame.
		drawScrollingText(introText);
	}

	public void showOutroText()
	{
		String outroText = "Finally Sagel is destroyed by Raid. After that he "
				+ "returned and continued to fight for his country. Once "
				+ "in a battle, Raid was seriously damaged. When others "
				+ "were checking his memory accessory, they found a "
				+ "blurred image of a man---Sagel.";
		drawScrollingText(outroText);
	}

	/** 滚动剧情文本 */
	void drawScrollingText(String text)
	{
		drawScrollingBackground();
		// The clip keeps the bottom 15 px clear for the arrows or the prompt drawn after the text.
		graphics.setClip(0, 0, screenWidth, screenHeight - 15);
		graphics.setColor(highlightColor);
		// Wrapping runs only while scrollPos is 0, so it happens once per text; setting
		// engine.scrollPos back to 0 is what makes a new text get wrapped.
		if (engine.scrollPos == 0)
			wrapText(text, screenWidth - 10);
		for (int i = 0; i < lineCount; i++)
		{
			// Lines start 190 px down, 18 px apart, and move up by scrollPos; at scrollPos 100 the
			// first line is at y = 90.
			graphics.drawString(textLines[i], screenWidth / 2, (i * (lineHeight + 1)) - engine.scrollPos
					+ 190, Graphics.HCENTER | Graphics.TOP);
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		// scroll to next portion of text
		if (engine.scrollPos < ((lineCount + 3) * lineHeight))
		{
			// Scrolling continues until scrollPos reaches (lineCount + 3) * 17, three line heights
			// past the end; 10 lines stop at 221.
			engine.scrollPos += engine.textSpeed;
		} else
		{
			// Once this is set, the block below shows the blinking 5 prompt instead of the arrows.
			engine.textDone = true;
		}

		if (engine.textDone)
		{
			// 闪烁的数字提示
			if (flashOn)
			{
				drawSmallDigit(((byte) 5), screenWidth / 2 - 4, screenHeight - 10);
			}
			flashOn = !flashOn;
		} else
		{
			drawImageRot180(engine.uiImages[5], screenWidth / 2, screenHeight - 2, Graphics.BOTTOM
					| Graphics.RIGHT);
			graphics.drawImage(engine.uiImages[5], screenWidth / 2, screenHeight - 2,
					Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	/** 换行文本 */
	void wrapText(String text, int maxWidth)
	{
		// There is room for 100 lines. Longer text throws inside the try; the lines already stored
		// are kept, and lineCount is taken from the counter as it was at that moment.
		textLines = new String[100];

		String line = "";
		String word = "";
		int length = 0;
		// 上一个空格或分隔符的位置
		int last = 0;
		// total no. of lines
		int lines = 0;
		try
		{
			// append chars until the line wraps, or a terminating char appears
			for (int i = 0; i < text.length(); i++)
			{
				char c = text.charAt(i);

				// if current char is space, add last accumulated word to text
				if (c == ' ')
				{
					// A space commits the pending word to the line and adds its measured width,
					// including the space.
					line = line + word + " ";
					// increase width, counting the space
					length += font.stringWidth(word + " ");
					// Remembers this break so that a word which overflows can be read again from
					// just after it.
					last = i;
					// reset accumulator
					word = "";
				}

				else if (c == '|')
				{
					// add last accumulated word to text
					line = line + word + " ";
					last = i;
					// reset accumulator
					word = "";
					// '|' closes the line by count only: the words gathered so far stay in line and
					// run into the next stored line.
					lines++;
					length = 0;
				} else
				{
					// if last character, proceed no further
					if (i == (text.length() - 1))
					{
						// add current char to accumulator
						word = word + c;
						// append any text from accumulator to current line
						line = line + word;
						// record current line
						textLines[lines] = line;
						// start a new line
						lines++;
					}
					// else if current line reaches the limit, start a new line
					else if ((length + font.stringWidth(word + " ")) >= maxWidth)
					{
						// add current line
						textLines[lines] = line;
						// signal new line
						line = "";
						// When the next word would reach maxWidth, the line is stored without it
						// and i goes back to the last break. The for-increment then resumes at the
						// word's first letter; with maxWidth 166, a 150 px line plus a 20 px word
						// makes 170 and wraps.
						lines++;
						// reset line length
						length = 0;
						// try again from the last space
						i = last;
						// reset accumulator
						word = "";
					}
					// else add current char to accumulator
					else
					{
						word = word + c;
					}
				}
			}
		} catch (Exception e)
		{

		}
		// drawScrollingText uses lineCount both to draw the lines and to decide when scrolling
		// ends.
		lineCount = lines;
		System.out.println(" l == " + lines);
	}

	public void drawConfirmContinue()
	{
		drawScrollingBackground();
		graphics.setColor(highlightColor);
		graphics.drawString("Continue?", screenWidth >> 1, (screenHeight >> 1) - 23,
				Graphics.HCENTER | Graphics.BOTTOM);
		drawLeftSoftKey("Yes");
		drawRightSoftKey("No");
	}

	public void drawWorld()
	{
		// Camera values are copied first because every layer below subtracts scrollX and adds
		// baseY.
		this.scrollX = engine.cameraX;
		baseY = engine.groundY + engine.cameraY;

		// The call order sets the stacking: scenery and ground, then moving objects, then
		// depth-sorted objects, then the HUD and overlays on top.
		drawBackground();
		drawMovingObjects();
		drawObjects();

		drawStoryOverlay();
	}

	public void drawCostScreen()
	{
		drawCostPrompt();
	}

	public void drawScoreScreen()
	{
		drawChipScreen();
	}

	/** 绘制背景层、地面及闪白效果 */
	void drawBackground()
	{

		drawScenery();

		drawGround();

		// 闪白效果
		if (engine.flashCount < 20)
		{
			// For the 20 frames after flashCount is reset, two of every three frames are filled
			// white.
			if (engine.flashCount % 3 < 2)
			{
				graphics.setColor(0xFFFFFF);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
			}
			engine.flashCount++;
			try
			{
				// This sleep happens inside paint, so the frame loop waiting in serviceRepaints is
				// held for three extra frame delays on each flash frame.
				Thread.sleep(engine.frameDelay * 3);
			} catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Renders the current stage's static tile layers into engine.backBuffer, which drawScenery
	 * then blits every frame at -scrollX.
	 */
	public void drawStageTiles(int[][][][][] levels)
	{
		Graphics bg = engine.backBuffer.getGraphics();
		// 切换绘图设备（Graphics）到后台缓冲
		graphics = bg;
		// Both drawing fields now point at the back buffer, so the transform helpers used below
		// draw there too; they stay pointed at it until the next paint replaces them.
		directGraphics = DirectUtils.getDirectGraphics(bg);

		// levels is indexed [level][stage][layer][row][value]; element 0 of each layer's row 0
		// holds the layer type.
		int[][][] layers = levels[engine.level][engine.stage];

		Image[] tiles = engine.tiles;

		// The loop bound leaves out the final layer; layer i is drawn with engine.tiles[i].
		for (int i = 0; i < layers.length - 1; i++)
		{
			byte tileWidth = (byte) tiles[i].getWidth();
			switch (layers[i][0][0])
			{
				// Type 0 repeats one image horizontally from offset layers[i][1]. It draws enough
				// copies to cover three screen widths plus one, for example 176*3/32 + 1 = 17
				// copies of a 32 px tile.
				case 0:
					// Type 0 repeats one tile from the offset in row 1; a 32 px tile gives
					// 176*3/32 + 1 = 17 copies.
					for (int loops = 0; loops < (((screenWidth * 3) / tileWidth) + 1); loops++)
					{
						bg.drawImage(tiles[i], (loops * tileWidth) + layers[i][1][0],
								layers[i][1][1], Graphics.TOP | Graphics.LEFT);
					}
					break;
				// Type 2 places single copies. Each row from 1 on is {x, y, transform}: 0 draws as
				// stored, 1 mirrors, 2 flips vertically, 3 rotates 180 degrees, and any other
				// value draws nothing.
				case 2:
					for (int m = 1; m < layers[i].length; m++)
					{
						switch (layers[i][m][2])
						{
							case 0:
								bg.drawImage(tiles[i], layers[i][m][0], layers[i][m][1],
										Graphics.TOP | Graphics.LEFT);
								break;

							case 1:
								drawImageMirrored(tiles[i], layers[i][m][0], layers[i][m][1],
										Graphics.TOP | Graphics.LEFT);
								break;
							case 2:
								drawImageFlipVertical(tiles[i], layers[i][m][0], layers[i][m][1],
										Graphics.TOP | Graphics.LEFT);
								break;
							case 3:
								drawImageRot180(tiles[i], layers[i][m][0], layers[i][m][1],
										Graphics.TOP | Graphics.LEFT);
								break;
						}

					}
					break;
				// Type 4 rows are {x, y, count}: count copies side by side from x, so {40, 100, 3}
				// with a 32 px tile covers x = 40, 72 and 104.
				case 4:
					for (int m = 1; m < layers[i].length; m++)
					{
						for (int m2 = 0; m2 < layers[i][m][2]; m2++)
						{
							bg.drawImage(tiles[i], layers[i][m][0] + (m2 * tileWidth),
									layers[i][m][1], Graphics.TOP | Graphics.LEFT);
						}
					}
					break;
			}

		}
	}

	void drawScenery()
	{
		// The pre-rendered back buffer scrolls with the camera in both x and y.
		graphics.drawImage(engine.backBuffer, -scrollX, topMargin + engine.cameraY,
				Graphics.TOP | Graphics.LEFT);

		// Level 6, after its first stage, gets an extra sprite at world x 90 whose bottom is 15 px
		// above the ground line.
		if (engine.level == 6 && engine.stage > 0)
		{
			graphics.drawImage(engine.sprites[0], 90 - scrollX, this.baseY + topMargin
					- 15, Graphics.BOTTOM | Graphics.LEFT);
		}
		// While chaseData[0] is positive, sprite 20 scrolls through a 38 x 49 window at world x
		// chaseData[1]. The second copy, one width to the right, fills the gap as the first moves
		// left.
		if (engine.chaseData[0] > 0)
		{
			if (scrollTick < engine.sprites[20].getWidth() - 4)
			{
				scrollTick += 4;
			} else
			{
				scrollTick = 0;
			}
			graphics.setClip(engine.chaseData[1] - scrollX, 79 + topMargin + engine.cameraY, 38, 49);
			graphics.drawImage(engine.sprites[20], engine.chaseData[1]
					- scrollX - scrollTick, 79 + topMargin + engine.cameraY,
					Graphics.TOP | Graphics.LEFT);

			graphics.drawImage(engine.sprites[20], engine.chaseData[1]
					- scrollX - scrollTick + engine.sprites[20].getWidth(), 79 + topMargin
					+ engine.cameraY, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(0x000000);
			graphics.drawRect(engine.chaseData[1] - scrollX, 79 + topMargin + engine.cameraY, 38, 49);
		}

		// blackout hides that level 6 sprite under a 64 x 81 block whose bottom matches the
		// sprite's base.
		if (engine.blackout && engine.level == 6 && engine.stage > 0)
		{
			graphics.setColor(0);
			graphics.fillRect(90 - scrollX, baseY + topMargin - 81 - 15, 64, 81);
		}
	}

	void drawGround()
	{
		// draw the ground
		int width = engine.groundImages[engine.groundIndex].getWidth();
		// The ground image is tiled from -scrollX % width, with two extra copies so the right edge
		// is always covered; a width of 64 and scrollX of 100 start the tiles at -36.
		for (int i = 0; i < (screenWidth / width) + 2; i++)
		{
			graphics.drawImage(engine.groundImages[engine.groundIndex],
					-scrollX % width + (i * width), screenHeight - 64 + engine.cameraY,
					Graphics.TOP | Graphics.LEFT);
		}
		// Level 5 stage 2 adds two fixed ground pieces at world x 33 and 302.
		if(engine.level == 5 && engine.stage == 2){
		    graphics.drawImage(engine.groundImages[6], 33 - scrollX, 161 + topMargin / 2 + engine.cameraY, Graphics.TOP | Graphics.LEFT);
		    graphics.drawImage(engine.groundImages[6], 302 - scrollX, 161 + topMargin / 2 + engine.cameraY, Graphics.TOP | Graphics.LEFT);
		}

		int trail;
		// bossPath entries from 1 on use sprite 10 before engine.phase 4 and sprite 11 from then
		// on; entry 0 is drawn in drawObjects.
		if (engine.phase < 4)
		{
			trail = 10;
		} else
		{
			trail = 11;
		}

		for (int i = 1; i < engine.bossPath.length; i++)
		{
			graphics.drawImage(engine.sprites[trail], engine.bossPath[i][0]
					- scrollX, engine.bossPath[i][1] + baseY, Graphics.BOTTOM
					| Graphics.LEFT);
		}
	}

	/**
	 * Draws each depth layer in turn from 0 to engine.maxLayer, so anything in a higher layer
	 * covers a lower one. Within one layer the order is soldiers, drones, the boss head, actors
	 * and their extra frames, the player, bullets, effects and the pickup.
	 */
	void drawObjects()
	{

		currentActor = engine.currentActor;

		for (int i = 0; i <= engine.maxLayer; i++)
		{

			for (int j = 0; j < engine.soldiers.length; j++)
			{
				// A soldier's element 1 is both its layer and the y added to baseY when it is
				// drawn.
				if (engine.soldiers[j][1] == i)
				{
					drawSoldier(j);
				}
			}

			for (int k = 0; k < engine.drones.length; k++)
			{
				if (engine.drones[k][1] == i)
				{
					drawDrone(k);
				}
			}

			if (engine.bossPath.length > 0)
			{
				int shake;
				if (engine.phase < 4)
				{
					if (engine.phase % 2 == 0)
					{
						shake = 0;
					} else
					{
						shake = -1;
					}

				} else
				{
					shake = 0;
				}

				// bossPath[0] is drawn in the layer equal to its y. Before phase 4 it moves 1 px
				// left on odd phases, which makes it shake.
				if (i == engine.bossPath[0][1])
				{
					graphics.drawImage(engine.sprites[9], engine.bossPath[0][0]
							- scrollX + shake, engine.bossPath[0][1] + baseY, Graphics.HCENTER
							| Graphics.BOTTOM);
				}
			}

			for (int k1 = 0; k1 < engine.actors.length; k1++)
			{
				// draw the characters
				if (engine.actors[k1].depth == i)
				{
					drawActor(engine.actors[k1], engine.actors[k1].kind);
				}
				// An actor's second image uses frameData as {frame, x, y, ...}, with its layer at
				// index 7. Its flip is the reverse of drawActor's: mirrored means drawn as stored.
				if ((engine.actors[k1].visible)
						&& (engine.actors[k1].frameData[7] == i))
				{
					if (engine.actors[k1].mirrored)
					{
						graphics.drawImage(engine.actorImages[engine.actors[k1].kind][engine.actors[k1].frameData[0]],
								engine.actors[k1].frameData[1] - scrollX,
								engine.actors[k1].frameData[2] + baseY,
								Graphics.HCENTER|Graphics.VCENTER);
					} else
					{
						drawImageMirrored(
								engine.actorImages[engine.actors[k1].kind][engine.actors[k1].frameData[0]],
								engine.actors[k1].frameData[1] - scrollX,
								engine.actors[k1].frameData[2] + baseY,
								Graphics.HCENTER|Graphics.VCENTER);
					}

				}
			}

			if (currentActor.depth == i)
			{
				// The player is drawn when flashTimer is 60 or more or 16 or less, and in between
				// only on even values, so it blinks from 17 to 59.
				if ((engine.flashTimer < 60)
						&& (engine.flashTimer % 2 == 0)
						&& (engine.flashTimer > 16)
						|| ( (engine.flashTimer >= 60) || ( (engine.flashTimer <= 16))))
				{
					drawActor(currentActor, (byte) 0);
				}

				// For 9 frames after oneUpTimer is reset, a digit and two letter glyphs rise above
				// the player by one pixel per frame.
				if (engine.oneUpTimer < 9)
				{
					drawSmallDigit((byte) 1, currentActor.x - 8,
							currentActor.y - 43 - engine.oneUpTimer + baseY);
					drawGlyph((byte) 20, currentActor.x - 3, currentActor.y - 52
							- engine.oneUpTimer + baseY, Graphics.TOP|Graphics.LEFT);
					drawGlyph((byte) 15, currentActor.x + 3, currentActor.y - 52
							- engine.oneUpTimer + baseY, Graphics.TOP|Graphics.LEFT);
					engine.oneUpTimer++;
				}
			}

			for (int l = 0; l < engine.bullets.length; l++)
			{
				// 负层级归零
				if (engine.bullets[l][3] < 0)
				{
					// The clamp is written back into engine.bullets, so a negative layer is drawn
					// in the first pass from then on.
					engine.bullets[l][3] = 0;
				}
				// Only types above -3 are drawn, using bulletImages[type + 1].
				if (engine.bullets[l][2] > -3)
				{
					if (engine.bullets[l][3] == i)
					{
						graphics.drawImage(engine.bulletImages[engine.bullets[l][2] + 1],
								engine.bullets[l][0] - scrollX, engine.bullets[l][1]
										+ baseY, Graphics.HCENTER|Graphics.VCENTER);
					}
				}
			}
			// effects holds {layer, then triples of image, x, y}; every triple is drawn in that
			// one layer.
			if ((engine.effects != null)
					&& (engine.effects[0] == i))
			{
				for (int m = 1; m < engine.effects.length; m += 3)
				{
					graphics.drawImage(engine.bulletImages[engine.effects[m + 0]],
							engine.effects[m + 1] - scrollX, engine.effects[m + 2]
									+ baseY, Graphics.HCENTER|Graphics.VCENTER);
				}
			}
			// The pickup uses element 2 both as its layer and as the y added to baseY.
			if ( (engine.pickup[0] == 1) && (engine.pickup[2] == i) )
			{
				graphics.drawImage(engine.actorImages[3][7], engine.pickup[1]
						- scrollX, engine.pickup[2] + baseY, Graphics.HCENTER|Graphics.VCENTER);
			}
		}
	}

	/** 绘制场景中的移动物体及其特效 */
	void drawMovingObjects()
	{
		// Works on the engine's own array, so the state changes made below stay in the engine.
		int[][] movers = engine.movers;

		if (frame < 3)
		{
			frame++;

		} else
		{
			frame = 0;
		}

		// offsets[step] lists the sprites for one step of an effect, each as {bullet image, dx,
		// height above ground}.
		byte[][][] offsets =
		{
		{
		{ 1, -18, 12 },
		{ 1, 0, 40 },
		{ 8, -13, 29 },
		{ 0, 12, 16 } },
		{
		{ 1, 13, 8 },
		{ 0, -17, 8 },
		{ 1, -15, 24 },
		{ 0, 9, 32 },
		{ 2, -10, 46 },
		{ 2, 19, 24 } },
		{
		{ 1, -23, 14 },
		{ 0, -8, 18 },
		{ 2, -16, 31 },
		{ 1, 10, 33 },
		{ 0, -8, 43 },
		{ 2, 16, 11 } },
		{
		{ 1, -2, 14 },
		{ 0, -10, 28 },
		{ 0, -5, 19 },
		{ 0, 4, 27 } },
		{
		{ 0, 4, 8 },
		{ 0, -14, 32 },
		{ 1, -4, 21 },
		{ 0, 9, 31 },
		{ 0, -19, 16 } },
		{
		{ 1, -8, 5 },
		{ 1, 25, 13 },
		{ 1, 11, 38 },
		{ 1, -18, 37 },
		{ 1, 13, 18 },
		{ 1, -4, 20 },
		{ 0, 6, 6 } },
		{
		{ 1, -8, 8 },
		{ 1, -33, 10 },
		{ 1, 5, 25 },
		{ 1, 19, 5 },
		{ 1, -10, 37 },
		{ 1, 17, 47 },
		{ 1, -32, 42 },
		{ 0, -9, 20 },
		{ 0, -22, 12 } },
		{
		{ 1, -34, 44 },
		{ 1, 29, 35 },
		{ 0, -4, 12 },
		{ 2, -36, 10 },
		{ 2, 23, 5 },
		{ 2, 12, 59 } },
		{
		{ 2, -42, 52 },
		{ 2, 5, 67 },
		{ 2, 38, 75 },
		{ 0, -30, 16 },
		{ 5, 21, 18 },
		{ 5, -21, 64 } } };

		for (int i = 0; i < movers.length; i++)
		{
			int nudge = 0;

			// 状态 20、21 表示带一像素偏移的 0、1
			if ( (movers[i][1] == 20)
					|| (movers[i][1] == 21))
			{
				// The lowered state is written back, so the one-pixel shift lasts a single frame.
				nudge = 1;
				movers[i][1] -= 20;
			}

			switch (movers[i][1])
			{
				case 0:
				case 20:
					graphics.drawImage(engine.sprites[3], movers[i][0] - scrollX
							+ nudge, baseY, Graphics.HCENTER | Graphics.BOTTOM);
					break;
				case 1:
				case 21:
					graphics.drawImage(engine.sprites[1], movers[i][0] - scrollX
							+ nudge, baseY, Graphics.HCENTER | Graphics.BOTTOM);
					break;
				case 2:
					graphics.drawImage(engine.sprites[8], movers[i][0] - scrollX,
							baseY, Graphics.HCENTER | Graphics.BOTTOM);
					break;
				case 3:
					graphics.drawImage(engine.sprites[14], movers[i][0] - scrollX, baseY,
							Graphics.HCENTER | Graphics.BOTTOM);
					break;

			}

			// The mover at engine.bossIndex gets an overlay 54 px up that follows the four-step
			// counter: two side pieces on step 1, and one pixel higher on steps 2 and 3.
			if (i == engine.bossIndex)
			{
				if (frame == 0)
				{
					graphics.drawImage(engine.sprites[12], movers[i][0] - scrollX,
							baseY - 54, Graphics.HCENTER | Graphics.BOTTOM);
				} else if (frame == 1)
				{
					graphics.drawImage(engine.sprites[12], movers[i][0] - scrollX,
							baseY - 54, Graphics.HCENTER | Graphics.BOTTOM);
					drawImageMirrored(engine.sprites[13], movers[i][0] - 10
							- scrollX, baseY - 54, Graphics.HCENTER
							| Graphics.BOTTOM);
					graphics.drawImage(engine.sprites[13], movers[i][0] + 10
							- scrollX, baseY - 54, Graphics.HCENTER
							| Graphics.BOTTOM);

				} else
				{
					graphics.drawImage(engine.sprites[12], movers[i][0] - scrollX,
							baseY - 55, Graphics.HCENTER | Graphics.BOTTOM
							);
				}
			}

			// States above 30 play an effect, stepping movers[i][2] once per frame. Once the step
			// passes the last of the nine entries, the state drops by 38 (so 39 becomes 1) and the
			// step keeps counting.
			if (movers[i][1] > 30)
			{
				if (movers[i][2] < offsets.length)
				{
					for (int effectType = 0; effectType < offsets[(movers[i][2])].length; effectType++)
					{
						graphics.drawImage(engine.bulletImages[offsets[(movers[i][2])][effectType][0]],
								movers[i][0]
										+ offsets[(movers[i][2])][effectType][1] - scrollX,
								baseY -
										offsets[(movers[i][2])][effectType][2], Graphics.HCENTER
										| Graphics.VCENTER);
					}
				} else
				{
					movers[i][1] = movers[i][1] - 38;
				}
				movers[i][2]++;
			}
		}
	}

	void drawSoldier(int i)
	{

		int nudge = 0;

		// A positive state draws a live soldier; state 4 becomes 1 in place and gets a one-pixel
		// shift for that frame.
		if (engine.soldiers[i][3] > 0)
		{
			if (engine.soldiers[i][3] == 4)
			{
				nudge = 1;
				engine.soldiers[i][3] = 1;
			}
			// 上下交替浮动
			if (flicker == 0)
			{
				graphics.drawImage(engine.sprites[19], engine.soldiers[i][0]
						- scrollX + nudge, engine.soldiers[i][1] + baseY - 27, Graphics.HCENTER|Graphics.BOTTOM);
				flicker = 1;
			} else
			{
				graphics.drawImage(engine.sprites[19], engine.soldiers[i][0]
						- scrollX + nudge, engine.soldiers[i][1] + baseY - 28, Graphics.HCENTER|Graphics.BOTTOM);
				flicker = 0;
			}

			graphics.drawImage(engine.sprites[6], engine.soldiers[i][0]
					- scrollX + nudge, engine.soldiers[i][1] + baseY, Graphics.HCENTER|Graphics.BOTTOM);

			// This pass covers every entry in soldierPos, not just soldier i, drawing each one
			// whose timer is still below 15.
			for (int j = 0; j < engine.soldiers.length; j++)
			{
				if (engine.soldierTimers[j] < 15)
				{
					graphics.drawImage(engine.sprites[19], engine.soldierPos[j][0]
							- scrollX, engine.soldierPos[j][1] + baseY - 27, Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
		}

		// Death effect steps, in the same {image, dx, height} layout as in drawMovingObjects.
		byte[][][] offsets =
		{
		{
		{ 2, -1, 24 } },
		{
		{ 0, -1, 24 },
		{ 2, 2, 10 } },
		{
		{ 1, -1, 24 },
		{ 0, 2, 10 } },
		{
		{ 1, 2, 10 } }, };

		// State 0 plays the four effect steps, advancing soldiers[i][2] each frame; after the last
		// step the state becomes -1, which draws nothing.
		if (engine.soldiers[i][3] == 0)
		{
			if (engine.soldiers[i][2] < offsets.length)
			{
				graphics.setClip(0, 0, screenWidth, screenHeight);
				for (int effectType = 0; effectType < offsets[engine.soldiers[i][2]].length; effectType++)
				{
					graphics.drawImage(engine.bulletImages[offsets[engine.soldiers[i][2]][effectType][0]],
							engine.soldiers[i][0]
									- scrollX
									+ offsets[engine.soldiers[i][2]][effectType][1],
							engine.soldiers[i][1] - offsets[engine.soldiers[i][2]][effectType][2]
									+ baseY, Graphics.HCENTER|Graphics.VCENTER);
				}

			} else
			{
				engine.soldiers[i][3] = -1;
			}
			engine.soldiers[i][2]++;
		}
	}

	void drawDrone(int i)
	{

		int[][] drones = engine.drones;
		int nudge = 0;

		int x = drones[i][0] - scrollX;
		// drones[i][5] is a lift subtracted from the drone's layer-based y.
		int y = drones[i][1] - drones[i][5] + baseY;

		byte[][][] offsets =
		{
		{
		{ 0, -10, 14 },
		{ 0, 10, 53 } },
		{
		{ 1, -10, 14 },
		{ 1, 10, 53 },
		{ 0, 9, 19 },
		{ 0, -9, 38 } },
		{
		{ 2, -10, 14 },
		{ 2, 10, 53 },
		{ 1, 9, 19 },
		{ 1, -9, 38 } },
		{
		{ 0, -9, 16 },
		{ 1, 12, 32 },
		{ 2, 9, 19 },
		{ 2, -9, 38 } },
		{
		{ 1, 1, 33 },
		{ 0, -8, 10 },
		{ 2, 11, 15 },
		{ 2, -10, 37 } },
		{
		{ 2, 12, 38 },
		{ 2, -8, 20 },
		{ 5, 4, 43 },
		{ 5, 1, 26 } }, };

		// States 0 and 1 both draw the drone; state 1 adds a one-pixel shift and is reset to 0.
		if ((drones[i][3] == 0) || (drones[i][3] == 1))
		{
			if (drones[i][3] == 1)
			{
				nudge = 1;
				drones[i][3] = 0;
			}
			graphics.drawImage(engine.sprites[7], x + nudge, y + 5, Graphics.HCENTER|Graphics.BOTTOM);
		}

		// State 2 plays six effect steps over the wreck sprite and then moves to state 4, which
		// keeps drawing the wreck.
		if (drones[i][3] == 2)
		{
			if (drones[i][2] < offsets.length)
			{
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.drawImage(engine.sprites[18], x, y, Graphics.HCENTER | Graphics.BOTTOM);

				for (int effectType = 0; effectType < offsets[drones[i][2]].length; effectType++)
				{
					graphics.drawImage(engine.bulletImages[offsets[drones[i][2]][effectType][0]],
							drones[i][0] - scrollX
									+ offsets[drones[i][2]][effectType][1], drones[i][1]
									- offsets[drones[i][2]][effectType][2] + baseY,
							Graphics.HCENTER|Graphics.VCENTER);
				}

			} else
			{
				drones[i][3] = 4;

			}
			drones[i][2]++;
		}

		if (drones[i][3] == 4)
		{
			graphics.drawImage(engine.sprites[18], x, y, Graphics.HCENTER | Graphics.BOTTOM);
		}

		// States 5 and 7 draw sprite 21; state 8 draws it only on even values of drones[i][2].
		if (drones[i][3] == 5 || drones[i][3] == 7)
		{
			if (drones[i][4] == 1)
			{
				graphics.drawImage(engine.sprites[21], x, y, Graphics.HCENTER | Graphics.BOTTOM);
			} else
				graphics.drawImage(engine.sprites[21], x, y, Graphics.HCENTER | Graphics.BOTTOM);
		}

		if (drones[i][3] == 8)
		{
			if (drones[i][2] % 2 == 0)
			{
				if (drones[i][4] == 1)
				{
					graphics.drawImage(engine.sprites[21], x, y, Graphics.HCENTER | Graphics.BOTTOM);
				} else
					graphics.drawImage(engine.sprites[21], x, y, Graphics.HCENTER | Graphics.BOTTOM);

			}
		}

		if (drones[i][3] == 6)
		{

			// State 6 alternates sprites 18 and 21 as drones[i][2] % 4 steps; only step 0 with a
			// facing other than 1 is mirrored.
			switch (drones[i][2] % 4)
			{
				case 0:
					if (drones[i][4] == 1)
						graphics.drawImage(engine.sprites[18], x, y, Graphics.HCENTER | Graphics.VCENTER);
					else
						drawImageMirrored(engine.sprites[18], x, y, Graphics.HCENTER
								| Graphics.VCENTER);

					break;
				case 1:
					if (drones[i][4] == 1)
						graphics.drawImage(engine.sprites[21], x, y, Graphics.HCENTER | Graphics.VCENTER);
					else
						graphics.drawImage(engine.sprites[21], x, y, Graphics.HCENTER | Graphics.VCENTER);

					break;
				case 2:
					if (drones[i][4] == 1)
						graphics.drawImage(engine.sprites[18], x, y, Graphics.HCENTER | Graphics.VCENTER);
					else
						graphics.drawImage(engine.sprites[18], x, y, Graphics.HCENTER | Graphics.VCENTER);

					break;
				case 3:
					if (drones[i][4] == 1)
						graphics.drawImage(engine.sprites[21], x, y, Graphics.HCENTER | Graphics.VCENTER);
					else
						graphics.drawImage(engine.sprites[21], x, y, Graphics.HCENTER | Graphics.VCENTER);

					break;

			}
		}

	}

	/**
	 * Draws one actor: its shadow at its depth, its body frame from actorImages[type], then any
	 * skill effects and attached pieces. The x offsets come from GameEngine.offsets by arm type
	 * and frame.
	 */
	void drawActor(Actor actor, byte type)
	{

		// shadows[armType][frame] picks the shadow image for each frame of each arm type.
		byte[][] shadows =
		{
		{ 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 1, 0, 0, 0, 0, 0 },
		{ 1, 0, 0, 0, 0, 0, 0, 0 },
		{ 2, 1, 1, 1, 1, 1, 1 },
		{ 2, 1, 2, 2, 1, 2 },
		{ 2, 1, 1, 1, 0, 1, 1, 1, 1 },
		{ 2, 1, 2, 2, 1, 2 },
		{ 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 } };

		// actor.state -127 draws nothing. With frame -2, only the shadow is drawn. frame 0
		// or more selects the frame from actorImages[type]. Frame y is its top edge, so actor.y is
		// the feet.
		int x, y;
		if ((actor.state != GameEngine.GONE) && (actor.frame == -2))
		{
			// Frame -2 takes its height from frame 3 and draws the frame-3 shadow.
			y = actor.y - engine.actorImages[type][3].getHeight() + baseY;
			x = actor.facingLeft ? actor.x
					- scrollX - GameEngine.offsets[actor.armType][3]
					: actor.x - scrollX + GameEngine.offsets[actor.armType][3];

			// 影子
			graphics.drawImage(engine.shadowImages[shadows[actor.armType][3]],
					actor.x - scrollX, actor.depth + baseY,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		if ((actor.state != GameEngine.GONE) && (actor.frame > -1))
		{
			y = actor.y - engine.actorImages[type][actor.frame].getHeight() + baseY;

			// Type 0 uses actor.x without subtracting scrollX; every other type is placed in world
			// coordinates.
			if (type == 0)
			{
				x = actor.facingLeft ? actor.x
						- GameEngine.offsets[actor.armType][actor.frame]
						: actor.x + GameEngine.offsets[actor.armType][actor.frame];
				graphics.drawImage(engine.shadowImages[shadows[actor.armType][actor.frame]],
						actor.x, actor.depth + baseY,
						Graphics.HCENTER | Graphics.VCENTER);
			} else
			{
				x = actor.facingLeft ? actor.x
						- scrollX - GameEngine.offsets[actor.armType][actor.frame]
						: actor.x - scrollX + GameEngine.offsets[actor.armType][actor.frame];

				graphics.drawImage(engine.shadowImages[shadows[actor.armType][actor.frame]],
						actor.x - scrollX, actor.depth + baseY,
						Graphics.HCENTER | Graphics.VCENTER);

			}

			if ((actor.frame > -1))
			{
				try
				{
					// Frames face left as stored. Facing right uses a horizontal flip anchored at
					// RIGHT, so the same x acts as the opposite edge.
					if (actor.facingLeft)
					{
						graphics.drawImage(engine.actorImages[type][actor.frame], x, y,
								Graphics.TOP | Graphics.LEFT);
					} else
						drawImageMirrored(engine.actorImages[type][actor.frame], x, y,
								Graphics.TOP | Graphics.RIGHT);
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			// In SKILL state, arm types 0..3 add sprites from skillEffects[effectIndex] as triples
			// of {bullet image, dx, height}; an effectIndex past the table draws none.
			if ((actor.state == GameEngine.SKILL) && (actor.armType < 4))
			{
				byte[][] skillEffects =
				{
				{ 0, -9, 3, 0, 9, 3 },
				{ 1, 20, 11, 1, -20, 11, 0, -7, 3, 0, 7, 3 },
				{ 1, 20, 2, 1, -20, 2, 0, -7, 3, 0, 7, 3 },
				{ 1, -9, 1, 1, 9, 1, 1, -30, 9, 1, 30, 9, 0, -20, 3, 0, 20, 3 },
				{ 0, -10, 6, 0, 10, 6, 1, -30, 2, 1, 30, 2 } };

				if (actor.effectIndex < skillEffects.length)
				{
					for (int effectType = 0; effectType < skillEffects[actor.effectIndex].length; effectType += 3)
					{
						graphics.drawImage(engine.bulletImages[skillEffects[actor.effectIndex][effectType]],
								actor.x + skillEffects[actor.effectIndex][effectType + 1],
								actor.y + baseY - skillEffects[actor.effectIndex][effectType + 2],
								Graphics.HCENTER | Graphics.VCENTER);
					}
				}
			}
			// attachments holds triples {image, dx, dy}. A positive image indexes another actor
			// frame, and zero or negative picks bulletImages[-value]. Facing right mirrors both
			// the image and dx.
			if (actor.attachments != null)
			{
				for (int i = 0; i < (actor.attachments.length / 3); i++)
				{
					Image img;
					if (actor.attachments[i * 3] > 0)
					{
						img = engine.actorImages[type][actor.attachments[i * 3]];
					} else
					{
						img = engine.bulletImages[-actor.attachments[i * 3]];
					}
					if (actor.facingLeft)
					{
						graphics.drawImage(img, x + actor.attachments[(i * 3) + 1], y
								+ actor.attachments[(i * 3) + 2], Graphics.TOP | Graphics.LEFT);
					} else
					{
						drawImageMirrored(img, x - actor.attachments[(i * 3) + 1], y
								+ actor.attachments[(i * 3) + 2], Graphics.TOP | Graphics.RIGHT);
					}
				}
			}
		}
	}

	/** 绘制HUD及剧情提示 */
	void drawStoryOverlay()
	{
		drawHudBars();

		// The foe bar shows for 28 frames after barTimer is reset, for the actor index held in
		// barActor.
		if (engine.barTimer < 28)
		{
			drawFoeBar(engine.barActor);
			engine.barTimer++;
		}

		// The current script entry's first byte picks the overlay; its second byte is that
		// overlay's parameter.
		byte[] entry = engine.scripts[engine.level][engine.stage][engine.scriptIndex];

		switch (entry[0])
		{
		case 2:
			drawScrollEdges(entry[1]);
			break;
		case 3:
			// Shows a hint sprite only when blinkCounter % 4 is 3: mirrored at the right edge, or
			// plain at the left.
			if (engine.blinkCounter % 4 > 2)
			{
				if (engine.mirrorHelp)
				{
					drawImageMirrored(engine.sprites[2], screenWidth - 25, screenHeight / 2, Graphics.HCENTER
							| Graphics.BOTTOM);
				} else
					graphics.drawImage(engine.sprites[2], 25, screenHeight / 2, Graphics.HCENTER
							| Graphics.BOTTOM);
			}
			break;
		case 5:
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, screenWidth, 70);
			if (entry[1] == 0)
			{
				drawWrappedText(
						"7 operate the robot.  You can recharge using your points at the robot place.",
						0, 0, screenWidth, 40, highlightColor);
			} else if (entry[1] == 1)
			{
				drawWrappedText("At the robot place you can make a bet.", 0, 0, screenWidth, 40,
						highlightColor);
			} else if (entry[1] == 2)
			{
				drawWrappedText(
						"Stone pillar can be crashed. With robot arm you can use the steel pillar inside\u3002",
						0, 0, screenWidth, 40, highlightColor);
			}
			// Four copies offset by one pixel, then the main colour drawn on top, give outlined
			// text.
			graphics.setColor(0xFF000000);
			graphics.drawString("press 5 to skip", screenWidth / 2 - 4, screenHeight - 11,
					Graphics.HCENTER | Graphics.BOTTOM);
			graphics.setColor(0xFF000000);
			graphics.drawString("press 5 to skip", screenWidth / 2 - 4, screenHeight - 9,
					Graphics.HCENTER | Graphics.BOTTOM);
			graphics.setColor(0xFF000000);
			graphics.drawString("press 5 to skip", screenWidth / 2 - 3, screenHeight - 10,
					Graphics.HCENTER | Graphics.BOTTOM);
			graphics.setColor(0xFF000000);
			graphics.drawString("press 5 to skip", screenWidth / 2 - 5, screenHeight - 10,
					Graphics.HCENTER | Graphics.BOTTOM);
			graphics.setColor(highlightColor);

			graphics.drawString("press 5 to skip", screenWidth / 2 - 4, screenHeight - 10,
					Graphics.HCENTER | Graphics.BOTTOM);
			break;
		case 7:
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, screenWidth, 105);

			// portraitTable[level][stage][textIndex] picks the portrait. 0 shows portraits[7], 6
			// shows portraits[6], other positive values p show portraits[p - 1], and -1 shows
			// none.
			byte portrait = portraitTable[engine.level][engine.stage][entry[1]];
			if (portrait == 0)
			{
				graphics.drawImage(engine.portraits[7], 3, 2, Graphics.TOP | Graphics.LEFT);
			} else if (portrait == 6)
			{
				graphics.drawImage(engine.portraits[6], 3, 2, Graphics.TOP | Graphics.LEFT);

			} else if (portrait > 0)
			{
				graphics.drawImage(engine.portraits[portrait - 1], 3, 2, Graphics.TOP
						| Graphics.LEFT);
			}

			// The story text is taken from the current level's table at the entry's index; it
			// starts at x = 20, beside the portrait.
			drawWrappedText(getStoryText(entry[1]), 20, 3,
					screenWidth - 20, 70, highlightColor);

			graphics.setColor(0xFF000000);
			graphics.drawString("press 5 to skip", screenWidth / 2 - 4, screenHeight - 11,
					Graphics.HCENTER | Graphics.BOTTOM);
			graphics.setColor(0xFF000000);
			graphics.drawString("press 5 to skip", screenWidth / 2 - 4, screenHeight - 9,
					Graphics.HCENTER | Graphics.BOTTOM);
			graphics.setColor(0xFF000000);
			graphics.drawString("press 5 to skip", screenWidth / 2 - 3, screenHeight - 10,
					Graphics.HCENTER | Graphics.BOTTOM);
			graphics.setColor(0xFF000000);
			graphics.drawString("press 5 to skip", screenWidth / 2 - 5, screenHeight - 10,
					Graphics.HCENTER | Graphics.BOTTOM);
			graphics.setColor(highlightColor);

			graphics.drawString("press 5 to skip", screenWidth / 2 - 4, screenHeight - 10,
					Graphics.HCENTER | Graphics.BOTTOM);
			break;
		case 9:

			String items[] =
			{ "Robot arm", "Sword arm", "Flame arm" };
			// The parameter is an armLevels index from 1 to 3. An arm already owned shows the
			// upgrade-points message; a new one is named, with a key hint for the first arm.
			if (engine.armLevels[entry[1]] > -1)
			{
				drawCenteredMessage("Acquire upgrade points", screenWidth / 2,
						screenHeight / 2 - 20);
			} else
			{
				drawCenteredMessage("Acquire " + items[entry[1] - 1] + "!", screenWidth
						/ 2, screenHeight / 2 - 22);
				if (entry[1] - 1 == 0)
				{
					drawCenteredMessage("3 change arms", screenWidth / 2, screenHeight / 2 + 1);
				}

			}
			graphics.setColor(0xFF000000);
			graphics.drawString("press 5 to skip", screenWidth / 2 - 4, screenHeight - 11,
					Graphics.HCENTER | Graphics.BOTTOM);
			graphics.setColor(0xFF000000);
			graphics.drawString("press 5 to skip", screenWidth / 2 - 4, screenHeight - 9,
					Graphics.HCENTER | Graphics.BOTTOM);
			graphics.setColor(0xFF000000);
			graphics.drawString("press 5 to skip", screenWidth / 2 - 3, screenHeight - 10,
					Graphics.HCENTER | Graphics.BOTTOM);
			graphics.setColor(0xFF000000);
			graphics.drawString("press 5 to skip", screenWidth / 2 - 5, screenHeight - 10,
					Graphics.HCENTER | Graphics.BOTTOM);
			graphics.setColor(highlightColor);

			graphics.drawString("press 5 to skip", screenWidth / 2 - 4, screenHeight - 10,
					Graphics.HCENTER | Graphics.BOTTOM);
			break;
		// 倒计时
		case 52:
			// Counts down from 180 s: timerValue frames times frameDelay ms, in whole seconds.
			// 1500 frames at 80 ms is 120 s, leaving 60, shown as 1:00.
			int timer = 180 - ( ( (engine.timerValue * engine.frameDelay) / 1000));
			graphics.drawImage(engine.uiImages[8], 108, 36 + topMargin, Graphics.TOP | Graphics.LEFT);
			drawTimerDigit((byte) (timer / 60), 112, 40 + topMargin);
			drawNumber((timer % 60), 2, 124, 40 + topMargin, 1);
			// The separator icon is drawn only on even seconds, so it blinks.
			if(timer % 2 == 0)
				graphics.drawImage(engine.blinkIcon, 112 + 9, 42 + topMargin, Graphics.TOP | Graphics.LEFT);
			break;
		case 53:
			String buttons[] =
			{ "4 left", "6 right", "2 upward", "8 downward", "5 attack",
					"1 special attack", "Double click movement",
					"key to spray and attack" };
			graphics.setColor(highlightColor);
			// Parameter 6 shows two lines; parameters above 4 also add the low HP warning.
			if (entry[1] == 6)
			{
				drawCenteredMessage(buttons[6], screenWidth / 2, screenHeight / 2 - 45);
				drawCenteredMessage(buttons[7], screenWidth / 2, screenHeight / 2 - 20);
			} else
			{
				drawCenteredMessage(buttons[entry[1]], screenWidth / 2, screenHeight / 2 - 20);
			}
			if (entry[1] > 4)
			{
				drawCenteredMessage("Can't activate with low HP.", screenWidth / 2, screenHeight / 2 + 5);
			}
			break;
		default:
			break;
		}
	}

	void drawCenteredMessage(String message, int x, int y)
	{
		// A black strip from lineHeight + 5 above y to 5 below it sits behind the bottom-anchored
		// text.
		graphics.setColor(0x000000);
		graphics.fillRect(0, y - lineHeight - 5, screenWidth, lineHeight + 10);
		graphics.setColor(highlightColor);
		graphics.drawString(message, x, y, Graphics.HCENTER | Graphics.BOTTOM);
	}

	/** 健康度槽绘制 */
	void drawHealthBar()
	{
		// empty center
		graphics.setColor(0xA90101);
		graphics.fillRect(56, 5, 110, 13);
		// gauge
		if (engine.displayedHp < engine.currentActor.health)
		{
			// displayedHp climbs by one per frame towards the actor's health, and drops to it at
			// once when health falls.
			engine.displayedHp++;
		} else
		{
			engine.displayedHp = engine.currentActor.health;
		}
		// set a clipping region
		graphics.setClip(58, 8, 106, 7);

		graphics.setColor(0xFCFF00);
		// Width is displayedHp * 106 / maxStat for the arm type, so 50 of 200 gives 26 px; the
		// clip keeps the bar inside its 106 x 7 slot.
		graphics.fillRect(58, 8, engine.displayedHp * 106 / engine.maxStat[engine.currentActor.armType], 6);
		graphics.setColor(0xF1B500);
		graphics.drawLine(58, 14, 57 + engine.displayedHp * 106 / engine.maxStat[engine.currentActor.armType], 14);

		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(engine.hudFrame, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/** 敌人健康度槽绘制 */
	void drawFoeBar(int actor)
	{
		// empty
		graphics.setColor(0xA90101);
		graphics.fillRect(25, screenHeight - 16, 79, 7);
		// gauge
		graphics.setColor(0xFCFF00);
		// Same scaling over 79 px: health 30 of 60 fills 39 px.
		graphics.fillRect(25, screenHeight - 16, engine.actors[actor].health * 79
				/ engine.maxStat[engine.actors[actor].armType], 6);
		graphics.setColor(0xF1B500);
		graphics.drawLine(24, screenHeight - 10, 24 + engine.actors[actor].health * 79
				/ engine.maxStat[engine.actors[actor].armType], screenHeight - 10);

		graphics.drawImage(engine.bottomBar, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		// The portrait index is armType - 5, so only arm types 5 and above map to a portrait.
		graphics.drawImage(engine.portraits[engine.actors[actor].armType - 5], 4, screenHeight - 19, Graphics.TOP
				| Graphics.LEFT);
		// A defeated foe gets a double-line cross drawn over its portrait.
		if (engine.actors[actor].health <= 0)
		{
			graphics.setColor(0xFF0000);
			graphics.drawLine(3, screenHeight - 19, 16, (screenHeight - 19) + 15);
			graphics.drawLine(16, screenHeight - 19, 3, (screenHeight - 19) + 15);
			graphics.drawLine(4, screenHeight - 19, 17, (screenHeight - 19) + 15);
			graphics.drawLine(17, screenHeight - 19, 4, (screenHeight - 19) + 15);
		}
	}

	/**
	 * Story lines for level 0, indexed [stage][index]; stage 1 has none.
	 */
	String getBriefingText(int index)
	{
		String[][] messages =
		{
		{
		":Intelligence system recovers. Energy output is normal. Start to test movement function",
				":Confirm criminal identity. Soldier Raid. High danger level. Destroy.",
				":Confirm target's desire to attack. Destroy task begins.",
				":Arm is seriously damaged. Not enough output to attack. Other parts of body are OK",
				":Confirm prison break task" },
		{},
		{
		":Target confirmed. High criticality level. Destroy",
				":Aggressive target confirmed. Extremely dangerous. Security level 1 is activated.",
				":Prison break mission complete."
		} };

		return messages[engine.stage][index];

	}

	String getMissionText(int index)
	{
		String[][] messages =
		{
		{
		":Break away from magnetic Shield area. Start global position system. Confirm self coordinate...",
				":Confirm the coordinate. Task: search for information about Sagel. Action begins"
		},
		{
		},
		{
		":Illegal identity. Destroy",
				":Confirm target with intention to attack. Destroy.",
				":New acceleration device... installing... spray accelerator is installed. Function testing begins.",
				":Part runs well. Function testing over.",
				":uh..."
		} };

		return messages[engine.stage][index];

	}

	String getTargetText(int index)
	{
		String[][] messages =
		{
		{
		":Search for data, Information about Sagel.... Target robot cowboy. Confirm Sagel's data in target database",
				":Target positioning begins. Confirm the coordinate"
		},
		{

		},
		{
		":Target the robot cowboy. Destroy his body. Keep the data storage device. Action begins.",
				":Danger is approaching. Prepare to destroy the target.",
				":Data is acquired. Data transfer begins. Searching for data about Sagel...",
				":Information collection over. Global positioning begins. Confirm the coordinate",
				":Sagel, I will break you in pieces!"
		} };

		return messages[engine.stage][index];

	}

	String getAirportText(int index)
	{

		String[][] messages =
		{
		{
		":Confirm airport location. Prepare to board. Raid begins"
		},
		{
		":Find lots of dangers! 3 mins later the plane is started. Firstly clear the obstacles",
				":Clearing task over"
		} };

		return messages[engine.stage][index];

	}

	String getPlaneText(int index)
	{

		String[][] messages =
		{
		{
		":Boarding task over. Prepare to enter the cabin"
		},
		{
		":Cabin raid over. Prepare to take control of the cabin"
		},
		{
		"Alert! Plane out of control!"
		} };

		return messages[engine.stage][index];

	}

	String getAcceleratorText(int index)
	{
		String[][] messages =
		{
		{
		":You have a good accelerator.  You will get repaid.",
				":Reconfirm Sagel's position. Search for Sagel. Action begins"
		},
		{":Position Sagel. Task continues"},
		{":Target moves. Renew the coordinate. Task continues"}, };

		return messages[engine.stage][index];

	}

	String getFinalText(int index)
	{
		String[][] messages =
		{
		{
		":Close to target. Task continues"
		},
		{
		":Powerful energy reflection. Highest alert level!"
		},
		{":Soldier Raid. Searching for information... High danger level! Level 1",
				":Attack system is activated. Maximum output to attack. Destroy action begins.",
				":Target Sagel shows up. Confirm the task.. Destroy action begins."
		} };

		return messages[engine.stage][index];

	}

	/**
	 * Picks the table for engine.level 0..6; any other level returns null.
	 */
	String getStoryText(int index)
	{
		String text = null;
		switch (engine.level)
		{
			case 0:
				text = getBriefingText(index);
				break;
			case 1:
				text = getMissionText(index);
				break;
			case 2:
				text = getTargetText(index);
				break;
			case 3:
				text = getAirportText(index);
				break;
			case 4:
				text = getPlaneText(index);
				break;
			case 5:
				text = getAcceleratorText(index);
				break;
			case 6:
				text = getFinalText(index);
				break;

		}
		return text;
	}

	void drawScrollingBackground()
	{
		int tileHeight = 51;
		int tileWidth = 33;

		// bgScroll runs 0..32, so the tile grid moves right one pixel per frame and wraps after
		// one 33 px tile.
		if (bgScroll < tileWidth - 1)
		{
			bgScroll++;
		} else
		{
			bgScroll = 0;

		}

		// Starting one tile to the left and drawing 176/33 + 2 = 7 columns keeps the left edge
		// covered; 5 rows of 51 px cover the 208 px height.
		for (int i = 0; i < (screenWidth / tileWidth) + 2; i++)
		{
			for (int w = 0; w < (screenHeight / tileHeight) + 1; w++)
			{
				graphics.drawImage(engine.uiImages[7], -tileWidth + bgScroll + i
						* tileWidth, w * tileHeight, Graphics.TOP | Graphics.LEFT);
			}
		}

	}

	/**
	 * 将指定字符串拆分到多行的方式进行绘制
	 * 
	 * @param text
	 *            供绘制的字符串
	 * @param x
	 *            目标位置
	 * @param y
	 *            目标位置
	 * @param w
	 *            区域宽度（未使用，行宽由屏幕宽度决定）
	 * @param h
	 *            区域高度（未使用）
	 * @param color
	 *            画笔（文字）颜色。
	 * */
	void drawWrappedText(String text, int x, int y, int w, int h, int color)
	{
		// Breaks by character width rather than word width. Each character's width is added, and
		// when the line passes screenWidth - x - 5 or a '|' is met, the text is drawn from start
		// up to the last space or '|' and the scan restarts just after it.
		graphics.setColor(color);

		// 当前行的起始位置
		int start = 0;
		// 上一个空格或分隔符的位置
		int last = 0;
		// width of current line
		int length = 1;
		// total no. of lines
		int line = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);

			if (c == ' ' || c == '|')
			{
				last = i;
			}
			// With x = 2 the limit is 169 px. The line is drawn up to the last break and i jumps
			// back to that break, so the for-increment continues at the new start.
			if (length > screenWidth - x - 5 || c == '|')
			{
				graphics.drawSubstring(text, start, last - start, x, y + (line * lineHeight),
						Graphics.TOP | Graphics.LEFT);
				System.out.println("offset = " + start + "  len=" + (last - start)
						+ "  c_count" + length + "line = " + line);
				// new line
				line++;
				length = 0;
				// try again from the last break
				i = last;
				start = last + 1;
			}
			// The tail after the last break is drawn when the final character is reached, unless
			// the text ends with a space or '|'.
			if (last != text.length() - 1 && i == text.length() - 1)
			{
				graphics.drawSubstring(text, start, text.length() - start, x, y + (line * lineHeight),
						Graphics.TOP | Graphics.LEFT);
				line++;
			}
			if (i == text.length() - 1)
			{
				lineTotal = line;
			}
			length += font.charWidth(c);
		}
	}

	void drawSmallDigit(byte digit, int x, int y)
	{
		// Cuts one 8 x 8 cell centred on x from engine.digitSheet. The sheet's centre is placed at
		// x + 36 - 8*digit, so each digit value shifts it 8 px.
		graphics.setClip(x - 4, y - 8, 8, 8);
		graphics.drawImage(engine.digitSheet, x + (5 * 8) - (digit * 8) - 4, y, Graphics.HCENTER
				| Graphics.BOTTOM);
		graphics.setClip(0, 0, screenWidth, screenHeight);

	}

	void drawTimerDigit(byte digit, int x, int y)
	{
		graphics.setClip(x, y, 6, 9);
		// Timer digits are 6 x 9 cells laid out left to right; digit d starts 6*d px into the
		// image.
		graphics.drawImage(engine.smallDigits, x - (digit * 6), y, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	void drawNumber(int number, int decimals, int x, int y, int size)
	{
		// Draws the lowest decimals digits from right to left; digit i is (number mod 10^(i+1)) /
		// 10^i, so 345 with four places shows 0345. Size 0 uses the small digits at 9 px spacing,
		// any other size the timer digits at 7 px.
		for (int i = 0; i < decimals; i++)
		{
			if (size == 0)
			{
				drawSmallDigit((byte) (((number % powerOfTen(i + 1)) / (powerOfTen(i)))), x
						+ ( (decimals - i - 1) * 9), y);
			} else
			{
				drawTimerDigit((byte) (((number % powerOfTen(i + 1)) / (powerOfTen(i)))), x
						+ ( (decimals - i - 1) * 7), y);
			}
		}
	}

	int powerOfTen(int n)
	{
		int pow = 1;
		// Integer power by repeated multiplication; n = 0 gives 1.
		for (int i = 0; i < n; i++)
		{
			pow *= 10;
		}
		return pow;
	}

	void drawGlyph(byte index, int x, int y, int anchor)
	{
		if (index == 26)
		{
			// don't draw blank glyph
		} else
		{
			graphics.drawImage(engine.glyphs[index], x, y, anchor);
		}
	}

	// 扣钱动画
	void drawCostPrompt()
	{
		// pulse cycles 0..6 once per frame and picks the colour of the preview bar.
		if (pulse < 6)
		{
			pulse++;
		} else
		{
			pulse = 0;
		}
		drawScrollingBackground();

		drawImageRot180(engine.uiImages[5], screenWidth / 2, 105 + topMargin, Graphics.HCENTER
				| Graphics.TOP);
		graphics.drawImage(engine.uiImages[5], screenWidth / 2, 105 + 30 + topMargin,
				Graphics.HCENTER | Graphics.TOP);

		drawHudBars();

		// draw cost prompt
		if (engine.points < 1000)
		{
			// Below 1000 points an image replaces the offer. Otherwise the cost (costLevel + 1) *
			// 1000 is shown, together with a preview of the health it adds.
			graphics.drawImage(engine.uiImages[6], screenWidth / 2, 105 + 8 + topMargin,
					Graphics.HCENTER | Graphics.TOP);
		} else
		{
			graphics.drawImage(engine.uiImages[2], screenWidth / 2, 105 + 8 + topMargin,
					Graphics.HCENTER | Graphics.TOP);
			drawNumber((engine.costLevel + 1) * 1000, 4, 93 - 18, 120 + 7 + topMargin, 0);

			// The preview adds maxStat[0] * (costLevel + 1) / 5 to current health, capped at
			// maxStat[0]; health 40 with a max of 200 at level 1 gives 40 + 80 = 120.
			int barWidth = currentActor.health + engine.maxStat[0]
					* (engine.costLevel + 1) / 5;
			if (barWidth > engine.maxStat[0])
			{
				barWidth = engine.maxStat[0];
			}
			if (pulse == 0)
			{
				graphics.setColor(0xC65A01);
			} else if (pulse == 1)
			{
				graphics.setColor(0xDC9E00);
			} else if (pulse == 2)
			{
				graphics.setColor(0xFCFF00);
			} else if (pulse == 3)
			{
				graphics.setColor(0xFCFF00);
			} else if (pulse == 4)
			{
				graphics.setColor(0xDC9E00);
			} else if (pulse == 5)
			{
				graphics.setColor(0xC65A01);
			} else if (pulse == 6)
			{
				graphics.setColor(0xA90101);
			}

			// The pulsing preview goes down first and the current displayedHp bar on top of it, so
			// only the gained part pulses.
			graphics.fillRect(58, 8, barWidth * 106 / engine.maxStat[0], 6);

			graphics.setColor(0xFCFF00);
			graphics.fillRect(58, 8, engine.displayedHp * 106 / engine.maxStat[0], 6);
			graphics.setColor(0xF1B500);
			graphics.drawLine(58, 14, 57 + engine.displayedHp * 106 / engine.maxStat[0], 14);
			graphics.drawImage(engine.hudFrame, 0, 0, Graphics.TOP | Graphics.LEFT);

			drawNumber(engine.lives, 2, 71 - 10, 34, 0);
		}
		graphics.setColor(highlightColor);
		graphics.drawString("What's the cost?", screenWidth / 2, 76 + topMargin, Graphics.HCENTER
				| Graphics.TOP);

		drawLeftSoftKey("OK");
		drawRightSoftKey("Cancel");
	}

	void drawHudBars()
	{
		// Health bar, then the points as six digits and the lives as two.
		drawHealthBar();

		// draw scores
		drawNumber(engine.points, 6, 93, 31, 0);

		drawNumber(engine.lives, 2, 61, 34, 0);
	}

	void drawChipScreen()
	{

		drawScrollingBackground();
		drawHudBars();
		drawImageRot180(engine.uiImages[5], screenWidth / 2, 77 + topMargin, Graphics.HCENTER
				| Graphics.TOP);
		graphics.drawImage(engine.uiImages[5], screenWidth / 2, 107 + topMargin, Graphics.HCENTER
				| Graphics.TOP);

		graphics.setColor(highlightColor);
		graphics.drawString("Chip scores", screenWidth / 2, 49 + topMargin, Graphics.HCENTER
				| Graphics.TOP);

		if (engine.points < 1000)
		{
			graphics.drawImage(engine.uiImages[6], screenWidth / 2, 85 + topMargin,
					Graphics.HCENTER | Graphics.TOP);
		} else
		{
			graphics.drawImage(engine.uiImages[2], screenWidth / 2, 85 + topMargin,
					Graphics.HCENTER | Graphics.TOP);
			// The last chip value is shown with five digits, the others with four.
			if (engine.chipIndex < engine.chipCount - 1)
			{

				drawNumber(engine.chipValues[engine.chipIndex], 4, 93 - 15, 99
						+ topMargin, 0);
			} else
			{
				drawNumber(engine.chipValues[engine.chipIndex], 5, 93 - 24, 99
						+ topMargin, 0);
			}
		}

		blinkToggle = !blinkToggle;

		// Reels are clipped to a 29 px window, so scrolling symbols show only inside it.
		graphics.setClip(0, 132 + topMargin, screenWidth, 29);

		for (int i = 0; i < 3; i++)
		{

			// Speed above 12 flashes a random symbol on every other frame and resets the reel to
			// 165. Lower positive speed scrolls three symbols up by that many px per frame, spaced
			// 30 px apart. Zero shows the resting symbol.
			if (engine.reelSpeeds[i] > 12)
			{
				// what image index should be used
				int symbol = 5 - Math.abs(engine.rand() % 2);
				// The random symbol is sprite 4 or 5, since abs(rand % 2) is 0 or 1.
				if (blinkToggle)
				{
					graphics.drawImage(engine.sprites[symbol], 43 + (i * 44), 132 + 14 + topMargin,
							Graphics.VCENTER | Graphics.HCENTER);
				}

				reelY[i] = 147 + 18;
			}
			else
			{
				if (engine.reelSpeeds[i] > 0)
				{
					// A slowing reel moves up by its speed. Its three symbols reelSymbols[i + 3j]
					// stack 30 px apart, with j = 2 at reelY[i] and j = 0 lowest.
					reelY[i] -= engine.reelSpeeds[i];
					int symbol;
					for (int j = 2; j >= 0; j--)
					{
						symbol = 5 - engine.reelSymbols[i + (j * 3)];
						graphics.drawImage(engine.sprites[symbol], 43 + (i * 44),
								reelY[i] + ( (2 - j) * 30) + topMargin, Graphics.VCENTER
										| Graphics.HCENTER);
					}
				} else
				{
					// A stopped reel shows sprite 5 - reelSymbols[i].
					graphics.drawImage(engine.sprites[5 - engine.reelSymbols[i]], 43 + (i * 44),
							132 + 14 + topMargin, Graphics.VCENTER | Graphics.HCENTER);
				}
			}
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);

		drawIconRow(15);

		// For 20 frames after blinkTimer is reset, every other frame overlays row 17 or row 16,
		// depending on blinkOn.
		if (engine.blinkTimer < 20)
		{
			if (engine.blinkTimer % 2 == 0)
			{
				if (engine.blinkOn)
				{
					drawIconRow(17);
				} else
				{
					drawIconRow(16);
				}
			}
			engine.blinkTimer += 1;
		}
		drawLeftSoftKey("OK");
		drawRightSoftKey("Cancel");
	}

	void drawIconRow(int sprite)
	{
		// Three copies 44 px apart, one over each reel.
		graphics.drawImage(engine.sprites[sprite], 24, 128 + topMargin, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(engine.sprites[sprite], 68, 128 + topMargin, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(engine.sprites[sprite], 112, 128 + topMargin, Graphics.TOP | Graphics.LEFT);
	}

	public void setAnimFrames(int[] animFrames)
	{
		// Keeps the caller's array itself, so later changes the caller makes show up in the next
		// paint without another call.
		this.animFrames = animFrames;
	}

	/** 清屏 */
	public void clearScreen()
	{
		// The clip is reset first so the fill covers the whole screen even if a helper left a
		// smaller clip.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	/** 线程启动 */
	public void startThread()
	{
		// Each call starts another thread on this same canvas; the constructor already makes one
		// call.
		new Thread(this).start();
	}

	public void stop()
	{
		// The loop finishes its current pass and then destroys the MIDlet.
		this.stopped = true;
	}

	public void resumeGame()
	{
		this.engine.resume();
	}

	/** 获取系统时间 */
	protected long now()
	{
		return System.currentTimeMillis();
	}

	public void hideNotify()
	{
		// 暂停游戏
		this.engine.running = false;
		// The game is stopped before its screen is switched to the pause screen.
		this.engine.pauseGame();
		// The screen to return to is saved only when it is not already the pause screen, so a
		// second hide does not overwrite it.
		if (engine.screen != GameEngine.PAUSE)
		{
			engine.lastScreen = engine.screen;
		}
		// and bring up the pause dialog
		engine.screen = GameEngine.PAUSE;
	}

	/**
	 * Does nothing, so the pause screen set in hideNotify stays up when the canvas is shown again.
	 */
	public void showNotify()
	{
	}

}
