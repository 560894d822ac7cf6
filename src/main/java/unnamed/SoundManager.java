/*
 * Keeps one media player per sound slot and tracks the last slot played and whether playback is
 * stopped. init must run before setSound, which closes and replaces any player already in a slot.
 * play brings a slot's player through realize and prefetch before starting it, and stop2 stops the
 * current one. Errors are printed or swallowed, not thrown.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager
{
    // 2 = stopped, 0 = playing
    private static byte state = 2;
    private static Player players[] = null;
    private static int currentIndex = -1;
    /**
     * With mode 0, play deallocates the previous player when switching from a stopped one; with
     * mode 1, a switch from the stopped state sets media time to zero.
     */
    private static byte loopMode = 1;
    public static boolean enabled = true;
	
	public static void init(int count, byte mode)
	{
		state = 2;
		currentIndex = -1;
		players = new Player[count];
		loopMode = mode;
	}
	
	/**
	 * An out-of-range slot or a creation failure is caught and printed; if the old player was
	 * already closed, the slot is left empty.
	 */
	public static void setSound(int i, InputStream is, String s)
	{
		if (players == null)
			throw new IllegalStateException("you must call method init before you call method setSounds");
		try
		{
			if (players[i] != null)
			{
				players[i].close();
				players[i] = null;
			}
			players[i] = Manager.createPlayer(is, s);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Does nothing without a valid current slot; a MediaException from the media-time call is
	 * swallowed.
	 */
	public static void stop2()
	{
		if (players != null && currentIndex >= 0 && currentIndex < players.length)
		{
			try
			{
				stopCurrent();
				
				state = 2;
				if (players[currentIndex].getState() == Player.PREFETCHED)
					players[currentIndex].setMediaTime(-1L);
			}
			catch (MediaException e) { }
		}
	}
	
	private static void stopCurrent()
	{
		if (players != null && currentIndex >= 0 && currentIndex < players.length)
		{
			try
			{
				if (players[currentIndex] != null)
				{
					if ((players[currentIndex].getState() == Player.STARTED))
					{
						players[currentIndex].stop();
					}
				}
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}

	}
	
	/**
	 * Takes one of two paths. If a current slot exists but is not running, the requested slot is
	 * prepared and started without stopping the others. Otherwise, when the slot differs from the
	 * current one, every other running player is stopped first. Asking for the slot already
	 * playing does nothing, and when sound is disabled nothing changes.
	 */
	public static void play(int index, int loopCount)
	{
		if (!enabled)
		{
			return;
		}
		if (players != null && players.length != 0)
		{
			try
			{
				// the current player exists but is not running
				if ((currentIndex != -1) && (players[index] != null) && (players[currentIndex] != null) && (players[currentIndex].getState() != Player.STARTED))
				{
					players[index].setLoopCount(loopCount);
					if (loopMode == 0)
						players[currentIndex].deallocate();
					// Realize, then prefetch, moves the player up to PREFETCHED, the only state in
					// which start is called.
					if (players[index].getState() == Player.UNREALIZED)
						players[index].realize();
					if (players[index].getState() == Player.REALIZED)
						players[index].prefetch();
					if (state == 2 && loopMode != 0)
						players[index].setMediaTime(-1L);
					if (players[index].getState() == Player.PREFETCHED)
						players[index].start();
					state = 0;
					currentIndex = index;
					return;
				}
				if ((currentIndex != index) && (players[index] != null))
				{
					for(int i = 0; i < players.length; i++)
					{
						if ((index != i) && (players[i] != null))
						{
							if (players[i].getState() == Player.STARTED)
							{
								players[i].stop();
							}
						}
					}
					
					players[index].setLoopCount(loopCount);
					if (players[index].getState() == Player.UNREALIZED)
						players[index].realize();
					if (players[index].getState() == Player.REALIZED)
						players[index].prefetch();
					if (state == 2 && loopMode == 1)
						players[index].setMediaTime(0L);

					if (players[index].getState() == Player.PREFETCHED)
						players[index].start();
					state = 0;
					currentIndex = index;
				}
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}
	}
	
	public static byte getState2()
	{
		return state;
	}

}
