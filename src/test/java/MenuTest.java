import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest
{
  private static byte[] name(String s)
  {
    return RICApp.stringToBytes(s);
  }

  // the intro gives way to the main menu after 10 s, or at once on a select key
  @Test
  public void introGivesWayToTheMainMenu() throws Exception
  {
    RICApp app = Host.start(true);
    // A first start shows 4112 first, and the select key there leads to the intro, 16.
    Host.top(app, 4112);
    Host.key(app, -5);
    Host.top(app, 16);
    // About 100 frames for the 10 s wait, so each frame counts as 0.1 s here.
    int frames = 0;
    for (; app.activeCount > 0; frames++)
      Host.frame(app);
    assertEquals(100, frames, 1);
    Host.top(app, 12304);
    // start(false) starts over the data the previous start stored, so 4112 is skipped and the
    // intro comes first.
    app = Host.start(false);
    Host.top(app, 16);
    Host.key(app, -5);
    Host.top(app, 12304);
  }

  // focus moves in priority order over enabled items, marked; soft keys painted, mirrored on request
  @Test
  public void focusMovesOverEnabledItems() throws Exception
  {
    RICApp app = Host.start(true);
    MainMenu menu = Host.mainMenu(app);
    assertEquals(1, menu.focusedChild.id);
    Host.key(app, -2);
    assertEquals(2, menu.focusedChild.id);
    // 3 is always disabled, 4 and 5 while no profile exists
    Host.key(app, -2);
    assertEquals(6, menu.focusedChild.id);
    // The focus mark is painted at x 4 in the row of the focused item, and it follows focus back
    // up to item 2.
    assertEquals(16776960, Host.pixel(app, 4, 164));
    Host.key(app, -1);
    assertEquals(2, menu.focusedChild.id);
    assertEquals(16776960, Host.pixel(app, 4, 52));
    // left soft key at the left, right soft key at the right
    assertEquals(16448250, Host.pixel(app, 5, 205));
    assertEquals(8535240, Host.pixel(app, 165, 205));
    // With SOFTKEYSWAP set to Y the two soft key colours change sides. A frame is run so the
    // rebuilt menu is painted before sampling.
    app = Host.start(false, "SOFTKEYSWAP", "Y");
    Host.mainMenu(app);
    Host.frame(app);
    assertEquals(8535240, Host.pixel(app, 5, 205));
    assertEquals(16448250, Host.pixel(app, 165, 205));
  }

  // the sound toggle sets flag 1 and plays slot 0, clears it, stops sound and saves
  @Test
  public void soundToggle() throws Exception
  {
    RICApp app = Host.start(true);
    MainMenu menu = Host.mainMenu(app);
    // Entity 1001 shows the sound state: frame 10 is off and 11 is on.
    AnimatedEntity indicator = (AnimatedEntity)menu.findEntity(1001);
    assertEquals(10, indicator.frame);
    Host.key(app, -5);
    assertTrue(app.hasFlag(1));
    assertEquals(11, indicator.frame);
    assertSame(app.getProfileSlot(0), app.getProfileStore().current());
    // notices off, then sound off, which stores the block
    Host.key(app, -2);
    Host.key(app, -5);
    Host.key(app, -1);
    Host.key(app, -5);
    assertFalse(app.hasFlag(1));
    assertEquals(10, indicator.frame);
    assertNull(app.getProfileStore().current());
    // Notices were switched off and the block was stored, so the next start reads flag 8 cleared.
    app = Host.start(false);
    assertFalse(app.hasFlag(8));
    // shown with sound on, the menu starts the music
    app.setFlag(1);
    Host.mainMenu(app);
    // Priority 0 belongs to profile slot 0.
    assertEquals(0, app.getProfileStore().current().priority);
  }

  // the notices toggle clears flag 8, and then no unlock is shown
  @Test
  public void noticesToggle() throws Exception
  {
    RICApp app = Host.start(true);
    MainMenu menu = Host.mainMenu(app);
    AnimatedEntity indicator = (AnimatedEntity)menu.findEntity(1002);
    assertEquals(11, indicator.frame);
    Host.focus(app, 2);
    Host.key(app, -5);
    assertFalse(app.hasFlag(8));
    assertEquals(10, indicator.frame);
    // With flag 8 clear, tryUnlock reports nothing shown.
    assertFalse(app.tryUnlock(0));
    Host.key(app, -5);
    assertTrue(app.hasFlag(8));
    assertEquals(11, indicator.frame);
    assertTrue(app.tryUnlock(0));
  }

  // item 4 lists the profiles in order; choosing one makes it current and shows popup 36880
  @Test
  public void selectProfile() throws Exception
  {
    RICApp app = Host.start(true);
    // The profiles exist before the menu is built, so items 4 and 5 are enabled.
    app.addName(name("ANNA"), 4);
    app.addName(name("BERT"), 4);
    Host.mainMenu(app);
    Host.focus(app, 4);
    Host.key(app, -5);
    Menu list = (Menu)Host.top(app, 24592);
    assertEquals(177, list.menuId);
    // Names are padded in the list, so they are trimmed before comparing.
    assertEquals("ANNA", ((AnimatedEntity)list.childList.items[0]).text.trim());
    assertEquals("BERT", ((AnimatedEntity)list.childList.items[1]).text.trim());
    Host.key(app, -2);
    Host.key(app, -5);
    Host.top(app, 36880);
    // Only the first 4 bytes are compared; the rest is the zero end and padding.
    assertEquals("BERT", new String(app.getCurrentName(), 0, 4));
    Host.key(app, -5);
    Host.top(app, 12304);
  }

  // delete asks Yes/No; Yes clears the profile and packs the order; after the last, 4 and 5 are off and grey
  @Test
  public void deleteProfile() throws Exception
  {
    RICApp app = Host.start(true);
    app.addName(name("ANNA"), 4);
    app.addName(name("BERT"), 4);
    MainMenu menu = Host.mainMenu(app);
    // Two passes delete both profiles. List 180 starts on the first in order, and in dialog 181
    // the second item confirms.
    for (int i = 0; i < 2; i++)
    {
      Host.focus(app, 5);
      Host.key(app, -5);
      assertEquals(180, ((Menu)Host.top(app, 24592)).menuId);
      Host.key(app, -5);
      Menu confirm = (Menu)Host.top(app, 24592);
      assertEquals(181, confirm.menuId);
      Host.key(app, -2);
      Host.key(app, -5);
      Host.top(app, 12304);
      if (i == 0)
      {
        // Slot 0 is freed and the order list packs to { 1, -1 }. Item 5 keeps the intro sheet
        // while a profile remains.
        assertEquals(1, app.getSelectedAt(0));
        assertEquals(-1, app.getSelectedAt(1));
        assertSame(app.introSprite, ((AnimatedEntity)menu.findEntity(5)).slot);
      }
    }
    assertEquals(-1, app.getSelectedAt(0));
    // A cleared name starts with its zero end byte.
    assertEquals(0, app.getProfileName(1)[0]);
    assertNotSame(app.introSprite, ((AnimatedEntity)menu.findEntity(4)).slot);
    assertNotSame(app.introSprite, ((AnimatedEntity)menu.findEntity(5)).slot);
    assertTrue(menu.focusedChild.id != 4 && menu.focusedChild.id != 5);
    for (int i = 0; i < menu.childList.size; i++)
      assertTrue(menu.childList.items[i].id == 6 || menu.childList.items[i].id < 4 || menu.childList.items[i].hasFlag(16) || menu.childList.items[i].id > 100);
  }

  // Quit asks Yes/No; No closes the menu, Yes stops sound and ends the MIDlet
  @Test
  public void quit() throws Exception
  {
    RICApp app = Host.start(true);
    Host.mainMenu(app);
    // Sound is switched on first so that Yes has sound to stop. In dialog 257 the second item is
    // No.
    Host.key(app, -5);
    Host.focus(app, 6);
    Host.key(app, -5);
    assertEquals(257, ((Menu)Host.top(app, 24592)).menuId);
    Host.key(app, -2);
    Host.key(app, -5);
    Host.top(app, 12304);
    assertFalse(app.destroyed);
    Host.key(app, -5);
    Host.top(app, 24592);
    Host.key(app, -5);
    assertTrue(app.destroyed);
    assertNull(app.getProfileStore());
  }

  // items 101 to 106 open scenes 1 to 6 over the menu; the right soft key comes back
  @Test
  public void scenesOneToSix() throws Exception
  {
    RICApp app = Host.start(true);
    MainMenu menu = Host.mainMenu(app);
    // Set before opening, so scene 2's form opens at level 3.
    app.levelIndex = 3;
    Class[] kinds = { TitleScene.class, Form.class, Popup.class, HighScoreScene.class, HelpScene.class, Form.class };
    for (int k = 1; k <= 6; k++)
    {
      Host.focus(app, 100 + k);
      Host.key(app, -5);
      // Waits until the new scene is on top and no focus change is pending. The menu stays below
      // it, so two are active.
      Host.until(app, () -> (app.getTopEntity() != menu) && (app.focusEntity == null));
      assertSame(kinds[k - 1], app.getTopEntity().getClass());
      assertEquals(2, app.activeCount);
      if (k == 2)
        assertEquals(3, ((Form)app.getTopEntity()).level);
      // The right soft key closes the scene.
      Host.key(app, -7);
      Host.until(app, () -> app.getTopEntity() == menu);
    }
  }
}
