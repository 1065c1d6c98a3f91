package com.engine;

/**
 * One input event as nativeSendEvent hands it to the engine: a touch (down, move, up, cancel) of
 * one pointer, or an accelerometer reading (x, y, z).
 */
public class EngineEvent {
    /**
     * Values of type: 0 to 3 are touches and 4 is an accelerometer reading.
     */
    public static final int TOUCH_DOWN = 0;
    public static final int TOUCH_MOVE = 1;
    public static final int TOUCH_UP = 2;
    public static final int TOUCH_CANCEL = 3;
    public static final int ACCELEROMETER = 4;

    public int type;
    public int id;
    public float x;
    public float y;
    /**
     * z is always 0 for touches.
     */
    public float z;
    /**
     * This is the event time for touches and the sensor timestamp for readings.
     */
    public long time;

    public EngineEvent(int type, int id, float x, float y, float z, long time) {
        this.type = type;
        this.id = id;
        this.x = x;
        this.y = y;
        this.z = z;
        this.time = time;
    }
}
