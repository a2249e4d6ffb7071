/*
 * Checks that Landscape's picture depends only on its state. The same seed gives the same picture,
 * four right turns bring it back, out-of-range scales change nothing, and serialization rebuilds
 * it. The static helpers read the generator thread by reflection and paint the landscape into an
 * image once that thread has ended. So every assertion compares finished landscapes pixel for
 * pixel, and BeanTesterTest relies on the same helpers.
 */
package COM.bravotec.landscapebean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

public class LandscapeTest {

    /** The landscape's generator thread, null once stopped. */
    static Thread generator(Landscape landscape) throws Exception {
        // The field is looked up by name, so renaming it breaks these helpers and every test that
        // uses them.
        Field field = Landscape.class.getDeclaredField("land_thread");
        field.setAccessible(true);
        return (Thread) field.get(landscape);
    }

    /** What paint draws, once the generator thread has ended. */
    static int[] picture(Landscape landscape) throws Exception {
        Thread thread = generator(landscape);
        if (thread != null) {
            // Waits at most ten seconds and then fails rather than hang.
            thread.join(10000);
            assertFalse("generator still running", thread.isAlive());
        }
        // A landscape outside any layout must already have a size, since BufferedImage rejects a
        // width or height of 0.
        int w = landscape.getWidth(), h = landscape.getHeight();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.createGraphics();
        landscape.paint(g);
        g.dispose();
        // Returns w*h pixels in rows, so two pictures are equal only when every pixel matches.
        return image.getRGB(0, 0, w, h, null, 0, w);
    }

    private static Landscape landscape(long seed) {
        Landscape landscape = new Landscape();
        // A fixed seed makes each picture repeatable from run to run.
        landscape.setRandomSeed(seed);
        return landscape;
    }

    @Test
    public void theSameSeedAndScaleGiveTheSameLandscape() throws Exception {
        int[] first = picture(landscape(42));
        assertArrayEquals(first, picture(landscape(42)));
        // A neighbouring seed must still give a different picture.
        assertFalse(Arrays.equals(first, picture(landscape(43))));
    }

    @Test
    public void fourRightTurnsGiveTheLandscapeBack() throws Exception {
        Landscape landscape = landscape(7);
        int[] before = picture(landscape);
        landscape.rotateRight();
        assertFalse(Arrays.equals(before, picture(landscape)));
        for (int turn = 0; turn < 3; turn++) {
            landscape.rotateRight();
        }
        assertArrayEquals(before, picture(landscape));

        // Turns made while the generator still runs turn the finished landscape.
        Landscape busy = landscape(7);
        // These turns are made before picture waits, so they fall while the generator may still
        // run.
        for (int turn = 0; turn < 4; turn++) {
            busy.rotateRight();
        }
        assertArrayEquals(before, picture(busy));
    }

    @Test
    public void scaleOutsideTwoToEightIsIgnored() throws Exception {
        Landscape landscape = landscape(5);
        int[] before = picture(landscape);
        // 9 and 1 lie just outside 2 to 8. The assertion of 7 means 7 is a new landscape's scale,
        // and the equal picture shows nothing was generated again.
        landscape.setScale(9);
        landscape.setScale(1);
        assertEquals(7, landscape.getScale());
        assertArrayEquals(before, picture(landscape));

        // Both ends of the range generate and render a new landscape.
        landscape.setScale(8);
        int[] finest = picture(landscape);
        // Scale 8 and scale 2 must each give a picture that differs from the one before.
        assertFalse(Arrays.equals(before, finest));
        landscape.setScale(2);
        assertFalse(Arrays.equals(finest, picture(landscape)));
        assertEquals(2, landscape.getScale());
    }

    @Test
    public void aSerializedLandscapeIsRebuiltTheSame() throws Exception {
        Landscape landscape = landscape(11);
        landscape.setScale(6);
        picture(landscape); // the view is switched once generation has ended
        landscape.setTopView(true);
        int[] before = picture(landscape);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // Writes the landscape after its view was switched, so the view is part of what must
            // survive.
            out.writeObject(landscape);
        }
        Landscape read;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            read = (Landscape) in.readObject();
        }
        assertEquals(11, read.getRandomSeed());
        // The rebuilt landscape must keep seed 11 and draw the same top view at scale 6.
        assertArrayEquals(before, picture(read));
    }
}
