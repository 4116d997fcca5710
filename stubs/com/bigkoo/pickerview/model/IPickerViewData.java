// Stand-in for the Android-PickerView 3.x library (not served here): only the members the app calls.
package com.bigkoo.pickerview.model;

/** An item that supplies its own text for a picker column. */
public interface IPickerViewData {
    String getPickerViewText();
}
