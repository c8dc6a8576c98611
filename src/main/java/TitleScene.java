/**
 * Scene 1: the suite's name, version and vendor, as its manifest gives them.
 */
public class TitleScene
  extends GameEntity
{
  public int load(int step)
  {
    RICApp app = RICApp.instance;
    // Rows 1 to 3. Row 0 stays empty.
    addText(app.appName, 1);
    addText(app.appVersion, 2);
    addText(app.appVendor, 3);
    return super.load(step);
  }
}
