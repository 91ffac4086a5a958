/*
 * Loads three character sheets, a hammer image, three animal sheets and a smoke image into static
 * arrays, then draws single cells by translating the Graphics origin, clipping to one cell and
 * offsetting the whole image so the wanted cell lands under the clip. Images are static and shared
 * by all instances, but cell sizes live in per-instance arrays, so loadCharImages and
 * loadAnimalImages must be called on the same instance that later draws. Drawing after a release
 * method throws, because the images are null. Each draw method undoes its translation but leaves
 * the clip set.
 */
package app.battle;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class CharSprites
{

	/**
	 * Each hammer table row is chosen by the sheet row frameRow and holds three groups of six
	 * ints, one group per frameCol, read at indices frameCol*6 through frameCol*6+5.
	 */
	CharSprites()
	{
		charWidths = new int[3];
		charHeights = new int[3];
		animalWidths = new int[3];
		animalHeights = new int[3];
		// Read only for charIndex 1: entries 0 and 1 translate the origin, 2 and 3 are subtracted
		// from the draw position, and 4 and 5 give the clip size.
		hammerPosTable = (new int[][] {
			(new int[] {
				19, 24, 0, 0, 16, 9, 20, 15, 16, 0, 
				15, 9, 0, 16, 28, 0, 15, 9
			}), (new int[] {
				16, 24, 0, 0, 16, 9, 16, 24, 0, 0, 
				16, 9, 0, 0, 0, 0, 0, 0
			}), (new int[] {
				16, 24, 0, 0, 16, 9, 16, 24, 0, 0, 
				16, 9, 0, 0, 0, 0, 0, 0
			}), (new int[] {
				18, 24, 0, 0, 16, 9, 18, 25, 0, 0, 
				16, 9, 0, 0, 0, 0, 0, 0
			}), (new int[] {
				18, 24, 0, 0, 16, 9, 18, 26, 0, 0, 
				16, 9, 16, 26, 0, 0, 16, 9
			})
		});
		// Read only for charIndex 0: entries 0 and 1 translate the origin, and 2 through 5 are the
		// source x, y, width and height passed to a mirrored drawRegion.
		hammerRegionTable = (new int[][] {
			(new int[] {
				2, 23, 0, 0, 16, 9, 0, 15, 97, 0, 
				15, 9, 12, 16, 28, 0, 15, 9
			}), (new int[] {
				4, 24, 0, 0, 16, 9, 4, 24, 0, 0, 
				16, 9, 0, 0, 0, 0, 0, 0
			}), (new int[] {
				4, 24, 0, 0, 16, 9, 3, 24, 0, 0, 
				16, 9, 0, 0, 0, 0, 0, 0
			}), (new int[] {
				2, 24, 0, 0, 16, 9, 2, 25, 0, 0, 
				16, 9, 0, 0, 0, 0, 0, 0
			}), (new int[] {
				2, 25, 0, 0, 16, 9, 2, 26, 0, 0, 
				16, 9, 3, 26, 0, 0, 16, 9
			})
		});
	}

	/**
	 * The three arguments are numbers spliced into resource names, so char1 = 2 loads
	 * "/char2-1.png" into slot 0.
	 */
	public final void loadCharImages(int char1, int char2, int char3)
	{
		try
		{
			charImages[0] = Image.createImage((new StringBuffer()).append("/char").append(char1).append("-1.png").toString());
			charImages[1] = Image.createImage((new StringBuffer()).append("/char").append(char2).append("-1.png").toString());
			charImages[2] = Image.createImage((new StringBuffer()).append("/char").append(char3).append("-1.png").toString());
			hammerImage = Image.createImage("/hammer_left.png");
		}
		catch(IOException ioexception) { }
		for(int i = 0; i < 3; i++)
		{
			// Each sheet is a grid of 3 columns by 5 rows; for example, a 96x160 sheet gives 32x32
			// cells.
			charWidths[i] = charImages[i].getWidth() / 3;
			charHeights[i] = charImages[i].getHeight() / 5;
		}
		hammerImage.getWidth();
		hammerImage.getHeight();
	}

	/**
	 * Clears only the shared character images; hammerImage and the per-instance sizes are kept.
	 */
	public static void releaseCharImages()
	{
		charImages[0] = null;
		charImages[1] = null;
		charImages[2] = null;
	}

	/**
	 * Maps a logical pose (column, row) to a sheet cell (frameCol, frameRow), draws that cell and,
	 * when hammerFrame is positive, draws the hammer for characters 0 and 1.
	 */
	public final void drawChar(Graphics g, int x, int y, int charIndex, int column, int row, int hammerFrame)
	{
		int frameCol = column;
		int frameRow = row;
		boolean hammerCell = false;
		// Any nonzero hammerFrame first tries five poses that have dedicated hammer cells; a pose
		// outside those five clears hammerCell and falls through to the normal mapping.
		if (hammerFrame != 0)
		{
			hammerCell = true;
			if (column == 1 && row == 0)
			{
				frameCol = 0;
				frameRow = 3;
			} else
			if (column == 2 && row == 0)
			{
				frameCol = 1;
				frameRow = 3;
			} else
			if (column == 3 && row == 4)
			{
				frameCol = 0;
				frameRow = 4;
			} else
			if (column == 4 && row == 4)
			{
				frameCol = 1;
				frameRow = 4;
			} else
			if (column == 1 && row == 1)
			{
				frameCol = 0;
				frameRow = 0;
			} else
			{
				hammerCell = false;
			}
		}
		// Normal mapping; a pose matching no case keeps its column and row unchanged as the cell.
		// Example: column 3, row 4 becomes frameCol 0, frameRow 2.
		if (!hammerCell)
			if (column == 3 && row == 5)
			{
				frameCol = 0;
				frameRow = 3;
			} else
			if (column == 4 && row == 5)
			{
				frameCol = 1;
				frameRow = 3;
			} else
			if (column == 1 && row == 5)
			{
				frameCol = 0;
				frameRow = 4;
			} else
			if (column == 2 && row == 5)
			{
				frameCol = 1;
				frameRow = 4;
			} else
			if (column == 1 && row == 0)
			{
				frameCol = 0;
				frameRow = 1;
			} else
			if (column == 2 && row == 0)
			{
				frameCol = 1;
				frameRow = 1;
			} else
			if (column == 3 && row == 4)
			{
				frameCol = 0;
				frameRow = 2;
			} else
			if (column == 4 && row == 4)
			{
				frameCol = 1;
				frameRow = 2;
			} else
			if (column == 2 && row == 1)
			{
				frameCol = 1;
				frameRow = 0;
			} else
			if (column == 3 && row == 1)
			{
				frameCol = 2;
				frameRow = 0;
			} else
			if (column == 4 && row == 1)
			{
				frameCol = 2;
				frameRow = 0;
			} else
			if (column == 0 && row == 3)
			{
				frameCol = 2;
				frameRow = 1;
			} else
			if (column == 1 && row == 3)
			{
				frameCol = 2;
				frameRow = 2;
			} else
			if (column == 2 && row == 3)
			{
				frameCol = 2;
				frameRow = 2;
			} else
			if (column == 3 && row == 2)
			{
				frameCol = 2;
				frameRow = 3;
			} else
			if (column == 4 && row == 2)
			{
				frameCol = 2;
				frameRow = 3;
			} else
			if (column == 1 && row == 4)
			{
				frameCol = 2;
				frameRow = 4;
			} else
			if (column == 2 && row == 4)
			{
				frameCol = 2;
				frameRow = 4;
			} else
			if (column == 0 && row == 1)
			{
				frameCol = 0;
				frameRow = 0;
			} else
			if (column == 1 && row == 1)
			{
				frameCol = 2;
				frameRow = 4;
			}
		
		
		g.translate(x, y);
		// Negative offsets move the sheet up and left so the chosen cell sits at the new origin.
		// With 32x32 cells and cell (0,2), the image is drawn at (0,-64).
		int srcX = 0 - charWidths[charIndex] * frameCol;
		int srcY = 0 - charHeights[charIndex] * frameRow;
		if (charIndex == 0)
		{
			g.setClip(0, 0, charWidths[charIndex], charHeights[charIndex]);
			g.drawImage(charImages[charIndex], srcX, srcY, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			// other characters are drawn mirrored
			g.setClip(0, 0, charWidths[charIndex], charHeights[charIndex]);
			// drawRegion takes the cell's own origin, hence the sign flip.
			g.drawRegion(charImages[charIndex], -srcX, -srcY, charWidths[charIndex], charHeights[charIndex], Sprite.TRANS_MIRROR, 0, 0, Graphics.TOP | Graphics.LEFT);
		}


		// Uses frameRow and frameCol after the mapping, so the hammer follows the chosen cell. A
		// negative hammerFrame picks the hammer cells but draws no hammer, and charIndex 2 never
		// gets one.
		if (hammerFrame > 0)
		{
			if (charIndex == 1)
			{
				// For frameRow 0 and frameCol 1, this group is entries 6 to 11 of row 0.
				g.translate(hammerPosTable[frameRow][frameCol * 6], hammerPosTable[frameRow][frameCol * 6 + 1]);
				g.setClip(0, 0, hammerPosTable[frameRow][frameCol * 6 + 4], hammerPosTable[frameRow][frameCol * 6 + 5]);
				g.drawImage(hammerImage, 0 - hammerPosTable[frameRow][frameCol * 6 + 2], 0 - hammerPosTable[frameRow][frameCol * 6 + 3], Graphics.TOP | Graphics.LEFT);
				g.translate(-hammerPosTable[frameRow][frameCol * 6], -hammerPosTable[frameRow][frameCol * 6 + 1]);
			}

			if (charIndex == 0)
			{
				g.translate(hammerRegionTable[frameRow][frameCol * 6], hammerRegionTable[frameRow][frameCol * 6 + 1]);
				try{
				g.drawRegion(hammerImage, hammerRegionTable[frameRow][frameCol * 6 + 2], hammerRegionTable[frameRow][frameCol * 6 + 3], hammerRegionTable[frameRow][frameCol * 6 + 4], hammerRegionTable[frameRow][frameCol * 6 + 5], Sprite.TRANS_MIRROR, 0, 0, Graphics.TOP | Graphics.LEFT);
				}catch (Exception ex2){System.out.println((new StringBuffer()).append("now: ").append(charIndex).append("/").append(frameCol).append("/").append(frameRow).append("/").append(hammerFrame).toString());}
				g.translate(-hammerRegionTable[frameRow][frameCol * 6], -hammerRegionTable[frameRow][frameCol * 6 + 1]);
			}
		}
		// Undoes the first translation; the hammer translations were already undone in their own
		// branches.
		g.translate(-x, -y);
	}

	/**
	 * Smoke is loaded inside the same try block, so if an earlier load fails, smoke and later
	 * animals are skipped and the size code below throws.
	 */
	public final void loadAnimalImages()
	{
		try
		{
			animalImages[0] = Image.createImage("/animal1.png");
			smokeImage = Image.createImage("/smoke.png");
			animalImages[1] = Image.createImage("/animal2.png");
			animalImages[2] = Image.createImage("/animal3.png");
		}
		catch(IOException ioexception) { }
		// Sheet 0 is 2 columns by 3 rows; sheets 1 and 2 are single rows of 5 and 3 frames, so
		// drawAnimal must pass row 0 for them.
		animalWidths[0] = animalImages[0].getWidth() / 2;
		animalHeights[0] = animalImages[0].getHeight() / 3;
		animalWidths[1] = animalImages[1].getWidth() / 5;
		animalHeights[1] = animalImages[1].getHeight();
		animalWidths[2] = animalImages[2].getWidth() / 3;
		animalHeights[2] = animalImages[2].getHeight();
	}

	public static void releaseAnimalImages()
	{
		animalImages[0] = null;
		animalImages[1] = null;
		animalImages[2] = null;
	}

	/**
	 * Same clip-and-offset technique as drawChar, with no remapping or mirroring.
	 */
	public final void drawAnimal(Graphics g, int x, int y, int index, int column, int row)
	{
		g.translate(x, y);
		g.setClip(0, 0, animalWidths[index], animalHeights[index]);
		g.drawImage(animalImages[index], 0 - animalWidths[index] * column, 0 - animalHeights[index] * row, Graphics.TOP | Graphics.LEFT);
		g.translate(-x, -y);
	}

	public final void drawSmoke(Graphics g, int x, int y, int type)
	{
		// Types 0 and 1 both select the 54x15 band at the top of the smoke image; type 2 selects
		// the 54x18 band that starts 33 pixels down.
		switch (type){
			case 0:
					originX = 0;
					smokeOffsetY = 0;
					smokeWidth = 54;
					smokeHeight = 15;
					break;
			case 1:
					originX = 0;
					smokeOffsetY = 0;
					smokeWidth = 54;
					smokeHeight = 15;
					break;
			case 2:
					originX = 0;
					smokeOffsetY = 33;
					smokeWidth = 54;
					smokeHeight = 18;
					break;
			// Other types keep the band set by the previous call; before any valid call all sizes
			// are 0, so the clip is empty and nothing shows.
			default:
					break;	
		}
		
		g.translate(x, y);
		g.setClip(0, 0, smokeWidth, smokeHeight);
		g.drawImage(smokeImage, 0 , 0 - smokeOffsetY, Graphics.TOP | Graphics.LEFT);
		g.translate(-x, -y);
	}

	/**
	 * Cell sizes, filled in by the load methods.
	 */
	private int charWidths[];
	private int charHeights[];
	public int animalWidths[];
	public int animalHeights[];
	/**
	 * Shared across instances and freed only by the release methods.
	 */
	private static Image charImages[];
	private static Image hammerImage;
	private static Image animalImages[];
	private static Image smokeImage;
	/**
	 * Band chosen by the last drawSmoke call; it persists between calls.
	 */
	private int smokeOffsetY;
	private int originX;
	private int smokeWidth;
	public int smokeHeight;
	private int hammerPosTable[][];
	private int hammerRegionTable[][];

	static 
	{
		charImages = new Image[3];
		animalImages = new Image[3];
	}
}
