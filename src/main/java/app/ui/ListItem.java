package app.ui;

/**
 * maxX sets the parallax range used by BaseScene.shiftItems.
 */
public class ListItem extends r1.e_2 {
   public float maxX;
}
