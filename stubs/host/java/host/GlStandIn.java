// Robolectric host stand-in for the device's OpenGL ES (compiled with the tests): a GL20 and GL10
// that draws nothing. Answers 0, false, "" or null, fresh ids for glGen*/glCreate*, 1 for a
// shader's GL_COMPILE_STATUS and a program's GL_LINK_STATUS (0 for any other name) and
// GL_FRAMEBUFFER_COMPLETE for glCheckFramebufferStatus.
package host;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public final class GlStandIn {
   private GlStandIn() {
   }

   /** The stand-in; it implements both {@link GL20} and {@link GL10}. */
   public static Object create() {
      AtomicInteger ids = new AtomicInteger();
      return Proxy.newProxyInstance(GlStandIn.class.getClassLoader(), new Class<?>[] {GL20.class, GL10.class},
         (proxy, method, args) -> {
            String name = method.getName();
            Class<?> type = method.getReturnType();
            if (method.getDeclaringClass() == Object.class) {
               if (name.equals("equals")) return proxy == args[0];
               if (name.equals("hashCode")) return System.identityHashCode(proxy);
               return "GlStandIn";
            }
            if (name.startsWith("glGen") || name.startsWith("glCreate")) {
               if (type == int.class) return ids.incrementAndGet();
               if (args != null && args.length == 2 && args[1] instanceof IntBuffer) {
                  IntBuffer out = (IntBuffer)args[1];
                  for (int i = 0; i < (Integer)args[0]; i++) out.put(out.position() + i, ids.incrementAndGet());
               }
               return null;
            }
            // Because state is never kept, glIsEnabled always answers false and glGetError 0
            // (GL_NO_ERROR), whatever was set before, where a real driver reports the current
            // state.
            if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
               int pname = (Integer)args[1];
               ((IntBuffer)args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
               return null;
            }
            if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == float.class) return 0f;
            if (type == long.class) return 0L;
            if (type == String.class) return "";
            return null;
         });
   }
}
