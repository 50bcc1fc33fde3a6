/*
 * Tests the helpers in Util, HttpSend and ArrowParam against a local HTTP server, a port nothing
 * listens on, Robolectric's connectivity shadow and fixed inputs. These cover joining the lines of
 * a reply, the error text, the network check, clue wrapping, repeating-key XOR and the choice of
 * arrow type.
 */
package info.telsavo.en.Scanwords.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** The helper calls and the rules that the grid rests on: clue layout, decoding and arrows. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void sendGetJoinsTheLinesOfALocalReply() throws Exception {
		// Port 0 lets the system choose a free port. The handler replies with two lines followed
		// by the request's query.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = ("first\nsecond\n" + exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			HttpSend send = new HttpSend("http://127.0.0.1:" + server.getAddress().getPort() + "/");
			send.add("word", "ape");
			// The lines are joined with no separator, and the added pair reaches the server as the
			// query word=ape.
			assertEquals("firstsecondword=ape", send.sendGet());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void sendGetToAClosedPortGivesTheErrorText() throws Exception {
		int port;
		// The socket is opened only to get a free port and is closed again at once, so the request
		// finds nothing listening there.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The failure comes back as this fixed text, not as an exception.
		assertEquals("HttpGet error", new HttpSend("http://127.0.0.1:" + port + "/").sendGet());
	}

	@Test
	public void checkNetworkNeedsAnActiveNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(Util.checkNetwork(context));
		// Once the active network is null, the same call gives false.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(Util.checkNetwork(context));
	}

	@Test
	public void formatStringWrapsAtTheWidth() {
		// "ab cd" is 5 characters long, so it wraps at width 4 and fits at width 5.
		assertEquals("ab\ncd", Util.formatString("ab cd", 4));
		assertEquals("ab cd", Util.formatString("ab cd", 5));
		// Pieces joined without a space break with a hyphen.
		assertEquals("abc-\ndef", Util.formatString("abc_def", 4));
		// A word longer than the width keeps a line of its own.
		assertEquals("a\nlonger\nb", Util.formatString("a longer b", 3));
	}

	@Test
	public void formatStringWidensPastFourLines() {
		// At width 1 each letter would take its own line, five in all; the result puts two per
		// line, on three lines.
		assertEquals("a b\nc d\ne", Util.formatString("a b c d e", 1));
	}

	@Test
	public void decryptRepeatsTheKey() {
		// A key shorter than the data repeats, so the three bytes use K, E and then K again.
		byte[] data = { 'a' ^ 'K', 'b' ^ 'E', 'c' ^ 'K' };
		assertArrayEquals("abc".getBytes(), Util.decrypt("KE", data));
		// XOR with the same key twice restores the text, so decryptText undoes decrypt.
		assertEquals("Tau", Util.decryptText("KEY", Util.decrypt("KEY", "Tau".getBytes())));
		// Null data gives null, not an exception.
		assertEquals(null, Util.decrypt("KEY", null));
	}

	@Test
	public void arrowTypeFollowsTheNeighbourAndDirection() {
		// first letter at (r, c), hint cell at (row, column)
		assertEquals(1, ArrowParam.getArrowType(2, 3, 2, 2, "horizontal"));
		assertEquals(2, ArrowParam.getArrowType(3, 2, 2, 2, "vertical"));
		assertEquals(3, ArrowParam.getArrowType(2, 3, 2, 2, "vertical"));
		assertEquals(4, ArrowParam.getArrowType(2, 1, 2, 2, "vertical"));
		assertEquals(5, ArrowParam.getArrowType(1, 2, 2, 2, "horizontal"));
		assertEquals(6, ArrowParam.getArrowType(4, 1, 3, 1, "horizontal"));
		// A first letter that is diagonal to the hint cell has its own types: 10 for horizontal
		// and 11 for vertical.
		assertEquals(10, ArrowParam.getArrowType(2, 2, 1, 1, "horizontal"));
		assertEquals(11, ArrowParam.getArrowType(2, 2, 1, 1, "vertical"));
		assertEquals(14, ArrowParam.getArrowType(1, 1, 2, 2, "vertical"));
		// A first letter that does not touch the hint cell gives 0, and so does a direction other
		// than horizontal or vertical.
		assertEquals(0, ArrowParam.getArrowType(4, 4, 1, 1, "horizontal"));
		assertEquals(0, ArrowParam.getArrowType(2, 3, 2, 2, "diagonal"));
	}
}
