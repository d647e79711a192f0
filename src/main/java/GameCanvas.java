import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas. Shell's timer task reads its requests (pendingAction, exitRequested) once a
 * tick; the player picks one of the screens 100..114 with the keys and opens it with OK or FIRE.
 */
public class GameCanvas extends FullScreenCanvas
{
	public static GameCanvas instance;
	public static int soundBlockTimer = 0;
	public static int frameCount = 0;

	public int pendingAction = 0;
	public int redrawFlag = 0;
	public int exitRequested = 0;
	public int selection = 0;
	public int state = 0;
	public boolean ready = false;
	public int soundMode = 1;
	public String platformId = "1";

	/**
	 * One entry per internal sound index - 1. Flag 2 marks looped music that is kept while it
	 * plays; any other value plays once.
	 */
	public int[] soundFlags = { 1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };

	public GameCanvas()
	{
		instance = this;
		SoundPlayer.loadAll();
		addCommand( new Command( "OK", Command.OK, 1 ) );
		addCommand( new Command( "Exit", Command.EXIT, 1 ) );
		setCommandListener( Shell.instance );
	}

	public static int getCurrentSound()
	{
		return SoundPlayer.getCurrentId();
	}

	/**
	 * Returns the sound SoundPlayer holds back, or 0 when none is queued.
	 */
	public static int getQueuedSound()
	{
		return SoundPlayer.pendingId == -1 ? 0 : SoundPlayer.pendingId;
	}

	/**
	 * Event 1 plays a sound, event 4 plays the queued one.
	 */
	public void sendEvent( int type, int id, int loops )
	{
		if( type == 1 )
			SoundPlayer.play( id, loops );
		if( type == 4 )
			SoundPlayer.resume();
	}

	/**
	 * Counts a frame and repaints. The first frame tells Shell that the canvas and its sounds are
	 * ready.
	 */
	public static void updateFrame()
	{
		frameCount ++;
		if( frameCount == 1 )
			Shell.instance.markReady();
		instance.repaint();
	}

	/**
	 * Runs once: starts the title music.
	 */
	public void onReady()
	{
		ready = false;
		pendingAction = 1;
	}

	public void pause()
	{
		pendingAction = -1;
	}

	public void handleOkCommand()
	{
		pendingAction = 100 + selection;
	}

	public void handleExitCommand( int selection )
	{
		pendingAction = -2;
		exitRequested = 1;
	}

	protected void keyPressed( int keyCode )
	{
		int action = getGameAction( keyCode );
		if( action == UP && selection > 0 )
			selection --;
		if( action == DOWN && selection < 14 )
			selection ++;
		if( action == FIRE )
			handleOkCommand();
		repaint();
	}

	public void paint( Graphics g )
	{
		g.setColor( 0xffffff );
		g.fillRect( 0, 0, getWidth(), getHeight() );
		g.setColor( 0x000000 );
		g.drawString( "" + (100 + selection), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE );
	}
}
