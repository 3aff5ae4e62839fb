/*
 * A counter made of one label, sized once from the text 000.
 */
package dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

/**
 * The bonus seconds left, as a number. Its width leaves room for three digits and the number keeps
 * to the right edge, so the counter can be placed by its width before the first value is set.
 */
public class TimeCounter extends Group {
   private final Label label;

   public TimeCounter() {
      setTransform(false);
      label = ChoiceDialog.label("000");
      // Right alignment lines up shorter numbers, such as 7, against the right edge of that fixed
      // width.
      label.setAlignment(Align.right);
      addActor(label);
      // Sized while the text is 000; setValue later never changes these bounds.
      setSize(label.getWidth(), label.getHeight());
      setValue(0);
   }

   public void setValue(int value) {
      label.setText(String.valueOf(value));
   }
}
