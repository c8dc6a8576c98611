import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class SoundInputTest
{
  // sound slots play only with flag 1; a higher priority replaces what plays; a selected slot is the only one tried
  @Test
  public void soundSlots() throws Exception
  {
    RICApp app = Host.start(true);
    ProfileStore store = app.getProfileStore();
    // initFirstSlots fills slot 0 only, and initSlots fills the rest while keeping slot 0.
    app.initFirstSlots();
    assertNotNull(app.getProfileSlot(0));
    assertNull(app.getProfileSlot(1));
    Profile first = app.getProfileSlot(0);
    app.initSlots();
    assertSame(first, app.getProfileSlot(0));
    assertEquals(3, app.getProfileSlot(2).priority);
    // Without flag 1 nothing plays.
    app.loadSlot(1);
    assertNull(store.current());
    app.setFlag(1);
    app.loadSlot(1);
    assertSame(app.getProfileSlot(1), store.current());
    // Slot 0 does not replace slot 1 while it plays, but slot 2 with priority 3 does.
    app.loadSlot(0);
    assertSame(app.getProfileSlot(1), store.current());
    app.loadSlot(2);
    assertSame(app.getProfileSlot(2), store.current());
    app.clearCurrentProfile();
    app.selectSlot(3);
    // With slot 3 selected, slot 4 is not tried.
    app.trySelect(4);
    assertNull(store.current());
    app.trySelect(3);
    assertSame(app.getProfileSlot(3), store.current());
    // an empty slot clears the selection, so any slot is tried again
    app.selectSlot(5);
    app.trySelect(4);
    assertSame(app.getProfileSlot(4), store.current());
    app.clearCurrentProfile();
    // With flag 1, refreshProfile plays slot 0; without it nothing plays.
    app.refreshProfile();
    assertEquals(0, store.current().priority);
    app.clearFlag(1);
    app.clearCurrentProfile();
    app.refreshProfile();
    assertNull(store.current());
  }

  // keys become input bits for the top scene and those it lets through; FIRE skips a splash image; 2005 toggles the FPS figure
  @Test
  public void input() throws Exception
  {
    RICApp app = Host.start(true);
    // cameraX becomes 0 once FIRE skips the splash image.
    app.canvas.keyPressed(-5);
    Host.frame(app);
    assertEquals(0, RICApp.cameraX);
    app.canvas.keyReleased(-5);
    MainMenu menu = Host.mainMenu(app);
    app.canvas.keyPressed(-2);
    // Key -2 sets input bit 2048 while held, and the release clears it.
    assertEquals(2048, app.inputState);
    assertEquals(2, menu.focusedChild.id);
    app.canvas.keyReleased(-2);
    assertEquals(0, app.inputState);
    // a scene drawn over the menu with flag 0x4000 lets the keys through
    GameEntity over = new GameEntity();
    over.flags |= 16384;
    app.pushEntity(over);
    Host.until(app, () -> app.getTopEntity() == over);
    Host.key(app, -1);
    assertEquals(1, menu.focusedChild.id);
    boolean shown = RICApp.debugFlags[0];
    // The keys are the characters '2', '0', '0', '5'. debugKey goes back to 0 after the code.
    Host.key(app, 50);
    Host.key(app, 48);
    Host.key(app, 48);
    Host.key(app, 53);
    assertTrue(shown != RICApp.debugFlags[0]);
    assertEquals(0, app.debugKey);
  }

  // the right soft key ends the splash, and with nothing to show the game ends
  @Test
  public void rightSoftKeyEndsTheSplash() throws Exception
  {
    RICApp app = Host.start(true);
    // Two frames: one ends the splash and one finds nothing to show.
    app.canvas.keyPressed(-7);
    Host.frame(app);
    Host.frame(app);
    assertFalse(app.running);
  }

  // pausing sends event 6 and stops sound, once; resuming sends event 7 to the top scene
  @Test
  public void pauseAndResume() throws Exception
  {
    RICApp app = Host.start(true);
    MainMenu menu = Host.mainMenu(app);
    Host.key(app, -5);
    assertNotNull(app.getProfileStore().current());
    app.pauseApp();
    assertNull(app.getProfileStore().current());
    assertFalse(app.hasFlag(1));
    app.setFlag(1);
    // The second pause changes nothing, so flag 1 stays set.
    app.pauseApp();
    assertTrue(app.hasFlag(1));
    app.clearFlag(1);
    // startApp without starting a second game thread
    Field thread = RICApp.class.getDeclaredField("gameThread");
    thread.setAccessible(true);
    thread.set(app, new Thread());
    app.startApp();
    assertEquals(10, ((AnimatedEntity)menu.findEntity(1001)).frame);
    // After the resume, a pause stops sound again.
    app.pauseApp();
    assertFalse(app.hasFlag(1));
  }
}
