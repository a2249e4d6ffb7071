/*
 * Gives bean tools icon images for the Landscape bean. getIcon maps each of the four BeanInfo icon
 * kinds to its own GIF, which SimpleBeanInfo.loadImage loads as a resource relative to this class.
 */
package COM.bravotec.landscapebean;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.SimpleBeanInfo;

/**
 * @see BeanInfo
 *
 **/
public class LandscapeBeanInfo extends SimpleBeanInfo {

    /**
     * Get a selected icon image.
     *
     * @param    iconKind  Could be BeanInfo.ICON_COLOR_16x16,
     *              BeanInfo.ICON_COLOR_32x32, BeanInfo.ICON_MONO_16x16, 
     *              BeanInfo.ICON_MONO_32x32
     * @return   the image
     *
     **/
    public Image getIcon(int iconKind){
        if(iconKind == BeanInfo.ICON_COLOR_16x16 ){
            return loadImage ("LandscapeColor1616.gif"); 
        } else if (iconKind == BeanInfo.ICON_MONO_16x16 ) {
            return loadImage ("LandscapeMono1616.gif");           
        } else if ( iconKind == BeanInfo.ICON_COLOR_32x32 ) {
            return loadImage ("LandscapeColor3232.gif");
        } else if ( iconKind == BeanInfo.ICON_MONO_32x32 ) {
            return loadImage ("LandscapeMono3232.gif");
        }

        // Any other icon kind gets null, meaning no icon of that kind is available.
        return null;
    }
}
