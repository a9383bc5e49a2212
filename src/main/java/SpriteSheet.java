/*
 * Wraps a PNG image and views into it. split cuts a sheet into a grid of sub-sheets that share one
 * image, each with its own cell size and pixel offset. drawClipped shows a single cell by clipping
 * to it and shifting the whole image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
	private Image image;
	public final short width, height;
	private int offsetX, offsetY;
	
	public SpriteSheet(String path){
		byte[] pngImage = GameCanvas.loadResource(path);
		this.image = Image.createImage(pngImage, 0, pngImage.length);
		this.width = (short)image.getWidth();
		this.height = (short)image.getHeight();
	}
	
	public SpriteSheet(SpriteSheet source, int xIndex, int yIndex, int spriteWidth, int spriteHeight){
		this.width = (short)spriteWidth;
		this.height = (short)spriteHeight;
		this.image = source.image;
		this.offsetX = xIndex * spriteWidth;
		this.offsetY = yIndex * spriteHeight;
	}
	
	public SpriteSheet[] split(int spriteWidth, int spriteHeight){
		// Integer division drops partial cells. A 64x32 sheet split into 16x16 cells gives 4x2 = 8
		// sprites in row-major order, and index 5 sits at offset (16, 16).
		int spritesX = this.width / spriteWidth;
		int spritesY = this.height / spriteHeight;
		int totalSprites = spritesX * spritesY;
		SpriteSheet[] sprites = new SpriteSheet[totalSprites];
		int i = 0;
		for(int y = 0; y < spritesY; ++y){
			for(int x = 0; x < spritesX; ++x){
				sprites[i++] = new SpriteSheet(this, x, y, spriteWidth, spriteHeight);
			}
		}
		return sprites;
	}
	
	public void drawClipped(Graphics g, int x, int y){
		g.setClip(x, y, this.width, this.height);
		// Shifting the image left and up by the offset brings the cell under the clip rectangle.
		g.drawImage(this.image, x - this.offsetX, y - this.offsetY, Graphics.LEFT | Graphics.TOP);
	}
	
	public void draw(Graphics g, int x, int y){
		// Offsets are ignored here, so the whole image is drawn.
		g.drawImage(this.image, x, y, Graphics.LEFT | Graphics.TOP);
	}
}
