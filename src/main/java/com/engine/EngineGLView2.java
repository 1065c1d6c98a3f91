package com.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's screen: an OpenGL ES 2 surface whose renderer drives the native engine. Lifecycle
 * calls, touches and accelerometer readings reach the engine on the GL thread.
 */
public class EngineGLView2 extends GLSurfaceView {
    private final EngineActive active;
    GLSurfaceView.Renderer renderer;

    public EngineGLView2(Context context) {
        super(context);
        active = (EngineActive) context;
        // This must come before setRenderer so the GL thread creates an ES 2 context.
        setEGLContextClientVersion(2);
        renderer = new GLSurfaceView.Renderer() {
            // False after each surface creation, so the first size goes to nativeInitGL.
            private boolean inited;

            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                inited = false;
            }

            public void onSurfaceChanged(GL10 gl, int width, int height) {
                // After a new surface, the first size initialises the engine and every later size
                // only resizes it.
                if (inited) {
                    active.nativeResize(width, height);
                } else {
                    inited = true;
                    active.nativeInitGL(width, height);
                }
            }

            public void onDrawFrame(GL10 gl) {
                active.nativeDrawIteration();
            }
        };
        setRenderer(renderer);
    }

    @Override
    public void onPause() {
        // Queued before the GL thread pauses; queued events still run while it is paused.
        queueEvent(new Runnable() {
            public void run() {
                active.nativeOnPause();
            }
        });
        super.onPause();
    }

    @Override
    public void onResume() {
        // The GL thread resumes first, and nativeOnResume is then queued on it like any other
        // event.
        super.onResume();
        queueEvent(new Runnable() {
            public void run() {
                active.nativeOnResume();
            }
        });
    }

    /**
     * Down and up concern the pointer of the action; move and cancel concern every pointer.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int type;
        int first = 0;
        int end = event.getPointerCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                type = EngineEvent.TOUCH_DOWN;
                // The action index picks the one pointer going down, so first..end covers only
                // that pointer.
                first = event.getActionIndex();
                end = first + 1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                type = EngineEvent.TOUCH_UP;
                first = event.getActionIndex();
                end = first + 1;
                break;
            case MotionEvent.ACTION_MOVE:
                type = EngineEvent.TOUCH_MOVE;
                break;
            case MotionEvent.ACTION_CANCEL:
                type = EngineEvent.TOUCH_CANCEL;
                break;
            default:
                // Other actions, such as hover, are not consumed.
                return false;
        }
        for (int i = first; i < end; i++) {
            // The pointer id, not the index, identifies a finger across events, because indices
            // shift as other fingers lift.
            send(new EngineEvent(type, event.getPointerId(i), event.getX(i), event.getY(i), 0, event.getEventTime()));
        }
        return true;
    }

    public void sendAccelerometer(EngineEvent event) {
        send(event);
    }

    /**
     * Every event goes through the GL thread's queue, so native calls run on the same thread as
     * the renderer.
     */
    private void send(final EngineEvent event) {
        queueEvent(new Runnable() {
            public void run() {
                active.nativeSendEvent(event);
            }
        });
    }
}
