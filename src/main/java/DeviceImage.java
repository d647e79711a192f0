/*
 * Wraps one LCDUI Image, built from a numbered resource's bytes, from a resource path, or as a
 * blank mutable image, and draws it or hands out its Graphics for off-screen drawing. The
 * constructors and createEmpty swallow creation failures and leave image null, while load passes
 * them to the caller.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DeviceImage
{
	private Image image;

	public DeviceImage()
	{
	}

	public DeviceImage( int id )
	{
		loadImage( Resources.load( id ) );
	}

	public DeviceImage( String name )
	{
		try
		{
			image = Image.createImage( name );
		}
		catch( Exception e )
		{
		}
	}

	/**
	 * Decodes the whole byte array; on failure image keeps its earlier value, which is null when
	 * called from the constructor.
	 */
	private void loadImage( byte[] data )
	{
		try
		{
			image = Image.createImage( data, 0, data.length );
			image.getWidth();
			image.getHeight();
		}
		catch( Exception e )
		{
			System.out.println( "DeviceImage :: Error loading " + data );
			System.out.println( e );
		}
	}

	public final void draw( Graphics g, int x, int y, int anchor )
	{
		g.drawImage( image,x,y,anchor );
	}

	public final void createEmpty( int w, int h )
	{
		try
		{
			image = Image.createImage( w, h );
		}
		catch( Exception e )
		{
			System.out.println( e );
		}
	}

	public final void load( String name ) throws Exception
	{
		image = Image.createImage( name );
	}

	/**
	 * LCDUI only gives Graphics for mutable images, so this works after createEmpty but not after
	 * loading from a resource or path.
	 */
	public final Graphics getGraphics()
	{
		return image.getGraphics();
	}
}
