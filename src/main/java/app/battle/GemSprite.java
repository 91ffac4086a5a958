/*
 * Draws one gem from a shared sheet of 5 columns by 2 rows, choosing cells from the bits 2 through
 * 64 of mask. paint scans those bits in ascending order through testFlag, which records the first
 * set bit as leftMask and the second as rightMask and counts them. One bit draws a whole cell, two
 * bits or mode 2 or 3 split the cell into left and right halves, and three or more bits draw the
 * combined cell for type 63. A negative stage hides the gem, and a stage above 3 suppresses most
 * drawing. loadImage must run before paint.
 */
package app.battle;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GemSprite
{

	GemSprite()
	{
		stage = 0;
		posX = 0;
		posY = 0;
		mask = 0;
		mode = 0;
	}

	public final void paint(Graphics g)
	{
		if (stage < 0)
			return;
		
		int i = 0;
		// Reset on each paint so masks from an earlier call cannot leak in.
		leftMask = rightMask = 0;
		if (testFlag(0, 2))
			i++;
		if (testFlag(i, 4))
			i++;
		if (testFlag(i, 8))
			i++;
		if (testFlag(i, 16))
			i++;
		if (testFlag(i, 32))
			i++;
		if (testFlag(i, 64))
			i++;
		// Reassigning mask to leftMask drops the other bits; for example, mask 3 (bits 1 and 2)
		// gives i = 1 and leftMask 2, and mask becomes 2.
		if (i == 1 && mode != 2 && mode != 3 && stage <= 3)
		{
			g.translate(posX, posY);
			g.setClip(0, 0, width, height);
			if (leftMask == 1)
				mask = 1;
			else
				if (leftMask == 2)
					mask = 2;
				else
					if (leftMask == 4)
						mask = 4;
					else
						if (leftMask == 8)
							mask = 8;
						else
							if (leftMask == 16)
								mask = 16;
							else
								if (leftMask == 32)
									mask = 32;
								else
									if (leftMask == 64)
										mask = 64;
			// Offsets are negated so the gem image is shifted 4 pixels left and 6 up inside the
			// 18x18 clip.
			drawFrame(g, stage, leftMask, -offsetX, -offsetY);
			g.translate(-posX, -posY);
			return;
		}
        if (i == 2 || mode == 2 || mode == 3) {
            g.translate(posX, posY);
            // Mode 3 draws a full base cell for rightMask and then overlays the left half at the
            // current stage. Mode 2 mirrors this. Mode 1 draws both halves as base cells, and any
            // other mode draws both halves at the current stage.
            switch (mode){
              default:
                g.setClip(0, 0, width / 2, height);
				if (stage <= 3)
				{
					drawFrame(g, stage, leftMask, -offsetX, -offsetY);
					g.setClip(width / 2, 0, width / 2, height);
					drawFrame(g, stage, rightMask, -offsetX, -offsetY);
				}
                break;
              case 3:
                g.setClip(0, 0, width, height);
				drawFrame(g, 0, rightMask, -offsetX, -offsetY);
				if (stage <= 3)
				{
					g.setClip(0, 0, width / 2, height);
					drawFrame(g, stage, leftMask, -offsetX, -offsetY);
				}
                break;
              case 1:
                g.setClip(0, 0, width / 2, height);
				if (stage <= 3)
				{
					drawFrame(g, 0, leftMask, -offsetX, -offsetY);
					g.setClip(width / 2, 0, width / 2, height);
					drawFrame(g, 0, rightMask, -offsetX, -offsetY);
				}
                break;
              case 2:
                g.setClip(0, 0, width, height);  
				drawFrame(g, 0, leftMask, -offsetX, -offsetY);
				if (stage <= 3)
				{
					g.setClip(width / 2, 0, width / 2, height);
					drawFrame(g, stage, rightMask, -offsetX, -offsetY);
				}
                break;

            }
            g.translate(-posX, -posY);
            
        }
		else
		if (i >= 3 && mode != 2 && mode != 3 && stage <= 3)
		{
			g.translate(posX, posY);
			g.setClip(0, 0, width, height);
			drawFrame(g, stage, 63, -offsetX, -offsetY);
			g.translate(-posX, -posY);
		}
	}

	// Records the matched flag as left (first) or right (second) mask
	private boolean testFlag(int found, int flag)
	{
		if ((mask & flag) == flag)
		{
			if (found == 0)
				leftMask = flag;
			if (found == 1)
				rightMask = flag;
			return true;
		}
		else
		{
			return false;
		}
	}

	public static int width;
	public static int height;
	private static int offsetX;
	public static int offsetY;
	public static int baseline;
	public int stage;
	public int posX;
	public int posY;
	public int mask;
	public int mode;
	private int leftMask;
	private int rightMask;
	public int state;
	private static Image gemImage;
	/**
	 * Maps type t to a cell index h, replaced by f when f is positive, and draws the cell at
	 * column h%5, row h/5. Example: t = 32 gives h = 7, column 2, row 1.
	 */
	private static void drawFrame(Graphics g, int f, int t, int x, int y)
	{
		int h = 0;
		int w = gemImage.getWidth()/5;
		int oh = gemImage.getHeight()/2;
		try
		{
			switch(t)
			{
				case 2:
					h = 0;
					break;

				case 4:
					h = 4;
					break;

				case 8:
					h = 5;
					break;

				case 16:
					h = 6;
					break;

				case 32:
					h = 7;
					break;

				case 64:
					h = 8;
					break;

				case 63:
					h = 9;
					break;
				default:
					break;
			}
			if (f > 0)
				h = f;
			// Type 64 is drawn only with f = 0, as its base cell 8.
			if (t != 64)
			{
				g.drawImage(gemImage, x - h%5*w, y-h/5 * oh, Graphics.TOP | Graphics.LEFT);
				return;
			}
			if (f == 0)
				g.drawImage(gemImage, x - h%5*w, y-h/5 * oh, Graphics.TOP | Graphics.LEFT);
		}
		catch(Exception ex)
		{
			System.out.println((new StringBuffer()).append("frame: ").append(f).append(" ,type: ").append(t).toString());
		}
	}

	/**
	 * A load failure is ignored and leaves gemImage null, so drawFrame then throws and its catch
	 * block prints the frame and type.
	 */
	public static void loadImage()
	{
		try
		{
			gemImage = Image.createImage("/gem.png"); 
		}
		catch(Exception exception) { }
	}

	static 
	{
		width = 18;
		height = 18;
		offsetX = 4;
		offsetY = 6;
		baseline = 10;
	}
}
