package brivevel.HTMLload;

import brivevel.Version;
import brivevel.data.Celebrity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This will load the celebrities from the CelebDaq site.
 * 
 */
public class WebDataSource extends HTMLDataSource
{
	/** The agent string for the BriveVel system */
	private static String Agent = new StringBuffer().append("BriveVel (").append(Version.getVersion())
			.append(")").toString();


	/** The base URL for the celebdaq. */
	private static final String CELEBDAQURL = "http://www.bbc.co.uk/celebdaq/";

	/** The logger */
	private static Logger logger = Logger.getLogger(WebDataSource.class);

	/** The URL for the login */
	public static final String LOGINURL = "http://www.bbc.co.uk/cgi-perl/signon/mainscript.pl";

	/** The URL for the trade */
	public static final String TRADEURL = "http://www.bbc.co.uk/cgi-perl/celebdaq/trade.cgi";

	/**
	 * Get the response message for the status. This is to convert some of the error codes into
	 * actual meanings.
	 * 
	 * @param code The code.
	 * @return The message.
	 */
	private static String getResponseMessage(int code)
	{
		// The code follows "code" with no space. For example, 502 gives "code502:Bad Gateway".
		// Other codes get no description.
		StringBuffer message = new StringBuffer();
		message.append("The web returned an error, code");
		message.append(code);
		switch (code)
		{
		// Ignore everything excelt for the bad request, bad gateway and timeout
		case HttpURLConnection.HTTP_BAD_REQUEST:
			message.append(":Bad Request");
			break;
		case HttpURLConnection.HTTP_BAD_GATEWAY:
			message.append(":Bad Gateway");
			break;
		case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
			message.append(":Timed out");
			break;
		}
		message.append(". This maybe due to the username and/or password ");
		message.append("being or problem with the internet connection.");
		return message.toString();
	}

	/** -The user's cookie */
	private String cookie;

	/** -The user's password */
	private String password;

	/** The directory to temp files to (if any). */
	private String tapDir;

	/**
	 * The only constructor.
	 */
	WebDataSource(String username, String userPass, String fileDir)
	{
		super(username);
		password = userPass;
		tapDir = fileDir;
	}


	/**
	 * This will buy shares of a celebrity from the system
	 * 
	 * @param celebrity
	 *            The celebrity.
	 * @param number
	 *            The number of shares to buy.
	 * @return The status message, currently always null.
	 */
	public String buyShares(Celebrity celebrity, int number) throws IOException
	{
		// Never reassigned, so the result is always null.
		String message = null;
		logger.info(new StringBuffer().append("Buy shares ").append(celebrity.getName())
				.append(" @ ").append(number).toString());
		String command = new StringBuffer().append("buy=1&issue=").append(
			celebrity.getIssue()).append("&quantity=").append(number)
				.toString();
		// The reply page is not read. Its stream is closed at once.
		issueTradeURLCommand(command).close();
		return message;
	}

	/**
	 * This will take the stream and place it into a cache file. This will then return back a stream
	 * that reads the data stored in the file.
	 * 
	 * @param input
	 *            The stream of data to store.
	 * @param fileName
	 *            The name of the file to put it into.
	 * @return The stream of the file.
	 */
	private InputStream cacheStream(InputStream input, String fileName)
			throws IOException
	{
		logger.info(new StringBuffer().append("Generating cache file ").append(fileName)
				.toString());
		// Overwrites any existing file with this name. Each line is written back with '\n' and in
		// the default charset.
		FileOutputStream outFile = new FileOutputStream(fileName);
		OutputStreamWriter out = new OutputStreamWriter(outFile);
		BufferedReader in = new BufferedReader(new InputStreamReader(input));
		String inputLine;
		while ((inputLine = in.readLine()) != null)
		{
			out.write(inputLine);
			out.write("\n");
		}
		// Closing the reader also closes the network stream. The file is complete before it is
		// reopened, and the caller owns the returned stream.
		in.close();
		out.close();

		// Open the file and return the stream
		return new FileInputStream(fileName);
	}


	/**
	 * This will return the input stream for the celebrity. It will get this from the website and
	 * cache it in a file if a directory is set.
	 * 
	 * @param celebrityId
	 *            The celebrity to get the stream for.
	 * @return the stream of complete data.
	 */
	protected synchronized InputStream getCelebrityStream(int celebrityId) throws IOException
	{
		// Get the celebrity from the internet
		InputStream stream = issueTradeURLCommand("showIssue=" + celebrityId + "&section=data");

		// When a directory is set, the caller reads the cached copy rather than the network
		// stream, for example "celeb42.htm" for id 42.
		if (tapDir != null)
		{
			String fileName = new StringBuffer().append(tapDir).append("/").append("celeb")
					.append(celebrityId).append(".htm").toString();
			stream = cacheStream(stream, fileName);
		}
		return stream;
	}

	/**
	 * This will return the league of leagues stream based on the initial league key. Also called
	 * the metaleague.
	 * 
	 * @param leagueId
	 *            The key for the initial league.
	 * @return The league of leagues.
	 * @throws IOException
	 *             for any io errors.
	 */
	protected InputStream getLeagueOfLeagueStream(int leagueId) throws IOException
	{
		logger.info(new StringBuffer().append("Getting league of leagues for ").append(leagueId)
				.append(" from server").toString());
		String command = "showMetaleague=1&leagueId=" + leagueId;

		InputStream stream = issueTradeURLCommand(command);
		if (tapDir != null)
		{
			String fileName = new StringBuffer().append(tapDir).append("/")
					.append("league2").append(getUsername())
					.append(".htm").toString();
			stream = cacheStream(stream, fileName);
		}
		return stream;
	}

	/**
	 * This will get the leagues.
	 * 
	 * @return The leagues stream.
	 * @throws IOException
	 *             if any io problems.
	 */
	protected InputStream getLeaguesStream() throws IOException
	{
		logger.info(new StringBuffer().append("Getting league ").append(getUsername())
				.append(" from server").toString());
		String command = "friendCharts=1";

		InputStream stream = issueTradeURLCommand(command);
		if (tapDir != null)
		{
			String fileName = new StringBuffer().append(tapDir).append("/")
					.append("leagues").append(getUsername())
					.append(".htm").toString();
			stream = cacheStream(stream, fileName);
		}
		return stream;
	}

	/**
	 * This will return the leagues stream based on the initial league ID. This just gets the
	 * league.
	 * 
	 * @param leagueID
	 *            The key for the initial league.
	 * @return The league.
	 * @throws IOException
	 *             for any io errors.
	 */
	protected InputStream getLeagueStream(int leagueID) throws IOException
	{
		logger.info(new StringBuffer().append("Getting league ").append(leagueID).append(
				" from server").toString());
		String command = "showChart=1&&key=" + leagueID;

		InputStream stream = issueTradeURLCommand(command);
		if (tapDir != null)
		{
			String fileName = new StringBuffer().append(tapDir).append("/")
					.append("league").append(leagueID).append(".htm")
					.toString();
			stream = cacheStream(stream, fileName);
		}
		return stream;
	}

	/**
	 * This will return the portfolio for the user. It will get this from the web and cache it in a
	 * file if a directory is set.
	 * 
	 * @return The stream containing the portfolio data.
	 * @throws IOException
	 *             if any problom occurs.
	 */
	protected synchronized InputStream getPortfolioStream() throws IOException
	{
		String command = "showPortfolio=1";
		InputStream stream = issueTradeURLCommand(command);
		if (tapDir != null)
		{
			String fileName = new StringBuffer().append(tapDir).append("/")
					.append("portfolio").append(getUsername()).append(".htm")
					.toString();
			stream = cacheStream(stream, fileName);
		}
		return stream;
	}


	/**
	 * This is a live data source. This does go to the internet to bring back its data.
	 * 
	 * @return true
	 */
	public boolean isLive()
	{
		return true;
	}


	/**
	 * Issue the URL command for the trade. This will try and connect to the trade URL and ask it to
	 * perform the trades command.
	 * 
	 * @param command
	 *            The trade command
	 * @return Any resulting stream
	 */
	private InputStream issueTradeURLCommand(String command)
			throws IOException
	{
		// Logon is not already done
		if (cookie == null)
		{
			// Login happens on the first command, and again whenever the cookie has been cleared
			// by setUserPassword or by a failed login.
			login();
		}

		// Now can issue the command.
		URL url = new URL(TRADEURL + "?" + command);
		return issueURLCommand(url);
	}

	/**
	 * Issue a URL command on the web. This will add the cookie to it and get the Inputstream back
	 * from it. If any errors occur it is thrown to indicate something has gone wrong.
	 * 
	 * @param url
	 *            The URL to be opened.
	 * @return The result InputStream.
	 * @exception IOException
	 *                if any occur.
	 */
	private InputStream issueURLCommand(URL url) throws IOException
	{
		logger.debug(new StringBuffer().append("Issuing ").append(url.toExternalForm()).toString());
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Force the cookie if supplied.
		if (cookie != null)
		{
			// addRequestProperty adds to an existing Cookie header rather than replacing it.
			connection.addRequestProperty("Cookie", cookie);
		}
		connection.setRequestProperty("User-agent", Agent);
		connection.connect();

		// Check the response of the connection
		int code = connection.getResponseCode();
		// Any code other than 200 throws, and the cookie is left unchanged.
		if (code != HttpURLConnection.HTTP_OK)
		{
			throw new IOException(
					"Problem has been raised when communicating with the web server. "
							+ getResponseMessage(code));
		}

		// Get the cookie. If the cookie is not present, then the cookie has not changed so keep
		// using the old on.
		String newcookie = connection.getHeaderField("Set-Cookie");
		// getHeaderField returns a single value even when several Set-Cookie headers arrive.
		if (newcookie != null)
		{
			// Only need to know a beginning part. The remaining part is the
			// expire time.
			newcookie = newcookie.split(";")[0];
			if (cookie != null)
			{
				// Cookies are appended and never replaced. For example, "A=1" followed by "B=2"
				// gives "A=1; B=2".
				cookie = new StringBuffer().append(cookie).append("; ").append(
					newcookie).toString();
			}
			else
			{
				cookie = newcookie;
			}
			logger.debug(new StringBuffer().append("Returned new cookie = '").append(cookie)
					.append("'").toString());
		}
		InputStream stream = connection.getInputStream();
		logger.debug("Stream returned");
		return stream;
	}

	/**
	 * Login the user. This will perform the login by reading the login page getting a new cookie,
	 * then issuing the data to the login page to be signed in.
	 * 
	 * @throws IOException
	 *             if any problem occurs.
	 */
	private void login() throws IOException
	{
		// Force a standard login just so we can see the cookie.
		issueURLCommand(new URL(CELEBDAQURL)).close();

		// Create the request data.
		StringBuffer data = new StringBuffer();
		// The form body is name=value pairs joined by '&'. The one-argument URLEncoder.encode uses
		// the platform default charset.
		data.append(URLEncoder.encode("service"));
		data.append("=");
		data.append(URLEncoder.encode("celebdaq"));

		data.append("&");
		data.append(URLEncoder.encode("c_login"));
		data.append("=");
		data.append(URLEncoder.encode("login"));

		data.append("&");
		data.append(URLEncoder.encode("username"));
		data.append("=");
		data.append(URLEncoder.encode(getUsername()));

		data.append("&");
		data.append(URLEncoder.encode("password"));
		data.append("=");
		data.append(URLEncoder.encode(password));

		// Perform a POST to the login URL.
		logger.info(new StringBuffer().append("Login for ").append(getUsername())
				.toString());
		URL url = new URL(LOGINURL);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		// Redirects are not followed, so the Set-Cookie headers of the login reply itself are read
		// below. Any code under 400, a redirect included, counts as success.
		connection.setInstanceFollowRedirects(false);
		connection.setAllowUserInteraction(false);
		// Sends the cookie obtained from the front page request just above, so that request must
		// come first.
		connection.setRequestProperty("Cookie", cookie);
		connection.setRequestProperty("User-agent", Agent);
		connection.setRequestProperty("Cache-Control", "no-cache");

		// Do not expecting anything to come back other than the response code.
		logger.debug(new StringBuffer().append("Issue '").append(connection).append(
				"' POST login for '").append(getUsername()).append("'").toString());
		PrintWriter wr = new PrintWriter(connection.getOutputStream());
		wr.print(data.toString());
		wr.flush();
		wr.close();
		int code = connection.getResponseCode(); // Forces the posted data to be sent
		logger.debug(new StringBuffer().append("Response ").append(connection.getResponseCode())
				.toString());
		if (code >= HttpURLConnection.HTTP_BAD_REQUEST)
		{
			// Not signed on, so the next command tries again
			cookie = null;
			throw new IOException("Problem has been raised when logging in. "
					+ getResponseMessage(code));
		}

		// All header entries are scanned, but only the first value of the Set-Cookie list is used.
		// The status line has a null key, which equalsIgnoreCase does not match.
		Map fields = connection.getHeaderFields();
		Iterator iter = fields.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry element = (Map.Entry) iter.next();
			logger.debug(element);
			String fieldName = (String) element.getKey();
			if ("Set-Cookie".equalsIgnoreCase(fieldName))
			{
				String newcookie = (String) ((List) element.getValue()).get(0);

				// Only need to know a beginning part. The remaining part is the expire time.
				newcookie = newcookie.split(";")[0];
				if (cookie != null)
				{
					cookie = new StringBuffer().append(cookie).append("; ").append(
						newcookie).toString();
				}
				else
				{
					cookie = newcookie;
				}
			}

		}

		logger.debug(new StringBuffer().append("Returned cookie = '").append(cookie)
				.append("'").toString());
		logger.info("Succesful login");
	}

	/**
	 * This will sell shares of a celebrity from the system
	 * 
	 * @param celebrity
	 *            The celebrity.
	 * @param number
	 *            The number of shares to sell.
	 * @return The status message, currently always null.
	 */
	public String sellShares(Celebrity celebrity, int number) throws IOException
	{
		// Never reassigned, so the result is always null.
		String message = null;
		logger.info(new StringBuffer().append("Selling shares ").append(celebrity.getName())
				.append(" @ ").append(number).toString());
		String command = new StringBuffer().append("sell=1&issue=").append(
			celebrity.getIssue()).append("&quantity=").append(number)
				.toString();
		issueTradeURLCommand(command).close();
		return message;
	}


	/**
	 * Set the username and password used to access the system. These are used to register with the
	 * BriveVel online system to get details on celebrities.
	 * 
	 * @param user
	 *            The username
	 * @param password
	 *            The password
	 */
	public void setUserPassword(String user, String password)
	{
		this.password = password;
		// Clearing the cookie forces a fresh login with the new details on the next command.
		cookie = null;
		super.setUserPassword(user, password);
	}
}
