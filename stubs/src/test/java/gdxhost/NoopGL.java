package gdxhost;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import com.badlogic.gdx.graphics.GL20;

/**
 * Stand-in for the device's OpenGL ES 2.0: draws nothing, hands out fresh object names, and reports
 * shaders compiled and programs linked so that libGDX can build its batches.
 */
public final class NoopGL implements InvocationHandler {

    private final AtomicInteger mNames = new AtomicInteger();

    public static GL20 create() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(),
                new Class<?>[] { GL20.class, javax.microedition.khronos.opengles.GL10.class }, new NoopGL());
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] a) {
        String name = m.getName();
        if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
            int pname = (Integer) a[1];
            boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
            ((IntBuffer) a[2]).put(0, ok ? 1 : 0);
            return null;
        }
        // glGen calls that take a count and a buffer fall through and leave the buffer unfilled,
        // unlike OpenGL ES, which writes fresh names into it.
        if (name.startsWith("glGen") && a == null || name.equals("glCreateShader") || name.equals("glCreateProgram")) {
            return mNames.incrementAndGet();
        }
        if (name.equals("glGetAttribLocation")) {
            return -1;
        }
        if (name.equals("glCheckFramebufferStatus")) {
            return GL20.GL_FRAMEBUFFER_COMPLETE;
        }
        Class<?> r = m.getReturnType();
        if (r == String.class) {
            return "";
        }
        if (r == boolean.class) {
            return false;
        }
        if (r == int.class) {
            return 0;
        }
        if (r == float.class) {
            return 0f;
        }
        if (r == long.class) {
            return 0L;
        }
        return null;
    }
}
