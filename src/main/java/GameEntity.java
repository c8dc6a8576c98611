import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The base of every scene on RICApp's stacks: its children, its area on screen, a background colour
 * and an overlay image drawn under the children.
 */
public class GameEntity
  extends Entity
{
  public EntityList children = new EntityList();
  // left, top, right and bottom of the area, 20.12 fixed point
  public int[] bounds = new int[4];
  public int areaWidth;
  public int areaHeight;
  public int backgroundColor;
  public Image overlay;
  public Entity player;
  public Entity titleEntity;

  public GameEntity()
  {
    RICApp app = RICApp.instance;
    // RICApp.instance must exist before any scene is built.
    setBounds(0, 0, app.gameWidthFixed(), app.gameHeightFixed());
  }

  public final void setBounds(int left, int top, int right, int bottom)
  {
    this.bounds[0] = left;
    this.bounds[1] = top;
    this.bounds[2] = right;
    this.bounds[3] = bottom;
    this.areaWidth = right - left;
    this.areaHeight = bottom - top;
  }

  public final void addEntity(Entity e)
  {
    this.children.add(e);
    e.parent = this;
  }

  /**
   * Adds a line of text at the left of the area, row lines down from its top.
   */
  protected final AnimatedEntity addText(String text, int row)
  {
    AnimatedEntity label = new AnimatedEntity();
    label.text = text;
    label.layout();
    // 16384 and 8192 are 4 and 2 pixels in 20.12. Rows are one text height apart, so row 2 with a
    // 16 px font sits 34 px below the top.
    label.setPosition(this.bounds[0] + 16384, this.bounds[1] + 8192 + row * label.height, 0);
    addEntity(label);
    return label;
  }

  /**
   * One loading step; returns the next, 100 when done or -1 on failure.
   */
  public int load(int step)
  {
    // Sets the loaded bit as Entity.load does. One step finishes loading.
    this.flags |= 0x2000;
    return 100;
  }

  /**
   * Events from RICApp: 0 shown, 1 removed, 4 and 5 key down and up (key is the input bit), 6 pause,
   * 7 resume, 303 and 304 covered and uncovered. The right soft key closes a scene pushed over
   * another.
   */
  public boolean handleEvent(Entity sender, int eventCode, Object extra, int key)
  {
    RICApp app = RICApp.instance;
    if (eventCode == 0)
      setActive(1);
    else if ((eventCode == 4) && ((key & 0x20000) != 0) && (app.activeCount > 1))
      app.popEntity();
    // This base consumes no event.
    return false;
  }

  public void setActive(int value)
  {
  }

  public void update(int ms)
  {
  }

  public void dispose()
  {
    this.children = new EntityList();
  }

  // called once all children are read
  public void finishLoading()
  {
  }

  // called after finishLoading
  public void onLevelReady()
  {
  }

  // drawn while the scene loads, with its progress in percent
  public void paintTransition(Graphics g, int progress)
  {
  }

  public Entity getLeftButton()
  {
    return softKey(26000);
  }

  public Entity getRightButton()
  {
    return softKey(27000);
  }

  private Entity softKey(int first)
  {
    for (int i = 0; i < this.children.size; i++) {
      // Left soft-key ids run from 26000 to 26999 and right from 27000 to 27999. The first match
      // wins.
      if ((this.children.items[i].id >= first) && (this.children.items[i].id < first + 1000))
        return this.children.items[i];
    }
    return null;
  }

  /**
   * Fills the area with the background colour, draws the overlay at its top left, then each
   * drawable child that is not hidden; the soft-key labels are left to RICApp.
   */
  public void paint(Graphics g)
  {
    g.setColor(this.backgroundColor);
    g.fillRect(this.bounds[0] >> 12, this.bounds[1] >> 12, this.areaWidth >> 12, this.areaHeight >> 12);
    if (this.overlay != null)
      g.drawImage(this.overlay, this.bounds[0] >> 12, this.bounds[1] >> 12, Graphics.TOP | Graphics.LEFT);
    for (int i = 0; i < this.children.size; i++)
    {
      Entity e = this.children.items[i];
      // The child must have drawable (32) set and hidden (1) clear. Ids 26000 to 27999 are
      // skipped.
      if (((e.flags & 33) == 32) && ((e.id < 26000) || (e.id >= 28000)))
        e.paint(g);
    }
  }
}
