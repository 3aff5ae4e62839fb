/*
 * Static helpers that build untouchable text actors from a given font and colour, and that fill
 * object pools in advance.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.badlogic.gdx.scenes.scene2d.Touchable;

import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import com.badlogic.gdx.utils.Pool;

public class UiFactory {
   public static Label createImage(String name, BitmapFont drawable, Color tint) {
      return createScaledImage(name, drawable, tint, 0.0F);
   }

   /**
    * A positive targetWidth turns on wrapping; the width is set before reading the preferred
    * height because a wrapped label's height depends on its width.
    */
   public static Label createScaledImage(String name, BitmapFont drawable, Color tint, float targetWidth) {
      Label.LabelStyle style = new Label.LabelStyle();
      style.font = drawable;
      style.fontColor = tint;
      Label result = new Label(name, style);
      result.setTouchable(Touchable.disabled);
      if (targetWidth > 0.0F) {
         result.setWrap(true);
         result.setWidth(targetWidth);
         result.setHeight(result.getPrefHeight());
      }

      return result;
   }

   public static TextArea createSizedImage(int width, int height, String name, BitmapFont drawable, Color tint) {
      TextField.TextFieldStyle style = new TextField.TextFieldStyle();
      style.font = drawable;
      style.fontColor = tint;
      TextArea result = new TextArea(name, style);
      result.setSize(width, height);
      result.setTouchable(Touchable.disabled);
      return result;
   }

   // Obtains and frees objects so the pool holds them in advance
   public static void fillPool(int count, Pool pool) {
      // All objects are obtained before any is freed; freeing inside the same loop would hand the
      // same object back each time and leave a single instance in the pool.
      Object[] temp = new Object[count];

      int i;
      for(i = 0; i < count; ++i) {
         temp[i] = pool.obtain();
      }

      for(i = 0; i < count; ++i) {
         pool.free(temp[i]);
      }

   }
}
