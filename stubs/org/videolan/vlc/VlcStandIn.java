/*
 * Stand-in for the VLC media player program, driven through its rc (remote control) interface
 * (VLC refuses to run as root, and is not installed here). Started like VLC:
 *   VlcStandIn --rc-host=127.0.0.1:<port> --intf=rc [--rc-fake-tty]
 * it listens on the rc port and answers the commands VlcRenderer sends (add, pause, stop,
 * volume, quit; plus status and is_playing), keeping what it was told: the input URL, whether it
 * plays, is paused or stopped, and the volume. It plays nothing. After each command it prints its
 * state on standard output. To start it where VlcLauncher looks for VLC, point the system property
 * com.drarara.vlc at a script that runs "java -cp <classes> org.videolan.vlc.VlcStandIn "$@"".
 */
package org.videolan.vlc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class VlcStandIn {
	private String input;
	private String state = "stopped";
	private int volume = 256;

	public static void main(String[] args) throws IOException {
		String host = "127.0.0.1";
		int port = 4212;
		for (String arg : args) {
			if (arg.startsWith("--rc-host=")) {
				String hostPort = arg.substring("--rc-host=".length());
				host = hostPort.substring(0, hostPort.lastIndexOf(':'));
				port = Integer.parseInt(hostPort.substring(hostPort.lastIndexOf(':') + 1));
			}
		}
		ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName(host));
		System.out.println("VLC stand-in listening for rc commands on " + host + ":" + port);
		VlcStandIn vlc = new VlcStandIn();
		// one client at a time, as VLC's rc interface serves them
		while (true) {
			Socket client = server.accept();
			boolean quit = vlc.serve(client);
			client.close();
			if (quit) {
				server.close();
				return;
			}
		}
	}

	/** Answers the client's commands until it disconnects (false) or says quit (true). */
	boolean serve(Socket client) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
		PrintWriter out = new PrintWriter(client.getOutputStream(), true);
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}
			int space = line.indexOf(' ');
			String command = space < 0 ? line : line.substring(0, space);
			String arg = space < 0 ? "" : line.substring(space + 1).trim();
			if (command.equals("quit") || command.equals("shutdown")) {
				out.print("Shutting down.\r\n");
				out.flush();
				System.out.println("VLC stand-in: quit");
				return true;
			}
			out.print(execute(command, arg));
			out.print("> ");
			out.flush();
			System.out.println("VLC stand-in: " + line + " -> state " + state + ", volume " + volume + ", input " + input);
		}
		return false;
	}

	/** Carries the command out on the kept state and returns the answer lines. */
	String execute(String command, String arg) {
		if (command.equals("add")) {
			if (arg.length() == 0) {
				return "Please provide a location\r\n";
			}
			input = arg;
			state = "playing";
			return "status change: ( new input: " + input + " )\r\nstatus change: ( play state: 3 )\r\n";
		} else if (command.equals("pause")) {
			if (state.equals("playing")) {
				state = "paused";
				return "status change: ( pause state: 4 )\r\n";
			} else if (state.equals("paused")) {
				state = "playing";
				return "status change: ( play state: 3 )\r\n";
			}
			return "";
		} else if (command.equals("play")) {
			if (input != null) {
				state = "playing";
				return "status change: ( play state: 3 )\r\n";
			}
			return "";
		} else if (command.equals("stop")) {
			state = "stopped";
			return "status change: ( stop state: 5 )\r\n";
		} else if (command.equals("volume")) {
			if (arg.length() == 0) {
				return volume + "\r\n";
			}
			try {
				volume = Math.max(0, Math.min(1024, Integer.parseInt(arg)));
			} catch (NumberFormatException e) {
				return "volume: returned -1 (generic error)\r\n";
			}
			return "status change: ( audio volume: " + volume + " )\r\n";
		} else if (command.equals("status")) {
			return (input == null ? "" : "( new input: " + input + " )\r\n") + "( audio volume: " + volume + " )\r\n( state "
					+ state + " )\r\n";
		} else if (command.equals("is_playing")) {
			return (state.equals("playing") ? "1" : "0") + "\r\n";
		}
		return "Unknown command `" + command + "'. Type `help' for help.\r\n";
	}
}
