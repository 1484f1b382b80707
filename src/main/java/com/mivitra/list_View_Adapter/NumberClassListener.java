package com.mivitra.list_View_Adapter;

/**
 * Told by NumbersListViewAdapter each time a row's checkbox is toggled.
 */
public interface NumberClassListener {

    /** checked is the row's new state: true when it was just selected, false when cleared. */
    void callback(boolean checked);
}
