/*
 * Drives an external player process over a local TCP socket: each command is sent as a
 * space-separated line ending in ";\r\n", and the call blocks for a text reply.
 * startRenderingProcess launches the executable on a free port when a file name is set, retries
 * the socket connection, and passes the process and socket to helper objects. sendCommand and
 * sendWithRestart call each other to restart the process after a failure, bounded by errorCount.
 * The last RENDER or RENDER_NEXT command is remembered so onRendererFailure can replay it, and
 * reset and finish clear it.
 */
package com.drarara.streamingClient;

import com.drarara.ReentrantGate;
import com.drarara.logging.LogFormatter;
import com.drarara.messaging.model.SongMsg;
import com.drarara.streamUtils.SyncRequest;
import com.drarara.util.ApiUtils;
import com.drarara.util.OnAirUrlBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Logger;

/**
 * Implementation of a RendererController that controls an external player
 * started by this class. Communication is done over a TCP socket on the local
 * machine. If the renderer cannot be reached, it is restarted.
 * 
 * All commands are terminated with ";\r\n".
 */
public class ExternalSocketRendererController extends BaseRenderer {
	
	
	static final Logger logger = Logger.getLogger(ExternalSocketRendererController.class.getName());
	private long id;
	private int rendererPort;
	protected String rendererFileName;
	
	public ExternalSocketRendererController(long id) {
		this.id = id;
	}


	//test renderer connection!
	private ExternalSocketRendererController (String rendererFileName){
		// With only a file name, startRenderingProcess launches that executable on a port it
		// chooses.
		this.id = 34;
		this.rendererFileName = rendererFileName;
	}
	
	//test renderer connection!
	private ExternalSocketRendererController (int port){
		// With only a port and no file name, startRenderingProcess skips launching and just
		// connects to that port.
		this.id = 34;
		this.rendererPort = port;
	}
	
	
	@Override
	public final long getPosition() {
		return id;
	}
	

	/**
	 * These hold the command to replay after a restart; rememberCommand(null, (Object[])null)
	 * clears both.
	 */
	private String lastCommand;
	private Object[] lastArgs;
	private void rememberCommand(String command, Object ... args){
		this.lastCommand = command;
		this.lastArgs = args;	
	}


	/**
	 * Counts restarts made by sendWithRestart since the last answered command. Once it passes 5,
	 * commands return null instead of restarting.
	 */
	private int errorCount;
	
	/**
	 * sends a command, blocks and returns the response
	 * @param command
	 * @param args
	 * @return maybe null if socket corrupt
	 */
	final synchronized String sendCommand(String command, Object ... args){
		// Example: sendCommand("RENDER", u, false) builds "RENDER u false;\r\n"; a null args array
		// adds nothing.
		StringBuilder sb = new StringBuilder(command);
		if(args != null)
			for (Object object : args) {
				sb.append(" ").append(object);
			}
		sb.append(";\r\n");
		String commandString = sb.toString();
		
		// A missing or closed socket is handled like a failed write: it counts toward errorCount
		// and triggers a restart.
		if(rendererConnection == null || rendererConnection.isClosed() || rendererConnection.isOutputShutdown()){
			logger.severe("Unable to execute command " + commandString + "! RendererConnection closed!");
			return sendWithRestart(command, args);		
		}
		logger.info("sending rendering command: " + commandString);
		String response;
		try {
			OutputStream os = rendererConnection.getOutputStream();
			os.write(commandString.getBytes());
			os.flush();
			response = ApiUtils.readTextPolling(rendererConnection.getInputStream(), true);
			// Only a write and read that complete without an exception reset the restart counter.
			errorCount = 0;
		} catch (UnknownHostException e) {
			LogFormatter.logSevere(logger, e, "cannot happen?");
			response = null;
		} catch (IOException e) {
			// The retry goes back through sendCommand, so each failed attempt adds one to
			// errorCount; the sixth consecutive failure makes sendWithRestart return null. The
			// counter is not reset there, so later failing commands return null at once until some
			// command gets a reply.
			response = sendWithRestart(command, args);
		} 
		return response;
	}
	
	
	private String sendWithRestart(String command, Object... args){
		String ret;
		if(++errorCount > 5){
			logger.severe("tried to reconnect 5 times. Giving up..");
			ret = null;
		} else {
			logger.warning("could not write to Renderer. Trying to restart renderer! ");
			if(renderingProcess != null)
				renderingProcess.destroy();
			try {
				startRenderingProcess();
			} catch (IOException e) {
				LogFormatter.logSevere(logger, e, "error starting renderingProcess!");
			}
			//try again, call myself!
			ret = sendCommand(command, args);
		}
		return ret;
	}
	
	@Override
	public final void flush() {
		// flushed becomes true only when PING gets any reply. If no process exists yet, or PING
		// still fails after sendCommand's own restarts, the process is started below.
		boolean flushed = false;
		//rendererConnection is maybe null here! 
		if(renderingProcess != null){
			String response = sendCommand("PING");
			if(null == response){
				logger.info("OSX Renderer Controller not reachable (first start?)");
			}else{
				if(!response.equalsIgnoreCase("PONG"))
					logger.warning("wrong answer from renderer. Assuming online anyways");
				flushed = true;
			}
		}
		//make sure we are up an running!
		if(!flushed){
			try {
				startRenderingProcess();
			} catch (IOException e) {
				LogFormatter.logSevere(logger, e, "cannot start program " + rendererFileName);
			}
		}
	}
	
	Process renderingProcess;
	private Socket rendererConnection;
	protected void startRenderingProcess() throws IOException{
		//after kill, no chance to continue use this sock! 
		if(rendererConnection != null && !rendererConnection.isClosed()){
			logger.warning("killing existing renderer and starting new one");
			rendererConnection.close();
		}
		if(renderingProcess != null)
			renderingProcess.destroy();
		if(rendererFileName != null){
			// A fresh port is picked on each start; findFreePort closes its probe socket before
			// the process binds, and it yields -1 on failure.
			rendererPort = findFreePort();
			// Start an external renderer process.
			logger.info("starting external renderer: " + rendererFileName + " on port " + rendererPort);
			// The port is passed as the executable's only argument.
			renderingProcess = Runtime.getRuntime().exec(new String[]{rendererFileName, Integer.toString(rendererPort)});
			OutputMatchListener oml = null;
			// An output listener is attached only when a subclass supplies an output file name.
			if(getOutputFileName() != null)
				oml = new OutputMatchListener(this, getOutputFileName());			
			ApiUtils.captureProcessOutput(renderingProcess, "OnAirStreamingRenderer", logger, oml);
			final ProcessDestroyer pr = new ProcessDestroyer(this);
			ReentrantGate.INSTANCE.defer(pr);
		}

		//try to connect to external renderer up to 20 times in 400ms intervals
		long start = System.currentTimeMillis();
		for(int i=0; i<20; i++){
			try{
				rendererConnection = new Socket("127.0.0.1", rendererPort);
				logger.info("successfully connected to external renderer on port (" + rendererPort + ")");
				break;
			}catch (Exception e){
				// This stops early only after at least three failures and more than 10 seconds.
				// Twenty 400 ms sleeps total about 8 seconds, so it fires only when the connect
				// attempts themselves are slow.
				if(i > 1 && (System.currentTimeMillis() - start) > 10000){
					logger.severe("tried " + (i + 1) + " times to connect to local renderer. Not successful!");
					break;
				}
				logger.warning("unable to connect to local renderer on port " + rendererPort + ". trying again...");
				rendererConnection = null;
				try {
					Thread.sleep(400);
				} catch (InterruptedException e1) {
					// Restores the interrupt flag and returns without starting the socket closer.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
		
		// This also runs when no connection was made, so rendererConnection may be null here.
		final ProcessSocketCloser pm = new ProcessSocketCloser(this, "OnAirStreamingRenderer_ProcessEndWaiter", renderingProcess, this.rendererConnection);
		pm.start();
	}


	public final void onRendererFailure() {
		logger.severe("RENDERER FAIL! RESTARTING!!!");
		try {
			startRenderingProcess();
			//resend the last command to the new renderer
			if(lastCommand != null && !lastCommand.equals("START_PB"))
				sendCommand(lastCommand, lastArgs);
		} catch (IOException e) {
			LogFormatter.logSevere(logger, e, "error restarting renderer!");
		}
	}
	
	/**
	 * Returns -1 when no server socket can be opened.
	 */
	private static int findFreePort() {
	    ServerSocket server = null;
	    try {
	      //port 0 lets the system pick a free port
	      server = new ServerSocket(0);
	      return server.getLocalPort();
	    } catch (IOException e) {
	    	LogFormatter.logSevere(logger, e, "error determining a free port");
	    }finally {
	      if (server != null){
	        try {
				server.close();
			} catch (IOException e) {
				//ignore
			}
	      }
	    }
	    return -1;
	}
	
	@Override
	public final void sendSync(OnAirUrlBuilder seedUrl, SyncRequest syncRequest, SongMsg song) {
		super.sendSync(seedUrl, syncRequest, song);
		String url = getRenderUrl(seedUrl);
		handleRender("RENDER", url, syncRequest);
	}

	
	protected String getRenderUrl(OnAirUrlBuilder seedUrl){
		return seedUrl.toString();
	}
	
	protected String getOutputFileName(){
		return null;
	}
	
	/**
	 * With no SyncRequest, the third argument is true; otherwise it is false and waitForSync runs
	 * with a PlaybackStarter. The remembered form always carries true, so a replay after a restart
	 * uses the asynchronous variant.
	 */
	private void handleRender(final String command, String url, SyncRequest syncRequest) {
		if(syncRequest == null){
			//asynchronous:
			sendCommand(command, url, true);
		}else{
			//normal case:
			sendCommand(command, url, false);
			waitForSync(syncRequest, new PlaybackStarter(this));
		}
		//for respawning!
		rememberCommand(command, url, true);
	}
	
	@Override
	public final void receiveSync(OnAirUrlBuilder seedUrl, SyncRequest syncRequest,SongMsg song) {
		super.receiveSync(seedUrl, syncRequest, song);
		// Unlike sendSync, the URL is not passed through getRenderUrl.
		handleRender("RENDER_NEXT", seedUrl.toString(), syncRequest);
	}

	@Override
	public final void writeByte(byte volume) {
		sendCommand("SET_VOLUME", volume);
	}

	@Override
	public final void reset() {
		sendCommand("STOP");
		// The cast passes null as the whole varargs array, so lastArgs becomes null rather than a
		// one-element array.
		rememberCommand(null, (Object[])null);
	}

	@Override
	public final boolean setEnabled(boolean paused) {
		// PAUSE is sent only when the base class returns false; true is returned either way.
		if(!super.setEnabled(paused)){
			//need to send a command here!
			sendCommand("PAUSE", paused);
		}
		return true;
	}

	@Override
	public final void finish() {
		sendCommand("SHUTDOWN");
		//dont resend a command to a respawned player after shutdown
		rememberCommand(null, (Object[])null);
	}
	
	@Override
	public final boolean isReady() {
		boolean ret = false;
		// Any reply other than TRUE or FALSE in any letter case, including null after failed
		// restarts, is logged and reported as false.
		String response = sendCommand("IS_RENDERING");
		if(response != null && response.equalsIgnoreCase("TRUE"))
			ret = true;
		else if(response != null && response.equalsIgnoreCase("FALSE"))
			ret = false;
		else
			logger.severe("could not parse isRendering() result: " + response);
		return ret;
	}


	/**
	 * Can be used for testing on the command line.
	 */
	public static void main(String[] args) {
		ExternalSocketRendererController esr;
		try{
			// If the first argument is not a number, the file-name constructor is used; if it is
			// missing, both attempts throw and the usage text is printed.
			int port = Integer.parseInt(args[0]);
			esr = new ExternalSocketRendererController(port);
		}catch(Exception e){
			try {
				esr = new ExternalSocketRendererController(args[0]);
			} catch (Exception e1) {
				LogFormatter.logSevere(logger, e1, "error");
				System.out.println("please call with following parameters: <port|renderer executable> <audio file>");
				return;
			}
		}
		
		try {
			RendererTester.runFromFile(esr, args[1], System.in);
		}catch (Exception e) {
			LogFormatter.logSevere(logger, e, "error");
			System.out.println("please call with following parameters: <port|renderer executable> <audio file>");
			return;
		}
	}
	
}
