/*
 * Checks the Exit command from end to end: it goes to the canvas's listener, the MIDlet is
 * destroyed, the sound player is released and exitRequested is set.
 */
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class ExitTest
{
	@Test
	public void exitCommandStopsTheSoundAndEndsTheMIDlet() throws Exception
	{
		GameCanvas canvas = Phone.start();
		Phone.command( Command.EXIT );
		Phone.waitForEnd();
		assertNull( SoundPlayer.player );
		assertEquals( 1, canvas.exitRequested );
		// No more ticks: the game's timer is cancelled.
		Field field = Shell.class.getDeclaredField( "timer" );
		field.setAccessible( true );
		try
		{
			((Timer)field.get( Shell.instance )).schedule( new TimerTask() { public void run() {} }, 0 );
			fail( "the timer still runs" );
		}
		catch( IllegalStateException e )
		{
		}
	}
}
