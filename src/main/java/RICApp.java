/*
 * Runs the game as a MIDP MIDlet. startApp shows the canvas and starts a thread whose run loop
 * calls updateFrame and paint until running is cleared. updateFrame runs initGame on its first
 * call, then plays the splash sequence, then moves GameEntity objects through the waiting, loading
 * (focus), active and removed lists that form the screen stack. A 1309-byte saveData block holds
 * the global flags, the language, four score tables of ten entries and five 112-byte player
 * profiles; it is read and written as a single RecordStore record and reached through offset-based
 * accessors keyed by the current slot in byte 5. Numbered resource files feed loadBytes, a
 * reference-counted image cache and the per-language text block, and a set of helpers with 12
 * fractional bits provides square root, sine, cosine, arctangent, normalising and rotation.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * Runnable so that run() can serve as the game thread started in startApp; the tables used
 * throughout are reached as GameTables constants.
 */
public class RICApp extends MIDlet implements Runnable, GameTables
{
    /**
     * While true and no entity is loading, paint draws the current scene's left and right soft-key
     * buttons over the letterbox.
     */
    public boolean showOverlay = true;
    public String statusText = null;

    /**
     * Record store name; loadProfile fills it in before the first read and saveProfile reuses it.
     */
    private String recordName;
    // scratch area
    private byte[] scratchBytes = new byte[8];

    // header & game data
    private byte[] saveData = new byte[1309];

    /**
     * Index into GameTables.OVERRIDE_SEQUENCE, or -1 for none; while it is set, nextTableValue
     * returns override values instead of LEVEL_SEQUENCE, and tryNextLevel resets it and skips the
     * score-table insert.
     */
    public int pendingIndex;
    public int pendingScore;

    // splash screen timer
    private int sceneTimer;
    // current splash image index
    private int stageIndex;
    // current splash image
    private Image splashImage;
    // current background colour
    private int backgroundColor;
    /**
     * Centered entity with content 83; paintScene draws it while the first entity is still loading
     * and nothing is active, and initGame sets its content again after each language change.
     */
    private AnimatedEntity menuScreen;

    // loading progress in percent, -1 when hidden
    private int progressPercent;

    // entity management
    protected GameEntity[] entities = new GameEntity[20];
    // number of slots used in list above
    protected int entityCount;

    // current game level
    public int levelIndex;

    /**
     * Object handed to profileStore.attach by refreshProfile; it is created in the constructor and
     * created again there whenever attach fails.
     */
    private Profile profile;
    /**
     * Filled lazily from GameTables.PROFILE_SLOT_DATA, whose rows give each slot an init value and
     * a priority; selectSlot and loadSlot ignore a null slot.
     */
    private Profile[] profileSlots = new Profile[11];

    // all temporarily loaded data resources...
    public byte[][] resourceCache = new byte[20][];
    // (given id)
    public int[] resourceIds = new int[20];

    // are we initialised?
    protected boolean started = false;
    // defines when game loop runs
    protected boolean running = false;

    // graphics used for all drawing...
    private Graphics graphics;

    // array of event flags
    private int[] eventBitTable;
    // current event mask
    protected int eventFlags;
    /**
     * Bits set by other code: 0x20000 ends the splash sequence at once and 0x1000 skips to the
     * next splash image; cleared whenever a loaded entity becomes active and on every startApp.
     */
    protected int sceneFlags;
    /**
     * A nonzero value requests createScene(9, stateCode) on the second frame that follows;
     * updateFrame sets 7 or 8 when the splash sequence ends.
     */
    protected int stateCode;
    /**
     * Flips on each frame while stateCode is set, which gives the one-frame delay before the scene
     * is created.
     */
    private boolean flashToggle;

    /**
     * The entity stack: the last item below activeCount is the top; items at or beyond activeCount
     * have already been popped and wait in removedList.
     */
    public EntityList activeList = new EntityList();
    /**
     * Entities pushed but not yet loaded; updateFrame moves the first one into focusEntity when no
     * other entity is loading.
     */
    public EntityList waitingList = new EntityList();
    /**
     * Entities to take off the stack; updateFrame sends each one event 1, disposes it and drops it
     * from every list.
     */
    public EntityList removedList = new EntityList();

    /**
     * Entity being loaded step by step before it joins activeList; focusTimer holds its progress
     * from 0 to 100, or -1 after a failure.
     */
    public GameEntity focusEntity;
    public int focusTimer;

    // number of entities on the active stack
    public int activeCount;
    // used to force redraw immediately
    public boolean forceRedraw;
    /**
     * When set, the next paintScene draws nothing and clears it, so that frame keeps the previous
     * image.
     */
    public boolean skipPaint;

    /**
     * A nonzero value makes createScene mode 2 call resetEntities before it builds its Form.
     */
    public int screenState = 0;

    protected ProfileStore profileStore;
    /**
     * Index into profileSlots last accepted by selectSlot, or -1 when the requested slot was
     * missing.
     */
    public int selectedSlot;

    /**
     * Last raw key bit mask passed to setInputState; it is XORed with the new mask to find changed
     * bits.
     */
    protected int inputState;

    /**
     * Set by destroyApp; after that startApp does nothing and run does not destroy the app a
     * second time.
     */
    public boolean destroyed;

    // the sprite sheets loaded so far, shared by id and variant
    private EntityList loadedSprites = new EntityList();

    // id for given index of the image cache
    private int[] imageIds = new int[16];
    // image cache mode for given index
    private int[] imageModes = new int[16];
    // array of image reference counts
    private int[] imageRefs = new int[16];
    // cached images
    private Image[] imageCache = new Image[16];
    // text data block of the current language
    private byte[] gameData;

    /**
     * Packed resource id of the current language's text block, read by loadGameData.
     */
    public int resourceId;

    /**
     * When true, saveProfile skips the record store and reports success.
     */
    public boolean noRecordStore;

    public Random random;

    /**
     * Assigned by a background thread started in initGame, so it stays null until that load
     * returns; getSpriteFor can hand out that null.
     */
    public Entity introSprite;
    /**
     * Byte sequences set for indexes 0 to 9 in initGame; index 10 is never filled here.
     */
    public byte[][] keyCodeSequences = new byte[11][];

    /**
     * Set by the constructor and startApp and cleared by destroyApp; the static helpers loadBytes
     * and getResourceBytes read through it.
     */
    public static RICApp instance;

    /**
     * Canvas shown by startApp; paint draws into its Graphics and flushGraphics shows the result.
     */
    public GameDisplay canvas = new GameDisplay(this);

    // display y resolution
    public int screenHeight;
    // display x resolution
    public int screenWidth;

    public String appVersion;
    public String appVendor;
    public String appName;

    private Thread gameThread;
    /**
     * Milliseconds since the previous frame as passed to updateFrame, which caps it at 500 outside
     * the splash phase.
     */
    private int frameDelta;

    /**
     * 0 until run starts; afterwards the time at which the last frame began.
     */
    private long lastFrameTime = 0;

    public static int frameCounter = 0;

    public static boolean debugMode = false;

    public static boolean soundEnabled;

    /**
     * Built once at class load; each entry is the CRC-32 remainder for one byte value, so crc32
     * can process a whole byte per step.
     */
    private static final long[] crcTable = buildCrcTable();

    /**
     * Read from the SOFTKEYSWAP application property in initGame; Y or y makes paint mirror the
     * soft-key buttons.
     */
    public static boolean swapSoftKeys;

    /**
     * Last input bit that changed, or the 0xa0000 bits of the mask when no entity is on screen.
     */
    public static int lastEventBits;

    /**
     * Left offset of the game area in pixels; -9999 until updateFrame measures the second splash
     * image, after which paint positions everything relative to the game area.
     */
    protected static int cameraX = -9999;
    /**
     * Pixels to the right of the game area; together with cameraX it centers a narrower image
     * horizontally.
     */
    protected static int letterboxRight = 0;
    /**
     * Margin above the game area; updateFrame gives it all of the spare height.
     */
    protected static int letterboxTop = 0;
    /**
     * updateFrame always computes this as 0, because letterboxTop already takes the whole spare
     * height.
     */
    protected static int letterboxBottom = 0;
    /**
     * Colour of the letterbox bars, taken in paint from the current scene's backgroundColor.
     */
    protected static int borderColor = 0;

    /**
     * Language whose text block is loaded; applyLanguage compares it with saveData byte 4 so the
     * same block is not read twice.
     */
    public static int languageIndex = 1;

    private Entity cachedSprite;
    /**
     * Created once by ensureTitleSprite and returned by resolveSprite for a matching id.
     */
    private Entity cachedTitleSprite;

    /**
     * Last entity painted by paintScene, or the loading focus entity; paint takes its border
     * colour and soft-key buttons from it.
     */
    GameEntity currentScene = null;
    long lastFpsTime = 0;
    /**
     * run counts frames here and copies the count into fpsDisplay once a second; paint shows it
     * while debugFlags[0] is set.
     */
    int framesThisSecond = 0;
    int fpsDisplay = 0;

    /**
     * Set when createScene builds the mode 8 Form.
     */
    static boolean finalSceneShown = false;
    /**
     * Cleared when the mode 1 TitleScene is created and set by the Form modes 2 and 6.
     */
    public static boolean inGameplay = true;
    /**
     * Cleared by pauseGame so that it acts only once per pause; startApp sets it again.
     */
    protected boolean active = true;
    protected boolean pauseRequested = false;
    /**
     * While set, run keeps looping without sleeping, updating or painting.
     */
    public static boolean suspended = false;
    /**
     * Toggled by handleDebugKeys; paint shows the frame rate while index 0 is set.
     */
    public static boolean[] debugFlags = new boolean[9];
    /**
     * Code set by other code; handleDebugKeys matches it on the next frame and resets it to 0 when
     * it is known.
     */
    public int debugKey = 0;

    /**
     * Only sentinel values are set here; the display, tables and save data are prepared in
     * startApp and initGame. sceneTimer starts at 1 so that paint stays in its splash branch and
     * draws the progress bar while initGame runs, before started is set.
     */
    public RICApp()
    {
        super();
        instance = this;
        this.random = new Random();

        pendingIndex = -1;
        this.sceneTimer = 1;
        this.stageIndex = -1;

        this.progressPercent = -1;
        profile = new Profile();
        profile.init(20667);
    }

    /**
     * saveData header: bytes 0-3 hold the global flag word (little-endian), byte 4 the language
     * code (1 to 5 in applyLanguage, 0 when none is stored), byte 5 the current profile slot,
     * bytes 6-10 the slot order list (-1 marks an empty place), bytes 11-28 eighteen best values
     * used by reachTarget, bytes 29-748 the score tables and bytes 749-1308 five profiles of 112
     * bytes.
     */
    public final int getLanguage()
    {
        return saveData[4] & 255;
    }

    private final int getSlot()
    {
        return saveData[5] & 255;
    }

    /**
     * Maps language codes 1 to 5 to the packed id of that language's text block and reloads
     * gameData; any other code loads nothing but is still stored in languageIndex. The early
     * return when the code matches keeps a block from being read twice.
     */
    public final void applyLanguage()
    {
        int lang = this.getLanguage();
        if (lang == languageIndex) return;
        switch (lang)
        {
            case 1:
                resourceId = 31232290;
                loadGameData();
                break;
            case 2:
                resourceId = 36278563;
                loadGameData();
                break;
            case 3:
                resourceId = 35586340;
                loadGameData();
                break;
            case 4:
                resourceId = 34631973;
                loadGameData();
                break;
            case 5:
                resourceId = 35148070;
                loadGameData();
                break;
            default:
                break;
        }

        languageIndex = lang;

    }
    /**
     * Entry n of the 18 values at bytes 11-28; loadProfile sets each one to 80 before the record
     * is read.
     */
    private final int getSlotEntry(int n)
    {
        return saveData[11 + n] & 255;
    }

    /**
     * Each profile at 749 + slot * 112 holds the name at 0-7, a counter at 8, a flag word at 9-12,
     * a second flag word at 13-16, single bytes for level 17, kills 18, deaths 19, hits 20,
     * retries 21, a 4-byte timer at 22, lives 26, rank 27, a 4-byte score at 28, and at 32-111
     * eighty bytes that each hold two 4-bit values. Slot 4 ends at 749 + 448 + 111 = 1308, the
     * last byte of saveData.
     */
    private final int readScore()
    {
        return readInt(this.saveData, 749 + this.getSlot() * 112 + 28);
    }

    /**
     * Writes the order list at bytes 6-10, so index must be 0 to 4.
     */
    private final void setSelectedAt(int index, int n)
    {
        saveData[6 + index] = (byte)n;
    }

    private final void setSlotEntry(int n, int v)
    {
        saveData[11 + n] = (byte)v;
    }

    private final void setSlotLevel(int n)
    {
        saveData[749 + this.getSlot() * 112 + 17] = (byte)n;
    }

    private final void setSlotHits(int n)
    {
        saveData[749 + this.getSlot() * 112 + 20] = (byte)n;
    }

    private final void setSlotLives(int n)
    {
        saveData[749 + this.getSlot() * 112 + 26] = (byte)n;
    }

    private final void setSlotTimer(int n)
    {
        writeInt(n, this.saveData, 749 + this.getSlot() * 112 + 22);
    }

    private final void setSlotScore(int n)
    {
        writeInt(n, this.saveData, 749 + this.getSlot() * 112 + 28);
    }

    /**
     * Keeps the low nibble and replaces the high one; n is masked to 4 bits, so 17 is stored as 1.
     * idx selects one of the 80 nibble bytes.
     */
    private final void setSlotHighNibble(int idx, int n)
    {
        int offset = 749 + this.getSlot() * 112 + 32 + idx;
        saveData[offset] &= 0xF;
        saveData[offset] = (byte)(saveData[offset] | (n & 0xF) << 4);
    }

    /**
     * Keeps the high nibble; after byte promotion the 0xFFFFFFF0 mask clears only bits 0-3.
     */
    private final void setSlotLowNibble(int idx, int n)
    {
        int offset = 749 + this.getSlot() * 112 + 32 + idx;
        saveData[offset] &= 0xFFFFFFF0;
        saveData[offset] = (byte)(saveData[offset] | n & 0xF);
    }

    /**
     * Tests the global flag word at bytes 0-3 and is true if any of the given bits is set, so
     * hasFlag(9) holds when either bit 1 or bit 8 is set.
     */
    public final boolean hasFlag(int flags)
    {
        if ((readInt(this.saveData, 0) & flags) != 0)
        {
            return true;
        }
        return false;
    }

    public final void clearFlag(int flags)
    {
        writeInt(readInt(this.saveData, 0) & ~flags, this.saveData, 0);
    }

    public final void setFlag(int flags)
    {
        writeInt(readInt(this.saveData, 0) | flags, this.saveData, 0);
    }

    /**
     * Returns the signed byte, so an empty place in the order list reads as -1.
     */
    public final int getSelectedAt(int k)
    {
        return saveData[6 + k];
    }

    /**
     * Score table n (0-3) holds ten 18-byte entries at 29 + (n * 10 + e) * 18, with the name at
     * 0-7, values at 8-11 and 12-15 and single bytes at 16 and 17; table 1, entry 2 starts at 29 +
     * 12 * 18 = 245. The result is the shared scratchBytes array, which the next name getter
     * overwrites.
     */
    public final byte[] getEntryName(int n, int e)
    {
        System.arraycopy(this.saveData, 29 + (n * 10 + e) * 18 + 0, this.scratchBytes, 0, 8);
        return this.scratchBytes;
    }

    /**
     * Value at entry offset 8; insertEntry stores the profile timer here and findInsertIndex
     * orders the table by it.
     */
    public final int getEntryScore(int n, int e)
    {
        return readInt(this.saveData, 29 + (n * 10 + e) * 18 + 8);
    }

    /**
     * Value at entry offset 12; insertEntry stores the profile score here.
     */
    public final int getEntryTime(int n, int e)
    {
        return readInt(this.saveData, 29 + (n * 10 + e) * 18 + 12);
    }

    /**
     * Returns the same shared scratch buffer as getEntryName.
     */
    public final byte[] getProfileName(int n)
    {
        System.arraycopy(this.saveData, 749 + n * 112 + 0, this.scratchBytes, 0, 8);
        return this.scratchBytes;
    }

    public final byte[] getCurrentName()
    {
        System.arraycopy(this.saveData, 749 + this.getSlot() * 112 + 0, this.scratchBytes, 0, 8);
        return this.scratchBytes;
    }

    public final int getSlotLevel()
    {
        return this.saveData[749 + this.getSlot() * 112 + 17] & 255;
    }

    public final int getSlotKills()
    {
        return this.saveData[749 + this.getSlot() * 112 + 18] & 255;
    }

    public final int getSlotDeaths()
    {
        return this.saveData[749 + this.getSlot() * 112 + 19] & 255;
    }

    public final int getSlotRetries()
    {
        return this.saveData[749 + this.getSlot() * 112 + 21] & 255;
    }

    public final int getSlotTimer()
    {
        return readInt(this.saveData, 749 + this.getSlot() * 112 + 22);
    }

    public final int getSlotLives()
    {
        return this.saveData[749 + this.getSlot() * 112 + 26] & 255;
    }

    public final int getSlotRank()
    {
         return this.saveData[749 + this.getSlot() * 112 + 27] & 255;
    }

    public final int getSlotHighNibble(int n)
    {
        return (this.saveData[749 + this.getSlot() * 112 + 32 + n] & 240) >> 4;
    }

    public final int getSlotLowNibble(int n)
    {
         return this.saveData[749 + this.getSlot() * 112 + 32 + n] & 15;
    }

    public final void setSlot(int n)
    {
        saveData[5] = (byte)n;
    }

    public final void setLanguage(int n)
    {
        saveData[4] = (byte)n;
    }

    /**
     * Copies at most 7 bytes and zero-fills the rest of the first seven; byte 7 of the name area
     * is left as it was. A 3-byte name fills bytes 0-2 and zeroes bytes 3-6.
     */
    public final void setCurrentName(byte[] array, int nameLength)
    {
        int i = 0;
        int off = 749 + this.getSlot() * 112 + 0;
        while (i < 7 && i < nameLength)
        {
            saveData[off + i] = array[i];
            ++i;
        }
        while (i < 7)
        {
            saveData[off + i] = 0;
            ++i;
        }
    }

    public final void setSlotKills(int n)
    {
        saveData[749 + this.getSlot() * 112 + 18] = (byte)n;
    }

    public final void setSlotDeaths(int n)
    {
        saveData[749 + this.getSlot() * 112 + 19] = (byte)n;
    }

    public final void setSlotRetries(int n)
    {
        saveData[749 + this.getSlot() * 112 + 21] = (byte)n;
    }

    public final void setSlotRank(int n)
    {
        saveData[749 + this.getSlot() * 112 + 27] = (byte)n;
    }

    public final void resetCounter()
    {
        saveData[749 + this.getSlot() * 112 + 8] = 0;
    }

    /**
     * Byte arithmetic on the counter at profile offset 8; counterReached compares the signed byte
     * with 12.
     */
    public final void incCounter()
    {
        int off = 749 + this.getSlot() * 112 + 8;
        ++saveData[off];
    }

    public final boolean counterReached()
    {
        if (this.saveData[749 + this.getSlot() * 112 + 8] >= 12)
        {
            return true;
        }
        return false;
    }

    /**
     * Tests the profile flag word at 9-12; initSlot sets its top bit and tryNextLevel clears it.
     */
    public final boolean hasSlotFlag(int n)
    {
        int offset = 749 + this.getSlot() * 112 + 9;
        if ((readInt(this.saveData, offset) & n) != 0)
        {
            return true;
        }
        return false;
    }

    public final void clearSlotFlag(int n)
    {
        int offset = 749 + this.getSlot() * 112 + 9;
        writeInt(readInt(this.saveData, offset) & ~n, this.saveData, offset);
    }

    public final void setSlotFlag(int n)
    {
        int offset = 749 + this.getSlot() * 112 + 9;
        writeInt(readInt(this.saveData, offset) | n, this.saveData, offset);
    }

    /**
     * Second flag word at 13-16, one bit per unlock index; unlockEvent sets these bits.
     */
    public final void setSlotFlagB(int n)
    {
        int offset = 749 + this.getSlot() * 112 + 13;
        writeInt(readInt(this.saveData, offset) | n, this.saveData, offset);
    }

    public final boolean hasAnyFlagB()
    {
        int offset = 749 + this.getSlot() * 112 + 13;
        if (readInt(this.saveData, offset) != 0)
        {
            return true;
        }
        return false;
    }

    public final void clearFlagsB()
    {
        int offset = 749 + this.getSlot() * 112 + 13;
        writeInt(0, this.saveData, offset);
    }

    public final boolean hasBitB(int n)
    {
        int offset = (749 + this.getSlot() * 112 + 13);
        if ((readInt(this.saveData, offset) & 1 << n) != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Accepts only indexes 0 to 29. The popup takes three values from row idx of UNLOCK_TABLE, the
     * matching bit is set in the profile's second flag word, and pushEntity queues the popup so it
     * loads and appears after any entity already waiting.
     */
    public final void unlockEvent(int idx)
    {
        if (0 <= idx && idx < 30)
        {
            UnlockPopup unlock = new UnlockPopup(GameTables.UNLOCK_TABLE[idx][0], GameTables.UNLOCK_TABLE[idx][1], -1, GameTables.UNLOCK_TABLE[idx][2]);
            this.setSlotFlagB(1 << idx);

            this.pushEntity(unlock);
        }
    }

    /**
     * Shows an unlock only while global flag 8 is set (loadProfile sets it by default) and the bit
     * is not yet recorded, so each index is shown at most once per profile.
     */
    public final boolean tryUnlock(int idx)
    {
        if (this.hasFlag(8) && !this.hasBitB(idx))
        {
            this.unlockEvent(idx);
            return true;
        }
        return false;
    }

    /**
     * Keeps the smallest retries value seen for idx in the header array and reports whether the
     * current value equals it, that is, whether it ties or beats the best. With 80 stored and
     * retries 12 the entry becomes 12 and true is returned; a later call with 15 leaves 12 and
     * returns false.
     */
    public final boolean reachTarget(int idx)
    {
        int currentLevel = this.getSlotRetries();
        if (currentLevel < this.getSlotEntry(idx))
        {
            this.setSlotEntry(idx, currentLevel);
        }
        if (currentLevel == this.getSlotEntry(idx))
        {
            return true;
        }
        return false;
    }

    /**
     * Picks the nibble byte by the retries byte, so retries must stay below 80; both values are
     * capped at 15 to fit a nibble. The low nibble always takes rank, while the high nibble only
     * ever rises: recordScore(9, 3) after recordScore(12, 5) keeps high 12 and sets low 3.
     */
    public final void recordScore(int v, int rank)
    {
        int level = this.getSlotRetries();
        if (v > 15)
        {
            v = 15;
        }
        if (rank > 15)
        {
            rank = 15;
        }
        this.setSlotLowNibble(level, rank);
        if (v > this.getSlotHighNibble(level))
        {
            this.setSlotHighNibble(level, v);
        }
    }

    /**
     * Starts a run: sets the top bit of the profile flag word (tryNextLevel clears it), puts n
     * into hits and retries, zeroes score, timer and lives and sets rank to 2.
     */
    public final void initSlot(int n)
    {
        this.setSlotFlag(Integer.MIN_VALUE);
        this.setSlotHits(n);
        this.setSlotRetries(n);
        this.setSlotScore(0);
        this.setSlotTimer(0);
        this.setSlotLives(0);
        this.setSlotRank(2);
    }

    /**
     * Adds one to retries, raises the stored level when retries passes it, overwrites rank, lives
     * and timer and adds score to the running total. With retries 4 and level 4 the result is
     * retries 5 and level 5.
     */
    public final void advanceSlot(int rank, int lives, int timer, int score)
    {
        this.setSlotRetries(this.getSlotRetries() + 1);
        if (this.getSlotRetries() > this.getSlotLevel())
        {
            this.setSlotLevel(this.getSlotRetries());
        }
        this.setSlotRank(rank);
        this.setSlotLives(lives);
        this.setSlotTimer(timer);
        this.setSlotScore(this.readScore() + score);
    }

    /**
     * Ends a run: stores the timer, adds the score and clears the top flag bit. While pendingIndex
     * is set it is reset to -1 and false is returned without touching the score table; otherwise
     * insertEntry decides.
     */
    public final boolean tryNextLevel(int timer, int score)
    {
        this.setSlotTimer(timer);
        this.setSlotScore(this.readScore() + score);
        this.clearSlotFlag(Integer.MIN_VALUE);
        if (pendingIndex >= 0)
        {
            pendingIndex = -1;
            return false;
        }
        return this.insertEntry();
    }

    /**
     * Compares the first length bytes (at most 7) with each of the five profile names; a stored
     * name matches only if it ends right there with a zero byte, so AB does not match a stored
     * ABC. The current slot is skipped unless sub is true, and the first match returns false.
     */
    public final boolean isNameFree(byte[] nm, int length, boolean sub)
    {
        if (length > 7)
        {
            length = 7;
        }

        int i = 0;
        while (i < 5)
        {
            if (!sub && i == this.getSlot())
            {
                ++i;
                continue;
            }

            int offset = 749 + i * 112 + 0;
            int n;
            for (n = 0; n < length && nm[n] == saveData[offset + n]; ++n)
            {
            }
            if (n == length && saveData[offset + n] == 0)
            {
                return false;
            }
            ++i;
        }
        return true;
    }

    /**
     * Takes the first profile whose name begins with a zero byte, makes it the current slot,
     * stores up to 7 bytes plus a zero terminator, appends the slot to the first empty place in
     * the order list and sets its kills byte to 1, which findInsertIndex uses as the score table.
     * Does nothing for a null or empty name, or when all five profiles are in use.
     */
    public final void addName(byte[] nm, int length)
    {
        if (nm == null || nm[0] == 0)
        {
            return;
        }

        if (length > 7)
        {
            length = 7;
        }

        for (int i = 0; i < 5; i++)
        {
            int end = 749 + i * 112 + 0;

            if (saveData[end + 0] == 0)
            {
                this.setSlot(i);
                int n = 0;
                while (n < length)
                {
                    saveData[end + n] = nm[n];
                    ++n;
                }

                saveData[end + n] = 0;

                for (int j = 0; j < 5; ++j)
                {
                    if (this.getSelectedAt(j) == -1)
                    {
                        this.setSelectedAt(j, this.getSlot());
                        break;
                    }
                }

                this.setSlotKills(1);

                return;
            }

        }

        return;
    }

    /**
     * Zeroes all 112 bytes of profile n, then removes n from the order list by shifting the later
     * places left and writing -1 into the last one. The order 2,0,3,-1,-1 with n = 0 becomes
     * 2,3,-1,-1,-1.
     */
    public final void clearSlot(int n)
    {
        int p = 749 + n * 112;
        int i = 0;
        while (i < 112)
        {
            saveData[p] = 0;
            ++i;
            ++p;
        }

        for (int j = 0; j < 5; j++)
        {
            if (this.getSelectedAt(j) == n)
            {
                while (j < 4)
                {
                    this.setSelectedAt(j, this.getSelectedAt(j + 1));
                    ++j;
                }

                this.setSelectedAt(j, -1);
                return;
            }

        }
    }

    /**
     * Walks the table chosen by the kills byte from the top while the current timer is not larger
     * than the entry's value at offset 8, so the table stays in descending order and a tie goes
     * below the existing entries. Returns 10 when the value beats none of them.
     */
    public final int findInsertIndex()
    {
        int n;
        for (n = 0; n < 10 && this.getSlotTimer() <= this.getEntryScore(this.getSlotKills(), n); ++n)
        {
        }
        return n;
    }

    public final boolean insertEntry()
    {
        int slot;
        if ((slot = this.findInsertIndex()) < 10)
        {
            int table = this.getSlotKills();
            int i = 8;
            // Moves entries slot to 8 down by one, starting from the bottom so that none is
            // overwritten before it is copied; entry 9 is dropped. With slot 3, entry 8 goes to 9,
            // then 7 to 8, down to 3 to 4.
            while (i >= slot)
            {
                int temp = 29 + (table * 10 + i) * 18;
                int n = temp + 18;
                for (int j = 0; j < 18; ++j)
                {
                    saveData[n + j] = saveData[temp + j];
                }
                --i;
            }
            int tableOffset = 29 + (table * 10 + slot) * 18;
            int profileOffset = 749 + this.getSlot() * 112;

            // A profile without a name is entered under text 13 of the current language block.
            if (saveData[profileOffset + 0 + 0] == 0)
            {
                byte[] safeName = getResourceBytes(13);
                if (safeName != null)
                {
                    System.arraycopy(safeName, 0, saveData, tableOffset + 0, 8);
                }
            }

            else
            {
                // Copies name bytes 6 down to 0.
                int k = 7;
                while (--k >= 0)
                {
                    saveData[tableOffset + 0 + k] = saveData[profileOffset + 0 + k];
                }
            }

            // The entry value at 8 gets the profile timer, the value at 12 the score, byte 16 the
            // hits byte and byte 17 the larger of the retries byte and 79.
            writeInt(readInt(saveData, profileOffset + 22), saveData, tableOffset + 8);
            writeInt(readInt(saveData, profileOffset + 28), saveData, tableOffset + 12);
            saveData[tableOffset + 16] = saveData[profileOffset + 20];

            saveData[tableOffset + 17] = (byte)max(saveData[profileOffset + 21], 79);
            return true;
        }
        return false;
    }

    /**
     * Resets saveData to defaults and then overwrites it with record 1 of the store when there is
     * one. The defaults are all zero bytes, an order list of -1, the 18 best values at 80, global
     * flag 8 set and flag 1 cleared. A missing store or any read error is swallowed and leaves
     * those defaults, so callers cannot tell a fresh start from a failure.
     */
    public final void loadProfile()
    {
        if (recordName == null)
        {
            recordName = "ric.sav";
        }


        int i;

        for (i = 0; i < 1309; ++i)
        {
            saveData[i] = 0;
        }

        for (i = 0; i < 5; ++i)
        {
            this.setSelectedAt(i, -1);
        }

        for (i = 0; i < 18; ++i)
        {
            this.setSlotEntry(i, 80);
        }

        this.setFlag(8);
        this.clearFlag(1);
        RecordStore rs = null;

        try
        {
            rs = RecordStore.openRecordStore(recordName, false);

            try
            {
                // The record is copied over the defaults from offset 0.
                if (rs != null && rs.getNumRecords() > 0)
                {
                    rs.getRecord(1, saveData, 0);
                }
            }
            finally
            {
                rs.closeRecordStore();
            }
        }

        catch (Exception exception)
        {
        }
    }

    /**
     * Writes all 1309 bytes as record 1, replacing it when the store already has records and
     * adding it otherwise; the store is created if missing. Returns false when opening, writing or
     * closing fails, and at the end of the splash updateFrame then pushes a GameOverScreen instead
     * of requesting state 7.
     */
    public final boolean saveProfile()
    {
        RecordStore rs = null;
        boolean success = true;

        if (noRecordStore)
        {
            return true;
        }

        try
        {
            rs = RecordStore.openRecordStore(recordName, true);
            try
            {
                if (rs != null)
                {
                    if (rs.getNumRecords() > 0)
                    {
                        rs.setRecord(1, saveData, 0, 1309);
                    }
                    else
                    {
                        rs.addRecord(saveData, 0, 1309);
                    }

                }

            }
            catch (Throwable exception)
            {
                success = false;
                return success;
            }
            finally
            {
                rs.closeRecordStore();
            }
        }
        catch (Exception exception)
        {
            success = false;
        }
        return success;

    }

    /**
     * True only once the level byte has reached 80 and, in each of the 80 nibble bytes, the high
     * nibble is at least the low one.
     */
    public final boolean allRequirementsMet()
    {

        if (this.getSlotLevel() >= 80)
        {
            for (int i = 0; i < 80; i++)
            {
                if (this.getSlotHighNibble(i) < this.getSlotLowNibble(i))
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Raises the profile to level n (capped at 80): each nibble byte from the current level (at
     * least 1) up to n - 1 gets low nibble 3, and raising the level byte counts as an update. With
     * count set, the high nibble of every byte below level - 1 is forced to 15, and an update is
     * also reported if any of them was below its low nibble. From level 2 with n 5, bytes 2, 3 and
     * 4 are set and level becomes 5.
     */
    public final boolean setTargetLevel(int n, boolean count)
    {
        boolean updated = false;
        if (n > 80)
        {
            n = 80;
        }

        int target;
        if ((target = getSlotLevel()) < 1)
        {
            target = 1;
        }
        for (; target < n; target++)
        {
            setSlotLowNibble(target, 0x3);
        }

        if (getSlotLevel() < n)
        {
            setSlotLevel(n);
            updated = true;
        }

        if (count)
        {
            int i = getSlotLevel() - 1;
            while (--i >= 0)
            {
                if (getSlotHighNibble(i) < getSlotLowNibble(i))
                {
                    updated = true;
                }
                setSlotHighNibble(i, 15);
            }

        }
        return updated;
    }

    /**
     * Sends each used slot of the fixed entity table event 1, disposes it, sends event 98765432,
     * clears the table and then empties the whole image cache, so images handed out earlier by
     * loadImage are no longer shared.
     */
    protected final void resetEntities()
    {
        int i;

        for (i = 0; i < this.entityCount; ++i)
        {
            if (this.entities[i] != null)
            {
                this.entities[i].handleEvent(this.entities[i], 1, null, 0);
                this.entities[i].dispose();

                this.entities[i].handleEvent(this.entities[i], 98765432, null, 0);
            }

            this.entities[i] = null;
        }

        this.entityCount = 0;
        for (i = 0; i < 16; ++i)
        {
            this.imageIds[i] = 0;
            this.imageModes[i] = 0;
            this.imageRefs[i] = 0;
            this.imageCache[i] = null;
        }

    }

    /**
     * Drops from activeList and removedList each removed entity that also sits in the fixed
     * entities table, walking removedList backwards so removeAt does not shift items not yet
     * visited. These entities miss the event 1 and dispose that updateFrame gives other removed
     * entities. Returns whether any were found.
     */
    private final boolean flushRemoved()
    {
        GameEntity entity;
        boolean updated = false;
        int i = this.removedList.size;

        while (--i >= 0)
        {
            entity = (GameEntity) this.removedList.items[i];

            if (this.containsEntity(entity))
            {
                this.activeList.remove(entity);
                this.removedList.removeAt(i);
                updated = true;
            }
        }

        return updated;
    }

    /**
     * Adds a GameOverScreen with id n to the fixed table of at most 20 entities, refusing ids not
     * above 0, a full table or an id already present. The entity is loaded synchronously: load is
     * called with its previous result until it reports 100, and a -1 result sends event 1 and
     * discards it.
     */
    public final boolean spawnEntity(int n)
    {
        if (n <= 0)
        {
            return false;
        }

        if (this.entityCount >= 20)
        {
            return false;
        }

        if (this.findEntityById(n) != null)
        {
            return false;
        }

        this.entities[this.entityCount] = new GameOverScreen(n, null);
        this.entities[this.entityCount].flags &= ~0x40000;
        int result = 0;

        // load step by step until the entity reports 100 percent
        while (result != 100)
        {
            result = this.entities[this.entityCount].load(result);
            if (result == -1)
            {
                this.entities[this.entityCount].handleEvent(this.entities[this.entityCount], 1, null, 0);
                this.entities[this.entityCount] = null;
                return false;
            }

        }

        ++this.entityCount;
        return true;
    }

    /**
     * Linear search over the first entityCount slots; the first matching id wins.
     */
    public final GameEntity findEntityById(int n)
    {
        int i = 0;
        while (i < this.entityCount)
        {
            if (this.entities[i].id == n)
            {
                return this.entities[i];
            }
            ++i;
        }
        return null;
    }

    public final boolean containsEntity(GameEntity target)
    {
        if (target != null)
        {
            for (int i = 0; i < this.entityCount; ++i)
            {
                if (this.entities[i] == target)
                {
                    return true;
                }

            }

        }

        return false;
    }

    /**
     * Loads the sprite on the first call only; later calls reuse it.
     */
    public final void ensureTitleSprite()
    {
        if (this.cachedTitleSprite == null)
        {
            this.cachedTitleSprite = new Entity(22384643, 123036);
            this.cachedTitleSprite.load(0);
        }
    }
    /**
     * Matches on the low 12 bits of the ids only, so ids that differ only in their upper bits
     * still match; otherwise falls back to introSprite.
     */
    public final Entity getSpriteFor(int n)
    {
        if (this.cachedSprite != null && (this.cachedSprite.id & 4095) == (n & 4095))
        {
            return this.cachedSprite;
        }

        return this.introSprite;
    }

    /**
     * Returns the shared title sprite when the ids are equal, so callers draw from the one loaded
     * copy.
     */
    public final Entity resolveSprite(Entity sprite)
    {
        this.ensureTitleSprite();

        if (this.cachedTitleSprite != null && this.cachedTitleSprite.id == sprite.id)
        {
            return this.cachedTitleSprite;
        }

        return sprite;
    }

    /**
     * Cyclic table lookups: level wraps modulo the table size, so level 5 reads entry 1 here.
     */
    public static int cycleValue(int level)
    {
        return GameTables.CYCLE_VALUES[level % 4];
    }

    public static int octantValue(int level)
    {
        return GameTables.OCTANT_VALUES[level % 8];
    }

    public static int levelValue(int level)
    {
        return GameTables.LEVEL_VALUES[level % 80];
    }

    /**
     * While pendingIndex is set, returns the override value at that index; a negative entry marks
     * the end and restarts at 0. If entry 0 is negative as well, pendingIndex is dropped and the
     * per-level table is used. pendingIndex is not advanced by this method.
     */
    public final int nextTableValue(int level)
    {
        if (pendingIndex >= 0)
        {
            if (GameTables.OVERRIDE_SEQUENCE[pendingIndex] < 0)
            {
                pendingIndex = 0;
            }

            if (GameTables.OVERRIDE_SEQUENCE[pendingIndex] >= 0)
            {
                return GameTables.OVERRIDE_SEQUENCE[pendingIndex];
            }

            pendingIndex = -1;
        }

        return GameTables.LEVEL_SEQUENCE[level % 80];
    }

    public static int quarterValue(int level)
    {
        return GameTables.QUARTER_VALUES[level % 4];
    }

    /**
     * Rows hold a key followed by four values, and a row with a negative key ends the table. The
     * first row with the key gives the value for level modulo 4, so level 6 reads column 3; -1
     * means no row has the key.
     */
    public static int lookupTable(int level, int key)
    {

        for (int i = 0; GameTables.LOOKUP_TABLE[i][0] >= 0; ++i)
        {
            if (key == GameTables.LOOKUP_TABLE[i][0])
            {
                return GameTables.LOOKUP_TABLE[i][level % 4 + 1];
            }

        }

        return -1;
    }

    public static int phaseValue(int level)
    {
        return GameTables.PHASE_VALUES[level % 4];
    }

    /**
     * Runs only while global flag 1 is set. Attaches the profile to profileStore; when attach
     * fails, the old profile's source is closed with errors ignored and a fresh profile with the
     * same init value is attached, without checking that second result.
     */
    public final void refreshProfile()
    {
        if (!this.hasFlag(1))
        {
            return;
        }

        if (this.profile == null)
        {
            this.profile = new Profile();
            this.profile.init(20667);
        }

        if (!this.profileStore.attach(this.profile))
        {
            try
            {
                this.profile.source.close();
            }
            catch (Exception e)
            {

            }

            this.profile = new Profile();
            this.profile.init(20667);
            this.profileStore.attach(this.profile);
        }
    }

    public final void flushProfile()
    {
        this.profileStore.flush();
    }

    /**
     * Gated on global flag 1; a missing slot only sets selectedSlot to -1, after which trySelect
     * accepts any slot.
     */
    public final void selectSlot(int n)
    {
        if (!this.hasFlag(1))
        {
            return;
        }

        if (n == -1 || this.profileSlots[n] == null)
        {
            this.selectedSlot = -1;
            return;
        }

        this.selectedSlot = n;
        this.profileStore.select(this.profileSlots[n]);
    }

    /**
     * Loads slot n when no slot is selected or when n is the selected one.
     */
    public final void trySelect(int n)
    {
        if (!this.hasFlag(1))
        {
            return;
        }

        if (this.selectedSlot == -1 || n == this.selectedSlot)
        {
            this.loadSlot(n);
        }
    }

    public final Profile getProfileSlot(int n)
    {
        return this.profileSlots[n];
    }

    /**
     * Replaces the store's current profile with slot n only when the slot's priority is higher
     * than the current one's; an equal or higher current priority keeps the current one in place.
     */
    public final void loadSlot(int n)
    {
        if (!this.hasFlag(1))
        {
            return;
        }

        if (this.profileSlots[n] == null)
        {
            return;
        }

        if (this.profileStore == null)
        {
            return;
        }

        Profile current = this.profileStore.current();
        if (current != null && current.priority >= this.profileSlots[n].priority)
        {
            return;
        }

        this.profileStore.clear();
        this.profileStore.load(this.profileSlots[n]);
    }

    public final void clearCurrentProfile()
    {
        this.profileStore.clear();
    }

    public final void selectSlotIndex(int index)
    {
        this.trySelect(index);
    }

    /**
     * The store is cleared and flushed before saveData is written, and removed entities held in
     * the fixed table are dropped last.
     */
    protected final void shutdown()
    {
        this.clearCurrentProfile();
        this.flushProfile();
        this.saveProfile();
        this.flushRemoved();
    }

    /**
     * Sends event 6 to the loading entity and to the last item of activeList, then clears and
     * flushes the profile store and clears global flag 1, which switches off the profile methods
     * until the flag is set again.
     */
    protected final void pauseGame()
    {
        // Runs once until startApp resumes the game.
        if (!active)
        {
            return;
        }
        active = false;

        if (this.focusEntity != null)
        {
            this.focusEntity.handleEvent(this.focusEntity, 6, null, 0);
        }

        GameEntity topEntity = null;
        if (this.activeList != null && this.activeList.size != 0)
        {
            topEntity = (GameEntity) this.activeList.items[this.activeList.size - 1];
        }

        if (topEntity != null)
        {
            topEntity.handleEvent(topEntity, 6, null, 0);
        }

        this.clearCurrentProfile();
        this.flushProfile();
        this.clearFlag(1);
    }

    protected final void pauseApp()
    {
        this.pauseGame();
    }

    /**
     * Prepares everything before the first frame and repaints after each step so the progress bar
     * advances: the first splash image, the English text, the intro sprite thread, the loading
     * indicator, the event bit table, the application properties, the profile store, the key
     * sequences, the saved data and the preloaded resources.
     */
    protected final void initGame()
    {
        // Rows hold an image resource id and a background colour, and a negative id ends the list;
        // an empty list leaves sceneTimer at 1, so the splash phase ends almost at once.
        if (GameTables.SPLASH_SCREENS[0][0] >= 0)
        {
            this.stageIndex = 0;
            this.sceneTimer = 2000;
            this.splashImage = this.loadImage(GameTables.SPLASH_SCREENS[this.stageIndex][0], 0);
            this.backgroundColor = GameTables.SPLASH_SCREENS[this.stageIndex][1];
        }

        this.refreshScreen();
        // load english game data
        this.resourceId = 31232290;
        this.loadGameData();
        languageIndex = 1;

        this.progressPercent = 15;
        this.refreshScreen();

        if (this.introSprite == null)
        {

            // intro sprite is loaded on a background thread
            new Thread(
                new Runnable()
                {
                    public final void run()
                    {
                        // Runs off the game thread; introSprite is assigned only after load
                        // returns.
                        Entity sprite = new Entity(22384643, -1);
                        sprite.load(0);
                        RICApp.this.introSprite = sprite;
                    }
                }).start();

        }

        this.progressPercent = 10;
        this.refreshScreen();

        if (this.menuScreen == null)
        {
            this.menuScreen = new AnimatedEntity();
            this.menuScreen.setContent(83);
            this.menuScreen.layout();
            // Centers the indicator in the game area using 12-bit fixed-point sizes; the >> 1
            // halves the spare width and height.
            this.menuScreen.setPosition((((this.gameWidthFixed() - this.menuScreen.width) >> 1)), (((this.gameHeightFixed() - this.menuScreen.height) >> 1)), 0);
        }

        this.progressPercent = 15;
        this.refreshScreen();

        // input bit for each event index
        this.eventBitTable = new int[20];
        // Maps event indexes to key bits. setInputState visits the 20 entries in this order, so
        // bits 1024-2048 and 131072-524288 are handled in the listed order, not in bit order.
        this.eventBitTable[0] = 1;
        this.eventBitTable[1] = 2;
        this.eventBitTable[2] = 4;
        this.eventBitTable[3] = 8;
        this.eventBitTable[4] = 16;
        this.eventBitTable[5] = 32;
        this.eventBitTable[6] = 64;
        this.eventBitTable[7] = 128;
        this.eventBitTable[8] = 256;
        this.eventBitTable[9] = 512;
        this.eventBitTable[10] = 131072;
        this.eventBitTable[11] = 524288;
        this.eventBitTable[12] = 262144;
        this.eventBitTable[13] = 2048;
        this.eventBitTable[14] = 1024;
        this.eventBitTable[15] = 4096;
        this.eventBitTable[16] = 8192;
        this.eventBitTable[17] = 16384;
        this.eventBitTable[18] = 32768;
        this.eventBitTable[19] = 65536;

        this.flashToggle = false;

        // Standard MIDlet attributes from the application descriptor or manifest.
        this.appVersion = this.getAppProperty("MIDlet-Version");
        this.appVendor = this.getAppProperty("MIDlet-Vendor");
        this.appName = this.getAppProperty("MIDlet-Name");

        String value;

        swapSoftKeys = false;
        if ((value = this.getAppProperty("SOFTKEYSWAP")) != null)
        {
            value = value.trim();
            if (value.equals("Y") || value.equals("y"))
            {
                swapSoftKeys = true;
            }

        }

        // Forced language codes: EN 1, FR 2, DE 3, IT 4 and ES 5, matching the cases in
        // applyLanguage; any other value leaves 0 and forces nothing.
        int language = 0;
        if ((value = this.getAppProperty("UNITYFORCELANGUAGE")) != null)
        {
            value = value.trim();
            if (value.equals("EN") || value.equals("en"))
            {
                language = 1;
            }

            else if (value.equals("FR") || value.equals("fr"))
            {
                language = 2;
            }

            else if (value.equals("IT") || value.equals("it"))
            {
                language = 4;
            }

            else if (value.equals("DE") || value.equals("de"))
            {
                language = 3;
            }

            else if (value.equals("ES") || value.equals("es"))
            {
                language = 5;
            }

        }

        if (language != 0)
        {
            this.setLanguage(language);
            this.applyLanguage();
            this.progressPercent = 20;
            this.refreshScreen();
            // Content is set again after gameData changes so the indicator is rebuilt.
            this.menuScreen.setContent(83);
        }


        this.profileStore = new ProfileStore();

        this.progressPercent = 25;
        this.refreshScreen();

        this.keyCodeSequences[0] = new byte[] { 48 };

        this.keyCodeSequences[1] = new byte[] { 49 };

        this.keyCodeSequences[2] = new byte[] { 97, 98, 99, 50 };

        this.keyCodeSequences[3] = new byte[] { 100, 101, 102, 51 };

        this.keyCodeSequences[4] = new byte[] { 103, 104, 105, 52 };

        this.keyCodeSequences[5] = new byte[] { 106, 107, 108, 53 };

        this.keyCodeSequences[6] = new byte[] { 109, 110, 111, 54 };

        this.keyCodeSequences[7] = new byte[] { 112, 113, 114, 115, 55 };

        this.keyCodeSequences[8] = new byte[] { 116, 117, 118, 56 };

        this.keyCodeSequences[9] = new byte[] { 119, 120, 121, 122, 57 };

        // load high score information.
        this.loadProfile();
        // loadProfile has just replaced saveData, so the language now comes from the stored byte.
        // English is already loaded, and 0 means none was stored, which later makes the end of the
        // splash request state 8.
        if ((language = this.getLanguage()) != 0 && language != 1)
        {
            this.applyLanguage();

            this.progressPercent = 30;
            this.refreshScreen();
            this.menuScreen.setContent(83);
        }

        this.progressPercent = 35;
        this.refreshScreen();

        // Progress runs from 40 to 96 here (40 + 59 * 19 / 20 = 96 for the last slot); slots whose
        // id is 0 are skipped.
        for (int i = 0; i < 20; ++i)
        {
            this.progressPercent = 40 + 59 * i / 20;
            this.refreshScreen();

            if (this.resourceIds[i] != 0)
            {
                this.resourceCache[i] = loadBytes(this.resourceIds[i]);
            }
        }

        this.progressPercent = 100;
        this.refreshScreen();
    }

    /**
     * Creates only slot 0, and only if its init value is positive.
     */
    public final void initFirstSlots()
    {
        if (GameTables.PROFILE_SLOT_DATA[0][0] > 0)
        {
            this.profileSlots[0] = new Profile();
            this.profileSlots[0].init(GameTables.PROFILE_SLOT_DATA[0][0]);
            this.profileSlots[0].priority = GameTables.PROFILE_SLOT_DATA[0][1];
        }
    }

    /**
     * Fills each missing slot whose init value in the table is positive; existing slots are kept.
     */
    public final void initSlots()
    {
        for (int i = 0; i < 11; ++i)
        {
            if (this.profileSlots[i] != null || GameTables.PROFILE_SLOT_DATA[i][0] <= 0)
            {
                continue;
            }

            this.profileSlots[i] = new Profile();
            this.profileSlots[i].init(GameTables.PROFILE_SLOT_DATA[i][0]);
            this.profileSlots[i].priority = GameTables.PROFILE_SLOT_DATA[i][1];
        }
    }

    /**
     * Per-frame state machine. Until initGame has run, a call only initialises; then, while
     * sceneTimer is positive, only the splash sequence advances. After that each frame disposes
     * removed entities, creates a requested scene, then either continues loading the focus entity,
     * starts loading the next waiting one, or updates the active stack, and finally updates the
     * profile store.
     */
    public final void updateFrame(int deltatime)
    {
        // splash screen sequence
        if (this.sceneTimer > 0 && started)
        {
            // Hides the progress bar now that loading is over.
            this.progressPercent = -1;
            if ((this.sceneFlags & 0x20000) != 0)
            {
                this.sceneTimer = 0;
                return;
            }
            if ((this.sceneFlags & 0x1000) != 0)
            {
                this.sceneFlags = 0;
                this.sceneTimer = 0;
            }
            this.sceneTimer -= deltatime;
            if (this.sceneTimer <= 0)
            {
                if (this.splashImage != null)
                {
                    this.releaseImage(this.splashImage);
                    this.splashImage = null;
                }
                // Moves to the next row; the row after the last image has a negative id and ends
                // the sequence.
                if (GameTables.SPLASH_SCREENS[++this.stageIndex][0] >= 0)
                {
                    this.sceneTimer = 2000;

                    this.splashImage = this.loadImage(GameTables.SPLASH_SCREENS[this.stageIndex][0], 0);
                    this.backgroundColor = GameTables.SPLASH_SCREENS[this.stageIndex][1];
                    // The second splash image fixes the game area once: it is centered
                    // horizontally and all the spare height goes above it. A 240x320 screen with a
                    // 176x208 image gives cameraX 32, letterboxRight 32, letterboxTop 112,
                    // letterboxBottom 0 and a 176x208 game area.
                    if (cameraX == -9999 && this.stageIndex == 1)
                    {
                        int imageW = this.splashImage.getWidth();
                        int imageH = this.splashImage.getHeight();
                        cameraX = this.screenWidth - imageW >> 1;
                        letterboxRight = this.screenWidth - imageW - cameraX;
                        letterboxTop = this.screenHeight - imageH;
                        letterboxBottom = this.screenHeight - imageH - letterboxTop;
                        return;
                    }
                }
                else
                {
                    this.sceneTimer = 0;

                    // Without a stored language, state 8 is requested; otherwise saveData is
                    // written first and state 7 follows only if that write succeeds.
                    if (this.getLanguage() == 0)
                    {
                        this.stateCode = 8;
                        return;
                    }

                    if (!this.saveProfile())
                    {
                        GameOverScreen noStore = new GameOverScreen(240, 241);

                        instance.pushEntity(noStore);

                        return;

                    }
                    this.stateCode = 7;
                }
            }
            return;
        }

        // flush removed entities
        boolean updated = this.flushRemoved();

        // limit the frame step
        if (deltatime > 500)
        {
            // A long stall, such as a pause, advances entities by at most 500 ms.
            deltatime = 500;
        }

        if (!this.started)
        {
            this.initGame();
            this.started = true;
            return;
        }

        // Each removed entity leaves activeList, clears focusEntity if it was the loading one, and
        // gets event 1 with a last argument of 1 when it was the focus (0 otherwise) before
        // dispose.
        if (this.removedList.size != 0 || updated)
        {
            while (this.removedList.size != 0)
            {
                GameEntity entity;
                if ((entity = (GameEntity) this.removedList.items[0]) != null)
                {
                    int wasFocus = 0;
                    this.removedList.removeAt(0);
                    this.activeList.remove(entity);
                    if (entity == this.focusEntity)
                    {
                        this.focusEntity = null;
                        this.focusTimer = 0;
                        wasFocus = 1;
                    }

                    entity.handleEvent(entity, 1, null, wasFocus);
                    entity.dispose();
                }

            }

            // With the stack empty but more to come, the screen is cleared to black; otherwise the
            // next paint is skipped so the old frame stays up.
            if (this.activeList.size == 0 && (this.waitingList.size != 0 || this.stateCode != 0))
            {
                if (this.graphics != null)
                {
                    this.graphics.setColor(0);
                    this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                }

            }

            else
            {
                this.skipPaint = true;
            }

            // Sends event 304 to the new top and keeps going down while the entity just visited
            // has flag 0x4000, so such an entity passes the event to the one beneath it.
            if (this.activeList.size != 0)
            {
                int index = this.activeCount - 1;
                GameEntity target;
                do
                {
                    target = (GameEntity) this.activeList.items[index--];
                    target.handleEvent(target, 304, null, 0);
                }
                while ((target.flags & 0x4000) != 0 && index >= 0);
            }

        }

        // A stateCode request takes two frames: the first only sets flashToggle, the second builds
        // the scene and clears the request.
        if (this.stateCode != 0)
        {
            if (!this.flashToggle)
            {
                this.flashToggle = true;
            }

            else
            {
                this.flashToggle = false;
                this.createScene(9, this.stateCode);
                this.stateCode = 0;
            }

        }

        // if focused entity exists (active popup)
        if (this.focusEntity != null)
        {
            // A focus entity already queued for removal is not loaded any further.
            if (!this.removedList.contains(this.focusEntity))
            {
                // load takes the previous progress and returns the new one: 100 when done, -1 on
                // failure.
                this.focusTimer = this.focusEntity.load(this.focusTimer);
                // fully loaded: move it to the active list
                if (this.focusEntity != null && this.focusTimer == 100)
                {
                    // Once loaded, the entity goes on top of the stack and gets event 0; the input
                    // state is reset so keys pressed during loading are not carried over, and
                    // every active entity gets event 303.
                    this.activeList.add(this.focusEntity);
                    ++this.activeCount;
                    this.focusEntity.handleEvent(this.focusEntity, 0, null, 0);
                    this.focusEntity = null;
                    this.focusTimer = 0;
                    this.sceneFlags = 0;
                    this.inputState = 0;
                    this.eventFlags = 0;
                    this.skipPaint = true;

                    int index = this.activeList.size - 1;
                    do
                    {
                        GameEntity target = (GameEntity) this.activeList.items[index--];
                        target.handleEvent(target, 303, null, 0);
                    }
                    while (index >= 0);

                }
                // loading failed
                else if (this.focusTimer == -1)
                {
                    this.focusEntity = null;
                }

            }

        }

        // else if no focused entity but an entity in the wait list
        else if (this.waitingList.size != 0)
        {
            // Starts loading the next waiting entity. For an entity with flag 0x4000, the current
            // top entity, and those beneath it while each one visited has 0x4000, get event 303
            // first.
            this.focusEntity = (GameEntity) this.waitingList.items[0];
            this.waitingList.remove(this.focusEntity);
            this.focusTimer = 0;

            if (this.activeList.size != 0 && (this.focusEntity.flags & 0x4000) != 0)
            {
                int index = this.activeCount - 1;

                GameEntity nextTopEntity;
                do
                {
                    nextTopEntity = (GameEntity) this.activeList.items[index];

                    nextTopEntity.handleEvent(nextTopEntity, 303, null, 0);

                    --index;
                }
                while ((nextTopEntity.flags & 0x4000) != 0 && index >= 0);

            }

        }

        else if (this.activeList.size != 0)
        {
            // Normal frame: updates the top entity and keeps going down the stack while the entity
            // just updated has flag 0x4000.
            this.skipPaint = false;

            int index = this.activeCount - 1;
            GameEntity entity;

            do
            {
                entity = (GameEntity) this.activeList.items[index];

                entity.update(deltatime);

                --index;
            }

            while ((entity.flags & 0x4000) != 0 && index >= 0);
        }

        // With nothing left to show or load, the run loop ends, and run then destroys the app.
        if (this.activeList.size == 0 && this.removedList.size == 0 && this.focusEntity == null && this.stateCode == 0)
        {
            this.running = false;

        }
        if (this.getProfileStore() != null)
        {
            this.getProfileStore().update(deltatime);
        }

    }

    /**
     * During the splash phase draws the splash image and progress bar; afterwards draws the scene
     * stack inside the game area, fills the letterbox margins and paints the soft-key buttons last
     * so they can sit in the margins.
     */
    public final void paint(Graphics graphics)
    {
        if (this.sceneTimer > 0)
        {
            if (this.splashImage != null)
            {
                int viewW = this.screenWidth;
                int viewH = this.screenHeight;
                int imgW = this.splashImage.getWidth();
                int imgH = this.splashImage.getHeight();
                // A background fill is needed only when the image leaves part of the screen
                // uncovered.
                if (imgH < viewH || imgW < viewW)
                {
                    graphics.setColor(this.backgroundColor);
                    graphics.fillRect(0, 0, viewW, viewH);
                }
                int imgX;
                int imgY;
                // Before the game area is measured, the image is centered on the whole screen;
                // after that, on the game area shifted by its offsets.
                if (cameraX == -9999)
                {
                    imgX = viewW - imgW >> 1;
                    imgY = viewH - imgH >> 1;
                }

                else
                {
                    imgX = (this.gameWidth() - imgW >> 1) + cameraX;
                    imgY = (this.gameHeight() - imgH >> 1) + letterboxTop;
                }

                graphics.drawImage(this.splashImage, imgX, imgY, Graphics.TOP | Graphics.LEFT);
            }

            if (this.progressPercent != -1)
            {
                // drawProgressBar subtracts cameraX and letterboxTop again, so the translation
                // cancels out and the bar is placed in screen coordinates.
                graphics.translate(cameraX, letterboxTop);
                this.drawProgressBar(graphics, this.progressPercent, 4210943, 75);
                graphics.translate(-cameraX, -letterboxTop);

            }

        }

        else
        {

            // Scene coordinates start at the game area's top-left corner; a Throwable from
            // paintScene is swallowed so that the translation below is undone.
            graphics.translate(cameraX, letterboxTop);
            try
            {
                this.paintScene(graphics);

            }

            catch (Throwable throwable)
            {
            }

            graphics.translate(-cameraX, -letterboxTop);
            // drawing letterbox bars around game
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

            // Scenes with ids 24592 and 20496 leave the border colour as it was.
            if (this.currentScene != null && this.currentScene.id != 24592 && this.currentScene.id != 20496)
            {
                borderColor = this.currentScene.backgroundColor;
            }

            graphics.setColor(borderColor);
            if (letterboxBottom != 0)
            {
                graphics.fillRect(0, this.screenHeight - letterboxBottom, this.screenWidth, letterboxBottom);
            }

            if (letterboxTop != 0)
            {
                graphics.fillRect(0, 0, this.screenWidth, letterboxTop);
            }

            if (cameraX != 0)
            {
                graphics.fillRect(0, letterboxTop, cameraX, this.screenHeight - letterboxTop - letterboxBottom);
            }

            if (letterboxRight != 0)
            {
                graphics.fillRect(this.screenWidth - letterboxRight, letterboxTop, letterboxRight, this.screenHeight - letterboxTop - letterboxBottom);
            }

            // soft key buttons, mirrored when the soft keys are swapped
            if (this.currentScene != null && this.focusEntity == null && this.showOverlay)
            {
                Entity button;
                if ((button = this.currentScene.getLeftButton()) != null)
                {
                    int parentX = 0;
                    if (button.parent != null)
                    {
                        parentX = button.parent.x;
                    }

                    int buttonX = button.x;
                    int buttonY = button.y;
                    // Button positions are 12-bit fixed point while the margins are pixels, hence
                    // the << 12. Positions are changed for drawing only and restored right
                    // afterwards, so the button's own layout is untouched.
                    int drawX = buttonX + (cameraX + letterboxRight << 12);
                    int drawY = buttonY + (letterboxTop + letterboxBottom << 12);

                    if (swapSoftKeys)
                    {
                        button.setAlignment(0);
                        // Places the left button at a mirrored x computed from the screen width,
                        // its own x and width, twice the parent x and cameraX, and left-aligns it.
                        drawX = (this.screenWidth << 12) - parentX - parentX - buttonX - button.width - (cameraX << 12);
                    }

                    button.setPosition(drawX, drawY, button.z);
                    button.paint(graphics);
                    button.setPosition(buttonX, buttonY, button.z);
                }

                if ((button = this.currentScene.getRightButton()) != null)
                {
                    int parentX = 0;
                    if (button.parent != null)
                    {
                        parentX = button.parent.x;
                    }

                    int buttonX = button.x;
                    int buttonY = button.y;
                    int drawX = buttonX;
                    int drawY = buttonY + (letterboxTop + letterboxBottom << 12);

                    // The alignment is saved so it can be restored after painting; an alignment of
                    // -1 selects the mirrored formula that does not subtract the button width.
                    int alignment = button.getAlignment();
                    if (swapSoftKeys)
                    {
                        button.setAlignment(2);

                        if (alignment == -1)
                        {
                            drawX = (this.screenWidth << 12) - parentX - parentX - buttonX + (cameraX + letterboxRight << 12);

                        }

                        else
                        {
                            drawX = (this.screenWidth << 12) - parentX - parentX - buttonX - button.width + (cameraX + letterboxRight << 12);
                        }

                    }

                    button.setPosition(drawX, drawY, button.z);
                    button.paint(graphics);

                    button.setPosition(buttonX, buttonY, button.z);
                    button.setAlignment(alignment);
                }

            }

        }

        // Frame rate counted in run, drawn in screen coordinates.
        if (debugFlags[0])
        {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(255, 255, 0);
            graphics.drawString(Integer.toString(this.fpsDisplay), 10, this.screenHeight >> 1, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Draws the active stack bottom-up, starting from the highest entity that covers the whole
     * game area and lacks flag 0x4000, since it hides everything below; forceRedraw instead draws
     * from the bottom for one frame. Each entity is clipped to its own bounds, converted from
     * fixed point to pixels.
     */
    public final void paintScene(Graphics graphics)
    {
        if (this.skipPaint)
        {
            this.skipPaint = false;
            return;
        }

        if (this.activeList.size != 0)
        {
            int index = this.activeCount;
            int topdown = index - 1;
            int viewWidth = this.gameWidthFixed();
            int viewHeight = this.gameHeightFixed();

            if (topdown < 0)
            {
                return;
            }

            if (!this.forceRedraw)
            {
                if (this.focusEntity == null)
                {
                    // find the topmost opaque full-screen entity to start drawing from
                    while (topdown > 0 && topdown <= this.activeList.size)
                    {
                        // The search never tests index 0, which becomes the starting point when
                        // nothing above it qualifies.
                        this.currentScene = (GameEntity) this.activeList.items[topdown];
                        if (this.currentScene.areaWidth >= viewWidth && this.currentScene.areaHeight >= viewHeight && (this.currentScene.flags & 0x4000) == 0)
                        {
                            break;
                        }

                        --topdown;
                    }

                }
            }

            else
            {
                topdown = 0;
                this.forceRedraw = false;
            }

            do
            {
                // Stops early if the list holds fewer items than activeCount.
                if (topdown + 1 > this.activeList.size)
                {
                    break;
                }
                this.currentScene = (GameEntity) this.activeList.items[topdown++];
                graphics.setClip(this.currentScene.bounds[0] >> 12, this.currentScene.bounds[1] >> 12, this.currentScene.areaWidth >> 12, this.currentScene.areaHeight >> 12);

                this.currentScene.paint(graphics);
            }
            while (topdown < index);

        }

        graphics.setClip(0, 0, this.gameWidth(), this.gameHeight());
        // The loading entity draws its transition with its progress on top of the stack.
        if (this.focusEntity != null)
        {
            this.focusEntity.paintTransition(graphics, this.focusTimer);
        }

        if (this.focusEntity != null)
        {
            this.currentScene = this.focusEntity;
        }

        // With nothing on the stack yet, the loading indicator is drawn while the focus entity's
        // load has not progressed; the first such frame with a splash stage index still set only
        // resets stageIndex.
        if (this.activeList.size == 0 && this.focusEntity != null && this.focusTimer == 0)
        {
            if (this.stageIndex >= 0)
            {
                this.stageIndex = -1;
                return;
            }
            this.menuScreen.paint(graphics);
        }

    }

    /**
     * Only scene code 9 builds anything. Modes 1 to 8 each build an entity and queue it with
     * pushEntity, so it appears after loading in updateFrame; mode 1 also saves and flushes, and
     * the Form modes 2 and 6 refresh the profile and receive levelIndex.
     */
    public final void createScene(int sceneCode, int modeCode)
    {
        switch (sceneCode)
        {
            case 9:
            {
                GameEntity e = null;
                switch (modeCode)
                {
                    case 1:
                    {
                        this.saveProfile();
                        e = new TitleScene();
                        inGameplay = false;
                        this.flushProfile();

                        break;
                    }
                    case 2:
                    {
                        this.showOverlay = true;
                        if (this.screenState != 0)
                        {
                            this.resetEntities();
                            this.screenState = 0;
                        }
                        e = new Form(8208);
                        inGameplay = true;
                        this.refreshProfile();
                        ((Form)e).level = this.levelIndex;
                        break;
                    }
                    case 3:
                    {
                        e = new Popup(32784);
                        break;
                    }
                    case 4:
                    {
                        e = new HighScoreScene();
                        break;
                    }
                    case 5:
                    {
                        this.showOverlay = true;
                        e = new HelpScene();
                        break;
                    }
                    case 6:
                    {
                        this.showOverlay = true;
                        e = new Form(8208);
                        inGameplay = true;
                        this.refreshProfile();
                        // Mode 6 differs from mode 2 by clearing flag 0x40000 and by never
                        // resetting the entities.
                        e.flags &= ~0x40000;
                        ((Form)e).level = this.levelIndex;
                        break;
                    }
                    case 7:
                    {
                        e = new Form(16);
                        ((Form)e).level = this.levelIndex;
                        ((Form)e).duration = 10000;
                        break;
                    }
                    case 8:
                    {
                        finalSceneShown = true;

                        e = new Form(4112);
                        ((Form)e).level = this.levelIndex;
                        break;
                    }
                    default:
                        break;
                }
                if (e != null)
                {
                    this.pushEntity(e);
                }

                break;
            }
            default:
                break;
        }

    }

    /**
     * Stops the loop, shuts down and releases the store, with each step guarded so that a failure
     * does not block the next. destroyed is set first so run does not call destroyApp again and
     * startApp does not restart.
     */
    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        this.destroyed = true;
        if (this.running)
        {
            this.running = false;
            Thread.yield();
        }

        try
        {
            this.createScene(1, 0);
        }

        catch (Exception exception)
        {

        }

        try
        {
            this.shutdown();

        }

        catch (Exception exception)
        {
        }

        if (this.profileStore != null)
        {
            this.profileStore.clear();
            this.profileStore = null;
        }

        Display.getDisplay(this).setCurrent(null);
        instance = null;

    }

    /**
     * The first call shows the canvas, takes its Graphics and starts the game thread; every call
     * resets input so keys held across a pause are not seen, and sends event 7 to the top entity.
     */
    protected final void startApp() throws MIDletStateChangeException
    {
        active = true;

        if (this.destroyed)
        {
            return;
        }

        if (this.gameThread == null)
        {
            if (this.canvas != null)
            {
                Display.getDisplay(this).setCurrent(this.canvas);
                // This Graphics is kept for the whole run; paint and refreshScreen draw into it
                // and flushGraphics shows the result.
                this.graphics = this.canvas.getGraphics();
                this.canvas.init();
            }

            if (instance == null)
            {
                instance = this;
            }

            // running is set before the thread starts so that its loop does not exit at once.
            this.running = true;
            this.gameThread = new Thread(this);
            this.gameThread.start();
            this.inputState = 0;

        }

        this.sceneFlags = 0;
        this.inputState = 0;
        this.eventFlags = 0;

        GameEntity topEntity = null;
        if (this.activeList != null && this.activeList.size != 0)
        {
            topEntity = (GameEntity) this.activeList.items[this.activeList.size - 1];
        }

        if (topEntity != null)
        {
            topEntity.handleEvent(topEntity, 7, null, 0);
        }

    }

    /**
     * Game loop on its own thread: paints once, then repeats update and paint until running is
     * cleared. Leaving the loop destroys the app unless destroyApp has already run.
     */
    public final void run()
    {
        this.paint(this.graphics);
        this.canvas.flushGraphics();
        if (lastFrameTime == 0)
        {
            lastFrameTime = System.currentTimeMillis();
        }

        while (this.running)
        {
            // Spins without sleeping while suspended.
            if (suspended)
            {
                continue;
            }

            try
            {
                Thread.sleep(10);
                long curTime = System.currentTimeMillis();
                // frameDelta is measured from the start of the previous frame, so the top-up sleep
                // below is 100 minus the time already spent: 70 ms after a 30 ms frame.
                this.frameDelta = (int)(curTime - lastFrameTime);

                // at most 10 frames per second unless a popup is loading
                if (this.frameDelta < 100 && this.focusEntity == null)
                {
                    Thread.sleep(100 - this.frameDelta);
                    curTime = System.currentTimeMillis();
                    this.frameDelta = (int)(curTime - lastFrameTime);
                }

                lastFrameTime = curTime;
                this.handleDebugKeys();
                this.updateFrame(this.frameDelta);
                this.paint(this.graphics);
                this.canvas.flushGraphics();
                this.framesThisSecond++;

                if ((System.currentTimeMillis() - lastFpsTime) >= 1000)
                {
                    this.fpsDisplay = this.framesThisSecond;
                    this.framesThisSecond = 0;
                    lastFpsTime = System.currentTimeMillis();
                }
                // While the canvas is hidden, the profile store is flushed and the game paused;
                // pauseGame does nothing again until startApp runs.
                if (this.canvas.isShown())
                {
                    continue;
                }

                this.flushProfile();
                this.pauseGame();

            }

            catch (Exception ex)
            {
            }
        }

        if (!this.destroyed)
        {
            try
            {
                this.destroyApp(true);
                this.notifyDestroyed();

            }

            catch (Exception e)
            {
            }
        }

    }

    /**
     * Each known code toggles one debug flag and clears the code; an unknown code stays set and is
     * checked again on the next frame.
     */
    public final void handleDebugKeys()
    {
        switch (this.debugKey)
        {
            case 4946:
                debugFlags[6] = !debugFlags[6];
                this.debugKey = 0;
                break;
            case 2005:
                debugFlags[0] = !debugFlags[0];
                this.debugKey = 0;
                break;
            case 4636:
                debugFlags[2] = !debugFlags[2];
                this.debugKey = 0;
                break;
            case 6398:
                debugFlags[3] = !debugFlags[3];
                this.debugKey = 0;
                break;
            case 6736:
                debugFlags[4] = !debugFlags[4];
                this.debugKey = 0;
                break;
            case 7464:
                debugFlags[5] = !debugFlags[5];
                this.debugKey = 0;
                break;
            case 5673:
                debugFlags[7] = !debugFlags[7];
                this.debugKey = 0;
                break;
            case 6263:
                debugFlags[8] = !debugFlags[8];
                this.debugKey = 0;
                break;
            case 5433:
                debugFlags[1] = !debugFlags[1];
                this.debugKey = 0;
                break;
            default:
                return;
        }
    }

    // Load the text data of the current language
    public final void loadGameData()
    {
        // Reads the block named by resourceId; applyLanguage and initGame set resourceId first.
        this.gameData = loadBytes(this.resourceId);
    }

    public final void drawProgressBar(Graphics g, int val, int col, int width)
    {
        // width is a percentage of the screen width, so 75 gives 180 pixels on a 240-pixel screen;
        // the bar is centered and its 6-pixel body sits 10 pixels above the bottom. cameraX and
        // letterboxTop are subtracted because the caller translates by them.
        width = (this.screenWidth * width) / 100;
        int x = this.screenWidth - width >> 1;
        int drawx = x - cameraX;
        int y = this.screenHeight - 6 - 4;
        int drawy = y - letterboxTop;

        g.setColor(16777215);
        // outer white frame
        g.drawRect(drawx - 2, drawy - 2, width + 2, 8);

        g.setColor(4934475);
        // lit top and left edges
        g.drawLine(drawx - 1, drawy - 1, drawx + width - 1, drawy - 1);
        g.drawLine(drawx - 1, drawy - 1, drawx - 1, drawy + 6 - 1);

        g.setColor(0);
        // shadowed bottom and right edges
        g.drawLine(drawx - 1, drawy + 6 + 1, drawx + width + 1, drawy + 6 + 1);
        g.drawLine(drawx + width + 1, drawy - 1, drawx + width + 1, drawy + 6 + 1);

        g.setColor(5592405);
        g.fillRect(drawx, drawy, width, 6);

        // set up for drawing progress inset one pixel
        drawx++;
        drawy++;
        // The fill covers val percent of the inner width: 180 wide at 50 gives (178 * 50) / 100 =
        // 89.
        width = ((width - 2) * val) / 100;
        g.setColor(col);
        g.fillRect(drawx, drawy, width, 4);
    }

    public static final RICApp getInstance()
    {
        return instance;
    }

    public final Graphics getGraphics()
    {
        return( this.graphics );
    }

    public final int gameWidth()
    {
        // Game area in pixels, after the letterbox margins.
        return( this.screenWidth - cameraX - letterboxRight );
    }

    public final int gameHeight()
    {
        return( this.screenHeight - letterboxTop - letterboxBottom );
    }

    public final int gameWidthFixed()
    {
        // The same in 12-bit fixed point, the unit of entity sizes and positions.
        return( this.gameWidth() << 12 );
    }

    public final int gameHeightFixed()
    {
        return( this.gameHeight() << 12 );
    }


    public final int nextRandom()
    {
        return( this.random.nextInt() );
    }

    /**
     * Read the bytes for the requested resource id.
     * The upper bits of an id hold the size or, for packed files, the entry index.
     */
    public static byte[] loadBytes(int resourceid)
    {
        // The low 12 bits name the file, read as a slash plus the decimal number; the upper 20
        // bits give the number of bytes to read. An id of (300 << 12) | 7 with no table match
        // reads 300 bytes from /7. When RESOURCE_TABLE has an entry with the same low bits, its
        // upper bits give the file size instead.
        InputStream in = null;
        byte data[] = null;
        int resid = resourceid;
        int size = (resourceid & 0xfffff000) >> 12;
        int entry = -1;

        for (int k = GameTables.RESOURCE_TABLE.length; --k >= 0;)
        {
            if ((resourceid & 0xfff) == (GameTables.RESOURCE_TABLE[k] & 0xfff))
            {
                resid = GameTables.RESOURCE_TABLE[k];
                entry = (resourceid & 0xfffff000) >> 12;
                size = (GameTables.RESOURCE_TABLE[k] & 0xfffff000) >> 12;
                // The same upper bits as the table entry mean the whole file; different bits are
                // the index of a packed entry.
                if (entry == size)
                {
                    entry = -1;
                }
                break;
            }
        }

        try
        {
            String filename = String.valueOf(resid & 0xfff);

            String fn = "/" + filename;

            in = RICApp.instance.getClass().getResourceAsStream(fn);

            try
            {
                if (in != null)
                {
                    data = new byte[size];
                    int pos = 0;
                    int read = 0;
                    // Reads until the buffer is full or the stream ends; a shorter file leaves the
                    // rest of the buffer zero.
                    do
                    {
                        read = in.read(data, pos, data.length - pos);
                        pos = pos + read;
                    }

                    while (read != -1 && pos < data.length);
                }

            }
            finally
            {
                in.close();
            }

        }

        catch (Exception exception)
        {
            // Any read error makes the whole request return null.
            data = null;
        }

        byte result[];
        if (data != null)
        {
            if (entry < 0)
            {
                result = data;
            }

            else
            {
                // packed file: offset table of 16-bit entries after a 2 byte header
                int offset = (entry << 1) + 2;
                // The entry runs from offset table value entry to value entry + 1, both big-endian
                // 16-bit; e.g. entry 1 reads bytes 4-5 and 6-7.
                int fromkey = (data[offset++] & 0xff) << 8 | data[offset++] & 0xff;
                int tokey = (data[offset++] & 0xff) << 8 | data[offset] & 0xff;
                // The entry's bytes are copied out; its offsets count from the start of the file,
                // the offset table included.
                result = new byte[tokey - fromkey];
                System.arraycopy(data, fromkey, result, 0, tokey - fromkey);
            }
        }

        else
        {
            result = null;
        }

        return result;
    }

    /**
     * Top of the stack by activeCount, so an entity popped but not yet disposed is not returned.
     */
    public final GameEntity getTopEntity()
    {
        if (this.activeCount == 0)
        {
            return null;
        }

        return (GameEntity) this.activeList.items[this.activeCount - 1];
    }

    /**
     * An entity already active is moved to the top at once; any other is queued and loaded by
     * updateFrame before it becomes active. Input is reset so the new top does not see keys
     * pressed for the old one, and the next paint redraws the whole stack.
     */
    final void pushEntity(GameEntity entity)
    {
        int targetActiveIndex;

        this.eventFlags = 0;
        this.inputState = 0;

        if ((targetActiveIndex = this.activeList.indexOf(entity, 0)) != -1)
        {
            this.activeList.removeAt(targetActiveIndex);
            this.activeList.add(entity);

        }
        else
        {
            this.waitingList.add(entity);
        }

        this.forceRedraw = true;
    }

    /**
     * Cancels a loading entity first; otherwise queues the top active entity for removal and
     * lowers activeCount at once, while updateFrame later takes it out of the list. Returns true
     * while there is more to pop, which lets clearEntityStacks loop on it.
     */
    final boolean popEntity()
    {
        this.eventFlags = 0;
        this.inputState = 0;

        GameEntity topEntity = null;

        if (this.focusEntity != null && !this.removedList.contains(this.focusEntity))
        {
            this.removedList.add(this.focusEntity);
            return true;
        }

        if (this.activeCount > 0)
        {
            topEntity = (GameEntity) this.activeList.items[this.activeCount - 1];

            --this.activeCount;
            this.removedList.add(topEntity);

            if (this.activeCount != 0)
            {
                return true;
            }

        }
        return false;
    }

    /**
     * Queues every waiting entity, then the loading one and each active one, for removal; the loop
     * ends when popEntity reports nothing left.
     */
    final void clearEntityStacks()
    {
        GameEntity entity = null;

        while (this.waitingList.size != 0)
        {
            entity = (GameEntity) this.waitingList.items[0];
            this.removedList.add(entity);
            this.waitingList.remove(entity);
        }

        while (this.popEntity())
        {
        }
    }

    /**
     * Takes the entity out of whichever list holds it and adds it to removedList, so it is
     * disposed on the next frame; an entity already in removedList is taken out and added back,
     * and true is returned.
     */
    public final boolean removeEntity(Entity entity)
    {
        if (this.removeFromAny(entity))
        {
            this.removedList.add(entity);
            return true;
        }

        return false;
    }

    /**
     * Checks removedList, then waitingList, then activeList and stops at the first hit; only a
     * removal from activeList lowers activeCount.
     */
    public final boolean removeFromAny(Entity entity)
    {
        if (this.removedList.contains(entity))
        {
            this.removedList.remove(entity);
            return true;
        }

        if (this.waitingList.contains(entity))
        {
            this.waitingList.remove(entity);
            return true;
        }

        if (this.activeList.contains(entity))
        {
            this.activeList.remove(entity);
            --this.activeCount;
            return true;

        }

        return false;
    }

    public final ProfileStore getProfileStore()
    {
        return this.profileStore;
    }

    /**
     * Turns a new key bit mask into per-bit press and release events for the top of the stack.
     * With nothing on screen or loading and no scene request, only lastEventBits is set from the
     * 0xa0000 bits and createScene is called with code 4. An unchanged mask sends nothing.
     */
    final void setInputState(int newState)
    {
        int diff = this.inputState ^ newState;

        this.inputState = newState;

        if (this.activeCount <= 0 && this.focusEntity == null && this.stateCode == 0)
        {
            lastEventBits = newState & 0xa0000;
            this.createScene(4, lastEventBits);

            return;
        }

        if (diff == 0)
        {
            return;
        }

        GameEntity topEntity = null;
        for (int i = 0; i < 20; ++i)
        {
            // curBit is the stored state of this bit; when it equals the new state the bit has not
            // changed.
            int curBit = this.eventFlags & this.eventBitTable[i];
            if (curBit == (newState & this.eventBitTable[i]))
            {
                continue;
            }

            // While an entity is loading, bits are only recorded so the stored mask stays in step;
            // no events are sent.
            if (this.focusEntity != null)
            {
                if (curBit == 0)
                {
                    this.eventFlags = (this.eventFlags | this.eventBitTable[i]);
                    lastEventBits = this.eventBitTable[i];
                }

                else if ((newState & this.eventBitTable[i]) == 0)
                {
                    this.eventFlags = (this.eventFlags & ~this.eventBitTable[i]);
                }

                continue;
            }

            if (this.activeCount <= 0)
            {
                continue;
            }

            int topIndex = this.activeCount - 1;
            // A press sends event 4 and a release event 5 with the bit, but only while nothing is
            // waiting or being removed; the walk goes down the stack while the entity reached has
            // flag 0x4000.
            do
            {
                if (topIndex < this.activeCount && topIndex < this.activeList.size)
                {
                    topEntity = (GameEntity) this.activeList.items[topIndex];

                    if (curBit == 0)
                    {
                        this.eventFlags = (this.eventFlags | this.eventBitTable[i]);
                        lastEventBits = this.eventBitTable[i];

                        if (this.removedList.size == 0 && this.waitingList.size == 0)
                        {
                            topEntity.handleEvent(this.focusEntity, 4, null, this.eventBitTable[i]);
                        }
                    }
                    else
                    {
                        this.eventFlags = (this.eventFlags & ~this.eventBitTable[i]);
                        lastEventBits = this.eventBitTable[i];

                        if (this.removedList.size == 0 && this.waitingList.size == 0)
                        {
                            topEntity.handleEvent(topEntity, 5, null, this.eventBitTable[i]);
                        }
                    }
                }

                --topIndex;
            }
            while ((topEntity.flags & 0x4000) != 0 && topIndex >= 0);

        }
    }

    /**
     * Looks for an already loaded sprite with the same id and variant, where a stored variant 0
     * also answers a request for -1. On a hit the loaded data is copied into entity with copyFrom
     * and true is returned.
     */
    final boolean containsPending(Entity entity)
    {
        Entity loaded = null;
        boolean found = false;

        if (entity == null)
        {
            return false;
        }

        for (int i = 0; i < this.loadedSprites.size; ++i)
        {
            if ((loaded = this.loadedSprites.items[i]) != null && loaded.id == entity.id && (loaded.variant == entity.variant || loaded.variant == 0 && entity.variant == -1))
            {
                entity.copyFrom(loaded);
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Registers a loaded sprite for sharing; the same object is never added twice.
     */
    final void addPending(Entity sprite)
    {
        if (sprite != null && !this.loadedSprites.contains(sprite))
        {
            this.loadedSprites.add(sprite);
        }
    }

    final boolean removePending(Entity entity)
    {
        boolean removed = false;

        if (entity != null)
        {
            removed = this.loadedSprites.remove(entity);
        }

        return removed;
    }

    final boolean containsPendingEntity(Entity subject)
    {
        boolean found = false;

        if (subject != null)
        {
            found = this.loadedSprites.contains(subject);
        }

        return found;
    }

    /**
     * Reference-counted cache of 16 images keyed by resource id and mode. A hit raises the count
     * and returns the cached image; a miss decodes the resource and stores it in the first free
     * slot. With all 16 slots taken the image is returned uncached, and a failed load returns null
     * without caching.
     */
    public final Image loadImage(int res, int mode)
    {
        int freeSlot = -1;
        Image result = null;

        // find a free slot, or the image already cached for these parameters
        for (int i = 0; i < 16; ++i)
        {
            // A slot whose id is 0 is free; the first one found is remembered while the search
            // continues for a hit.
            if (freeSlot == -1 && this.imageIds[i] == 0)
            {
                freeSlot = i;
            }

            else if (this.imageIds[i] == res && this.imageModes[i] == mode)
            {
                ++this.imageRefs[i];
                return this.imageCache[i];
            }
        }

        try
        {
            byte[] resourceData = loadBytes(res);
            result = Image.createImage(resourceData, 0, resourceData.length);
        }
        catch (Exception exception)
        {
        }

        // add the image to cache.
        if (result != null && freeSlot != -1)
        {
            this.imageIds[freeSlot] = res;
            this.imageModes[freeSlot] = mode;
            this.imageRefs[freeSlot] = 1;
            this.imageCache[freeSlot] = result;
        }

        return result;
    }

    /**
     * Finds the slot by object identity and lowers its count, freeing the slot at zero; images not
     * in the cache are ignored.
     */
    public final void releaseImage(Image toRelease)
    {
        for (int i = 0; i < 16; ++i)
        {
            if (this.imageCache[i] == toRelease)
            {
                --this.imageRefs[i];
                if (this.imageRefs[i] <= 0)
                {
                    this.imageIds[i] = 0;
                    this.imageModes[i] = 0;
                    this.imageRefs[i] = 0;
                    this.imageCache[i] = null;
                    return;
                }
            }
        }
    }

    // little-endian int write
    public static void writeInt(int n, byte[] ba, int offset)
    {
        // 0x01020304 becomes the bytes 04 03 02 01 at offset to offset + 3.
        for (int i = 0; i < 4; ++i)
        {
            ba[offset] = (byte)(n & 255);
            n >>= 8;
            ++offset;

        }

    }

    // little-endian int read
    public static int readInt(byte[] array, int offset)
    {
        // Starts past the last byte and shifts in bytes from offset + 3 down to offset, the
        // reverse of writeInt; & 255 stops each byte from sign-extending.
        int n = 0;
        offset = offset + 4;
        for (int i = 0; i < 4; ++i)
        {
            --offset;
            n = n << 8 | array[offset] & 255;
        }

        return n;
    }

    private final static int countDigits(int a)
    {
        // Counts decimal digits plus one for a minus sign, so -305 gives 4; 0 gives 0, which
        // intToBytes handles on its own.
        int b = 0;
        int base = 1;

        // handle negative numbers
        if (a < 0)
        {
            ++b;
            a = -a;

        }

        // count the digits.
        while (a / base != 0)
        {
            base *= 10;
            ++b;

        }

        return b;
    }

    // zeroed buffer with room for a terminating zero
    public final static byte[] allocString(int n)
    {
        // Returns n + 1 zero bytes so the text is always followed by a zero; n of 0 gives null.
        if (n == 0)
        {
            return null;
        }

        byte[] array = new byte[n + 1];

        for (int k = 0; k < array.length; ++k)
        {
            array[k] = 0;
        }

        return array;
    }

    public final static byte[] allocFor(byte[] array)
    {
        return allocString(nullTermLength(array));
    }

    public final static byte[] allocFor(String s)
    {
        // One byte per char plus the terminator.
        return allocString(s.length());
    }

    /**
     * Copies up to the length found by nullTermLength into a new zeroed buffer.
     */
    public final static byte[] copyString(byte[] s)
    {
        if (s == null)
        {
            return null;
        }

        int len = nullTermLength(s);
        byte[] b = allocFor(s);

        System.arraycopy(s, 0, b, 0, len);

        return b;
    }

    /**
     * Counts from index 1, so any non-null array reports at least 1; stops at the first zero byte
     * or the end of the array. {65, 0} gives 1, {65, 66, 0} gives 2 and {65, 66} gives 2.
     */
    public final static int nullTermLength(byte[] s)
    {
        if (s == null)
        {
            return 0;
        }

        int n = 1;
        while (n < s.length && s[n] != 0)
        {
            ++n;
        }

        return n;
    }

    /**
     * Builds decimal ASCII text followed by a zero byte. Digits come from the lowest one by
     * repeated division: -305 puts the minus sign at 0, then 5 at index 3, 0 at 2 and 3 at 1.
     */
    public final static byte[] intToBytes(int n)
    {
        byte[] array = null;

        int digits;
        if ((digits = countDigits(n)) == 0)
        {
            array = allocString(1);
            array[0] = 48;
        }

        else
        {
            array = allocString(digits);
            int offset = 0;

            if (n < 0)
            {
                array[0] = 45;
                offset = 1;
                n = -n;
            }

            // digits are written from the last one backwards
            for (int k = digits - 1; k >= offset; --k)
            {
                array[k] = (byte)(48 + (n - 10 * (n / 10)));
                n /= 10;

            }

        }

        return array;
    }

    /**
     * Keeps only the low 8 bits of each char.
     */
    public final static byte[] stringToBytes(String str)
    {
        byte[] array = allocFor(str);

        for (int k = str.length(), j = 0; j < k;)
        {
            array[j] = (byte)str.charAt(j);
            ++j;

        }

        return array;
    }

    /**
     * The copy gets a zero terminator from allocString.
     */
    public final static byte[] subBytes(byte b[], int offset, int length)
    {
        byte[] array = allocString(length);
        System.arraycopy(b, offset, array, 0, length);

        return array;
    }

    public final static String getResourceString(int id)
    {
        // The text up to its terminator is decoded with the platform's default encoding.
        byte b[] = getResourceBytes(id);
        // A null resource gives an empty string.
        return (b == null ? "" : new String(b, 0, nullTermLength(b)));
    }

    /**
     * Text block layout: a big-endian 16-bit count at bytes 1-2, then a table of big-endian 16-bit
     * start offsets from byte 3, where an id's text runs from its offset to the next one; id 0
     * reads bytes 3-4 for its start and 5-6 for its end. An id of -1, an id beyond the count or a
     * range past the end of the block gives null, and the result has a zero appended.
     */
    public final static byte[] getResourceBytes(int id)
    {

        byte[] ba = null;
        short count = (short)((instance.gameData[1] & 255) << 8 | instance.gameData[2] & 255);
        if (!(id != -1 && id < count))
        {
            return null;
        }

        // Positions are held in shorts, so they must stay below 32768.
        short at = (short)(3 + id * 2);
        short start = (short)((instance.gameData[at++] & 255) << 8 | instance.gameData[at++] & 255);
        short end = (short)((instance.gameData[at++] & 255) << 8 | instance.gameData[at++] & 255);
        short length = (short)(end - start);

        if (start >= 0 && start + length < instance.gameData.length)
        {
            ba = subBytes(instance.gameData, start, length);
        }

        return ba;
    }

    /**
     * Standard reflected CRC-32 table: each byte value is shifted right eight times, folding in
     * the polynomial whenever a 1 bit drops out.
     */
    private static final long[] buildCrcTable()
    {
        long[] crcTable = new long[256];

        for (int n = 0; n < 256; n++)
        {
            long c = n;
            for (int k = 0; k < 8; k++)
            {
                if ((c & 1) != 0)
                {
                    c = 0xedb88320L ^ (c >> 1);
                }
                else
                {
                    c >>= 1;
                }
            }

            crcTable[n] = c;
        }

        return crcTable;
    }

    /**
     * Table-driven CRC-32 over length bytes from start, with the usual all-ones start value and
     * final inversion; using long keeps the 32-bit register unsigned, so >> shifts in zeros.
     */
    public final static int crc32(byte array[], int start, int length)
    {

        long crc = 0xFFFFFFFFL;

        for (int k = start; k < start + length; k++)
        {
            crc = crcTable[(int) ((crc ^ array[k] & 0xFF) & 0xFFL)] ^ (crc >> 8);
        }

        return (int) (crc ^ 0xFFFFFFFFL);
    }

    // paint and flush immediately, used while loading
    public final void refreshScreen()
    {
        // Used during initGame, before the run loop starts, to show each step at once.
        this.paint(this.getGraphics());
        this.canvas.flushGraphics();
    }

    public static final int max(int a, int b)
    {
        if (a > b)
        {
            return a;
        }

        return b;
    }
    public static final int min(int a, int b)
    {
        if (a < b)
        {
            return a;
        }

        return b;
    }

    // square root of a 12-bit fixed-point value
    public static final int isqrt(int x)
    {
        // Binary digit-by-digit square root: each pass brings down the next two bits of x, and the
        // 22 passes take the 32 input bits plus 12 zero bits, which is why the result keeps 12
        // fractional bits. Comparisons are unsigned so the remainder may use all 32 bits.
        int res = 0;
        int rem = 0;
        int op = x;
        // 22 passes of two bits each; the root of a 20.12 value is taken as a 20.12 value, so
        // isqrt(4096 * 4096), the root of 4096.0, is 262144 (64.0).
        int count = 21;

        do
        {
            rem = rem << 2 | op >> 30 & 3;
            op <<= 2;
            int trial = ((res <<= 1) << 1) + 1;
            if ((rem & 0xffffffffL) >= (trial & 0xffffffffL))
            {
                rem -= trial;
                res++;
            }
        }
        while (count-- != 0);

        return res;
    }

    // 12-bit fixed-point angle, a full turn is 25736
    public static final int sin(int _rad)
    {
        // Angles use 4096 units per radian, so a quarter turn is 6434. The angle becomes the
        // cosine argument, is wrapped into one turn and folded into the first quadrant, and a
        // three-term even polynomial with 24-bit fixed-point coefficients is evaluated; the result
        // has 12 fractional bits. sin(6434) folds to 0 and returns 16767201 >> 12 = 4093.
        final int c0 = 16767201,
                  c2 = -8314464,
                  c4 = 617261;

        int quadrant_norm = 0;
        int quadrant;
        int sine_result;

        // The polynomial below is a cosine, and sin(x) is cos(quarter turn - x).
        _rad = 6434 - _rad;
        _rad = _rad % 25736;
        if (_rad < 0)
        {
            _rad += 25736;
        }

        // floor(_rad / 6434) computed with a 12-bit scale, giving 0 to 3.
        quadrant = (int) (((long) _rad << 12) / 6434L) >> 12;

        // Each case reflects the angle into the range 0 to 6434, using the cosine's symmetry about
        // half and full turns.
        switch (quadrant)
        {
            case 0:
                quadrant_norm = _rad;
                break;

            case 1:
                quadrant_norm = 12868 - _rad;
                break;

            case 2:
                quadrant_norm = _rad - 12868;
                break;

            case 3:
                quadrant_norm = 25736 - _rad;
                break;

            default:
                break;
        }

        int fixed = quadrant_norm << 12;
        // sqs is the squared argument in 24-bit fixed point, the unit of the coefficients.
        int sqs = (int) ((long) fixed * fixed >> 24);

        sine_result = (int) (c0 + (sqs * (c2 + ((long) c4 * sqs >> 24)) >> 24)) >> 12;

        // The cosine is negative in quadrants 1 and 2.
        if (quadrant == 1 || quadrant == 2)
        {
            sine_result = -sine_result;
        }

        return sine_result;

    }

    public static final int cos(int _rad)
    {
        return sin(6434 - _rad);
    }

    public static final int atan(int x)
    {
        // Arctangent of a 12-bit fixed-point ratio, returning an angle in the units of sin between
        // -6434 and 6434. The argument is reduced by odd symmetry, by atan x = quarter turn -
        // atan(1/x) above 1.0, and by a shift for the upper part of the remaining range, so the
        // rational approximation sees only small values; the reductions are undone in reverse
        // order at the end.
        boolean reciprocal = false;
        boolean shifted = false;
        boolean negative = false;

        final int p0 = 28299185,
                  p2 = 7345899,
                  q0 = 28299192;

        if (x < 0)
        {
            x = -x;
            negative = true;
        }

        // remap values above one
        if (x > 4096)
        {
            // 2^24 / x is 1/x in 12-bit fixed point: 8192 (2.0) becomes 2048 (0.5).
            x = (int)(16777216L / x);
            reciprocal = true;
        }

        if (x > 1097)
        {
            // Shifts the argument with the tangent difference formula; the fixed amount 2144 is
            // added back after the approximation.
            x = (int)(((long)(x - 2364) << 12) / (4096 + (2364L * x >> 12)));
            shifted = true;
        }

        int xf = x << 12;
        int xs = (int) ((long) xf * xf >> 24);
        // Rational approximation x * (p0 + p2 * x^2) / (q0 + x^2) in 24-bit fixed point, scaled
        // back to 12 bits.
        int result = (int) ((long) xf * (p0 + (int) ((long) xs * p2 >> 24)) / (q0 + xs)) >> 12;

        if (shifted)
        {
            result += 2144;
        }

        if (reciprocal)
        {
            result = 6434 - result;
        }

        if (negative)
        {
            result = -result;
        }

        return result;
    }

    public static final int toRad(int val)
    {
        // Turns a 20.12 angle in degrees into this angle unit; e.g. 90 << 12 gives 6434, a quarter
        // turn.
        return (int) (((long) val << 12) / 234682L);
    }

    // normalizes src into dst and returns its length; dst is untouched for length 0
    public static final int normalize(int[] dst, int[] src)
    {
        // Squares are taken in 12-bit fixed point, and scale is 1 / length in 12 bits. (12288,
        // 16384), that is (3.0, 4.0), has squared length 102400, length 20480 (5.0) and scale 819,
        // giving (2457, 3276) and returning 20480.
        int length;
        // A unit vector has the squared length 4096, 1 in fixed point, and is copied unchanged.
        if ((length = (int)((long)src[0] * src[0] >> 12) + (int)((long)src[1] * src[1] >> 12)) != 0)
        {
            length = isqrt(length);

            int scale = (int)(16777216L / length);

            dst[0] = (int)((long)src[0] * scale >> 12);

            dst[1] = (int)((long)src[1] * scale >> 12);
        }

        return length;
    }


    // rotates the vector in place
    public static final void rotate(int[] dst_src, int phi)
    {
        // 2-D rotation by phi in the units of sin, using the 12-bit sine and cosine; longs keep
        // the products from overflowing. (4096, 0) rotated by 6434 becomes about (0, 4093).
        long cosine = cos(phi);
        long sine = sin(phi);

        int x = (int)(dst_src[0] * cosine - dst_src[1] * sine >> 12);
        int y = (int)(dst_src[1] * cosine + dst_src[0] * sine >> 12);

        dst_src[0] = x;
        dst_src[1] = y;
    }

    /**
     * Passes url to platformRequest; under MIDP a true result means the MIDlet must exit before
     * the request can be handled, so the app is then destroyed. Errors from either call are
     * ignored.
     */
    public final void platformOpen(String url)
    {
        boolean launched = false;
        try
        {
            launched = platformRequest(url);
        }

        catch(Throwable t)
        {

        }

        if (launched)
        {
            try
            {
                this.destroyApp(true);
            }
            catch( Exception ex )
            {
            }
        }
    }



}
