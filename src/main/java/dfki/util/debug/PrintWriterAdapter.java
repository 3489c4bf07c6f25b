package dfki.util.debug;

import java.io.PrintWriter;

/**
 * The class PrintWriterAdapter implements the interface MessageHandler
 * to use a PrintWriter as output of the {@link dfki.util.debug Debug}
 * package.
 * Wraps a PrintWriter to the debug.MessageHandler interface
 *
 * @see dfki.util.debug
 * @see dfki.util.debug.Debug.MessageHandler
 */
public class PrintWriterAdapter
	implements Debug.MessageHandler
{
	private PrintWriter mPrintWriter;

	/**
	 * @ensures the given PrintWriter is wrapped
	 */
public PrintWriterAdapter(PrintWriter pw)
	{
    mPrintWriter = pw;
	}


	/**
	 * Prints the line to the wrapped PrintWriter.
	 */
	public void println(String line)
	{
    // PrintWriter does not throw IOException; write failures show only through checkError on the
    // wrapped writer.
    mPrintWriter.println(line);
	}

	/**
	 * Flushes the wrapped PrintWriter.
	 */
	public void flush()
	{
    mPrintWriter.flush();
	}
}
