package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for Nokia's DirectGraphics: hands each draw on to MIDP 2.0 Graphics.drawRegion with
 * the matching Sprite transform. Nokia's rotations turn counter-clockwise, Sprite's clockwise.
 */
public class DirectGraphics
{
	public static final int FLIP_HORIZONTAL = 0x2000;

	public static final int FLIP_VERTICAL = 0x4000;

	public static final int ROTATE_90 = 90;

	public static final int ROTATE_180 = 180;

	public static final int ROTATE_270 = 270;

	Graphics graphics;

	DirectGraphics(Graphics graphics)
	{
		this.graphics = graphics;
	}

	/**
	 * Only drawImage is given. Nokia's DirectGraphics is an interface that also has polygon and
	 * pixel methods.
	 */
	public void drawImage(Image img, int x, int y, int anchor, int manipulation)
	{
		boolean flipH = (manipulation & FLIP_HORIZONTAL) != 0;
		boolean flipV = (manipulation & FLIP_VERTICAL) != 0;
		int rotation = manipulation & 0x0FFF;
		// a vertical flip is a horizontal flip turned by 180
		if (flipV)
		{
			flipH = !flipH;
			rotation = (rotation + 180) % 360;
		}
		int transform;
		if (flipH)
		{
			// mirror first, then turn counter-clockwise
			if (rotation == 90)
				transform = Sprite.TRANS_MIRROR_ROT270;
			else if (rotation == 180)
				transform = Sprite.TRANS_MIRROR_ROT180;
			else if (rotation == 270)
				transform = Sprite.TRANS_MIRROR_ROT90;
			else
				transform = Sprite.TRANS_MIRROR;
		} else
		{
			if (rotation == 90)
				transform = Sprite.TRANS_ROT270;
			else if (rotation == 180)
				transform = Sprite.TRANS_ROT180;
			else if (rotation == 270)
				transform = Sprite.TRANS_ROT90;
			else
				transform = Sprite.TRANS_NONE;
		}
		graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}
}
