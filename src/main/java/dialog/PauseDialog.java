/*
 * A ChoiceDialog titled Paused, with Resume and Quit buttons on a 465 x 317 panel.
 */
package dialog;

/**
 * Shown when the player pauses a level: fires 1 to resume, 2 to quit to the menu.
 */
public class PauseDialog extends ChoiceDialog {

   public PauseDialog(float targetWidth, float targetHeight) {
      super(targetWidth, targetHeight, "Paused", 465, 317);
      addChoice("Resume", 1);
      addChoice("Quit", 2);
   }
}
