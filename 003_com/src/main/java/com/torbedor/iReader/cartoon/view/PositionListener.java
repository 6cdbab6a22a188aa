package com.torbedor.iReader.cartoon.view;

/**
 * Receives the new start and end positions whenever they change.
 */
public interface PositionListener {

    void onPositionChanged(int startPosition, int endPosition);
}
