/*
 * Stand-in for picker.view.model.PickerItem (a picker helper library, not served here): an entry
 * of an options picker, shown by its text.
 */
package picker.view.model;

public interface PickerItem {
    String getPickerViewText();
}
