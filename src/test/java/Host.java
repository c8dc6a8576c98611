import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.jar.Attributes;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs RICApp on MicroEmulator's own default device, headless, with the record store in memory,
 * one frame at a time as RICApp.run does.
 */
final class Host
  extends Common
{
  /**
   * Built once per JVM and reused. Each start resets its attributes and RICApp's static state
   * instead.
   */
  private static Host host;
  // the platform's answer to platformRequest: true when the MIDlet must end first
  static boolean exitFirst;

  private Host(EmulatorContext context)
  {
    super(context);
  }

  /**
   * A new RICApp as the emulator starts it from the suite, with the given further application
   * properties (name, value, ...), up to its first frame; the save block is kept unless clean is
   * set.
   */
  static RICApp start(boolean clean, String... properties) throws Exception
  {
    if (host == null)
    {
      host = new Host(new EmulatorContext() {
        private DisplayComponent component = new NoUiDisplayComponent();
        private InputMethod input = new J2SEInputMethod();
        private DeviceDisplay display = new J2SEDeviceDisplay(this);
        private FontManager fonts = new J2SEFontManager();
        public DisplayComponent getDisplayComponent() { return this.component; }
        public InputMethod getDeviceInputMethod() { return this.input; }
        public DeviceDisplay getDeviceDisplay() { return this.display; }
        public FontManager getDeviceFontManager() { return this.fonts; }
        public java.io.InputStream getResourceAsStream(String name) { return Host.class.getResourceAsStream(name); }
        public boolean platformRequest(String url) { return Host.exitFirst; }
      });
      // "--rms memory" keeps record stores in memory, so a save block lasts only as long as this
      // JVM.
      host.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")), new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }
    Attributes attributes = host.jad.getMainAttributes();
    // Cleared so properties from an earlier start don't carry over.
    attributes.clear();
    attributes.putValue("MIDlet-Name", "RIC");
    attributes.putValue("MIDlet-Vendor", "RIC developers");
    attributes.putValue("MIDlet-Version", "1.0.0");
    // properties must come in pairs, since an odd count throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < properties.length; i += 2)
      attributes.putValue(properties[i], properties[i + 1]);
    if (clean)
    {
      try
      {
        // Deleting a store that doesn't exist throws, and that is ignored.
        RecordStore.deleteRecordStore("ric.sav");
      }
      catch (Exception e)
      {
      }
    }
    // Static fields outlive a RICApp, so each start sets them back.
    RICApp.suspended = false;
    RICApp.cameraX = -9999;
    MIDletBridge.setThreadMIDletContext(null);
    RICApp app = new RICApp();
    MIDletBridge.setCurrentMIDlet(app);
    // what startApp does before it starts the game thread
    Field graphics = RICApp.class.getDeclaredField("graphics");
    graphics.setAccessible(true);
    graphics.set(app, app.canvas.getGraphics());
    app.canvas.init();
    app.running = true;
    frame(app);
    // the game's sprite sheet loads on a thread of its own during the splash
    while ((app.introSprite == null) || !app.introSprite.hasFlag(8192))
      Thread.sleep(5);
    return app;
  }

  // one turn of RICApp.run's loop, 100 ms long
  static void frame(RICApp app)
  {
    // Same order as RICApp.run: debug keys, a 100 ms update, then paint.
    app.handleDebugKeys();
    app.updateFrame(100);
    app.paint(app.getGraphics());
  }

  // runs frames until the condition holds, failing after 600
  static void until(RICApp app, BooleanSupplier condition)
  {
    for (int i = 0; !condition.getAsBoolean(); i++)
    {
      // 600 frames of 100 ms is one minute of game time.
      if (i == 600)
        throw new AssertionError("condition not reached");
      frame(app);
    }
  }

  // presses and releases a key, with a frame after each
  static void key(RICApp app, int keyCode)
  {
    app.canvas.keyPressed(keyCode);
    // A frame after each, so the press and the release are handled separately.
    frame(app);
    app.canvas.keyReleased(keyCode);
    frame(app);
  }

  // from a started app to the main menu, choosing the first language on a first run
  static MainMenu mainMenu(RICApp app)
  {
    until(app, () -> (app.getTopEntity() != null) && (app.focusEntity == null));
    // A first run stops on the language layout 4112. The key press chooses the focused item there.
    if (app.getTopEntity().id == 4112)
      key(app, -5);
    top(app, 16);
    key(app, -5);
    return (MainMenu)top(app, 12304);
  }

  // moves the focus down to the item of the given id
  static void focus(RICApp app, int id)
  {
    MapScene scene = (MapScene)app.getTopEntity();
    for (int i = 0; scene.focusedChild.id != id; i++)
    {
      // Gives up after 20 presses rather than loop forever on a missing id.
      if (i == 20)
        throw new AssertionError("no item " + id);
      key(app, -2);
    }
  }

  // the colour of a pixel on the screen
  static int pixel(RICApp app, int x, int y) throws Exception
  {
    // GameCanvas's private buffer is what the game draws into.
    Field buffer = javax.microedition.lcdui.game.GameCanvas.class.getDeclaredField("offscreenBuffer");
    buffer.setAccessible(true);
    int[] rgb = new int[1];
    ((javax.microedition.lcdui.Image)buffer.get(app.canvas)).getRGB(rgb, 0, 1, x, y, 1, 1);
    // Alpha is dropped so results compare with plain RGB values.
    return rgb[0] & 0xFFFFFF;
  }

  // runs frames until a scene of the given id is on top and loaded
  static GameEntity top(RICApp app, int id)
  {
    // focusEntity null marks a scene that has finished loading.
    until(app, () -> (app.getTopEntity() != null) && (app.getTopEntity().id == id) && (app.focusEntity == null));
    return app.getTopEntity();
  }
}
