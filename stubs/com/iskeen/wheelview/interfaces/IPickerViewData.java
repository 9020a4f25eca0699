// Stand-in for the iskeen wheel picker (com.iskeen.wheelview, not served by any registry): an item that tells the wheel what to show.
package com.iskeen.wheelview.interfaces;

public interface IPickerViewData {
    String getPickerViewText();

    /**
     * A drawable shown right of the text; 0 for none.
     */
    int getRightImage();
}
