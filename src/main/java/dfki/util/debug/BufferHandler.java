package dfki.util.debug;

/**
 * Message handler that collects all printed lines in a buffer.
 */
public class BufferHandler
	implements Debug.MessageHandler
{
	private StringBuffer mBuffer;
	
	public BufferHandler()
	{
		mBuffer = new StringBuffer();
	}

	public void println(String msg)
	{
		// Each message is stored as one line ending in a newline.
		mBuffer.append(msg + "\n");
	}

	/**
	 * Nothing is written out, so flushing has no effect.
	 */
	public void flush(){}
	
	public String toString()
	{
		return mBuffer.toString();
	}
	
}
