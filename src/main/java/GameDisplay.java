import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game's full-screen canvas: it sets RICApp's screen size and turns keys into the input bits
 * of RICApp's event table.
 */
public class GameDisplay
  extends GameCanvas
{
  private RICApp app;

  public GameDisplay(RICApp app)
  {
    super(false);
    this.app = app;
    // before RICApp takes the graphics, which draw into the full-screen buffer from here on
    setFullScreenMode(true);
  }

  public final void init()
  {
    // Read after full-screen mode is set, so the sizes cover the whole screen.
    this.app.screenWidth = getWidth();
    this.app.screenHeight = getHeight();
  }

  public Graphics getGraphics()
  {
    return super.getGraphics();
  }

  // the input bit of a key, 0 for a key the game does not use
  private int inputBit(int keyCode)
  {
    // Digits are tested first, so a digit key never yields a game-action bit. KEY_NUM5 gives 1 <<
    // 5 = 32.
    if ((KEY_NUM0 <= keyCode) && (keyCode <= KEY_NUM9))
      return 1 << keyCode - KEY_NUM0;
    switch (keyCode)
    {
    case -7:
      return 131072;
    case -8:
      return 524288;
    case -6:
      return 262144;
    case KEY_STAR:
      return 32768;
    case KEY_POUND:
      return 65536;
    }
    // Only codes matched neither as a digit nor by the switch above reach the game actions.
    switch (getGameAction(keyCode))
    {
    case DOWN:
      return 2048;
    case UP:
      return 1024;
    case FIRE:
      return 4096;
    case LEFT:
      return 8192;
    case RIGHT:
      return 16384;
    }
    return 0;
  }

  /**
   * A press also marks its bit in sceneFlags, and a digit goes into the last four typed, debugKey.
   */
  protected void keyPressed(int keyCode)
  {
    int bit = inputBit(keyCode);
    if ((KEY_NUM0 <= keyCode) && (keyCode <= KEY_NUM9))
      this.app.debugKey = (this.app.debugKey * 10 + keyCode - KEY_NUM0) % 10000;
    // sceneFlags keeps the bit after release, because keyReleased clears only inputState.
    this.app.sceneFlags |= bit;
    this.app.setInputState(this.app.inputState | bit);
  }

  protected void keyReleased(int keyCode)
  {
    this.app.setInputState(this.app.inputState & ~inputBit(keyCode));
  }
}
