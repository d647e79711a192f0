import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the game's numbered resources from the jar. Resource n is the file named "/n".
 */
public final class Resources
{
	/**
	 * Returns the bytes of resource id, or null when it can't be read.
	 */
	public static byte[] load( int id )
	{
		try
		{
			InputStream in = Resources.class.getResourceAsStream( "/" + id );
			if( in == null )
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while( (n = in.read( buf )) != -1 )
				out.write( buf, 0, n );
			in.close();
			return out.toByteArray();
		}
		catch( Exception e )
		{
			return null;
		}
	}
}
