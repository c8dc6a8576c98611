/**
 * A scene shown until a key closes it: one loaded from its own layout, or the dialog of a title and
 * a text. Closing the dialog of texts 240 and 241, shown when the save block can't be stored,
 * turns saving off and goes on to scene 7.
 */
public class GameOverScreen
  extends Popup
{
  /**
   * -1 marks a screen from its own layout, which gets no added title or text.
   */
  private int titleText = -1;
  private int bodyText;

  public GameOverScreen(int layoutId, Entity parent)
  {
    super(layoutId);
    this.parent = parent;
  }

  public GameOverScreen(int titleText, int bodyText)
  {
    super(20496);
    this.titleText = titleText;
    this.bodyText = bodyText;
  }

  public void onLevelReady()
  {
    if (this.titleText >= 0)
    {
      addText(RICApp.getResourceString(this.titleText), 0);
      addText(RICApp.getResourceString(this.bodyText), 1);
    }
  }

  public boolean handleEvent(Entity sender, int eventCode, Object extra, int key)
  {
    // Any key down on the 240 dialog sets both fields before Popup pops it.
    if ((eventCode == 4) && (this.titleText == 240))
    {
      RICApp.instance.noRecordStore = true;
      RICApp.instance.stateCode = 7;
    }
    return super.handleEvent(sender, eventCode, extra, key);
  }
}
