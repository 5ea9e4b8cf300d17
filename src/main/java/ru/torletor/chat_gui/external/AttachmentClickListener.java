package ru.torletor.chat_gui.external;

/**
 * Attachment click listener
 */
interface AttachmentClickListener {
    /**
     * No callback passes data; each only signals which option was chosen.
     */
    void onDocumentClicked(); // Document selected

    void onPhotoClicked(); // Photo selected

    void onCameraClicked();   // Camera selected
}
