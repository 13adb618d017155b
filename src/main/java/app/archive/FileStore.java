/*
 * Stores and loads string content in files whose path is the given name plus a fixed suffix,
 * through one shared instance. Writes and reads both build the path through toFilePath, so the
 * suffix is applied in one place. A missing file on read gives null rather than an exception. The
 * instance reports itself persistent, not shared and not asynchronous.
 */
package app.archive;

import streamutil.NumberWriter;

import app.util.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStore extends LicenseBase
{
	/**
	 * Created eagerly; the private constructor leaves this as the only instance.
	 */
	private static FileStore instance = new FileStore();

	private FileStore() { }

	public static final FileStore getInstance()
	{
		return instance;
	}

	public final boolean isPersistent()
	{
		return true;
	}

	public final boolean isShared()
	{
		return false;
	}

	protected final boolean isAsync()
	{
		return false;
	}

	public final void writeFile(final String content, final String filename) throws IOException
	{
		// Blank content is rejected as well as a blank name.
		Preconditions.checkNotBlank(ResourceStrings.StringTable.getString(24118), content);
		Preconditions.checkNotBlank(ResourceStrings.StringTable.getString(24150), filename);

		writeContent(content, filename);
	}

	public final String readFile(final String filename) throws IOException
	{
		Preconditions.checkNotBlank(ResourceStrings.StringTable.getString(24290), filename);

		String s = null;
		try
		{
			s = readContent(filename);
		}
		catch (FileNotFoundException fnfe)
		{
			// Only a missing file maps to null; other I/O errors propagate to the caller.
			return null;
		}

		return s;
	}

	public final String toFilePath(final String filename)
	{
		Preconditions.checkNotBlank(ResourceStrings.StringTable.getString(24193), filename);
		// The suffix is appended as-is, so a name that already ends with it gets it a second time.
		return new StringBuffer().append(filename).append(ResourceStrings.StringTable.getString(24225)).toString();
	}

	private void writeContent(final String content, final String filename) throws IOException
	{
		File outfile = new File(toFilePath(filename));
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(outfile);
			// Opening the stream without append truncates any existing file, so each write
			// replaces the earlier content.
			NumberWriter.writeString(content, fos);
		}
		finally
		{
			if (fos != null)
			{
				// Closing in finally releases the handle even when the write throws.
				fos.close();
			}
		}
	}

	private String readContent(final String filename) throws IOException {
		File infile = new File(toFilePath(filename));
		FileInputStream fis = null;
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		try
		{
			fis = new FileInputStream(infile);
			byte[] b = new byte[1024];

			while (fis.available() > 0)
			{
				int len = fis.read(b);
				sb.write(b, 0, len);
			}
		}
		finally
		{
			if (fis != null)
			{
				fis.close();
			}
		}

		// The collected bytes are decoded with the platform default charset.
		return sb.toString();
	}
}
