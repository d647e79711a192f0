/*
 * Plays MIDI sounds loaded once from resources, keeping at most one active Player in static state.
 * loadAll fills soundData slots 1 to 18 using resource numbers from typeMap. play maps a raw id
 * through soundMap to a slot and replaces the current player. In soundMode 1, a sound whose data
 * is slot 6's array is deferred while GameCanvas.soundBlockTimer runs, by storing pendingId and
 * loopCount, and resume later plays it. Starting a sound in that mode, or resuming, sets the block
 * timer to 5, which Shell's timer task counts down.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
	/**
	 * Holds the raw id passed to play, not the mapped slot.
	 */
	public static int currentId = 0;
	public static int state   = 0;
	public static int loopCount = 0;

	public static Player player = null;
	/**
	 * A slot index rather than a raw id; minus one means nothing is queued.
	 */
	public static int pendingId = -1;

	/**
	 * Map raw sound ID -> internal index
	 */
	public static int[][] soundMap = {
		{-99, 0},
		{-3, 0},
		{-2, 0},
		{-1, 0},
		{0, 0},
		{1, 1},
		{2, 2},
		{3, 3},
		{100, 4},
		{101, 5},
		{102, 6},
		{103, 7},
		{104, 8},
		{105, 9},
		{106, 10},
		{107, 11},
		{108, 12},
		{109, 13},
		{110, 14},
		{111, 15},
		{112, 16},
		{113, 17},
		{114, 18}
	};

	/**
	 * Map internal index - 1 -> {resource file index, format index}
	 */
	public static int[][] typeMap = {
		{0, 0},
		{1, 0},
		{2, 0},
		{3, 0},
		{4, 0},
		{5, 0},
		{6, 0},
		{7, 0},
		{8, 0},
		{9, 0},
		{10, 0},
		{11, 0},
		{12, 0},
		{13, 0},
		{14, 0},
		{15, 0},
		{16, 0},
		{17, 0}
	};

	/**
	 * Indexed by slot 1 to 18; slot 0 is never filled, so ids mapping to 0 stop playback.
	 */
	private static byte[][] soundData = null;

	private static Player currentPlayer = null;

	private static void stopAndRelease( Player p )
	{
		try
		{
			p.stop();
			p.deallocate();
		}
		catch( MediaException e )
		{
		}
	}

	private static String mimeType( int formatIdx )
	{
		switch( formatIdx )
		{
			case 0:
				return  "audio/midi";
			default:
				return null;
		}
	}

	/**
	 * Convert raw sound ID -> internal index. Returns 0 for unknown IDs.
	 */
	private static int mapIndex( int id )
	{
		int result = 0;
		// Scans every row, so the last match wins; for example id 105 gives slot 9.
		for( int i = 0; i < soundMap.length; i ++ )
		{
			if( id == soundMap[i][0] )
				result = soundMap[i][1];
		}
		return result;
	}

	public static int getCurrentId()
	{
		return currentId;
	}

	public static int getState()
	{
		return state;
	}

	private static Player createPlayer( int id )
	{
		try
		{
			// Reads typeMap[id - 1], so id must be at least 1; slot 5 uses row 4, format 0, which
			// gives audio/midi.
			currentPlayer = Manager.createPlayer(
				new ByteArrayInputStream(soundData[id]),
				mimeType(typeMap[id-1][1]) );
		}
		catch( Exception e )
		{
			currentPlayer = null;
		}

		return currentPlayer;
	}

	public static int loadAll()
	{
		try
		{
			// Nineteen slots so that index 18 fits while slot 0 stays empty.
			soundData = new byte[19][];
			int i=1;
			while( i <= 18 )
			{
				int resNo = typeMap[i-1][0];
				soundData[i] = Resources.load( resNo );
				i ++;
			}
			return 1;
		}
		catch( Exception e )
		{
			// Slots loaded before the failure keep their data.
			return 0;
		}
	}

	public static void play( int soundId, int times )
	{
		currentId = soundId;
		int index = mapIndex(soundId);
		// Missing data stops and drops the current player instead of playing.
		if( soundData[index] == null )
		{
			if( player != null )
				stopAndRelease( player );
			player = null;
			return;
		}

		try
		{
			if( Shell.instance.gameCanvas.soundMode == 1 )
			{
				if( player != null )
				{
					// While the block timer runs, sound 6 is queued instead of played
					if( GameCanvas.soundBlockTimer > 0 && soundData[index] == soundData[6] )
					{
						pendingId = index;
						loopCount = times;
						return;
					}
					player.stop();
					player.close();
					player = null;
				}

				currentPlayer = createPlayer(index);
				currentPlayer.prefetch();
				currentPlayer.realize();

				// Same check again once the new player is prepared
				if( GameCanvas.soundBlockTimer > 0 && soundData[index] == soundData[6] )
				{
					currentPlayer.close();
					pendingId = index;
					loopCount = times;
					return;
				}

				currentPlayer.setLoopCount( times );
				currentPlayer.setMediaTime( 0 );
				VolumeControl vc = (VolumeControl)currentPlayer.getControl( "VolumeControl" );
				if( vc != null )
					vc.setLevel( 50 );
				currentPlayer.start();
				// Holds back further slot-6 sounds for five timer ticks.
				GameCanvas.soundBlockTimer = 5;
				player = currentPlayer;
			}
			else
			{
				if( player != null )
				{
					player.stop();
					player.close();
					player = null;
				}

				currentPlayer = createPlayer(index);
				// Outside mode 1 any queued sound is dropped.
				pendingId = -1;
				loopCount = 0;
				currentPlayer.prefetch();
				currentPlayer.realize();
				currentPlayer.setLoopCount( times );
				VolumeControl vc = (VolumeControl)currentPlayer.getControl( "VolumeControl" );
				if( vc != null )
					vc.setLevel( 50 );
				currentPlayer.start();
				player = currentPlayer;
			}
		}
		catch( Exception e ) {}
	}

	public static void resume()
	{
		if( pendingId == -1 )
			return;
		try
		{
			if( player != null )
			{
				player.stop();
				player.close();
			}
			// No prefetch or realize here; MMAPI's start performs both itself when needed.
			player = createPlayer(pendingId);
			player.setLoopCount( loopCount );
			player.start();
			pendingId = -1;
			loopCount = 0;
			GameCanvas.soundBlockTimer = 5;
		}
		catch( Exception e ) {}
	}
}
