package garneRio.EduYunClient.view.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * Base wheel adapter: keeps the registered observers (the wheel views showing it) and has no
 * empty item view.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

    private List<DataSetObserver> datasetObservers;

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // No empty-item view, so WheelView draws nothing in the slots above the first item and
        // below the last item of a non-cyclic wheel.
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Created on the first registration. Unregistering before any registration does nothing.
        if (datasetObservers == null) {
            datasetObservers = new LinkedList<>();
        }
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }
}
