package com.sytero.modes.net;

import static org.junit.Assert.assertEquals;


import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Requests reach a loopback server as the app's server API expects them: form POST, GET, download.
 * Robolectric is the phone: OkHttp takes its Android platform there, as in the app. */
@RunWith(RobolectricTestRunner.class)
public class OKHttpUtilTest {

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// echoes "METHOD content-type body" so the test sees what arrived
		server.createContext("/", exchange -> {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] out = (exchange.getRequestMethod() + " " + type + " "
					+ URLDecoder.decode(read(exchange.getRequestBody()), "UTF-8")
					+ " " + exchange.getRequestURI().getQuery()).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void postSendsFormEncodedParams() throws Exception {
		Result r = new Result();
		OKHttpUtil.getInstance().asyncPostRequest(base, r,
				new OKHttpUtil.Param("strMobile", "138 0000&1"), new OKHttpUtil.Param("strPW", "密码=1"));
		assertEquals(200, r.code());
		assertEquals("POST application/x-www-form-urlencoded strMobile=138 0000&1&strPW=密码=1 null", r.body);
	}

	@Test
	public void getAndDownLoadSendGet() throws Exception {
		Result r = new Result();
		OKHttpUtil.getInstance().asyncGetRequest(base + "?name=fw", r);
		assertEquals(200, r.code());
		assertEquals("GET null  name=fw", r.body);

		Result d = new Result();
		OKHttpUtil.getInstance().downLoad(base, d);
		assertEquals(200, d.code());
		assertEquals("GET null  null", d.body);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
		return bytes.toString("UTF-8");
	}

	private static class Result implements Callback {
		final BlockingQueue<Integer> codes = new ArrayBlockingQueue<>(1);
		volatile String body;

		@Override
		public void onFailure(Request request, IOException e) {
			codes.add(-1);
		}

		@Override
		public void onResponse(Response response) throws IOException {
			body = read(response.body().byteStream());
			codes.add(response.code());
		}

		int code() throws InterruptedException {
			Integer code = codes.poll(10, TimeUnit.SECONDS);
			return code == null ? 0 : code;
		}
	}
}
