/*
 * Plain settings entry with public, directly changeable fields; the constructor takes the edit
 * flag between title and description.
 */
package garnoria.com.feelinger.Setting;

public class SettingItem {
    public SettingItem(String title, Boolean isEdit, String description) {
        Title = title;
        IsEdit = isEdit;
        Description = description;
    }

    public String Title;
    public Boolean IsEdit;
    public String Description;

}
