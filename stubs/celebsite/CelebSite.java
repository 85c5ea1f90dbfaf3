/*
 * Stand-in for the celebrity share-trading game site, which can't be had here: a small HTTP
 * server that answers the sign-on, celebrity pages, trades and portraits that the program asks
 * for, from its data file (celebsite.txt), read afresh for each sign-on and page. Holdings live
 * in memory. The program reaches it as its HTTP proxy:
 *   java stubs/celebsite/CelebSite.java [port] [data file]
 *   java -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT -jar target/brivevel-2.4.1.jar ...
 */
package celebsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class CelebSite implements HttpHandler
{
	/** The name of the session cookie, whose value is the signed-in user */
	private static final String SESSION = "celebdaq-user";

	/** The data file */
	private String dataFile;

	/** A block of shares bought at one price */
	private static class Block
	{
		int quantity;

		String price;
	}

	/** The lists of blocks bought, oldest first, keyed by user and issue */
	private Map holdings = new HashMap();

	/** The number of visitors, giving each its own cookie */
	private int visitors = 0;

	public CelebSite(String dataFile)
	{
		this.dataFile = dataFile;
	}

	/**
	 * Start the site on the loopback address.
	 * 
	 * @param port
	 *            The port, or 0 for a free one.
	 * @param dataFile
	 *            The data file.
	 * @return The port it listens on.
	 */
	public static int start(int port, String dataFile) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress
				.getLoopbackAddress(), port), 0);
		server.createContext("/", new CelebSite(dataFile));
		server.start();
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException
	{
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
			args.length > 1 ? args[1] : "stubs/celebsite/celebsite.txt");
		System.out.println("Stand-in site listening on localhost:" + port);
	}

	/**
	 * Read the data file: the accounts' passwords keyed by "account|user" and the celebrities'
	 * fields keyed by "celeb|issue".
	 */
	private Map readData() throws IOException
	{
		Map data = new HashMap();
		BufferedReader in = new BufferedReader(new FileReader(dataFile));
		String line;
		while ((line = in.readLine()) != null)
		{
			String[] fields = line.split("\\|");
			if (!line.startsWith("#") && fields.length > 2)
			{
				data.put(fields[0] + "|" + fields[1], fields);
			}
		}
		in.close();
		return data;
	}

	/**
	 * Split a query or form into its named values.
	 */
	private static Map readForm(String text) throws IOException
	{
		Map form = new HashMap();
		String[] pairs = text == null ? new String[0] : text.split("&");
		for (int i = 0; i < pairs.length; i++)
		{
			int idx = pairs[i].indexOf('=');
			if (idx > 0)
			{
				form.put(pairs[i].substring(0, idx), URLDecoder.decode(pairs[i].substring(idx + 1),
					"UTF-8"));
			}
		}
		return form;
	}

	/**
	 * @return The user named by the session cookie if it has an account, else null.
	 */
	private String signedInUser(HttpExchange exchange, Map data)
	{
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		int idx = cookie == null ? -1 : cookie.indexOf(SESSION + "=");
		if (idx < 0)
		{
			return null;
		}
		String user = cookie.substring(idx + SESSION.length() + 1).split(";")[0].trim();
		return data.containsKey("account|" + user) ? user : null;
	}

	public synchronized void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/celebdaq/"))
		{
			exchange.getResponseHeaders().add("Set-Cookie", "visitor=" + (++visitors));
			reply(exchange, 200, "<html><body><p>CelebDaq</p></body></html>");
		}
		else if (path.equals("/cgi-perl/signon/mainscript.pl"))
		{
			Map form = readForm(new BufferedReader(new InputStreamReader(exchange.getRequestBody()))
					.readLine());
			String[] account = (String[]) readData().get("account|" + form.get("username"));
			if (account == null || !account[2].equals(form.get("password")))
			{
				reply(exchange, 400, "Bad Request");
				return;
			}
			exchange.getResponseHeaders().add("Set-Cookie", SESSION + "=" + account[1]);
			reply(exchange, 200, "<html><body><p>Signed in</p></body></html>");
		}
		else if (path.equals("/cgi-perl/celebdaq/trade.cgi"))
		{
			trade(exchange);
		}
		else if (path.matches(".*\\.(gif|jpg|jpeg|png)"))
		{
			BufferedImage blank = new BufferedImage(60, 80, BufferedImage.TYPE_BYTE_BINARY);
			for (int x = 0; x < blank.getWidth(); x++)
			{
				for (int y = 0; y < blank.getHeight(); y++)
				{
					blank.getRaster().setSample(x, y, 0, 1);
				}
			}
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			ImageIO.write(blank, "gif", image);
			exchange.getResponseHeaders().add("Content-Type", "image/gif");
			reply(exchange, 200, image.toByteArray());
		}
		else
		{
			reply(exchange, 404, "Not Found");
		}
	}

	/**
	 * Answer a trade command of a signed-in user: show a celebrity's page, buy or sell.
	 */
	private void trade(HttpExchange exchange) throws IOException
	{
		Map data = readData();
		String user = signedInUser(exchange, data);
		Map query = readForm(exchange.getRequestURI().getRawQuery());
		String issue = (String) (query.containsKey("showIssue") ? query.get("showIssue") : query
				.get("issue"));
		String[] celeb = (String[]) data.get("celeb|" + issue);
		if (user == null || !query.containsKey("showIssue") && !query.containsKey("buy")
				&& !query.containsKey("sell"))
		{
			reply(exchange, 400, "Bad Request");
			return;
		}
		if (celeb == null)
		{
			reply(exchange, 404, "Not Found");
			return;
		}
		List blocks = (List) holdings.get(user + "|" + issue);
		if (blocks == null)
		{
			blocks = new ArrayList();
			holdings.put(user + "|" + issue, blocks);
		}
		if (query.containsKey("showIssue"))
		{
			reply(exchange, 200, page(celeb, blocks));
			return;
		}
		int quantity = Integer.parseInt((String) query.get("quantity"));
		if (query.containsKey("buy"))
		{
			Block block = new Block();
			block.quantity = quantity;
			block.price = celeb[3];
			blocks.add(block);
			reply(exchange, 200, "<html><body><p>Bought " + quantity + "</p></body></html>");
			return;
		}
		if (owned(blocks) < quantity)
		{
			reply(exchange, 400, "Bad Request");
			return;
		}
		for (int left = quantity; left > 0;)
		{
			Block oldest = (Block) blocks.get(0);
			int taken = Math.min(left, oldest.quantity);
			oldest.quantity -= taken;
			left -= taken;
			if (oldest.quantity == 0)
			{
				blocks.remove(0);
			}
		}
		reply(exchange, 200, "<html><body><p>Sold " + quantity + "</p></body></html>");
	}

	private static int owned(List blocks)
	{
		int total = 0;
		for (Iterator iter = blocks.iterator(); iter.hasNext();)
		{
			total += ((Block) iter.next()).quantity;
		}
		return total;
	}

	/**
	 * Build the celebrity's page, with the holding rows when the user holds shares.
	 */
	private static String page(String[] celeb, List blocks)
	{
		StringBuffer page = new StringBuffer();
		page.append("<html><body>\n<p>Step-by-step guide to trading</p>\n");
		page.append("<div class=\"portrait\"><img src=\"/celebdaq/images/").append(celeb[1])
				.append(".gif\" alt=\"").append(celeb[2]).append("\"></div>\n");
		if (!blocks.isEmpty())
		{
			page.append("<p>You own ").append(owned(blocks)).append(" shares</p>\n");
			page.append("<table><tr><td>You bought:</td><td>");
			for (int i = 0; i < blocks.size(); i++)
			{
				Block block = (Block) blocks.get(i);
				page.append(i > 0 ? ", " : "").append(block.quantity).append(" @ ").append(
					block.price);
			}
			page.append("</td></tr></table>\n");
		}
		page.append("<h1>MARKET SNAPSHOT: ").append(celeb[2]).append("</h1>\n<table>\n");
		page.append("<tr><td>current price</td><td>").append(celeb[3]).append("</td></tr>\n");
		page.append("<tr><td>Today</td><td>% Change</td></tr>\n");
		page.append("<tr><td>Past days</td><td>% Change</td></tr>\n");
		page.append("<tr><td>").append(celeb[4]).append(" %</td></tr>\n<tr>");
		for (int day = 5; day < 10; day++)
		{
			page.append("<td>").append(celeb[day]).append(" %</td>");
		}
		page.append("</tr>\n</table>\n<h2>IPO Information</h2>\n<table>\n");
		String[] titles = { "IPO Date", "Highest Price (since launch)",
				"Lowest Price (since launch)", "Potential Dividend", "Last Dividend",
				"Highest Dividend" };
		for (int i = 0; i < titles.length; i++)
		{
			page.append("<tr><td>").append(titles[i]).append("</td><td>").append(celeb[10 + i])
					.append("</td></tr>\n");
		}
		page.append("</table></body></html>\n");
		return page.toString();
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException
	{
		exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
		reply(exchange, status, body.getBytes("UTF-8"));
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
