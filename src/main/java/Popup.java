/**
 * A scene shown over another until any key closes it.
 */
public class Popup
  extends Form
{
  public Popup(int layoutId)
  {
    super(layoutId);
  }

  public boolean handleEvent(Entity sender, int eventCode, Object extra, int key)
  {
    if (eventCode == 4)
    {
      // Any key down closes it and returns before Form's focus keys are handled.
      RICApp.instance.popEntity();
      return true;
    }
    return super.handleEvent(sender, eventCode, extra, key);
  }
}
