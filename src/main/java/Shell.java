/*
 * MIDlet entry point that owns the GameCanvas and drives it from a Timer task scheduled every 40
 * ms. Each tick turns the canvas's pendingAction code into sendEvent calls. It then counts down
 * GameCanvas.soundBlockTimer and fires the queued sound when that reaches zero, exits when
 * exitRequested is set, advances the frame with GameCanvas.updateFrame, and sleeps to keep frames
 * near frameDelay ms apart. The static instance lets SoundPlayer reach the canvas, so the shell
 * must exist before any sound plays.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Shell extends MIDlet implements CommandListener
{
	private Timer  timer;

	public static Shell instance;
	public static Display display;
	public final GameCanvas		gameCanvas;

	public int                currentScreen = 0;
	public int                started       = 0;
	public long               lastFrameTime = 0;
	public long               frameStart;
	public long               elapsed;
	public static long        frameDelay    = 60;
	/**
	 * Zero turns off the idle check in the timer task.
	 */
	public static int         idleTimeout   = 0;

	public Shell()
	{
		timer   = new Timer();
		display = Display.getDisplay( this );
		instance = this;

		gameCanvas = new GameCanvas();


		timer.schedule( new TimerTask()
			{
				public GameCanvas gameCanvas;
				private final Shell shell;
				// Minus one marks the first tick, so the idle gap is not measured then.
				private long lastRun = -1;

				{
					shell = Shell.this;
					gameCanvas = shell.gameCanvas;
				}

				public final void run()
				{
					// A gap between ticks longer than idleTimeout ms, for example after the device
					// held the timer back, is treated as the canvas being hidden.
					if( idleTimeout > 0 && lastRun >= 0 && System.currentTimeMillis() - lastRun > idleTimeout )
						gameCanvas.hideNotify();
					lastRun = System.currentTimeMillis();

					if( gameCanvas == null )
						return;

					if( shell.gameCanvas.pendingAction != 0 )
					{
						// These codes clear the sound block timer before sending, so the next
						// sound is not held back.
						if( shell.gameCanvas.pendingAction == -1 || shell.gameCanvas.pendingAction == -2 )
						{
							GameCanvas.soundBlockTimer = 0;
							shell.gameCanvas.sendEvent(1, -1, 1);
						}
						if( shell.gameCanvas.pendingAction == -3 )
							shell.gameCanvas.sendEvent(1, 2, 1);

						if( shell.gameCanvas.pendingAction == 1 && GameCanvas.getCurrentSound() != 1 )
							shell.gameCanvas.sendEvent(1, 1, -1);
						if( shell.gameCanvas.pendingAction == 2 )
							shell.gameCanvas.sendEvent(1, 2, 1);
						if( shell.gameCanvas.pendingAction == 3 )
							shell.gameCanvas.sendEvent(1, 3, 1);

						// Codes of 100 and up are screen ids whose flag sits at index id minus 97,
						// so 100 reads soundFlags[3]. Flag 2 asks for an endless loop and is sent
						// only when that sound is not already current, so a running loop is not
						// restarted; other flags play once.
						if( shell.gameCanvas.pendingAction >= 100 )
						{
							shell.currentScreen = shell.gameCanvas.pendingAction;
							int flag = shell.gameCanvas.soundFlags[shell.gameCanvas.pendingAction - 97];
							if( flag == 2 )
							{
								if( GameCanvas.getCurrentSound() != shell.currentScreen )
								{
									shell.gameCanvas.sendEvent(1, shell.currentScreen, -1);
								}
							}
							else
							{
								shell.gameCanvas.sendEvent(1, shell.currentScreen, 1);
							}
						}
						// Cleared so each action is handled on one tick only.
						shell.gameCanvas.pendingAction = 0;
					}

					// SoundPlayer sets the timer to 5, so a queued sound waits about five ticks
					// before event 4 plays it.
					if( GameCanvas.soundBlockTimer > 0 )
					{
						GameCanvas.soundBlockTimer --;
						if( GameCanvas.soundBlockTimer == 0 && GameCanvas.getQueuedSound() != 0 )
						{
							shell.currentScreen = GameCanvas.getQueuedSound();
							shell.gameCanvas.sendEvent(4, 0, 0);
						}
					}

					if( shell.gameCanvas.redrawFlag != 0 )
						shell.gameCanvas.redrawFlag = 0;

					if( shell.gameCanvas.exitRequested != 0 )
					{
						destroyApp( false );
						notifyDestroyed();
					}

					GameCanvas.updateFrame();

					shell.frameStart = System.currentTimeMillis();

					if( (shell.gameCanvas.platformId.equals("1") || shell.gameCanvas.platformId.equals("2")) && shell.gameCanvas.ready && GameCanvas.frameCount > 60 )
					{
						shell.gameCanvas.onReady();
						shell.gameCanvas.state = 32;
					}

					// Stabilize framerate
					shell.elapsed = shell.frameStart - shell.lastFrameTime;
					// With frameDelay 60 and 30 ms elapsed, 30 < 40 so the task sleeps 30 ms and
					// restarts the clock after the sleep; at 50 ms elapsed it still sleeps 20.
					if( shell.elapsed < frameDelay - 20 )
					{
						try { Thread.sleep(frameDelay - shell.elapsed); } catch( Exception e ) {}
						shell.frameStart = System.currentTimeMillis();
					}
					else
					{
						try { Thread.sleep(20); } catch( Exception e ) {}
					}

					shell.lastFrameTime = shell.frameStart;
				}
			}, 0, 40 );
	}

	public void startApp()
	{
		// startApp runs again when the MIDlet resumes after pauseApp, so the canvas is only set
		// current the first time.
		if( started != 0 )
			return;
		started = 1;
		display.setCurrent( gameCanvas );
	}

	public void pauseApp()
	{
		gameCanvas.pause();
	}

	public void destroyApp( boolean unconditional )
	{
		timer.cancel();
	}

	/**
	 * Only OK and EXIT command types are forwarded; others are ignored.
	 */
	public void commandAction( Command command, Displayable s )
	{
		int type = command.getCommandType();

		if( type == Command.OK )
		{
			gameCanvas.handleOkCommand();
		}
		if( type == Command.EXIT )
		{
			gameCanvas.handleExitCommand( gameCanvas.selection );
		}
	}

	public final void markReady()
	{
		gameCanvas.ready = true;
	}
}
