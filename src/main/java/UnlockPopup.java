/**
 * The notice of an unlock: a text and one frame of a sprite sheet (-1 is the game's sheet).
 */
public class UnlockPopup
  extends Popup
{
  private int textId;
  private int spriteId;
  private int frame;

  public UnlockPopup(int layoutId, int textId, int spriteId, int frame)
  {
    super(layoutId);
    this.textId = textId;
    this.spriteId = spriteId;
    this.frame = frame;
  }

  public void onLevelReady()
  {
    AnimatedEntity icon = new AnimatedEntity(RICApp.instance.getSpriteFor(this.spriteId), false);
    // The frame and layout must be set before positioning, because the position depends on
    // icon.height.
    icon.setFrame(this.frame);
    icon.layout();
    // Aligned to the text's left edge, with the bottom 2 px (8192) above the area's bottom.
    icon.setPosition(addText(RICApp.getResourceString(this.textId), 0).x, this.bounds[3] - icon.height - 8192, 0);
    addEntity(icon);
  }
}
