import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class StartTest
{
  // splash images, their letterbox, then scene 8 on a first run
  @Test
  public void firstRunShowsTheSplashThenTheLanguageChoice() throws Exception
  {
    RICApp app = Host.start(true);
    assertEquals(176, app.screenWidth);
    assertEquals(220, app.screenHeight);
    // the second splash image, 176 x 208, sets a letterbox of 12 pixels at the top
    Host.until(app, () -> RICApp.cameraX != -9999);
    assertEquals(0, RICApp.cameraX);
    assertEquals(12, RICApp.letterboxTop);
    assertEquals(208, app.gameHeight());
    GameEntity scene = Host.top(app, 4112);
    assertTrue(scene instanceof Form);
    assertEquals(5, ((MapScene)scene).childList.size);
  }

  // a forced language loads its text; the one chosen on scene 8 is kept and applied at the next start
  @Test
  public void forcedAndChosenLanguage() throws Exception
  {
    // UNITYFORCELANGUAGE set to FR loads French text before any choice is made.
    RICApp app = Host.start(true, "UNITYFORCELANGUAGE", "FR");
    assertEquals("Patientez", RICApp.getResourceString(83));
    Host.top(app, 4112);
    // Two steps down and select choose language 3, which switches the texts at once.
    Host.key(app, -2);
    Host.key(app, -2);
    Host.key(app, -5);
    assertEquals(3, app.getLanguage());
    assertEquals("Bitte warten", RICApp.getResourceString(83));
    Host.top(app, 16);
    // The chosen language comes from the stored block at the next start.
    app = Host.start(false);
    assertEquals("Bitte warten", RICApp.getResourceString(83));
    Host.top(app, 16);
  }

  // the save block persists across starts; when it can't be stored, dialog 240/241, then on without saving
  @Test
  public void saveBlockPersistsOrTheGameGoesOnWithout() throws Exception
  {
    RICApp app = Host.start(true);
    Host.mainMenu(app);
    app.addName(RICApp.stringToBytes("ANNA"), 4);
    app.setFlag(32);
    assertTrue(app.saveProfile());
    app = Host.start(false);
    assertEquals("ANNA", new String(app.getProfileName(0), 0, 4));
    assertTrue(app.hasFlag(32));
    assertEquals(1, app.getLanguage());
    // a store that can't be opened
    Field name = RICApp.class.getDeclaredField("recordName");
    name.setAccessible(true);
    // A null recordName makes opening the store fail, and dialog 20496 follows.
    name.set(app, null);
    GameEntity dialog = Host.top(app, 20496);
    assertEquals("Cannot save", ((AnimatedEntity)dialog.children.items[0]).text);
    assertEquals("Saving is off", ((AnimatedEntity)dialog.children.items[1]).text);
    Host.key(app, -5);
    // After select, the game runs on with noRecordStore set and saves nothing.
    assertTrue(app.noRecordStore);
    Host.top(app, 16);
    Host.key(app, -5);
    MainMenu menu = (MainMenu)Host.top(app, 12304);
    // without saving, the profile items are hidden and can't take focus
    assertTrue(menu.findEntity(4).hasFlag(1) || !menu.childList.contains(menu.findEntity(4)));
    for (int i = 0; i < menu.childList.size; i++)
      assertTrue((menu.childList.items[i].id != 4) && (menu.childList.items[i].id != 5));
  }
}
