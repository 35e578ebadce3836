/*
 * Serves one client a keystroke-authentication test over a line-based text protocol on port 9999.
 * main loads a serialized map from password/person pairs to their samples and builds four data
 * sets from it. It then runs a fixed exchange: hello, an ID from TEST1 to TEST4, a data request
 * and the password, then the training patterns. Test patterns follow, each answered by the client,
 * and the exchange ends with the expected answers. Any unexpected line makes terminate throw,
 * which ends the session through main's catch; only one client is accepted.
 */
package org.alrino.ec.xmlserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class XMLServer {
	private static final String
		 					MSG_HELLO = "BSP 1.0 SERVER HELLO",
		 					MSG_HELLO_RESPONSE = "BSP 1.0 CLIENT HELLO",
		 					MSG_ID = "SEND YOUR ID",
		 					MSG_RESPONSE_ERROR = "TERMINATING - WRONG RESPONSE",
		 					MSG_TEST1 = "TEST1",
		 					MSG_TEST2 = "TEST2",
		 					MSG_TEST3 = "TEST3",
		 					MSG_TEST4 = "TEST4",
		 					MSG_REQUEST_DATA = "RQSTDATA",
		 					MSG_REQUEST_TRAINING = "RQSTTRAIN",
		 					MSG_REQUEST_TEST = "RQSTTEST",
		 					MSG_TEST_ACC = "ACCEPT",
		 					MSG_TEST_REJ = "REJECT",
		 					MSG_ID_ACK_ID = " ID ACK - WAITING FOR REQUEST",
		 					MSG_SEND_PASSW = "PASSWORD=",
		 					MSG_SEND_RES = "GOODBYE - CORRECTANSWERS=";
	
	/**
	 * The throw is what stops the caller, since every check is a bare if followed by a call to
	 * this method.
	 */
	private static void terminate(PrintWriter pw, Logger l, String s) throws IOException{
		pw.println(MSG_RESPONSE_ERROR+" - HINT: You may send: "+s);
		l.error("Wrong response - You may send: "+s);
		pw.flush();
		pw.close();
		throw new IOException();
	}

	private static void sendMessage(PrintWriter pw, Logger l, String s) throws IOException{
		pw.println(s);
		l.debug("Server sent: "+s);
		pw.flush();
	}
	
	/**
	 * A null from readLine means end of stream, and turning it into an exception ends the session
	 * the same way a bad reply does.
	 */
	private static String readLine(BufferedReader bf, Logger l) throws IOException{
		String s = bf.readLine();
		l.debug("Line read: "+s);
		if(s == null) throw new IOException("Client closed the connection");
		return s;
	}
	
	// Splits setA into training/genuine tests and takes every 3rd of setB and every 4th of setC as impostor tests
	private static HashMap<String, HashMap<String,KeyStrokeContainer>> setUpOneDataSet(HashMap<PassPersonPair, HashMap<String,KeyStrokeContainer>> map, String pass, String setA, String setB, String setC){
		HashMap<String, HashMap<String,KeyStrokeContainer>> hs = new HashMap<>();
		hs.put("TRAIN", new HashMap<String, KeyStrokeContainer>());
		hs.put("TESTA", new HashMap<String, KeyStrokeContainer>());
		hs.put("TESTB", new HashMap<String, KeyStrokeContainer>());
		HashMap<String, KeyStrokeContainer> cc = null;
		// If no pair matches, cc stays null and the next loop throws NullPointerException.
		for(PassPersonPair ppp : map.keySet()){
			if(ppp.equals(new PassPersonPair(pass, setA))){
				cc = map.get(ppp);
				break;
			}
		}
		// Samples alternate by HashMap iteration order, with the 2nd, 4th and so on going to
		// training and the rest to genuine tests; five samples give two and three. Each is keyed
		// by its first event's ID, so an empty sample throws and a repeated ID replaces the
		// earlier entry.
		int i = 0;
		for(String s: cc.keySet()){
			i++;
			if(i % 2 == 0){
				hs.get("TRAIN").put(cc.get(s).getAllData().get(0).ID, cc.get(s));
			}else{
				hs.get("TESTA").put(cc.get(s).getAllData().get(0).ID, cc.get(s));
			}
		}
		for(PassPersonPair ppp : map.keySet()){
			if(ppp.equals(new PassPersonPair(pass, setB))){
				cc = map.get(ppp);
				break;
			}
		}
		i = 0;
		// Every third impostor sample from setB is taken, so seven samples give the 3rd and 6th.
		for(String s: cc.keySet()){
			i++;
			if(i % 3 == 0){
				hs.get("TESTB").put(cc.get(s).getAllData().get(0).ID, cc.get(s));
			}
		}
		for(PassPersonPair ppp : map.keySet()){
			if(ppp.equals(new PassPersonPair(pass, setC))){
				cc = map.get(ppp);
				break;
			}
		}
		i = 0;
		// Every fourth sample of setC goes into the same TESTB map as setB's picks.
		for(String s: cc.keySet()){
			i++;
			if(i % 4 == 0){
				hs.get("TESTB").put(cc.get(s).getAllData().get(0).ID, cc.get(s));
			}
		}
		return hs;
	}
	
	/**
	 * The list order must match the selector chosen in main, where TEST1 maps to index 0 up to
	 * TEST4 at index 3.
	 */
	private static ArrayList<HashMap<String, HashMap<String,KeyStrokeContainer>>> setUpDataSets(HashMap<PassPersonPair, HashMap<String,KeyStrokeContainer>> map){
		ArrayList<HashMap<String, HashMap<String,KeyStrokeContainer>>> ret = new ArrayList<>();
		ret.add(
		setUpOneDataSet(map, "adesxq", "userA", "userB", "userC")
		);
		ret.add(
		setUpOneDataSet(map, "lihkn", "userB", "userA", "userC")
		);
		ret.add(
		setUpOneDataSet(map, "almafagyoker", "userC", "userB", "userA")
		);
		ret.add(
		setUpOneDataSet(map, "ASZtallab", "userA", "userB", "userC")
		);
		return ret;
	}
	
	public static void main(String[] args){
		Logger l = new Logger();
		HashMap<PassPersonPair, HashMap<String,KeyStrokeContainer>> map = new HashMap<>();
        try (
        	ObjectInputStream ois = new ObjectInputStream(XMLServer.class.getResourceAsStream("test.data"));
        ) {
            // Any failure while reading or casting the resource ends the program with status -1.
            map = (HashMap<PassPersonPair, HashMap<String,KeyStrokeContainer>>)ois.readObject();
        } catch (Exception ex) {
        	l.error("Server IO Exception - Data file not found.");
        	System.exit(-1);
        }
        ArrayList<HashMap<String, HashMap<String,KeyStrokeContainer>>> data = setUpDataSets(map);
        try (
        	ServerSocket ss = new ServerSocket(9999);
        ){
        	l.debug("Server Created - Listening on port 9999");
        	try (
        		Socket client = ss.accept();
        	){
        		l.debug("Client accepted");
    			BufferedReader br = new BufferedReader(new InputStreamReader(client.getInputStream()));
        		// The writer has no autoflush, so sendMessage flushes after every line.
        		PrintWriter pw = new PrintWriter(client.getOutputStream());
        		sendMessage(pw, l, MSG_HELLO);
        		String s = readLine(br, l);
        		if(!s.equals(MSG_HELLO_RESPONSE)) terminate(pw, l, MSG_HELLO_RESPONSE);
        		sendMessage(pw, l, MSG_ID);
        		s = readLine(br, l);
        		if(!(s.equals(MSG_TEST1)||s.equals(MSG_TEST2)||s.equals(MSG_TEST3)||s.equals(MSG_TEST4))) terminate(pw, l, MSG_TEST1+" or "+MSG_TEST2+" or "+MSG_TEST3+" or "+MSG_TEST4);
        		String clientID = s;
        		sendMessage(pw, l,clientID+MSG_ID_ACK_ID);
        		s = readLine(br, l);
        		if(!s.equals(MSG_REQUEST_DATA)) terminate(pw, l, MSG_REQUEST_DATA);
        		String passw = "";
        		if(clientID.equals(MSG_TEST1)){
        			passw = "adesxq";
        		}
        		if(clientID.equals(MSG_TEST2)){
        			passw = "lihkn";
        		}
        		if(clientID.equals(MSG_TEST3)){
        			passw = "almafagyoker";
        		}
        		if(clientID.equals(MSG_TEST4)){
        			passw = "ASZtallab";
        		}
				sendMessage(pw, l, MSG_SEND_PASSW+passw);
        		s = readLine(br, l);
        		if(!s.equals(MSG_REQUEST_TRAINING)) terminate(pw, l, MSG_REQUEST_TRAINING);
        		StringBuilder sb = new StringBuilder();
				sb.append("<training>");

				// Picks the data set built for the same password that was just sent.
				int selector = 0;
				if(clientID.equals(MSG_TEST1)){
					selector = 0;
				}
        		if(clientID.equals(MSG_TEST2)){
        			selector = 1;
        		}
        		if(clientID.equals(MSG_TEST3)){
        			selector = 2;
        		}
        		if(clientID.equals(MSG_TEST4)){
        			selector = 3;
        		}
				
				// Only samples whose replay types the password are sent for training; the person
				// "x" is ignored by clanUpPass.
				for(String sss : data.get(selector).get("TRAIN").keySet()){
					KeyStrokeContainer ksc = data.get(selector).get("TRAIN").get(sss);
					if(ksc.clanUpPass(new PassPersonPair(passw, "x"))) sb.append(ksc.toString());
				}
				sb.append("</training>");
				sendMessage(pw, l, sb.toString());
				s = readLine(br, l);
				if(!s.equals(MSG_REQUEST_TEST)) terminate(pw, l, MSG_REQUEST_TEST);
				
				//START TESTS
				int tsnum1 = data.get(selector).get("TESTA").size(), tsnum2 = data.get(selector).get("TESTB").size();
				sb = new StringBuilder();
				sb.append("[");
				int k1 = 0, k2 = 0;
				Random r = new Random();
				ArrayList<String> tak = new ArrayList<>();
				tak.addAll(data.get(selector).get("TESTA").keySet());
				ArrayList<String> tbk = new ArrayList<>();
				tbk.addAll(data.get(selector).get("TESTB").keySet());
				
				// Each round a coin flip sends the next genuine or impostor sample until one kind
				// runs out, and the two loops below drain the rest, so tsnum1 + tsnum2 patterns go
				// out in all. Genuine samples are expected to be accepted only if they replay
				// correctly, and impostor samples are always expected to be rejected.
				while(k1 < tsnum1 && k2 < tsnum2){
					String sendmsg;
					if(r.nextBoolean()){
						KeyStrokeContainer ksc = data.get(selector).get("TESTA").get(tak.get(k1++));
						if(ksc.clanUpPass(new PassPersonPair(passw, "x"))) sb.append("ACCEPT ");
						else sb.append("REJECT ");
						sendmsg = ksc.toString();
					}else{
						sb.append("REJECT ");
						sendmsg = data.get(selector).get("TESTB").get(tbk.get(k2++)).toString();
					}
					sendMessage(pw, l, sendmsg);
					s = readLine(br, l);
					// The client's reply is checked only for its form and never scored; the
					// expected answers are returned together at the end.
					if(!s.equals(MSG_TEST_ACC)&&!s.equals(MSG_TEST_REJ)) terminate(pw, l, MSG_TEST_ACC+" or "+MSG_TEST_REJ);
				}
				while(k1 < tsnum1){
					KeyStrokeContainer ksc = data.get(selector).get("TESTA").get(tak.get(k1++));
					if(ksc.clanUpPass(new PassPersonPair(passw, "x"))) sb.append("ACCEPT ");
					else sb.append("REJECT ");
					sendMessage(pw, l, ksc.toString());
					s = readLine(br, l);
					if(!s.equals(MSG_TEST_ACC)&&!s.equals(MSG_TEST_REJ)) terminate(pw, l, MSG_TEST_ACC+" or "+MSG_TEST_REJ);
				}
				while(k2 < tsnum2){
					sb.append("REJECT ");
					sendMessage(pw, l, data.get(selector).get("TESTB").get(tbk.get(k2++)).toString());
					s = readLine(br, l);
					if(!s.equals(MSG_TEST_ACC)&&!s.equals(MSG_TEST_REJ)) terminate(pw, l, MSG_TEST_ACC+" or "+MSG_TEST_REJ);
				}
				
				
				sb.append("]");
				// The answers follow the order the patterns were sent, for example "GOODBYE -
				// CORRECTANSWERS=[ACCEPT REJECT ]" with a space after each one.
				sendMessage(pw, l, MSG_SEND_RES+sb.toString());
				l.debug("Client is about to be closed.");
        	}
        	l.debug("Server is about to be closed.");
        } catch (IOException ex) {
        	// The IOException from terminate or a closed connection lands here, after which the
        	// final debug line still prints.
        	l.error("Server IO Exception");
        }
    	l.debug("Program succesfully terminated");
	}
}
