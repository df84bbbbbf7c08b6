/*
 * Drives the printer module's connect and disconnect promises against a loopback server socket
 * that plays a network printer. Every promise resolves or rejects into one shared queue, and the
 * test polls that queue with a timeout. The calls run in order: disconnect with nothing connected,
 * connect, disconnect, and finally connect to a closed port.
 */
package galvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RNStarPrntModuleTest {
    private static PromiseImpl promise(BlockingQueue<Object> answers) {
        // Resolve queues its first argument, and reject queues "rejected " followed by its first
        // argument. A test can therefore tell the two outcomes apart from a single poll.
        return new PromiseImpl(args -> answers.add(args[0]), args -> answers.add("rejected " + args[0]));
    }

    @Test
    public void connectsAndDisconnectsAPrinter() throws Exception {
        RNStarPrntModule module = (RNStarPrntModule) new RNStarPrntPackage()
                .createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication())).get(0);
        assertEquals("RNStarPrnt", module.getName());
        // At most one answer is waiting at a time, so a capacity of 4 is never reached.
        BlockingQueue<Object> answers = new ArrayBlockingQueue<>(4);

        module.disconnect(promise(answers));
        // The answer carries no "rejected " prefix, so disconnecting with no printer still
        // resolves.
        assertEquals("No printers connected", answers.poll(10, TimeUnit.SECONDS));

        // Port 0 takes any free port, and a backlog of 1 is enough for the module's single
        // connection.
        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            module.connect("TCP:localhost:" + printer.getLocalPort(), "StarPRNT", false, promise(answers));
            // accept blocks until the module's socket reaches the server. The connect answer is
            // polled after that.
            Socket accepted = printer.accept();
            assertEquals("Printer Connected", answers.poll(10, TimeUnit.SECONDS));

            module.disconnect(promise(answers));
            assertEquals("Printer Disconnected", answers.poll(10, TimeUnit.SECONDS));
            // A read of -1 means end of stream, which shows the module closed its socket when it
            // disconnected.
            assertEquals(-1, accepted.getInputStream().read());
        }

        // Nothing listens on localhost port 1, so the connect is expected to reject with a message
        // containing CONNECT_ERROR.
        module.connect("TCP:localhost:1", "StarPRNT", false, promise(answers));
        assertTrue(String.valueOf(answers.poll(10, TimeUnit.SECONDS)).contains("CONNECT_ERROR"));
    }
}
