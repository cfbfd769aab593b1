/*
 * One acceleration sample. The float and double constructors scale each axis by 5000 and round it
 * to an int, then the int constructor stamps the sample with wall-clock time plus the SyncTask
 * offset. distanceTo gives the integer Euclidean distance from a reference point.
 */
package com.zalrazo.quakey.service.acceleration;

import com.zalrazo.quakey.service.time.SyncTask;

import java.util.Calendar;

public class AccelerationDataPoint {

    private long timestamp = -1;
    private int cachedMagnitude = -1;

    private String source;

    private int x;
    private int y;
    private int z;

    public AccelerationDataPoint(double x, double y, double z, String source){
        this(scale(x), scale(y), scale(z), source);
    }

    public AccelerationDataPoint(float x, float y, float z, String source) {
        this(scale(x), scale(y), scale(z), source);
    }

    /**
     * Example: 9.80665 * 5000 = 49033.25, which rounds to 49033; dividing by 5000 gets back the
     * original units.
     */
    protected static int scale(double v){
        return (int) Math.round(v * 5000d);
    }

    protected static int scale(float v){
        return Math.round(v * 5000f);
    }

    public int getX() {
        return x;
    }

    /**
     * The first computed distance is cached, and later calls return it whatever arguments they
     * pass. -1 marks that no value exists yet, since a square root is never negative.
     */
    public int distanceTo(int ax, int ay, int az){
        if(cachedMagnitude != -1)
            return cachedMagnitude;

        cachedMagnitude = (int)Math.sqrt(Math.pow(this.x - ax, 2) +
                                         Math.pow(this.y - ay, 2) +
                                         Math.pow(this.z - az, 2));
        return cachedMagnitude;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public String getSource() {
        return source;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public AccelerationDataPoint(int x, int y, int z, String source){
        this.timestamp = Calendar.getInstance().getTimeInMillis() + SyncTask.getTimeDelta();
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
    }

}
