import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the game in MicroEmulator, headless, on the test's own class path, and waits for its
 * ticks. The emulator runs one MIDlet per JVM, so each test class gets a JVM of its own.
 */
public final class Phone
{
	public static GameCanvas start()
	{
		System.setProperty( "java.awt.headless", "true" );
		Headless.main( new String[] { "--rms", "memory", "--appclassloader", "system", "Shell" } );
		waitFor( "the title music", () -> GameCanvas.instance != null && GameCanvas.instance.state == 32 && SoundPlayer.getCurrentId() == 1 && SoundPlayer.player != null );
		return GameCanvas.instance;
	}

	public static void waitFor( String what, BooleanSupplier done )
	{
		long deadline = System.currentTimeMillis() + 30000;
		while( !done.getAsBoolean() )
		{
			assertTrue( "timed out waiting for " + what, System.currentTimeMillis() < deadline );
			try { Thread.sleep( 5 ); } catch( InterruptedException e ) {}
		}
	}

	/**
	 * Does what the phone does when the player picks the canvas's command of this type: hands it
	 * to the canvas's listener.
	 */
	public static void command( int type ) throws Exception
	{
		Method commands = Displayable.class.getDeclaredMethod( "getCommands" );
		Method listener = Displayable.class.getDeclaredMethod( "getCommandListener" );
		commands.setAccessible( true );
		listener.setAccessible( true );
		for( Object command : (Vector)commands.invoke( GameCanvas.instance ) )
			if( ((Command)command).getCommandType() == type )
				((CommandListener)listener.invoke( GameCanvas.instance )).commandAction( (Command)command, GameCanvas.instance );
	}

	/**
	 * Waits until the phone has destroyed the MIDlet.
	 */
	public static void waitForEnd()
	{
		waitFor( "the MIDlet's end", () -> MIDletBridge.getMIDletContext( Shell.instance ) == null );
	}

	/**
	 * Leaves a request for the next tick, as the game's parts do, and waits until a tick took it.
	 */
	public static void request( int action )
	{
		waitFor( "a free request", () -> GameCanvas.instance.pendingAction == 0 );
		GameCanvas.instance.pendingAction = action;
		waitFor( "request " + action, () -> GameCanvas.instance.pendingAction == 0 );
	}
}
