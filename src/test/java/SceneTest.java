import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SceneTest
{
  /**
   * A layout in MapScene's format, centred in the game area: a 20-byte header, then a 20-byte record
   * for each of { id, kind, resource, x, y, width, height, priority }.
   */
  private static byte[] layout(int width, int height, int[][] records)
  {
    byte[] b = new byte[20 + 20 * records.length];
    // 88 and 104 are half of the 176 by 208 game area, so the layout is centred.
    b[7] = 88;
    b[8] = 104;
    b[10] = (byte)width;
    b[11] = (byte)height;
    // Width and height go in bytes 10 and 11, and the record count in byte 17.
    b[17] = (byte)records.length;
    for (int i = 0; i < records.length; i++)
    {
      int[] r = records[i];
      int at = 20 + 20 * i;
      // The id is 2 bytes and the resource 4 bytes, both big-endian. Then come kind, x, y, width,
      // height and priority.
      b[at] = (byte)(r[0] >> 8);
      b[at + 1] = (byte)r[0];
      for (int k = 0; k < 4; k++)
        b[at + 2 + k] = (byte)(r[2] >> 24 - 8 * k);
      b[at + 6] = (byte)r[1];
      b[at + 7] = (byte)r[3];
      b[at + 8] = (byte)r[4];
      b[at + 10] = (byte)r[5];
      b[at + 11] = (byte)r[6];
      b[at + 13] = (byte)r[7];
      b[at + 18] = (byte)128;
      b[at + 19] = (byte)128;
    }
    return b;
  }

  private static int load(GameEntity scene)
  {
    // load is stepped and returns the next step: 100 when done, -1 on failure.
    int step = 0;
    do
      step = scene.load(step);
    while ((step != 100) && (step != -1));
    return step;
  }

  // a layout read by MapScene.load: kinds, ids, flags, selectable order and focus
  @Test(timeout = 60000)
  public void levelLoading() throws Exception
  {
    RICApp app = Host.start(true);
    MainMenu menu = Host.mainMenu(app);
    int frame = 3 << 16;
    // This puts the layout under id 999, so load reads it from the cache.
    app.resourceIds[0] = 999;
    app.resourceCache[0] = layout(100, 60, new int[][] {
      { 31111, 3, frame | 2, 50, 30, 16, 16, 0 }, { 32222, 3, frame, 50, 10, 16, 16, 0 },
      { 26500, 3, frame, 10, 10, 16, 16, 0 }, { 500, 4, frame | 65535, 30, 10, 16, 16, 0 },
      { 7, 5, 0, 20, 40, 20, 10, 2 }, { 8, 5, 0, 50, 40, 20, 10, 1 }, { 9, 5, 0, 80, 40, 20, 10, 2 },
      { 10, 2, 22384643, 90, 20, 0, 0, 0 } });
    MapScene scene = new MapScene(999);
    assertEquals(100, load(scene));
    assertEquals(8, scene.children.size);
    assertTrue(scene.hasFlag(8192));
    assertSame(scene.children.items[0], scene.player);
    assertSame(scene.children.items[1], scene.titleEntity);
    assertFalse(scene.children.items[0].hasFlag(2) || scene.children.items[1].hasFlag(2) || scene.children.items[2].hasFlag(2));
    assertTrue(scene.children.items[3].hasFlag(2) && scene.children.items[3].hasFlag(16384));
    assertEquals(2, ((AnimatedEntity)scene.children.items[0]).frame);
    assertEquals(0, ((AnimatedEntity)scene.children.items[3]).frame);
    // The kind-2 record has width 0 and takes the sheet's 16-pixel width, shown here in 20.12.
    assertEquals(16 << 12, scene.children.items[7].width);
    // a layout smaller than the game area is bounded around its centre
    assertEquals(38 << 12, scene.bounds[0]);
    assertEquals(60 << 12, scene.areaHeight);
    // the selectables in priority order, equal ones as read; focus starts on the first
    assertEquals(8, scene.childList.items[0].id);
    assertEquals(7, scene.childList.items[1].id);
    assertEquals(9, scene.childList.items[2].id);
    assertSame(scene.childList.items[0], scene.focusedChild);
    // focus moves only once the scene is shown, and skips a disabled item
    scene.nextSelectable();
    assertEquals(8, scene.focusedChild.id);
    // Event 0 marks the scene as shown, so focus can move after it.
    scene.handleEvent(scene, 0, null, 0);
    // Flag 16 disables item 7.
    scene.childList.items[1].flags |= 16;
    assertEquals(9, scene.nextSelectable().id);
    assertEquals(8, scene.nextSelectable().id);
    assertEquals(9, scene.previousSelectable().id);
    // Event 302 drops the given child from the selectables, leaving 2 of 3.
    scene.handleEvent(scene, 302, scene.childList.items[2], 0);
    assertEquals(2, scene.childList.size);
    // with the focused item dropped and the rest disabled, focus goes once round and stops
    scene.childList.items[0].flags |= 16;
    assertEquals(7, scene.nextSelectable().id);
    scene.handleEvent(scene, 302, scene.focusedChild, 0);
    assertEquals(8, scene.previousSelectable().id);
    // a bad kind and missing data fail
    app.resourceCache[0] = layout(100, 60, new int[][] { { 1, 9, 0, 10, 10, 1, 1, 0 } });
    // Kind 9 is not a known kind, and 4095 has no data.
    assertEquals(-1, load(new MapScene(999)));
    assertEquals(-1, load(new MapScene(4095)));
    // a scene preloaded by spawnEntity is found by its id, and is already loaded when shown
    app.resourceCache[0] = layout(100, 60, new int[0][]);
    assertTrue(app.spawnEntity(999));
    // The same id spawned again is refused, and so is an id without data.
    assertFalse(app.spawnEntity(999));
    assertFalse(app.spawnEntity(4095));
    GameEntity spawned = app.findEntityById(999);
    assertEquals(100, spawned.load(0));
    app.pushEntity(spawned);
    Host.top(app, 999);
    // a scene already shown is moved to the top, and the stack keeps its height
    app.pushEntity(menu);
    assertSame(menu, app.getTopEntity());
    assertTrue(app.removeEntity(spawned));
    // An entity held in no list cannot be removed.
    assertFalse(app.removeFromAny(new GameEntity()));
  }

  // whole and packed resources, texts, the image cache, shared sheets and the palette variant
  @Test
  public void resources() throws Exception
  {
    RICApp app = Host.start(true);
    byte[] sheet = RICApp.loadBytes(22384643);
    assertEquals(5465, sheet.length);
    // 'P' is the second byte of the PNG signature.
    assertEquals('P', sheet[1]);
    byte[] packed = RICApp.loadBytes(GameTables.RESOURCE_TABLE[0]);
    // A packed resource's length is its id shifted right by 12.
    assertEquals(GameTables.RESOURCE_TABLE[0] >> 12, packed.length);
    // Bytes 4 to 7 hold two big-endian offsets, and resource 4112 is the slice between them.
    int from = (packed[4] & 0xFF) << 8 | packed[5] & 0xFF;
    int to = (packed[6] & 0xFF) << 8 | packed[7] & 0xFF;
    byte[] language = RICApp.loadBytes(4112);
    assertEquals(to - from, language.length);
    assertEquals(packed[from + 17], language[17]);
    // 16400 loads as empty data, while 4095 loads as null.
    assertEquals(0, RICApp.loadBytes(16400).length);
    assertEquals(null, RICApp.loadBytes(4095));
    assertEquals("Yes", RICApp.getResourceString(15));
    assertEquals(null, RICApp.getResourceBytes(258));
    assertEquals(null, RICApp.getResourceBytes(-1));
    // images are counted: the last release frees one
    Image image = app.loadImage(1036290, 0);
    assertSame(image, app.loadImage(1036290, 0));
    assertNotSame(image, app.loadImage(1036290, 1));
    app.releaseImage(image);
    assertSame(image, app.loadImage(1036290, 0));
    // The count is now 2, so the second release frees the image and the next load makes a new one.
    app.releaseImage(image);
    app.releaseImage(image);
    assertNotSame(image, app.loadImage(1036290, 0));
    // a sheet loaded again is shared; with the grey palette it is a sheet of its own
    Entity again = new Entity(22384643, -1);
    assertEquals(100, again.load(0));
    assertSame(app.introSprite.image, again.image);
    assertEquals(12, again.frameCount);
    Entity grey = new Entity(22384643, 123036);
    grey.load(0);
    assertSame(grey.image, app.resolveSprite(app.introSprite).image);
    int[] rgb = new int[2];
    app.introSprite.image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
    grey.image.getRGB(rgb, 1, 1, 0, 0, 1, 1);
    assertArrayEquals(new int[] { 0xFFDC2828, 0xFF5E5E5E }, rgb);
  }
}
