package unnamed;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Small checks for form fields and a helper to show a cursor column in a TextView.
 */
public class FieldValidator {

    /** True when the field's text is exactly value. */
    public static boolean textEquals(EditText field, String value) {
        return field.getText().toString().equals(value);
    }

    /**
     * True when the field is empty or holds only white space. Every caller passes "" as the
     * second argument and shows its own error.
     */
    public static boolean isEmpty(EditText field, String errorMessage) {
        return field.getText().toString().trim().isEmpty();
    }

    /** Sets view's text to the column's value in the cursor's current row; a null value shows "". */
    public static void setColumnText(Cursor cursor, String column, TextView view) {
        view.setText(cursor.getString(cursor.getColumnIndex(column)));
    }
}
