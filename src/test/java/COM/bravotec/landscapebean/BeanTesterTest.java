/*
 * Tests two things about the landscape applet: the windowed program shows it, and it responds to
 * keys and clicks. Both tests use the helpers from LandscapeTest. Those helpers wait for the
 * generator thread before painting, so every comparison is between finished pictures. The first
 * test closes the window through its real listener and checks that the generator field was
 * cleared. The second feeds events straight to the landscape's listeners, so it needs no window or
 * focus.
 */
package COM.bravotec.landscapebean;

import static COM.bravotec.landscapebean.LandscapeTest.generator;
import static COM.bravotec.landscapebean.LandscapeTest.picture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import org.junit.Test;

public class BeanTesterTest {

    @Test
    public void theProgramShowsTheLandscapeAndClosingStopsIt() throws Exception {
        // The constructor already packs and shows the frame, so the test can check it at once.
        BeanTesterApplication frame = new BeanTesterApplication();
        try {
            assertTrue(frame.isShowing());
            // The applet is the frame's only child, and the test takes the landscape to be the
            // applet's first child.
            BeanTester tester = (BeanTester) frame.getComponent(0);
            Landscape landscape = (Landscape) tester.getComponent(0);
            // The picture is thrown away. Only the wait for the first generation to end matters
            // here.
            picture(landscape);
            assertTrue(landscape.isShowing());
            assertEquals(250, landscape.getWidth());
            // The layout must give the landscape its full 250 width and fit it inside the applet.
            assertTrue(new Rectangle(tester.getSize()).contains(landscape.getBounds()));

            // dispatchEvent runs the closing listener on this thread, so stop and dispose have
            // finished before the next assertion.
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            assertFalse(frame.isDisplayable());
            assertNull("generator not stopped", generator(landscape));
        } finally {
            // Disposes the frame even if an assertion failed before the close.
            frame.dispose();
        }
    }

    @Test
    public void keysAndClicksDriveTheLandscape() throws Exception {
        BeanTester tester = new BeanTester();
        // init is called without start and without a window, and it still creates the landscape
        // and its generator.
        tester.init();
        Landscape landscape = (Landscape) tester.getComponent(0);
        try {
            int[] side = picture(landscape);

            press(landscape, KeyEvent.VK_UP);
            assertTrue(landscape.isTopView());
            assertFalse(Arrays.equals(side, picture(landscape)));
            // Going back to the side view must give the first picture pixel for pixel, so
            // switching view leaves the generated terrain alone.
            press(landscape, KeyEvent.VK_DOWN);
            assertFalse(landscape.isTopView());
            assertArrayEquals(side, picture(landscape));

            press(landscape, KeyEvent.VK_RIGHT);
            assertFalse(Arrays.equals(side, picture(landscape)));
            // A left turn undoes a right turn exactly.
            press(landscape, KeyEvent.VK_LEFT);
            assertArrayEquals(side, picture(landscape));

            long seed = landscape.getRandomSeed();
            click(landscape, 0);
            assertEquals(seed, landscape.getRandomSeed());
            // Only the shift-click changes the seed. The new picture shows that a new landscape
            // was generated.
            click(landscape, InputEvent.SHIFT_DOWN_MASK);
            assertNotEquals(seed, landscape.getRandomSeed());
            assertFalse(Arrays.equals(side, picture(landscape)));
        } finally {
            // Stops any generation even when an assertion fails.
            tester.stop();
        }
    }

    /**
     * Hands a key press to each listener directly, skipping the event queue and focus. The event
     * carries no character, as a press of an arrow key does.
     */
    private static void press(Landscape landscape, int key) {
        KeyEvent event = new KeyEvent(landscape, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key,
                                      KeyEvent.CHAR_UNDEFINED);
        for (KeyListener listener : landscape.getKeyListeners()) {
            listener.keyPressed(event);
        }
    }

    /**
     * A single click at (10, 10) that is not a popup trigger. The modifiers choose a plain click
     * or a shift-click.
     */
    private static void click(Landscape landscape, int modifiers) {
        MouseEvent event = new MouseEvent(landscape, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                                          modifiers, 10, 10, 1, false);
        for (MouseListener listener : landscape.getMouseListeners()) {
            listener.mouseClicked(event);
        }
    }
}
