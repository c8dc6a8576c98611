/**
 * Scene 5: the keys, texts 84 to 87.
 */
public class HelpScene
  extends GameEntity
{
  public int load(int step)
  {
    // Rows 0 to 3. The texts are in place before super.load flags the scene as loaded.
    for (int i = 0; i < 4; i++)
      addText(RICApp.getResourceString(84 + i), i);
    return super.load(step);
  }
}
