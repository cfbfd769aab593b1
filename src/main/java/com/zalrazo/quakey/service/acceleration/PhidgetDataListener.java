/*
 * Turns each Phidget spatial event into an AccelerationDataPoint tagged phidget and appends it to
 * the shared deque.
 */
package com.zalrazo.quakey.service.acceleration;

import com.phidgets.event.SpatialDataEvent;
import com.phidgets.event.SpatialDataListener;

import java.util.concurrent.LinkedBlockingDeque;

public class PhidgetDataListener extends DataQueueSource implements SpatialDataListener {

    public PhidgetDataListener(LinkedBlockingDeque queue) {
        super(queue);
    }

    @Override
    public void data(SpatialDataEvent spatialDataEvent) {

        // Only the first data entry of an event is used. 9.80665 converts standard g to m/s²
        // before the 5000 scaling.
        double[] accelerations = spatialDataEvent.getData()[0].getAcceleration();
        AccelerationDataPoint pt = new AccelerationDataPoint(accelerations[0] * 9.80665,
                accelerations[1] * 9.80665,
                accelerations[2] * 9.80665, "phidget");

        queue.addLast(pt);
    }
}
