package COM.bravotec.landscapebean;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Runs the <code>BeanTester</code> applet in a window of its own, as an applet viewer would.
 * <p>
 * Closing the window stops the applet, and with it the landscape generation, and ends the program.
 **/
public class BeanTesterApplication extends Frame {

    private final BeanTester tester = new BeanTester();

    public BeanTesterApplication() {
        super("Landscape Bean Tester");

        add(tester);
        // As in an applet viewer, the applet is displayable before init, so that its request for
        // focus is kept until the window shows.
        addNotify();
        tester.init();
        tester.start();

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                tester.stop();
                // Once the window is gone and the generator stopped, no thread keeps the program alive.
                dispose();
            }
        });

        // The applet's layout asks for the whole 250 by 250 Landscape.
        pack();
        setVisible(true);
    }
}
