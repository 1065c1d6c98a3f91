package com.engine;

/**
 * Title and text of a message box, handed from showMessageBox to the UI handler.
 */
public class DialogMessage {
    /**
     * Both fields are final and are set only by the constructor.
     */
    public final String title;
    public final String message;

    public DialogMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
