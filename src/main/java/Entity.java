import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A node of a scene, and a sprite resource: a PNG sheet of square frames side by side, whose side is
 * the image height. Positions and sizes are 20.12 fixed point.
 */
public class Entity
{
  public int id;
  // palette resource id, -1 for the sheet's own palette
  public int variant = -1;
  // 1 hidden, 2 selectable, 16 disabled, 32 drawable, 0x2000 loaded
  public int flags = 34;
  public int priority;
  public int x;
  public int y;
  public int z;
  public int width;
  public int height;
  public int offsetX;
  public int offsetY;
  public Entity parent;
  public int frameCount;
  public Image image;
  private int alignment = -1;

  public Entity()
  {
  }

  public Entity(int resourceId, int variant)
  {
    this.id = resourceId;
    this.variant = variant;
  }

  /**
   * Loads the sheet once; later entities with the same id and variant share it through RICApp's
   * pending list. Returns 100, or -1 when the resource is missing.
   */
  public int load(int step)
  {
    RICApp app = RICApp.instance;
    // A pending entry means the sheet was read before. image must already be set then, because the
    // size below is taken from it.
    if (!app.containsPending(this))
    {
      byte[] data = RICApp.loadBytes(this.id);
      // Returns -1 before anything is stored or registered.
      if (data == null)
        return -1;
      if (this.variant != -1)
      {
        byte[] palette = RICApp.loadBytes(this.variant);
        // Walks the chunks after the 8-byte signature to PLTE, puts the palette in its data and
        // writes the chunk's CRC, taken over its type and data, big-endian after it.
        int length;
        // Each chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC, hence length +
        // 12. Without a PLTE chunk the data is left as it is.
        for (int at = 8; at < data.length; at += length + 12)
        {
          length = data[at] << 24 | (data[at + 1] & 0xFF) << 16 | (data[at + 2] & 0xFF) << 8 | data[at + 3] & 0xFF;
          if ((data[at + 4] == 'P') && (data[at + 5] == 'L') && (data[at + 6] == 'T') && (data[at + 7] == 'E'))
          {
            // The palette resource must hold at least length bytes.
            System.arraycopy(palette, 0, data, at + 8, length);
            int crc = RICApp.crc32(data, at + 4, length + 4);
            for (int i = 0; i < 4; i++)
              data[at + 8 + length + i] = (byte)(crc >> 24 - 8 * i);
            break;
          }
        }
      }
      this.image = Image.createImage(data, 0, data.length);
      app.addPending(this);
    }
    this.height = this.image.getHeight() << 12;
    // Width is one square frame, so a 128 x 32 sheet gives frameCount 4.
    this.width = this.height;
    this.frameCount = this.image.getWidth() / this.image.getHeight();
    this.flags |= 0x2000;
    return 100;
  }

  public final void copyFrom(Entity other)
  {
    this.image = other.image;
  }

  /**
   * Anchors the entity: -1 is none, otherwise the low two bits give left, centre or right and the
   * next two top, centre or bottom.
   */
  public final void setAlignment(int anchor)
  {
    this.alignment = anchor;
    // Anchor 5 centres both ways (offsetX = width >> 1, offsetY = height >> 1), and anchor 2 gives
    // offsetX = width. The offsets come from the current size, so set the size first.
    this.offsetX = anchor < 0 ? 0 : (anchor & 3) * this.width >> 1;
    this.offsetY = anchor < 0 ? 0 : (anchor >> 2 & 3) * this.height >> 1;
  }

  public final int getAlignment()
  {
    return this.alignment;
  }

  public final void setPosition(int x, int y, int z)
  {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public final void setSize(int width, int height, int depth)
  {
    this.width = width;
    this.height = height;
  }

  public final boolean hasFlag(int flag)
  {
    return (this.flags & flag) != 0;
  }

  // draws the first frame at the anchored position
  public void paint(Graphics g)
  {
    if (this.image != null)
      g.drawRegion(this.image, 0, 0, this.width >> 12, this.height >> 12, 0, this.x - this.offsetX >> 12, this.y - this.offsetY >> 12, Graphics.TOP | Graphics.LEFT);
  }
}
