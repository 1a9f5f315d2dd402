package loading;

/**
 * Holds the enums that LoadingDialogBuilder's fields take.
 */
public final class DialogStyles {

    /** The look of the dialog box: DEFAULT is a rounded box. */
    public enum DialogStyle {
        DEFAULT
    }

    /** The spinner: TYPE_BOOK draws it in the message's colour. */
    public enum ProgressType {
        /**
         * The only spinner type; LoadingDialog tints it white.
         */
        TYPE_BOOK
    }
}
