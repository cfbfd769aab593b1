/*
 * Shows the live device status screen. onStart registers seven local broadcast receivers, each
 * updating one view, and schedules the last-contact updater. It also fills the version, device ID
 * and e-mail labels and reads the current address and time status. onStop unregisters the same
 * seven receivers, so the two lists must change together. When the graph preference is on,
 * setupGraph seeds a line series with random points.
 */
package com.zalrazo.quakey;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.zalrazo.quakey.service.data.EmailProvider;
import com.zalrazo.quakey.service.location.LocationTracker;
import com.zalrazo.quakey.service.identity.UniqueId;
import com.zalrazo.quakey.service.time.SyncTask;

import java.lang.reflect.Field;
import java.util.Random;

public class QuakeViewerFragment extends Fragment {
    /**
     * Static, so its value outlives any single fragment instance.
     */
    static String lastContactText;

    TextView lastContactView;
    TextView powerView;
    TextView memoryView;
    TextView locationView;
    TextView timeView;
    TextView accelerationView;

    LineGraphSeries graphSeries;
    GraphView graphView = null;
    /**
     * Next x coordinate, advanced by one for each generated point and never reset.
     */
    double nextX = 0;


    /**
     * Each receiver holds this fragment and writes into its view fields.
     */
    private BroadcastReceiver addressReceiver = new LocationReceiver(this);

    private BroadcastReceiver timeReceiver = new TimeReceiver(this);

    private BroadcastReceiver accelerationReceiver = new AccelerationReceiver(this);

    private BroadcastReceiver memoryReceiver = new MemoryReceiver(this);

    private BroadcastReceiver powerReceiver = new PowerDataReceiver(this);

    private BroadcastReceiver graphReceiver = new GraphReceiver(this);

    private BroadcastReceiver graphVisibilityReceiver = new RefreshReceiver(this);

    final Handler handler = new Handler();
    final Runnable updateRunnable = new LastContactUpdater(this);

    public QuakeViewerFragment() {
    }

    /**
     * onAttach reads the section number back from these arguments, so fragments must be made here.
     */
    public static QuakeViewerFragment newInstance(int sectionNumber) {
        QuakeViewerFragment fragment = new QuakeViewerFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs R.id.graph in the activity's layout; called from onStart.
     */
    final void setupGraph() {
        graphView = (GraphView) getActivity().findViewById(R.id.graph);
        graphView.setScrollX(0);
        graphView.setMinimumWidth(300);

        graphSeries = new LineGraphSeries(generateSampleData());
        graphSeries.setColor(Color.BLACK);
        // The x window is fixed at 0 to 300 and can be scrolled but not zoomed, so the 30 seed
        // points fill its first tenth.
        graphView.getViewport().setXAxisBoundsManual(true);
        graphView.getViewport().setMinX(0.0);
        graphView.getViewport().setMaxX(300.0);
        graphView.getViewport().setScalable(false);
        graphView.getViewport().setScrollable(true);

        graphView.addSeries(graphSeries);
    }

    private DataPoint[] generateSampleData() {
        Random r = new Random();
        int count = 30;
        DataPoint[] values = new DataPoint[count];
        // Example: the first call yields x 0 to 29 with y in [0, 0.3) and leaves nextX at 30, so a
        // second call starts at 30.
        for (int i = 0; i < count; i++) {
            double f = r.nextDouble();
            double y = f * 0.3;
            DataPoint value = new DataPoint(nextX, y);
            values[i] = value;
            nextX++;
        }
        return values;
    }

    /**
     * Example: charging and sending without battery save gives "[charging][sending data]"; with no
     * flags set it gives "".
     */
    static String buildStatusText() {
        String status = "";
        if (AppState.isCharging()) {
            status += "[charging]";
        }
        if (AppState.isBatterySaveMode()) {
            status += "[battery save mode]";
        }
        if (AppState.isSending()) {
            status += "[sending data]";
        }
        return status;
    }

    @Override
    public void onAttach(Activity activity) {
        // After the base attach, the host is cast to QuakeViewer and given this fragment's section
        // number, so the fragment works only inside that activity.
        super.onAttach(activity);
        ((QuakeViewer) activity).onSectionAttached(getArguments().getInt("section_number"));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View viewer = inflater.inflate(R.layout.fragment_quake_viewer, container, false);
        return viewer;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child-manager field by reflection; a support
            // library without that field makes this throw a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }


    public void onStart() {
        super.onStart();
        Activity activity = getActivity();

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity.getApplicationContext());

        manager.registerReceiver(addressReceiver, new IntentFilter("update_address"));
        manager.registerReceiver(timeReceiver, new IntentFilter("update_time_adjustment"));
        manager.registerReceiver(accelerationReceiver, new IntentFilter("update_acceleration_summary_data"));
        manager.registerReceiver(memoryReceiver, new IntentFilter("update_memory"));
        manager.registerReceiver(powerReceiver, new IntentFilter("update_power"));
        manager.registerReceiver(graphReceiver, new IntentFilter("update_graph"));
        manager.registerReceiver(graphVisibilityReceiver, new IntentFilter("update_graph_visibility"));

        // The first last-contact update runs 1 s after start.
        this.handler.postDelayed(updateRunnable, 1000);

        ((TextView) activity.findViewById(R.id.versionLabel)).setText("Version: " + AppInfo.getVersion(getActivity()));
        ((TextView) activity.findViewById(R.id.tvDeviceID)).setText("Device ID:" + UniqueId.getId(activity));
        ((TextView) activity.findViewById(R.id.tvEmail)).setText("E-mail:" + new EmailProvider().getEmail(activity));
        // An exception here stops the remaining view updates and the graph setup, but the
        // receivers stay registered.
        try {
            ((TextView) activity.findViewById(R.id.location_data)).setText(LocationTracker.getAddress());
            ((TextView) activity.findViewById(R.id.time_data)).setText(SyncTask.getStatus());
            if (AppState.isGraphEnabled()) {
                setupGraph();

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onStop() {
        super.onStop();
        Activity activity = getActivity();

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity.getApplicationContext());

        // Must unregister exactly the seven receivers registered in onStart.
        manager.unregisterReceiver(addressReceiver);
        manager.unregisterReceiver(timeReceiver);
        manager.unregisterReceiver(accelerationReceiver);
        manager.unregisterReceiver(memoryReceiver);
        manager.unregisterReceiver(powerReceiver);
        manager.unregisterReceiver(graphReceiver);
        manager.unregisterReceiver(graphVisibilityReceiver);

    }

}
