import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * A sound: a MIDI resource and the MMAPI player made from it. A machine that refuses the player
 * leaves source null, and the game goes on without this sound.
 */
public class Profile
{
  public Player source;
  // a higher priority replaces the sound that plays
  public int priority;

  public final void init(int resourceId)
  {
    try
    {
      // A missing resource makes ByteArrayInputStream throw NullPointerException, which is caught
      // below like a refused player.
      this.source = Manager.createPlayer(new ByteArrayInputStream(RICApp.loadBytes(resourceId)), "audio/midi");
      this.source.realize();
    }
    catch (Exception e)
    {
      this.source = null;
    }
  }
}
