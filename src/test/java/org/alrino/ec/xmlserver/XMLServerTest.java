/*
 * Starts XMLServer.main on a background thread, connects to port 9999, and drives the line-based
 * protocol for one session per test. After each test the socket is closed, and the server thread
 * must end within ten seconds without throwing. main is therefore expected to return once its
 * single session ends. Server exceptions are caught on that thread and kept for this check.
 */
package org.alrino.ec.xmlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Runs XMLServer.main with the data file that the build wrote, and talks to it on port 9999.
public class XMLServerTest {
	private Thread server;
	private Socket client;
	private BufferedReader in;
	private PrintWriter out;
	/**
	 * Marked volatile because the server thread writes it and the test thread reads it in
	 * mainReturns.
	 */
	private volatile Throwable uncaught;

	@Before
	public void connect() throws Exception{
		server = new Thread(new Runnable(){
			@Override
			public void run(){
				XMLServer.main(new String[0]);
			}
		});
		server.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){
			@Override
			public void uncaughtException(Thread t, Throwable e){
				uncaught = e;
			}
		});
		server.start();
		// The server may not be listening yet, so a refused connection is retried every 100 ms.
		// The refusal at tries 101 is rethrown, which allows about ten seconds.
		for(int tries = 0; client == null; tries++){
			try{
				client = new Socket("localhost", 9999);
			}catch(ConnectException ex){
				if(tries > 100) throw ex;
				Thread.sleep(100);
			}
		}
		in = new BufferedReader(new InputStreamReader(client.getInputStream()));
		// Autoflush sends each println at once; without it, answer would block in readLine waiting
		// for a reply to a line never sent.
		out = new PrintWriter(client.getOutputStream(), true);
	}

	@After
	public void mainReturns() throws Exception{
		client.close();
		server.join(10000);
		assertFalse(server.isAlive());
		assertNull(uncaught);
	}

	private String answer(String line) throws IOException{
		out.println(line);
		return in.readLine();
	}

	@Test
	public void servesOneSessionAndSendsTheCorrectAnswers() throws Exception{
		assertEquals("BSP 1.0 SERVER HELLO", in.readLine());
		assertEquals("SEND YOUR ID", answer("BSP 1.0 CLIENT HELLO"));
		assertEquals("TEST1 ID ACK - WAITING FOR REQUEST", answer("TEST1"));
		assertEquals("PASSWORD=adesxq", answer("RQSTDATA"));
		assertTrue(answer("RQSTTRAIN").matches("<training>(<pattern>.*</pattern>)+</training>"));
		int sent = 0;
		String line = answer("RQSTTEST");
		// Every pattern is answered with ACCEPT, and the first line that is not a pattern is the
		// closing summary.
		while(line.startsWith("<pattern>")){
			sent++;
			line = answer("ACCEPT");
		}
		String prefix = "GOODBYE - CORRECTANSWERS=[";
		assertTrue(line, line.startsWith(prefix) && line.endsWith("]"));
		List<String> answers = Arrays.asList(line.substring(prefix.length(), line.length()-1).trim().split(" "));
		// The summary lists one expected answer per pattern sent. At least two of them must be
		// REJECT, so some samples are meant to be refused.
		assertEquals(sent, answers.size());
		assertTrue(Collections.frequency(answers, "REJECT") >= 2);
	}

	@Test
	public void endsTheSessionOnAWrongResponse() throws Exception{
		in.readLine();
		assertEquals("TERMINATING - WRONG RESPONSE - HINT: You may send: BSP 1.0 CLIENT HELLO", answer("HELLO"));
	}

	@Test
	public void endsTheSessionWhenTheClientLeaves() throws Exception{
		// After this, mainReturns closes the socket mid-session, which checks that the server
		// still ends when the client leaves.
		assertEquals("BSP 1.0 SERVER HELLO", in.readLine());
	}
}
