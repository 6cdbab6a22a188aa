package com.vellelor.iReader.ui.activity.SelectBook.preference;

/**
 * The reading preference chosen on the first start (Select2Fragment), as bits: 1 male, 2 female; 3
 * (both) is "just browse".
 */
public class UserPreference {
    private int preference;

    public void addPreference(int value) {
        preference |= value;
    }

    public void removePreference(int value) {
        preference &= ~value;
    }

    public boolean isPreferenceSelected(int value) {
        return (preference & value) == value;
    }

    public int getPreference() {
        return preference;
    }
}
