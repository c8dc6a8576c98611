import javax.microedition.lcdui.Graphics;

/**
 * A scene loaded from a layout: the up and down keys move focus over its selectable items and a
 * select key chooses the focused one. An item whose id is 101 to 108 opens scene id - 100; on the
 * language layout (4112) items 1 to 5 choose the language. A Form with a duration gives way to the
 * main menu when it runs out or on a select key.
 */
public class Form
  extends MapScene
{
  public int level;
  // ms left before the main menu takes this scene's place, 0 for none
  public int duration;

  public Form(int layoutId)
  {
    super(layoutId);
  }

  /**
   * Sends event 301 for each child; a child left with priority 0 is then dropped from the
   * selectable items with event 302.
   */
  public void finishLoading()
  {
    for (int i = 0; i < this.children.size; i++)
    {
      Entity child = this.children.items[i];
      handleEvent(this, 301, child, 0);
      if (child.priority == 0)
        handleEvent(this, 302, child, 0);
    }
  }

  public void update(int ms)
  {
    // Counts down only while positive. giveWay sets it to 0, so it runs once.
    if ((this.duration > 0) && ((this.duration -= ms) <= 0))
      giveWay();
  }

  private void giveWay()
  {
    RICApp app = RICApp.instance;
    this.duration = 0;
    // This scene is popped before the main menu is pushed.
    app.popEntity();
    app.pushEntity(new MainMenu(!app.noRecordStore));
  }

  public boolean handleEvent(Entity sender, int eventCode, Object extra, int key)
  {
    if (eventCode == 4)
    {
      // 0x400 is UP and 0x800 is DOWN. 0x41020 joins FIRE, the -6 key and digit 5, as inputBit
      // gives them.
      if ((key & 0x400) != 0)
        previousSelectable();
      else if ((key & 0x800) != 0)
        nextSelectable();
      else if ((key & 0x41020) != 0)
      {
        if (this.duration > 0)
          giveWay();
        else if (this.focusedChild != null)
          select(this.focusedChild);
      }
    }
    // Always passed on, so GameEntity's handling of bit 0x20000 still closes a pushed Form.
    return super.handleEvent(sender, eventCode, extra, key);
  }

  protected void select(Entity item)
  {
    RICApp app = RICApp.instance;
    if ((101 <= item.id) && (item.id <= 108))
      app.stateCode = item.id - 100;
    else if ((this.id == 4112) && (1 <= item.id) && (item.id <= 5))
    {
      // The language is set and applied before the profile is saved, so the save holds the new
      // choice.
      app.setLanguage(item.id);
      app.applyLanguage();
      app.saveProfile();
      app.popEntity();
      app.stateCode = 7;
    }
  }

  // marks the focused item with a frame
  public void paint(Graphics g)
  {
    super.paint(g);
    Entity item = this.focusedChild;
    if (item != null)
    {
      g.setColor(16776960);
      // drawRect spans width + 1 pixels, hence the - 1 to stay inside the item.
      g.drawRect(item.x - item.offsetX >> 12, item.y - item.offsetY >> 12, (item.width >> 12) - 1, (item.height >> 12) - 1);
    }
  }

  // has the whole stack drawn again on the next frame
  public final void refreshLayout()
  {
    RICApp.instance.forceRedraw = true;
  }
}
