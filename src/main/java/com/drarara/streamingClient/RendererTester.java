/*
 * Console harness for a renderer. It wraps an audio file in a FileStreamSource and starts two
 * RelayHttpServers on free ports that stream the file through FakeSongStreamerCallback. It then
 * maps single key presses to StreamSession calls. The loop reads one byte at a time until 'x' or
 * end of input; both finish the renderer and stop the servers.
 */
package com.drarara.streamingClient;

import com.drarara.playback.StreamSession;
import com.drarara.streambuffer.RelayHttpServer;
import com.drarara.util.OnAirUrlBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.logging.Logger;

/**
 * Interactive console tester that sends commands to a renderer. The available keys are printed on start and with "h".
 */
public class RendererTester
{
    /**
     * Streams the given audio file to the renderer, controlled by the keys read from in (System.in if null).
     */
    public static void runFromFile(StreamSession renderer, String audioFile, InputStream in) throws IOException
    {
        File musicToSend = new File(audioFile);
        StreamSource tester = new FileStreamSource(musicToSend);
        runTester(renderer, tester, in);
    }
    
    static final Logger logger = Logger.getLogger(RendererTester.class.getName());
    
    private static void runTester(StreamSession renderer, StreamSource tester, InputStream in) throws IOException
    {
        StringBuilder sb = new StringBuilder("Welcome to OnAir Player RendererController tester.\n\n");
        sb.append(" Press the following keys to send commands to your renderer:\n");
        sb.append("r = render(url, true).      Render song from beginning and play right away.\r\n");
        sb.append("t = render(url, false).     Render song from beginning and wait for (y) startPlayback call.\r\n");
        sb.append("y = startPlayback.    \t\tstart rendering. (must have called (t) before)\r\n");
        sb.append("u = render(url, true).      Render song from random position in the middle (few seconds from end)\r\n");
        sb.append("n = render_next(url). \t\tRender song after current playback stops\r\n");
        sb.append("v = setVolume(20).\r\n");
        sb.append("b = setVolume(100).\r\n");
        sb.append("s = stop().\r\n");
        sb.append("p = pause(true).\r\n");
        sb.append("o = pause(false).\r\n");
        sb.append("i = isRendering().    (will print result on console)\r\n");
        sb.append("x = shutdown().       Also will close this tester (background process if applicable should have closed)\r\n");
        
        System.out.println(sb.toString());
        renderer.flush();
        
        // Port 0 lets the system pick a free port; the first server's callback gets false and the
        // second gets true as its start-playback flag.
        RelayHttpServer server1 = new RelayHttpServer(new ServerSocket(0), new FakeSongStreamerCallback(false, tester));
        RelayHttpServer server2 = new RelayHttpServer(new ServerSocket(0), new FakeSongStreamerCallback(true, tester));
        
        server1.start();
        server2.start();
        
        // url1 points at the first server and url2 at the second; both get the same path and fixed
        // parameters, so they differ only in the base from getUrl(false).
        OnAirUrlBuilder url1 = buildStreamUrl(server1);
        OnAirUrlBuilder url2 = buildStreamUrl(server2);
        
        if (in == null) in = System.in;
        // Holds the BlockingRequest from the latest 't'; another 't' replaces it, and 'y' wakes
        // whichever one is current, even more than once.
        BlockingRequest sync = null;
        int c;
        while (true) {
            // Blocks until one byte is available; -1 means end of input.
            c = in.read();
            switch (c) {
            case 'r':
                renderer.sendSync(url1, null, null);
                break;
            case 't': // render, then wait until (y) pressed
                sync = new BlockingRequest();
                renderer.sendSync(url1, sync, null);
                break;
            case 'y': // wake all renderers and write data
                if (sync != null) sync.wakeAll();
                else System.out.println("must call t before!");
                break;
            case 'n':
                renderer.receiveSync(url1, null, null);
                break;
            case 'u':
                renderer.sendSync(url2, null, null);
                break;
            case 'v':
                // 'v' and 'b' send the bytes 20 and 100 through writeByte, the values the help
                // text lists for setVolume.
                renderer.writeByte((byte) 20);
                break;
            case 'b':
                renderer.writeByte((byte) 100);
                break;
            case 's':
                renderer.reset();
                break;
            case 'o':
                // 'o' passes false and 'p' passes true; in BaseRenderer, false sends the pending
                // URL if one is held.
                renderer.setEnabled(false);
                break;
            case 'p':
                renderer.setEnabled(true);
                break;
            case 'i':
                System.out.println("IsRendering = " + renderer.isReady());
                break;
            case 'h':
                System.out.println(sb.toString());
                break;
            // x and the end of input leave the loop; the relay servers stop with it.
            case -1:
            case 'x':
                renderer.finish();
                server1.stop();
                server2.stop();
                return;
            // Other bytes, such as the newline after a key, are ignored, so keys can be followed
            // by Enter.
            default:
                break; // for ENTER etc.
            }
        }
    }

    private static OnAirUrlBuilder buildStreamUrl(RelayHttpServer server)
    {
        return OnAirUrlBuilder.fromUrl(server.getUrl(false)).appendPath("stream").addParam("media_id", 123L).addParam("play_id", 432L).addParam("device_id", 42L);
    }
}
