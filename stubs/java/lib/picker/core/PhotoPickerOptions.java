package lib.picker.core;

/** Stand-in for the unserved photo picker: which media the picker lists. */
public final class PhotoPickerOptions {

    final String mimeType;

    private PhotoPickerOptions(String mimeType) {
        this.mimeType = mimeType;
    }

    public static PhotoPickerOptions images() {
        return new PhotoPickerOptions("image/*");
    }
}
