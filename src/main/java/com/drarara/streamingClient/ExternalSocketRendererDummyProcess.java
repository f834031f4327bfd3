package com.drarara.streamingClient;

import com.drarara.util.DelimitedReader;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Test process for manual runs. It accepts a single connection on the given port and prints each
 * ";\r\n"-terminated command. It never writes a reply, and it ends after SHUTDOWN.
 */
public class ExternalSocketRendererDummyProcess {
	public static void main(String[] args) throws IOException {
		if (args.length <= 0) {
			System.out.println("Need port parameter");
			return;
		}
		int port = Integer.parseInt(args[0]);
		ServerSocket server = new ServerSocket(port);
		Socket accept = server.accept();
		DelimitedReader bfr = new DelimitedReader(accept.getInputStream(), ";\r\n");
		try{
			// Loops until SHUTDOWN or until readMessage throws. The finally block then closes both sockets.
			while (true) {
				String msg = bfr.readMessage();
				System.out.println("recieved Command: " + msg);
				if ("SHUTDOWN".equals(msg)) break;
			}
		} finally{ 
			accept.close();
			server.close();
		}
	
	}
}
