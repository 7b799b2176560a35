/*
 * Loads an MP3 resource into a MIDP Player at construction, realizing and prefetching it and
 * setting volume 90 where a volume control exists, so play only has to start it. run is empty, so
 * starting this thread does nothing.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer extends Thread
{

    public Player player;
    public InputStream stream;
    public String resourceName;

    public MusicPlayer(String n)
    {
        resourceName = n;
        load();
    }

    public final void run()
    {
    }

    private void load()
    {
        try
        {
            stream = MusicPlayer.class.getResourceAsStream(resourceName);
            player = Manager.createPlayer(stream, "audio/mp3");
            player.realize();
            VolumeControl volControl = (VolumeControl)player.getControl("VolumeControl");
            if(volControl != null)
            {
                volControl.setLevel(90);
            }
            player.prefetch();
        }
        catch(Exception ex)
        {
            System.out.println(ex.toString());
        }
    }

    public final void play()
    {
        try
        {
            // A failure here sets GameState.soundFailed, after which every play call does nothing.
            // If loading failed before the Player was made, player is null, and start throws into
            // this same path.
            if(!GameState.soundFailed)
            {
                player.start();
                return;
            }
        }
        catch(Exception ex)
        {
            System.out.println(ex.toString());
            GameState.soundFailed = true;
            return;
        }
    }
}
