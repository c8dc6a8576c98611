import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws one frame of its sprite sheet, scaled and tinted, or a line of text.
 */
public class AnimatedEntity
  extends Entity
{
  // the sprite sheet
  public Entity slot;
  public String text;
  public int frame;
  // 128 is 1:1
  public int scaleX = 128;
  public int scaleY = 128;
  // pixels between repeated frames
  public short colSpacing;
  public short rowSpacing;
  // RGB the frame's colours are multiplied with, 0 for none; the colour of a text
  public int colorAdjust;
  /**
   * Set only by the constructor. When false, paint draws the frame once and ignores the size.
   */
  private boolean tiled;
  // the frame as drawn, made again when the frame or the sheet changes
  private Image drawn;

  public AnimatedEntity()
  {
  }

  /**
   * A tiled entity repeats its frame over its whole size.
   */
  public AnimatedEntity(Entity sprite, boolean tiled)
  {
    this.slot = sprite;
    this.tiled = tiled;
  }

  public final void setEntity(Entity sprite)
  {
    this.slot = sprite;
    // Dropping drawn makes paint build it again. scaleX, scaleY and colorAdjust are read only at
    // that point.
    this.drawn = null;
  }

  public final void setFrame(int frame)
  {
    this.frame = frame;
    this.drawn = null;
  }

  public final void setContent(int textId)
  {
    this.text = RICApp.getResourceString(textId);
  }

  // takes the size of the text, or of one frame as drawn
  public final void layout()
  {
    if (this.text != null)
    {
      Font font = Font.getDefaultFont();
      // Pixel sizes are shifted into 20.12 fixed point.
      this.width = font.stringWidth(this.text) << 12;
      this.height = font.getHeight() << 12;
    }
    else
    {
      // slot.width is already fixed point, so the slot must be loaded first. For example, scale
      // 192 on a 16 px frame gives 24 px.
      this.width = this.slot.width * this.scaleX >> 7;
      this.height = this.slot.height * this.scaleY >> 7;
    }
  }

  public void paint(Graphics g)
  {
    int left = this.x - this.offsetX >> 12;
    int top = this.y - this.offsetY >> 12;
    if (this.text != null)
    {
      g.setColor(this.colorAdjust != 0 ? this.colorAdjust : 16777215);
      g.drawString(this.text, left, top, Graphics.TOP | Graphics.LEFT);
      return;
    }
    if (this.drawn == null)
    {
      int side = this.slot.image.getHeight();
      int[] pixels = new int[side * side];
      // Frame f starts at x = f * side. A frame at or past frameCount makes getRGB throw.
      this.slot.image.getRGB(pixels, 0, side, this.frame * side, 0, side, side);
      int w = side * this.scaleX >> 7;
      int h = side * this.scaleY >> 7;
      int[] scaled = new int[w * h];
      for (int i = 0; i < scaled.length; i++)
      {
        // Nearest-neighbour sampling back into the source frame: at scaleX 256, column 5 reads
        // column 2.
        int c = pixels[i / w * 128 / this.scaleY * side + i % w * 128 / this.scaleX];
        if (this.colorAdjust != 0)
          c = c & 0xFF000000 | (c >> 16 & 0xFF) * (this.colorAdjust >> 16 & 0xFF) / 255 << 16 | (c >> 8 & 0xFF) * (this.colorAdjust >> 8 & 0xFF) / 255 << 8 | (c & 0xFF) * (this.colorAdjust & 0xFF) / 255;
        scaled[i] = c;
      }
      this.drawn = Image.createRGBImage(scaled, w, h, true);
    }
    int stepX = this.drawn.getWidth() + this.colSpacing;
    int stepY = this.drawn.getHeight() + this.rowSpacing;
    // The do-while draws once even when not tiled. stepX and stepY must stay positive or the tiled
    // loops never end.
    int ty = 0;
    do
    {
      int tx = 0;
      do
        g.drawImage(this.drawn, left + tx, top + ty, Graphics.TOP | Graphics.LEFT);
      while (this.tiled && ((tx += stepX) < this.width >> 12));
    } while (this.tiled && ((ty += stepY) < this.height >> 12));
  }
}
