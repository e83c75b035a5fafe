import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest extends Phone {

	@Test
	public void opensOnPageZeroAndAKeyShowsTheList() throws Exception {
		start();
		assertEquals(0, menu.menuPage);
		menu.keyPressed(key(Canvas.DOWN));
		assertEquals(1, menu.menuPage);
		assertEquals(0, menu.menuIndex);
		// "继续游戏" does nothing before a level is loaded
		choose(0);
		// Gives a wrong screen switch time to happen before the check.
		Thread.sleep(300);
		assertTrue(menu.isShown());
	}
}
