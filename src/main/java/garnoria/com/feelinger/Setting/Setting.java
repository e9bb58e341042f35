/*
 * Holds one settings entry: a title, a description kept in the detail field, and an edit flag,
 * each read and changed through paired getters and setters.
 */
package garnoria.com.feelinger.Setting;

public class Setting {
    private String itemTitle;
    private String detail;
    private boolean isEdit;

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    /**
     * The description getter and setter both work on the detail field.
     */
    public String getItemDescription() {
        return detail;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemDescription(String itemDescription) {
        this.detail = itemDescription;
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public boolean getIsEdit() {
        return this.isEdit;
    }

    public Setting(String title, String description, boolean edit) {
        this.itemTitle = title;
        this.detail = description;
        this.isEdit = false;
    }
}
