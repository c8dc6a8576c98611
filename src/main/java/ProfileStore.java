import javax.microedition.media.Player;

/**
 * Plays one sound at a time: the looping music that attach starts, or a sound that load plays once.
 */
public class ProfileStore
{
  private Profile playing;

  /**
   * Starts p as the looping music in place of what plays; false when its player can't start.
   */
  public final boolean attach(Profile p)
  {
    // Stops the previous sound first.
    clear();
    try
    {
      // A null source throws here and is caught, returning false with nothing playing. A loop
      // count of -1 repeats forever.
      p.source.setLoopCount(-1);
      p.source.start();
    }
    catch (Exception e)
    {
      return false;
    }
    this.playing = p;
    return true;
  }

  // readies p's player so that it starts at once
  public final void select(Profile p)
  {
    try
    {
      p.source.prefetch();
    }
    catch (Exception e)
    {
    }
  }

  // plays p once from its start
  public final void load(Profile p)
  {
    try
    {
      // Rewinds so a sound played again starts from the beginning.
      p.source.setMediaTime(0);
      p.source.start();
      this.playing = p;
    }
    catch (Exception e)
    {
    }
  }

  public final Profile current()
  {
    return this.playing;
  }

  // stops what plays
  public final void clear()
  {
    if (this.playing != null)
    {
      try
      {
        this.playing.source.stop();
      }
      catch (Exception e)
      {
      }
      this.playing = null;
    }
  }

  // stops what plays and frees its player
  public final void flush()
  {
    // Deallocates before clear, because clear drops the reference.
    if (this.playing != null)
      this.playing.source.deallocate();
    clear();
  }

  // forgets a sound that has ended
  public final void update(int ms)
  {
    // Any state other than STARTED, including a stopped player, counts as ended.
    if ((this.playing != null) && (this.playing.source.getState() != Player.STARTED))
      this.playing = null;
  }
}
