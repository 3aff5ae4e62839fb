package app.ui;

import r1.i_2;

import t1.p_2;
import t1.r_2;

import v1.e0_2;

public class UiFactory {
   public static t1.g_2 createImage(String name, t0.b_2 drawable, s0.b_2 tint) {
      return createScaledImage(name, drawable, tint, 0.0F);
   }

   public static t1.g_2 createScaledImage(String name, t0.b_2 drawable, s0.b_2 tint, float targetWidth) {
      t1.g_2.a_2 style = new t1.g_2.a_2();
      style.a = drawable;
      style.b = tint;
      t1.g_2 result = new t1.g_2(name, style);
      result.w0(i_2.disabled);
      // Only a positive targetWidth rescales. The width is set first, then the height comes from
      // result.d().
      if (targetWidth > 0.0F) {
         result.K0(true);
         result.y0(targetWidth);
         result.l0(result.d());
      }

      return result;
   }

   public static p_2 createSizedImage(int width, int height, String name, t0.b_2 drawable, s0.b_2 tint) {
      r_2.f_2 style = new r_2.f_2();
      style.a = drawable;
      style.b = tint;
      p_2 result = new p_2(name, style);
      result.u0(width, height);
      result.w0(i_2.disabled);
      return result;
   }

   // Obtains and frees objects so the pool holds them in advance
   public static void fillPool(int count, e0_2 pool) {
      // Every object is obtained before any is freed. Freeing each one right away would hand back
      // the same object, leaving a single pooled instance.
      Object[] temp = new Object[count];

      int i;
      for(i = 0; i < count; ++i) {
         temp[i] = pool.f();
      }

      for(i = 0; i < count; ++i) {
         pool.c(temp[i]);
      }

   }
}
