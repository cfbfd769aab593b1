/*
 * Lazily created singleton. It initializes the Phidget USB manager with the application context,
 * creates one SpatialPhidget, registers the attach and detach listeners that switch between the
 * internal and Phidget streams, and asks the device to open any unit. Attachment arrives later
 * through those listeners, which set the static phidgetConnected flag that getConnectionStatus
 * reads.
 */
package com.zalrazo.quakey.service.acceleration;

import android.content.Context;

import com.phidgets.PhidgetException;
import com.phidgets.SpatialPhidget;
import com.phidgets.usb.Manager;

public class PhidgetConnector {
    private final AccelerometerDataProcessor dataProcessor;
    private final PhidgetDataStreamManager phidgetManager;
    private final InternalDataStreamManager internalManager;
    private final Context appContext;
    private SpatialPhidget spatialPhidget;
    static boolean phidgetConnected = false;
    private static PhidgetConnector instance = null;

    private PhidgetConnector(InternalDataStreamManager internalManager,
                             PhidgetDataStreamManager phidgetManager,
                             Context context,
                             AccelerometerDataProcessor dataProcessor){
        this.dataProcessor = dataProcessor;
        this.internalManager = internalManager;
        this.phidgetManager = phidgetManager;
        this.appContext = context.getApplicationContext();
        try {
            Manager.Initialize(appContext);
            spatialPhidget = new SpatialPhidget();
            spatialPhidget.addAttachListener(
                    new PhidgetAttachListener(this, internalManager, phidgetManager, dataProcessor));
            spatialPhidget.addDetachListener(
                    new PhidgetDetachListener(this, phidgetManager, internalManager, dataProcessor));

            // openAny opens whichever Phidget spatial device is found. Attach handling is event
            // driven, not returned here.
            spatialPhidget.openAny();
        } catch (PhidgetException e){
            // A PhidgetException is only printed, so construction still completes.
            e.printStackTrace();
        }
    }

    /**
     * The arguments are used only on the first call; later calls return the existing instance and
     * ignore them.
     */
    public static PhidgetConnector getInstance(InternalDataStreamManager internalManager,
                                               PhidgetDataStreamManager phidgetManager,
                                               Context context,
                                               AccelerometerDataProcessor dataProcessor){
        if(instance == null)
            instance = new PhidgetConnector(internalManager, phidgetManager, context, dataProcessor);
        return instance;
    }

    /**
     * Reports the flag that the attach and detach listeners set.
     */
    public static String getConnectionStatus(){
        return PhidgetConnector.phidgetConnected ? "Phidget connected" : "Using internal sensor";
    }


}
