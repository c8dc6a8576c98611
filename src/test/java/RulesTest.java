import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest
{
  private static byte[] name(String s)
  {
    return RICApp.stringToBytes(s);
  }

  private static String text(byte[] b)
  {
    // Names are zero-ended, so only the bytes before the first zero count.
    return new String(b, 0, RICApp.nullTermLength(b));
  }

  // profiles take the first free place and the order list; names are checked whole
  @Test
  public void profilesAndNames() throws Exception
  {
    RICApp app = Host.start(true);
    assertTrue(app.isNameFree(name("ANNA"), 4, true));
    app.addName(name("ANNA"), 4);
    app.addName(name("BERT"), 4);
    // The order list holds slot indexes in the order they were added, with -1 after the last.
    assertEquals(0, app.getSelectedAt(0));
    assertEquals(1, app.getSelectedAt(1));
    // The profile added last becomes the current one.
    assertEquals("BERT", text(app.getCurrentName()));
    assertFalse(app.isNameFree(name("ANNA"), 4, true));
    // a prefix of a stored name is free, and so is the current profile's own name when renaming
    assertTrue(app.isNameFree(name("ANN"), 3, true));
    // With false, the current profile's own name counts as free.
    assertTrue(app.isNameFree(name("BERT"), 4, false));
    assertFalse(app.isNameFree(name("BERT"), 4, true));
    // names keep 7 characters
    app.setCurrentName(name("BERTRAND"), 8);
    // Eight letters are cut to 7.
    assertEquals("BERTRAN", text(app.getCurrentName()));
    // an empty name is refused; a freed place is taken again and the order list stays packed
    app.addName(new byte[] { 0 }, 1);
    assertEquals(-1, app.getSelectedAt(2));
    // Clearing slot 0 shifts the order list left to { 1, -1 }.
    app.clearSlot(0);
    assertEquals(1, app.getSelectedAt(0));
    assertEquals(-1, app.getSelectedAt(1));
    // CARL takes the freed slot 0 but goes to the end of the order list.
    app.addName(name("CARL"), 4);
    assertEquals("CARL", text(app.getProfileName(0)));
    assertEquals(0, app.getSelectedAt(1));
  }

  // a run's timer and score go into the score table of the profile, in order
  @Test
  public void runsAndTheScoreTable() throws Exception
  {
    RICApp app = Host.start(true);
    app.addName(name("ANNA"), 4);
    app.initSlot(0);
    app.advanceSlot(3, 2, 500, 40);
    app.advanceSlot(1, 1, 700, 60);
    assertEquals(2, app.getSlotRetries());
    assertEquals(2, app.getSlotLevel());
    assertEquals(1, app.getSlotRank());
    assertTrue(app.tryNextLevel(900, 5));
    assertEquals("ANNA", text(app.getEntryName(1, 0)));
    assertEquals(900, app.getEntryScore(1, 0));
    assertEquals(105, app.getEntryTime(1, 0));
    // a lower timer places below, one of 0 does not place
    app.initSlot(0);
    assertTrue(app.tryNextLevel(300, 0));
    // A lower timer goes to index 1, below the entry of 900.
    assertEquals(300, app.getEntryScore(1, 1));
    app.initSlot(0);
    assertFalse(app.tryNextLevel(0, 0));
    // a run under an override leaves the table and ends the override
    app.pendingIndex = 0;
    app.initSlot(0);
    assertFalse(app.tryNextLevel(1000, 0));
    assertEquals(-1, app.pendingIndex);
    // The entry of 900 made before the override stays first.
    assertEquals(900, app.getEntryScore(1, 0));
    // without a profile name the entry takes text 13, in table 0
    app.clearSlot(0);
    app.initSlot(0);
    assertTrue(app.tryNextLevel(50, 0));
    // The name comes from text 13, and the entry goes to table 0 rather than 1.
    assertEquals("NO NAME", text(app.getEntryName(0, 0)));
  }

  // level marks, targets, counters and the B flags of the current profile
  @Test
  public void levelMarksCountersAndFlags() throws Exception
  {
    RICApp app = Host.start(true);
    app.addName(name("ANNA"), 4);
    app.initSlot(5);
    app.recordScore(20, 3);
    app.recordScore(2, 1);
    assertEquals(15, app.getSlotHighNibble(5));
    assertEquals(1, app.getSlotLowNibble(5));
    // a target keeps the lowest level it was reached at
    assertTrue(app.reachTarget(2));
    app.initSlot(7);
    assertFalse(app.reachTarget(2));
    // levels below the target get the mark 3; counting them sets all but the last reached to 15
    assertTrue(app.setTargetLevel(90, false));
    assertEquals(80, app.getSlotLevel());
    assertEquals(3, app.getSlotLowNibble(40));
    assertFalse(app.allRequirementsMet());
    assertTrue(app.setTargetLevel(80, true));
    // Level 79 was the last reached, so it keeps 0.
    assertEquals(15, app.getSlotHighNibble(78));
    assertEquals(0, app.getSlotHighNibble(79));
    assertFalse(app.allRequirementsMet());
    // Once level 79 gets its marks, every requirement is met.
    app.initSlot(79);
    app.recordScore(3, 3);
    assertTrue(app.allRequirementsMet());
    app.resetCounter();
    // The counter is reached only at the 12th increment.
    for (int i = 0; i < 11; i++)
      app.incCounter();
    assertFalse(app.counterReached());
    app.incCounter();
    assertTrue(app.counterReached());
    assertFalse(app.hasAnyFlagB());
    app.setSlotFlagB(8);
    // 8 is 1 << 3, so only bit 3 is set.
    assertTrue(app.hasBitB(3));
    assertFalse(app.hasBitB(2));
    app.clearFlagsB();
    assertFalse(app.hasAnyFlagB());
  }

  // an unlock shows its popup once per index, built from UNLOCK_TABLE
  @Test
  public void unlocksShowOnce() throws Exception
  {
    RICApp app = Host.start(true);
    Host.mainMenu(app);
    assertTrue(app.tryUnlock(4));
    GameEntity popup = Host.top(app, 32784);
    assertTrue(popup instanceof UnlockPopup);
    // Index 4 is shown as 5, and the icon frame equals the index.
    assertEquals("Unlocked 5", ((AnimatedEntity)popup.children.items[1]).text);
    assertEquals(4, ((AnimatedEntity)popup.children.items[2]).frame);
    assertTrue(app.hasBitB(4));
    Host.key(app, -5);
    Host.top(app, 12304);
    // Bit 4 stays set, so the same unlock is not shown again.
    assertFalse(app.tryUnlock(4));
    app.unlockEvent(30);
    assertEquals(0, app.waitingList.size);
  }
}
