/*
 * Calls start and choose(3), then waits until MIDletBridge's current MIDlet differs from game.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Phone {

	@Test
	public void exitEndsTheMidlet() throws Exception {
		start();
		choose(3);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
	}
}
