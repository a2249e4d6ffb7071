/*
 * Places one Landscape canvas in an applet and handles its mouse and key events. Arrow keys rotate
 * the landscape or switch between top and side view, and a shift-click generates a new random
 * landscape.
 */
package COM.bravotec.landscapebean;

import java.applet.Applet;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class BeanTester extends Applet implements MouseListener, KeyListener {


    private Landscape fractal;
    

    
  public void init() {

    
    fractal = new Landscape();   

    
    add(fractal);
        
    fractal.addMouseListener(this);
    fractal.addKeyListener(this);
    // The key listener is on the canvas, so the canvas must hold focus for the arrow keys to reach
    // keyPressed.
    fractal.requestFocus();
  }


  
  public void start() {
  }

  public void stop() {
    // Halts any generation thread the canvas is still running when the applet stops.
    fractal.stop();
  }



  public void mouseClicked(MouseEvent e)
  {
    // Focus is taken back on every click so the keys keep working after focus moves elsewhere.
    fractal.requestFocus();
    // A plain click only refocuses, and only a shift-click reseeds.
    if (e.isShiftDown()) {   
        fractal.randomLandscape();        
    }    
  }
  
  
  /**
   * Each matched key is handled once and returns. Any other key is ignored.
   */
  public void keyPressed(KeyEvent e)
  {
    if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
        fractal.rotateRight();    
        return;
    }
    if (e.getKeyCode() == KeyEvent.VK_LEFT) {
        fractal.rotateLeft();
        return;
    }
    if (e.getKeyCode() == KeyEvent.VK_UP) {
        fractal.showTopView();
        return;
    }
    if (e.getKeyCode() == KeyEvent.VK_DOWN) {
        fractal.showSideView();
        return;
    }
  }
  
  
  public void keyTyped(KeyEvent e){
  }
  
  public void keyReleased(KeyEvent e){      
  }

  public void mousePressed(MouseEvent e){}
  public void mouseReleased(MouseEvent e){ }
  
  public void mouseEntered(MouseEvent e){}
  public void mouseExited(MouseEvent e){}
  
  
  public static void main(String args[]) {
      new BeanTesterApplication();
  }

}
