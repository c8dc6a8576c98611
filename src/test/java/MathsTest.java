/*
 * Checks RICApp's helpers against reference values: 20.12 fixed-point trig, square root, rotation
 * and normalising; CRC-32; zero-ended byte strings; and little-endian ints. On an app started
 * through Host, it also checks the table look-ups, the override sequence and when platformOpen
 * ends the MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathsTest
{
  // 20.12 maths against java.lang.Math
  @Test
  public void maths()
  {
    // Angles run over about ±7.3 radians on both signs; a tolerance of 8 is about 0.002 in real
    // terms.
    for (int a = -30000; a <= 30000; a += 397)
    {
      assertEquals(Math.sin(a / 4096.0) * 4096, RICApp.sin(a), 8);
      assertEquals(Math.cos(a / 4096.0) * 4096, RICApp.cos(a), 8);
    }
    for (int x = -40000; x <= 40000; x += 331)
      assertEquals(Math.atan(x / 4096.0) * 4096, RICApp.atan(x), 8);
    // atan(1.0) is π/4, and 0.7854 × 4096 ≈ 3217.
    assertEquals(3217, RICApp.atan(4096), 2);
    int[] v = { 4096, 0 };
    // 6434 is π/2 in 20.12 (1.5708 × 4096), so (1, 0) turns to (0, 1).
    RICApp.rotate(v, 6434);
    assertEquals(0, v[0], 8);
    assertEquals(4096, v[1], 8);
    int[] d = new int[2];
    // A 3-4-5 vector returns its length 5 << 12 and scales to 0.6 × 4096 ≈ 2458 and 0.8 × 4096 ≈
    // 3277.
    assertEquals(5 << 12, RICApp.normalize(d, new int[] { 3 << 12, 4 << 12 }), 2);
    assertEquals(2458, d[0], 2);
    assertEquals(3277, d[1], 2);
    assertEquals(4096, RICApp.normalize(d, new int[] { 0, 4096 }));
    assertArrayEquals(new int[] { 0, 4096 }, d);
    // A zero vector returns 0 and leaves d as the previous call set it.
    assertEquals(0, RICApp.normalize(d, new int[] { 0, 0 }));
    assertArrayEquals(new int[] { 0, 4096 }, d);
    // isqrt takes the root in 20.12: 4096² is 4096.0, its root is 64.0, which is 64 × 4096 =
    // 262144.
    assertEquals(262144, RICApp.isqrt(4096 * 4096));
    assertEquals(5793, RICApp.isqrt(8192), 1);
    assertEquals(6434, RICApp.toRad(90 << 12));
    assertEquals(3, RICApp.min(3, 7));
    assertEquals(7, RICApp.max(3, 7));
  }

  // CRC-32, numbers and strings as zero-ended bytes, little-endian ints
  @Test
  public void bytes()
  {
    byte[] digits = RICApp.stringToBytes("123456789");
    // The length 9 leaves out the zero that stringToBytes appends.
    assertEquals(0xCBF43926, RICApp.crc32(digits, 0, 9));
    assertEquals(10, digits.length);
    assertArrayEquals(new byte[] { '-', '1', '2', '0', 0 }, RICApp.intToBytes(-120));
    assertArrayEquals(new byte[] { '0', 0 }, RICApp.intToBytes(0));
    assertArrayEquals(new byte[] { 'h', 'i', 0 }, RICApp.copyString(new byte[] { 'h', 'i', 0, 'x' }));
    assertArrayEquals(new byte[] { '2', '3', 0 }, RICApp.subBytes(digits, 1, 2));
    byte[] b = new byte[6];
    // -2 is FE FF FF FF little-endian, written from offset 1 with both neighbours left at 0.
    RICApp.writeInt(-2, b, 1);
    assertArrayEquals(new byte[] { 0, -2, -1, -1, -1, 0 }, b);
    assertEquals(-2, RICApp.readInt(b, 1));
  }

  // the table look-ups, and the override sequence that replaces the level table while it runs
  @Test
  public void tables() throws Exception
  {
    RICApp app = Host.start(true);
    assertEquals(GameTables.CYCLE_VALUES[1], RICApp.cycleValue(5));
    assertEquals(GameTables.OCTANT_VALUES[1], RICApp.octantValue(9));
    assertEquals(GameTables.LEVEL_VALUES[5], RICApp.levelValue(85));
    assertEquals(GameTables.QUARTER_VALUES[2], RICApp.quarterValue(6));
    assertEquals(GameTables.PHASE_VALUES[3], RICApp.phaseValue(7));
    assertEquals(GameTables.LOOKUP_TABLE[1][2], RICApp.lookupTable(5, 2));
    assertEquals(-1, RICApp.lookupTable(0, 9));
    app.pendingIndex = -1;
    assertEquals(GameTables.LEVEL_SEQUENCE[3], app.nextTableValue(83));
    app.pendingIndex = 1;
    assertEquals(GameTables.OVERRIDE_SEQUENCE[1], app.nextTableValue(83));
    // From the last override index, the next value is entry 0 and the index wraps to 0.
    app.pendingIndex = GameTables.OVERRIDE_SEQUENCE.length - 1;
    assertEquals(GameTables.OVERRIDE_SEQUENCE[0], app.nextTableValue(83));
    assertEquals(0, app.pendingIndex);
  }

  // platformOpen ends the MIDlet only when the platform asks for it
  @Test
  public void platformOpen() throws Exception
  {
    RICApp app = Host.start(true);
    app.platformOpen("http://localhost/");
    assertFalse(app.destroyed);
    // exitFirst is static on Host, so finally resets it for later tests.
    Host.exitFirst = true;
    try
    {
      app.platformOpen("http://localhost/");
    }
    finally
    {
      Host.exitFirst = false;
    }
    assertTrue(app.destroyed);
  }
}
