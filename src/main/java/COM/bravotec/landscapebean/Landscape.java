package COM.bravotec.landscapebean;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Random;


/**
 * The Landscape Bean is a fractal landscape generator.
 * <p>
 * Press the left or right arrow key to rotate 90 degrees and the up or down key to view
 * the top or side view.
 * <p>
 * Shift-Mouse Click will generate a new random landscape.
 **/
public class Landscape extends Canvas implements Runnable, Serializable {

    /**
     * Kept fixed so stored beans stay readable; only scale, seed and top_view are written, all
     * other fields are transient.
     */
    private static final long serialVersionUID = 2234879211465293831L;

    // roughness factor of the plasma fractal
    private static final double fracdim = Math.pow(0.5, 0.4);

    // factor applied to the color channels of shadowed pixels
    private static final double darken_color = 0.7;


    // pixel Color specifications
    private static final int sky = 0xff000000 | (162 << 16) | (211 << 8) | 255;
    /**
     * All colours are opaque ARGB; cut_away marks the front face of the side view.
     */
    private static final int cut_away = 0xff000000;
    private static final int sea = 0xff000000 | (0 << 16) | (0 << 8) | 201;
    private static final int sand = 0xff000000 | (218 << 16) | (195 << 8) | 112;


    // util variables
    private static final String INITIALIZING = "Initializing...";
    private static final String GENERATING = "Generating...";
    private static final String RENDERING = "Rendering...";
    /**
     * show_status compares by reference, so only this constant itself hides the status box.
     */
    private static final String COMPLETED = "";


    // grains: the number of columns [rows] in the landscape, 2^scale
    private transient int grains;
    /**
     * The image is 2*grains square, e.g. 256 by 256 at scale 7, and paint stretches it over the
     * canvas.
     */
    private transient int image_width;
    private transient int image_height;

    // these variables are used after object initialization
    private transient int[][] ht;
    /**
     * ht holds (grains+1) by (grains+1) heights so the far edge row and column exist; generation,
     * rotation and rendering read index grains.
     */
    private transient Image image;
    private transient Random rng;
    private transient Thread land_thread;
    private transient double delta_start;
    private transient double shadow_fade;
    private transient String status;
    private transient boolean ready_to_paint;


    // scale in the range 2 to 8
    private int scale = 7;
    /**
     * The same seed and scale give the same landscape, which lets readObject rebuild it from these
     * fields alone.
     */
    private long seed;
    private boolean top_view = false;


    /**
     * Constructs a new <code>Landscape</code> instance set to
     *   <code>scale</code> = 7 and a random seed.
     *
     *
     **/
    public Landscape() {

        // Status is drawn straight onto the canvas, so nothing is drawn until update has run once.
        ready_to_paint = false;
        setSize(250, 250);
        randomLandscape();
    }


    /**
     * Generates a new random landscape using a new random seed. Same as pressing
     * Shift-Mouse click.
     *
     *
     **/
    public void randomLandscape() {
        seed = new Random().nextLong();
        start();
    }


    /**
     * Whether we have a top or side view.
     *
     * @param top_view <code>boolean</code> to indicate a top or side view.
     *
     **/
    public void setTopView(boolean top_view) {
        // Switching views re-renders the existing heights on the caller's thread; nothing is
        // regenerated.
        if (top_view == this.top_view) {
            return;
        }
        
        this.top_view = top_view;

        set_status (RENDERING);

        if (this.top_view) 
            create_top_view();
        else
            create_landscape();

        set_status(COMPLETED);

        repaint();
    }

    /**
     * Get the type of view of the landscape.
     *
     * @return <code>boolean</code> to indicate a top or side view.
     *
     **/
    public boolean isTopView() {
        return top_view;
    }


    /**
     * Sets the scale of the landscape; values outside 2 to 8 are ignored.
     *
     * @param scale <code>int</code> the landscape has 2^scale columns.
     *
     **/
    public void setScale(int scale) {
        // The upper bound keeps the shift by 8-scale in calc_color and calc_shadow from going
        // negative.
        if (scale > 8 || scale < 2 || scale == this.scale) {
            return;
        }
        
        this.scale = scale;

        // Regenerates with the current seed, so only the resolution changes the shape.
        start();
    }

    /**
     * Get the scale of the landscape.
     *
     * @return <code>int</code> the current scale.
     *
     **/
    public int getScale() {
        return scale;
    }

    /**
     * Set the random seed to be used in the random number generator.
     *
     * @param seed The seed value to be used.
     *
     **/
    public void setRandomSeed(long seed) {
        // An equal seed would reproduce the same landscape, so it is skipped.
        if (seed == this.seed) {
            return;
        }

        this.seed = seed;

        start();
    }

    /**
     * Get the random seed used in the random number generator.
     *
     * @return <code>long</code> the current seed.
     *
     **/
    public long getRandomSeed() {
        return seed;
    }


    /**
     * Shows a top view of the landscape.
     *
     **/
    public void showTopView() {
        setTopView(true);
    }


    /**
     * Shows a side view of the landscape.
     *
     **/
    public void showSideView() {
        setTopView(false);
    }


    /**
    * Rotates the current landscape 90 degrees to the right.
    *
    */
    public void rotateRight() {
        // A running generator is waited for, as it would keep writing into the replaced grid.
        try {
            if (land_thread != null) land_thread.join();
        } catch (InterruptedException e) {
            return;
        }

        // A copy is used because turning in place would overwrite cells still to be read.
        int[][] cpy = new int[grains+1][grains+1];

        for (int x=0; x<=grains; x++)
        for (int y=0; y<=grains; y++) {
            // Quarter turn: new[x][y] = old[grains-y][x]; with grains 2, new[0][0] takes
            // old[2][0]. Four turns give back the original grid.
            cpy[x][y] = ht[grains-y][x];
        }

        ht = cpy;
        image = null;

        set_status (RENDERING);

        if (top_view) 
            create_top_view();
        else
            create_landscape();

        set_status(COMPLETED);

        repaint();

    }


    /**
    * Rotates the current landscape 90 degrees to the left.
    *
    */
    public void rotateLeft() {
        try {
            if (land_thread != null) land_thread.join();
        } catch (InterruptedException e) {
            return;
        }

        int[][] cpy = new int[grains+1][grains+1];

        for (int x=0; x<=grains; x++)
        for (int y=0; y<=grains; y++) {
            // Inverse of rotateRight: new[x][y] = old[y][grains-x].
            cpy[x][y] = ht[y][grains-x];
        }

        ht = cpy;
        image = null;

        set_status (RENDERING);

        if (top_view) 
            create_top_view();
        else
            create_landscape();

        set_status(COMPLETED);

        repaint();

    }


    /**
    * Marks the canvas as ready for status output and paints it.
    *
    */
    public void update(Graphics g) {
        // Replaces the default clear-then-paint; super.paint clears the background instead.
        ready_to_paint = true;
        
        paint(g);
    }


    /**
    * Paints the landscape.
    *
    */
    public void paint(Graphics g) {
        // Canvas.paint fills the background, then the image and the status box are drawn over it
        // in that order.
        super.paint(g);

        if (image != null) {
            g.drawImage(image, 0, 0, getSize().width, getSize().height, this);
        }

        show_status();
    }


    /**
     * Generates a landscape using the <i>plasma fractal</i> algorithm.
     *
     */
    public void run() {

        // Runs on land_thread. Each of the scale passes halves step, from grains down to 2, so the
        // last pass, with step_offset 1, fills every remaining grid point.
        set_status(GENERATING);

        int step = grains; 
        int step_offset = step/2;

        double delta = delta_start;

        // Corners start around delta_start, grains/4 (32 at scale 7), with Gaussian noise of the
        // same size.
        ht[0][0] = (int) ((rng.nextGaussian() + 1.0) * delta);
        ht[0][grains] = (int) ((rng.nextGaussian() + 1.0) * delta);
        ht[grains][0] = (int) ((rng.nextGaussian() + 1.0) * delta);
        ht[grains][grains] = (int) ((rng.nextGaussian() + 1.0) * delta);


        for (int i=1; i <= scale; i++) {

            int h_mlimit = grains - step_offset;    
            // Centre noise is delta times fracdim (0.5^0.4, about 0.76); delta is multiplied again
            // before the edge and square passes, so noise shrinks by about 0.57 per pass.
            double h = delta * fracdim;

            // diamond
            for (int _gx=step_offset; _gx <= h_mlimit; _gx += step) {                
                // Square centres come first because the edge and square passes below read them.
                for (int _gz=step_offset; _gz <= h_mlimit; _gz += step) {                
                    set4point(_gx, _gz,
                              ht[_gx+step_offset][_gz+step_offset], ht[_gx+step_offset][_gz-step_offset],
                              ht[_gx-step_offset][_gz+step_offset], ht[_gx-step_offset][_gz-step_offset],
                              h);
                }
            }


            // adjust the edges
            delta = h * fracdim;    
            for (int x=step_offset; x <= h_mlimit; x += step) {      
                // Edge midpoints have only three neighbours: two along the edge and the centre
                // just set inside.
                set3point(x, 0, ht[x+step_offset][0], ht[x-step_offset][0], ht[x][step_offset], delta);
                set3point(x, grains, ht[x+step_offset][grains], ht[x-step_offset][grains], ht[x][h_mlimit], delta);
                set3point(0, x, ht[0][x+step_offset], ht[0][x-step_offset], ht[step_offset][x], delta);
                set3point(grains, x, ht[grains][x+step_offset], ht[grains][x-step_offset], ht[h_mlimit][x], delta);
            }

            // step
            for (int x = step_offset; x <= h_mlimit; x += step) {                                    
                // Interior midpoints are filled in two passes, x on step_offset positions with z
                // on the step grid, then the reverse; edges were set above, so the step-grid index
                // starts at step.
                for (int z = step; z <= h_mlimit; z += step) {                                    
                    set4point(x, z, ht[x][z+step_offset], ht[x][z-step_offset],
                              ht[x+step_offset][z], ht[x-step_offset][z], delta);
                }
            }

            for (int x = step; x <= h_mlimit; x += step) {                                    
                for (int z = step_offset; z <= h_mlimit; z += step) {                   
                    set4point(x, z, ht[x][z+step_offset], ht[x][z-step_offset],
                              ht[x+step_offset][z], ht[x-step_offset][z], delta);
                }                
            }

            step=step_offset;
            step_offset = step_offset >> 1;            
        }


        // Negative heights are clamped to zero, which calc_color paints as sea.
        for (int x = 0; x <= grains; x++)
        for (int z = 0; z <= grains; z++)
            if (ht[x][z] < 0)
                ht[x][z] = 0;


        set_status(RENDERING);

        // Rendering also runs on this thread; the image shows only after repaint.
        if (top_view) 
            create_top_view();
        else
            create_landscape();

        set_status(COMPLETED);

        repaint();
    }


    /*
     * Renders the current landscape in the selected view.
     *
     */
    private void render_landscape() {
        set_status(RENDERING);

        if (top_view) 
            create_top_view();
        else
            create_landscape();

        set_status(COMPLETED);

        repaint();
    }


    /*
     * Renders a side-on view of the current generated landscape, drawing
     * the landscape directly into an image data buffer.
     *
     */
    private void create_landscape() {
        int iw = image_width;
        int ih = image_height;
        int _x;   
        // horz holds, per depth row z, a shadow height carried from column to column, so shadows
        // fall toward higher x.
        float horz[] = new float[ih+1]; 


        for (int i=0; i<horz.length; i++) horz[i] = 0;


        int pix[] = new int[iw*ih];

        for (int i=0; i<pix.length; i++) pix[i] = sky;


        // Each grid column becomes two screen columns; the second uses the height averaged with
        // the next column, which needs ht[_x+1].
        for (_x = 0; _x < grains; _x++) {                        
            int sx = _x<<1;
            int sy1 = ih;
            int sy2 = ih;

            // Rows go front to back, rising half a pixel per row; a segment is drawn only above
            // the highest point so far in that screen column, so nearer ground hides what lies
            // behind.
            for (int z = 0; z < grains; z++) {
                // coers the land scape to a specific region
                int y = ih - (z>>1);
                // the elevation of the grid from the sealevel of the scene
                int h = ht[_x][z];

                if ((y-h) < sy1) {	  
                    draw_line (sx, sy1-1, y-h, calc_color(z, h, horz), pix);    
                    sy1 = y-h;	    //track the top most point of this vertical line drawn
                }

                // The shadow is updated after the colour so a point does not shade itself.
                calc_shadow(z,h,horz);


                h = (ht[_x+1][z] + h)/2;
                if ((y-h) < sy2) {                                            
                    draw_line(sx+1, sy2-1, y-h, calc_color(z,h,horz), pix);    
                    sy2 = y-h;                       //track the top most point of this vertical line drawn
                }

                calc_shadow(z,h,horz);
            }
        }

        image = createImage(new MemoryImageSource(iw, ih, pix, 0, iw));    
    }




    /*
     * Based on the elevation and position passed, the correct color is 
     * returned. If the position lies in shadow, the color is darkened by
     * <code>darken_color</code>.
     *
     * @param row The row of the landscape counted from the front, or the image row in the top view.
     * @param h The height at the specified position in the landscape.
     * @param horz the shadow heights
     * @return an <code>int</code> containing the color specific for the given conditions.
     *
     */
    private final int calc_color(int row, int h, float horz[]) {

        // Heights grow with grains, so shifting by 8-scale puts them on the scale-8 range; at
        // scale 7 a height of 20 becomes 40.
        int h2 = h<<(8-scale);                                                
        int r=0, g=0;
        int color;


        // Only the front row of the side view is drawn as the black cut-away.
        if (row == 0 && !top_view)
            color = cut_away;            // Begin of Horizon   

        else if (h2 <= 0)
            color = sea;                 // Sea

        else if (h2 < 5)                 // Beach
            color = sand;                

        else if (h2 < 110)               // Grass
            {g = 50+(h2/2); if (h2 > 30) r = h2 - 10; color = (0xff000000 | g<<8 | r<<16);}

        else {
            // Grass at h2 60 gives green 80 and red 50; snow at h2 110 gives red and green 200 and
            // blue 210, blue capped at 255.
            g = 100+h2; if (g > 255) g = 255;      // Snow
            color = (0xff000000 | (g-10) << 8 | (g-10) << 16 | g);
        }

        // Shadow
        if (horz[row] > h2)
            color = 0xff000000
                    | (int) (((color >> 16) & 0xff) * darken_color) << 16
                    | (int) (((color >> 8) & 0xff) * darken_color) << 8
                    | (int) ((color & 0xff) * darken_color);

        // A shadowed colour has each channel scaled by darken_color, 0.7, and stays opaque.
        return color;
    }



    /*
     * Fades the shadow height at the position passed, or raises it to the
     * calculated height if that is higher.
     *
     * @param row The row of the landscape counted from the front, or the image row in the top view.
     * @param h The height at the specified position in the landscape.
     * @param horz the shadow heights
     *
     */
    private final void calc_shadow(int row, int h, float horz[]) {
        // horz keeps the highest height seen so far, falling by shadow_fade per step; anything
        // below it is shaded.
        int h2 = h<<(8-scale);

        // Shadow
        if (horz[row] > h2)
            horz[row] -= shadow_fade;
        else
            horz[row] = h2;
    }





    /*
     * Plot a line in the data buffer passed vertically at the x position 
     * passed, starting at y start to y finish. 
     */
    private final void draw_line(int x, int y_loc_fin, int y_loc_start, int color, int pix[]) {

        int y_loc;

        // Fills rows y_loc_start to y_loc_fin inclusive; when start is past fin nothing is drawn.
        for (y_loc = y_loc_start; y_loc <= y_loc_fin; y_loc++)
            pix[x+(y_loc*image_width)] = color;                  
    }



    /*
     * Updates the current status of the current process being executed
     * (i.e.: <code>INITIALIZING</code>, <code>GENERATING</code>,
     * <code>RENDERING</code> and reset <code>COMPLETED</code>).
     *
     * @param status the message of the process. 
     *
     */
    private void set_status(String status) {
        this.status = status;
        show_status();
    }

    /*
     * Renders the current status set with <code>set_status</code> to the panel.
     *
     */
    private void show_status() {

        // Draws through getGraphics, also from the generator thread, over a 100 by 20 box in the
        // sky colour.
        if (status != COMPLETED && ready_to_paint) {
            Graphics g = getGraphics();
            g.setColor(new Color(sky));
            g.fillRect(0, 0, 100, 20);
            g.setFont(new Font ("Helvetica", Font.BOLD, 12));
            g.setColor(Color.black);
            g.drawString(status, 10, 15);
            g.dispose();
        }
    }


    private void readObject(ObjectInputStream s) throws IOException {

        try {
            // Only scale, seed and top_view are read; start() rebuilds every transient field.
            s.defaultReadObject();
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is rethrown as a plain IOException to fit the signature,
            // losing its message.
            throw new IOException();
        }

        // Re-initialize the landscape
        start();
    }

    /*
     * Performs all initialization of the tables within the plasma fractal
     * algorithm. Any former calculation is stopped prior to initializing.
     *
     */
    private void start() {

        // A running generator is stopped first so it cannot keep writing into the arrays replaced
        // below.
        stop();

        set_status(INITIALIZING);

        grains = (int) Math.pow(2, scale);


        image_width = grains * 2;
        image_height = grains * 2;


        ht = new int[grains+1][grains+1];


        delta_start = grains / 4.0;
        // Fade is in the shifted h2 units: 0.3 * 2^(8-scale), so 0.6 at scale 7 and 1.2 at scale
        // 6.
        shadow_fade = 0.3 * Math.pow(2, 8-scale);

        rng = new Random(seed);

        for (int row = 0; row < grains; row++)
        for (int col = 0; col < grains; col++)
            ht[row][col] = 0;
    

        // Start new thread
        land_thread = new Thread (this);
        // All fields above are set before the thread starts, since run reads them directly.
        land_thread.start();
    }

    
    /**
     * Stops the landscape generation<br>
     * <b>Always call stop when ending use of this instance.</b>.
     *
     **/
    public void stop() {

        if (land_thread != null) {
            land_thread.stop();
            // Clearing the reference makes a second stop do nothing.
            land_thread = null;
        }
    }

    
    /*
     * Creates a top view of the landscape, setting the pixel colors directly
     * in a memory image source. All color calculations are handled by the
     * <code>calc_color</code> method.
     *
     */
    private void create_top_view() {
        int iw = image_width, ih = image_height;
        // horz is indexed by screen row here, 0 to ih-1, not by grid row.
        float horz[] = new float[ih+1]; 

        for (int i=0; i<horz.length; i++) 
            horz[i] = 0;

        int pix[] = new int[iw*ih];

        // No background fill is needed: the four pixels per grid point, rows sy and sy+1 with sy =
        // ih-2z, cover the whole image.
        for (int _x = 0; _x < grains; _x++) {                               
            int sx = _x<<1;

            for (int z = 1; z <= grains; z++) {
                int sy = ih - (z<<1);
                int h = ht[_x][z];

                pix[sx+(sy*iw)] = calc_color(sy, h, horz); calc_shadow(sy, h, horz);
                // Interpolation reads ht[_x][z-1], which is why z starts at 1.
                int h1 = (h + ht[_x][z-1]) / 2;  // Interpolated Height
                pix[sx+((sy+1)*iw)] = calc_color(sy+1, h1, horz); calc_shadow(sy+1, h1, horz);
                int h2 = (h + ht[_x+1][z]) / 2;  // Interpolated Height
                pix[sx+1+(sy*iw)] = calc_color(sy, h2, horz); calc_shadow(sy, h2, horz);
                int h3 = (h + ht[_x+1][z] + ht[_x][z-1] + ht[_x+1][z-1]) / 4;  // Interpolated Height                
                pix[sx+1+((sy+1)*iw)] = calc_color(sy+1, h3, horz); calc_shadow(sy+1, h3, horz);
            }

        }

        image = createImage(new MemoryImageSource(iw, ih, pix, 0, iw));
    }


    

    // sets a point to the average of four neighbours plus a random offset
    private final void set4point(int _gx, int _gz, int v1, int v2, int v3, int v4, double h) {

        // Integer division truncates toward zero before the noise is added.
        ht[_gx][_gz] = (v1 + v2 + v3 + v4) / 4;
        ht[_gx][_gz] = ht[_gx][_gz] + (int) (rng.nextGaussian() * h);                        
    }


    // sets a point to the average of three neighbours plus a random offset
    private final void set3point(int x, int y, int v1, int v2, int v3, double h) {

        ht[x][y] = (v1 + v2 + v3) / 3;                                
        ht[x][y] = ht[x][y] + (int) (rng.nextGaussian() * h);
    }

}
