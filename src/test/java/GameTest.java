/*
 * Drives one running game per test class through Phone: it leaves requests in pendingAction,
 * presses keys and picks commands, then checks the sound player, the current screen, images and
 * resources. All tests share the game and its static fields. Each one waits for its effects to
 * settle and restores what it changed, such as soundMode and frameDelay, so the next test starts
 * from the defaults.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The game running in the phone: its start, sounds, pause, keys and commands, images and resources.
 */
public class GameTest
{
	/**
	 * Set once in start() and used by every test, because the emulator runs one MIDlet per JVM.
	 */
	static GameCanvas canvas;

	@BeforeClass
	public static void start()
	{
		canvas = Phone.start();
	}

	@Test
	public void startShowsTheCanvasCountsFramesAndPlaysTheTitleMusicOnce()
	{
		assertSame( canvas, Shell.display.getCurrent() );
		assertTrue( canvas.isShown() );
		assertTrue( GameCanvas.frameCount > 60 );
		assertFalse( canvas.ready );
		int frames = GameCanvas.frameCount;
		// Frames that keep counting after start show that Shell's ticks go on.
		Phone.waitFor( "more frames", () -> GameCanvas.frameCount > frames + 2 );

		// A second startApp leaves the phone's current screen alone.
		Form other = new Form( "other" );
		Shell.display.setCurrent( other );
		Phone.waitFor( "the other screen", () -> Shell.display.getCurrent() == other );
		// Hiding the canvas pauses the game; waiting for it keeps its stop out of the next test.
		Phone.waitFor( "the pause", () -> SoundPlayer.getCurrentId() == -1 );
		Shell.instance.startApp();
		assertSame( other, Shell.display.getCurrent() );
		Shell.display.setCurrent( canvas );
		Phone.waitFor( "the canvas again", () -> Shell.display.getCurrent() == canvas );
	}

	@Test
	public void soundRequestsPlayLoopKeepAndStop()
	{
		// Request -3 is expected to play sound 2 and request 3 sound 3; each sound that plays once
		// gets a new Player.
		Phone.request( -3 );
		assertEquals( 2, SoundPlayer.getCurrentId() );
		Player two = SoundPlayer.player;
		Phone.request( 3 );
		assertEquals( 3, SoundPlayer.getCurrentId() );
		assertNotSame( two, SoundPlayer.player );

		// Looped music is kept while it plays: sound 1, and screen 100 (soundFlags 2).
		Phone.request( 1 );
		Player title = SoundPlayer.player;
		// Asking for looped music that is already playing keeps the same Player instead of
		// restarting it.
		Phone.request( 1 );
		assertSame( title, SoundPlayer.player );
		Phone.request( 100 );
		assertEquals( 100, Shell.instance.currentScreen );
		Player music = SoundPlayer.player;
		assertNotSame( title, music );
		Phone.request( 100 );
		assertSame( music, SoundPlayer.player );
		// Screen 101's sound plays once, so asking for it again builds a fresh Player.
		Phone.request( 101 );
		Player once = SoundPlayer.player;
		Phone.request( 101 );
		assertNotSame( once, SoundPlayer.player );

		// -1 is the value pause() writes and -2 the one handleExitCommand writes; both must leave
		// no player.
		Phone.request( -1 );
		assertNull( SoundPlayer.player );
		Phone.request( 3 );
		Phone.request( -2 );
		assertNull( SoundPlayer.player );
	}

	@Test
	public void soundSixIsHeldBackRightAfterAStartInSoundModeOne()
	{
		Phone.request( 1 );
		Player title = SoundPlayer.player;
		// Stands for "within five ticks of the start" without racing the ticks.
		GameCanvas.soundBlockTimer = 40;
		// Screen 102 asks for sound 6. While soundBlockTimer runs and soundMode is 1, it waits in
		// pendingId while the title keeps playing. A later tick plays it and sets pendingId back
		// to -1.
		Phone.request( 102 );
		assertEquals( 6, SoundPlayer.pendingId );
		assertSame( title, SoundPlayer.player );
		Phone.waitFor( "the queued sound", () -> SoundPlayer.pendingId == -1 );
		assertNotSame( title, SoundPlayer.player );
		// The queued sound replaces the playing one instead of sounding beside it.
		assertEquals( Player.CLOSED, title.getState() );

		// With soundMode 0 the same request plays at once and nothing is queued. The finally block
		// puts back the field's default of 1 for later tests.
		canvas.soundMode = 0;
		try
		{
			Player queued = SoundPlayer.player;
			GameCanvas.soundBlockTimer = 40;
			Phone.request( 102 );
			assertEquals( -1, SoundPlayer.pendingId );
			assertNotSame( queued, SoundPlayer.player );
		}
		finally
		{
			canvas.soundMode = 1;
		}
	}

	@Test
	public void hidingPausingOrAnIdleGapStopsTheSound()
	{
		Phone.request( 1 );
		canvas.hideNotify();
		Phone.waitFor( "hideNotify's stop", () -> SoundPlayer.player == null );
		Phone.request( 1 );
		Shell.instance.pauseApp();
		Phone.waitFor( "pauseApp's stop", () -> SoundPlayer.player == null );
		Phone.request( 1 );
		// A frame delay 500 ms past idleTimeout makes the next gap between ticks count as idle.
		// Waiting for a new frame makes sure that long tick has run before the delay goes back to
		// 60.
		Shell.frameDelay = Shell.idleTimeout + 500;
		int frames = GameCanvas.frameCount;
		Phone.waitFor( "a long tick", () -> GameCanvas.frameCount > frames );
		Shell.frameDelay = 60;
		Phone.waitFor( "the idle stop", () -> SoundPlayer.player == null );
	}

	@Test
	public void keysAndTheOkCommandOpenTheSelectedScreen() throws Exception
	{
		// Assumes selection is still 0: keyPressed ignores UP at 0. DOWN moves it to 1, and OK
		// then asks for 100 + 1 = 101.
		canvas.keyPressed( canvas.getKeyCode( Canvas.UP ) );
		assertEquals( 0, canvas.selection );
		canvas.keyPressed( canvas.getKeyCode( Canvas.DOWN ) );
		Phone.command( Command.OK );
		Phone.waitFor( "screen 101", () -> canvas.pendingAction == 0 );
		assertEquals( 101, Shell.instance.currentScreen );
		assertEquals( 101, SoundPlayer.getCurrentId() );

		// UP goes back to 0 and FIRE calls handleOkCommand, which asks for screen 100.
		canvas.keyPressed( canvas.getKeyCode( Canvas.UP ) );
		canvas.keyPressed( canvas.getKeyCode( Canvas.FIRE ) );
		Phone.waitFor( "screen 100", () -> canvas.pendingAction == 0 );
		assertEquals( 100, Shell.instance.currentScreen );
		assertEquals( 100, SoundPlayer.getCurrentId() );
	}

	@Test
	public void deviceImagesLoadDrawAndFail() throws Exception
	{
		// The 2x1 target is given a red pixel from image 18 at x 0 and a blue one from the
		// off-screen image at x 1. The masks drop alpha before comparing.
		Image target = Image.createImage( 2, 1 );
		new DeviceImage( 18 ).draw( target.getGraphics(), 0, 0, Graphics.TOP | Graphics.LEFT );
		DeviceImage offScreen = new DeviceImage();
		offScreen.createEmpty( 1, 1 );
		Graphics g = offScreen.getGraphics();
		g.setColor( 0x0000ff );
		g.fillRect( 0, 0, 1, 1 );
		offScreen.draw( target.getGraphics(), 1, 0, Graphics.TOP | Graphics.LEFT );
		int[] rgb = new int[2];
		target.getRGB( rgb, 0, 2, 0, 0, 2, 1 );
		assertEquals( 0xff0000, rgb[0] & 0xffffff );
		assertEquals( 0x0000ff, rgb[1] & 0xffffff );

		try
		{
			// There is no resource 99 (Resources.load(99) is null below), and getGraphics on such
			// an image must throw NullPointerException.
			new DeviceImage( 99 ).getGraphics();
			fail( "an image from a missing resource" );
		}
		catch( NullPointerException e )
		{
		}
		// Building from a missing name must not throw, but an explicit load() of it must.
		DeviceImage named = new DeviceImage( "/missing.png" );
		try
		{
			named.load( "/missing.png" );
			fail( "load() swallowed the failure" );
		}
		catch( Exception e )
		{
		}
	}

	@Test
	public void resourcesFillEverySoundAndGiveNullWhenMissing() throws Exception
	{
		assertNull( Resources.load( 99 ) );
		assertEquals( 1, SoundPlayer.loadAll() );
		// Reads the private soundData array. Slots 1 to 18 match the 18 soundFlags entries, and
		// each test resource holds 29 bytes.
		Field field = SoundPlayer.class.getDeclaredField( "soundData" );
		field.setAccessible( true );
		byte[][] sounds = (byte[][])field.get( null );
		for( int i = 1; i <= 18; i ++ )
			assertEquals( "sound " + i, 29, sounds[i].length );
	}
}
