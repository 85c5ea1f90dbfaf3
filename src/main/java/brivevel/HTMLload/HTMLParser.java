package brivevel.HTMLload;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This extends the loader class. This will parse the stream rturned by the loader to extract
 * values. This is an important part of the system as it will need to interprete the HTML web pages
 * returned by the CelebDaq page.
 * 
 */
public abstract class HTMLParser
{

	/** The current buffer being used */
	private char[] buffer = new char[300];

	/** The current number of characters in the buffer. */
	private int bufferSize = 0;

	/** The current position of the last character extracted. */
	private int currentPtr = 0;

	/** The reader used to extract the characters from the stream */
	private BufferedReader reader;

	/** This indicate if the reader is returning the tags values */
	private boolean returnTags = false;

	/**
	 * Convert the text supplied into a money value. This will strip off everything up to and
	 * including a ';' or pound sign and parse the rest into a float.
	 * 
	 * @param txt
	 *            The money text to convert.
	 * @return The converted value.
	 */
	protected static float convertMoney(String txt)
	{
		// Trim of any charaacters that may exist before the amount.
		int idx = txt.indexOf(';');
		// The ';' is checked first, so text such as "&pound;1.50" gives 1.5. A text with neither
		// mark is parsed whole.
		if (idx < 0)
		{
			idx = txt.indexOf('£');
		}
		if (idx >= 0)
		{
			txt = txt.substring(idx + 1);
		}
		return Float.parseFloat(txt);
	}

	/**
	 * Convert the text supplied into a percentage. This will just strip off the percentage and
	 * convert the ramaining value into a float.
	 * 
	 * @param txt
	 *            The percentage text to convert.
	 * @return The converted value.
	 */
	protected static float convertPerc(String txt)
	{
		// Trim of any charaacters that may exit after the percentage value
		int idx = txt.indexOf('%');
		// Using idx - 1 also drops the character just before '%'. For example, "12.5 %" parses
		// "12.5" and gives 0.125. No '%', or a '%' at index 0 or 1, gives 0.
		if (idx > 1)
		{
			txt = txt.substring(0, idx - 1);
			return (float) (Float.parseFloat(txt) / 100d);
		}
		else
		{
			return 0.0f;
		}

	}

	/**
	 * Create a new parser.
	 * 
	 * @param in
	 *            The InputStream to parse.
	 */
	protected HTMLParser(InputStream in)
	{
		super();
		// No charset is given, so the platform default decodes the stream.
		reader = new BufferedReader(new InputStreamReader(in));
	}

	/**
	 * Close the parser
	 */
	public void close() throws IOException
	{
		reader.close();
		reader = null;
	}

	/**
	 * This will extract out the value following the title. This assumes that the format is a title
	 * followed by a value.
	 * 
	 * @param title The title to extract out the value for.
	 * @return the associated value.
	 */
	protected String extractTitledValue(String title) throws IOException
	{
		// Only tokens that start with whitespace are trimmed. Returns null if the title is not
		// found, which leaves the stream read to its end.
		String token = getNextValue();
		while (token != null)
		{
			// Skip the formatting values
			if (Character.isWhitespace(token.charAt(0)))
			{
				token = token.trim();
			}

			// Is this the required token. If so then just get its vslue.
			if (token.equals(title))
			{
				return getNextValue();
			}
			token = getNextValue();
		}
		return null;
	}

	/**
	 * This will return the next character, skipping the CR/LF characters that are used for
	 * readability of the HTML source.
	 * 
	 * @return The value of the next cahracter, or 0 at the end of the stream
	 */
	protected char getChar() throws IOException
	{
		char value;
		do
		{
			if (currentPtr >= bufferSize)
			{
				currentPtr = 0;
				// read may fill only part of the buffer, and bufferSize records how much. An end
				// of stream reads as char 0.
				bufferSize = reader.read(buffer);
				if (bufferSize <= 0)
				{
					return 0;
				}
			}
			value = buffer[currentPtr++];
		}
		while (value == '\n' || value == '\r');
		return value;
	}

	/**
	 * This will add up the millions given in the alt texts of the tags up to the closing font tag.
	 * 
	 * @return The total number of millions.
	 * @throws IOException
	 */
	protected int getMillions() throws IOException
	{
		// Read the tags until the end of the font
		setReturnTags(true);
		// Alt texts are expected as alt="<n>m". For example, alt="3m" and alt="2m" add up to 5.
		int millions = 0;
		String token = getNextValue();
		while (token != null && !token.equals("/font>"))
		{
			int idx = token.indexOf("alt=\"");
			if (idx > 0)
			{
				idx += "alt=\"".length();
				int lastidx = token.lastIndexOf("m\"");
				String value = token.substring(idx, lastidx);
				millions += Integer.parseInt(value);
			}

			// Get another token
			token = getNextValue();
		}
		setReturnTags(false);
		return millions;
	}

	/**
	 * Get the next value in the stream. This will just get each character upntil there is a tag that
	 * is found.
	 * 
	 * @return The next value as a string.
	 */
	protected String getNextValue() throws IOException
	{
		// With tags off, skips to the character after a lone '>' and returns the text up to the
		// next '<', so tag bodies are dropped. With tags on, returns everything from the current
		// character to the next '<', for example a tag body such as "/font>".
		String value = null;
		while (value == null)
		{
			StringBuffer result = new StringBuffer();
			boolean foundStart = false;
			char ch = getChar();

			// If tags are not returned then ignore everything upto the next tag
			if (!returnTags)
			{
				// Starts as '<' because the previous value stopped on a '<', so a '!' read first
				// is taken as a comment start.
				char lastChar = '<';
				while (!foundStart)
				{
					if (ch <= 0)
					{
						return null;
					}

					// Have to check for an end bracket as well, incase
					// a beginning bracket is found inside a string.
					else if (ch == '>')
					{
						// Have found the bracket. Check if this is on its
						// own
						ch = getChar();
						if (ch <= 0)
						{
							return null;
						}
						// "><" means two tags with no text between them, so the search goes on.
						if (ch != '<')
						{
							// Was on its own, so it is the end of the non-tag text
							foundStart = true;
						}
					}
					else if (ch == '!' && lastChar == '<')
					{
						// A comment start is treated as the start of the value.
						foundStart = true;
					}
					else
					{
						lastChar = ch;
						ch = getChar();
					}
				}
			}

			// Have now found an opening char. Now get all the characters up to the next one.
			char lastChar = '-';
			while (ch != '<')
			{
				if (ch <= 0)
				{
					return null;
				}

				// If this is a blank and the laast one was a blank, then ignore this character.
				// As this is an HTML parser, we do not care about long white space sequences.
				if (lastChar != ' ' || ch != ' ')
				{
					lastChar = ch;
					result.append(ch);
				}
				ch = getChar();
			}
			value = result.toString();

			// If the value is empty. Do not use it, loop around againg
			if (value.trim().length() == 0)
			{
				value = null;
			}
		}
		return value;

	}

	/**
	 * Sets the return tags.
	 * 
	 * @param tags
	 *            The new value of the return tags.
	 */
	protected void setReturnTags(boolean tags)
	{
		returnTags = tags;
	}
}
