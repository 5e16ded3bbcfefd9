package gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU and its GL thread's context (a device, not rebuilt): a GL10 that records
 * every call with its arguments and hands out texture names. It draws no pixels.
 */
public final class RecordingGl10 implements InvocationHandler {

    public record Call(String name, Object[] args) {
    }

    public final List<Call> calls = new ArrayList<>();
    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, this);

    private int nextTexture = 1;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        calls.add(new Call(method.getName(), args));
        if (method.getName().equals("glGenTextures")) {
            int[] names = (int[]) args[1];
            for (int i = 0; i < (int) args[0]; i++) {
                names[(int) args[2] + i] = nextTexture++;
            }
        }
        // Every int-returning call gives 0 and glGetString gives null here, where a real GL10
        // returns the driver's strings.
        return method.getReturnType() == int.class ? 0 : null;
    }

    /** The calls of that name, in order. */
    public List<Call> named(String name) {
        return calls.stream().filter(call -> call.name().equals(name)).toList();
    }
}
