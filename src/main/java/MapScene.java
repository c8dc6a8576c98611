/*
 * Builds a scene from level bytes in resumable steps that return progress from 0 to 100, or -1 on
 * failure. load calls loadStep repeatedly, or only once per call while flag 0x40000 is set (the
 * constructor sets it), and paintTransition draws a progress bar during that time. Step 0 reads
 * the header, step 1 turns one 20-byte record per call into an entity, and steps 85 to 99 finish
 * the scene and pick the first focus. Entities with non-zero priority also go into childList,
 * sorted by priority, which the two focus methods walk once flag 0x20000 from setActive is on.
 */
import javax.microedition.lcdui.Graphics;

public class MapScene
  extends GameEntity
{
  /**
   * Held only until step 95 releases it; the header takes the first 20 bytes and each entity
   * record the next 20.
   */
  protected byte[] levelData;
  /**
   * Byte index of the current record, advanced by 20 per entity.
   */
  protected int dataOffset;
  /**
   * Index of the level in app.resourceCache, or -1 when the bytes were loaded directly.
   */
  protected int loadIndex;
  protected int entityCount;
  /**
   * Checked after every load step: a negative value pops this scene, and a positive one clears all
   * stacks and becomes the app state code.
   */
  protected int errorCode;
  protected int overlayId;
  /**
   * Number of records read so far, which drives the progress value.
   */
  protected int dataPos;

  protected Entity playerEnt;
  protected EntityList childList;
  protected Entity focusedChild;

  /**
   * Base ids of the four handler ranges; an id in [base, 2*base) is made non-selectable while
   * loading.
   */
  protected int[] handlerOffsets = new int[4];

  public MapScene(int dataId)
  {
    this.id = dataId;
    this.loadIndex = -1;
    this.handlerOffsets[0] = 26000;
    this.handlerOffsets[1] = 27000;
    this.handlerOffsets[2] = 28000;
    this.handlerOffsets[3] = 29000;
    // Clears 0x20000 so focus moves stay off until setActive, and sets 0x40000 so load runs one
    // step per call.
    this.flags &= -131073;
    this.flags |= 0x40000;
  }

  public final Entity findEntity(int type)
  {
    // Scans from the last child, and only priority-zero entities match, so entries with a priority
    // are never returned.
    int i = this.children.size;
    while (--i >= 0) {
      Entity e;
      if (((e = this.children.items[i]).id == type) && (e.priority == 0))
        return e;
    }
    return null;
  }

  public final void addSelectable(Entity child)
  {
    if (this.childList == null)
      this.childList = new EntityList();
    int count = this.childList.size;
    for (int i = 0; i < count; i++)
    {
      // Inserts before the first strictly higher priority, so equal priorities keep insertion
      // order. For example, adding a 3 to priorities 1, 3 gives 1, 3, 3 with the new entry last.
      if (this.childList.items[i].priority > child.priority)
      {
        this.childList.insert(child, i);
        return;
      }
    }

    this.childList.add(child);
  }

  public Entity nextSelectable()
  {
    // Without flag 0x20000 the focus stays where it is.
    if ((this.flags & 0x20000) == 0) {
      return this.focusedChild;
    }
    if (this.childList != null)
    {
      if (this.childList.size <= 0) {
        return null;
      }
      // If focusedChild is not in the list, start is the last item, so the search begins at the
      // first and goes once round.
      int start = this.childList.indexOf(this.focusedChild, 0);
      if (start == -1)
        start = this.childList.size - 1;
      int index;
      // Skips entries lacking bit 2 or having flag 16. For example, [A, B, C] focused on A with B
      // flagged 16 ends on C. If every entry is skipped, the loop stops back at start and returns
      // that entry anyway.
      do
      {
        index = this.childList.indexOf(this.focusedChild, 0);
        if (++index == this.childList.size)
          index = 0;
        this.focusedChild = this.childList.items[index];
      } while ((index != start) && ((
        ((this.focusedChild.flags & 0x2) == 0) || ((this.focusedChild.flags & 0x10) == 16))));
    }

    return this.focusedChild;
  }

  public Entity previousSelectable()
  {
    if ((this.flags & 0x20000) == 0) {
      return this.focusedChild;
    }
    if (this.childList != null)
    {
      if (this.childList.size <= 0) {
        return null;
      }
      int start = this.childList.indexOf(this.focusedChild, 0);
      // With no current focus, start is 0 and the first step wraps to the last entry, so the
      // search runs backwards once round.
      if (start == -1)
        start = 0;
      int index;
      do
      {
        index = this.childList.indexOf(this.focusedChild, 0);
        if (--index <= -1)
          index = this.childList.size - 1;
        this.focusedChild = this.childList.items[index];
      } while ((index != start) && ((
        ((this.focusedChild.flags & 0x2) == 0) || ((this.focusedChild.flags & 0x10) == 16))));
    }

    return this.focusedChild;
  }

  public void setActive(int value)
  {
    super.setActive(value);
    // Turns on focus navigation after the superclass activation.
    this.flags |= 131072;
  }

  public final void paintTransition(Graphics g, int layer)
  {
    if (hasFlag(262144))
      RICApp.instance.drawProgressBar(g, layer, 4210943, 65);
  }

  public final int loadStep(int step)
  {
    RICApp app = RICApp.instance;

    // steps between 1 and 85 only report progress while entities are being read
    if ((1 < step) && (step < 85)) {
      step = 1;
    }
    switch (step)
    {
    case 0:
    {
      this.loadIndex = -1;
      // Reuses cached bytes when this id is among the 20 preloaded resources; otherwise it loads
      // them and fails with -1 if none come back.
      for (int i = 0; i < 20; i++) {
        if (app.resourceIds[i] == this.id)
        {
          this.loadIndex = i;
          break;
        }
      }
      if (this.loadIndex >= 0)
        this.levelData = app.resourceCache[this.loadIndex];
      else
      {
        this.levelData = RICApp.loadBytes(this.id);
        if (this.levelData == null)
          return -1;
      }
      // Header sizes are whole units, shifted left by 12 into fixed point with 12 fractional bits.
      int w = this.levelData[10] & 0xFF;
      int h = this.levelData[11] & 0xFF;
      this.width = (w << 12);
      this.height = (h << 12);

      int cx = this.levelData[7] & 0xFF;
      int cy = this.levelData[8] & 0xFF;

      // When the level is smaller than the game area on either axis, the bounds are centred on the
      // header point. For example, width 40 at centre 100 spans 80 to 120.
      if ((w << 12 < app.gameWidthFixed()) || (h << 12 < app.gameHeightFixed()))
      {
        setBounds(cx - (w >> 1) << 12, cy - (h >> 1) << 12, 
          cx + (w >> 1) << 12, cy + (h >> 1) << 12);
      }

      // Big-endian value from bytes 2 to 5; a zero or negative result, or flag 0x80000, skips the
      // overlay image.
      this.overlayId = ((this.levelData[2] << 24 & 0xFF000000 | this.levelData[3] << 16 & 0xFF0000 | this.levelData[4] << 8 & 0xFF00 | this.levelData[5] << 0 & 0xFF));

      if ((this.overlayId > 0) && ((this.flags & 0x80000) == 0))
        this.overlay = app.loadImage(this.overlayId, 0);
      this.dataOffset = 20;
      this.entityCount = (this.levelData[17] & 0xFF);
      this.dataPos = 0;

      step = 1;
      break;
    }
    case 1:
      // With zero records this jumps straight to 85, so the progress division below never sees a
      // zero count.
      if (this.dataPos >= this.entityCount)
      {
        step = 85;
        break;
      }

      Entity entity = null;
      int flag = 0;

      // Record layout: bytes 0-1 id, 2-5 subtype, 6 kind (2, 3, 4 or 5), 7-9 x, y and signed z,
      // 10-11 size.
      int subtype = this.levelData[(this.dataOffset + 2)] << 24 & 
        -16777216 | 
        this.levelData[(this.dataOffset + 3)] << 16 & 
        16711680 | 
        this.levelData[(this.dataOffset + 4)] << 8 & 
        65280 | 
        this.levelData[(this.dataOffset + 5)] << 0 & 
        255;
      if (this.levelData[(this.dataOffset + 6)] == 2)
      {
        entity = new Entity(subtype, -1);
        entity.load(0);
        // A kind-2 entity of zero width or height loses bit 32.
        if ((entity.width == 0) || (entity.height == 0)) {
          entity.flags &= -33;
        }
        entity.setAlignment(this.levelData[(this.dataOffset + 17)] & 0xFF);
        int ox = this.levelData[(this.dataOffset + 7)] & 0xFF;
        int oy = this.levelData[(this.dataOffset + 8)] & 0xFF;
        int oz = this.levelData[(this.dataOffset + 9)];

        int fx = entity.width >> 1;
        int fy = entity.height >> 1;

        // Shifts the record point by the entity's fixed-point half size minus its offset,
        // converted back to whole units.
        ox -= (fx - entity.offsetX >> 12);
        oy -= (fy - entity.offsetY >> 12);

        entity.setPosition(ox << 12, oy << 12, oz << 12);
      }
      else
      {
        if ((this.levelData[(this.dataOffset + 6)] == 3) || 
          (this.levelData[(this.dataOffset + 6)] == 4))
        {
          Entity spriteResource = app.getSpriteFor(subtype >> 16 & 0xFFFF);

          int w = this.levelData[(this.dataOffset + 10)] & 0xFF;
          int h = this.levelData[(this.dataOffset + 11)] & 0xFF;
          AnimatedEntity sprite = new AnimatedEntity(spriteResource, 
            h > spriteResource.frameCount * 2);
          entity = sprite;
          sprite.setSize(w << 12, h << 12, 0);

          int ox = this.levelData[(this.dataOffset + 7)] & 0xFF;
          int oy = this.levelData[(this.dataOffset + 8)] & 0xFF;
          int oz = this.levelData[(this.dataOffset + 9)] << 12;

          int fx = w >> 1;
          int fy = h >> 1;

          // Sprite and hitbox records give the centre, and subtracting half the size gives the
          // corner. For example, x 100 with width 40 gives 80.
          sprite.setPosition(ox - fx << 12, oy - fy << 12, oz);

          int scaleX = this.levelData[(this.dataOffset + 18)] & 0xFF;
          int scaleY = this.levelData[(this.dataOffset + 19)] & 0xFF;

          // A scale byte of 128 means unscaled; any other value is stored with flag 0x80000 for x
          // or 0x100000 for y.
          if (scaleX != 128)
          {
            sprite.flags |= 524288;
            sprite.scaleX = scaleX;
          }
          if (scaleY != 128)
          {
            sprite.flags |= 1048576;
            sprite.scaleY = scaleY;
          }

          // Byte 17 packs column spacing in its low nibble and row spacing in its high nibble.
          int cols = this.levelData[(this.dataOffset + 17)] & 0xF;
          int rows = this.levelData[(this.dataOffset + 17)] >> 4 & 0xF;
          sprite.colSpacing = ((short)cols);
          sprite.rowSpacing = ((short)rows);

          if (this.levelData[(this.dataOffset + 6)] == 4) {
            sprite.flags |= 16384;
          }

          int tint = 0;
          tint |= this.levelData[(this.dataOffset + 14)] << 16 & 
            16711680;
          tint |= this.levelData[(this.dataOffset + 15)] << 8 & 
            65280;
          tint |= this.levelData[(this.dataOffset + 16)] & 0xFF;

          // Bytes 14 to 16 form an RGB value; zero leaves colorAdjust unchanged.
          if (tint != 0)
            sprite.colorAdjust = tint;
          int frameidx;
          // The low 16 bits of the subtype pick the starting frame; 65535 and 0 both leave the
          // default.
          if ((frameidx = subtype & 0xFFFF) == 65535)
            frameidx = -1;
          if (frameidx > 0)
            sprite.setFrame(frameidx);
          flag |= 134217728;
        }
        else if (this.levelData[(this.dataOffset + 6)] == 5)
        {
          Entity hitbox = new Entity();
          int w = this.levelData[(this.dataOffset + 10)] & 0xFF;
          int h = this.levelData[(this.dataOffset + 11)] & 0xFF;
          hitbox.setSize(w << 12, h << 12, 0);
          hitbox.setPosition((this.levelData[(this.dataOffset + 7)] & 0xFF) - (w >> 1) << 12, (this.levelData[(this.dataOffset + 8)] & 0xFF) - (h >> 1) << 12, this.levelData[(this.dataOffset + 9)] << 
            12);
          entity = hitbox;
          flag |= 134217728;
        }
      }

      if (entity != null)
      {
        int id = this.levelData[(this.dataOffset + 0)] << 8 & 
          65280 | 
          this.levelData[(this.dataOffset + 1)] & 0xFF;
        entity.id = id;

        // Id 31111 becomes the player and 32222 the title entity, and both have bit 2 cleared.
        if (id == 31111)
        {
          this.playerEnt = entity;
          entity.flags &= -3;
        }
        else if (id == 32222)
        {
          this.titleEntity = entity;
          entity.flags &= -3;
        }
        else
        {
          // ids in a handler range [offset, 2 * offset) are not selectable
          int idx = 4;
          // Tests the bases from the highest down. For example, id 27500 first matches 27000 and
          // loses bit 2, while 25000 matches none and leaves idx at -1.
          do { if (--idx < 0)
              break;
          }while (id - id % this.handlerOffsets[idx] != this.handlerOffsets[idx]);

          if (idx >= 0)
            entity.flags &= -3; }

        if (this.levelData[(this.dataOffset + 6)] == 5)
        {
          // Only hitbox records carry a priority, in bytes 12-13, and they are marked with bit 2.
          entity.priority = (this.levelData[(this.dataOffset + 12)] << 8 & 
            65280 | 
            this.levelData[(this.dataOffset + 13)] & 0xFF);
          entity.flags |= 2;
        }

        entity.flags |= flag;
        addEntity(entity);
        // A non-zero priority puts the entity into the focus list.
        if (entity.priority != 0)
          addSelectable(entity);
        this.dataOffset += 20;
        this.dataPos += 1;
        // Maps records read onto 1 to 80; for example, 5 of 10 gives 1 + 395 / 10 = 40. Any value
        // below 85 is reduced to 1 again at the next call.
        step = 1 + 79 * this.dataPos / this.entityCount;
        if (step >= 85)
          step = 84; break;
      }
      // An unrecognised record kind yields no entity and ends loading with -1.
      return -1;
    case 85:
      this.flags |= 8192;

      finishLoading();
      step = 90; break;
    case 90:
      onLevelReady();

      step = 95; break;
    case 95:
      // Slots are set up only while flag 0x40000 is set, and the level bytes are released
      // afterwards.
      if ((this.flags & 0x40000) != 0)
        app.initSlots();
      this.levelData = null;

      step = 99; break;
    case 99:
      // Focus starts on the lowest-priority entry, since childList is kept sorted.
      if ((this.childList != null) && (this.childList.size > 0))
        this.focusedChild = this.childList.items[0];
      else
        this.focusedChild = null;
      step = 100; break;
    }

    return step;
  }

  public int load(int step)
  {
    RICApp app;
    // A scene the app already contains counts as fully loaded.
    if ((app = RICApp.instance).containsEntity(this))
      return 100;
    // Without flag 0x40000 this loops to completion; with it, one step runs per call and the
    // caller resumes with the returned step.
    do
    {
      step = loadStep(step);
      if (this.errorCode < 0)
      {
        app.popEntity();
        return -1;
      }
      if (this.errorCode > 0)
      {
        app.clearEntityStacks();
        app.stateCode = this.errorCode;
        return -1;
      }
    } while (((this.flags & 0x40000) == 0) && 
      (step != 100) && (step != -1));
    // The player entity from the records is set only once loading reaches 100.
    if (step == 100)
      this
        .player = this.playerEnt;
    return step;
  }

  public boolean handleEvent(Entity sender, int eventCode, Object extra, int key)
  {
    // Event 302 drops the entity in extra from the focus list, and event 1 releases the overlay
    // image.
    if (eventCode == 302)
    {
      if (this.childList != null)
        this.childList.remove((Entity)extra);
    }
    else if ((eventCode == 1) && (this.overlay != null))
    {
      RICApp.instance.releaseImage(this.overlay);
      this.overlay = null;
    }
    return super.handleEvent(sender, eventCode, extra, key);
  }
}
