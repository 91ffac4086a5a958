/*
 * Draws a string in the small plain system font with a fixed colour, then resets the clip.
 */
package app.battle;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer
{

	public TextRenderer(int i)
	{
	}

	public static void drawText(Graphics g, String s, int x, int y, int anchor)
	{
		try
		{
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			// The text is drawn 5 pixels above the requested y.
			y -= 5;
			g.setColor(0x8d4811);
			g.drawString(s, x, y, anchor);
			// The clip is reset to the full screen from GameCanvas so later drawing is not limited
			// by an earlier sprite clip.
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
		catch(Exception ex) {}
	}

	private static byte charWidths[] = {
		2, 4, 12, 6, 9, 6, 2, 4, 4, 6, 
        6, 3, 6, 2, 7, 7, 6, 7, 7, 8, 
        7, 7, 7, 7, 7, 2, 3, 8, 6, 8, 
        6, 8, 8, 7, 8, 8, 7, 7, 8, 8, 
        4, 6, 7, 7, 10, 8, 9, 7, 9, 8, 
        8, 8, 8, 8, 12, 8, 8, 8, 4, 6, 
        4, 6, 5, 6, 7, 7, 7, 7, 7, 6, 
        7, 7, 2, 5, 6, 2, 10, 7, 7, 7, 
        7, 5, 6, 5, 7, 7, 10, 6, 7, 6
    };

}
