/*
 * openUrl hands the URL to the emulator, which reports it through Message listeners; the game ends
 * first, then the URL text appears.
 */
import org.junit.Test;
import org.microemu.app.ui.Message;

public class OpenUrlTest
{
	@Test
	public void openUrlHandsTheUrlToThePhoneAndEndsTheGame()
	{
		Phone.start();
		StringBuffer shown = new StringBuffer();
		Message.addListener( ( level, title, text, error ) -> shown.append( text ) );
		FullScreenCanvas.openUrl( "http://localhost/page" );
		Phone.waitForEnd();
		Phone.waitFor( "the URL", () -> shown.indexOf( "http://localhost/page" ) >= 0 );
	}
}
