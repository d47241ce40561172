package com.lanbelia.view.pullrefreshview;

import android.view.View;

/**
 * Interface that can be implemented by subclasses of AdapterView to let a
 * pull-to-refresh container watch for changes in empty view requirements.
 */
public interface EmptyViewMethodAccessor {

    /**
     * Calls the actual View.setVisibility/setEmptyView methods on the
     * AdapterView
     *
     * @param emptyView - View to set as Empty View
     */
    public void setEmptyViewInternal(View emptyView);

    /**
     * Allows the AdapterView to maintain the Empty View.
     *
     * @param emptyView - View to set as Empty View
     */
    public void setEmptyView(View emptyView);

}
