package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for Nokia's UI extension, which no registry serves: only the member the game calls.
 */
public class DirectUtils
{
	/**
	 * Nokia's DirectUtils also creates images.
	 */
	public static DirectGraphics getDirectGraphics(Graphics g)
	{
		return new DirectGraphics(g);
	}
}
