package com.bravetra.listener;

/**
 * Told by EditListenerUtils when edit mode is turned on or off; type is EditListenerUtils.PHOTO or VIDEO.
 */
public interface EditListener {
    void onEdit(int type, boolean isEdit);
}
