package unnamed;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Small checks for form fields and a helper to show a cursor column in a TextView.
 */
public class FieldValidator {

    /** True when the field's text is exactly value (a missing field or text counts as ""). */
    public static boolean textEquals(EditText field, String value) {
        String text = field == null || field.getText() == null ? "" : field.getText().toString();
        return text.equals(value == null ? "" : value);
    }

    /**
     * True when the field is empty or holds only white space. When it is and errorMessage is not
     * empty, that message is set as the field's error; with "" (as every caller passes) the field
     * is left alone and the caller shows its own error.
     */
    public static boolean isEmpty(EditText field, String errorMessage) {
        String text = field == null || field.getText() == null ? "" : field.getText().toString();
        boolean empty = text.trim().isEmpty();
        if (empty && field != null && errorMessage != null && !errorMessage.isEmpty()) {
            field.setError(errorMessage);
        }
        return empty;
    }

    /**
     * Sets view's text to the column's value in the cursor's current row; a null value or a
     * column the cursor lacks shows "".
     */
    public static void setColumnText(Cursor cursor, String column, TextView view) {
        String value = null;
        int index = cursor.getColumnIndex(column);
        if (index >= 0 && !cursor.isNull(index)) {
            value = cursor.getString(index);
        }
        view.setText(value == null ? "" : value);
    }
}
