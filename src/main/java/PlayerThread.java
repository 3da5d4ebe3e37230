/*
 * Plays a MIDI resource for MScreen on a separate thread, reading and replacing its player p,
 * listener pl, soundPath and loop. An existing player is closed first, and a new one is created,
 * prepared and started. Any exception is silently dropped.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

class PlayerThread extends Thread
{
    private final MScreen screen;
    
    PlayerThread(MScreen screen0)
    {
        super();
        screen = screen0;
    }
    
    public void run()
    {
        try
        {
            if (screen.p != null)
            {
                // A sound still playing is left running, and no new sound is loaded.
                if (screen.p.getState() == Player.STARTED)
                    return;
                if (screen.p.getState() == Player.PREFETCHED)
                    screen.p.deallocate();
                // Detaching pl before close keeps the old player's closing events away from the
                // listener.
                screen.p.removePlayerListener(screen.pl);
                screen.p.close();
                screen.p = null;
            }
            InputStream in = getClass().getResourceAsStream(screen.soundPath);
            // the first 8 bytes of the resource are not part of the MIDI data
            in.skip(8);
            screen.p = Manager.createPlayer(in, "audio/midi");
            // Each state check moves the player one step, from realize to prefetch to start, only
            // when the step before left it ready.
            if (screen.p.getState() == Player.UNREALIZED)
                screen.p.realize();
            if (screen.p.getState() == Player.REALIZED)
                screen.p.prefetch();
            screen.p.addPlayerListener(screen.pl);
            screen.p.setLoopCount(screen.loop);
            if (screen.p.getState() == Player.PREFETCHED)
                screen.p.start();
            in.close();
            in = null;
        }
        catch(Exception e)
        {
        }
    }
}
