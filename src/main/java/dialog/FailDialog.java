/*
 * Builds on ChoiceDialog: the checkpoint button, when added, comes last, so the row holds two or
 * three centred buttons.
 */
package dialog;

/**
 * Shown after a crash: fires 1 to retry the level, 2 for the menu, and 3 to go on from the last
 * checkpoint, which is offered only when one is available. totalLevels is not shown.
 */
public class FailDialog extends ChoiceDialog {

   public FailDialog(float targetWidth, float targetHeight, int totalLevels, boolean cpAvailable) {
      super(targetWidth, targetHeight, "Crashed!", 465, 317);
      addChoice("Retry", 1);
      addChoice("Menu", 2);
      if (cpAvailable) {
         addChoice("Checkpoint", 3);
      }
   }
}
