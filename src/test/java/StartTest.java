import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
  // job 1: splash images, their letterbox, then scene 8 on a first run
  @Test
  public void firstRunShowsTheSplashThenTheLanguageChoice() throws Exception
  {
    RICApp app = Host.start(true);
    assertEquals(176, app.screenWidth);
    assertEquals(220, app.screenHeight);
    assertNotNull(app.introSprite);
    // the second splash image, 176 x 208, sets a letterbox of 12 pixels at the top
    Host.until(app, () -> RICApp.cameraX != -9999);
    assertEquals(0, RICApp.cameraX);
    assertEquals(12, RICApp.letterboxTop);
    assertEquals(208, app.gameHeight());
    GameEntity scene = Host.top(app, 4112);
    assertTrue(scene instanceof Form);
    assertEquals(5, ((MapScene)scene).childList.size);
  }
}
