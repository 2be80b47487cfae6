package com.zalralor.stubs;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Stand-in for the device's GL thread (host only, for tests and the start command). Under
 * Robolectric there is no EGL or GPU, so nothing renders a GLSurfaceView: this drives the
 * renderer that the view holds as the platform's GL thread would (onSurfaceCreated once,
 * onSurfaceChanged, onDrawFrame per frame), on the calling thread, with a GL10 (also GL11 and
 * GL11Ext) that accepts every call, draws nothing and hands out texture names from
 * glGenTextures. It never touches EGL. The host still calls the view's surfaceChanged itself.
 */
public class HostGLThread {

    private final GLSurfaceView.Renderer renderer;
    private final GL10 gl;
    private boolean created;
    private int lastTexture;

    public HostGLThread(GLSurfaceView view) throws ReflectiveOperationException {
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        renderer = (GLSurfaceView.Renderer) field.get(view);
        gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("glGenTextures")) {
                    for (int i = 0; i < (Integer) args[0]; i++) {
                        if (args[1] instanceof int[]) {
                            ((int[]) args[1])[(Integer) args[2] + i] = ++lastTexture;
                        } else {
                            ((IntBuffer) args[1]).put(++lastTexture);
                        }
                    }
                }
                Class<?> type = method.getReturnType();
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "HostGL";
                }
                if (type == boolean.class) {
                    return Boolean.FALSE;
                }
                return type == int.class ? (Object) 0 : type == float.class ? (Object) 0.0f : null;
            }
        });
    }

    /**
     * The GL side of a new surface size: onSurfaceCreated the first time, then onSurfaceChanged.
     */
    public void surfaceChanged(int width, int height) {
        if (!created) {
            renderer.onSurfaceCreated(gl, null);
            created = true;
        }
        renderer.onSurfaceChanged(gl, width, height);
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            renderer.onDrawFrame(gl);
        }
    }
}
