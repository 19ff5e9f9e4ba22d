package com.zalvobex.jolimark_inkjct.view.photo;

/** A picked photo in the preview pager and whether it is still checked. */
public class PhotoItem {
    private final String path;
    private boolean checked;

    public PhotoItem(String path, boolean checked) {
        this.path = path;
        this.checked = checked;
    }

    public String getPath() {
        return path;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
