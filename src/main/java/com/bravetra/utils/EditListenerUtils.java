/*
 * Holds a global edit-mode flag and a static list of EditListeners. setEdit first stores the flag,
 * then calls each registered listener in the order it was added, passing PHOTO or VIDEO and the
 * new state.
 */
package com.bravetra.utils;

import com.bravetra.listener.EditListener;

import java.util.ArrayList;
import java.util.List;

public class EditListenerUtils {
    public static final int PHOTO = 0;
    public static final int VIDEO = 1;

    public static boolean EDIT;

    private static List<EditListener> listenerList = new ArrayList<>();

    public static void addListener(EditListener editListener) {
        listenerList.add(editListener);
    }

    public static void removeListener(EditListener editListener) {
        listenerList.remove(editListener);
    }

    public static void setEdit(int videoOrPhoto, boolean isEdit) {
        EDIT = isEdit;
        for (EditListener item : listenerList) {
            item.onEdit(videoOrPhoto, isEdit);
        }
    }

}
