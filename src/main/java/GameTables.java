/**
 * The game's tables. The game's own figures are not in the repository: these are plain values of
 * the shapes the code reads.
 */
public interface GameTables
{
  // packed files: the byte count in the upper 20 bits, the file name in the low 12
  public static final int[] RESOURCE_TABLE = { 5832720, 1065147 };

  // image id and background colour of each splash screen, ended by a negative id
  public static final int[][] SPLASH_SCREENS = { { 524289, 16777215 }, { 1036290, 0 }, { -1, 0 } };

  // sound resource id and priority of each sound slot, 0 for none
  public static final int[][] PROFILE_SLOT_DATA = { { 187, 1 }, { 4283, 2 }, { 8379, 3 }, { 12475, 4 }, { 16571, 5 }, 
    { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };

  // layout, text id and sprite frame of each unlock
  public static final int[][] UNLOCK_TABLE = { 
    { 32784, 100, 0 }, { 32784, 101, 1 }, { 32784, 102, 2 }, { 32784, 103, 3 }, { 32784, 104, 4 }, { 32784, 105, 5 }, 
    { 32784, 106, 6 }, { 32784, 107, 7 }, { 32784, 108, 8 }, { 32784, 109, 9 }, { 32784, 110, 10 }, { 32784, 111, 11 }, 
    { 32784, 112, 0 }, { 32784, 113, 1 }, { 32784, 114, 2 }, { 32784, 115, 3 }, { 32784, 116, 4 }, { 32784, 117, 5 }, 
    { 32784, 118, 6 }, { 32784, 119, 7 }, { 32784, 120, 8 }, { 32784, 121, 9 }, { 32784, 122, 10 }, { 32784, 123, 11 }, 
    { 32784, 124, 0 }, { 32784, 125, 1 }, { 32784, 126, 2 }, { 32784, 127, 3 }, { 32784, 128, 4 }, { 32784, 129, 5 } };

  /**
   * This and LEVEL_VALUES both hold 80 entries.
   */
  public static final int[] LEVEL_SEQUENCE = { 
    0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 
    20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 
    40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 
    60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79 };

  /**
   * Entry i is 100 + 5 * i, so entry 79 is 495.
   */
  public static final int[] LEVEL_VALUES = { 
    100, 105, 110, 115, 120, 125, 130, 135, 140, 145, 150, 155, 160, 165, 170, 175, 180, 185, 190, 195, 
    200, 205, 210, 215, 220, 225, 230, 235, 240, 245, 250, 255, 260, 265, 270, 275, 280, 285, 290, 295, 
    300, 305, 310, 315, 320, 325, 330, 335, 340, 345, 350, 355, 360, 365, 370, 375, 380, 385, 390, 395, 
    400, 405, 410, 415, 420, 425, 430, 435, 440, 445, 450, 455, 460, 465, 470, 475, 480, 485, 490, 495 };

  // ended by a negative value
  public static final int[] OVERRIDE_SEQUENCE = { 7, 3, 5, -1 };

  // rows of a key and a value for each of four levels, ended by a negative key
  public static final int[][] LOOKUP_TABLE = { { 1, 10, 11, 12, 13 }, { 2, 20, 21, 22, 23 }, { 3, 30, 31, 32, 33 }, { -1, 0, 0, 0, 0 } };

  /**
   * Four entries, like QUARTER_VALUES and PHASE_VALUES.
   */
  public static final int[] CYCLE_VALUES = { 1, 2, 3, 4 };

  // quarter turns in the angle unit of RICApp.sin
  public static final int[] QUARTER_VALUES = { 0, 6434, 12868, 19302 };

  /**
   * QUARTER_VALUES steps by 6434, so a full turn is 25736. OCTANT_VALUES steps by half of that,
   * 3217.
   */
  public static final int[] PHASE_VALUES = { 0, 1, 0, -1 };

  // eighth turns in the angle unit of RICApp.sin
  public static final int[] OCTANT_VALUES = { 0, 3217, 6434, 9651, 12868, 16085, 19302, 22519 };
}
